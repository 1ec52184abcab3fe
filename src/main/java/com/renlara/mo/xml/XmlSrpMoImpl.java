package com.renlara.mo.xml;

import com.renlara.mo.MoException;
import com.renlara.mo.impl.AbstractPropMo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the SRP objects of an XmlSrpManagerImpl: a row of an SRP table (getGroupName), named by
 * its index fields, which the manager reads and writes through the XML interface.
 */
public abstract class XmlSrpMoImpl extends AbstractPropMo {

	protected XmlSrpManagerImpl manager;

	public XmlSrpMoImpl(XmlSrpManagerImpl manager) {
		this.manager = manager;
	}

	public XmlSrpManagerImpl getManager() {
		return manager;
	}

	/** The table of the row */
	protected abstract String getGroupName();

	/** The index fields, which name the row */
	protected abstract String[] getIndexAttrs();

	/** The fields that may be written */
	protected abstract String[] getRwAttrs();

	/** A set block of this row, its index fields filled in */
	protected TsSetBlock createSetBlock() {
		TsSetBlock blk = new TsSetBlock(getGroupName());
		String[] index = getIndexAttrs();
		for (int i = 0; i < index.length; i++)
			blk.addFieldValue(index[i], indexValue(index[i]));
		return blk;
	}

	/**
	 * The set blocks that write the read-write fields of props (other keys are left out), as many
	 * blocks as they need.
	 */
	public List createSetBlocks(Map props) {
		List blks = new ArrayList();
		TsSetBlock blk = null;
		String[] names = getRwAttrs();
		for (int i = 0; i < names.length; i++) {
			// Keys of props that are not read-write fields are never read. If props holds none of
			// them, the list is empty.
			if (!props.containsKey(names[i]))
				continue;
			// A new block is opened when none is open yet or the open one takes no more values.
			// Each block repeats the index fields, so a long list of writes is split over several
			// blocks that all name this row.
			if (blk == null || !blk.moreValuesAllowed()) {
				blk = createSetBlock();
				blks.add(blk);
			}
			blk.addFieldValue(names[i], props.get(names[i]));
		}
		return blks;
	}

	/** Selects this row in a get of its table. */
	protected void initRequest(TsGetBlock blk) {
		String[] index = getIndexAttrs();
		for (int i = 0; i < index.length; i++)
			blk.addSelectValue(index[i], String.valueOf(indexValue(index[i])));
	}

	private Object indexValue(String name) {
		// A MoException becomes an unchecked IllegalStateException that keeps only its message.
		try {
			return getProperty(name);
		} catch (MoException e) {
			// every subclass answers its index fields
			throw new IllegalStateException(e.getMessage());
		}
	}
}
