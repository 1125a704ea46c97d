/*
 * Lets the user switch a SigmaSurface between render mode 1 and mode 2, the mode that shows the
 * actual segments, through one checkbox. setSelectables reads the first selected surface into the
 * checkbox, and actionPerformed writes the checkbox state back as a render mode.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SigmaSurfacePropertiesPanel extends PropertiesPanel implements ActionListener{

    private CbCheckBox m_checkboxSegments;
    
    private SigmaSurface m_sigma;

    
    public SigmaSurfacePropertiesPanel(){
        super(SigmaSurface.class);

        m_checkboxSegments = new CbCheckBox(resBCbasics.getString("RB_DISPLAY_ACTUAL_SEGMENTS"));
        
        m_checkboxSegments.addActionListener(this);

        add(m_checkboxSegments);
    }

    /**
     * @see de.zenrinia.cosmobuild.gui.properties.PropertiesPanel#setSelectables(de.zenrinia.cosmovis.util.Selectable[])
     */
    @Override
    public void setSelectables(Selectable[] selectables) {
        // Cleared first so nothing is written to a surface until it has been fully loaded; an
        // empty array or a non-SigmaSurface element throws.
        m_sigma = null;

        // render mode 2 shows the actual segments
        m_checkboxSegments.setSelected(((SigmaSurface)selectables[0]).getRenderMode() == 2);
        // The checkbox can only be used when the surface has both pseudo densities and segments.
        m_checkboxSegments.setEnabled(((SigmaSurface)selectables[0]).hasPseudoDens() && ((SigmaSurface)selectables[0]).hasSegments());
        
        m_sigma = (SigmaSurface)selectables[0];
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Ignores clicks before any surface has been set.
        if(m_sigma == null)
            return;

        if(e.getSource() == m_checkboxSegments){
            // Checked maps to mode 2, unchecked to mode 1.
            m_sigma.setRenderMode(m_checkboxSegments.isSelected() ? 2 : 1);
        }
    }
}
