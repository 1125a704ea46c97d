package de.zenrinia.cosmovis.util;

import de.zenrinia.cosmovis.NavigatableFrame;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

/**
 * Implements a Tabbed Pane with Close Button on every Tab.
 */
public class JTabbedPaneClosable extends JTabbedPane implements MouseListener,
	MouseMotionListener {
    // Images used as icons
    private static ImageIcon m_icon = new ImageIcon(
	    NavigatableFrame.class.getResource("resources/close_small.jpg"));
    private static ImageIcon m_iconHighlight = new ImageIcon(
	    NavigatableFrame.class
		    .getResource("resources/close_small_highlight.jpg"));

    /**
     * Keyed by tab content. Only tabs added through addTab(String, Component) get an entry. Other
     * tabs have no close icon and the null checks below skip them.
     */
    private HashMap<Component, CloseIcon> m_closeIcons;

    /**
     * Private helper class for paint Close Buttons & save mouse position to test
     * if the mouse is "over" the button
     */
    private static class CloseIcon implements Icon {
	/**
	 * Repainted whenever the highlight state flips, so the whole tab row redraws.
	 */
	private JTabbedPane m_parent;
	private boolean m_fHighlight;

	private int m_iX;
	private int m_iY;

	public CloseIcon(JTabbedPane parent) {
	    m_parent = parent;
	    m_fHighlight = false;
	    m_iX = 0;
	    m_iY = 0;
	}

	/**
	 * Records where the icon was last painted. isInside tests against this spot, so before the
	 * first paint the hit area sits at 0,0.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
	    m_iX = x;
	    m_iY = y;

	    if (m_fHighlight) {
		m_iconHighlight.paintIcon(c, g, x, y);
	    } else {
		m_icon.paintIcon(c, g, x, y);
	    }
	}

	/**
	 * Both states report the normal image's size, so switching highlight never changes the tab
	 * layout.
	 */
	public int getIconWidth() {
	    return m_icon.getIconWidth();
	}

	public int getIconHeight() {
	    return m_icon.getIconHeight();
	}

	public boolean isInside(int iX, int iY) {
	    // The hit area is a fixed 10x10 pixels from the painted origin, not the image's own width
	    // and height.
	    boolean fHighlight = (iX >= m_iX) && (iX < m_iX + 10)
		    && (iY >= m_iY) && (iY < m_iY + 10);

	    // Repaints only when the state changes, so plain mouse moves don't redraw the pane each
	    // time.
	    if (fHighlight != m_fHighlight) {
		m_parent.repaint();
	    }

	    m_fHighlight = fHighlight;
	    return m_fHighlight;
	}
    }

    /**
     * Empty Constructor
     */
    public JTabbedPaneClosable() {
	super();

	m_closeIcons = new HashMap<Component, CloseIcon>();

	addMouseMotionListener(this);
	addMouseListener(this);
	setTabLayoutPolicy(SCROLL_TAB_LAYOUT);
    }

    /**
     * Add a new Tab to the Tabbed Pane
     * 
     * @param strTitle
     *            Title of the tab
     * @param component
     *            Component inside of the Tab
     */
    public void addTab(String strTitle, Component component) {
	CloseIcon c = new CloseIcon(this);
	// A component added twice keeps only the newest icon.
	m_closeIcons.put(component, c);
	super.addTab(strTitle, c, component);
    }

    /**
     * Remove a Tab from the Tabbed Pane
     * 
     * @param iIndex
     *            index of the Tab to remove
     */
    public void removeTabAt(int iIndex) {
	// Look up the component before removing, because afterwards the index no longer refers to it.
	m_closeIcons.remove(getComponentAt(iIndex));
	super.removeTabAt(iIndex);
    }

 
    /**
     * Test if the mouse is at the same Position as one of the Close Buttons.
     * If so, remove the Tab from the Tabbed Pane
     */
    public void mouseReleased(MouseEvent e) {
	for (int i = 0; i < getTabCount(); i++) {
	    // isInside also updates the highlight as a side effect.
	    if (m_closeIcons.get(getComponentAt(i)) != null
		    && m_closeIcons.get(getComponentAt(i)).isInside(e.getX(),
			    e.getY())) {
		removeTabAt(i);
		// Stop after one removal. Indexes above i have shifted down, so continuing would skip a
		// tab.
		break;
	    }
	}
    }

    /**
     * Test for every Close Button if the Mouse is over it, if so mark it as
     * highlighted
     */
    public void mouseMoved(MouseEvent e) {
	// Walks all child components. Children without a map entry are skipped.
	for (int i = 0; i < getComponentCount(); i++) {
	    if (m_closeIcons.get(getComponent(i)) != null) {
		m_closeIcons.get(getComponent(i)).isInside(e.getX(), e.getY());
	    }
	}
    }

    // === Unused listener methods ===

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

}
