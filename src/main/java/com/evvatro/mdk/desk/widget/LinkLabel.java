/*
 * Shows underlined blue link text with the URI as its tooltip, and opens that URI in the system
 * browser through java.awt.Desktop when clicked. The label is its own mouse listener, turns red
 * while the button is held, and reports problems through LayoutHelpers message boxes.
 */
package com.evvatro.mdk.desk.widget;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

public class LinkLabel extends JLabel implements MouseListener
{
    private String uri;
    
    public LinkLabel(String label, String uri)
    {
        super(label);
        this.uri = uri;
        // The underline comes from a font derived from the current one, so the family and size
        // stay the same.
        Map<TextAttribute, Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.INPUT_METHOD_UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
        this.setFont(this.getFont().deriveFont(attributes));
        this.setForeground(Color.BLUE);
        this.setToolTipText(uri);
        this.addMouseListener(this);
    }
    
    @Override
    public void mouseClicked(MouseEvent e)
    {
        // A null uri ignores clicks; a platform lacking BROWSE also does nothing; a malformed uri
        // or a failed launch goes to stdErrBox.
        if (uri != null)
        {
            if (!Desktop.isDesktopSupported())
                LayoutHelpers.stdInfoBox(this, "The standard Java method to open \n" + uri + "\n is not supported on this platform.");
            else
            {
                Desktop desktop = Desktop.getDesktop();
                if (desktop.isSupported(Desktop.Action.BROWSE))
                {
                    try
                    {
                        desktop.browse(new URI(uri));
                    }
                    catch (URISyntaxException e1)
                    {
                        LayoutHelpers.stdErrBox(this, e1);
                    }
                    catch (IOException e1)
                    {
                        LayoutHelpers.stdErrBox(this, e1);
                    }
                }
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e){}

    @Override
    public void mouseExited(MouseEvent e){}

    @Override
    public void mousePressed(MouseEvent e)
    {
        this.setForeground(Color.RED);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        // Release restores the constructor's blue, pairing with the red set on press.
        this.setForeground(Color.BLUE);
    }
}
