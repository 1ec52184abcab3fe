package com.galtetix.dm;

/**
 * A rule of an EditForm: selecting the enumeration label _enum in the radio buttons of field
 * _srcIndex enables (or disables) field _dstIndex.
 */
public class EnumRule {

	/**
	 * _srcIndex and _dstIndex are field positions in the EditForm and are stored as given, without
	 * a range check.
	 */
	public int _srcIndex;
	public String _enum;
	public int _dstIndex;
	public boolean _enabled;

	public EnumRule(int srcIndex, String enumLabel, int dstIndex, boolean enabled) {
		_srcIndex = srcIndex;
		_enum = enumLabel;
		_dstIndex = dstIndex;
		_enabled = enabled;
	}
}
