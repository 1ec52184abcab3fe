package com.renlara.mo;

/**
 * A link between two ports. Its id is the same whichever end is the source.
 */
public interface IbLink {

	/**
	 * The same from either end, so a link found from both ports is seen once.
	 */
	public String getLinkId();

	public IbPort getSrcPort();

	public IbPort getDestPort();
}
