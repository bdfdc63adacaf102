// Stand-in for a radio module (DT, PRO or PRC) on a USB serial port: this program plays the device.
// It reads the host's bytes on standard input and answers on standard output (raw bytes); socat
// bridges it to a pseudo-terminal (see stubs/standin.sh). Radio data goes to the other stand-ins
// through the "air" (UDP on 127.0.0.1, see Air).
package standin;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Usage: {@code java standin.ModuleStandIn DT|PRO|PRC [serialHex]}. Without a serial number a
 * random one is taken, so two stand-ins have distinct addresses.
 */
public final class ModuleStandIn {

	/** Longest wait (ms) for the next byte inside a frame; a frame cut short is dropped. */
	static final int FRAME_TIMEOUT = 200;
	/** Air data goes to the host only after the host has been quiet this long (ms). */
	private static final int QUIET_BEFORE_DATA = 50;

	private final LinkedBlockingQueue<Integer> rx = new LinkedBlockingQueue<>();
	private final OutputStream out = new FileOutputStream(FileDescriptor.out);
	private volatile long lastRx = 0;
	Air air;

	public static void main(String[] args) throws Exception {
		String kind = args.length > 0 ? args[0].toUpperCase() : "";
		int serial = args.length > 1 ? (int) Long.parseLong(args[1], 16)
				: 0x10000000 | (new Random().nextInt() & 0x0FFFFFFF);
		ModuleStandIn io = new ModuleStandIn();
		Device device;
		switch (kind) {
			case "DT":
				io.air = new Air('D');
				device = new DtDevice(io, serial);
				break;
			case "PRO":
			case "PRC":
				io.air = new Air('R');
				device = new ProDevice(io, serial, kind.equals("PRC"));
				break;
			default:
				System.err.println("usage: java standin.ModuleStandIn DT|PRO|PRC [serialHex]");
				System.exit(2);
				return;
		}
		System.err.printf("standin %s serial %08X air port %d%n", kind, serial, io.air.port());
		io.run(device);
	}

	private void run(Device device) throws Exception {
		Thread reader = new Thread(() -> {
			try {
				InputStream in = new FileInputStream(FileDescriptor.in);
				byte[] buf = new byte[512];
				int n;
				while ((n = in.read(buf)) > 0) {
					lastRx = System.currentTimeMillis();
					for (int i = 0; i < n; i++) {
						rx.add(buf[i] & 0xFF);
					}
				}
			} catch (IOException e) {
				// the line is gone
			}
			System.exit(0); // socat closed the line: the module is unplugged
		}, "serial-in");
		reader.setDaemon(true);
		reader.start();
		for (;;) {
			int b = next(20);
			if (b >= 0) {
				device.onByte(b);
				continue;
			}
			device.onIdle();
			if (System.currentTimeMillis() - lastRx >= QUIET_BEFORE_DATA) {
				byte[] packet;
				while ((packet = air.poll()) != null) {
					byte[] toHost = device.fromAir(packet);
					if (toHost != null) {
						send(toHost);
					}
				}
			}
		}
	}

	/** Next byte from the host, or -1 if none comes within timeoutMs. */
	int next(long timeoutMs) throws InterruptedException {
		Integer b = rx.poll(timeoutMs, TimeUnit.MILLISECONDS);
		return b == null ? -1 : b;
	}

	/** The next n bytes of a frame, or null if the frame is cut short. */
	byte[] read(int n) throws InterruptedException {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			int c = next(FRAME_TIMEOUT);
			if (c < 0) {
				return null;
			}
			b[i] = (byte) c;
		}
		return b;
	}

	void send(byte... bytes) throws IOException {
		out.write(bytes);
		out.flush();
	}

	static int getInt(byte[] b, int at) {
		return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
	}

	static void putInt(int v, byte[] b, int at) {
		b[at] = (byte) (v >>> 24);
		b[at + 1] = (byte) (v >>> 16);
		b[at + 2] = (byte) (v >>> 8);
		b[at + 3] = (byte) v;
	}

	/** One module kind: its serial protocol and its state. All calls come from the main loop. */
	abstract static class Device {
		final ModuleStandIn io;

		Device(ModuleStandIn io) {
			this.io = io;
		}

		/** Handles a byte from the host; the device reads the rest of a frame through io. */
		abstract void onByte(int b) throws Exception;

		/** Called when the host has sent nothing for a moment. */
		void onIdle() throws Exception {
		}

		/** Turns an air packet into bytes for the host, or null if this module does not take it. */
		abstract byte[] fromAir(byte[] packet);
	}
}
