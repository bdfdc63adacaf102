/*
 * Builds a vertical panel of three collapsible sections holding contact details, documentation
 * links and the program title and version, each a DropCheck over an indented box. Every
 * documentation box is built with the panel. refresh hides all of them and points the
 * documentation DropCheck at the box for the module's type, or at a blank box when there is no
 * module. The constructor calls refresh(null), so the blank box is the first choice.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.widget.DropCheck;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.desk.widget.LinkLabel;
import com.evvatro.mdk.module.Module;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

// Provide access to contact, documentation and about information
public class LinkPanel extends Box implements Refreshable {
	public LinkPanel() {
		super(BoxLayout.Y_AXIS);
		// The box fields already exist here, because field initializers run before the constructor
		// body even though they are declared below.
		contactCheck = new DropCheck("Contact Corvane", contactBox, true);
		documentCheck = new DropCheck("Documentation", dtDocumentBox, true);
		aboutCheck = new DropCheck("About", aboutBox, true);
		// Each per-type document box sits in the layout under its own indent, so refresh only has
		// to choose which one documentCheck uses.
		LayoutHelpers.spaceVert(this, 1, LayoutHelpers.leftJustify(contactCheck), indent(contactBox), LayoutHelpers.leftJustify(documentCheck), indent(r2DocumentBox), indent(dtDocumentBox), indent(prDocumentBox), indent(praDocumentBox), indent(prcDocumentBox), LayoutHelpers.leftJustify(aboutCheck), indent(aboutBox));
		refresh(null);
	}
	@Override
	public void refresh(Module module)	{
		// All type boxes are hidden first, so a box shown for an earlier module type does not stay
		// on screen.
		prDocumentBox.setVisible(false);
		praDocumentBox.setVisible(false);
		prcDocumentBox.setVisible(false);
		r2DocumentBox.setVisible(false);
		dtDocumentBox.setVisible(false);
		if (module != null)	{
			// A type with no case leaves documentCheck on its previous box.
			switch (module.getType())	{
				case R2:
					documentCheck.setBox(r2DocumentBox);
					break;
				case PR:
					documentCheck.setBox(prDocumentBox);
					break;
				case DT:
					documentCheck.setBox(dtDocumentBox);
					break;
				case PR_A:
					documentCheck.setBox(praDocumentBox);
					break;
				case PRC:
					documentCheck.setBox(prcDocumentBox);
					break;
			}
		} else {
			// No module selects the blank spacer box.
			documentCheck.setBox(noDocumentBox);
		}
	}
	// Add an indent to a panel for display under a drop-down:
	private Box indent(Box contents)	{
		// Places an INDENT-pixel strut, 5 pixels, before the contents in a horizontal box.
		Box box = Box.createHorizontalBox();
		box.add(LayoutHelpers.horzStrut(INDENT));
		box.add(contents);
		return box;
	}
	// A contact box for telephone, Web and E-mail information:
	private Box createContactBox()	{
		// Only the web entry is a clickable LinkLabel; the email and phone entries are plain
		// labels.
		return LayoutHelpers.spaceVert(6, new LinkLabel("www.corvane.example", "http://www.corvane.example/"), new JLabel("techsupport@corvane.example"), new JLabel("Phone (US): +1 555 010 0100"), new JLabel("Phone (International): +1 555 010 0199"));
	}
	// DT documentation with links to relevant documents:
	private Box createDTDocumentBox()	{
		// Each link joins this base with a document file name.
		String file_location = "https://corvane.example/wp/wp-content/uploads/";

		return LayoutHelpers.spaceVert(6, new LinkLabel("DT 900 Series Wireless Data Guide", file_location + "hum-900-dt.pdf"), new LinkLabel("DT 868 Series Wireless Data Guide", file_location + "hum-868-dt.pdf"), new LinkLabel("DT Series MDEV User's Guide", file_location + "mdev-fff-dt.pdf"), new LinkLabel("DT Series EVM User's Guide", file_location + "evm-fff-dt.pdf"));
	}
	// R2 documentation with links to relevant documents:
	private Box createR2DocumentBox()	{
		String file_location = "https://www.corvane.example/resources/data-guides/";
		return LayoutHelpers.spaceVert(6, new LinkLabel("R250 Series Wireless Data Guide", file_location + "trm-915-r250.pdf"));
	}
	// PR documentation with links to relevant documents:
	private Box createPRDocumentBox()	{
		String file_location = "https://corvane.example/wp/wp-content/uploads/";

		// The addressing-modes link carries its own full address instead of using file_location.
		return LayoutHelpers.spaceVert(6, new LinkLabel("HumPRO\u2122 900 Series Wireless Data Guide", file_location + "hum-900-pro.pdf"), new LinkLabel("HumPRO\u2122 868 Series Wireless Data Guide", file_location + "hum-868-pro.pdf"), new LinkLabel("HumPRO\u2122 Series MDS User's Guide", file_location + "mdev-fff-pro.pdf"), new LinkLabel("HumPRO\u2122 Series Addressing Modes Guide", "https://www.corvane.example/resources/documents/rg-00105.pdf"));
	}
	// PR-A documentation with links to relevant documents:
	private Box createPRADocumentBox()	{
		String file_location = "https://corvane.example/wp/wp-content/uploads/";

		return LayoutHelpers.spaceVert(6, new LinkLabel("HumPRO-A\u2122 900 Series Wireless Data Guide", file_location + "hum-a-fff-pro.pdf"), new LinkLabel("HumPRO\u2122 Series MDS User's Guide", file_location + "mdev-fff-pro.pdf"), new LinkLabel("HumPRO\u2122 Series Addressing Modes Guide", "https://www.corvane.example/resources/documents/rg-00105.pdf"));
	}
	// PRC documentation with links to relevant documents:
	private Box createPRCDocumentBox()	{
		String file_location = "https://corvane.example/wp/wp-content/uploads/";

	return LayoutHelpers.spaceVert(6, new LinkLabel("HumPRC (868) Wireless Data Guide", file_location + "hum-868-prc.pdf"), new LinkLabel("HumPRC (900) Wireless Data Guide", file_location + "hum-900-prc.pdf"), new LinkLabel("HumPRC MDS User's Guide", file_location + "mdev-fff-prc.pdf"), new LinkLabel("HumPRC Range Test Quick Start Guide", file_location + "qsr-mdev-fff-prc.pdf"));
}
	/**
	 * A NoClassDefFoundError while building ManualUpdater is caught, and the box then shows only
	 * the title and version, without the update-check label.
	 */
	private Box createAboutBox()	{
		try {
			ManualUpdater updater = new ManualUpdater();
			return LayoutHelpers.spaceVert(6, new JLabel(Module.getWindowTitle()), new JLabel("Version " + Main.VERSION), updater.getCheckLabel());		
		} catch (NoClassDefFoundError e) {
			return LayoutHelpers.spaceVert(6, new JLabel(Module.getWindowTitle()), new JLabel("Version " + Main.VERSION));
		}

	}
	private Box contactBox = createContactBox();
	private Box r2DocumentBox = createR2DocumentBox();
	private Box dtDocumentBox = createDTDocumentBox();
	private Box  prDocumentBox = createPRDocumentBox();
	private Box  praDocumentBox = createPRADocumentBox();
	private Box  prcDocumentBox = createPRCDocumentBox();
	// Blank document box for panel before a module type selected:
	private Box noDocumentBox = LayoutHelpers.spaceVert(6, LayoutHelpers.vertStrut(11));
	private Box aboutBox = createAboutBox();
	private DropCheck contactCheck;
	private DropCheck documentCheck;
	private DropCheck aboutCheck;
	/**
	 * Static, so it is set before the instance initializers that call indent run.
	 */
	private static final int INDENT = 5;
}
