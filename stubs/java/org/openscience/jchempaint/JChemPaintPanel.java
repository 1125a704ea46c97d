/*
 * Stand-in for the JChemPaint structure editor (org.openscience.jchempaint), which no registry
 * serves; the drawing editor itself is a whole program and is not rebuilt. Written from its only
 * caller, de.zenrinia.tmolex.dialogs.EditorFrame. A plain panel holding the IChemModel and its RenderPanel; the model is shown, not edited.
 */
package org.openscience.jchempaint;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;

import org.openscience.cdk.interfaces.IChemModel;
import org.openscience.jchempaint.io.JCPSaveFileFilter;

public class JChemPaintPanel extends JPanel {

    private final RenderPanel renderPanel;
    private JCPSaveFileFilter saveFileFilter;

    /** guiString, debug, applet and blocked menu items have no meaning for this plain view. */
    public JChemPaintPanel(IChemModel chemModel, String guiString, boolean debug, Object applet, List<?> blocked) {
        super(new BorderLayout());
        renderPanel = new RenderPanel(chemModel);
        renderPanel.setPreferredSize(new Dimension(500, 400));
        add(renderPanel, BorderLayout.CENTER);
    }

    public RenderPanel getRenderPanel() {
        return renderPanel;
    }

    public IChemModel getChemModel() {
        return renderPanel.getChemModel();
    }

    public void setCurrentSaveFileFilter(JCPSaveFileFilter filter) {
        this.saveFileFilter = filter;
    }

    public JCPSaveFileFilter getCurrentSaveFileFilter() {
        return saveFileFilter;
    }

    /** Tells the renderer model's listeners that the structure changed, and redraws. */
    public void structureChanged() {
        renderPanel.getRenderer().getRenderer2DModel().fireChange();
        renderPanel.updateView();
    }
}
