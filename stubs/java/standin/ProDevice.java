// Stand-in for a PRO or PRC radio module: plays the device side of the register protocol
// ("FF LL body" frames, as R2Module, PRModule and R2SerialIOComm send and read them) on a
// volatile and a non-volatile register map. Bytes without an FF header are radio data.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

final class ProDevice extends ModuleStandIn.Device {
	private static final int HEADER = 0xFF, ESCAPE = 0xFE, ACK = 0x06, NACK = 0x15;
	private static final int REG_DIAGNOSTIC = 0x7D, REG_COMMAND = 0xC7, REG_SECSTAT = 0xC9, REG_JOINST = 0xCA;
	private static final int NKV = 0x02, NKN = 0x04, JOIN_ACTIVE = 0x40, EEX_TXDONE = 0x01, EEX_JOIN = 0x20;
	private static final long JOIN_TIME = 20000; // a join nobody answers fails after this (ms)
	private static final byte IMMEDIATE_RSSI = 0x20, PACKET_RSSI = 0x60;
	private static final byte[] LCD_START = "<PGDCK".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] DT_PROBE = { 0x3C, 0x31, 0x3E }; // read device name, DT protocol

	private final boolean prc;
	private final byte[] nv = new byte[256];
	private final byte[] vol = new byte[256];
	private byte[] volatileKey = new byte[16];
	private byte[] nvKey = new byte[16];
	private boolean nvKeySet = false;
	private long joinEnd;
	private final byte buildOption = 0x00; // no BUILDOPT_RS485_DIRCTL
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();

	ProDevice(ModuleStandIn io, int serial, boolean prc) {
		super(io);
		this.prc = prc;
		nvFactoryDefaults();
		ModuleStandIn.putInt(serial, nv, 0x34); // factory serial number (DSN), MSB first
		Arrays.fill(nv, 0x3B, 0x3F, (byte) 0xFF); // POWER0/7/8/9
		nv[0x78] = (byte) (prc ? 0x25 : 0x20); // release number: 900-PRC or 900 PRO
		nv[0xC0] = 2; // firmware 2.1.0 (suffix 00 = "rc0"): major 2 has encryption
		nv[0xC1] = 1;
		reset();
	}

	/** The values R2Module.setDefaultConfig programs (NV 00-27), plus zeroed 80-8F. */
	private void nvFactoryDefaults() {
		Arrays.fill(nv, 0x00, 0x28, (byte) 0);
		Arrays.fill(nv, 0x80, 0x90, (byte) 0);
		nv[0x02] = 3; // TX power mode
		nv[0x03] = 1; // UART rate 9600
		nv[0x04] = 4; // address mode DSN
		nv[0x05] = 16; // TX timeout
		nv[0x07] = 26; // max TX retries
		nv[0x08] = 1; // CRC on
		nv[0x09] = 64; // UART MTU
		nv[0x0A] = 1; // show version
		nv[0x0B] = 1; // CSMA on
		nv[0x0E] = 1; // ACK on wake
		Arrays.fill(nv, 0x0F, 0x1B, (byte) 0xFF); // user destination, source, mask
		Arrays.fill(nv, 0x1D, 0x21, (byte) 0xFF); // destination DSN
		nv[0x21] = (byte) 0xFF; // exception mask
	}

	/** Power-up or reset: the volatile registers are loaded from their NV copies. */
	private void reset() {
		Arrays.fill(vol, (byte) 0);
		System.arraycopy(nv, 0x00, vol, 0x4B, 0x28); // 00-27 -> 4B-72
		System.arraycopy(nv, 0x80, vol, 0xD0, 5); // 80-84 -> D0-D4
		vol[0x7C] = IMMEDIATE_RSSI;
		volatileKey = nvKey.clone();
		vol[REG_SECSTAT] = (byte) (nvKeySet ? NKV | NKN : 0);
	}

	private static boolean isNv(int r) {
		return r < 0x40 || r == 0x78 || (r >= 0x80 && r < 0x90) || (r >= 0xC0 && r <= 0xC5);
	}

	private static boolean readOnly(int r) {
		return (r >= 0x34 && r <= 0x37) || r == 0x39 || r == 0x3A || (r >= 0x78 && r <= 0x7C)
				|| (r >= 0xC0 && r <= 0xC6) || r == REG_JOINST;
	}

	/** A PRO has no RC control/status registers (and no LNA mode), so it refuses them. */
	private boolean exists(int r) {
		return prc || !(r == 0x22 || r == 0x24 || r == 0x6D || r == 0x6F || r == 0x7A);
	}

	private boolean joinActive() {
		if ((vol[REG_JOINST] & JOIN_ACTIVE) != 0 && System.currentTimeMillis() > joinEnd) {
			vol[REG_JOINST] = 0x0B; // Fail: timeout
		}
		return (vol[REG_JOINST] & JOIN_ACTIVE) != 0;
	}

	@Override
	void onByte(int b) throws Exception {
		if (b != HEADER) {
			data.write(b); // radio data (or an LCD frame / DT probe, dropped in flushData)
			if (data.size() >= 256) {
				flushData();
			}
			return;
		}
		flushData();
		int length = io.next(ModuleStandIn.FRAME_TIMEOUT);
		if (length <= 0 || length > 64) {
			return;
		}
		byte[] body = new byte[length];
		for (int i = 0; i < length; i++) {
			int c = io.next(ModuleStandIn.FRAME_TIMEOUT);
			if (c < 0) {
				return;
			}
			if (c == HEADER) { // FF is only ever a header: the frame is cut short, a new one begins
				onByte(c);
				return;
			}
			body[i] = (byte) c;
		}
		if (length == 2 && (body[0] & 0xFF) == ESCAPE) {
			read(body[1] & 0xFF); // FF 02 FE rr, rr raw even when >= 80
		} else if (length == 3 && (body[0] & 0xFF) == ESCAPE && (body[1] & 0xFF) == ESCAPE) {
			read((body[2] & 0xFF) | 0x80); // FF 03 FE FE (rr-80)
		} else {
			write(body);
		}
	}

	@Override
	void onIdle() {
		flushData();
	}

	private void read(int reg) throws Exception {
		if (!exists(reg)) {
			io.send((byte) NACK);
			return;
		}
		joinActive();
		io.send((byte) ACK, (byte) reg, (isNv(reg) ? nv : vol)[reg]);
	}

	private void write(byte[] body) throws Exception {
		int reg;
		int i;
		if ((body[0] & 0xFF) == ESCAPE && body.length > 1) {
			reg = (body[1] & 0xFF) | 0x80;
			i = 2;
		} else {
			reg = body[0] & 0xFF;
			i = 1;
		}
		ByteArrayOutputStream v = new ByteArrayOutputStream();
		for (; i < body.length; i++) {
			int b = body[i] & 0xFF;
			if (b == ESCAPE && i + 1 < body.length) {
				b = (body[++i] & 0xFF) | 0x80;
			}
			v.write(b);
		}
		byte[] values = v.toByteArray();
		boolean haltJoin = reg == REG_COMMAND && values.length == 2 && values[0] == 0x10 && values[1] == 0;
		if (values.length == 0 || (joinActive() && !haltJoin)) { // joining inhibits serial writes
			io.send((byte) NACK);
			return;
		}
		if (reg == REG_COMMAND) {
			vol[REG_COMMAND] = values[0];
			if (values.length == 1 && values[0] == 0x21) {
				io.send((byte) ACK, buildOption); // get build option
			} else {
				io.send((byte) (command(values) ? ACK : NACK));
			}
			return;
		}
		if (reg == REG_DIAGNOSTIC) {
			vol[REG_DIAGNOSTIC] = values[0];
			if (values[0] == 0x01) {
				reset();
			}
			io.send((byte) ACK);
			return;
		}
		for (int k = 0; k < values.length; k++) {
			int r = reg + k;
			if (r > 0xFF || readOnly(r) || !exists(r)) {
				io.send((byte) NACK);
				return;
			}
		}
		for (int k = 0; k < values.length; k++) {
			int r = reg + k;
			if (r >= 0xCD && r <= 0xCF) {
				vol[r] &= values[k]; // exception flags: a write clears the bits that are 0
			} else {
				(isNv(r) ? nv : vol)[r] = values[k];
			}
		}
		io.send((byte) ACK);
	}

	/** Command register C7; false for a command it does not know. */
	private boolean command(byte[] v) {
		switch (v[0]) {
			case 0x01: case 0x02: case 0x03: case 0x04: case 0x05: case 0x06: case 0x07:
				return v.length == 1; // packet and buffer commands: nothing kept for them
			case 0x10: // join control
				if (v.length != 2) {
					return false;
				}
				if (v[1] == 0x00) { // halt
					if (joinActive()) {
						vol[REG_JOINST] = 0x0A; // Fail: operation canceled
					}
				} else if (v[1] == 0x01) { // become master: new key and address generated
					new Random().nextBytes(nvKey);
					volatileKey = nvKey.clone();
					nvKeySet = true;
					vol[REG_SECSTAT] |= NKV | NKN;
					vol[REG_JOINST] = 0x01;
				} else if (v[1] == 0x02) { // start join: waiting for joining unit
					vol[REG_JOINST] = JOIN_ACTIVE | 0x21;
					vol[0xCE] |= EEX_JOIN; // EEXFLAG1: a JOIN operation has been started
					joinEnd = System.currentTimeMillis() + JOIN_TIME;
				} else {
					return false;
				}
				return true;
			case 0x11: // write key: type (1 volatile, 2 NV), 16 key bytes
				if (v.length != 18 || (v[1] != 1 && v[1] != 2)) {
					return false;
				}
				if (v[1] == 1) {
					volatileKey = Arrays.copyOfRange(v, 2, 18);
				} else {
					nvKey = Arrays.copyOfRange(v, 2, 18);
					nvKeySet = true;
				}
				vol[REG_SECSTAT] |= 1 << v[1];
				return true;
			case 0x12: // clear key
				if (v.length != 2 || (v[1] != 1 && v[1] != 2)) {
					return false;
				}
				if (v[1] == 1) {
					volatileKey = new byte[16];
				} else {
					nvKey = new byte[16];
					nvKeySet = false;
				}
				vol[REG_SECSTAT] &= ~(1 << v[1]);
				return true;
			case 0x13: // reload key: the volatile key from the NV key
				if (v.length != 1) {
					return false;
				}
				volatileKey = nvKey.clone();
				vol[REG_SECSTAT] = (byte) (nvKeySet ? vol[REG_SECSTAT] | NKV : vol[REG_SECSTAT] & ~NKV);
				return true;
			case 0x20: // NV factory defaults, check bytes AA BB
				if (v.length != 3 || v[1] != (byte) 0xAA || v[2] != (byte) 0xBB) {
					return false;
				}
				nvFactoryDefaults();
				return true;
			default:
				return false;
		}
	}

	/** Sends the data gathered so far to the air, without LCD frames and DT probes. */
	private void flushData() {
		if (data.size() == 0) {
			return;
		}
		byte[] d = data.toByteArray();
		data.reset();
		int i = 0;
		while (i < d.length) {
			if (startsWith(d, i, LCD_START)) { // "<PGDCK1,row,text>": ends at the first 3E from byte 27 on
				int j = i + 26;
				while (j < d.length && d[j] != '>') {
					j++;
				}
				i = j + 1;
			} else if (startsWith(d, i, DT_PROBE)) {
				i += DT_PROBE.length;
			} else {
				break;
			}
		}
		if (i < d.length) {
			io.air.send(Arrays.copyOfRange(d, i, d.length));
			vol[0xCE] |= EEX_TXDONE;
		}
	}

	private static boolean startsWith(byte[] d, int at, byte[] prefix) {
		return d.length - at >= prefix.length && Arrays.equals(d, at, at + prefix.length, prefix, 0, prefix.length);
	}

	/** Radio data reaches the host as it is. */
	@Override
	byte[] fromAir(byte[] packet) {
		// A fixed packet RSSI, where a real radio records the measured strength of each received
		// packet.
		vol[0x7B] = PACKET_RSSI;
		return packet;
	}
}
