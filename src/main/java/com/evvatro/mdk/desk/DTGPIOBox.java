/*
 * Builds an eight-pin GPIO expander panel with a shared pull-up/pull-down choice. Each pin gets a
 * type combo plus either a status label with a refresh icon or a pair of Low/High output radios.
 * setGPIOConfig decodes three per-pin bit masks into combo indices, and getGPIOConfig encodes them
 * back into four bytes. refresh stores the module and, for a DTModule, reads each pin according to
 * its selected type. Later refresh-icon clicks and radio changes reuse that stored module to read
 * inputs or write outputs. Changing a type only swaps which controls are shown and disables them
 * until setGPIOConfig or refresh shows them again.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.widget.BitRadioButton;
import com.evvatro.mdk.desk.widget.ByteIndexCombo;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.desk.widget.PartialBorder;
import com.evvatro.mdk.desk.widget.Resettable;
import com.evvatro.mdk.desk.widget.TimeConsumingOp;
import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.param.ADCValue;
import com.evvatro.mdk.module.serial.CommandException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

// Handles the GPIO Expander portion of the configuration panel
public class DTGPIOBox implements Refreshable, Resettable {
	// Reflect byte values in register:
	private static final int ANALOG_INPUT = 0;
	/**
	 * These codes double as combo indices, so the order of gpioTypeStrings must match them, since
	 * getGPIOMask, refresh and the handlers compare getSelectedIndex against these values.
	 */
	private static final int DIGITAL_INPUT_HI_IMP = 1;
	private static final int DIGITAL_INPUT_PU_PD = 2;
	private static final int DIGITAL_OUTPUT = 3;

	/**
	 * Formats a voltage with two decimals, so 3.3 displays as "3.30 Volts".
	 */
	private static final DecimalFormat ANALOG_FORMAT = new DecimalFormat("0.00 Volts");
	/**
	 * Loaded once from the class's own package and shared by all eight refresh labels.
	 */
	private static final ImageIcon REFRESH_ICON = new ImageIcon(DTGPIOBox.class.getResource("refresh-icon-16.png"));

	private JLabel typeLabel = new JLabel("Type");
	private JLabel statusLabel = new JLabel("Status");
	private String[] gpioTypeStrings = new String[]{ "Analog Input", "Digital Input + Hi-imp.", "Digital Input + PU/PD", "Digital Output" };
	/**
	 * Parallel arrays indexed by pin 0 to 7; entry i of each array belongs to GPIO i.
	 */
	private JLabel[] gpioLabels = new JLabel[8];
	private ByteIndexCombo[] gpioTypeCombos = new ByteIndexCombo[8];
	private JLabel[] gpioStatusLabels = new JLabel[8];
	private JLabel[] gpioRefreshLabels = new JLabel[8];
	private JRadioButton[] gpioLowRadios = new JRadioButton[8];
	private JRadioButton[] gpioHighRadios = new JRadioButton[8];
	/**
	 * Each row holds both radios and the status label, and the show helpers make only one set
	 * visible at a time.
	 */
	private Box[] gpioStatusBoxes = new Box[8];
	private JLabel pupdLabel = new JLabel("Internal 20Kohm");
	private BitRadioButton pullUpRadio = new BitRadioButton("Pull-up");
	private BitRadioButton pullDownRadio = new BitRadioButton("Pull-down");
	private Box pupdRadiosBox;
	/**
	 * Holds the eight type combos plus both pull radios, so reset and isChanged treat the per-pin
	 * output radios as live controls rather than configuration.
	 */
	private Resettable[] resettables;

	private Box gpioParamsBox;

	/**
	 * parentConfigBoxes must be non-null and supply a HelpManager, and it is stored first because
	 * the help registration at the end reads it back from the field.
	 */
	public DTGPIOBox(ModuleConfigBoxes parentConfigBoxes) {
		this.parentConfigBoxes = parentConfigBoxes;
		// One listener instance serves all eight combos; the handler finds the pin by comparing
		// the event source.
		ActionListener gpioComboActionListener = new ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)	{
				gpioComboActionPerformed(evt.getSource());
			}
		};
		ActionListener gpioRadioActionListener = new ActionListener()	{
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				gpioRadioActionPerformed(evt.getSource());
			}
		};
		MouseListener gpioRefreshMouseListener = new MouseAdapter()	{
			public void mouseClicked(MouseEvent evt)	{
				gpioRefreshClicked(evt.getSource());
			}
		};
		for (int i = 0; i < 8; i++)	{
			gpioLabels[i] = new JLabel("GPIO " + i);
			gpioTypeCombos[i] = new ByteIndexCombo(gpioTypeStrings);
			gpioStatusLabels[i] = new JLabel("Status Unknown");
			gpioRefreshLabels[i] = new JLabel(REFRESH_ICON);
			gpioLowRadios[i] = new JRadioButton("Low");
			gpioHighRadios[i] = new JRadioButton("High");
			gpioStatusBoxes[i] = LayoutHelpers.spaceHorz(11, LayoutHelpers.horzGlue(), gpioLowRadios[i], gpioStatusLabels[i], gpioHighRadios[i], LayoutHelpers.horzGlue(), gpioRefreshLabels[i]);
			// The first border has a full border; others conjoin above
			gpioStatusBoxes[i].setBorder(i == 0 ? PartialBorder.ALL_SIDES : PartialBorder.NO_TOP);
			// Status labels start hidden; setGPIOConfig or refresh later picks which controls each
			// pin shows.
			gpioStatusLabels[i].setVisible(false);

			// Group the output level radio buttons
			ButtonGroup group = new ButtonGroup();
			group.add(gpioLowRadios[i]);
			group.add(gpioHighRadios[i]);

			gpioTypeCombos[i].addActionListener(gpioComboActionListener);
			gpioRefreshLabels[i].addMouseListener(gpioRefreshMouseListener);
			gpioRefreshLabels[i].setToolTipText("Click to update");
			gpioLowRadios[i].addActionListener(gpioRadioActionListener);
			gpioHighRadios[i].addActionListener(gpioRadioActionListener);
		}

		// Pull-up is the default, which getGPIOConfig encodes as a zero pull byte.
		pullUpRadio.setSelected(true);
		ButtonGroup pupdGroup = new ButtonGroup();
		pupdGroup.add(pullUpRadio);
		pupdGroup.add(pullDownRadio);
		pupdRadiosBox = LayoutHelpers.spaceHorz(5, pullUpRadio, pullDownRadio);
		pupdRadiosBox.setBorder(PartialBorder.ALL_SIDES);
		resettables = new Resettable[]{ gpioTypeCombos[0], gpioTypeCombos[1], gpioTypeCombos[2], gpioTypeCombos[3], gpioTypeCombos[4], gpioTypeCombos[5], gpioTypeCombos[6], gpioTypeCombos[7], pullUpRadio, pullDownRadio };

		Box gpioTypesBox = Box.createVerticalBox();
		// Equal widths make the labels and the status boxes line up as columns across the eight
		// rows.
		LayoutHelpers.matchSize(gpioLabels);
		LayoutHelpers.matchSize(gpioStatusBoxes);
		for (int i = 0; i < 8; i++)	{
			gpioTypesBox.add(LayoutHelpers.spaceHorz(11, gpioLabels[i], gpioTypeCombos[i], gpioStatusBoxes[i]));
		}
		// The header's left strut spans a GPIO label plus 5 pixels, so "Type" sits roughly above
		// the combo column.
		int spaceWidth = gpioLabels[0].getPreferredSize().width + 5;
		// The status header takes a status box's width so the glue before it places it over that
		// column.
		statusLabel.setPreferredSize(new Dimension(gpioStatusBoxes[0].getPreferredSize().width, typeLabel.getPreferredSize().height));
		gpioParamsBox = LayoutHelpers.spaceVert(5, LayoutHelpers.spaceHorz(5, LayoutHelpers.horzStrut(spaceWidth), typeLabel, LayoutHelpers.horzGlue(), statusLabel), gpioTypesBox, LayoutHelpers.vertStrut(6), LayoutHelpers.spaceHorz(5, LayoutHelpers.horzGlue(), pupdLabel, pupdRadiosBox, LayoutHelpers.horzGlue()));
		gpioParamsBox.setBorder(LayoutHelpers.createTitledBorder("GPIO Expander"));

		HelpManager helpManager = this.parentConfigBoxes.getHelpManager();
		for (int i = 0; i < 8; i++)	{
			helpManager.addClient(gpioLabels[i], HelpKeys.GPIO_CONFIG);
			helpManager.addClient(gpioTypeCombos[i], HelpKeys.GPIO_CONFIG);
			helpManager.addClient(gpioStatusBoxes[i], HelpKeys.GPIO_STATE);
		}
		helpManager.addClient(pupdRadiosBox, HelpKeys.PULL_UP_DOWN);
	}

	// Get for parent to place on a panel
	public Box getGPIOParamsBox() {
		return gpioParamsBox;
	}

	// Get methods to read the panel contents
	public byte[] getGPIOConfig() {
		// Each mask has bit i set when pin i's combo holds that type, so a PU/PD input pin appears
		// in none of the three masks.
		byte gpioADMask = getGPIOADMask();
		byte gpioHIMask = getGPIOHIMask();
		byte gpioIOMask = getGPIOIOMask();
		byte gpioUpDown = (byte)(pullUpRadio.isSelected() ? 0 : 1);
		// Byte order is AD, IO, HI, pull, with IO before HI, matching the parameter order of
		// setGPIOConfig.
		return new byte[]{ gpioADMask, gpioIOMask, gpioHIMask, gpioUpDown };
	}

	// Set methods to update the panel contents
	public void setGPIOConfig(byte gpioADMask, byte gpioIOMask, byte gpioHIMask, byte gpioUpDown) {
		// Decoding gives analog priority, then output, then hi-impedance, and a pin with no bit in
		// any mask becomes a PU/PD input; for example, a pin set in both AD and IO shows as
		// analog.
		boolean[] isAnalog = ByteUtilities.bitsToBoolsIndexed(gpioADMask);
		boolean[] isOutput = ByteUtilities.bitsToBoolsIndexed(gpioIOMask);
		boolean[] isHiImp = ByteUtilities.bitsToBoolsIndexed(gpioHIMask);
		for (int i = 0; i < 8; i++)	{
			// Analog / Digital Out / Hi-Impedance In / Pull-Up/Down In:
			byte value = (byte)(isAnalog[i]? ANALOG_INPUT : isOutput[i]? DIGITAL_OUTPUT : isHiImp[i]? DIGITAL_INPUT_HI_IMP : DIGITAL_INPUT_PU_PD);
			gpioTypeCombos[i].setValue(value);
			// Outputs show their radios and every other type shows the status label and refresh
			// icon; both helpers also re-enable controls that a combo change disabled.
			if (isOutput[i]) {
				showRadios(i);
			} else {
				showStatus(i);
			}
		}
		// Only 0 selects pull-up, as getGPIOConfig encodes it. The radios share a group, which
		// ignores a deselect, so each one is set.
		pullUpRadio.setSelected(gpioUpDown == 0);
		pullDownRadio.setSelected(gpioUpDown != 0);
	}

	// Enable or disable this panel by setting all inputs to the supplied state:
	public void enableNonVolatile(boolean nonVol)	{
		// Only the type controls and the pull choice are toggled; status labels, refresh icons and
		// output radios, which act on the live module, keep their state.
		typeLabel.setEnabled(nonVol);
		for (int i = 0; i < 8; i++)	{
			gpioLabels[i].setEnabled(nonVol);
			gpioTypeCombos[i].setEnabled(nonVol);
		}
		pupdLabel.setEnabled(nonVol);
		pupdRadiosBox.setEnabled(nonVol);
		pullUpRadio.setEnabled(nonVol);
		pullDownRadio.setEnabled(nonVol);
		pupdRadiosBox.setEnabled(nonVol);
	}

	// Read a value from the M&S and display it
	private Module module = null;

	/**
	 * The module is kept even when it is not a DTModule, so later clicks and radio changes see the
	 * same object and return early for other types.
	 */
	public void refresh(Module module)	{
		this.module = module;
		if (!(module instanceof DTModule))	{
			return;
		}
		DTModule dtModule = (DTModule)module;
		try {
			// Pins are read 0 to 7 inside one try, so a CommandException on one pin stops the
			// loop, leaves later pins with their earlier display and shows one error box.
			for (int i = 0; i < 8; i++)	{
				switch (gpioTypeCombos[i].getSelectedIndex())	{
				case ANALOG_INPUT:
					// Channel argument 0 with pin i; the returned voltage is shown through
					// ANALOG_FORMAT.
					ADCValue adcValue = dtModule.readADCValue(0, i);
					String adcText = ANALOG_FORMAT.format(adcValue.getVoltageValue());
					gpioStatusLabels[i].setText(adcText);
					showStatus(i);
					break;
				case DIGITAL_INPUT_HI_IMP:
				case DIGITAL_INPUT_PU_PD:
					byte inputValue = dtModule.readDigitalInputValue(0, i);
					String logicText = inputValue == 0? "Logic Low" : "Logic High";
					gpioStatusLabels[i].setText(logicText);
					showStatus(i);
					break;
				case DIGITAL_OUTPUT:
					// The current level is mirrored into the radios, and setSelected does not fire
					// their action listener, so this read does not write the level back to the
					// module.
					byte outputValue = dtModule.readDigitalInputValue(0, i);
					gpioLowRadios[i].setSelected(outputValue == 0);
					gpioHighRadios[i].setSelected(outputValue != 0);
					showRadios(i);
					break;
				}
			}
		} catch (CommandException e) {
			LayoutHelpers.stdErrBox(gpioParamsBox, e);
		}
	}

	/**
	 * Delegates to each Resettable in resettables, leaving the output radios and status text
	 * untouched.
	 */
	public void reset()	{
		for (Resettable resettable : resettables)	{
			resettable.reset();
		}
	}

	/**
	 * Returns true at the first combo or pull radio that reports a change, and false when none
	 * does.
	 */
	public boolean isChanged()	{
		for (Resettable resettable : resettables)	{
			if (resettable.isChanged())	{
				return true;
			}
		}
		return false;
	}
	// Show the status label for a GPIO pin:
	private void showStatus(int pin)	{
		gpioStatusLabels[pin].setVisible(true);
		gpioRefreshLabels[pin].setVisible(true);
		// Re-enables a refresh icon that a type change disabled.
		gpioRefreshLabels[pin].setEnabled(true);
		gpioLowRadios[pin].setVisible(false);
		gpioHighRadios[pin].setVisible(false);
	}
	// Show the output radio buttons for a GPIO pin:
	private void showRadios(int pin)	{
		gpioLowRadios[pin].setVisible(true);
		gpioHighRadios[pin].setVisible(true);
		gpioStatusLabels[pin].setVisible(false);
		gpioRefreshLabels[pin].setVisible(false);
		// Re-enables radios that gpioComboActionPerformed disabled when the type switched to
		// output.
		gpioLowRadios[pin].setEnabled(true);
		gpioHighRadios[pin].setEnabled(true);
	}

	private byte getGPIOADMask()	{
		return getGPIOMask(ANALOG_INPUT);
	}

	private byte getGPIOHIMask()	{
		return getGPIOMask(DIGITAL_INPUT_HI_IMP);
	}

	private byte getGPIOIOMask()	{
		return getGPIOMask(DIGITAL_OUTPUT);
	}

	// Common code for the various types of masks:
	private byte getGPIOMask(int index)	{
		// The array lists pin 7 first and pin 0 last, which is the order passed to booleansToBits.
		boolean[] bools = new boolean[] {
			gpioTypeCombos[7].getSelectedIndex() == index,
			gpioTypeCombos[6].getSelectedIndex() == index,
			gpioTypeCombos[5].getSelectedIndex() == index,
			gpioTypeCombos[4].getSelectedIndex() == index,
			gpioTypeCombos[3].getSelectedIndex() == index,
			gpioTypeCombos[2].getSelectedIndex() == index,
			gpioTypeCombos[1].getSelectedIndex() == index,
			gpioTypeCombos[0].getSelectedIndex() == index };
		return ByteUtilities.booleansToBits(bools);
	}

	// An I/O type was selected, display either radios or a status label:
	private void gpioComboActionPerformed(Object source)	{
		// Only the combo that fired is updated, and the loop stops after it.
		for (int i = 0; i < 8; i++)	{
			if (source != gpioTypeCombos[i])
				continue;
			// Newly shown controls start disabled: output radios are disabled, while inputs get an
			// unknown status and a greyed refresh icon until setGPIOConfig or refresh shows the
			// pin again.
			boolean radios = gpioTypeCombos[i].getSelectedIndex() == DIGITAL_OUTPUT;
			if (radios)	{
				gpioLowRadios[i].setEnabled(false);
				gpioHighRadios[i].setEnabled(false);
			} else	{
				gpioStatusLabels[i].setText("Status Unknown");
				gpioRefreshLabels[i].setEnabled(false);
			}
			gpioLowRadios[i].setVisible(radios);
			gpioHighRadios[i].setVisible(radios);
			gpioStatusLabels[i].setVisible(!radios);
			gpioRefreshLabels[i].setVisible(!radios);
			break;
		}
	}

	// A refresh icon for a GPIO input was clicked, read the input value:
	private void gpioRefreshClicked(Object source)	{
		// Clicks before refresh has supplied a DTModule do nothing.
		if (!(module instanceof DTModule))	{
			return;
		}
		DTModule dtModule = (DTModule)module;
		for (int i = 0; i < 8; i++)	{
			if (source != gpioRefreshLabels[i])	{
				continue;
			}
			// A disabled status label skips the read for that pin.
			if (!gpioStatusLabels[i].isEnabled())	{
				break;
			}
			// Marks the label as busy around the blocking read; the finally block calls finish
			// even after a CommandException.
			TimeConsumingOp.start(gpioStatusLabels[i]);
			ADCValue adcValue;
			try	{
				// Output pins have no case here, and their refresh icons are hidden while in that
				// mode.
				switch (gpioTypeCombos[i].getSelectedIndex())	{
				case ANALOG_INPUT:
					adcValue = dtModule.readADCValue(0, i);
					String adcText = ANALOG_FORMAT.format(adcValue.getVoltageValue());
					gpioStatusLabels[i].setText(adcText);
					break;
				case DIGITAL_INPUT_HI_IMP:
				case DIGITAL_INPUT_PU_PD:
					byte inputValue = dtModule.readDigitalInputValue(0, i);
					String logicText = inputValue == 0? "Logic Low" : "Logic High";
					gpioStatusLabels[i].setText(logicText);
					break;
				}
			} catch (CommandException e) {
				LayoutHelpers.stdErrBox(gpioParamsBox, e);
			} finally	{
				TimeConsumingOp.finish();
			}
			break;
		}
	}

	// A radio button for a GPIO output pin was changed, set the new value:
	private void gpioRadioActionPerformed(Object source)	{
		if (!(module instanceof DTModule))	{
			return;
		}
		DTModule dtModule = (DTModule)module;
		for (int i = 0; i < 8; i++)	{
			// Low writes 0 and High writes 1 to pin i on channel 0, each inside its own busy
			// marker and error box.
			if (source == gpioLowRadios[i])	{
				TimeConsumingOp.start(gpioLowRadios[i]);
				try {
					dtModule.writeDigitalOutputValue(0, i, (byte)0);
				} catch (CommandException e) {
					LayoutHelpers.stdErrBox(gpioParamsBox, e);
				} finally	{
					TimeConsumingOp.finish();
				}
				break;
			} else if (source == gpioHighRadios[i])	{
				TimeConsumingOp.start(gpioHighRadios[i]);
				try {
					dtModule.writeDigitalOutputValue(0, i, (byte)1);
				} catch (CommandException e) {
					LayoutHelpers.stdErrBox(gpioParamsBox, e);
				} finally	{
					TimeConsumingOp.finish();
				}
				break;
			}
		}
	}

	/**
	 * Supplies the HelpManager that the constructor registers every row with.
	 */
	private ModuleConfigBoxes parentConfigBoxes;
}
