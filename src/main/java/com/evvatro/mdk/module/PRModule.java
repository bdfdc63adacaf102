/*
 * PRModule drives a serial-attached Pro R series radio module by reading and writing its registers
 * through the read, readTwo, readFour, writeFour, write and readBuildCommand helpers it inherits
 * from R2Module. The constants name runtime registers, their NV copies, and the command and
 * diagnostic codes these methods send. Most methods are one-call wrappers: a getter or setter on
 * one register, or a command code (plus any argument bytes) written to the command register 0xC7.
 * Frequency and firmware major version are read once and cached in the freq and version fields,
 * either by initFreqAndEncryption or on the first call to getFreq or hasEncryption. Two static
 * tables turn raw register values into text (join status) or numbers (POWER0 codes).
 */
package com.evvatro.mdk.module;

import com.evvatro.mdk.module.param.FirmwareVersion;
import com.evvatro.mdk.module.param.PacketOptions;
import com.evvatro.mdk.module.param.SecurityOptions;
import com.evvatro.mdk.module.param.SecurityStatus;
import com.evvatro.mdk.module.serial.CommandException;
import com.evvatro.mdk.module.serial.R2SerialComm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * <p>
 * Pro R Series module
 * </p>
 *
 */
public class PRModule extends R2Module {
	
	/**
	 * Four firmware version bytes at consecutive addresses 0xC0–0xC3; readFirmwareVersion reads
	 * all four in one readFour call starting at this _3 address.
	 */
	public static final byte REG_NV_FIRMWARE_VERSION_3 = (byte) 0xC0;
	public static final byte REG_NV_FIRMWARE_VERSION_2 = (byte) 0xC1;
	public static final byte REG_NV_FIRMWARE_VERSION_1 = (byte) 0xC2;
	public static final byte REG_NV_FIRMWARE_VERSION_0 = (byte) 0xC3;
	public static final byte REG_NV_ERASE_CYCLES_1 = (byte) 0xC4; /* NV EEPROM erase cycles MSB */
	public static final byte REG_NV_ERASE_CYCLES_0 = (byte) 0xC5; /* NV EEPROM erase cycles LSB */
	/**
	 * Status line register; its bits are tested with the LSTATUS_* masks declared further down.
	 */
	public static final byte REG_STATUS_LINES = (byte) 0xC6;
	/**
	 * Security status register, wrapped in a SecurityStatus by getSecurityStatus.
	 */
	public static final byte REG_SEC_STATUS = (byte) 0xC9;
	/**
	 * Join status register; getJoinStatus returns the raw byte, and JOINST_CODES gives text for
	 * the codes it lists.
	 */
	public static final byte REG_JOIN_STATUS = (byte) 0xCA;

	/**
	 * Same address as REG_DIAG_OP (0x7D); resetModule and setDiagnosticOperation use this name.
	 */
	public static final byte REG_DIAGNOSTIC = (byte) 0X7D;
	/**
	 * Same address as REG_CMD_REG (0xC7). A command is written as a code byte, optionally followed
	 * by argument bytes, in a single write.
	 */
	public static final byte REG_COMMAND = (byte) 0xC7;
	public static final byte REG_SUPER_PREAM = 0x72;
	
	/**
	 * Runtime flag registers sit at descending addresses (FLAG0 at 0xCF down to FLAG2 at 0xCD);
	 * their masks sit at 0xD2 down to 0xD0.
	 */
	public static final byte REG_EEXFLAG0 = (byte) 0xCF;
	public static final byte REG_EEXFLAG1 = (byte) 0xCE;
	public static final byte REG_EEXFLAG2 = (byte) 0xCD;
	public static final byte REG_EEXMASK0 = (byte) 0xD2;
	public static final byte REG_EEXMASK1 = (byte) 0xD1;
	public static final byte REG_EEXMASK2 = (byte) 0xD0;
	
	/**
	 * Runtime security and packet option registers; their NV copies are REG_NV_SEC_OPTIONS (0x84)
	 * and REG_NV_PKTOPT (0x83).
	 */
	public static final byte REG_SEC_OPTIONS = (byte) 0xD4;
	public static final byte REG_PKTOPT = (byte) 0xD3;

	// NV mapped Super Preamble register
	public static final byte REG_NV_SUPER_PREAM = (byte) 0x27;

	public static final byte REG_XT_CAL_1 = (byte) 0x30;
	public static final byte REG_XT_CAL_0 = (byte) 0x31;
	public static final byte REG_TEMP_CAL_1 = (byte) 0x32;
	public static final byte REG_TEMP_CAL_0 = (byte) 0x33;
	/**
	 * POWER registers at 0x3B–0x3E, accessed by readnvPower* and programPower*; their defaults are
	 * the *_DEFAULT_VALUE constants below.
	 */
	public static final byte REG_POWER0 = (byte) 0x3B;
	public static final byte REG_POWER7 = (byte) 0x3C;
	public static final byte REG_POWER8 = (byte) 0x3D;
	public static final byte REG_POWER9 = (byte) 0x3E;
	public static final byte REG_BEACONTIMEOUT = (byte) 0x38;

	/**
	 * NV copies of the EEX masks, used by readnvEEXMASK* and programEEXMASK*; as with the runtime
	 * masks, index 0 has the highest address.
	 */
	public static final byte REG_NV_EEXMASK0 = (byte) 0x82;
	public static final byte REG_NV_EEXMASK1 = (byte) 0x81;
	public static final byte REG_NV_EEXMASK2 = (byte) 0x80;

	public static final byte REG_NV_PKTOPT = (byte) 0x83;
	public static final byte REG_NV_SEC_OPTIONS = (byte) 0x84;

	/**
	 * Last network address, four bytes at 0x8C–0x8F, read and written as one int starting at the
	 * _3 address.
	 */
	public static final byte REG_NV_LASTNETAD_3 = (byte) 0x8C;
	public static final byte REG_NV_LASTNETAD_2 = (byte) 0x8D;
	public static final byte REG_NV_LASTNETAD_1 = (byte) 0x8E;
	public static final byte REG_NV_LASTNETAD_0 = (byte) 0x8F;

	/* Diagnostic Operation Codes ----------------------------------------------------- */
	public static final byte DIAG_RESET_MODULE = 0x01;
	/**
	 * Diagnostic codes are written to REG_DIAGNOSTIC. Only DIAG_RESET_MODULE has its own method;
	 * the rest go through setDiagnosticOperation.
	 */
	public static final byte DIAG_TRANS_TEST_1_ = 0x02;
	public static final byte DIAG_TRANS_TEST_2 = 0x03;
	public static final byte DIAG_DISABLE_MOD_ = 0x05;
	public static final byte DIAG_ENABLE_MOD_ = 0x06;
	public static final byte DIAG_REC_BER_TEST = 0x07;
	public static final byte DIAG_START_HOP = 0x0A;
	public static final byte DIAG_STOP_HOP_ = 0x0B;
	public static final byte DIAG_CRYSTAL_OFFSET = 0x0D;

