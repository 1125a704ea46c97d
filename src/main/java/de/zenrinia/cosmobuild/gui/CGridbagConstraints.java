/*
 * Extends GridBagConstraints with preset designs and chained setters that fill several layout
 * fields in one call.
 */
package de.zenrinia.cosmobuild.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class CGridbagConstraints extends GridBagConstraints {

    public static final int STANDARD = 1;
    public static final int ONLY_INSETS = 2;
    
    /**
     * These Insets objects are shared by every constraints object built with a design, so changing
     * one changes them all.
     */
    public static final Insets GBC_INSETS = new Insets(2, 2, 2, 2);
    public static final Insets GBC_NULL = new Insets(0, 0, 0, 0);
    public static final Insets GBC_RIGHT_SPACE = new Insets(0, 0, 0, 20);

    public CGridbagConstraints()
    {
    }

    /**
     * STANDARD gives a northwest anchor, zero weights, horizontal fill and 2-pixel insets;
     * ONLY_INSETS sets just the insets; any other value leaves every field at its
     * GridBagConstraints default.
     */
    public CGridbagConstraints(int design) {

        switch (design) {
            case STANDARD :
                this.anchor = GridBagConstraints.NORTHWEST;
                this.setGBCweightxyf(0.0, 0.0, GridBagConstraints.HORIZONTAL);
                this.insets = GBC_INSETS;
                break;
            case ONLY_INSETS :
                this.insets = GBC_INSETS;
        }
    }
    
    

    public void setGBCxy(int gridx, int gridy) {
        this.gridx = gridx;
        this.gridy = gridy;
    }

    public void setGBCxyw(int gridx, int gridy, int gridwidth) {
        this.gridwidth = gridwidth;
        setGBCxy(gridx, gridy);
    }

    /**
     * Each wider setter sets its own field and delegates the rest, so setGBCxywh(1, 2, 3, 4) ends
     * with gridx 1, gridy 2, gridwidth 3 and gridheight 4.
     */
    public void setGBCxywh(int gridx, int gridy, int gridwidth, int gridheight) {
        this.gridheight = gridheight;
        setGBCxyw(gridx, gridy, gridwidth);
    }

    public void setGBCxywWeightx(int gridx, int gridy, int gridwidth, double weightx) {
        setGBCxyw(gridx, gridy, gridwidth);
        this.weightx = weightx;
    }

    public void setGBCweightxy(double weightx, double weighty) {
        this.weightx = weightx;
        this.weighty = weighty;
    }

    public void setGBCweightxyf(double weightx, double weighty, int fill) {
        this.fill = fill;
        setGBCweightxy(weightx, weighty);
    }

    /**
     * Sets the same two fields as setGBCwgf but leaves fill untouched.
     */
    public void setNewRow(double weightx, int gridwidth) {
        this.weightx = weightx;
        this.gridwidth = gridwidth;
    }

    public void setGBCwgf(double weightx, int gridwidth, int fill) {
        this.weightx = weightx;
        this.gridwidth = gridwidth;
        this.fill = fill;
    }

}
