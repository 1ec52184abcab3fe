package com.renlara.mo.impl;

import com.renlara.mo.MoException;

import java.util.HashMap;
import java.util.Map;

/**
 * A managed object read and written by property: names are MIB object names.
 */
public abstract class AbstractPropMo {

	public abstract Object getProperty(String propName) throws MoException;

	/** Writes the properties of the map, name to value. */
	public abstract void setProperties(Map props) throws MoException;

	public void setProperty(String propName, Object value) throws MoException {
		// Goes through setProperties with a one-entry map, so subclasses implement writing in one
		// place only.
		Map props = new HashMap(1);
		props.put(propName, value);
		setProperties(props);
	}
}