	/* Command Register Command Codes -------------------------------------------------- */

	public static final byte CMD_NV_SET_DEFAULT = (byte) 0x20;
	/**
	 * nvFactoryDefaults sends both check bytes after CMD_NV_SET_DEFAULT, so the restore is always
	 * a three-byte write: 20 AA BB.
	 */
	public static final byte CMD_NV_DEFAULT_CHECKBYTE_1 = (byte) 0xAA;
	public static final byte CMD_NV_DEFAULT_CHECKBYTE_2 = (byte) 0xBB;

	/**
	 * CMD_JOINCTL is sent first and one of the three CMD_JOIN_* values follows as its argument
	 * byte.
	 */
	public static final byte CMD_JOINCTL = (byte) 0x10;
	public static final byte CMD_JOIN_HALT = 0x00;
	public static final byte CMD_JOIN_BE_MASTER = 0x01;
	public static final byte CMD_JOIN_START = 0x02;

	/**
	 * Packet buffer commands take no argument; each is written to REG_COMMAND alone.
	 */
	public static final byte CMD_SENDP = 0x01;
	public static final byte CMD_GETPH = 0x02;
	public static final byte CMD_GETPD = 0x03;
	public static final byte CMD_GETPHD = 0x04;
	public static final byte CMD_CLRRXP = 0x05;
	public static final byte CMD_CLROB = 0x06;
	public static final byte CMD_CLRIB = 0x07;

	/**
	 * Key commands. WRKEY and CLRKEY take a key type byte as their first argument.
	 */
	public static final byte CMD_WRKEY = (byte) 0x11;
	public static final byte CMD_CLRKEY = (byte) 0x12;
	public static final byte CMD_RLDKEY = (byte) 0x13;

	/**
	 * Key type values passed as keyType to WriteKey and ClearKey.
	 */
	public static final byte NKN_KEY_TYPE = 2;
	public static final byte NKV_KEY_TYPE = 1;

	public static final byte CMD_GET_BUILDOPT = (byte) 0x21;

	/* Error flags bit definitions */
	public static final byte EEX_BUFOVFL = (byte) 0x01;
	/**
	 * Each EEX_* flag is a single bit, so several can be combined with | and tested with &.
	 */
	public static final byte EEX_RFOVFL = (byte) 0x02;
	public static final byte EEX_WRITEREGFAILED = (byte) 0x04;
	public static final byte EEX_NORFACK = (byte) 0x08;
	public static final byte EEX_BADCRC = (byte) 0x10;
	public static final byte EEX_BADHEADER = (byte) 0x20;
	public static final byte EEX_BADSEQID = (byte) 0x40;
	public static final byte EEX_BADFRAMETYPE = (byte) 0x80;

	/* Status flags bit definitions for EEXFLAG1 */
	public static final byte EEX_TXDONE = (byte) 0x01;
	public static final byte EEX_RXWAIT = (byte) 0x02;
	public static final byte EEX_UNENCRYPT = (byte) 0x04;
	public static final byte EEX_SEQDEC = (byte) 0x08;
	public static final byte EEX_SEQSKIP = (byte) 0x10;
	public static final byte EEX_JOIN = (byte) 0x20;

	/**
	 * hasEncryption reports true when the cached major version is at least
	 * ENCRYPTION_MAJOR_VERSION; a module reporting PRE_ENCRYPTION_MAJOR_VERSION (1) fails that
	 * test.
	 */
	public static final int ENCRYPTION_MAJOR_VERSION = 2;
	public static final int PRE_ENCRYPTION_MAJOR_VERSION = 1;

	/**
	 * Single-bit masks for the byte returned by getLSTATUS.
	 */
	public static final byte LSTATUS_EX = 0x01;
	public static final byte LSTATUS_PA_EN = 0x02;
	public static final byte LSTATUS_LNA_EN = 0x04;
	public static final byte LSTATUS_nCTS = 0x08;
	public static final byte LSTATUS_MODE_IND = 0x10;
	public static final byte LSTATUS_BE = 0x20;

	public static final byte COMPAT_RELAXED_ADDRESS = (byte) 0x00;
	public static final byte COMPAT_NORMAL_ADDRESS = (byte) 0x02;
	public static final byte COMPAT_NETWORK_ADDRESS = (byte) 0x03;

	/**
	 * All four POWER defaults are 0xFF. As a POWER0 code, 0xFF maps to -6.5 in POWER0_VALUES.
	 */
	public static final byte POWER0_DEFAULT_VALUE = (byte) 0xFF; 
	public static final byte POWER7_DEFAULT_VALUE = (byte) 0xFF;
	public static final byte POWER8_DEFAULT_VALUE = (byte) 0xFF;
	public static final byte POWER9_DEFAULT_VALUE = (byte) 0xFF;
	
	/**
	 * RC registers come in runtime/NV pairs: control 0x6D with NV 0x22, and status line input
	 * select 0x6F with NV 0x24.
	 */
	public static final byte REG_RC_STAT_LINE_ST = 0x7A;
	public static final byte REG_DIAG_OP = 0x7D;
	public static final byte REG_CMD_REG = (byte) 0xC7;
	public static final byte REG_RC_CTRL = 0x6D;
	public static final byte REG_RC_STATUS_LIS = 0x6F;
	public static final byte REG_NV_RC_CTRL = 0x22;
	public static final byte REG_NV_RC_STATUS_LIS = 0x24;
	
