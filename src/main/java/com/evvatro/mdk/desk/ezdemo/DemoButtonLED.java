/*
 * Makes a checkbox act as a momentary push button while it is enabled and as an LED indicator
 * while it is disabled, by giving the enabled and disabled states different icon pairs loaded from
 * image resources next to the class. Static factories pick the right-side, left-side, pairing or
 * unpressable image sets. Left-button presses and releases on an enabled widget set the selection
 * and the pressed flag and then fire an action. setLatched swaps the LED images used while
 * disabled, and getName reports a help key that follows the enabled and latched state.
 */
package com.evvatro.mdk.desk.ezdemo;

import com.evvatro.mdk.desk.utils.HelpKeys;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

/**
 *  A JCheckBox that looks like a demo button or a demo LED, used as if
 *  it were a button.
 *
 */

public class DemoButtonLED extends JCheckBox
{
	private static final String BTN_RT_OFF			= "btn_rt_off.png";
	private static final String BTN_RT_ON			= "btn_rt_on.png";
	private static final String LED_RT_LATCH_OFF	= "led_rt_latch_off.png";
	private static final String LED_RT_LATCH_ON		= "led_rt_latch_on.png";
	private static final String LED_RT_MOMEN_OFF	= "led_rt_momen_off.png";
	private static final String LED_RT_MOMEN_ON		= "led_rt_momen_on.png";

	private static final String BTN_LT_OFF			= "btn_lt_off.png";
	private static final String BTN_LT_ON			= "btn_lt_on.png";
	private static final String LED_LT_LATCH_OFF	= "led_lt_latch_off.png";
	private static final String LED_LT_LATCH_ON		= "led_lt_latch_on.png";
	private static final String LED_LT_MOMEN_OFF	= "led_lt_momen_off.png";
	private static final String LED_LT_MOMEN_ON		= "led_lt_momen_on.png";

	private static final String PAIR_OFF			= "pair_off.png";
	private static final String PAIR_ON				= "pair_on.png";
	private static final String PAIR_GONE			= "pair_gone.png";

	public static final String ACTION_MOUSED		= "ACTION_MOUSED";

	private boolean pressed				= false;
	private boolean latched				= false;
	private ImageIcon buttonOffIcon;
	private ImageIcon buttonOnIcon;
	private ImageIcon latchOffIcon;
	private ImageIcon latchOnIcon;
	private ImageIcon momenOffIcon;
	private ImageIcon momenOnIcon;

	public static DemoButtonLED createPairButton()
	{
		// Both disabled images are the same, so a disabled pairing button looks the same whether
		// or not it is selected.
		return new DemoButtonLED(PAIR_OFF, PAIR_ON, PAIR_OFF, PAIR_ON, PAIR_GONE, PAIR_GONE);
	}

	public static DemoButtonLED createRightButtonLED()
	{
		DemoButtonLED btn = new DemoButtonLED(
				BTN_RT_OFF,		BTN_RT_ON,
				LED_RT_LATCH_OFF,	LED_RT_LATCH_ON,
				LED_RT_MOMEN_OFF,	LED_RT_MOMEN_ON);
		// Only the right-hand factory sets this tooltip; the other factories leave the tooltip
		// unset.
		btn.setToolTipText("Right-click to change...");
		return btn;
	}

	public static DemoButtonLED createLeftButtonLED()
	{
		return new DemoButtonLED(
				BTN_LT_OFF,		BTN_LT_ON,
				LED_LT_LATCH_OFF,	LED_LT_LATCH_ON,
				LED_LT_MOMEN_OFF,	LED_LT_MOMEN_ON);
	}

        /**
         * Create a button whose pressed image is the same as its released image
         */
	public static DemoButtonLED createUnpressableLeftButtonLED()
	{
		return new DemoButtonLED(
				BTN_LT_OFF,		BTN_LT_OFF,
				LED_LT_LATCH_OFF,	LED_LT_LATCH_ON,
				LED_LT_MOMEN_OFF,	LED_LT_MOMEN_ON);
	}

