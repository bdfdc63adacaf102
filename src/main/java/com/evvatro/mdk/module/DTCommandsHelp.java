/*
 * Holds HTML help text for the serial commands of a radio module and hands it out by command
 * title. Each map entry is a fragment built from string constants: a heading, a command frame
 * table, a response frame table and, for some commands, a configuration-parameter table or the
 * channel table produced by DTModule. Callers can test a title with helpEntryExist or fetch its
 * fragment with getHelp. Both read the same static map, which is filled once when the class
 * initialises. HTML_AND_CSS supplies the stylesheet and ends at an open BODY tag, so a fragment
 * can follow it.
 */
package com.evvatro.mdk.module;

import java.util.HashMap;
import java.util.Map;

/**
 * Static-only holder with no per-instance state. The order of the static fields below matters,
 * because static initialisers run from top to bottom.
 */
public class DTCommandsHelp {
    /**
     * Shared style header. It opens HTML and defines the styles the fragments rely on. The lt cell
     * class left-aligns the text columns of the configuration tables; all other td cells are
     * centred. It stops after the opening BODY tag and writes no closing tags, so text appended to
     * it forms the page body. The two span rules are joined by + with no space between them, which
     * CSS accepts.
     */
    public final static String HTML_AND_CSS = "<HTML><HEAD><style type='text/css'> "
        + "body  { font-family:sans-serif;background-color:#C6C8CA;padding:8px; } "
        + "h2    { font-size:13pt;background-color:#BD2126;color:white;padding:0px 4px 2px 4px;margin-bottom:6px; } "
        + "h3    { font-size:12pt;font-weight:bold;margin:0px 6px 4px 6px; } "
        + "table { border-collapse:separate;border-spacing:2px;margin-bottom:6px; } "
        + "th    { font-size:11pt;font-weight:bold;background-color:#C6C8CA;padding:1px 4px 1px 4px;text-align:center; } "
        + "td    { font-size:11pt;background-color:white;padding:1px 4px 1px 4px;text-align:center; } "
        + "td.lt { font-size:11pt;background-color:white;padding:1px 4px 1px 4px;text-align:left; } "
        + "span.v  { color:#007D00; }" + "span.nv { color:#0000FF; }"
        + "table.layout { border-collapse:separate;border-spacing:2px;margin-bottom:0px;width:44px; } "
        + "td.layout { background-color:#C6C8CA;padding:1px 4px 1px 4px;text-align:left; }</style>" + "</HEAD>"
        + "<BODY>";

    /**
     * This is not a compile-time constant, because it comes from a method call, so it is assigned
     * during class initialisation in declaration order. It has to stay above PARAM_HELP, whose
     * initialiser reads it. If it were still null at that point, string concatenation would embed
     * the text null in the channel help entries.
     */
    private final static String CHANNELS_TABLE = DTModule.makeCommandTabChannelsTable();

