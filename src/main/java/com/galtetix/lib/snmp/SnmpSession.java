package com.galtetix.lib.snmp;

import com.galtetix.lib.util.Array;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

/**
* This class is an SNMP session.  It is the core of this SNMP package, and is 
* the gateway to all SNMP communication.  All SNMP operations with a remote
* host require an SnmpSession object.
* <P>
* All SNMP operations are represented by an SnmpPDU.  One method, send(), sends
* an SnmpPDU to the host this session represents.  Remember, an SNMP session
* represents a connection with a remote host, which is why all operations of this
* class do not specify an address.
*/

public class SnmpSession {

	public static final int PORT = 161;
	public static final int TRAP_PORT = 162;
	public static final int MAX_LEN = 484;

	public static final int MAX_QUEUE_SIZE = 48;
	final static int BUF_SIZE = 10000;
	final static int TIMEOUT_Q_SIZE = 50;

	//////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////

	final public int getVersion() {
		return _version;
	}

	final public void setVersion(int version) {
		_version = version;
	}

	int _version = 0;

	/** Read community name */
	final public String getReadCommunity() {
		return _readCommunity;
	}

	final public void setReadCommunity(String readCommunity) {
		_readCommunity = readCommunity;
	}

	String _readCommunity = "public";

	/** Write community name */
	final public String getWriteCommunity() {
		return _writeCommunity;
	}

	final public void setWriteCommunity(String writeCommunity) {
		_writeCommunity = writeCommunity;
	}

	String _writeCommunity = "private";

	public static int _Retries = 1; // class variable used to initialize the _retries member

	/** Get number of retries */
	final public int getRetries() {
		return _retries;
	}

	/** Set number of retries */
	final public void setRetries(int retries) {
		_retries = retries;
	}

	int _retries = _Retries;

	// Timeout value in milliseconds
	public static int _Timeout = 10000;
	// Timeout
	final public int getTimeout() {
		return _timeout;
	}

	/** Set timeout */
	final public void setTimeout(int timeout) {
		_timeout = timeout;
	}

	int _timeout = _Timeout;
	/** remote address */
	InetAddress _address;

	/** Get remote address */
	final public InetAddress getAddress() {
		return _address;
	}

	/** Set remote address */
	final public void setAddress(InetAddress address) {
		_address = address;
	}

	public String getHostAddress() {
		return _address.getHostAddress();
	}

	/** Remote port number */
	final public int getRemotePort() {
		return _remotePort;
	}

	/** Set remote port number */
	final public void setRemotePort(int remotePort) {
		_remotePort = remotePort;
	}

	int _remotePort = PORT;
	/** Local port number */
	final public int getLocalPort() {
		return _localPort;
	}

	/** Set local port number */
	final public void setLocalPort(int localPort) {
		_localPort = localPort;
	}

	int _localPort = 0;
	/** Local address to bind socket (InetAddress; default: all) */
	final public InetAddress getLocalAddress() {
		return _localAddress;
	}

	/** Set local address to bind socket (InetAddress)  */
	final public void setLocalAddress(InetAddress address) {
		_localAddress = address;
	}

	InetAddress _localAddress = null;

	Vector _trapListeners;

	public void addTrapListener(SnmpTrapListenerIf trapListener) {
		if (_trapListeners == null)
			_trapListeners = new Vector();

		// Adding a listener that is already registered does nothing, so each listener is called
		// once per trap.
		if (!_trapListeners.contains(trapListener))
			_trapListeners.addElement(trapListener);
	}

	public void removeTrapListener(SnmpTrapListenerIf trapListener) {
		if (_trapListeners != null)
			_trapListeners.removeElement(trapListener);
	}

	/** maximum number of outstanding requests before further requests are queued */
	final public int getMaxQueueSize() {
		return _maxQueueSize;
	}

	/** Set maximum number of outstanding requests */
	final public void setMaxQueueSize(int maxQueueSize) {
		_maxQueueSize = maxQueueSize;
	}

