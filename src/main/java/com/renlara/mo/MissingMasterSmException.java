package com.renlara.mo;

/**
 * No master subnet manager was found among the chassis of a topology.
 */
public class MissingMasterSmException extends MoException {

	/**
	 * A MoException, so code that catches MoException catches this too.
	 */
	public MissingMasterSmException(String message) {
		super(message);
	}
}
