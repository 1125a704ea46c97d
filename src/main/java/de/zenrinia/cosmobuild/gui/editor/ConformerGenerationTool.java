/*
 * Adds a ring menu to the transform tool for choosing which rotation steps a rotatable bond may
 * take. There is one toggle button for each of RotatableBond.MAX_ROTATIONS evenly spaced angles.
 * setAddRotationBond loads the bond's flags into the buttons and opens the menu. When the menu
 * closes, action writes the button states back to that bond, announces the change and clears the
 * bond. While the menu is open, gotPick reports no pick.
 */
package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.RotatableBond;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.util.Selectable;
import de.zenrinia.cosmovis.y.YComponent;
import de.zenrinia.cosmovis.y.YListener;
import de.zenrinia.cosmovis.y.YRingMenu;
import de.zenrinia.cosmovis.y.YToggleButton;

public class ConformerGenerationTool extends TransformTool implements YListener {

    private YRingMenu m_ringmenuRotation;
    /**
     * Button i matches index i of the bond's rotation flags.
     */
    private YToggleButton[] m_atogglebuttonAngle; 
    /**
     * Bond whose rotations the open menu is editing; it is null when no edit is in progress.
     */
    private RotatableBond m_addRotationBond;

    public ConformerGenerationTool(Selectable[] selectables) {
        super(selectables);

        m_ringmenuRotation = new YRingMenu("Rotation");
        m_atogglebuttonAngle = new YToggleButton[RotatableBond.MAX_ROTATIONS];

        for (int i = 0; i < m_atogglebuttonAngle.length; i++) {
          // The label uses integer degrees with integer division; if there were 12 buttons, button
          // 5 would read 5*360/12 = "150".
          m_atogglebuttonAngle[i] = new YToggleButton(i*360/m_atogglebuttonAngle.length + "");
          
          m_ringmenuRotation.addItem(m_atogglebuttonAngle[i]);
        }

        m_ringmenuRotation.addListener(this);
    }

    /**
     * Handle values are ignored by this tool.
     */
    public void setValue(int iHandle, float flValue) {

    }

    public String getStatusText() {
        return COSMObuild.resBCbuild.getString("STATUS_CONFORMER_GENERATION_TOOL");
    }

    public boolean gotPick(Renderable renderable) {
        // The superclass still handles the pick while the menu is open; only its result is
        // replaced by false.
        boolean retValue = super.gotPick(renderable);

        if (m_ringmenuRotation.isOpen()) {
            return false;
        }

        return retValue;
    }

    public YRingMenu getRingmenuRotation() {
        return m_ringmenuRotation;
    }

    public RotatableBond getAddRotationBond() {
        return m_addRotationBond;
    }

    /**
     * The bond must not be null, and its getRotations array must have at least MAX_ROTATIONS
     * entries.
     */
    public void setAddRotationBond(RotatableBond m_addRotationBond) {
        this.m_addRotationBond = m_addRotationBond;
        
        // Each button's pressed state is set to match the bond's flag, so states left over from an
        // earlier bond do not carry over.
        for(int i = 0; i < m_atogglebuttonAngle.length; i++)
          if(m_addRotationBond.getRotations()[i])
            m_atogglebuttonAngle[i].setPressed(true);
          else
            m_atogglebuttonAngle[i].setPressed(false);

        m_ringmenuRotation.open();
    }

    public void action(YComponent source) {
        // Acts only once the menu has closed. The flags are stored before EVENT_ROTATABLE_BONDS_CHANGED fires so
        // listeners see them. The bond is cleared after the event, then a null pick follows.
        if (source == m_ringmenuRotation && !m_ringmenuRotation.isOpen()) {
            // A fresh array is filled from the buttons and handed to the bond, so no button array
            // is shared with it.
            boolean[] afAngles = new boolean[RotatableBond.MAX_ROTATIONS];

            for(int i = 0; i < RotatableBond.MAX_ROTATIONS; i++)
              afAngles[i] = m_atogglebuttonAngle[i].isPressed();

            m_addRotationBond.setRotations(afAngles);

            InternalEventDispatcher.getInternalEventDispatcher().fireEvent(m_addRotationBond, InternalEventDispatcher.EVENT_ROTATABLE_BONDS_CHANGED);

            m_addRotationBond = null;

            gotPick((Renderable) null);
        }
    }

    public void resized(YComponent source, int iWidth, int iHeight) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
