// Stand-in for a DT radio module (900 MHz band): plays the device side of the DT serial protocol
// ("3C id params 3E" frames, as DTModule and DTSerialIOComm send and read them) on plain state.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class DtDevice extends ModuleStandIn.Device {
	private static final int START = 0x3C, END = 0x3E, LCD = 0x50;
	private static final int DEVICE_AP = 0x31, DEVICE_ED = 0x33;
	/** Air packets with this flag (instead of 0/1 broadcast) carry joining: kind, network ID[4]. */
	private static final int NETWORK = 2, BEACON = 'B', JOIN = 'J', ACCEPT = 'A';
	private static final int STATE_SLEEP = 1, STATE_RX_ON = 3;

	/** 11 name bytes; the host keeps the first 10 ("HUM-900-DT" matches its 900 band pattern). */
	private final byte[] name = "HUM-900-DT ".getBytes(StandardCharsets.US_ASCII);
	private final byte[] firmware = { 1, 2, 0, ' ' }; // major, minor, increment, suffix character
	private final int factorySerial;
	private int serial;
	private byte frequencyOffset = 0;

	/** Non-volatile node configuration p0..p53 (layout of NodeConfiguration.getParams). */
	private final byte[] config = new byte[54];
	/** Volatile settings, loaded from the node configuration at reset. */
	private byte channel, power, fa, state;
	private byte[] key = new byte[16];

	private final List<Integer> associates = new ArrayList<>();
	private final byte[] gpio = new byte[8]; // digital level per pin of port 0
	private final int[] adc = new int[8]; // 12-bit ADC value per pin of port 0
	/**
	 * Both RSSI readings are fixed, where a real radio measures them from the signals it hears.
	 */
	private final byte ambientRssi = (byte) -95, linkRssi = (byte) -60;
	private final int temperature = 25;

	DtDevice(ModuleStandIn io, int serial) {
		super(io);
		this.factorySerial = serial;
		this.serial = serial;
		for (int pin = 0; pin < 8; pin++) {
			adc[pin] = 200 * (pin + 1);
		}
		restoreFactoryDefaults();
		reset();
	}

	/** Defaults of NodeConfiguration.DEFAULT, with this module's serial number as its address. */
	private void restoreFactoryDefaults() {
		Arrays.fill(config, (byte) 0);
		config[0] = DEVICE_ED;
		ModuleStandIn.putInt(factorySerial, config, 1);
		config[5] = 3; // 9600
		config[6] = 0x12; // FA: channel 1, count 1
		config[8] = 1; // TX power
		ModuleStandIn.putInt(0xAABBCCDD, config, 9);
	}

	/** Power-up: the volatile settings come from the node configuration. */
	private void reset() {
		fa = config[6];
		channel = config[6];
		power = config[8];
		key = Arrays.copyOfRange(config, 20, 36);
		state = STATE_RX_ON;
		// Joining: an AP forgets its associates and calls; an ED or RE asks the AP of its network.
		associates.clear();
		announce(0, config[0] == DEVICE_AP ? BEACON : JOIN);
	}

	private int networkId() {
		return ModuleStandIn.getInt(config, 9);
	}

	private void announce(int dest, int kind) {
		byte[] packet = new byte[14]; // source[4] dest[4] NETWORK kind networkID[4]
		ModuleStandIn.putInt(address(), packet, 0);
		ModuleStandIn.putInt(dest, packet, 4);
		packet[8] = NETWORK;
		packet[9] = (byte) kind;
		ModuleStandIn.putInt(networkId(), packet, 10);
		io.air.send(packet);
	}

	/** An AP takes every ED/RE of its network that asks to join; the joiner keeps the AP as its associate. */
	private void onNetwork(int source, int dest, int kind, int networkId) {
		boolean ap = config[0] == DEVICE_AP;
		if (networkId != networkId() || (dest != 0 && dest != address())) {
			return;
		}
		if (kind == BEACON && !ap) {
			announce(0, JOIN);
		} else if (kind == JOIN && ap) {
			if (!associates.contains(source)) {
				associates.add(source);
			}
			announce(source, ACCEPT);
		} else if (kind == ACCEPT && !ap) {
			associates.clear();
			associates.add(source);
		}
	}

	private int address() {
		return ModuleStandIn.getInt(config, 1);
	}

	/** Parameter bytes after the id, for the ids with a fixed length; -1 for the others. */
	private static int paramLength(int id) {
		switch (id) {
			case 0x22: case 0x29: case 0x2B: case 0x2D: case 0x2F: case 0x30: case 0x31: case 0x32:
			case 0x33: case 0x35: case 0x37: case 0x3A: case 0x3C: case 0x3D: case 0x43: case 0x47:
				return 0;
			case 0x2A: case 0x2C: case 0x2E: case 0x36: case 0x38:
				return 1;
			case 0x24: case 0x26: case 0x27: case 0x42:
				return 2;
			case 0x28:
				return 3;
			case 0x34: case 0x3B:
				return 4;
			case 0x44:
				return 16;
			case 0x23:
				return 54;
			default:
				return -1;
		}
	}

	@Override
	void onByte(int b) throws Exception {
		if (b != START) {
			return; // not a DT frame (e.g. the FF frames of a PRO/PRC probe): stay silent
		}
		int id = io.next(ModuleStandIn.FRAME_TIMEOUT);
		if (id == LCD) {
			skipLcdFrame();
			return;
		}
		byte[] params;
		byte[] data = new byte[0];
		if (id == 0x21 || id == 0x39) { // send data: dest[4] LEN=5+N data; broadcast: LEN=N data
			params = io.read(id == 0x21 ? 5 : 1);
			int n = params == null ? -1 : (params[params.length - 1] & 0xFF) - (id == 0x21 ? 5 : 0);
			data = n < 0 ? null : io.read(n);
			if (data == null) {
				return;
			}
		} else {
			int n = paramLength(id);
			if (n < 0) {
				skipTo(END); // unknown id: no answer
				return;
			}
			params = io.read(n);
			if (params == null) {
				return;
			}
		}
		if (io.next(ModuleStandIn.FRAME_TIMEOUT) == END) {
			execute(id, params, data);
		}
	}

	/** LCD frame "<PGDCK1,row,text>" (27 bytes): ends at the first 3E from its 27th byte on. */
	private void skipLcdFrame() throws InterruptedException {
		int c = 2;
		int b;
		while ((b = io.next(ModuleStandIn.FRAME_TIMEOUT)) >= 0) {
			c++;
			if (b == END && c >= 27) {
				return;
			}
		}
	}

	private void skipTo(int end) throws InterruptedException {
		int b;
		while ((b = io.next(ModuleStandIn.FRAME_TIMEOUT)) >= 0 && b != end) {
			// drop
		}
	}

	private void execute(int id, byte[] p, byte[] data) throws Exception {
		int status = 0;
		switch (id) {
			case 0x21:
				transmit(ModuleStandIn.getInt(p, 0), false, data);
				break;
			case 0x39:
				transmit(0, true, data);
				break;
			case 0x22:
				reply(id, Arrays.copyOf(config, config.length + 1)); // p0..p53, status 0
				return;
			case 0x23:
				System.arraycopy(p, 0, config, 0, config.length);
				break;
			case 0x24: { // port pin analog output status
				boolean ok = isPin(p);
				int bit = ok ? 1 << p[1] : 0;
				reply(id, p[0], p[1], (byte) ((config[13] & bit) != 0 ? 1 : 0),
						(byte) ((config[14] & bit) != 0 ? 1 : 0), (byte) (ok ? 0 : 1));
				return;
			}
			case 0x26: { // port pin hi lo status, value = hi << 4 | lo
				int v = isPin(p) ? adc[p[1]] : 0;
				reply(id, p[0], p[1], (byte) (v >> 4), (byte) (v & 0x0F), (byte) (isPin(p) ? 0 : 1));
				return;
			}
			case 0x27:
				reply(id, p[0], p[1], isPin(p) ? gpio[p[1]] : 0, (byte) (isPin(p) ? 0 : 1));
				return;
			case 0x28:
				if (isPin(p)) {
					gpio[p[1]] = p[2];
				} else {
					status = 1;
				}
				break;
			case 0x29:
				reply(id, channel);
				return;
			case 0x2A:
				channel = p[0];
				break;
			case 0x2B:
				reply(id, power);
				return;
			case 0x2C:
				power = p[0];
				break;
			case 0x2D:
				reply(id, state);
				return;
			case 0x2E:
				state = p[0] == 0 ? STATE_RX_ON : p[0]; // waking up puts the radio back in receive
				break;
			case 0x2F:
				reply(id, ambientRssi);
				return;
			case 0x30:
				restoreFactoryDefaults();
				break;
			case 0x31:
				reply(id, name);
				return;
			case 0x32:
				reply(id, firmware);
				return;
			case 0x33: {
				byte[] sn = new byte[4];
				ModuleStandIn.putInt(serial, sn, 0);
				reply(id, sn);
				return;
			}
			case 0x34:
				serial = ModuleStandIn.getInt(p, 0);
				break;
			case 0x35:
				reply(id, frequencyOffset);
				return;
			case 0x36:
				frequencyOffset = p[0];
				break;
			case 0x37:
				reply(id, fa);
				return;
			case 0x38:
				fa = p[0];
				break;
			case 0x3A: { // 3C 3A n 3E, then 3C 3A a3 a2 a1 a0 3E for each associate
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.write(frame(id, (byte) associates.size()));
				for (int a : associates) {
					byte[] addr = new byte[4];
					ModuleStandIn.putInt(a, addr, 0);
					b.write(frame(id, addr));
				}
				io.send(b.toByteArray());
				return;
			}
			case 0x3B:
				status = associates.remove((Integer) ModuleStandIn.getInt(p, 0)) ? 0 : 1;
				break;
			case 0x3C:
				reset();
				break;
			case 0x3D:
				reply(id, (byte) associates.size());
				return;
			case 0x42: // output CW signal on a channel at a power: nothing to keep
				break;
			case 0x43:
				reply(id, key);
				return;
			case 0x44:
				key = p.clone();
				break;
			case 0x47:
				reply(id, (byte) (temperature >> 8), (byte) temperature, (byte) 0);
				return;
			default:
				return;
		}
		reply(id, (byte) status);
	}

	private static boolean isPin(byte[] p) {
		return p[0] == 0 && p[1] >= 0 && p[1] < 8;
	}

	private void transmit(int dest, boolean broadcast, byte[] data) {
		byte[] packet = new byte[9 + data.length]; // source[4] dest[4] broadcast data
		ModuleStandIn.putInt(address(), packet, 0);
		ModuleStandIn.putInt(dest, packet, 4);
		packet[8] = (byte) (broadcast ? 1 : 0);
		System.arraycopy(data, 0, packet, 9, data.length);
		io.air.send(packet);
	}

	/** Received data goes to the host as 3C 20 source[4] LEN=N+6 data[N] RSSI 3E. */
	@Override
	byte[] fromAir(byte[] packet) {
		if (packet.length == 14 && packet[8] == NETWORK) {
			onNetwork(ModuleStandIn.getInt(packet, 0), ModuleStandIn.getInt(packet, 4), packet[9],
					ModuleStandIn.getInt(packet, 10));
			return null;
		}
		if (packet.length < 9 || state == STATE_SLEEP
				|| (packet[8] == 0 && ModuleStandIn.getInt(packet, 4) != address())) {
			return null;
		}
		int n = packet.length - 9;
		byte[] f = new byte[n + 9];
		f[0] = START;
		f[1] = 0x20;
		System.arraycopy(packet, 0, f, 2, 4);
		f[6] = (byte) (n + 6);
		System.arraycopy(packet, 9, f, 7, n);
		f[7 + n] = linkRssi;
		f[8 + n] = END;
		return f;
	}

	private void reply(int id, byte... values) throws Exception {
		io.send(frame(id, values));
	}

	private static byte[] frame(int id, byte... values) {
		byte[] f = new byte[values.length + 3];
		f[0] = START;
		f[1] = (byte) id;
		System.arraycopy(values, 0, f, 2, values.length);
		f[f.length - 1] = END;
		return f;
	}
}
