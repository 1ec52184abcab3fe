package com.galtetix.lib.snmp;

import java.io.Serializable;

/** One named value of an enumerated MIB object (for a BitSet, the value is the bit's mask) */
public class MibEnum implements Serializable {

	static final long serialVersionUID = 1L;

	String _label;
	int _value;

	public MibEnum(String label, int value) {
		_label = label;
		_value = value;
	}

	public String getLabel() {
		return _label;
	}

	public int getValue() {
		return _value;
	}

	/** The label of value, or the value itself when none has it. */
	public static String getLabel(MibEnum[] enums, int value) {
		// Unlabelled values show as their number, e.g. 7 as "7".
		for (int i = 0; i < enums.length; i++)
			if (enums[i]._value == value)
				return enums[i]._label;
		return Integer.toString(value);
	}

	/** The enum of a label, null when none has it (or there are no enums). */
	public static MibEnum get(MibEnum[] enums, String label) {
		// A null enums array gives null rather than failing; the first matching label wins.
		for (int i = 0; enums != null && i < enums.length; i++)
			if (enums[i]._label.equals(label))
				return enums[i];
		return null;
	}

	public String toString() {
		return _label + "(" + _value + ")";
	}
}
