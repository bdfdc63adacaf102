package com.evvatro.mdk.module;

public class ProRCCommandsHelp extends ProCommandsHelp
{
	/**
	 * Created eagerly when the class loads; every caller shares this one instance.
	 */
	private static ProRCCommandsHelp instance = new ProRCCommandsHelp();

	public static ProRCCommandsHelp getInstance()
	{
		return instance;
	}

	protected ProRCCommandsHelp()
	{
		super();
		add("RC Control", (byte) 109, (byte) 34);
		add("RC Status Line Input Select", (byte) 111, (byte) 36);
		// 0x7A is 122, the same register as RC Status Line State in ProRCCommands.
		add("RC Status Line State", new byte[]{(byte) 0x7A}, null, true);
	}
}
