package com.renlara.mo.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * A get of a group of scalars or of a table (see TsXmlRequest); for a table, select values keep
 * the rows that have them.
 */
public class TsGetBlock {

	private String group;
	/**
	 * Written in the order added.
	 */
	private List selects = new ArrayList(); // String[] { field, value }

	public TsGetBlock(String group) {
		this.group = group;
	}

	/** Keeps the rows whose field has this value (as text, see TsXmlRequest). */
	public void addSelectValue(String field, String value) {
		// The value must not be null, because appendTo escapes it character by character.
		selects.add(new String[] { field, value });
	}

	void appendTo(StringBuffer sb) {
		// With no select values the group is written empty, e.g. <system/>, which gets every
		// scalar or every row.
		if (selects.isEmpty()) {
			sb.append('<').append(group).append("/>");
			return;
		}
		sb.append('<').append(group).append('>');
		for (int i = 0; i < selects.size(); i++) {
			String[] select = (String[]) selects.get(i);
			TsXmlRequest.appendElement(sb, select[0], select[1]);
		}
		sb.append("</").append(group).append('>');
	}
}
