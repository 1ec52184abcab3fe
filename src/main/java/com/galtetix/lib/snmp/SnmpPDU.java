/*
 * Holds one SNMP message and converts it to and from BER. encode writes the outer sequence,
 * version, community, PDU header and variable bindings through nested begin/end pairs on
 * SnmpOutputStream. decode reads the same layout from SnmpInputStream and appends each binding to
 * _vbl. The request id, session and target stay with the PDU so that SnmpTimeout.Callback can hand
 * a response to _target.callback.
 */
package com.galtetix.lib.snmp;

import com.galtetix.lib.util.Array;

import java.net.InetAddress;

/**
* An SNMP message: version, community and a PDU with its variable bindings.
* Fields left at -1, 0 or null are filled from the session when the PDU is sent.
* <P>
* Commands: -96 Get, -95 GetNext, -94 Response, -93 Set, -91 GetBulk, -89 v2 Trap.
*/
public class SnmpPDU {

	byte _command;
	int _reqid;
	int _error; // error-status, or non-repeaters of a GetBulk
	int _errorIndex; // error-index, or max-repetitions of a GetBulk
	int _remainingRetries;
	int _version = -1;
	int _timeout = -1;
	int _retries = -1;
	int _port;
	InetAddress _address;
	String _community;
	long _timeSent, _timeExpires, _timeReceived;
	SnmpCallbackIf _target;
	SnmpSession _session;

	/**
	 * Each element is an SnmpVarBind; the list is the one passed to the constructor and is shared
	 * with the caller.
	 */
	Array _vbl;

	public SnmpPDU(byte command, Array vbl) {
		_command = command;
		_vbl = vbl;
	}

	public SnmpPDU(Array vbl) {
		_vbl = vbl;
	}

	public void addNull(SnmpOID oid) {
		_vbl.addElement(new SnmpVarBind(oid));
	}

	public void addVar(SnmpOID oid, SnmpVar var) {
		_vbl.addElement(new SnmpVarBind(oid, var));
	}

	public void addVar(SnmpVarBind vb) {
		_vbl.addElement(vb);
	}

	public SnmpVar getVar(int i) {
		return ((SnmpVarBind) _vbl.elementAt(i)).getVar();
	}

	/** The variable bindings, a live list of SnmpVarBind */
	public Array getVariables() {
		return _vbl;
	}

	/** Removes the variable bindings. */
	public void reset() {
		_vbl.clear();
	}

	public int getError() {
		return _error;
	}

	/** The 1-based index of the variable in error, 0 when none */
	public int getErrorIndex() {
		return _errorIndex;
	}

	public void setError(int error, int errorIndex) {
		_error = error;
		_errorIndex = errorIndex;
	}

	public byte getCommand() {
		return _command;
	}

	public void setCommand(byte command) {
		_command = command;
	}

	public int getReqid() {
		return _reqid;
	}

	public void setReqid(int reqid) {
		_reqid = reqid;
	}

	/** GetBulk max-repetitions; non-repeaters stay 0 */
	public void setMaxRptr(int maxRptr) {
		// Max-repetitions is sent in the error-index slot of the encoding, so it shares
		// _errorIndex.
		_errorIndex = maxRptr;
	}

	public int getMaxRptr() {
		return _errorIndex;
	}

	public int getNonRptr() {
		return _error;
	}

	public int getVersion() {
		return _version;
	}

	public void setVersion(int version) {
		_version = version;
	}

	public String getCommunity() {
		return _community;
	}

	public void setCommunity(String community) {
		_community = community;
	}

	public InetAddress getAddress() {
		return _address;
	}

	public void setAddress(InetAddress address) {
		_address = address;
	}

	public long getTimeReceived() {
		return _timeReceived;
	}

	public String getHostAddress() {
		return _address == null ? "?" : _address.getHostAddress();
	}

	public void encode(SnmpOutputStream out) throws SnmpException {
		int msg = out.begin(0x30);
		out.writeInteger(2, _version);
		// _community must be set before encoding; its bytes use the platform default charset.
		out.writeBytes(4, _community.getBytes());
		// Commands are stored as signed bytes, and masking gives the tag, e.g. -96 & 0xff = 0xA0.
		int pdu = out.begin(_command & 0xff);
		out.writeInteger(2, _reqid);
		out.writeInteger(2, _error);
		out.writeInteger(2, _errorIndex);
		int list = out.begin(0x30);
		for (int i = 0; i < _vbl.size(); i++) {
			SnmpVarBind vb = (SnmpVarBind) _vbl.elementAt(i);
			int seq = out.begin(0x30);
			vb.getOid().encode(out);
			if (vb.getVar() == null)
				out.writeHeader(5, 0);
			else
				vb.getVar().encode(out);
			// Constructed values must be closed innermost first, because end() may move contents
			// forward for a long length and each outer length must include the bytes the inner
			// ones added.
			out.end(seq);
		}
		out.end(list);
		out.end(pdu);
		out.end(msg);
	}

	public void decode(SnmpInputStream in) throws SnmpException {
		in.readHeader(0x30);
		_version = in.readInteger();
		_community = new String(in.readBytes(in.readHeader(4)));
		_command = (byte) in.readTag();
		// The PDU length is read only to move past it; it is not checked against the bindings.
		in.readLength();
		_reqid = in.readInteger();
		_error = in.readInteger();
		_errorIndex = in.readInteger();
		// readHeader runs before _pos is read, so end is the offset just past the binding list.
		int end = in.readHeader(0x30) + in._pos;
		while (in._pos < end) {
			in.readHeader(0x30);
			SnmpVar oid = in.readVar();
			if (!(oid instanceof SnmpOID))
				throw new SnmpException("decode: variable name is not an OID");
			// Each binding is a sequence of a name, which must decode as an OID, followed by its
			// value.
			_vbl.addElement(new SnmpVarBind((SnmpOID) oid, in.readVar()));
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(commandName()).append(' ').append(getHostAddress()).append(':').append(_port)
			.append(" reqid=").append(_reqid);
		// In a GetBulk the error slots hold the repetition counts, so max-repetitions is shown
		// instead of an error.
		if (_command == -91)
			sb.append(" maxRepetitions=").append(_errorIndex);
		else if (_error != 0)
			sb.append(" error=").append(SnmpException.toError(_error)).append(" index=").append(_errorIndex);
		for (int i = 0; i < _vbl.size(); i++)
			sb.append("\n  ").append(_vbl.elementAt(i));
		return sb.toString();
	}

	String commandName() {
		switch (_command) {
			case -96 :
				return "GET";
			case -95 :
				return "GETNEXT";
			case -94 :
				return "RESPONSE";
			case -93 :
				return "SET";
			case -91 :
				return "GETBULK";
			case -89 :
				return "TRAP";
			default :
				// Unknown commands print their unsigned tag, e.g. -92 gives "PDU 164".
				return "PDU " + (_command & 0xff);
		}
	}
}
