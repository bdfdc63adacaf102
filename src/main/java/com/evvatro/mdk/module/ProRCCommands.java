package com.evvatro.mdk.module;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Formatted command strings for PRC series modules.
 * Adds the RC specific registers to the PRO command set and removes
 * PRO commands the PRC series does not implement.
 */
public class ProRCCommands extends ProCommands
{
	protected Map<String, String> PRC_READ_ITEMS; 
	protected Map<String, String> PRC_READ_NV_ITEMS;
	protected Map<String, String> PRC_WRITE_ITEMS;
	protected Map<String, String> PRC_PROGRAM_ITEMS;
	
	public static final String RC_CTRL = "RC Control";
	public static final String RC_STATUS_LIS = "RC Status Line Input Select";
	public static final String AUTO_REPLY_ADDR = "Automatic Reply Address";
	public static final String RC_STAT_LINE_ST = "RC Status Line State";
	public static final String CMD_REG = "Command Register";
	
	/**
	 * Constructor which builds formatted Strings for use by a UI
	 */
	public ProRCCommands()
	{
		super();
	}
	
	/**
	 * Constructor which builds formatted Strings for use by a UI
	 * @param freq The band the module uses
	 * @param majorFirmwareVersion The FLASH firmware version number
	 */
	public ProRCCommands(Module.Freq freq, int majorFirmwareVersion)
	{
		super(freq, majorFirmwareVersion);
	}
	
	public ProRCCommands(Module.Type type)
	{
		super(type);
	}
	
	public ProRCCommands(Module.Freq freq)
	{
		super(freq);
	}

	@Override
	protected void produceCommands()
	{
		// The inherited maps must be built first, because their entries are merged in below.
		super.produceCommands();
		
		// RC specific items come first, followed by the inherited PRO items
		PRC_READ_ITEMS = new LinkedHashMap<String, String>()
		{ {
			put(RC_CTRL, toReadByteString(PRModule.REG_RC_CTRL));
			put(RC_STATUS_LIS, toReadByteString(PRModule.REG_RC_STATUS_LIS));
			// RC Status Line State is read-only: it has no write or program entry.
			put(RC_STAT_LINE_ST, toReadByteString(PRModule.REG_RC_STAT_LINE_ST));
		} };
		
		PRC_READ_NV_ITEMS = new LinkedHashMap<String, String>()
		{ {
			// The NV maps use their own register numbers. RC Control is REG_RC_CTRL in the read and
			// write maps and REG_NV_RC_CTRL in the NV read and program maps.
			put(RC_CTRL, toReadByteString(PRModule.REG_NV_RC_CTRL));
			put(RC_STATUS_LIS, toReadByteString(PRModule.REG_NV_RC_STATUS_LIS));
		} };
		
		PRC_WRITE_ITEMS = new LinkedHashMap<String, String>()
		{ {
			put(RC_CTRL, toWriteByteString(PRModule.REG_RC_CTRL));
			put(RC_STATUS_LIS, toWriteByteString(PRModule.REG_RC_STATUS_LIS));
		} };
		
		PRC_PROGRAM_ITEMS = new LinkedHashMap<String, String>()
		{ {
			put(RC_CTRL, toWriteByteString(PRModule.REG_NV_RC_CTRL));
			put(RC_STATUS_LIS, toWriteByteString(PRModule.REG_NV_RC_STATUS_LIS));
		} };
		
		// Merging after the RC puts keeps the RC entries first in iteration order. A PRO entry
		// with the same key would replace the value but keep the RC position.
		PRC_READ_ITEMS.putAll(READ_ITEMS);
		PRC_READ_NV_ITEMS.putAll(READ_NV_ITEMS);
		PRC_WRITE_ITEMS.putAll(WRITE_ITEMS);
		PRC_PROGRAM_ITEMS.putAll(PROGRAM_ITEMS);
		
		// Runs on the merged copies. CMD_ITEMS is not copied, so it is edited in place. Removing a
		// key that is absent does nothing.
		removeUnimplementedProCommands();
		
		// Swapping the fields makes inherited code that reads these maps see the PRC set.
		READ_ITEMS = PRC_READ_ITEMS;
		READ_NV_ITEMS = PRC_READ_NV_ITEMS;
		WRITE_ITEMS = PRC_WRITE_ITEMS;
		PROGRAM_ITEMS = PRC_PROGRAM_ITEMS;
	}
	
	private void removeUnimplementedProCommands()
	{
		PRC_READ_NV_ITEMS.remove("Show Version");
		PRC_PROGRAM_ITEMS.remove("Show Version");
		
		PRC_READ_ITEMS.remove("Legacy Exception Mask");
		PRC_READ_NV_ITEMS.remove("Legacy Exception Mask");
		PRC_WRITE_ITEMS.remove("Legacy Exception Mask");
		PRC_PROGRAM_ITEMS.remove("Legacy Exception Mask");
		
		PRC_READ_ITEMS.remove("Legacy Exception Code");
		
		CMD_ITEMS.remove("Send Packet");
		CMD_ITEMS.remove("Get Packet Header");
		CMD_ITEMS.remove("Get Packet Data");
		CMD_ITEMS.remove("Get Packet Header and Data");
		CMD_ITEMS.remove("Clear Received Packet");
		CMD_ITEMS.remove("Clear Outbound Buffer");
		CMD_ITEMS.remove("Clear Input Buffer");
	}
}
