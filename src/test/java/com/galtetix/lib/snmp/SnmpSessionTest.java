/*
 * Starts a real snmpd on a loopback port picked at runtime and opens one shared SnmpSession to it
 * with the config's read and write communities. The tests then check blocking Get, a GetNext walk,
 * GetBulk, Set with read-back, an asynchronous send with a callback, an error status from a
 * refused Set, timeouts, and resends through a cache server. The agent process and shared session
 * live in static fields set once in startAgent and released in stopAgent. The timeout and cache
 * tests open sessions of their own against sockets that never answer.
 */
package com.galtetix.lib.snmp;

import static org.junit.Assert.*;

import com.galtetix.lib.util.Array;

import java.io.File;
import java.io.FileWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SnmpSession against Debian's snmpd, started on a free loopback port with a read and a write
 * community of its own.
 */
public class SnmpSessionTest {

	static final int[] SYSTEM = { 1, 3, 6, 1, 2, 1, 1 };
	static final int[] SYS_DESCR = { 1, 3, 6, 1, 2, 1, 1, 1, 0 };
	static final int[] SYS_CONTACT = { 1, 3, 6, 1, 2, 1, 1, 4, 0 };

	static Process _Snmpd;
	static int _Port;
	static SnmpSession _Session;

	@BeforeClass
	public static void startAgent() throws Exception {
		// Config, persistent state, pid file and log all go in one fresh temp directory, so runs
		// share no agent state; both communities are accepted only from the loopback address.
		File dir = Files.createTempDirectory("snmpd").toFile();
		File conf = new File(dir, "snmpd.conf");
		FileWriter w = new FileWriter(conf);
		w.write("rocommunity testread 127.0.0.1\nrwcommunity testwrite 127.0.0.1\n"
			+ "sysDescr test agent\npersistentDir " + dir + "\n");
		w.close();
		// Binding port 0 lets the system choose a free UDP port; the socket is closed again so
		// snmpd can bind that port.
		DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		_Port = probe.getLocalPort();
		probe.close();
		// Uses the usual Debian install path when present, otherwise relies on PATH.
		String snmpd = new File("/usr/sbin/snmpd").exists() ? "/usr/sbin/snmpd" : "snmpd";
		// -f keeps snmpd in the foreground so destroy() stops the process itself, -C skips the
		// default config files so only the written conf applies, and -Lo sends its log to stdout,
		// redirected to the log file.
		_Snmpd = new ProcessBuilder(snmpd, "-f", "-Lo", "-C", "-c", conf.getPath(), "-p", new File(dir, "pid").getPath(),
			"udp:127.0.0.1:" + _Port).redirectErrorStream(true).redirectOutput(new File(dir, "log")).start();

		_Session = new SnmpSession();
		_Session.setAddress(InetAddress.getLoopbackAddress());
		_Session.setRemotePort(_Port);
		_Session.setVersion(1);
		_Session.setReadCommunity("testread");
		_Session.setWriteCommunity("testwrite");
		_Session.setTimeout(1000);
		_Session.open();
		// wait for the agent to answer
		for (int i = 0;; i++) {
			try {
				_Session.get(new SnmpOID(SYS_DESCR));
				break;
			} catch (SnmpTimeoutException ex) {
				if (i == 10)
					throw ex;
			}
		}
	}

	@AfterClass
	public static void stopAgent() {
		_Session.close();
		_Snmpd.destroy();
	}

	@Test
	public void blockingGet() throws Exception {
		SnmpVar v = _Session.get(new SnmpOID(SYS_DESCR));
		// 4 is the BER tag of OCTET STRING, sysDescr's type; the text is the sysDescr line written
		// to the config.
		assertEquals(4, v.getType());
		assertEquals("test agent", v.toString());
	}

	@Test
	public void getNextWalksTheSystemGroup() throws Exception {
		SnmpOID oid = new SnmpOID(SYSTEM);
		int n = 0;
		boolean sawUpTime = false;
		while (true) {
			// (byte) -95 is 0xA1, the GetNextRequest tag; each reply's OID becomes the next
			// request, until the reply leaves the system subtree.
			SnmpPDU pdu = new SnmpPDU((byte) -95, new Array(1));
			pdu.addNull(oid);
			SnmpVarBind vb = (SnmpVarBind) _Session.send(pdu).getVariables().elementAt(0);
			if (!vb.getOid().startsWith(SYSTEM))
				break;
			// GetNext must move strictly forward, otherwise this loop would never end.
			assertTrue(SnmpOID.compare(vb.getOid().getValue(), oid.getValue()) > 0);
			if (vb.getOid().startsWith(new int[] { 1, 3, 6, 1, 2, 1, 1, 3 }))
				sawUpTime = vb.getVar() instanceof SnmpTimeticks;
			oid = vb.getOid();
			n++;
		}
		assertTrue(sawUpTime);
		assertTrue(n >= 7);
	}

