package com.evvatro.mdk.desk;

import static com.evvatro.mdk.desk.widget.LayoutHelpers.centerHorz;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.pushToTop;

import com.evvatro.mdk.desk.widget.HexCharFilter;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.desk.widget.TimeConsumingOp;
import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.ProCommands;
import com.evvatro.mdk.module.R2Module;
import com.evvatro.mdk.module.serial.CommandException;
import com.evvatro.mdk.module.serial.R2SerialComm;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;

/**
 * A tab to handle the PRO Diagnostics functions
 */
@SuppressWarnings("serial")
public class ProDiagnosticsTab extends JPanel implements Refreshable {

    /**
     * Null until refresh runs. The submit button stays disabled until refresh receives an
     * R2Module.
     */
    private Module module = null;
    private JTextArea commandsText = new JTextArea(16, 40);
    private JTextArea responsesText = new JTextArea(16, 40);
    private JLabel commandsLabel = new JLabel("Commands");
    private JLabel responsesLabel = new JLabel("Responses");
    private JButton submitButton = new JButton("Submit");
    private Box configBox;

    /**
     * This label and configBox toggle together, so exactly one of them is visible after each
     * refresh.
     */
    private JLabel NO_MODULES_LABEL = new JLabel("No PRO Module Connected.", SwingConstants.CENTER);
    private static final int VSB_POLICY = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
    private static final int HSB_POLICY = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
    private TabbedPane parentTabbedPane;

    /**
     * Initializes the basic UI for this tab
     *
     * @param parentTabbedPane Parent tabbedPane for this tab.
     */
    public ProDiagnosticsTab(TabbedPane parentTabbedPane) {

        this.parentTabbedPane = parentTabbedPane;
        this.setLayout(new BorderLayout());
        this.setBorder(LayoutHelpers.STANDARD_PADDING);

        // This throwaway field only supplies its default font, so both text areas use the same
        // font as a single-line text field.
        JTextField fontSource = new JTextField();
        commandsText.setFont(fontSource.getFont());
        responsesText.setFont(fontSource.getFont());
        responsesText.setEditable(false);

        configBox = LayoutHelpers.spaceVert(11, // Y space
                LayoutHelpers.spaceHorz(5, // X space
                        pushToTop(commandsLabel), new JScrollPane(commandsText, VSB_POLICY, HSB_POLICY)),
                LayoutHelpers.spaceHorz(5,
                        pushToTop(responsesLabel), new JScrollPane(responsesText, VSB_POLICY, HSB_POLICY)),
                centerHorz(submitButton));

        this.add(configBox, BorderLayout.NORTH);
        this.add(NO_MODULES_LABEL, BorderLayout.CENTER);
        // Hidden until refresh receives an R2Module.
        configBox.setVisible(false);

        ((AbstractDocument) (commandsText.getDocument())).setDocumentFilter(new HexCharFilter());

        // Set button listeners
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // This listener runs on the Swing event thread, and start and finish bracket every
                // serial exchange in submit.
                TimeConsumingOp.start(submitButton);
                submit(module);
                TimeConsumingOp.finish();
            }
        });

        // Starts disabled because submit casts the serial link to R2SerialComm, and only refresh
        // with an R2Module enables the button.
        submitButton.setEnabled(false);
    }

    /**
     * Refreshes the UI, sets the module.
     *
     * @param module The newly selected module
     */
    public void refresh(Module module) {
        this.module = module;
        // instanceof is false for null, so a null module hides the commands and disables Submit.
        boolean isR2Module = module instanceof R2Module;
        configBox.setVisible(isR2Module);
        NO_MODULES_LABEL.setVisible(!isR2Module);
        submitButton.setEnabled(isR2Module);
        // Clears responses left over from the previous module.
        responsesText.setText(null);
    }

    /**
     * Submits the commands specified in the command TextArea to the specified R2Module
     */
    public void submit(Module module) {
        // The cast relies on the module being an R2Module, which the button's enabled state tracks
        // through refresh.
        R2SerialComm r2Serial = (R2SerialComm) module.getSerialComm();
        // Clears the previous run so each response line lines up with this run's commands.
        responsesText.setText(null);
        try {
            // Read the commands line by line to send to the module
            BufferedReader in = new BufferedReader(new StringReader(commandsText.getText()));
            String input;
            while ((input = in.readLine()) != null) {
                // Blank lines are skipped and produce no response line, so response lines match
                // non-blank command lines one to one.
                if (input.trim().isEmpty())
                    continue;
                // readOrWrite reads index 2 as the command id, so a line of fewer than three bytes
                // ends the run like a failure.
                byte[] command = ProCommands.toByteArray(input);
                if (command.length < 3)
                    throw new IOException("Command needs at least three bytes: " + input);
                byte[] result = readOrWrite(r2Serial, command);
                responsesText.append(ByteUtilities.toByteString(result) + '\n');
            }
            in.close();

        } catch (IOException e) {
            // A failure stops the loop. Later commands are not sent, and the responses already
            // shown stay above the message.
            responsesText.append(e.getMessage() + '\n');
        } catch (CommandException e) {
            // A command failure likewise ends the run after appending its message.
            responsesText.append(e.getMessage() + '\n');
        }
    }

    /**
     * Determines whether to exec a read or write depending on the command array
     */
    private byte[] readOrWrite(R2SerialComm r2Serial, byte[] command)
            throws CommandException {
        // Look at the command id byte for a read or write command. 0xfe = read, anything else = write
        if (command[2] == (byte) 0xfe) { return r2Serial.read(command); }
        // Any id byte other than 0xfe is sent as a write.
        return r2Serial.write(command);
    }
}
