/*
 * Builds a row of colour-coded axis buttons, X red, Y green and Z blue, plus optional yellow
 * Uniform and Additional buttons, all reporting to one ActionListener supplied by the caller. The
 * two constructor flags decide only whether the optional buttons are added to the panel; the
 * getters give access to every button.
 */
package de.zenrinia.cosmobuild.gui;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

public class AxesButtonPanel extends CbPanel {
    private CbButton btnX;
    private CbButton btnY;
    private CbButton btnZ;
    private CbButton btnUniform;
    private CbButton btnAdditional;
    private boolean uniform;
    private boolean additional;

    private ActionListener actionListener;

    /**
     * Fields are set before init runs, since init reads the flags and the listener.
     */
    public AxesButtonPanel(boolean uniform, boolean additional, ActionListener actionListener) {
        this.uniform = uniform;
        this.additional = additional;
        this.actionListener = actionListener;
        setLayout(new GridBagLayout());
        init();
    }

    private void init() {
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        // Every button gets weight 0.2, width 1 and horizontal fill from this one reused
        // constraints object.
        gbc.setGBCwgf(0.2, 1, GridBagConstraints.HORIZONTAL);
        btnX = new CbButton(resBCbasics.getString("BTN_X"), Font.BOLD);
        btnX.setBackground(Color.red);
        btnX.setEndColor(Color.red);
        btnX.addActionListener(actionListener);
        add(btnX, gbc);
        btnY = new CbButton(resBCbasics.getString("BTN_Y"), Font.BOLD);
        btnY.setBackground(Color.green);
        btnY.setEndColor(Color.green);
        btnY.addActionListener(actionListener);
        add(btnY, gbc);
        btnZ = new CbButton(resBCbasics.getString("BTN_Z"), Font.BOLD);
        btnZ.setBackground(Color.blue);
        btnZ.setEndColor(Color.blue);
        btnZ.addActionListener(actionListener);
        add(btnZ, gbc);
        btnUniform = new CbButton(resBCbasics.getString("BTN_UNIFORM"), Font.BOLD);
        btnUniform.setBackground(Color.yellow);
        btnUniform.setEndColor(Color.yellow);
        btnUniform.addActionListener(actionListener);
        // The Uniform button is always created and wired to the listener; the flag decides only
        // whether it is placed in the panel, so getBtnUniform never returns null even when the
        // button is not shown.
        if (uniform) {
            add(btnUniform, gbc);
        }
        btnAdditional = new CbButton(resBCbasics.getString("BTN_ADDITIONAL"), Font.BOLD);
        btnAdditional.setBackground(Color.yellow);
        btnAdditional.setEndColor(Color.yellow);
        btnAdditional.addActionListener(actionListener);
        // Same rule as Uniform: the Additional button exists and is wired either way, and is only
        // shown when the flag is set.
        if (additional) {
            add(btnAdditional, gbc);
        }
    }

    public CbButton getBtnX() {
        return btnX;
    }

    public CbButton getBtnY() {
        return btnY;
    }

    public CbButton getBtnUniform() {
        return btnUniform;
    }

    public CbButton getBtnAdditional() {
        return btnAdditional;
    }

    public CbButton getBtnZ() {
        return btnZ;
    }
}
