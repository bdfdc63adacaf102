package com.evvatro.mdk.desk.widget;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;

/**
 * Enable dragging of a scroll region up and down to scroll.
 * Only works with vertical scrolling.
 */
public class VerticalDragScroller implements MouseListener, MouseMotionListener {
    /** Screen y coordinate where the drag began. */
    private int pointDown;

    /** Value of scroll bar when grip was grabbed. */
    private int valueDown;

    /** The scroll pane's viewport. */
    private JViewport viewport;

    /** Access to scroll bar characteristics -- and for changing them. */
    private BoundedRangeModel scrollModel;

    /**
     * Let user move scrollbar by dragging. 
     * @param scrollPane scroll pane whose contents are dragged.
     */
    public VerticalDragScroller(JScrollPane scrollPane) {
        viewport = scrollPane.getViewport();
        scrollModel = scrollPane.getVerticalScrollBar().getModel();
        // Events on the view component do not reach listeners on the viewport; addText hooks a
        // text area directly.
        scrollPane.getViewport().addMouseListener(this);
        scrollPane.getViewport().addMouseMotionListener(this);
    }

    @Override
    public void mousePressed(MouseEvent me) {
        // Screen coordinates stay fixed while the content moves under the pointer, unlike event
        // coordinates, which shift as the view scrolls.
        pointDown = me.getYOnScreen();
        valueDown = scrollModel.getValue();
    }

    @Override
    public void mouseDragged(MouseEvent me) {
        int pointNow = me.getYOnScreen();
        // Content follows the pointer: dragging down 30 pixels from value 100 sets 70, moving the
        // view toward the top.
        scrollModel.setValue(valueDown + pointDown - pointNow);
    }

    /**
     * Replace the text area's own mouse handling with drag scrolling.
     */
    public void addText(JTextArea ta) {
        // This removes every existing listener, including the text area's own caret and selection
        // handling, so mouse selection stops working in it.
        for (MouseListener ml : ta.getMouseListeners()) {
            ta.removeMouseListener(ml);
        }
        for (MouseMotionListener mml : ta.getMouseMotionListeners()) {
            ta.removeMouseMotionListener(mml);
        }

        ta.addMouseListener(this);
        ta.addMouseMotionListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent event) {
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mouseMoved(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

}
