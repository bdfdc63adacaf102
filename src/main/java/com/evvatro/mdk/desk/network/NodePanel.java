/*
 * Draws one node of a network diagram as a fixed-size tinted shape, a rectangle for an access
 * point and a circle for the other two kinds, with editing widgets stacked on top of it. The
 * constructor fills a device-type combo and a hex network ID field, then overlays either those
 * widgets (plus an optional frequency label) or a "NO AP!" notice, and registers help keys for the
 * panel and its widgets. The type passed to the constructor is kept in a field that alone drives
 * size and painting, while getDeviceType and getName read the combo, so they follow any edit the
 * user makes.
 */
package com.evvatro.mdk.desk.network;

import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.widget.ByteValueCombo;
import com.evvatro.mdk.desk.widget.ChicletIcon;
import com.evvatro.mdk.desk.widget.HexIntText;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.param.NodeConfiguration;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

/** Widget representing a Node in the Network Diagram. */
public class NodePanel extends JPanel {
    // Only types we support are shown.
    private String[] devNames = {"AP", "ED", "RE"};
    /**
     * Parallel to devNames: entry i of one is the label shown for entry i of the other, so the two
     * arrays must keep the same order and length.
     */
    private byte[] devValues = {NodeConfiguration.DEVICE_AP, NodeConfiguration.DEVICE_ED,
                                NodeConfiguration.DEVICE_RE};
    private ByteValueCombo devTypeCombo = new ByteValueCombo(devNames, devValues);
    private HexIntText networkText = new HexIntText();
    private byte deviceType;
    private HelpManager helpManager;
    private JLabel freqLabel = null;

    public NodePanel(byte deviceType, int networkID, Module.Freq freq, HelpManager helpManager) {
        this.deviceType = deviceType;
        this.helpManager = helpManager;
        devTypeCombo.setValue(deviceType);
        networkText.setIntValue(networkID);
        // Left transparent so the area outside the painted ellipse or rectangle shows the parent
        // diagram instead of a filled box.
        setOpaque(false);
        {
            freqLabel = ChicletIcon.createIconLabel(Module.Type.DT, freq);
        }
        // OverlayLayout stacks every child at the same spot, so the widget box sits on top of the
        // shape drawn by paintComponent.
        setLayout(new OverlayLayout(this));
        // A type of 0 gets only the warning label; the combo and network field are not added, yet
        // they are still registered with the help manager below.
        if (deviceType == 0) {
            add(LayoutHelpers.centerHorz(new JLabel("NO AP!")));
        } else {
            add(createWidgetBox());
        }

        // Show help under current mouse location
        helpManager.addClient(this, HelpKeys.NODE_ED);
        helpManager.addClient(devTypeCombo, HelpKeys.NODE_TYPE);
        helpManager.addClient(networkText, HelpKeys.NODE_NETWORK_ID);
    }

    @Override
    public String getName() {
        // Field initializers run only after the JPanel constructor returns, so a call made during
        // superclass construction finds the combo still null and falls back to the default name.
        if (devTypeCombo == null) {
            return super.getName();
        } else {
            // Maps the combo's current value, not the deviceType field, to a help key name; any
            // other value falls through to the ED key.
            switch (devTypeCombo.getValue()) {
                case NodeConfiguration.DEVICE_AP:
                    return HelpKeys.NODE_AP.toString();
                case NodeConfiguration.DEVICE_RE:
                    return HelpKeys.NODE_RE.toString();
                case NodeConfiguration.DEVICE_ED:
                    return HelpKeys.NODE_ED.toString();
            }
        }
        return HelpKeys.NODE_ED.toString();
    }

    /**
     * Read from the combo, so this returns the user's choice, which can differ from the type used
     * to size and paint the panel.
     */
    public byte getDeviceType() {
        return devTypeCombo.getValue();
    }

    public int getNetworkID() {
        return networkText.getIntValue();
    }

    // ===== Skinning code =====

    private static final Dimension SIZE_AP = new Dimension(100, 90);
    private static final Dimension SIZE_ED = new Dimension(90, 90);
    private static final Dimension SIZE_RE = new Dimension(80, 80);
    private static final int BORDER_WIDTH = 10;
    private static final float STROKE_WIDTH = 6.0f;
    /**
     * Half of the stroke lies outside a shape's outline, so insetting by 3 + 1 = 4 pixels keeps
     * the 6-pixel stroke inside the component with one pixel to spare.
     */
    private static final float INSET = STROKE_WIDTH / 2 + 1;