	@Test
	public void getBulk() throws Exception {
		// (byte) -91 is 0xA5, the GetBulkRequest tag; with max repetitions 4 the agent returns the
		// four objects after the system OID, starting at sysDescr.0, with sysObjectID second,
		// whose value is an OID.
		SnmpPDU pdu = new SnmpPDU((byte) -91, new Array(1));
		pdu.setMaxRptr(4);
		pdu.addNull(new SnmpOID(SYSTEM));
		SnmpPDU r = _Session.send(pdu);
		assertEquals(4, r.getVariables().size());
		assertEquals("1.3.6.1.2.1.1.1.0", ((SnmpVarBind) r.getVariables().elementAt(0)).getOid().toString());
		assertTrue(r.getVar(1) instanceof SnmpOID);
	}

	@Test
	public void setIsReadBack() throws Exception {
		// nanoTime makes the value new on every run, so a read-back cannot pass on an older value.
		String contact = "noc-" + System.nanoTime();
		_Session.set(new SnmpOID(SYS_CONTACT), new SnmpString(contact, true));
		assertEquals(contact, _Session.get(new SnmpOID(SYS_CONTACT)).toString());
	}

	@Test
	public void asynchronousReplyReachesTheCallback() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final SnmpPDU[] reply = new SnmpPDU[1];
		final boolean[] timedOut = new boolean[1];
		// (byte) -96 is 0xA0, the GetRequest tag; send with a callback returns the request id at
		// once and the reply comes on another thread, so results pass out through one-element
		// arrays and a latch.
		SnmpPDU pdu = new SnmpPDU((byte) -96, new Array(1));
		pdu.addNull(new SnmpOID(SYS_DESCR));
		int reqid = _Session.send(pdu, new SnmpCallbackIf() {
			public void callback(SnmpSession s, int id, SnmpPDU p, boolean t) {
				reply[0] = p;
				timedOut[0] = t;
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertFalse(timedOut[0]);
		assertEquals(reqid, reply[0].getReqid());
		assertEquals("test agent", reply[0].getVar(0).toString());
	}

	@Test
	public void silentPortTimesOut() throws Exception {
		// A bound socket that is never read gives a port that never replies; with a 200 ms timeout
		// and one retry, get ends in SnmpTimeoutException.
		DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		SnmpSession s = new SnmpSession();
		s.setAddress(InetAddress.getLoopbackAddress());
		s.setRemotePort(silent.getLocalPort());
		s.setTimeout(200);
		s.setRetries(1);
		s.open();
		try {
			s.get(new SnmpOID(SYS_DESCR));
			fail("no timeout");
		} catch (SnmpTimeoutException ex) {
			assertEquals("timeout", ex.getMessage());
		} finally {
			s.close();
			silent.close();
		}
	}

	@Test
	public void resendThroughACacheServerStillNamesTheAgent() throws Exception {
		// This socket receives what the session sends when a cache server is set; its five-second
		// receive timeout keeps the test from hanging if nothing arrives.
		DatagramSocket cache = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		cache.setSoTimeout(5000);
		SnmpSession s = new SnmpSession();
		// Nothing answers at this agent address, and the remote port is the cache socket's, so
		// both datagrams reach the cache server on loopback.
		s.setAddress(InetAddress.getByName("192.0.2.1"));
		s.setRemotePort(cache.getLocalPort());
		s.setCacheServer(InetAddress.getLoopbackAddress());
		s.setTimeout(200);
		s.setRetries(1);
		s.open();
		try {
			s.get(new SnmpOID(SYS_DESCR));
			fail("no timeout");
		} catch (SnmpTimeoutException ex) {
		} finally {
			s.close();
		}
		// One retry means two datagrams, the first send and the resend; each must end with the
		// four bytes of the agent's IPv4 address, so the resend still names the agent.
		for (int i = 0; i < 2; i++) {
			DatagramPacket p = new DatagramPacket(new byte[1000], 1000);
			cache.receive(p);
			byte[] agent = Arrays.copyOfRange(p.getData(), p.getLength() - 4, p.getLength());
			assertEquals("datagram " + i, "192.0.2.1", InetAddress.getByAddress(agent).getHostAddress());
		}
		cache.close();
	}

	@Test
	public void refusedSetCarriesTheAgentsErrorStatus() throws Exception {
		try {
			// The write community may set, but the agent refuses sysDescr, so the Set comes back
			// with error status 17, which SnmpException gives as its code with the status name as
			// message.
			_Session.set(new SnmpOID(SYS_DESCR), new SnmpString("changed"));
			fail("sysDescr was set");
		} catch (SnmpException ex) {
			assertEquals(17, ex.getSnmpErrCode());
			assertEquals("notWritable", ex.getMessage());
		}
	}
}