	// @formatter:off
	private static final Map<Integer,Double> POWER0_VALUES = new HashMap<Integer, Double>();
	static {
		// Keys are unsigned register codes written as 0x00–0xFF, but Java bytes above 0x7F are
		// negative, so getPower0Value converts the byte with ByteUtilities.unsignedInt before
		// looking it up. Codes not listed here have no value.
		POWER0_VALUES.put(0x6F, -82.200);
		POWER0_VALUES.put(0x00, -62.700);
		POWER0_VALUES.put(0x20, -39.700);
		POWER0_VALUES.put(0x10, -39.600);
		POWER0_VALUES.put(0x30, -39.600);
		POWER0_VALUES.put(0x01, -38.300);
		POWER0_VALUES.put(0x11, -37.000);
		POWER0_VALUES.put(0x02, -36.900);
		POWER0_VALUES.put(0x03, -35.600);
		POWER0_VALUES.put(0x12, -34.600);
		POWER0_VALUES.put(0x04, -34.400);
		POWER0_VALUES.put(0x05, -32.700);
		POWER0_VALUES.put(0x13, -31.800);
		POWER0_VALUES.put(0x06, -31.500);
		POWER0_VALUES.put(0x07, -28.600);
		POWER0_VALUES.put(0x21, -28.600);
		POWER0_VALUES.put(0x14, -28.200);
		POWER0_VALUES.put(0x0A, -28.000);
		POWER0_VALUES.put(0x08, -27.600);
		POWER0_VALUES.put(0x31, -27.600);
		POWER0_VALUES.put(0x0B, -27.400);
		POWER0_VALUES.put(0x16, -26.900);
		POWER0_VALUES.put(0x09, -26.800);
		POWER0_VALUES.put(0x0C, -26.600);
		POWER0_VALUES.put(0x15, -26.300);
		POWER0_VALUES.put(0x0D, -25.600);
		POWER0_VALUES.put(0x17, -24.600);
		POWER0_VALUES.put(0x0E, -24.500);
		POWER0_VALUES.put(0x22, -24.400);
		POWER0_VALUES.put(0x0F, -24.100);
		POWER0_VALUES.put(0x18, -23.600);
		POWER0_VALUES.put(0x19, -22.700);
		POWER0_VALUES.put(0x1A, -22.500);
		POWER0_VALUES.put(0x32, -21.700);
		POWER0_VALUES.put(0x1B, -21.600);
		POWER0_VALUES.put(0x23, -21.500);
		POWER0_VALUES.put(0x1C, -20.700);
		POWER0_VALUES.put(0x1D, -19.900);
		POWER0_VALUES.put(0x1E, -19.500);
		POWER0_VALUES.put(0x24, -18.700);
		POWER0_VALUES.put(0x1F, -18.600);
		POWER0_VALUES.put(0x33, -17.800);
		POWER0_VALUES.put(0x25, -15.300);
		POWER0_VALUES.put(0x34, -14.100);
		POWER0_VALUES.put(0x26, -13.600);
		POWER0_VALUES.put(0x6E, -12.700);
		POWER0_VALUES.put(0x27, -12.600);
		POWER0_VALUES.put(0x35, -12.600);
		POWER0_VALUES.put(0x28, -10.600);
		POWER0_VALUES.put(0x6C, -10.600);
		POWER0_VALUES.put(0x6D, -10.100);
		POWER0_VALUES.put(0x29, -9.600);
		POWER0_VALUES.put(0x36, -9.600);
		POWER0_VALUES.put(0x6B, -8.800);
		POWER0_VALUES.put(0x2A, -8.600);
		POWER0_VALUES.put(0x37, -8.400);
		POWER0_VALUES.put(0x6A, -8.100);
		POWER0_VALUES.put(0x2B, -7.700);
		POWER0_VALUES.put(0x2C, -7.600);
		POWER0_VALUES.put(0x38, -7.600);
		POWER0_VALUES.put(0x69, -7.600);
		POWER0_VALUES.put(0x68, -7.100);
		POWER0_VALUES.put(0x2D, -7.000);
		POWER0_VALUES.put(0x39, -7.000);
		POWER0_VALUES.put(0x2E, -6.600);
		POWER0_VALUES.put(0x67, -6.600);
		POWER0_VALUES.put(0x9F, -6.600);
		POWER0_VALUES.put(0xBF, -6.600);
		POWER0_VALUES.put(0x57, -6.500);
		POWER0_VALUES.put(0x5F, -6.500);
		POWER0_VALUES.put(0x8F, -6.500);
		POWER0_VALUES.put(0xAF, -6.500);
		POWER0_VALUES.put(0xFF, -6.500);
		POWER0_VALUES.put(0x3A, -6.300);
		POWER0_VALUES.put(0x2F, -6.200);
		POWER0_VALUES.put(0x66, -5.700);
		POWER0_VALUES.put(0x3B, -5.600);
		POWER0_VALUES.put(0x56, -5.600);
		POWER0_VALUES.put(0x5E, -5.600);
		POWER0_VALUES.put(0x65, -5.200);
		POWER0_VALUES.put(0x3C, -5.100);
		POWER0_VALUES.put(0x55, -5.000);
		POWER0_VALUES.put(0x5D, -4.800);
		POWER0_VALUES.put(0x3D, -4.700);
		POWER0_VALUES.put(0x3E, -4.600);
		POWER0_VALUES.put(0x54, -4.400);
		POWER0_VALUES.put(0x5C, -4.400);
		POWER0_VALUES.put(0x64, -4.400);
		POWER0_VALUES.put(0x3F, -4.200);
		POWER0_VALUES.put(0x63, -3.800);
		POWER0_VALUES.put(0x53, -3.600);
		POWER0_VALUES.put(0x5B, -3.600);
		POWER0_VALUES.put(0x62, -3.300);
		POWER0_VALUES.put(0x43, -3.200);
		POWER0_VALUES.put(0x5A, -3.200);
		POWER0_VALUES.put(0x52, -3.000);
		POWER0_VALUES.put(0x42, -2.900);
		POWER0_VALUES.put(0x46, -2.900);
		POWER0_VALUES.put(0x47, -2.900);
		POWER0_VALUES.put(0x48, -2.900);
		POWER0_VALUES.put(0x4A, -2.900);
		POWER0_VALUES.put(0x4B, -2.900);
		POWER0_VALUES.put(0x4C, -2.900);
		POWER0_VALUES.put(0x4F, -2.900);
		POWER0_VALUES.put(0x41, -2.800);
		POWER0_VALUES.put(0x44, -2.800);
		POWER0_VALUES.put(0x45, -2.800);
		POWER0_VALUES.put(0x40, -2.700);
		POWER0_VALUES.put(0x49, -2.700);
		POWER0_VALUES.put(0x4D, -2.700);
		POWER0_VALUES.put(0x4E, -2.600);
		POWER0_VALUES.put(0x51, -2.600);
		POWER0_VALUES.put(0x61, -2.600);
		POWER0_VALUES.put(0x59, -2.500);
		POWER0_VALUES.put(0x60, -2.000);
		POWER0_VALUES.put(0x74, -1.900);
		POWER0_VALUES.put(0x7F, -1.900);
		POWER0_VALUES.put(0x50, -1.800);
		POWER0_VALUES.put(0x58, -1.800);
		POWER0_VALUES.put(0x78, -1.800);
		POWER0_VALUES.put(0x71, -1.700);
		POWER0_VALUES.put(0x75, -1.700);
		POWER0_VALUES.put(0x77, -1.700);
		POWER0_VALUES.put(0x7D, -1.700);
		POWER0_VALUES.put(0x8E, -1.700);
		POWER0_VALUES.put(0x70, -1.600);
		POWER0_VALUES.put(0x72, -1.600);
		POWER0_VALUES.put(0x73, -1.600);
		POWER0_VALUES.put(0x76, -1.600);
		POWER0_VALUES.put(0x79, -1.600);
		POWER0_VALUES.put(0x7A, -1.600);
		POWER0_VALUES.put(0x7B, -1.600);
		POWER0_VALUES.put(0x7C, -1.600);
		POWER0_VALUES.put(0x7E, -1.600);
		POWER0_VALUES.put(0x9E, -1.600);
		POWER0_VALUES.put(0xAE, -1.600);
		POWER0_VALUES.put(0xBE, -1.600);
		POWER0_VALUES.put(0xAD, -0.700);
		POWER0_VALUES.put(0xBD, -0.700);
		POWER0_VALUES.put(0x8D, -0.600);
		POWER0_VALUES.put(0x9D, -0.600);
		POWER0_VALUES.put(0xBC, -0.600);
		POWER0_VALUES.put(0x8C, -0.500);
		POWER0_VALUES.put(0xAC, -0.500);
		POWER0_VALUES.put(0x9C, -0.400);
		POWER0_VALUES.put(0x8B, 0.400);
		POWER0_VALUES.put(0x9B, 0.400);
		POWER0_VALUES.put(0xAB, 0.400);
		POWER0_VALUES.put(0xBB, 0.400);
		POWER0_VALUES.put(0x8A, 0.500);
		POWER0_VALUES.put(0xBA, 0.500);
		POWER0_VALUES.put(0x9A, 0.600);
		POWER0_VALUES.put(0xAA, 0.800);
		POWER0_VALUES.put(0x89, 1.300);
		POWER0_VALUES.put(0xCF, 1.300);
		POWER0_VALUES.put(0x88, 1.400);
		POWER0_VALUES.put(0x98, 1.400);
		POWER0_VALUES.put(0x99, 1.400);
		POWER0_VALUES.put(0xA9, 1.400);
		POWER0_VALUES.put(0xB9, 1.400);
		POWER0_VALUES.put(0xDF, 1.400);
		POWER0_VALUES.put(0xEF, 1.400);
		POWER0_VALUES.put(0xA8, 1.500);
		POWER0_VALUES.put(0xB8, 1.600);
		POWER0_VALUES.put(0xA7, 2.000);
		POWER0_VALUES.put(0x97, 2.100);
		POWER0_VALUES.put(0x87, 2.200);
		POWER0_VALUES.put(0xB7, 2.300);
		POWER0_VALUES.put(0x86, 2.400);
		POWER0_VALUES.put(0xA6, 2.400);
		POWER0_VALUES.put(0xB6, 2.400);
		POWER0_VALUES.put(0x85, 2.500);
		POWER0_VALUES.put(0x96, 2.500);
		POWER0_VALUES.put(0x95, 2.600);
		POWER0_VALUES.put(0xA5, 2.600);
		POWER0_VALUES.put(0xB5, 2.600);
		POWER0_VALUES.put(0xB4, 3.100);
		POWER0_VALUES.put(0x84, 3.300);
		POWER0_VALUES.put(0x94, 3.300);
		POWER0_VALUES.put(0xA4, 3.300);
		POWER0_VALUES.put(0x83, 3.400);
		POWER0_VALUES.put(0x92, 3.400);
		POWER0_VALUES.put(0x93, 3.400);
		POWER0_VALUES.put(0xA3, 3.400);
		POWER0_VALUES.put(0xB3, 3.400);
		POWER0_VALUES.put(0x82, 3.500);
		POWER0_VALUES.put(0x91, 3.500);
		POWER0_VALUES.put(0xA2, 3.500);
		POWER0_VALUES.put(0xB2, 3.500);
		POWER0_VALUES.put(0x81, 3.700);
		POWER0_VALUES.put(0xFE, 3.800);
		POWER0_VALUES.put(0xEE, 3.900);
		POWER0_VALUES.put(0x80, 4.000);
		POWER0_VALUES.put(0xB0, 4.000);
		POWER0_VALUES.put(0xB1, 4.000);
		POWER0_VALUES.put(0xA0, 4.100);
		POWER0_VALUES.put(0xA1, 4.100);
		POWER0_VALUES.put(0xDE, 4.100);
		POWER0_VALUES.put(0xCE, 4.200);
		POWER0_VALUES.put(0x90, 4.300);
		POWER0_VALUES.put(0xFD, 4.500);
		POWER0_VALUES.put(0xDD, 4.600);
		POWER0_VALUES.put(0xCD, 4.700);
		POWER0_VALUES.put(0xED, 4.700);
		POWER0_VALUES.put(0xDC, 5.100);
		POWER0_VALUES.put(0xEC, 5.100);
		POWER0_VALUES.put(0xCC, 5.200);
		POWER0_VALUES.put(0xFC, 5.300);
		POWER0_VALUES.put(0xDB, 5.400);
		POWER0_VALUES.put(0xFB, 5.400);
		POWER0_VALUES.put(0xCB, 5.500);
		POWER0_VALUES.put(0xEB, 5.500);
		POWER0_VALUES.put(0xCA, 5.900);
		POWER0_VALUES.put(0xDA, 5.900);
		POWER0_VALUES.put(0xEA, 6.000);
		POWER0_VALUES.put(0xFA, 6.100);
		POWER0_VALUES.put(0xC9, 6.400);
		POWER0_VALUES.put(0xD9, 6.400);
		POWER0_VALUES.put(0xE9, 6.400);
		POWER0_VALUES.put(0xF9, 6.400);
		POWER0_VALUES.put(0xF8, 7.000);
		POWER0_VALUES.put(0xE8, 7.100);
		POWER0_VALUES.put(0xC8, 7.200);
		POWER0_VALUES.put(0xD8, 7.200);
		POWER0_VALUES.put(0xD7, 7.400);
		POWER0_VALUES.put(0xE7, 7.400);
		POWER0_VALUES.put(0xF7, 7.400);
		POWER0_VALUES.put(0xC7, 7.500);
		POWER0_VALUES.put(0xE6, 8.100);
		POWER0_VALUES.put(0xF6, 8.200);
		POWER0_VALUES.put(0xC6, 8.300);
		POWER0_VALUES.put(0xD6, 8.300);
		POWER0_VALUES.put(0xE5, 8.500);
		POWER0_VALUES.put(0xF5, 8.500);
		POWER0_VALUES.put(0xC5, 8.900);
		POWER0_VALUES.put(0xD5, 8.900);
		POWER0_VALUES.put(0xC4, 9.400);
		POWER0_VALUES.put(0xD4, 9.400);
		POWER0_VALUES.put(0xE4, 9.400);
		POWER0_VALUES.put(0xF4, 9.400);
		POWER0_VALUES.put(0xD3, 10.000);
		POWER0_VALUES.put(0xC3, 10.200);
		POWER0_VALUES.put(0xE3, 10.300);
		POWER0_VALUES.put(0xF3, 10.300);
		POWER0_VALUES.put(0xF2, 11.200);
		POWER0_VALUES.put(0xD2, 11.300);
		POWER0_VALUES.put(0xC2, 11.400);
		POWER0_VALUES.put(0xE2, 11.400);
		POWER0_VALUES.put(0xF1, 12.400);
		POWER0_VALUES.put(0xC1, 12.500);
		POWER0_VALUES.put(0xD1, 12.600);
		POWER0_VALUES.put(0xE1, 12.600);
		POWER0_VALUES.put(0xC0, 14.300);
		POWER0_VALUES.put(0xF0, 14.300);
		POWER0_VALUES.put(0xD0, 14.400);
		POWER0_VALUES.put(0xE0, 14.400);
	}
	
