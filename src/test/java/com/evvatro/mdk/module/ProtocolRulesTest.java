/*
 * Tests the module layer's detection and protocol rules by running the DT and R2 serial classes
 * against DT, PRO and PRC StandIns on temp links. The modules are built the way detection builds
 * them. The StandIns are shared by the whole class. The saved R2 baud rate in PreferenceManager is
 * shared state that the tests set and check, so stopStandIns puts it back to 1. A DT comm made
 * through dtModule is kept in dtComm, so the port it leaves open is closed after each test.
 */
package com.evvatro.mdk.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvatro.mdk.StandIn;
import com.evvatro.mdk.desk.serial.DTSerialIOComm;
import com.evvatro.mdk.desk.serial.R2SerialIOComm;
import com.evvatro.mdk.module.param.AddressMode;
import com.evvatro.mdk.module.param.PacketOptions;
import com.evvatro.mdk.module.param.SecurityOptions;
import com.evvatro.mdk.module.param.UserMask;
import com.evvatro.mdk.module.serial.CommandException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The module-layer rules detection rests on, through the serial classes to stand-ins on /tmp
 * links, as ModulesPanel's try...Protocol methods build the modules.
 */
class ProtocolRulesTest {

	private static StandIn dt, pro, prc;
	/**
	 * Set by dtModule; only the most recent DT comm of a test is closed in closeDtPort.
	 */
	private DTSerialIOComm dtComm;

	@BeforeAll
	static void startStandIns() throws Exception {
		dt = new StandIn("DT", 0x1D000001, StandIn.tmpLink("dt"));
		pro = new StandIn("PRO", 0x1E000002, StandIn.tmpLink("pro"));
		prc = new StandIn("PRC", 0x1C000003, StandIn.tmpLink("prc"));
	}

	@AfterAll
	static void stopStandIns() throws Exception {
		dt.close();
		pro.close();
		prc.close();
		// Puts back the shared R2 rate preference, which the tests here change to 0 and to 3.
		PreferenceManager.putR2BaudRate((byte) 1);
	}

	@AfterEach
	void closeDtPort() {
		// A DT port stays open after an exchange; the R2 ports close themselves.
		if (dtComm != null) {
			dtComm.closePort();
		}
	}

	private DTModule dtModule(StandIn line) {
		// Kept so that closeDtPort can close this port after the test.
		dtComm = new DTSerialIOComm(line.link, null);
		return new DTModule(dtComm);
	}

	@Test
	void dtProbeReadsTheHumNameAndItsBand() {
		DTModule module = dtModule(dt);
		// For a DT, autoBaud returns the module's name string, and the band is read along with it.
		String name = module.autoBaud();
		assertEquals("HUM-900-DT", name);
		assertEquals(Module.Freq.F916, module.getFreq());
	}

	@Test
	void r2AutoBaudPassesAFailingRateAndSavesTheFirstThatAnswers() {
		// Rate code 0 (2400) is refused by the port, so the loop tries 1, 2, ... and keeps 1.
		PreferenceManager.putR2BaudRate((byte) 0);
		// With saved rate 0 refused, autoBaud moves on and returns the PRO's release number.
		assertEquals(PRModuleVersions.RELEASE_NUM_900, new PRModule(new R2SerialIOComm(pro.link, null)).autoBaud());
		// The first rate that answered, 1, replaces the saved preference.
		assertEquals(1, PreferenceManager.getR2BaudRate());
	}

	@Test
	void releaseNumberSplitsPrcFromPro() {
		// The PRO try reads a PRC's release number and declines it; the PRC try takes it.
		byte prcRelease = new PRModule(new R2SerialIOComm(prc.link, null)).autoBaud();
		// The PRC's release number falls in PRC_VERSIONS, and that is how PRC and PRO are told
		// apart.
		assertTrue(PRModuleVersions.PRC_VERSIONS.contains(prcRelease));
		PRCModule prcModule = new PRCModule(new R2SerialIOComm(prc.link, null));
		// PRCModule reads the same release number on the same link and types itself as PRC.
		assertEquals(prcRelease, prcModule.autoBaud());
		assertEquals(Module.Type.PRC, prcModule.getType());

		PRModule proModule = new PRModule(new R2SerialIOComm(pro.link, null));
		// A PRO's release number is outside PRC_VERSIONS, and the module types as PR.
		assertFalse(PRModuleVersions.PRC_VERSIONS.contains(proModule.autoBaud()));
		assertEquals(Module.Type.PR, proModule.getType());
	}

