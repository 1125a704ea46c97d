/*
 * Menu built from a panel of items in a ring layout; opening fades the panel's alpha and zoom to 1
 * and closing fades both to 0, and action toggles between the two when the source is the centre
 * button.
 */
package de.zenrinia.cosmovis.y;

public class YRingMenu extends YContainer {
	private YButton m_buttonCenter;
	private YPanel m_panelButtons;

	private boolean m_fOpen;
	
	public YRingMenu(String strName) {
		m_buttonCenter = new YButton(strName);
		// The ring's minimum radius is the centre button's width.
		m_panelButtons = new YPanel(new YRingLayout(m_buttonCenter.getWidth()));

		add(m_panelButtons);
		
		// Starts closed at once: a zero duration sets the panel's alpha and zoom to 0 immediately.
		close(0);
	}
	
	public void open() {
		open(100);
	}
	
	public void close() {
		close(500);
	}
	
	public void open(int iMillis) {
		m_fOpen = true;
		m_panelButtons.fadeAlpha(1, iMillis);
		m_panelButtons.fadeZoom(1, iMillis);
	}
	
	public void close(int iMillis) {
		m_fOpen = false;
		// Alpha reaches 0 in half the time zoom does, so the items vanish before they fully
		// collapse.
		m_panelButtons.fadeAlpha(0, iMillis / 2);
		m_panelButtons.fadeZoom(0, iMillis);
	}
	
	public void action(YComponent source) {
		super.action(source);
		
		if(source == m_buttonCenter) {
			if(!m_fOpen) {
				open();
			} else {
				close();
			}
		}
	}
	
	public boolean isOpen() {
		return m_fOpen;
	}
	
	public void addItem(YComponent component) {
		m_panelButtons.add(component);
	}
	
	public void removeItem(YComponent component) {
		m_panelButtons.remove(component);
	}
	
	public void mouseLeft(int iX, int iY) {
		super.mouseLeft(iX, iY);
		
		// Leaving the menu while it is open closes it and notifies the listeners.
		if(!isOpen()) {
			return;
		}
		
		close();
		fireActionEvent();
	}

	public String toString() {
		return "YRingMenu '" + m_buttonCenter.getText() + "' (" + hashCode() + ")";
	}
}