	/**
	 * A TreeMap, so the key set and iteration run in ascending code order (0x00, 0x01, … 0x3F).
	 */
	private static final TreeMap<Integer, String> JOINST_CODES = new TreeMap<Integer, String>();
	static {
		// Codes 0x00–0x08 report outcomes, 0x0A–0x12 report failures and 0x20–0x22 report joining
		// in progress; 0x09 and 0x13–0x1F have no entry.
		JOINST_CODES.put(0x00,"Module unpaired since restart");
		JOINST_CODES.put(0x01,"New key and address generated");
		JOINST_CODES.put(0x02,"Successfully sent address to another unit");
		JOINST_CODES.put(0x03,"Successfully sent address and key to another unit");
		JOINST_CODES.put(0x04,"Successfully obtained key from administrator");
		JOINST_CODES.put(0x05,"Successfully obtained address from administrator");
		JOINST_CODES.put(0x06,"Successfully obtained key and address from administrator");
		JOINST_CODES.put(0x07,"New address generated without key");
		JOINST_CODES.put(0x08,"New key generated without address");
		JOINST_CODES.put(0x0A,"Fail: operation canceled");
		JOINST_CODES.put(0x0B,"Fail: timeout");
		JOINST_CODES.put(0x0C,"Fail: Invalid Generate Key and Address request");
		JOINST_CODES.put(0x0D,"Fail: Assignment message didn't contain key");
		JOINST_CODES.put(0x0E,"Fail: No key to send on Join request with SECOPT:KEYRCV=0 and SECOPT:PSHARE=1");
		JOINST_CODES.put(0x0F,"Fail: No address to send on Join request with SECOPT:KEYRCV=0");
		JOINST_CODES.put(0x10,"Fail: Invalid address: USRC, UMASK, LASTNETAD invalid for SHARE_KEY");
		JOINST_CODES.put(0x11,"Fail: LASTNETAD overflow");
		JOINST_CODES.put(0x12,"Fail: GET_KEY key and address change disabled");
		JOINST_CODES.put(0x20,"Detecting PB sequence");
		JOINST_CODES.put(0x21,"Waiting for joining unit");
		JOINST_CODES.put(0x22,"Another joining unit detected.  Joining is in progress.");
		JOINST_CODES.put(0x3F,"Unknown");
	}
	
