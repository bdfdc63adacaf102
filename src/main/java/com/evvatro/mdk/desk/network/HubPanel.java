/*
 * Lays out one access-point panel and up to four range-extender panels in three stacked rows and
 * paints a white, black-outlined oval behind them. NetworkPanel calls clear, then addAP, then
 * addRE with counts 1 to 4. addAP must come first, because it adds the padding struts that the
 * first two addRE cases take out. The oval is painted only while an AP panel is set.
 */
package com.evvatro.mdk.desk.network;

import com.evvatro.mdk.desk.widget.LayoutHelpers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Draws the center of the network, the access point and its range
 * extenders, inside an oval.
 */
public class HubPanel extends Box {

   private Box upperREBox = Box.createHorizontalBox();
   private Box centerBox = Box.createHorizontalBox();
   private Box lowerREBox = Box.createHorizontalBox();

   private NetworkPanel parentPanel;

   public HubPanel(NetworkPanel parentPanel) {
      super(BoxLayout.Y_AXIS);
      this.parentPanel = parentPanel;
      setBorder(BorderFactory.createEmptyBorder(
         BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH));
      add(upperREBox);
      add(centerBox);
      add(lowerREBox);

      parentPanel.getHelpManager();
   }

   /**
    * Nulling apNodePanel stops paintComponent from drawing the oval until the next addAP.
    */
   public void clear() {
      apNodePanel = null;
      upperREBox.removeAll();
      centerBox.removeAll();
      lowerREBox.removeAll();
      validate();
      repaint();
   }

   private NodePanel apNodePanel = null;

   /**
    * Builds the centre row as strut (index 0), AP (index 1), strut (index 2), and puts one
    * vertical strut in each outer row so those rows keep their height with no RE.
    */
   public void addAP(NodePanel apNodePanel) {
      this.apNodePanel = apNodePanel;
      upperREBox.add(LayoutHelpers.vertStrut(VERT_PAD));
      centerBox.add(LayoutHelpers.horzStrut(HORZ_PAD));
      centerBox.add(apNodePanel);
      centerBox.add(LayoutHelpers.horzStrut(HORZ_PAD));
      lowerREBox.add(LayoutHelpers.vertStrut(VERT_PAD));
      validate();
      repaint();
   }

   /**
    * reCount is the number of REs including this one. The first RE replaces the right strut, so
    * the row reads strut, AP, RE. The second replaces the left strut, giving RE, AP, RE. The third
    * and fourth go after the struts in the upper and lower rows. Any other count adds nothing but
    * still revalidates.
    */
   public void addRE(NodePanel reNodePanel, int reCount) {
      switch(reCount) {
         case 1: centerBox.remove(2);
                 centerBox.add(reNodePanel);
                 break;
         case 2: centerBox.remove(0);
                 centerBox.add(reNodePanel, 0);
                 break;
         case 3: upperREBox.add(reNodePanel);
                 break;
         case 4: lowerREBox.add(reNodePanel);
                 break; }
      validate();
      repaint();
   }

   private static final float STROKE_WIDTH = 5f;
   /**
    * About half of the 5-pixel stroke falls outside the ellipse path, so insetting the frame by
    * 3.5 pixels keeps the outline inside the panel.
    */
   private static final float INSET = STROKE_WIDTH*0.7f;
   private Stroke OVAL_STROKE = new BasicStroke(STROKE_WIDTH);
   private Ellipse2D.Double ellipse = new Ellipse2D.Double();

   @Override
   protected void paintComponent(Graphics g) {
      if(apNodePanel==null) return;

      Graphics2D graphics = (Graphics2D)g;
      // Color and stroke are put back at the end so later painting with this Graphics does not
      // keep the wide black stroke.
      Color savedColor = graphics.getColor();
      Stroke savedStroke = graphics.getStroke();

      graphics.setStroke(OVAL_STROKE);
      graphics.setRenderingHint(
         RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      Dimension size = getSize();
      // For a 200x100 panel the frame is (3.5, 3.5, 193, 93).
      ellipse.setFrame(
         INSET,
         INSET,
         size.width-2*INSET,
         size.height-2*INSET);
      // The fill comes before the outline so the white does not cover the border. The child panels
      // paint afterwards, on top of the oval.
      graphics.setColor(Color.WHITE);
      graphics.fill(ellipse);
      graphics.setColor(Color.BLACK);
      graphics.draw(ellipse);
      graphics.setColor(savedColor);
      graphics.setStroke(savedStroke); }

   private static final int BORDER_WIDTH = 10;

   /**
    * Heights of the struts in the upper and lower rows; HORZ_PAD is the width of the centre-row
    * struts.
    */
   private static final int VERT_PAD = 30;
   private static final int HORZ_PAD = 30; }
