// The radio "air" shared by module stand-ins (standin.ModuleStandIn plays a radio module): UDP on
// 127.0.0.1. Each stand-in binds the first free port of the range and sends every packet to all
// the other ports of the range.
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The port range comes from the system property {@code standin.airPort} or the environment
 * variable {@code STANDIN_AIR_PORT} (first port, default 47800) and {@code standin.airPorts} /
 * {@code STANDIN_AIR_PORTS} (number of ports, default 8). A packet starts with "SI" and a
 * protocol letter ('D' for DT, 'R' for PRO/PRC), so only compatible modules hear each other.
 */
final class Air {
	private final byte[] header;
	private final int base;
	private final int count;
	private final DatagramSocket socket;
	private final LinkedBlockingQueue<byte[]> inbox = new LinkedBlockingQueue<>();

	Air(char protocol) {
		header = new byte[] { 'S', 'I', (byte) protocol };
		base = setting("standin.airPort", "STANDIN_AIR_PORT", 47800);
		count = setting("standin.airPorts", "STANDIN_AIR_PORTS", 8);
		DatagramSocket s = null;
		for (int p = base; p < base + count && s == null; p++) {
			try {
				s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), p));
			} catch (SocketException e) {
				// taken by another stand-in, try the next one
			}
		}
		socket = s;
		if (s == null) {
			System.err.println("standin: no free air port in " + base + ".." + (base + count - 1) + ", radio off");
			return;
		}
		Thread t = new Thread(this::receive, "air-in");
		t.setDaemon(true);
		t.start();
	}

	private static int setting(String property, String env, int dflt) {
		String v = System.getProperty(property, System.getenv(env));
		return v == null || v.isBlank() ? dflt : Integer.parseInt(v.trim());
	}

	int port() {
		return socket == null ? -1 : socket.getLocalPort();
	}

	/** Sends a payload to every other port of the range. */
	void send(byte[] payload) {
		if (socket == null) {
			return;
		}
		byte[] b = Arrays.copyOf(header, header.length + payload.length);
		System.arraycopy(payload, 0, b, header.length, payload.length);
		for (int p = base; p < base + count; p++) {
			if (p != socket.getLocalPort()) {
				try {
					socket.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), p));
				} catch (Exception e) {
					// nobody listening there
				}
			}
		}
	}

	/** The next payload heard on the air from a compatible module, or null. */
	byte[] poll() {
		return inbox.poll();
	}

	private void receive() {
		byte[] buf = new byte[2048];
		for (;;) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				byte[] b = Arrays.copyOfRange(p.getData(), p.getOffset(), p.getOffset() + p.getLength());
				if (b.length >= header.length && Arrays.equals(b, 0, header.length, header, 0, header.length)) {
					inbox.add(Arrays.copyOfRange(b, header.length, b.length));
				}
			} catch (Exception e) {
				return;
			}
		}
	}
}
