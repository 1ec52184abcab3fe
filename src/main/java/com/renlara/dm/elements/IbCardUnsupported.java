package com.renlara.dm.elements;

/**
 * An unsupported card in an InfiniBand slot, lying across the chassis.
 */
public class IbCardUnsupported extends CardUnsupported {

	/**
	 * Only the picture, drawn across the chassis, differs from CardUnsupported.
	 */
	public String getBitmap() {
		return "em_ibCard_unsupported.gif";
	}
}
