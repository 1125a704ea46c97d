package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.util.Selectable;

/**
 * Handle to call different functions to allow for interaction with currently
 * selected items in the given coordinate system.
 */
public abstract class Tool implements Selectable {
    
    /**
     * Constructor.
     * 
     * @param selectables
     *        The objects this tool works on (not used here).
     */
    public Tool(final Selectable[] selectables) {
    }

    /**
     * A tool might be Renderable itself as well as Pickable.
     */
    public abstract Renderable[] getRenderables();
    /**
     * Called when something has been picked.
     */
    public abstract boolean gotPick(final Renderable pick);
    
    /**
     * This is what a tool might do when it gets pressed on and dragged.
     * 
     * @param iX
     *        The horizontal position (in canvas coordinates).
     * @param iY
     *        The vertical position (in canvas coordinates).
     * @return If the mouse should stop calculating pick results.
     */
    public abstract boolean mouseDragged(final int iX, final int iY);

    /**
     * @return A string that should be displayed whenever the action of the
     *         tool is performed, so that the user knows what is going on.
     */
    public abstract String getStatusText();

    /**
     * Tools ignore selection, and isSelected always reports false.
     */
    @Override
    public void setSelected(final boolean fSelected) {
        // Not supported:
    }
    
    public boolean isSelected() {
        return false;
    }
    /**
     * What each index means is defined by the subclass that owns the handles.
     */
    public abstract void setActiveHandle(final int iIndex);
}
