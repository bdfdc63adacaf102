/*
 * Checks, without the GUI, the byte layouts behind the DT configuration classes and how DTModule
 * turns a reply's status byte into a CommandException. The packing tests build NodeConfiguration,
 * FAConfiguration and ADCValue directly from values or raw reply arrays. The last two tests talk
 * to a DT StandIn on a temp link, closed by try-with-resources.
 */
package com.evvatro.mdk.module;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvatro.mdk.StandIn;
import com.evvatro.mdk.desk.serial.DTSerialIOComm;
import com.evvatro.mdk.module.param.ADCValue;
import com.evvatro.mdk.module.param.FAConfiguration;
import com.evvatro.mdk.module.param.NodeConfiguration;
import com.evvatro.mdk.module.serial.CommandException;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Rules the DT configuration jobs rest on: parameter packing and the reply status byte. */
class DTModuleRulesTest {

	@Test
	void nodeConfigurationPacksItsParamsAndReadsThemBackFromAReply() {
		byte[] key = new byte[16];
		// Filling the key with one value makes its position in the packed block easy to check.
		Arrays.fill(key, (byte) 0xA5);
		NodeConfiguration config = new NodeConfiguration(NodeConfiguration.DEVICE_RE, 0x01020304,
				NodeConfiguration.BAUD_38400, (byte) 0x29, (byte) 6, 0x0A0B0C0D, (byte) 0x11, (byte) 0x22,
				(byte) 0x33, (byte) 0x44, (byte) 0x55, key);
		byte[] p = config.getParams();
		// The 54 bytes are 20 bytes of fields, the 16-byte key at 20..35, and 18 zero bytes.
		assertEquals(54, p.length);
		assertArrayEquals(new byte[] { 0x32, 1, 2, 3, 4, 7, 0x29, 0, 6, 0x0A, 0x0B, 0x0C, 0x0D, 0x11, 0x22, 0, 0,
				0x33, 0x44, 0x55 }, Arrays.copyOf(p, 20));
		assertArrayEquals(key, Arrays.copyOfRange(p, 20, 36));
		assertArrayEquals(new byte[18], Arrays.copyOfRange(p, 36, 54));

		// A read reply carries the same block two bytes on (3C 22 p0..p53 status 3E).
		byte[] reply = new byte[58];
		// Copies the block to offset 2 of a 58-byte array, which is 2 + 54 + status + end byte,
		// and expects the constructor to parse it back equal.
		System.arraycopy(p, 0, reply, 2, 54);
		assertEquals(config, new NodeConfiguration(reply));

		// The Network tab changes only the device type and network ID.
		config.setNetworkParams(NodeConfiguration.DEVICE_AP, 0x11223344);
		byte[] q = config.getParams();
		// The device type is byte 0 (0x32 for DEVICE_RE, 0x31 for DEVICE_AP), and the network ID
		// is big-endian in bytes 9..12.
		assertEquals(0x31, q[0]);
		assertArrayEquals(new byte[] { 0x11, 0x22, 0x33, 0x44 }, Arrays.copyOfRange(q, 9, 13));
		// Restoring those five bytes from p must make q equal p, which proves nothing else
		// changed.
		q[0] = p[0];
		System.arraycopy(p, 9, q, 9, 4);
		assertArrayEquals(p, q);
	}

	@Test
	void faConfigurationKeepsTheChannelCountInTheHighNibble() {
		// The low nibble holds one bit per channel and the high nibble the count: channels 0 and 2
		// give 0x05 + (2 << 4) = 0x25.
		assertEquals(0x25, new FAConfiguration(true, false, true, false).asByte());
		assertEquals(0x4F, new FAConfiguration(true, true, true, true).asByte());
		// 0x29 has channel bits 0 and 3 with count 2; dropping channel 3 leaves bit 0 and count 1,
		// which is 0x11.
		FAConfiguration fa = new FAConfiguration((byte) 0x29);
		assertTrue(fa.hasChannel0() && fa.hasChannel3());
		assertFalse(fa.hasChannel1() || fa.hasChannel2());
		fa.setChannel3(false);
		assertEquals(0x11, fa.asByte());
		assertEquals(FAConfiguration.DEFAULT, new FAConfiguration(false, true, false, false));
	}

	@Test
	void readingTheVoltageLeavesTheRawReading() {
		// Reply 3C 26, port 0, pin 2, value FF 0F (4095), status, 3E
		ADCValue adc = new ADCValue(new byte[] { 0x3C, 0x26, 0, 2, (byte) 0xFF, 0x0F, 0, 0x3E });
		// Constructing from a reply leaves the voltage at 0.0. The raw value is FF 0F read low
		// byte first: 0x0FFF = 4095.
		assertEquals(0.0, adc.getVoltageValue());
		assertEquals(4095, adc.getAnalogValue());
	}

	@Test
	void aNonZeroStatusByteBecomesCommandException() throws Exception {
		try (StandIn standIn = new StandIn("DT", 0x12360001, StandIn.tmpLink("dtrules"))) {
			DTModule module = standIn.dt();
			// A reply with status 0 does not throw, which shows the line works before the failing
			// commands below.
			module.writeDigitalOutputValue(0, 1, (byte) 1); // status 0
			// The status is the byte before the end: [2] of a 4-byte reply, [6] of an 8-byte one.
			CommandException e = assertThrows(CommandException.class, () -> module.deleteAssociate(0x01020304));
			// The error code is the status byte itself, 1 here, for both reply sizes.
			assertEquals(1, e.getErrorCode());
			e = assertThrows(CommandException.class, () -> module.readADCValue(0, 9));
			assertEquals(1, e.getErrorCode());
		}
	}

	@Test
	void dataRateCode4ReadsBackAs14400() throws Exception {
		try (StandIn standIn = new StandIn("DT", 0x12360002, StandIn.tmpLink("dtrate"))) {
			// Cast to reach the DT-specific rate methods.
			DTSerialIOComm comm = (DTSerialIOComm) standIn.dt().getSerialComm();
			comm.setDataRate(4);
			// Rate code 4 maps to 14400 bits per second.
			assertEquals(14400, comm.getRealBitRate());
		}
	}
}