	/**
	 * Equals the key of the "Unknown" entry, so getJoinstMessage(JOINST_UNKNOWN_VALUE) returns
	 * that text.
	 */
	public static final int JOINST_UNKNOWN_VALUE = 0x3F;
	/**
	 * 0x40 is above every JOINST_CODES key (the largest is 0x3F), so this flag never collides with
	 * a status code.
	 */
	public static final byte JOINACT_FLAG = 0x40;
	public static final String JOINACT_INFO = "JOINACT- MODE_IND active with pairing status, serial write operations are inhibited";
	// @formatter:on

	private Module.Freq freq = null;

	/**
	 * Cached firmware major version; 0 means not yet read. If a read returns major 0,
	 * hasEncryption reads the version again on every call.
	 */
	private int version = 0;

	/**
	 * @param serialComm
	 *            Serial communications object
	 */
	public PRModule(R2SerialComm serialComm) {
		// No register access happens here; freq and version stay unset until initFreqAndEncryption
		// or their getters run.
		super(serialComm);
	}
	
	/**
	 * Fills both caches up front: getFreq stores freq and hasEncryption stores version. Without a
	 * serial link it does nothing, and both fields stay unset.
	 */
	public void initFreqAndEncryption() {
		if (this.serialComm != null) {
			getFreq();
			hasEncryption();
		}
	}

	/**
	 * Returns null for any code without an entry, for example 0x09 or 0x13.
	 */
	public static String getJoinstMessage(int joinstCode) {
		return JOINST_CODES.get(joinstCode);
	}

	public static int getJoinstCodesCollectionSize() {
		return JOINST_CODES.size();
	}

	/**
	 * Returns the TreeMap's key view in ascending order. The view is backed by the static table,
	 * so removing elements from it removes them from JOINST_CODES.
	 */
	public static Set<Integer> getJoinstCodesKeySet() {
		return JOINST_CODES.keySet();
	}
	
	/**
	 * The Double returned by the map is unboxed to double, so a code missing from POWER0_VALUES
	 * makes get return null and throws NullPointerException. Example: byte 0xFF (-1 in Java)
	 * becomes key 0xFF and returns -6.5.
	 */
	public static double getPower0Value(byte power0Code) {
		return POWER0_VALUES.get(ByteUtilities.unsignedInt(power0Code));
	}

	/**
	 * @return True if this module has encryption and all its features
	 */
	public boolean hasEncryption() {
		// Only the first call, or a call after a read that gave major 0, talks to the module. For
		// example, major 1 is cached and every later call returns false without another read.
		if (version == 0) {
			try {
				version = readFirmwareVersion().getMajor();
			} catch (CommandException e) {
				/* Version unreadable: assume an encryption-capable module */
				version = ENCRYPTION_MAJOR_VERSION;
			}
		}
		// Example: version 2 or 3 gives true, version 1 gives false.
		return version >= ENCRYPTION_MAJOR_VERSION;
	}