	int _maxQueueSize = MAX_QUEUE_SIZE;
	/** Get number of requests buffered */
	final public int getNQueued() {
		return _nQueued;
	}

	static int _ReqId; // next request ID
	public static final synchronized int getReqId() {
		// Request IDs are shared across all sessions and start at 1, so 0 can mean "not yet
		// assigned" in send(SnmpPDU, SnmpCallbackIf).
		return ++_ReqId;
	}

	public static final boolean isTrace() {
		return _Trace;
	}

	public static final void setTrace(boolean on) {
		_Trace = on;
	}

	static boolean _Trace = false;

	// OID of a string variable appended to SET requests to retrieve an error response
	static int[] _SnmpResponseString;

	public static void setSnmpResponseString(int[] oid) {
		_SnmpResponseString = oid;
	}

	/* get number of SET PDUs the agent took since initialization or resetNumSETs() */
	public final int getNumSETs() {
		return _nSETs;
	}

	/* clears the SET counter. */
	public final void resetNumSETs() {
		_nSETs = 0;
	}

	public SnmpSession() {
		_receiver = new Receiver();
		setPriority(7);
	}

	// Set the priority of the request receiver thread.  The default
	// priority is 7.
	// @param priority the new priority for this thread.  
	// @see java.Thread#setPriority for more information on priorities
	public void setPriority(int priority) {

		// The value only takes effect on the next open().
		if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY)
			throw new IllegalArgumentException("Invalid priority");

