package de.zenrinia.cosmobuild.gui.event;

/**
 * The callback interface.
 */
public interface PlotListener
{
  /**
   * This method gets called when something has changed in a plot.
   * @param e The PlotEvent.
   */
  public void plotChanged(PlotEvent e);
}