    @Override
    public Dimension getPreferredSize() {
        // Any unlisted type, including 0 for the no-AP case, gets the access-point size of 100 x
        // 90.
        switch (deviceType) {
            default:
            case NodeConfiguration.DEVICE_AP:
                return SIZE_AP;
            case NodeConfiguration.DEVICE_RE:
                return SIZE_RE;
            case NodeConfiguration.DEVICE_ED:
                return SIZE_ED;
        }
    }

    /**
     * Minimum and maximum both equal the preferred size, so layouts cannot stretch or shrink the
     * node and the fixed shapes below always fit it.
     */
    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Children overlap under OverlayLayout, so Swing is told not to assume they can be painted
     * independently.
     */
    @Override
    public boolean isOptimizedDrawingEnabled() {
        return false;
    }

    private static final Color AP_BACK = new Color(0xFFDDAA);
    private static final Color ED_BACK = new Color(0xAADDFF);
    private static final Color RE_BACK = new Color(0xAAFFDD);
    private static final Color NO_BACK = Color.WHITE;
    private static final Color AP_FORE = new Color(0x775533);
    private static final Color ED_FORE = new Color(0x335577);
    private static final Color RE_FORE = new Color(0x337755);
    private static final Color NO_FORE = Color.GRAY;

    /**
     * For 100 x 90 with inset 4 this is a 92 x 82 rectangle at (4, 4); the ED circle is 82 x 82
     * and the RE circle 72 x 72.
     */
    private static final Rectangle2D AP_SHAPE = new Rectangle2D.Float(INSET, INSET,
                                                                      SIZE_AP.width - INSET * 2,
                                                                      SIZE_AP.height - INSET * 2);
    private static final Ellipse2D ED_SHAPE = new Ellipse2D.Float(INSET, INSET,
                                                                  SIZE_ED.width - INSET * 2,
                                                                  SIZE_ED.height - INSET * 2);
    private static final Ellipse2D RE_SHAPE = new Ellipse2D.Float(INSET, INSET,
                                                                  SIZE_RE.width - INSET * 2,
                                                                  SIZE_RE.height - INSET * 2);
    private static final Stroke STROKE = new BasicStroke(STROKE_WIDTH, BasicStroke.CAP_BUTT,
                                                         BasicStroke.JOIN_MITER);

    @Override
    public void paintComponent(Graphics g) {
        Shape shape;
        Color back;
        Color fore;
        switch (deviceType) {
            case NodeConfiguration.DEVICE_AP:
                shape = AP_SHAPE;
                back = AP_BACK;
                fore = AP_FORE;
                break;
            case NodeConfiguration.DEVICE_RE:
                shape = RE_SHAPE;
                back = RE_BACK;
                fore = RE_FORE;
                break;
            case NodeConfiguration.DEVICE_ED:
                shape = ED_SHAPE;
                back = ED_BACK;
                fore = ED_FORE;
                break;
            // An unknown type is drawn as the access-point rectangle in white with a gray outline.
            default:
                shape = AP_SHAPE;
                back = NO_BACK;
                fore = NO_FORE;
                break;
        }
        Graphics2D graphics = (Graphics2D) g;
        // Antialiasing smooths the ellipse edges; fill comes before draw so the outline stroke
        // lies on top of the background.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        graphics.setColor(back);
        graphics.fill(shape);
        graphics.setColor(fore);
        graphics.setStroke(STROKE);
        graphics.draw(shape);
    }

    private Box createWidgetBox() {
        Box box = null;
        // createIconLabel may give null, in which case only the combo and network field are
        // stacked.
        if (freqLabel == null) {
            box = LayoutHelpers.spaceVert(5, devTypeCombo, new Component[]{networkText});
        } else {
            // Made opaque so its own background paints over the tinted shape beneath it.
            freqLabel.setOpaque(true);
            box = LayoutHelpers.spaceVert(5, freqLabel, new Component[]{devTypeCombo, networkText});
        }
        // The 10-pixel empty border keeps the widgets clear of the 6-pixel stroke near the edges.
        box.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH,
                                                      BORDER_WIDTH));
        return box;
    }
}