    /**
     * Lists the 55 configuration bytes in frame order. These are the device type, a four-byte
     * address and a four-byte network ID (each MSB first), the GPIO settings, sixteen AES key
     * bytes from [15] down to [0], reserved bytes, and the status flag last. Parameters 38 to 53
     * are folded into the single middot row, so 40 data rows stand for 55 parameters (37 + 1 + 2
     * rows).
     */
    private static final String CONFIG_PARAMS_TABLE = "<H2>Module Configuration Parameters</H2>"
        + "<TABLE>"
        + "<TR><TH>Param #</TH><TH>Definition</TH><TH>Description</TH><TH>Default Value</TH></TR>"
        + "<TR><TD>1</TD><TD class=lt>Device Type</TD><TD class=lt>AP (0x31); RE (0x32); ED (0x33)</TD><TD>0x33</TD></TR>"
        + "<TR><TD>2</TD><TD class=lt>Module Address [3]</TD><TD class=lt>Module Local Address (MSB)</TD><TD>0x00</TD></TR>"
        + "<TR><TD>3</TD><TD class=lt>Module Address [2]</TD><TD class=lt>Module Local Address (2nd bytes)</TD><TD>0x00</TD></TR>"
        + "<TR><TD>4</TD><TD class=lt>Module Address [1]</TD><TD class=lt>Module Local Address (3rd byte)</TD><TD>0x00</TD></TR>"
        + "<TR><TD>5</TD><TD class=lt>Module Address [0]</TD><TD class=lt>Module Local Address (LSB)</TD><TD>0x00</TD></TR>"
        + "<TR><TD>6</TD><TD class=lt>Baud Rate</TD><TD class=lt>Baud Rate Code (default 9.6 kbps)</TD><TD>0x03</TD></TR>"
        + "<TR><TD>7</TD><TD class=lt>Channel Mapping</TD><TD class=lt>Channel number and Channel Map</TD><TD>0x12</TD></TR>"
        + "<TR><TD>8</TD><TD class=lt>Reserved</TD><TD class=lt>N/A</TD><TD>0x00</TD></TR>"
        + "<TR><TD>9</TD><TD class=lt>TX Power Level</TD><TD class=lt>The TX output power level code</TD><TD>0x05</TD></TR>"
        + "<TR><TD>10</TD><TD class=lt>Network ID [3]</TD><TD class=lt>Network ID for the module (MSB)</TD><TD>0x00</TD></TR>"
        + "<TR><TD>11</TD><TD class=lt>Network ID [2]</TD><TD class=lt>Network ID for the module (2nd byte)</TD><TD>0x00</TD></TR>"
        + "<TR><TD>12</TD><TD class=lt>Network ID [1]</TD><TD class=lt>Network ID for the module (3rd byte)</TD><TD>0x00</TD></TR>"
        + "<TR><TD>13</TD><TD class=lt>Network ID [0]</TD><TD class=lt>Network ID for the module (LSB)</TD><TD>0x00</TD></TR>"
        + "<TR><TD>14</TD><TD class=lt>Port 0; A/D</TD><TD class=lt>A/D config for GPIO lines (Analog=1; Digital=0)</TD><TD>0x00</TD></TR>"
        + "<TR><TD>15</TD><TD class=lt>Port 0; I/O</TD><TD class=lt>I/O config for GPIO lines (Output=1; Input=0)</TD><TD>0x00</TD></TR>"
        + "<TR><TD>16</TD><TD class=lt>Reserved</TD><TD class=lt>N/A</TD><TD>0x0B</TD></TR>"
        + "<TR><TD>17</TD><TD class=lt>Reserved</TD><TD class=lt>N/A</TD><TD>0x00</TD></TR>"
        + "<TR><TD>18</TD><TD class=lt>Reserved</TD><TD class=lt>N/A</TD><TD>0x00</TD></TR>"
        + "<TR><TD>19</TD><TD class=lt>Pull-up / Pull-down</TD><TD class=lt>PU / PD config for GPIO lines (PU=0; PD=1)</TD><TD>0x00</TD></TR>"
        + "<TR><TD>20</TD><TD class=lt>Tristate</TD><TD class=lt>Tristate config for GPIO lines (PUD=0; Tri=1)</TD><TD>0x00</TD></TR>"
        + "<TR><TD>21</TD><TD class=lt>AES Key [15]</TD><TD class=lt>MSB byte of AES key</TD><TD>0x2B</TD></TR>"
        + "<TR><TD>22</TD><TD class=lt>AES Key [14]</TD><TD class=lt>2nd byte of AES key</TD><TD>0x7E</TD></TR>"
        + "<TR><TD>23</TD><TD class=lt>AES Key [13]</TD><TD class=lt>3rd byte of AES key</TD><TD>0x15</TD></TR>"
        + "<TR><TD>24</TD><TD class=lt>AES Key [12]</TD><TD class=lt>4th byte of AES key</TD><TD>0x16</TD></TR>"
        + "<TR><TD>25</TD><TD class=lt>AES Key [11]</TD><TD class=lt>5th byte of AES key</TD><TD>0x28</TD></TR>"
        + "<TR><TD>26</TD><TD class=lt>AES Key [10]</TD><TD class=lt>6th byte of AES key</TD><TD>0xAE</TD></TR>"
        + "<TR><TD>27</TD><TD class=lt>AES Key [9]</TD><TD class=lt>7th byte of AES key</TD><TD>0xD2</TD></TR>"
        + "<TR><TD>28</TD><TD class=lt>AES Key [8]</TD><TD class=lt>8th byte of AES key</TD><TD>0xA6</TD></TR>"
        + "<TR><TD>29</TD><TD class=lt>AES Key [7]</TD><TD class=lt>9th byte of AES key</TD><TD>0xAB</TD></TR>"
        + "<TR><TD>30</TD><TD class=lt>AES Key [6]</TD><TD class=lt>10th byte of AES key</TD><TD>0xF7</TD></TR>"
        + "<TR><TD>31</TD><TD class=lt>AES Key [5]</TD><TD class=lt>11th byte of AES key</TD><TD>0x15</TD></TR>"
        + "<TR><TD>32</TD><TD class=lt>AES Key [4]</TD><TD class=lt>12th byte of AES key</TD><TD>0x88</TD></TR>"
        + "<TR><TD>33</TD><TD class=lt>AES Key [3]</TD><TD class=lt>13th byte of AES key</TD><TD>0x09</TD></TR>"
        + "<TR><TD>34</TD><TD class=lt>AES Key [2]</TD><TD class=lt>14th byte of AES key</TD><TD>0xCF</TD></TR>"
        + "<TR><TD>35</TD><TD class=lt>AES Key [1]</TD><TD class=lt>15th byte of AES key</TD><TD>0x4F</TD></TR>"
        + "<TR><TD>36</TD><TD class=lt>AES Key [0]</TD><TD class=lt>LSB byte of AES key</TD><TD>0x3C</TD></TR>"
        + "<TR><TD>37</TD><TD class=lt>Reserved</TD><TD class=lt>N/A</TD><TD>0x00</TD></TR>"
        + "<TR><TD>&middot;&middot;&middot;</TD><TD class=lt>Reserved</TD><TD class=lt>N/A</TD><TD>0x00</TD></TR>"
        + "<TR><TD>54</TD><TD class=lt>Reserved</TD><TD class=lt>N/A</TD><TD>0x00</TD></TR>"
        + "<TR><TD>55</TD><TD class=lt>Status</TD><TD class=lt>Indicates if the command is successful (0) or not (1)</TD><TD>0x00 (no error)</TD></TR>"
        + "</TABLE>";

