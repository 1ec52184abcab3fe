package com.renlara.mo.xml;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of fields of a group of scalars or of one table row, which its index fields name (see
 * TsXmlRequest). Values are String, Integer, AddressId or LogicalLunId (hex bytes), or Boolean (a
 * TruthValue, true 1, false 2); a null value is left out, there is nothing to write.
 */
public class TsSetBlock {

	/** The fields one block carries at most */
	public static final int MAX_FIELD_VALUES = 12;

	private String group;
	/**
	 * Putting a field again replaces its value but keeps its first position, as LinkedHashMap
	 * does.
	 */
	private Map fieldValues = new LinkedHashMap(); // field name -> value, in the order added

	public TsSetBlock(String group) {
		this.group = group;
	}

	public void addFieldValue(String field, Object value) {
		// The MAX_FIELD_VALUES limit is not checked here. Callers test moreValuesAllowed before
		// adding.
		if (value != null)
			fieldValues.put(field, value);
	}

	/** field name to value, in the order added */
	public Map getFieldValues() {
		// The live map, not a copy.
		return fieldValues;
	}

	/** false once the block holds MAX_FIELD_VALUES fields */
	public boolean moreValuesAllowed() {
		return fieldValues.size() < MAX_FIELD_VALUES;
	}

	void appendTo(StringBuffer sb) {
		sb.append('<').append(group).append('>');
		for (Iterator iter = fieldValues.entrySet().iterator(); iter.hasNext();) {
			Map.Entry e = (Map.Entry) iter.next();
			Object value = e.getValue();
			// Example: Boolean.TRUE is written 1, Boolean.FALSE 2, and Integer 5 as 5.
			String text = value instanceof Boolean ? (((Boolean) value).booleanValue() ? "1" : "2") : value.toString();
			TsXmlRequest.appendElement(sb, (String) e.getKey(), text);
		}
		sb.append("</").append(group).append('>');
	}
}