	/**
	 * Not cached: each call reads register 0x78 again. Only the HPA release number gives PR_A, the
	 * two PRC release numbers give PRC, and any other value gives PR.
	 */
	@Override
	public Module.Type getType() {
		/* register 78 - release number */
		byte releaseNum = read(REG_NV_RELEASE_NUM);
		if (releaseNum == PRModuleVersions.RELEASE_NUM_900_HPA) {
			return Module.Type.PR_A;
		} else if (releaseNum == PRModuleVersions.RELEASE_NUM_900_PRC || releaseNum == PRModuleVersions.RELEASE_NUM_868_PRC) {
			return Module.Type.PRC;
		} else {
			return Module.Type.PR;
		}
	}

	/**
	 * Computed once and stored in freq; a failed read also stores F916, so a later call never
	 * retries the read.
	 */
	@Override
	public Module.Freq getFreq() {
		if (freq == null) {
			try {
				/* register 78 - release number */
				byte releaseNum = read(REG_NV_RELEASE_NUM);
				// Both 868 release numbers give F868; every other release number, including the
				// HPA and 900 PRC ones, falls to F916.
				switch (releaseNum) {
				case PRModuleVersions.RELEASE_NUM_868:
					freq = Module.Freq.F868;
					break;
				case PRModuleVersions.RELEASE_NUM_868_PRC:
					freq = Module.Freq.F868;
					break;
				default:
					freq = Module.Freq.F916;
				}
			} catch (CommandException e) {
				// CommandException is caught here, so read failures reach this method as that
				// unchecked exception, not as a checked one.
				logger.debug("Failed to get module frequency. Defaulting to 916. Cause: " + e);
				freq = Module.Freq.F916;
			}
		}
		return freq;
	}

	@Override
	public String getDeviceName() throws CommandException {
		return "PRO";
	}

	/**
	 * @return true if module is an 868 MHz module
	 */
	public boolean is868() {
		// Uses the cached frequency, so the first call may perform the release number read.
		return getFreq() == Module.Freq.F868;
	}

	/**
	 * @return true if this PR module is High Power Amplification
	 */
	public boolean isHPA() {
		/* register 78 - release number */
		byte releaseNum = read(REG_NV_RELEASE_NUM);
		// Reads the release number on every call, unlike is868, which relies on the cached freq.
		return releaseNum == PRModuleVersions.RELEASE_NUM_900_HPA;
	}

	/**
	 * FirmwareVersion is built from the int that readFour returns for addresses 0xC0–0xC3;
	 * hasEncryption uses only its major part.
	 */
	@Override
	public FirmwareVersion readFirmwareVersion() throws CommandException {
		/* registers C0 - C3 */
		return new FirmwareVersion(readFour(REG_NV_FIRMWARE_VERSION_3));
	}

	/**
	 * Reads the two bytes at 0xC4–0xC5 as a short; counts above 32767 come back negative.
	 */
	public short getNVEraseCycles() throws CommandException {
		/* registers C4 - C5 */
		return readTwo(REG_NV_ERASE_CYCLES_1);
	}

	/**
	 * A single diagnostic byte, 0x01, written to 0x7D.
	 */
	public void resetModule() throws CommandException {
		/* register 7D - write 01 */
		write(REG_DIAGNOSTIC, DIAG_RESET_MODULE);
	}

	/**
	 * The check bytes travel in the same write as the command, so the restore is sent as one
	 * three-byte command.
	 */
	public void nvFactoryDefaults() throws CommandException {
		/* register C7 - write 20 AA BB */
		write(REG_COMMAND, CMD_NV_SET_DEFAULT, CMD_NV_DEFAULT_CHECKBYTE_1, CMD_NV_DEFAULT_CHECKBYTE_2);
	}

	@Override
	public void setDefaultConfig() throws CommandException {
		// If restoring the defaults throws, the baud rate DATARATE_9600 is never set.
		nvFactoryDefaults();
		// Runs only after nvFactoryDefaults returns normally, so the baud rate is set on top of
		// the restored defaults.
		setBaudRate(DATARATE_9600);
	}

	/**
	 * Returns whatever bytes the write helper returns for the command register.
	 */
	public byte[] becomeMaster() throws CommandException {
		/* register C7 - write 10 01 */
		return write(REG_COMMAND, CMD_JOINCTL, CMD_JOIN_BE_MASTER);
	}

	public byte[] startJoin() throws CommandException {
		/* register C7 - write 10 02 */
		return write(REG_COMMAND, CMD_JOINCTL, CMD_JOIN_START);
	}

	public byte[] haltJoin() throws CommandException {
		/* register C7 - write 10 00 */
		return write(REG_COMMAND, CMD_JOINCTL, CMD_JOIN_HALT);
	}

	/**
	 * The raw byte can be passed to getJoinstMessage; pass it as an int if only the code value is
	 * wanted.
	 */
	public byte getJoinStatus() throws CommandException {
		/* register CA - read */
		return read(REG_JOIN_STATUS);
	}

	/**
	 * Uses readBuildCommand, not write, and sends only the CMD_GET_BUILDOPT code.
	 */
	public byte[] GET_BUILDOPT() throws CommandException {
		/* register C7 - read 21, build command */
		return readBuildCommand(REG_COMMAND, CMD_GET_BUILDOPT);
	}

	/**
	 * Reads the NV security options, not the runtime register 0xD4, so the answer reflects the
	 * stored setting.
	 */
	public boolean isAdministrator() throws CommandException {
		/* register 84 - KEYRCV clear marks the administrator */
		return (read(REG_NV_SEC_OPTIONS) & SecurityOptions.KEYRCV) == 0;
	}

	/**
	 * Each packet method writes one command byte. The Get* variants return the bytes that write
	 * gives back, while the Send and Clear variants discard them.
	 */
	public void SendPacket() throws CommandException {
		/* register C7 - write 01 */
		write(REG_COMMAND, CMD_SENDP);
	}

	public byte[] GetPacketHeader() throws CommandException {
		/* register C7 - write 02 */
		return write(REG_COMMAND, CMD_GETPH);
	}

	public byte[] GetPacketData() throws CommandException {
		/* register C7 - write 03 */
		return write(REG_COMMAND, CMD_GETPD);
	}

	public byte[] GetPacketHeaderAndData() throws CommandException {
		/* register C7 - write 04 */
		return write(REG_COMMAND, CMD_GETPHD);
	}

	public void ClearReceivedPacket() throws CommandException {
		/* register C7 - write 05 */
		write(REG_COMMAND, CMD_CLRRXP);
	}