    /**
     * Same layout as CONFIG_PARAMS_TABLE, used by the entries whose titles end in 868. Only
     * parameter 7 differs: here it is a plain channel number with default 0x1E, instead of the
     * channel number and map field with default 0x12. Any other row change has to be made in both
     * tables to keep them in step.
     */
    private static final String CONFIG_PARAMS_TABLE_868 = "<H2>Module Configuration Parameters</H2>"
            + "<TABLE>"
            + "<TR><TH>Param #</TH><TH>Definition</TH><TH>Description</TH><TH>Default Value</TH></TR>"
            + "<TR><TD>1</TD><TD class=lt>Device Type</TD><TD class=lt>AP (0x31); RE (0x32); ED (0x33)</TD><TD>0x33</TD></TR>"
            + "<TR><TD>2</TD><TD class=lt>Module Address [3]</TD><TD class=lt>Module Local Address (MSB)</TD><TD>0x00</TD></TR>"
            + "<TR><TD>3</TD><TD class=lt>Module Address [2]</TD><TD class=lt>Module Local Address (2nd bytes)</TD><TD>0x00</TD></TR>"
            + "<TR><TD>4</TD><TD class=lt>Module Address [1]</TD><TD class=lt>Module Local Address (3rd byte)</TD><TD>0x00</TD></TR>"
            + "<TR><TD>5</TD><TD class=lt>Module Address [0]</TD><TD class=lt>Module Local Address (LSB)</TD><TD>0x00</TD></TR>"
            + "<TR><TD>6</TD><TD class=lt>Baud Rate</TD><TD class=lt>Baud Rate Code (default 9.6 kbps)</TD><TD>0x03</TD></TR>"
            + "<TR><TD>7</TD><TD class=lt>Channel Number</TD><TD class=lt>Channel number</TD><TD>0x1E</TD></TR>"
            + "<TR><TD>8</TD><TD class=lt>Reserved</TD><TD class=lt>N/A</TD><TD>0x00</TD></TR>"
            + "<TR><TD>9</TD><TD class=lt>TX Power Level</TD><TD class=lt>The TX output power level code</TD><TD>0x05</TD></TR>"
            + "<TR><TD>10</TD><TD class=lt>Network ID [3]</TD><TD class=lt>Network ID for the module (MSB)</TD><TD>0x00</TD></TR>"
            + "<TR><TD>11</TD><TD class=lt>Network ID [2]</TD><TD class=lt>Network ID for the module (2nd byte)</TD><TD>0x00</TD></TR>"
            + "<TR><TD>12</TD><TD class=lt>Network ID [1]</TD><TD class=lt>Network ID for the module (3rd byte)</TD><TD>0x00</TD></TR>"
            + "<TR><TD>13</TD><TD class=lt>Network ID [0]</TD><TD class=lt>Network ID for the module (LSB)</TD><TD>0x00</TD></TR>"
            + "<TR><TD>14</TD><TD class=lt>Port 0; A/D</TD><TD class=lt>A/D config for GPIO lines (Analog=1; Digital=0)</TD><TD>0x00</TD></TR>"
            + "<TR><TD>15</TD><TD class=lt>Port 0; I/O</TD><TD class=lt>I/O config for GPIO lines (Output=1; Input=0)</TD><TD>0x00</TD></TR>"
            + "<TR><TD>16</TD><TD class=lt>Reserved</TD><TD class=lt>N/A</TD><TD>0x0B</TD></TR>"
            + "<TR><TD>17</TD><TD class=lt>Reserved</TD><TD class=lt>N/A</TD><TD>0x00</TD></TR>"
            + "<TR><TD>18</TD><TD class=lt>Reserved</TD><TD class=lt>N/A</TD><TD>0x00</TD></TR>"
            + "<TR><TD>19</TD><TD class=lt>Pull-up / Pull-down</TD><TD class=lt>PU / PD config for GPIO lines (PU=0; PD=1)</TD><TD>0x00</TD></TR>"
            + "<TR><TD>20</TD><TD class=lt>Tristate</TD><TD class=lt>Tristate config for GPIO lines (PUD=0; Tri=1)</TD><TD>0x00</TD></TR>"
            + "<TR><TD>21</TD><TD class=lt>AES Key [15]</TD><TD class=lt>MSB byte of AES key</TD><TD>0x2B</TD></TR>"
            + "<TR><TD>22</TD><TD class=lt>AES Key [14]</TD><TD class=lt>2nd byte of AES key</TD><TD>0x7E</TD></TR>"
            + "<TR><TD>23</TD><TD class=lt>AES Key [13]</TD><TD class=lt>3rd byte of AES key</TD><TD>0x15</TD></TR>"
            + "<TR><TD>24</TD><TD class=lt>AES Key [12]</TD><TD class=lt>4th byte of AES key</TD><TD>0x16</TD></TR>"
            + "<TR><TD>25</TD><TD class=lt>AES Key [11]</TD><TD class=lt>5th byte of AES key</TD><TD>0x28</TD></TR>"
            + "<TR><TD>26</TD><TD class=lt>AES Key [10]</TD><TD class=lt>6th byte of AES key</TD><TD>0xAE</TD></TR>"
            + "<TR><TD>27</TD><TD class=lt>AES Key [9]</TD><TD class=lt>7th byte of AES key</TD><TD>0xD2</TD></TR>"
            + "<TR><TD>28</TD><TD class=lt>AES Key [8]</TD><TD class=lt>8th byte of AES key</TD><TD>0xA6</TD></TR>"
            + "<TR><TD>29</TD><TD class=lt>AES Key [7]</TD><TD class=lt>9th byte of AES key</TD><TD>0xAB</TD></TR>"
            + "<TR><TD>30</TD><TD class=lt>AES Key [6]</TD><TD class=lt>10th byte of AES key</TD><TD>0xF7</TD></TR>"
            + "<TR><TD>31</TD><TD class=lt>AES Key [5]</TD><TD class=lt>11th byte of AES key</TD><TD>0x15</TD></TR>"
            + "<TR><TD>32</TD><TD class=lt>AES Key [4]</TD><TD class=lt>12th byte of AES key</TD><TD>0x88</TD></TR>"
            + "<TR><TD>33</TD><TD class=lt>AES Key [3]</TD><TD class=lt>13th byte of AES key</TD><TD>0x09</TD></TR>"
            + "<TR><TD>34</TD><TD class=lt>AES Key [2]</TD><TD class=lt>14th byte of AES key</TD><TD>0xCF</TD></TR>"
            + "<TR><TD>35</TD><TD class=lt>AES Key [1]</TD><TD class=lt>15th byte of AES key</TD><TD>0x4F</TD></TR>"
            + "<TR><TD>36</TD><TD class=lt>AES Key [0]</TD><TD class=lt>LSB byte of AES key</TD><TD>0x3C</TD></TR>"
            + "<TR><TD>37</TD><TD class=lt>Reserved</TD><TD class=lt>N/A</TD><TD>0x00</TD></TR>"
            + "<TR><TD>&middot;&middot;&middot;</TD><TD class=lt>Reserved</TD><TD class=lt>N/A</TD><TD>0x00</TD></TR>"
            + "<TR><TD>54</TD><TD class=lt>Reserved</TD><TD class=lt>N/A</TD><TD>0x00</TD></TR>"
            + "<TR><TD>55</TD><TD class=lt>Status</TD><TD class=lt>Indicates if the command is successful (0) or not (1)</TD><TD>0x00 (no error)</TD></TR>"
            + "</TABLE>";