	/**
	 * The enabled on image repeats the off image, so a press still selects the widget and fires
	 * actions but its look does not change.
	 */
	public static DemoButtonLED createUnpressableRightButtonLED()
	{
		return new DemoButtonLED(
				BTN_RT_OFF,		BTN_RT_OFF,
				LED_RT_LATCH_OFF,	LED_RT_LATCH_ON,
				LED_RT_MOMEN_OFF,	LED_RT_MOMEN_ON);
	}

	public DemoButtonLED(String btnOff, String btnOn
			, String latchOff, String latchOn
			, String momenOff, String momenOn)
	{
		// Each name is resolved by getResource relative to this class's package, so the image
		// files must sit beside the class.
		buttonOffIcon	= new ImageIcon(getClass().getResource(btnOff));
		buttonOnIcon	= new ImageIcon(getClass().getResource(btnOn));
		latchOffIcon	= new ImageIcon(getClass().getResource(latchOff));
		latchOnIcon		= new ImageIcon(getClass().getResource(latchOn));
		momenOffIcon	= new ImageIcon(getClass().getResource(momenOff));
		momenOnIcon		= new ImageIcon(getClass().getResource(momenOn));

		// While enabled it shows the button images, lit when selected or pressed; while disabled
		// it shows the momentary LED images until setLatched changes them. The rollover icon is
		// the off image, so hovering alone never lights it.
		setIcon(buttonOffIcon);
		setSelectedIcon(buttonOnIcon);
		setPressedIcon(buttonOnIcon);
		setDisabledIcon(momenOffIcon);
		setDisabledSelectedIcon(momenOnIcon);
		setRolloverIcon(buttonOffIcon);

		// Size the widget to the button image
		Image img = new ImageIcon(getClass().getResource(btnOff)).getImage();
		// Preferred, minimum and maximum size all equal the off image's pixel size; for example, a
		// 40x30 image fixes the widget at 40x30.
		Dimension size = new Dimension(img.getWidth(null), img.getHeight(null));
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		setMargin(new Insets(0, 0, 0, 0));
		setBorder(null);

		// Hide the standard checkbox decorations
		setOpaque(false);
		setFocusable(false);

		// Left mouse press/release selects/deselects the button, records
		// the pressed state and fires an ACTION_MOUSED action.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event)
			{
				if(isEnabled() && event.getButton() == MouseEvent.BUTTON1) {
					setSelected(true);
					pressed = true;
					// ACTION_MOUSED is sent on both press and release, so listeners tell them
					// apart with isPressed, which is already updated when the action fires. The
					// event id is that of the mouse event itself.
					fireActionPerformed(new ActionEvent(event.getSource(), event.getID(), ACTION_MOUSED));
				}
			}

			@Override
			public void mouseReleased(MouseEvent event)
			{
				if(isEnabled() && event.getButton() == MouseEvent.BUTTON1) {
					setSelected(false);
					pressed = false;
					fireActionPerformed(new ActionEvent(event.getSource(), event.getID(), ACTION_MOUSED));
				}
			}
		});
	}

	public void setLatched(boolean latched)
	{
		this.latched = latched;
		// Only the disabled icons change, so latching alters the look only while the widget is
		// disabled and acting as an LED.
		setDisabledIcon(latched ? latchOffIcon : momenOffIcon);
		setDisabledSelectedIcon(latched ? latchOnIcon : momenOnIcon);
	}

	public boolean isLatched()
	{
		return latched;
	}

	public boolean isPressed()
	{
		return pressed;
	}

	@Override
	public Dimension getMaximumSize()
	{
		// Height is pinned to the preferred height so a layout cannot stretch the widget
		// vertically, while the width comes from the superclass.
		Dimension max = super.getMaximumSize();
		Dimension prf = getPreferredSize();
		return new Dimension(max.width, prf.height);
	}

        /** {@inheritDoc} */
	@Override
	public  String  getName()
	{
		// The help key follows the widget's role: enabled means an input button, and disabled
		// means an output LED, latched or unlatched.
		if (isEnabled()) return HelpKeys.INPUT_BUTTON.toString();
		else if (isLatched()) return HelpKeys.OUTPUT_LATCHED.toString();
		else return HelpKeys.OUTPUT_UNLATCHED.toString();
	}
}