	@Test
	void valuesFrom0x80AreEscapedOnWriteAndReadBack() {
		PRModule module = new PRModule(new R2SerialIOComm(pro.link, null));
		// Three of the four bytes of 0x80FEFF7F are 0x80 or above, so the write must escape them
		// and the read must undo the escaping.
		module.setDestinationAddress(0x80FEFF7F);
		assertEquals(0x80FEFF7F, module.getDestinationAddress());
		module.setEEXMASK0((byte) 0xA5); // register D2
		assertEquals((byte) 0xA5, module.getEEXMASK0());
		// Several values to C7 (20 AA BB) with the register escaped: the module takes them only
		// when the check bytes arrive intact.
		module.programDestinationAddress(0x12345678);
		module.nvFactoryDefaults();
		// After factory defaults the stored destination reads back as all ones.
		assertEquals(0xFFFFFFFF, module.readnvDestinationAddress());
	}

	@Test
	void nackStatusAndSilenceBecomeCommandExceptions() {
		// A write to the read-only release number is refused with a NACK.
		R2SerialIOComm proComm = new R2SerialIOComm(pro.link, null);
		CommandException nack = assertThrows(CommandException.class,
				() -> proComm.write(new byte[] { (byte) 0xFF, 2, 0x78, 0x21 }));
		// A NACK surfaces as error code -10.
		assertEquals(-10, nack.getErrorCode());
		assertEquals(Module.Type.PR, new PRModule(proComm).getType());

		// A DT reply with a non-zero status byte carries that status as the error code.
		CommandException status = assertThrows(CommandException.class, () -> dtModule(dt).deleteAssociate(0x01020304));
		// The DT reply's status byte, 1, becomes the error code.
		assertEquals(1, status.getErrorCode());
		// Closed here because the next step opens the same DT link as an R2 line.
		dtComm.closePort();

		// The DT line is silent to R2 frames: every rate fails and the saved rate stays.
		PreferenceManager.putR2BaudRate((byte) 3);
		CommandException silent = assertThrows(CommandException.class,
				() -> new PRModule(new R2SerialIOComm(dt.link, null)).autoBaud());
		// Silence also gives -10. The saved rate 3 stays because no rate answered.
		assertEquals(-10, silent.getErrorCode());
		assertEquals(3, PreferenceManager.getR2BaudRate());
	}

	@Test
	void modulesWithOtherCustomerIDsAreToldWhyAndPromisedNoAcks() {
		UserMask mask = new UserMask(0);
		// User addressing with acks (16), the destination exactly the source; no SECOPT or SECSTAT read.
		ProReceiveCompatibility c = new ProReceiveCompatibility(null, null, mask, (byte) 0x20, (byte) 2, 0x1234, 0x3490,
				(short) 1, (byte) 0, R2Module.RF_RATE.BPS_19200, new AddressMode((byte) 0x16), null, mask, (byte) 0x20,
				(byte) 2, 0x1234, -1, (short) 2, (byte) 0, R2Module.RF_RATE.BPS_19200);
		// Mismatched customer IDs block reception, the explanation names that cause, and RF acks
		// are reported as not working.
		assertFalse(c.willReceive());
		assertTrue(c.getExplanationMessage().contains("Customer IDs do not match."));
		assertFalse(c.rfAcksWillWork());
		assertTrue(c.toString().startsWith("receiver SECOPT: null receiver SECSTAT: null"));
	}

	@Test
	void optionsOfTheSameByteHashAlike() {
		// The hash depends only on the packed byte: the flags true, false, true, false pack to
		// 0x05, and 0x12 sets the second and fifth security flags.
		assertEquals(new PacketOptions((byte) 0x05).hashCode(), new PacketOptions(true, false, true, false).hashCode());
		assertEquals(new SecurityOptions((byte) 0x12).hashCode(),
				new SecurityOptions(false, true, false, false, true, false, false, false).hashCode());
	}
}
