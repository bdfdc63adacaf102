/*
 * Starts a module simulator as a child process behind a pseudo-terminal whose path is the link,
 * builds program modules on that link, and kills the process tree on close. freshHome runs once
 * per JVM before any instance starts, and AIR_PORT is fixed per process.
 */
package com.evvatro.mdk;

import com.evvatro.mdk.desk.serial.DTSerialIOComm;
import com.evvatro.mdk.desk.serial.R2SerialIOComm;
import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.PRCModule;
import com.evvatro.mdk.module.PRModule;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Test helper: one module stand-in (stubs/java/standin) on a pseudo-terminal link made by socat.
 * All stand-ins of one test JVM share an air port range of their own.
 */
public class StandIn implements AutoCloseable {

	static {
		freshHome();
	}

	private static boolean homeMade = false;

	/**
	 * Gives this test JVM an empty user.home under the build's test home, so known modules, names
	 * and preferences start empty and the program finds no other version's files to import.
	 */
	public static synchronized void freshHome() {
		// The flag makes later calls no-ops, so the home is switched only once per JVM even when
		// both Gui and StandIn load.
		if (!homeMade) {
			try {
				Path home = Paths.get(System.getProperty("user.home"));
				Files.createDirectories(home);
				System.setProperty("user.home", Files.createTempDirectory(home, "run").toString());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			homeMade = true;
		}
	}

	/**
	 * Spreads JVMs apart by their pid: pid 12345 gives 12345 % 2000 = 345, times 8 = 2760, port
	 * 42760; each base lies 8 above the previous one.
	 */
	public static final String AIR_PORT =
			String.valueOf(40000 + (int) (ProcessHandle.current().pid() % 2000) * 8);

	private final Process socat;
	public final String link;

	/** Starts a stand-in of the kind (DT, PRO, PRC) with the serial number on the link. */
	public StandIn(String kind, int serial, String link) throws IOException, InterruptedException {
		this.link = link;
		// A stale link would satisfy the wait below before socat made its own.
		Files.deleteIfExists(Paths.get(link));
		// raw and echo=0 pass bytes unchanged; the serial goes as hex, 0x11223344 as 11223344.
		ProcessBuilder pb = new ProcessBuilder("socat", "PTY,link=" + link + ",raw,echo=0",
				"EXEC:java -Xmx32m standin.ModuleStandIn " + kind + " " + Integer.toHexString(serial));
		pb.environment().put("CLASSPATH", System.getProperty("standin.classes",
				new File("target/classes").getAbsolutePath()));
		pb.environment().put("STANDIN_AIR_PORT", AIR_PORT);
		// Output is thrown away so the child never blocks on a full pipe.
		pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
		socat = pb.start();
		Path path = Paths.get(link);
		// Waits at most 100 times 50 ms, 5 seconds, for socat to create the link.
		for (int i = 0; i < 100 && !Files.exists(path); i++) {
			Thread.sleep(50);
		}
		// Give the stand-in's JVM time to start reading.
		Thread.sleep(1000);
	}

	/** A PRO module on this line, connected as ModulesPanel.tryProProtocol connects it. */
	public PRModule pro() {
		PRModule module = new PRModule(new R2SerialIOComm(link, null));
		module.autoBaud();
		module.initFreqAndEncryption();
		return module;
	}

	/** A PRC module on this line, connected as ModulesPanel.tryProRCProtocol connects it. */
	public PRCModule prc() {
		PRCModule module = new PRCModule(new R2SerialIOComm(link, null));
		module.autoBaud();
		module.initFreqAndEncryption();
		return module;
	}

	/** A DT module on this line, connected as ModulesPanel.tryDTProtocol connects it. */
	public DTModule dt() {
		DTModule module = new DTModule(new DTSerialIOComm(link, null));
		module.autoBaud();
		return module;
	}

	/** Builds a link name under /tmp for tests that make modules directly. */
	public static String tmpLink(String name) {
		return "/tmp/ttyUSB-test-" + ProcessHandle.current().pid() + "-" + name;
	}

	@Override
	public void close() throws InterruptedException {
		// Children are killed while socat still lives, since descendants is read from the live
		// process tree.
		socat.descendants().forEach(ProcessHandle::destroy);
		socat.destroy();
		socat.waitFor();
		for (int i = 0; i < 40 && Files.exists(Paths.get(link)); i++) {
			Thread.sleep(50);
		}
	}
}