	public void ClearOutboundBuffer() throws CommandException {
		/* register C7 - write 06 */
		write(REG_COMMAND, CMD_CLROB);
	}

	public void ClearInputBuffer() throws CommandException {
		/* register C7 - write 07 */
		write(REG_COMMAND, CMD_CLRIB);
	}

	/**
	 * Always sends exactly 18 bytes: the WRKEY code, the key type truncated to a byte, and 16 key
	 * bytes.
	 */
	public void WriteKey(byte[] keyValue, int keyType) throws CommandException {
		// Arrays.copyOf pads a short key with zero bytes and drops bytes past the sixteenth; a
		// null key throws NullPointerException here, before anything is written.
		byte[] writeKeyValue = Arrays.copyOf(keyValue, 16);
		/* register C7 - write 11 <keyType> key0-15 */
		write(REG_COMMAND, CMD_WRKEY, (byte) keyType, writeKeyValue[0], writeKeyValue[1], writeKeyValue[2],
				writeKeyValue[3], writeKeyValue[4], writeKeyValue[5], writeKeyValue[6], writeKeyValue[7],
				writeKeyValue[8], writeKeyValue[9], writeKeyValue[10], writeKeyValue[11], writeKeyValue[12],
				writeKeyValue[13], writeKeyValue[14], writeKeyValue[15]);
	}

	public void ReloadKey() throws CommandException {
		/* register C7 - write 13 */
		write(REG_COMMAND, CMD_RLDKEY);
	}

	/**
	 * keyType is narrowed to a byte, so only its low 8 bits are sent; for example, 258 becomes 2.
	 */
	public void ClearKey(int keyType) throws CommandException {
		/* register C7 - write 12 type keyType */
		write(REG_COMMAND, CMD_CLRKEY, (byte) keyType);
	}

	/**
	 * Test the result against the LSTATUS_* masks.
	 */
	public byte getLSTATUS() throws CommandException {
		/* register C6 - read */
		return read(REG_STATUS_LINES);
	}

	public byte getEEXFLAG0() throws CommandException {
		/* register CF - read */
		return read(REG_EEXFLAG0);
	}

	public byte getEEXFLAG1() throws CommandException {
		/* register CE - read */
		return read(REG_EEXFLAG1);
	}

	public byte getEEXFLAG2() throws CommandException {
		/* register CD - read */
		return read(REG_EEXFLAG2);
	}

	/**
	 * Writes the given byte as is, with no read-modify-write; any bits of the flag register not in
	 * value are replaced by what value holds.
	 */
	public void setEEXFLAG0(byte value) throws CommandException {
		/* register CF - write <value> */
		write(REG_EEXFLAG0, value);
	}

	public void setEEXFLAG1(byte value) throws CommandException {
		/* register CE - write <value> */
		write(REG_EEXFLAG1, value);
	}

	public void setEEXFLAG2(byte value) throws CommandException {
		/* register CD - write <value> */
		write(REG_EEXFLAG2, value);
	}

	public byte getEEXMASK0() throws CommandException {
		/* register D2 - read */
		return read(REG_EEXMASK0);
	}

	public byte getEEXMASK1() throws CommandException {
		/* register D1 - read */
		return read(REG_EEXMASK1);
	}

	public byte getEEXMASK2() throws CommandException {
		/* register D0 - read */
		return read(REG_EEXMASK2);
	}

	/**
	 * Runtime mask setters write only the runtime register; programEEXMASK* writes the NV copy.
	 */
	public void setEEXMASK0(byte value) throws CommandException {
		/* register D2 - write <value> */
		write(REG_EEXMASK0, value);
	}

	public void setEEXMASK1(byte value) throws CommandException {
		/* register D1 - write <value> */
		write(REG_EEXMASK1, value);
	}

	public void setEEXMASK2(byte value) throws CommandException {
		/* register D0 - write <value> */
		write(REG_EEXMASK2, value);
	}

	/**
	 * The readnv* and program* methods address the NV copies at 0x80–0x82, not the runtime masks
	 * at 0xD0–0xD2.
	 */
	public byte readnvEEXMASK0() throws CommandException {
		/* register 82 - read */
		return read(REG_NV_EEXMASK0);
	}

	public byte readnvEEXMASK1() throws CommandException {
		/* register 81 - read */
		return read(REG_NV_EEXMASK1);
	}

	public byte readnvEEXMASK2() throws CommandException {
		/* register 80 - read */
		return read(REG_NV_EEXMASK2);
	}

	public void programEEXMASK0(byte value) throws CommandException {
		/* register 82 - write <value> */
		write(REG_NV_EEXMASK0, value);
	}

	public void programEEXMASK1(byte value) throws CommandException {
		/* register 81 - write <value> */
		write(REG_NV_EEXMASK1, value);
	}

	public void programEEXMASK2(byte value) throws CommandException {
		/* register 80 - write <value> */
		write(REG_NV_EEXMASK2, value);
	}

	/**
	 * Returns the four bytes at 0x8C–0x8F as one int, as assembled by readFour.
	 */
	public int readnvLastNetworkAddress() throws CommandException {
		/* registers 8c - 8f */
		return readFour(REG_NV_LASTNETAD_3);
	}

	public void programLastNetworkAddress(int lastNetworkAddr) throws CommandException {
		/* registers 8C - 8F */
		writeFour(REG_NV_LASTNETAD_3, lastNetworkAddr);
	}

	/**
	 * Wraps the raw runtime byte; setPacketOptions writes it back using PacketOptions.toByte.
	 */
	public PacketOptions getPacketOptions() throws CommandException {
		/* register D3 - read */
		return new PacketOptions(read(REG_PKTOPT));
	}

	public void setPacketOptions(PacketOptions packetOptions) throws CommandException {
		/* register D3 - write <value> */
		write(REG_PKTOPT, packetOptions.toByte());
	}

	public PacketOptions readnvPacketOptions() throws CommandException {
		/* register 83 - read */
		return new PacketOptions(read(REG_NV_PKTOPT));
	}

	/**
	 * Writes to the NV copy at 0x83; the runtime register 0xD3 is changed only by
	 * setPacketOptions.
	 */
	public void programPacketOptions(PacketOptions packetOptions) throws CommandException {
		/* register 83 - write <value> */
		write(REG_NV_PKTOPT, packetOptions.toByte());
	}

	public SecurityStatus getSecurityStatus() throws CommandException {
		/* register C9 - read */
		return new SecurityStatus(read(REG_SEC_STATUS));
	}

	public SecurityOptions getSecurityOptions() throws CommandException {
		/* register D4 - read */
		return new SecurityOptions(read(REG_SEC_OPTIONS));
	}

