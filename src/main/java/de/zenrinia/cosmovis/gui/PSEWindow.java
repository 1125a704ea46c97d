/*
 * Modeless dialog whose whole content is a PSEPanel; it owns the element dialogs and is sized to
 * fit and centred over its parent.
 */
package de.zenrinia.cosmovis.gui;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class PSEWindow extends JDialog
{
	public PSEWindow(JDialog parent)
	{
		super(parent);
		 
		setTitle("Periodic System of the Elements");
		
		JPanel contentPane = (JPanel) getContentPane();
		
		PSEPanel psePanel = new PSEPanel(this);

		contentPane.add(psePanel);
 
		pack();
		setLocationRelativeTo(parent);
	}
}
