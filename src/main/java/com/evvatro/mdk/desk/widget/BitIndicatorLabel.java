/*
 * A read-only label that shows a fixed prefix followed by Yes or No; setState stores the flag and
 * rebuilds the text, so a prefix of "Busy: " with true shows "Busy: Yes".
 */
package com.evvatro.mdk.desk.widget;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class BitIndicatorLabel extends JLabel {

    private boolean state;
    private String labelText;

    public BitIndicatorLabel(String labelText, boolean state) {
        this.labelText = labelText;
        this.state = state;
        updateText();
    }

    public void updateText() {
        setText(labelText + (state ? "Yes" : "No"));
    }

    public void setState(boolean state) {
        this.state = state;
        updateText();
    }
}
