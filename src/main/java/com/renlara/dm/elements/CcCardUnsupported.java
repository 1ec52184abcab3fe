package com.renlara.dm.elements;

/**
 * An unsupported card in a controller slot.
 */
public class CcCardUnsupported extends CardUnsupported {

	/**
	 * Only the picture differs from CardUnsupported.
	 */
	public String getBitmap() {
		return "em_ccCard_unsupported.gif";
	}
}