		_receiverPriority = priority;
	}

	/**
	* Open the session.  Invoking this method creates a datagram socket and starts
	* the request handler.
	* @see #setPriority
	*/

	public void open() throws SocketException {

		if (_localAddress != null && _localPort != 0)
			_sock = new DatagramSocket(_localPort, _localAddress);
		else if (_localPort != 0)
			_sock = new DatagramSocket(_localPort);
		else {
			_sock = new DatagramSocket();
			// An ephemeral port is recorded so close() can address its wake-up datagram to this
			// socket.
			_localPort = _sock.getLocalPort();
		}
		// Clearing the flag lets a session be reopened after close().
		_closeSocket = false; // in case close() was called before

		// Registering with SnmpTimeout is what drives timeouts and retries for this session.
		// close() unregisters it.
		SnmpTimeout.getInstance().getSessionList().addElement(this);

		_receiverThread = new Thread(_receiver, "Session " + _SessionNo++);
		_receiverThread.setPriority(_receiverPriority);
		_receiverThread.start();
	}

	/**
	* Closes the socket and stops the internal request handler.
	*/

	public void close() {
		// Nothing to do unless open() was called and its receiver thread is still alive.
		if (_sock == null || _receiverThread == null || !_receiverThread.isAlive())
			return;

		SnmpTimeout.getInstance().getSessionList().removeElement(this);
		_closeSocket = true;

		// Wake up receiver blocked on receive call
		try {
			// Holding _socketCloseLock from the send through wait() means the receiver cannot
			// close the socket and call notifyAll() before this thread is waiting. The wait is
			// capped at 1000 ms, and the socket is closed in the finally block either way.
			synchronized (_socketCloseLock) {
				// Do this inside sync block to prevent run in thread which closes socket just as close() is called
				InetAddress localAddress = _sock.getLocalAddress();
				// Use loopback (127.0.0.1) when the local address is unspecified
				if (localAddress == null || localAddress.getHostAddress().equals("0.0.0.0"))
					localAddress = InetAddress.getByName("127.0.0.1");

				// Send a message to self to wake up the receiver thread.
				_sock.send(new DatagramPacket(new byte[1], 1, localAddress, _localPort));
				_socketCloseLock.wait(1000, 0);
			}

		} catch (IOException ex) {
			ex.printStackTrace();
			SnmpLog.println("close : " + ex);
		} catch (InterruptedException ex) {
		} finally {
			if (_sock != null) {
				_sock.close();
				_sock = null;
			}
		}
	}

	public SnmpVar get(SnmpOID oid) throws SnmpException {
		SnmpPDU pdu = new SnmpPDU((byte) -96, new Array(1));
		pdu.addNull(oid);
		return send(pdu).getVar(0);
	}

	public SnmpVar getNext(SnmpOID oid) throws SnmpException {
		SnmpPDU pdu = new SnmpPDU((byte) -95, new Array(1));
		pdu.addNull(oid);
		return send(pdu).getVar(0);
	}

	public SnmpVar set(SnmpOID oid, SnmpVar value) throws SnmpException {
		SnmpPDU pdu = new SnmpPDU((byte) -93, new Array(1));
		pdu.addVar(oid, value);
		return send(pdu).getVar(0);
	}

	/**
	* Sends an SNMP PDU and waits for a response.
	* @param pdu PDU to send.
	* @return pdu received response pdu
	* @exception SnmpTimeoutException the PDU timed out after exhausting all retries.
	* @exception SnmpException the target sent an error
	*/
	public synchronized SnmpPDU send(SnmpPDU pdu) throws SnmpException {
		send(pdu, null);

		while (true) {
			SnmpPDU rPdu;

			// checkList removes the matched PDU, so each response or timeout is handed to exactly
			// one waiting caller. This thread sleeps in wait() until enQ() calls notifyAll() on
			// this session.
			if ((rPdu = checkList(_responseList, pdu._reqid)) != null) {
				if (rPdu.getError() != 0) {
					// With a response-string OID configured, an error reply to a SET is reported
					// through that string. An empty string falls back to the numeric error status.
					// The error-index branch below is then never reached for SETs.
					if (_SnmpResponseString != null && pdu.getCommand() == -93) {
						// get responseString
						SnmpString v = (SnmpString) rPdu.getVar(rPdu.getVariables().size() - 1);
						String errResponse = new String(v.getValue());
						// If the string is empty, throw with the error status, otherwise throw 
						// with the response string
						if (errResponse.equals(""))
							throw new SnmpException(rPdu.getError());
						else
							throw new SnmpException(errResponse);
					}

					// _errorIndex is 1-based; 0 means the error is not tied to one variable. For
					// example, an index of 2 refers to element 1 of the variable list.
					if (rPdu._errorIndex > 0) {
						throw new SnmpVarBindException(rPdu.getError(), rPdu._errorIndex);
					} else {
						throw new SnmpException(rPdu.getError());
					}
				}
				return rPdu;
			}

			// Look for a timeout
			if ((rPdu = checkList(_timeoutList, pdu._reqid)) != null) {
				throw new SnmpTimeoutException("timeout");
			}

			try {
				wait();
			} catch (InterruptedException ex) {
				// The interrupted caller stops waiting: its request is withdrawn and the interrupt kept
				_requestList.removeElement(pdu);
				_queuedList.removeElement(pdu);
				Thread.currentThread().interrupt();
				throw new SnmpException("interrupted");
			}
		}
	}

	/** Sends an SNMP PDU asyncronously to a given host and port number.
	* @param pdu PDU to send
	* @param target object to call if response or exception occurs
	* @return local request id
	*/
	public int send(SnmpPDU pdu, SnmpCallbackIf target) throws SnmpException {

		pdu._target = target;
		if (pdu._version == -1)
			pdu._version = _version;
		if (pdu._timeout == -1)
			pdu._timeout = _timeout;
		if (pdu._reqid == 0)
			pdu._reqid = getReqId();
		if (pdu._address == null)
			pdu._address = _address;
		if (pdu._community == null)
			pdu._community = (pdu._command == -93) ? _writeCommunity : _readCommunity;
		if (pdu._port == 0)
			pdu._port = _remotePort;
		// SET requests are never retransmitted, so _remainingRetries is forced to 0 and the
		// per-session and per-PDU retry settings are ignored for them. Other commands use
		// pdu._retries, or the session value when that is -1.
		if (pdu._command == -93) {
			// Append the response string variable to SET requests
			if (_SnmpResponseString != null) {
				// The appended variable is always last in the PDU. send(SnmpPDU) relies on this
				// when it reads the final variable of an error response as the error string.
				pdu.addVar(new SnmpOID(_SnmpResponseString), new SnmpString(""));
			}
			pdu._remainingRetries = 0;
		} else {
			if (pdu._retries == -1)
				pdu._remainingRetries = _retries;
			else
				pdu._remainingRetries = pdu._retries;
		}

		// Once more than _maxQueueSize requests are outstanding, new PDUs are parked on
		// _queuedList unsent and get no expiry time. monitorRequests() sends them later.
		if (_requestList.size() > _maxQueueSize) {
			_queuedList.addElement(pdu);
			_nQueued++;
		} else {
			pdu._timeSent = System.currentTimeMillis();
			// The expiry uses the session timeout, not pdu._timeout. The resend path in
			// monitorRequests() uses pdu._timeout instead.
			pdu._timeExpires = pdu._timeSent + _timeout;
			_requestList.addElement(pdu);
			try {
				writePDU(pdu);
			} catch (SnmpException ex) {
				// A PDU whose first write fails is withdrawn, so it never reaches the timeout or
				// retry logic.
				_requestList.removeElement(pdu);
				throw new SnmpException(ex.getMessage());
			}
		}
		return pdu._reqid;
	}

	//////////////////////////////////////////////////////
	// Friendly Methods
	//////////////////////////////////////////////////////

	void writePDU(SnmpPDU pdu) throws SnmpException {

		if (_Trace)
			System.out.println(pdu);

		// One encode buffer is shared by all senders, so encoding and sending must happen under
		// its lock.
		synchronized (_requestBuf) {
			_requestBuf.reset();

			pdu.encode(_requestBuf);

			InetAddress address = pdu._address;
			if (_cacheServer != null) {
				// append agent address
				byte[] agentAddr = pdu._address.getAddress();
				System.arraycopy(agentAddr, 0, _requestBuf._buf, _requestBuf._pos, agentAddr.length);
				_requestBuf._pos += agentAddr.length;
				// send to cache server
				address = _cacheServer;
			}

			try {
				DatagramPacket packet = new DatagramPacket(_requestBuf._buf, _requestBuf._pos, address, pdu._port);

				_sock.send(packet);

				_nRequests++;
				_requestLen += _requestBuf._pos;
			} catch (IOException ex) {
				ex.printStackTrace();
				throw new SnmpException("send PDU: " + ex.getMessage());
			}
		}
	}

	synchronized SnmpPDU checkList(Vector list, int reqid) {
		for (int i = 0; i < list.size(); i++) {
			SnmpPDU pdu = (SnmpPDU) list.elementAt(i);
			if (pdu._reqid == reqid) {
				list.removeElementAt(i);
				return pdu;
			}
		}
		return null;
	}

	synchronized void enQ(Vector list, SnmpPDU pdu) {
		list.addElement(pdu);
		notifyAll();
	}

	/**
	* Returns true if no requests are pending or responses unread.
	*/

	final public boolean isEmpty() {
		return _requestList.size() == 0 && _queuedList.size() == 0 && SnmpTimeout._SnmpCallback.isEmpty(this);
	}

	//////////////////////////////////////////////////////
	// Private Methods
	//////////////////////////////////////////////////////
	void monitorRequests() {

		long now = System.currentTimeMillis();

		synchronized (_requestList) {
			for (int i = 0; i < _requestList.size(); i++) {
				SnmpPDU pdu = (SnmpPDU) _requestList.elementAt(i);
				// The expiry check is a strict <, so a request is not timed out in the same
				// millisecond it expires.
				if (pdu._timeExpires < now) {
					// Should have timed out

					if (pdu._remainingRetries > 0) {
						// Send again
						pdu._remainingRetries--;
						// A resend restarts the full per-PDU timeout. For example, a 10000 ms
						// timeout with 1 retry can take up to about 20000 ms before the timeout is
						// reported.
						pdu._timeSent = System.currentTimeMillis();
						pdu._timeExpires = pdu._timeSent + pdu._timeout;
						try {
							writePDU(pdu);
							// After a successful resend the request stays in the list. If the
							// write fails, the code falls through and the request is treated as
							// timed out at once.
							continue;
						} catch (SnmpException ex) {
							SnmpLog.println(ex);
						}
					}
					// Timed out

					if (_Trace)
						System.out.println(
							"timeout "
								+ pdu.getHostAddress()
								+ " reqid="
								+ pdu._reqid
								+ ", now="
								+ System.currentTimeMillis()
								+ ", sent="
								+ pdu._timeSent);

					_requestList.removeElementAt(i);
					// Stepping i back compensates for removeElementAt shifting the remaining
					// elements down, so no entry is skipped.
					i--;

					// Requests sent without a callback target are handed to the blocking send()
					// through _timeoutList. Requests with a target get callback(..., true), and an
					// exception thrown by the callback is logged so the monitor keeps running.
					if (pdu._target == null) {
						enQ(_timeoutList, pdu);
					} else {
						try {
							pdu._target.callback(this, pdu._reqid, pdu, true);
						} catch (Exception ex) {
							SnmpLog.println("monitorRequests: " + ex);
							if (_Trace)
								ex.printStackTrace();
						}
					}

					now = System.currentTimeMillis();
				}
			}
		}

		// Send queued requests when there is room
		if (_queuedList.size() > 0 && _requestList.size() < _maxQueueSize) {
			Enumeration en = _queuedList.elements();
			// The loop condition uses <= while the guard above uses <, so one pass can fill
			// _requestList to _maxQueueSize + 1. That matches the > test in send(). The loop
			// removes from _queuedList while the Vector enumeration is walking it.
			while (en.hasMoreElements()
				&& _requestList.size() <= _maxQueueSize) {
				SnmpPDU pdu = (SnmpPDU) en.nextElement();
				_queuedList.removeElement(pdu);
				pdu._timeSent = System.currentTimeMillis();
				pdu._timeExpires = pdu._timeSent + _timeout;
				_requestList.addElement(pdu);
				try {
					writePDU(pdu);
				} catch (SnmpException ex) {
					SnmpLog.println(ex);
					_requestList.removeElement(pdu);
				}
			}
		}
	}

	void processPacket(DatagramPacket packet) {

		SnmpPDU pdu = new SnmpPDU(new Array());
		pdu._timeReceived = System.currentTimeMillis();
		pdu._address = packet.getAddress();
		pdu._port = packet.getPort();

		try {
			pdu.decode(new SnmpInputStream(packet.getData(), packet.getLength()));

			_nResponses++;
			_responseLen += packet.getLength();

			if (_Trace)
				System.out.println(pdu);
		} catch (SnmpException ex) {
			SnmpLog.println(
				"bad packet from " + pdu.getHostAddress() + ", " + pdu._port + ": " + ex.getMessage());
			return;
		}

		// A trap goes to every registered listener. An exception from one listener is logged and
		// does not stop the others.
		if (pdu.getCommand() == -89) {

			if (_trapListeners != null)
				for (int i = 0; i < _trapListeners.size(); i++) {
					try {
						((SnmpTrapListenerIf) _trapListeners.elementAt(i)).trapReceived(this, pdu);
					} catch (Exception ex) {
						ex.printStackTrace();
						SnmpLog.println(ex);
					}
				}

		} else {
			// Match it to a request

			SnmpPDU qPdu = null;

			synchronized (_requestList) {
				for (int i = 0; i < _requestList.size(); i++) {
					SnmpPDU rPdu = (SnmpPDU) _requestList.elementAt(i);
					if (rPdu._reqid == pdu._reqid) {
						// This is reply to PDU not yet responded to or timed out
						pdu._address = rPdu._address; // In case cache server was used
						qPdu = rPdu;
						_requestList.removeElementAt(i);
						break;
					}
				}
			}

			// A reply matching no outstanding request was already timed out (or answered), so it
			// is dropped.
			if (qPdu == null) {
				System.err.println(
					pdu.getHostAddress()
						+ " (reqid="
						+ pdu.getReqid()
						+ ") responded after timeout.");
				return;
			}

			if (qPdu._command == -93 && pdu.getError() == 0)
				_nSETs++;

			_roundTripDelay += pdu._timeReceived - qPdu._timeSent;

			// Replies to blocking requests go to _responseList. Replies to callback requests are
			// passed to SnmpTimeout._SnmpCallback along with their target and session.
			if (qPdu._target == null) {
				enQ(_responseList, pdu);
			} else {
				pdu._target = qPdu._target;
				pdu._session = this;
				SnmpTimeout._SnmpCallback.add(pdu);
			}
		}
	}

	public void dumpStats() {

		SnmpLog.println("");

		if (_nQueued > 0)
			SnmpLog.println(_nQueued + " packets queued");

		if (_nRequests > 0)
			SnmpLog.println(
				_nRequests
					+ " packets ("
					+ _requestLen
					+ " bytes) written; ("
					+ (_requestLen / _nRequests)
					+ " average)");

		if (_nResponses > 0) {
			SnmpLog.println(
				_nResponses
					+ " packets ("
					+ _responseLen
					+ " bytes) read; ("
					+ (_responseLen / _nResponses)
					+ " average)");

			SnmpLog.println(getAverageRoundTripDelay() + " ms average round trip delay");
		}
	}

	public void clearStats() {
		_nRequests = 0;
		_nResponses = 0;
		_nQueued = 0;
		_roundTripDelay = 0;
		_requestLen = 0;
		_responseLen = 0;
	}

	public int getAverageRoundTripDelay() {
		if (_nResponses == 0)
			return 0;
		// This is integer division. For example, 250 ms over 3 responses reports 83.
		return (int) (_roundTripDelay / _nResponses);
	}
	/** The IP address of the cache server */
	InetAddress _cacheServer;

	/** Sets the InetAddress of the cache server. */
	public void setCacheServer(InetAddress cacheServer) {
		_cacheServer = cacheServer;
	}

	boolean _closeSocket = false;
	Object _socketCloseLock = new Object(); // For socket close handshake
	DatagramSocket _sock;

	// requestList and responseList are synchronized
	Vector _requestList = new Vector();
	Vector _responseList = new Vector();
	Vector _timeoutList = new Vector();
	Vector _queuedList = new Vector();

	int _nQueued;

	byte[] _responseBuf = new byte[BUF_SIZE];

	SnmpOutputStream _requestBuf = new SnmpOutputStream(BUF_SIZE);

	int _nRequests, _nResponses;
	int _nSETs;
	long _requestLen, _responseLen, _roundTripDelay;

	// The session number is only used for debugging to name the receiver thread.

	static int _SessionNo = 0;

	Receiver _receiver = null;
	Thread _receiverThread = null;
	int _receiverPriority;

	class Receiver implements Runnable {
		public void run() {

			DatagramPacket packet = new DatagramPacket(_responseBuf, _responseBuf.length);

			while (_sock != null) {
				// Reset the length, a previous receive may have shortened it.
				packet.setLength(_responseBuf.length);

				try {
					_sock.receive(packet);
				} catch (SocketException ex) {
					SnmpLog.println("receiver: " + ex);
					continue;
				} catch (IOException ex) {
					SnmpLog.println("receiver: " + ex.getMessage());
					continue;
				} catch (Exception ex) {
					SnmpLog.println("receiver: " + ex);
					continue;
				} finally {
					// Allow close handshake to proceed immediately
					synchronized (_socketCloseLock) {
						// The finally block runs on every receive outcome, including the wake-up
						// datagram that close() sends to itself. That is why the close flag is
						// checked here rather than after processPacket, so the one-byte packet is
						// never decoded. Returning here ends the receiver thread.
						if (_closeSocket && _sock != null) {
							_sock.close();
							_sock = null;
							_socketCloseLock.notifyAll();
							return;
						}
					}
				}
				processPacket(packet);
			}
		}
	}
}
