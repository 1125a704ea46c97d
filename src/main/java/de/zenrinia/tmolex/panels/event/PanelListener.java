package de.zenrinia.tmolex.panels.event;

/**
 * This interface is implemented by all classes which want to listen to changes in a panel.
 */
public interface PanelListener {
	/**
	 * Called once per event; the listener branches on pe.getEventType().
	 */
	public void panelChanged(PanelEvent pe);
}
