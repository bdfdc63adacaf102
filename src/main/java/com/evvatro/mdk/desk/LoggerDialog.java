package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.serial.CommLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A dialog box for viewing communication logging. Logged text is shown
 * while the dialog is visible.
 */
public class LoggerDialog extends JDialog implements CommLogger {
	private Module module;
	private JTextArea textArea = new JTextArea();
	private JButton clearButton = new JButton("Clear");
	private JButton closeButton = new JButton("Close");
	private KnownModulesManager knownModulesManager;
	
	/**
	 * Creates the dialog box.
	 * @param parent A component whose containing frame is set as the dialog
	 * box's parent.
	 * @param module The Module for which communications are logged to this
	 * dialog box. When the dialog is closed, the module's comm logger is cleared.
	 * @param knownModulesManager the KnownModulesManager object to be used in the
	 * dialog for accessing stored module nicknames.
	 */
	public LoggerDialog(Component parent, Module module, KnownModulesManager knownModulesManager) {
		// Non-modal (false), so the main window stays usable while the log is open.
		super(JOptionPane.getFrameForComponent(parent), false);
		this.knownModulesManager = knownModulesManager;
		this.module = module;
		updateTitle();
		setLayout(new BorderLayout());
		// Borrows a fresh JTextField's font so the log text matches the look and feel's field font
		// rather than the text area default.
		textArea.setFont(new JTextField().getFont());
		textArea.setEditable(false);
		add(new JScrollPane(textArea));
		add(createButtonBox(),BorderLayout.SOUTH);
		setSize(647, 400);
		setLocationRelativeTo(null);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clear();
				// Ctrl+Clear empties the log and then writes the environment into it. The dialog
				// is visible at this point, so append keeps the text.
				if((evt.getModifiers() & ActionEvent.CTRL_MASK) > 0)
					showEnv();
			}
		});
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Hiding does not fire windowClosing, so the module keeps this dialog as its
				// logger. Text appended while hidden is dropped.
				setVisible(false);
			}
		});
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Only the window's own close control detaches this logger from the module.
				clearCommLogger();
			}
		});
	}
	
	private void clearCommLogger() {
		module.setCommLogger(null);
	}
	
	public void clear() {
		textArea.setText(null);
	}
	
	public boolean moduleIsConnected() {
		return module.isConnected();
	}
	
	public int getModuleAddress() {
		return module.getLocalAddress();
	}
	
	public void updateTitle() {
		// The moniker is read on each call, so the title shows a changed nickname only after this
		// is called again.
		setTitle("Serial Commands for " + knownModulesManager.getMoniker(module) +
							" on " + module.getPortName());
	}
	
	public void showEnv() {
		append("java.library.path=" + System.getProperty("java.library.path") + "\n");
		append("os.name=" + System.getProperty("os.name") + "\n");
		append("os.version=" + System.getProperty("os.version") + "\n");
		append("os.arch =" + System.getProperty("os.arch") + "\n");
		append("java.vm.version=" + System.getProperty("java.vm.version") + "\n");
		append("java.vm.vendor=" + System.getProperty("java.vm.vendor") + "\n");
		append("java.vm.name=" + System.getProperty("java.vm.name") + "\n");
		append("java.ext.dirs=" + System.getProperty("java.ext.dirs") + "\n");
		append("user.home=" + System.getProperty("user.home") + "\n");
		append("user.dir=" + System.getProperty("user.dir") + "\n");
	}
	
	public void append(String s) {
		// Text arriving while the dialog is hidden is discarded, not buffered.
		if(isVisible())
			textArea.append(s);
	}
	
	private Box createButtonBox() {
		// Leading glue pushes both buttons to the right edge with 11 px between items.
		Box box = LayoutHelpers.spaceHorz(11,
										  LayoutHelpers.horzGlue(), clearButton, closeButton);
		box.setBorder(LayoutHelpers.STANDARD_PADDING);
		return box;
	}
}