    /**
     * Looks up the fragment by exact, case-sensitive title. HashMap.get returns null for a title
     * with no entry, including a title with the 868 suffix for a command that has no such variant,
     * so callers passing arbitrary titles can check helpEntryExist first.
     */
    public static String getHelp(final String title) {
        return PARAM_HELP.get(title);
    }

    /**
     * Every value put into the map is a concatenated string and so non-null. True here therefore
     * means getHelp returns a fragment rather than null.
     */
    public static boolean helpEntryExist(final String title) {
        return PARAM_HELP.containsKey(title);
    }

    /**
     * Built by double-brace initialisation: an anonymous HashMap subclass whose instance
     * initialiser calls put once per command, run when this field is initialised. The accessor
     * methods above only run after class initialisation finishes, so they see the filled map.
     * Every frame shown starts with 3C and ends with 3E, and every response repeats its request's
     * command code as its second byte.
     */
    private static final Map<String, String> PARAM_HELP = (new HashMap<String, String>() {
        {
            // Addressed send. The four destination address bytes follow the command code MSB
            // first, then LEN and the data. The frame is therefore 8 bytes plus the data: start,
            // command, four address bytes, LEN and end.
            put("Send Data Packet", "<H2>Send Data Packet Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Cmd</TD><TD>Param 1</TD><TD>Param 2</TD><TD>Param 3</TD><TD>Param 4</TD><TD>Param 5</TD><TD>Data</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>21</TD><TD>DestAdr3</TD><TD>DestAdr2</TD><TD>DestAdr1</TD><TD>DestAdr0</TD><TD>LEN</TD><TD>DATA</TD><TD>3E</TD></TR>"
                + "</TABLE><H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Rsp</TD><TD>Param1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>21</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>");

            // The request is only three bytes, 3C 22 3E. The reply carries all 55 parameters
            // between the code and 3E, with Status as parameter 55, so a full reply is 1 + 1 + 55
            // + 1 = 58 bytes. The shared parameter table is appended to explain each position.
            put("Read Non-volatile Configurations",
                "<H2>Read Non-volatile Configurations Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR><TR><TD>3C</TD><TD>22</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>...</TD><TD>Param 55</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>22</TD><TD>DType</TD><TD>...</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>"
                + CONFIG_PARAMS_TABLE);

            // Identical text to the entry above except that CONFIG_PARAMS_TABLE_868 is appended.
            // The frames are the same, so only the description of parameter 7 differs.
            put("Read Non-volatile Configurations 868",
                    "<H2>Read Non-volatile Configurations Command and Response</H2><H3>Command</H3>"
                            + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR><TR><TD>3C</TD><TD>22</TD><TD>3E</TD></TR></TABLE>"
                            + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>...</TD><TD>Param 55</TD><TD>End</TD></TR>"
                            + "<TR><TD>3C</TD><TD>22</TD><TD>DType</TD><TD>...</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>"
                            + CONFIG_PARAMS_TABLE_868);

            // The write sends 54 parameters, one fewer than the read reply, ending at reserved
            // parameter 54. Status, parameter 55, appears only in replies, so a full write frame
            // is 57 bytes. The reply is the four-byte status frame 3C 23 Status 3E.
            put("Write Non-volatile Configurations",
                "<H2>Write Non-volatile Configurations Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>Param 1</TD><TD>...</TD><TD>Param 54</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>23</TD><TD>DType</TD><TD>...</TD><TD>Rsv</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>23</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>" + CONFIG_PARAMS_TABLE);

            // Same write frame as above with the 868 parameter table appended, so the two write
            // entries differ only in how parameter 7 is described.
            put("Write Non-volatile Configurations 868",
                    "<H2>Write Non-volatile Configurations Command and Response</H2><H3>Command</H3>"
                            + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>Param 1</TD><TD>...</TD><TD>Param 54</TD><TD>End</TD></TR>"
                            + "<TR><TD>3C</TD><TD>23</TD><TD>DType</TD><TD>...</TD><TD>Rsv</TD><TD>3E</TD></TR></TABLE>"
                            + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                            + "<TR><TD>3C</TD><TD>23</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>" + CONFIG_PARAMS_TABLE_868);

            // The request names the GPIO line after a fixed 00 byte. The reply echoes both and
            // adds the A/D and I/O configuration values before Status, making an 8-byte reply
            // against a 5-byte request.
            put("Read I/O Configurations",
                "<H2>Read I/O Configurations Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>Param 1</TD><TD>Param 2</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>24</TD><TD>00</TD><TD>GPIO</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>Param 2</TD><TD>Param 3</TD><TD>Param 4</TD><TD>Param 5</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>24</TD><TD>00</TD><TD>GPIO</TD><TD>ADCfg</TD><TD>IOCfg</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>");

            // Same 00 and GPIO request shape as the I/O read, but with code 26. The reply returns
            // the reading as two bytes, ADC1 then ADC2, followed by Status.
            put("Read Analog Voltage Value",
                "<H2>Read Analog Voltage Value Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>Param 1</TD><TD>Param 2</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>26</TD><TD>00</TD><TD>GPIO</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>Param 2</TD><TD>Param 3</TD><TD>Param 4</TD><TD>Param 5</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>26</TD><TD>00</TD><TD>GPIO</TD><TD>ADC1</TD><TD>ADC2</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>");

            // Code 27 reads one input. The reply echoes 00 and GPIO and returns a single DIVal
            // byte plus Status, seven bytes in total.
            put("Read Digital Input Value",
                "<H2>Read Digital Input Value Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>Param 1</TD><TD>Param 2</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>27</TD><TD>00</TD><TD>GPIO</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>Param 2</TD><TD>Param 3</TD><TD>Param 4</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>27</TD><TD>00</TD><TD>GPIO</TD><TD>DIVal</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>");

            // The map key says Output Value while the heading says Outputs, and lookups must use
            // the key text exactly. The request carries 00, the GPIO line and the DOVal to set;
            // the reply carries only Status.
            put("Write Digital Output Value",
                "<H2>Write Digital Outputs Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>Param 1</TD><TD>Param 2</TD><TD>Param 3</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>28</TD><TD>00</TD><TD>GPIO</TD><TD>DOVal</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>28</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>");

            // Plain channel read with no parameters: 3C 29 3E goes out and 3C 29 Chan 3E comes
            // back. Unlike the 868 variant below, this entry appends no channel table.
            put("Read Channel Number",
                "<H2>Read Channel Number Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>29</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>29</TD><TD>Chan</TD><TD>3E</TD></TR></TABLE>");

            // Same frames as the plain channel read, with the DTModule channel table appended.
            // This is why CHANNELS_TABLE must already be assigned when this put runs.
            put("Read Channel Number 868",
                    "<H2>Read Channel Number Command and Response</H2><H3>Command</H3>"
                            + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR>"
                            + "<TR><TD>3C</TD><TD>29</TD><TD>3E</TD></TR></TABLE>"
                            + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                            + "<TR><TD>3C</TD><TD>29</TD><TD>Chan</TD><TD>3E</TD></TR></TABLE>" + CHANNELS_TABLE);

            // The write sends one channel byte with code 2A and gets a status byte back. The
            // channel table is appended here too. This command has a single entry and no 868 key.
            put("Write Channel Number",
                "<H2>Write Channel Number Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>2A</TD><TD>Chan</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>2A</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>" + CHANNELS_TABLE);

            // TX power read and write form a pair, codes 2B and 2C, each moving one TXPower byte.
            // Parameter 9 of the configuration tables carries the same TX Power Level label.
            put("Read TX Power Level",
                "<H2>Read TX Power Level Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>2B</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>2B</TD><TD>TXPower</TD><TD>3E</TD></TR></TABLE>");

            // The request is 3C 2C TXPower 3E, four bytes. The reply has the same length, with
            // Status in place of TXPower.
            put("Write TX Power Level",
                "<H2>Write TX Power Level Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>2C</TD><TD>TXPower</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>2C</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>");

            // Radio state read, code 2D, returns one RState byte with no Status. The write entry
            // below sends the same byte with code 2E.
            put("Read Radio State",
                "<H2>Read Radio State Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>2D</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>2D</TD><TD>RState</TD><TD>3E</TD></TR></TABLE>");

            // Sets the radio state with the RState byte. The reply holds only Status and does not
            // echo RState.
            put("Write Radio State",
                "<H2>Write Radio State Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>2E</TD><TD>RState</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>2E</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>");

            // Ambient RSSI read, code 2F, takes no parameters and returns one RSSI byte with no
            // Status.
            put("Read Ambient RSSI",
                "<H2>Read Ambient RSSI Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>2F</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>2F</TD><TD>RSSI</TD><TD>3E</TD></TR></TABLE>");

            // Restore takes no parameters. Its reply, 3C 30 Status 3E, reports only whether the
            // command succeeded.
            put("Restore Factory Default Configurations",
                "<H2>Restore Factory Default Configurations Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>30</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>30</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>");

            // The reply carries the name as eleven bytes, Name0 to Name10, in parameters 1 to 11,
            // so a full reply is 14 bytes.
            put("Read Device Name",
                "<H2>Read Device Name Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>31</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>...</TD><TD>Param 11</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>31</TD><TD>Name0</TD><TD>...</TD><TD>Name10</TD><TD>3E</TD></TR></TABLE>");

            // The reply holds four firmware bytes, FW3 down to FW0, and no Status byte.
            put("Read Firmware Version",
                "<H2>Read Firmware Version Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>32</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>Param 2</TD><TD>Param 3</TD><TD>Param 4</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>32</TD><TD>FW3</TD><TD>FW2</TD><TD>FW1</TD><TD>FW0</TD><TD>3E</TD></TR></TABLE>");

            // The serial number comes back as four bytes, SN3 first. This is the same
            // highest-index-first order the address and network ID parameters use.
            put("Read Module Serial Number",
                "<H2>Read Module Serial Number Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>33</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>Param 2</TD><TD>Param 3</TD><TD>Param 4</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>33</TD><TD>SN3</TD><TD>SN2</TD><TD>SN1</TD><TD>SN0</TD><TD>3E</TD></TR></TABLE>");

            // Frequency agility read, code 37, returns one CMap byte. Parameter 7 of the non-868
            // configuration table is likewise described as channel number and channel map.
            put("Read Frequency Agility Configurations",
                "<H2>Read Frequency Agility Configurations Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>37</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>37</TD><TD>CMap</TD><TD>3E</TD></TR></TABLE>");

            // Writes the CMap byte with code 38 and answers with Status only.
            put("Write Frequency Agility Configurations",
                "<H2>Write Frequency Agility Configurations Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>38</TD><TD>CMap</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>38</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>");

            // Broadcast differs from Send Data Packet by having no destination address: LEN and
            // DATA follow code 39 directly. The frame is therefore 4 bytes plus the data.
            put("Send Broadcast Packet",
                "<H2>Send Broadcast Packet Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>Param 1</TD><TD>Param 2</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>39</TD><TD>LEN</TD><TD>DATA</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>39</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>");

            // One request, 3C 3A 3E, yields several replies, all with code 3A. The first carries
            // NumMod, and each later reply carries one module address as four bytes, SrcAdr3
            // first. The count frame is four bytes and each address frame is seven.
            put("Read Associated Modules",
                "<H2>Read Associated Modules Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>3A</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response 1</H3><TABLE><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>3A</TD><TD>NumMod</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response 2</H3><TABLE><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>Param 2</TD><TD>Param 3</TD><TD>Param 4</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>3A</TD><TD>SrcAdr3</TD><TD>SrcAdr2</TD><TD>SrcAdr1</TD><TD>SrcAdr0</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>...<BR />Response n</H3><TABLE><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>Param 2</TD><TD>Param 3</TD><TD>Param 4</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>3A</TD><TD>SrcAdr3</TD><TD>SrcAdr2</TD><TD>SrcAdr1</TD><TD>SrcAdr0</TD><TD>3E</TD></TR></TABLE>");

            // Code 3B is followed by the four-byte address of the module to delete, in the same
            // SrcAdr order as the association replies. The reply holds Status.
            put("Delete Associated Module",
                "<H2>Delete Associated Module Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>Param 1</TD><TD>Param 2</TD><TD>Param 3</TD><TD>Param 4</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>3B</TD><TD>SrcAdr3</TD><TD>SrcAdr2</TD><TD>SrcAdr1</TD><TD>SrcAdr0</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>3B</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>");

            // Code 3D takes no parameters. The reply carries a single Count byte and no Status.
            put("Read Associated Module Count",
                "<H2>Read Associated Module Count Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>3D</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>3D</TD><TD>Count</TD><TD>3E</TD></TR></TABLE>");

            // The reset command code is 3C, the same value as the start byte, so the request is 3C
            // 3C 3E and the reply is 3C 3C Status 3E. Code that scans for the start byte has to
            // take the second 3C as the command code.
            put("Reset Module",
                "<H2>Reset Module Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>3C</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>3C</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>");

            // CW output takes both a channel and a TX power byte in one request, code 42. It is
            // the only command here that carries both at once. The reply holds Status.
            put("Output CW Signal",
                "<H2>Output CW Signal Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>Param 1</TD><TD>Param 2</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>42</TD><TD>Chan</TD><TD>TXPower</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>42</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>");

            // Returns the sixteen key bytes, KeyMSB to KeyLSB, as parameters 1 to 16. They come in
            // the same order as parameters 21 to 36 of the configuration tables, and the reply is
            // 19 bytes.
            put("Read AES Key",
                "<H2>Read AES Key Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>43</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>...</TD><TD>Param 16</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>43</TD><TD>KeyMSB</TD><TD>...</TD><TD>KeyLSB</TD><TD>3E</TD></TR></TABLE>");

            // Mirrors the read: code 44 followed by sixteen key bytes, MSB first, makes a 19-byte
            // request. A four-byte status frame answers it.
            put("Write AES Key",
                "<H2>Write AES Key Command and Response</H2><H3>Command</H3>"
                + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>Param 1</TD><TD>...</TD><TD>Param 16</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>44</TD><TD>KeyMSB</TD><TD>...</TD><TD>KeyLSB</TD><TD>3E</TD></TR></TABLE>"
                + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>End</TD></TR>"
                + "<TR><TD>3C</TD><TD>44</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>");

            // The temperature reply splits the value into TempH then TempL before Status, six
            // bytes in all. This is the last put, so a new command's help needs its own put call
            // inside this initialiser block.
            put("Read Module Temperature",
                    "<H2>Read Module Temperature Command and Response</H2><H3>Command</H3>"
                            + "<TABLE><TR><TD>Start</TD><TD>Command</TD><TD>End</TD></TR>"
                            + "<TR><TD>3C</TD><TD>47</TD><TD>3E</TD></TR></TABLE>"
                            + "<H3>Response</H3><TABLE><TR><TD>Start</TD><TD>Response</TD><TD>Param 1</TD><TD>Param 2</TD><TD>Param 3</TD>"
                            + "<TD>End</TD></TR>"
                            + "<TR><TD>3C</TD><TD>47</TD><TD>TempH</TD><TD>TempL</TD><TD>Status</TD><TD>3E</TD></TR></TABLE>");
        }
    });
}
