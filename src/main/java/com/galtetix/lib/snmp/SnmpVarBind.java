package com.galtetix.lib.snmp;

/** A variable name and its value; a null value is sent as NULL */
public class SnmpVarBind {

	SnmpOID _oid;
	SnmpVar _var;

	public SnmpVarBind(SnmpOID oid) {
		_oid = oid;
	}

	public SnmpVarBind(SnmpOID oid, SnmpVar var) {
		_oid = oid;
		_var = var;
	}

	public SnmpOID getOid() {
		return _oid;
	}

	public SnmpVar getVar() {
		return _var;
	}

	public void setVar(SnmpVar var) {
		_var = var;
	}

	public boolean isEndOfMibView() {
		// Only an SnmpNull carrying the end-of-MIB-view error; a null value does not mark the end.
		return _var instanceof SnmpNull && ((SnmpNull) _var).getError() == SnmpNull.END_OF_MIB_VIEW;
	}

	public String toString() {
		return _oid + " = " + (_var == null ? "NULL" : _var.toString());
	}
}
