/*
 * Stand-in for the commercial "Serialio" serial-port library's PortDriverInfo class, which
 * cannot be obtained here. Written from this project's caller (DesktopSerialIOComm.getComPorts,
 * Windows branch); the facts come from jSerialComm. Only the members the project calls exist.
 */
package Serialio;

/**
 * What is known about the driver behind one port: the port's name and the driver's maker.
 * Built by {@link SerialPortLocal#getDriverInfoList()}.
 */
public class PortDriverInfo {

	private final String portName;
	private final String driverMfgr;

	PortDriverInfo(String portName, String driverMfgr) {
		this.portName = portName;
		this.driverMfgr = driverMfgr == null ? "" : driverMfgr;
	}

	/**
	 * @return The port's name, spelled as in {@link SerialPortLocal#getPortList()}.
	 */
	public String getPortName() {
		return portName;
	}

	/**
	 * @return The maker, e.g. "FTDI" or "Silicon Laboratories"; the empty string when unknown,
	 *         never null.
	 */
	public String getDriverMfgr() {
		return driverMfgr;
	}
}
