/*
 * Starts the desktop application and builds its main window. main() moves to the Swing event
 * thread, tries to set the system look and feel, and then constructs Main. The constructor reads
 * the version number from a classpath resource before logging the environment, so the log shows
 * that version. It then builds the frame with the modules panel on the west and the tabbed pane in
 * the centre, and adds icons and help key bindings. The tabbed pane and modules panel share the
 * one KnownModulesManager, HelpManager and frame. Closing the window exits only if the tabbed pane
 * allows unsaved changes to be discarded.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.BaseDialog;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.Module;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invokes the start of the application
 */
public class Main {
	
	/**
	 * Static and public, so the whole application sees the value loaded by the constructor; it
	 * stays "0.0.0" only if loading the resource throws an IOException.
	 */
	public static String VERSION = "0.0.0";
	final Logger logger = LoggerFactory.getLogger(Main.class);
	
	private TabbedPane tabbedPane;
	private Container content;
	private ModulesPanel modulesPanel;
	private KnownModulesManager knownModulesManager;
	private JFrame applicationFrame;
	private HelpManager helpManager;
	
	public static void main(String[] args) {
		// Swing components must be created on the event dispatch thread, so the look and feel and
		// the whole Main construction run there.
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				// Each look-and-feel failure is printed and startup carries on with the default
				// look and feel.
				try {
					UIManager.setLookAndFeel(UIManager
											 .getSystemLookAndFeelClassName());
				} catch (ClassNotFoundException e) {
					System.out.println(e);
				} catch (InstantiationException e) {
					System.out.println(e);
				} catch (IllegalAccessException e) {
					System.out.println(e);
				} catch (UnsupportedLookAndFeelException e) {
					System.out.println(e);
				}
				new Main();
			}
		});
	}
	
	public Main() {
		
		// LOAD VERSION NUMBER FOR DISPLAY
		try (InputStream versionStream = this.getClass().getResourceAsStream("version_properties.txt")) {
			Properties versionProps = new Properties();
			versionProps.load(versionStream);
			// getProperty returns null when the key is absent, so a resource without
			// version.number leaves VERSION null rather than "0.0.0".
			VERSION = versionProps.getProperty("version.number");
		} catch (IOException e) {
			logger.error("IOException in Main: "+e);
		}
		
		// LOG ENVIRONMENT FIRST
		showEnv();
		
		applicationFrame = new JFrame(Module.getWindowTitle());
		content = applicationFrame.getContentPane();
		// Order matters here: the tabbed pane takes the managers and frame built just before it,
		// and the modules panel takes the tabbed pane.
		knownModulesManager = new KnownModulesManager();
		helpManager = new HelpManager(applicationFrame);
		tabbedPane = new TabbedPane(knownModulesManager, helpManager, applicationFrame);
		modulesPanel = new ModulesPanel(tabbedPane, applicationFrame);
		// The frame never closes by itself; the listener below ends the application with
		// System.exit only after the discard check passes, and a refusal leaves the window open.
		applicationFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		applicationFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				if(tabbedPane.okToDiscardPossibleModuleChanges()) {
					
					// The focus owner is read before exiting so that a nickname still being typed
					// can be saved by its box.
					Component possibleNicknameField = applicationFrame.getFocusOwner();
					handleUnsavedModuleNickname(possibleNicknameField);
					System.exit(0);
				}
			}
		});
		KnownModulesManager.setErrorParent(applicationFrame);
		content.add(modulesPanel, BorderLayout.WEST);
		
		// All four sizes are passed so the platform can pick the closest icon for each place it
		// draws one.
		List<Image> imageList = new LinkedList<Image>();
		Image icon16 = new ImageIcon(
					this.getClass().getResource("icon_16x16.png")).getImage();
		Image icon32 = new ImageIcon(
					this.getClass().getResource("icon_32x32.png")).getImage();
		Image icon48 = new ImageIcon(
					this.getClass().getResource("icon_48x48.png")).getImage();
		Image icon64 = new ImageIcon(
					this.getClass().getResource("icon_64x64.png")).getImage();
		imageList.add(icon16);
		imageList.add(icon32);
		imageList.add(icon48);
		imageList.add(icon64);
		applicationFrame.setIconImages(imageList);
		
		content.add(tabbedPane);
		// The struts fill the east region, and the south region off Windows, with sizes that
		// differ by platform.
		if (LayoutHelpers.RUNNING_WINDOWS) {
			content.add(LayoutHelpers.vertStrut(700), BorderLayout.EAST);
		} else {
			content.add(LayoutHelpers.vertStrut(800), BorderLayout.EAST);
			content.add(LayoutHelpers.horzStrut(1230), BorderLayout.SOUTH);
		}
		// One action serves both bindings below, Ctrl+H and F1, and both open the extra help.
		Action action = new AbstractAction("Show More Help") {
			public void actionPerformed(ActionEvent e) {
				helpManager.showMoreHelp();
			}
		};
		BaseDialog.mapKeyStrokeToAction(applicationFrame.getRootPane(),
						KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK),
						action);
		BaseDialog.mapKeyStrokeToAction(applicationFrame.getRootPane(),
						KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
						action);
		// A preferred size set on the frame makes pack() use 1215 by 900; passing null to
		// setLocationRelativeTo then centres the frame on screen.
		applicationFrame.setPreferredSize(new Dimension(1215, 900));
		applicationFrame.pack();
		applicationFrame.setLocationRelativeTo(null);
		applicationFrame.setVisible(true);
	}
	
	/**
	 * This method takes as parameter the focused component at the time the user attempts to close the
	 * application, and examines whether this field was the module's nickname field BEFORE allowing
	 * the application to be closed. If so, the containing ModuleItemBox is asked to save the name
	 * if it is new.
	 * @param possibleNicknameField the focused component at the time the user attempts to exit the application
	 */
	private void handleUnsavedModuleNickname(Component possibleNicknameField) {
		// It acts only when the focused component is a JTextField named by HelpKeys.NICKNAME whose
		// direct parent is a ModuleItemBox; any other component, or null, does nothing.
		if(possibleNicknameField instanceof JTextField) {
			String fieldName = possibleNicknameField.getName();
			if(HelpKeys.NICKNAME.toString().equals(fieldName)) {
				// get ModuleItemBox from nickname text field's getParent method
				Container parent = possibleNicknameField.getParent();
				if(parent instanceof ModuleItemBox) {
					ModuleItemBox parentBox = (ModuleItemBox)parent;
					parentBox.saveNameIfNew();
				}
			}
		}
	}
	
	/**
	 * Writes some system properties to the log for debugging
	 */
	public void showEnv() {
		// A new formatter is made on each call; the timestamp comes first, followed by the title
		// with the version loaded earlier.
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		logger.info(df.format(new Date()));
		logger.info(Module.getWindowTitle()+" "+VERSION);
		logger.info("os.name             ="+System.getProperty("os.name"));
		logger.info("os.version          ="+System.getProperty("os.version"));
		logger.info("os.arch             ="+System.getProperty("os.arch"));
		logger.info("java.vm.version     ="+System.getProperty("java.vm.version"));
		logger.info("java.vm.vendor      ="+System.getProperty("java.vm.vendor"));
		logger.info("java.vm.name        ="+System.getProperty("java.vm.name"));
		logger.info("java.library.path   ="+System.getProperty("java.library.path"));
		logger.info("java.ext.dirs       ="+System.getProperty("java.ext.dirs"));
		logger.info("user.name           ="+System.getProperty("user.name"));
		logger.info("user.home           ="+System.getProperty("user.home"));
		logger.info("user.dir            ="+System.getProperty("user.dir"));
		// System.getenv returns null where LOCALAPPDATA is not defined, so the line then logs
		// "null".
		logger.info("localappdata       ="+System.getenv("LOCALAPPDATA"));
	}
}
