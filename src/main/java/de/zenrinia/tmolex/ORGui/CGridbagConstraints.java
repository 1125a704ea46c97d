/*
 * Grid-bag constraints with setter shortcuts that assign grid position, span, weight and fill in
 * one call. The shortcuts chain to each other, each adding one field to what the next sets. The
 * STANDARD design gives a north-west anchor, horizontal fill, zero weights and small uniform
 * insets.
 */
package de.zenrinia.tmolex.ORGui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class CGridbagConstraints extends GridBagConstraints{
	
	public static final int STANDARD = 1;
	public static final Insets GBC_INSETS = new Insets(2, 2, 2, 2);
	
	public CGridbagConstraints()
		{
		    super();
		}
	
	public CGridbagConstraints(int design){
		// defaultSettings
		super();
		// Any design value other than STANDARD leaves the plain GridBagConstraints defaults.
		switch (design)
			{
				case STANDARD:
					this.anchor = GridBagConstraints.NORTHWEST;
					setGBCweightxyf(0, 0, GridBagConstraints.HORIZONTAL);
					// Every STANDARD instance shares this one Insets object, so changing its
					// fields changes the spacing for all of them.
					this.insets = GBC_INSETS;
					break;

			}
	}
	
	public void setGBCxy(int gridx, int gridy)
	{
		this.gridx = gridx;
		this.gridy = gridy;
	}
	public void setGBCxyw(int gridx, int gridy, int gridwidth)
	{
		this.gridwidth = gridwidth;
		setGBCxy(gridx, gridy);
	}
	public void setGBCxywh(int gridx, int gridy, int gridwidth, int gridheight)
	{
		this.gridheight = gridheight;
		setGBCxyw(gridx, gridy, gridwidth);
	}
	public void setGBCxywWeightx(int gridx, int gridy, int gridwidth, double weightx)
	{
		setGBCxyw(gridx, gridy, gridwidth);
		this.weightx = weightx;
	}
	public void setGBCweightxy(double weightx, double weighty)
	{
		this.weightx = weightx;
		this.weighty = weighty;
	}
	public void setGBCweightxyf(double weightx, double weighty, int fill)
	{
		this.fill = fill;
		setGBCweightxy(weightx, weighty);
	}
	/**
	 * set weight of first component in new row and maximum width of the gridbaglayout-panel
	 * @param weightx
	 * @param gridwidth
	 */
	public void setNewRow(double weightx, int gridwidth)
	{
		// Typically used with GridBagConstraints.REMAINDER as width, so the component ends its row
		// and weight 1 gives it the leftover space.
		this.weightx = weightx;
		this.gridwidth = gridwidth;
	}
}
