/*
 * Shows a read-only HTML info pane for an ACP selection inside a titled panel wrapped in an AWT
 * ScrollPane, and stores the first selected item as the ACP. The constructor sets the grid-bag
 * layout and creates the shared constraints object before init runs, because init changes that one
 * object between adds and every later component takes its current settings.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobuild.gui.CPanel;
import de.zenrinia.cosmovis.concrete.ACP;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.ScrollPane;

import javax.swing.Box;
import javax.swing.JEditorPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@Deprecated
public class ACPPropertiesPanel extends PropertiesPanel implements ChangeListener{
		
	private ACP m_acp;
	private CbGbConstraints c;
	
	private CPanel pACP;
	
	private JEditorPane m_info;
	
	private ScrollPane scrollPane;
	
	public ACPPropertiesPanel() {
		super(ACP.class);
		setLayout(new GridBagLayout());
		c = new CbGbConstraints(CbGbConstraints.STANDARD);
		init();
	}
	
	private void init() {
		
		m_info = new JEditorPane("text/html", "");
		m_info.setEditable(false);
		
		pACP = new CPanel(new GridBagLayout(), resBCbasics.getString("PT_ACP_PROPERTIES"));
		c.setGBCwgf(0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weighty = 1.0;
		c.gridheight = 1;
		
		scrollPane = new ScrollPane();
		pACP.add(m_info, c);
		// The constraints change only after the info pane is added, so the glue and the scroll
		// pane use these later settings and the info pane does not.
		c.setGBCweightxyf(1.0, 0.8, GridBagConstraints.BOTH);
		pACP.add(Box.createVerticalGlue(), c);
		scrollPane.add(pACP);
		add(scrollPane, c);
	}

	public void setSelectables(Selectable[] selectables) {
		m_acp = null;
		// Only element 0 is read: an empty array throws ArrayIndexOutOfBoundsException and a
		// non-ACP first element throws ClassCastException.
		m_acp = (ACP)selectables[0];
	}
	

	public void stateChanged(ChangeEvent e) {
		// No action, the panel only shows information //
	}
	
}
