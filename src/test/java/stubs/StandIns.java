package stubs;

import static org.junit.Assert.assertTrue;

import com.galtetix.lib.snmp.SnmpSession;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * What the tests repeat around the chassis stand-in: starting it, sessions to it, work on the event
 * thread and the value of an enumeration label.
 */
public class StandIns {

	/** A stand-in of the data file on its own thread, answering on port (0: a free one) of address */
	public static ChassisStandIn start(String file, int port, InetAddress address) throws Exception {
		ChassisStandIn chassis = new ChassisStandIn();
		chassis.load(file);
		chassis.open(port, address);
		new Thread(chassis).start();
		return chassis;
	}

	/** Opens s with the version to a stand-in on the loopback address. */
	public static SnmpSession connect(SnmpSession s, ChassisStandIn chassis, int version) throws SocketException {
		s.setAddress(InetAddress.getLoopbackAddress());
		s.setRemotePort(chassis.getPort());
		s.setVersion(version);
		s.open();
		return s;
	}

	/** A session to a stand-in on the loopback address that writes with writeCommunity and tries once for timeout ms */
	public static SnmpSession session(ChassisStandIn chassis, int version, String writeCommunity, int timeout)
			throws SocketException {
		SnmpSession s = new SnmpSession();
		s.setWriteCommunity(writeCommunity);
		s.setTimeout(timeout);
		s.setRetries(0);
		return connect(s, chassis, version);
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Waits up to 10 s until condition holds on the event thread; fails with what if it does not. */
	public static void waitFor(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		boolean[] ok = new boolean[1];
		do {
			Thread.sleep(50);
			onEdt(() -> ok[0] = condition.getAsBoolean());
		} while (!ok[0] && System.currentTimeMillis() < end);
		assertTrue(what, ok[0]);
	}

	/** The value of an enumeration label of a MIB object */
	public static int code(String name, String label) {
		return ChassisStandIn.enumValue(name, label);
	}
}
