/*
 * Provides one shared help table for PRC modules, adding RC register entries after the inherited
 * ones.
 */
package com.evvatro.mdk.module;

public class ProRCCommandsHelp extends ProCommandsHelp
{
	private static ProRCCommandsHelp instance = new ProRCCommandsHelp();

	public static ProRCCommandsHelp getInstance()
	{
		return instance;
	}

	protected ProRCCommandsHelp()
	{
		super();
		add("RC Control", PRModule.REG_RC_CTRL, PRModule.REG_NV_RC_CTRL);
		add("RC Status Line Input Select", PRModule.REG_RC_STATUS_LIS, PRModule.REG_NV_RC_STATUS_LIS);
		// RC Status Line State passes null where the other entries give a nonvolatile register.
		add("RC Status Line State", new byte[]{PRModule.REG_RC_STAT_LINE_ST}, null, true);
	}
}