	/**
	 * Writes only the runtime register 0xD4; programSecurityOptions writes the NV copy 0x84 that
	 * isAdministrator reads.
	 */
	public void setSecurityOptions(SecurityOptions securityOptions) throws CommandException {
		/* register d4 - write <value> */
		write(REG_SEC_OPTIONS, securityOptions.toByte());
	}

	public SecurityOptions readnvSecurityOptions() throws CommandException {
		/* register 84 - read */
		return new SecurityOptions(read(REG_NV_SEC_OPTIONS));
	}

	public void programSecurityOptions(SecurityOptions securityOptions) throws CommandException {
		/* register 84 - write <value> */
		write(REG_NV_SEC_OPTIONS, securityOptions.toByte());
	}

	/**
	 * These POWER accessors declare no throws clause, yet they call the same read and write
	 * helpers as the methods that do; CommandException still propagates, unchecked.
	 */
	public byte readnvPower0() {
		return read(REG_POWER0);
	}

	public byte readnvPower7() {
		return read(REG_POWER7);
	}

	public byte readnvPower8() {
		return read(REG_POWER8);
	}

	public byte readnvPower9() {
		return read(REG_POWER9);
	}

	public void programPower0(byte value) {
		write(REG_POWER0, value);
	}

	public void programPower7(byte value) {
		write(REG_POWER7, value);
	}

	public void programPower8(byte value) {
		write(REG_POWER8, value);
	}

	public void programPower9(byte value) {
		write(REG_POWER9, value);
	}

	/**
	 * The UART data rate is read before the frequency check, even though an 868 MHz module ignores
	 * it.
	 */
	@Override
	public R2Module.RF_RATE getRFRate() {
		byte uartDataRate = getUARTDataRate();
		R2Module.RF_RATE rfRate;
		// An 868 MHz module always gives BPS_38400, whatever the UART rate.
		if (is868()) {
			rfRate = R2Module.RF_RATE.BPS_38400;
		} else {
			// Example: DATARATE_9600 or DATARATE_19200 give BPS_19200; any other UART rate gives
			// BPS_152000.
			switch (uartDataRate) {
			case DATARATE_9600:
			case DATARATE_19200:
				rfRate = R2Module.RF_RATE.BPS_19200;
				break;
			default:
				rfRate = R2Module.RF_RATE.BPS_152000;
				break;
			}
		}
		return rfRate;
	}

	/**
	 * The four LNA mode overrides always throw UnsupportedOperationException and never touch the
	 * module.
	 */
	@Override
	public byte getReceiverLNAMode() throws CommandException {
		throw new UnsupportedOperationException("PRO module does not support Receiver LNA Mode");
	}

	@Override
	public void setReceiverLNAMode(byte receiverLNAMode) throws CommandException {
		throw new UnsupportedOperationException("PRO module does not support Receiver LNA Mode");
	}

	@Override
	public byte readnvReceiverLNAMode() throws CommandException {
		throw new UnsupportedOperationException("PRO module does not support Receiver LNA Mode");
	}

	@Override
	public void programReceiverLNAMode(byte receiverLNAMode) throws CommandException {
		throw new UnsupportedOperationException("PRO module does not support Receiver LNA Mode");
	}

	public byte getRCStatusLineState() throws CommandException {
		/* register 7A - read */
		return read(REG_RC_STAT_LINE_ST);
	}

	/**
	 * The one-, two- and three-byte overloads each send their bytes in a single write to 0x7D, for
	 * diagnostic codes that take arguments.
	 */
	public void setDiagnosticOperation(byte op) throws CommandException {
		/* register 7D - write <op> */
		write(REG_DIAGNOSTIC, op);
	}

	public void setDiagnosticOperation(byte op1, byte op2) throws CommandException {
		/* register 7D - write <op1> <op2> */
		write(REG_DIAGNOSTIC, op1, op2);
	}

	public void setDiagnosticOperation(byte op1, byte op2, byte op3) throws CommandException {
		/* register 7D - write <op1> <op2> <op3> */
		write(REG_DIAGNOSTIC, op1, op2, op3);
	}

	/**
	 * Raw access to the command register 0xC7, for command codes that have no wrapper of their
	 * own.
	 */
	public void setCommandRegister(byte cmdReg) throws CommandException {
		/* register C7 - write <cmdReg> */
		write(REG_CMD_REG, cmdReg);
	}

	public void setCommandRegister(byte cmdReg1, byte cmdReg2) throws CommandException {
		/* register C7 - write <cmdReg1, cmdReg2> */
		write(REG_CMD_REG, cmdReg1, cmdReg2);
	}

	public void setCommandRegister(byte cmdReg1, byte cmdReg2, byte cmdReg3) throws CommandException {
		/* register C7 - write <cmdReg1, cmdReg2, cmdReg3> */
		write(REG_CMD_REG, cmdReg1, cmdReg2, cmdReg3);
	}

	public byte getRCControl() throws CommandException {
		/* register 6D - read */
		return read(REG_RC_CTRL);
	}

	/**
	 * Writes the runtime RC control register 0x6D; programRCControl writes its NV copy 0x22.
	 */
	public void setRCControl(byte ctrl) throws CommandException {
		/* register 6D - write <ctrl> */
		write(REG_RC_CTRL, ctrl);
	}

	/**
	 * Despite its name, this reads the NV register 0x22, not the runtime register 0x6D that
	 * getRCControl reads.
	 */
	public byte readRCControl() throws CommandException {
		/* register 22 - read */
		return read(REG_NV_RC_CTRL);
	}

	public void programRCControl(byte ctrl) throws CommandException {
		/* register 22 - write <ctrl> */
		write(REG_NV_RC_CTRL, ctrl);
	}

	public byte getRCStatusLineInputSelect() throws CommandException {
		/* register 6F - read */
		return read(REG_RC_STATUS_LIS);
	}

	/**
	 * Writes the runtime register 0x6F; programRCStatusLineInputSelect writes its NV copy.
	 */
	public void setRCStatusLineInputSelect(byte sel) throws CommandException {
		/* register 6f - write <Sel> */
		write(REG_RC_STATUS_LIS, sel);
	}

	/**
	 * Reads the NV register 0x24, as readRCControl reads the NV register 0x22.
	 */
	public byte readRCStatusLineInputSelect() throws CommandException {
		/* register 24 - read */
		return read(REG_NV_RC_STATUS_LIS);
	}

	public void programRCStatusLineInputSelect(byte sel) throws CommandException {
		/* register 24 - write <Sel> */
		write(REG_NV_RC_STATUS_LIS, sel);
	}
}
