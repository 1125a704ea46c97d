/*
 * Shows a read-only HTML info pane for a BCP selection inside a titled panel wrapped in an AWT
 * ScrollPane, and stores the first selected item as the BCP. The constructor creates the shared
 * constraints object before init runs, because init changes that one object between adds and each
 * later component takes whatever settings it holds at that moment.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobuild.gui.CPanel;
import de.zenrinia.cosmovis.concrete.BCP;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.ScrollPane;

import javax.swing.Box;
import javax.swing.JEditorPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@Deprecated
public class BCPPropertiesPanel extends PropertiesPanel implements ChangeListener{
		
	private BCP m_bcp;
	private CbGbConstraints c;
	
	private CPanel pBCP;
	
	private JEditorPane m_info;
	
	private ScrollPane scrollPane;
	
	public BCPPropertiesPanel() {
		super(BCP.class);
		setLayout(new GridBagLayout());
		c = new CbGbConstraints(CbGbConstraints.STANDARD);
		init();
	}
	
	private void init() {
		
		m_info = new JEditorPane("text/html", "");
		m_info.setEditable(false);
		
		
		pBCP = new CPanel(new GridBagLayout(), resBCbasics.getString("PT_BCP_PROPERTIES"));
		c.setGBCwgf(0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weighty = 1.0;
		c.gridheight = 1;
		
		scrollPane = new ScrollPane();
		pBCP.add(m_info, c);
		// This runs after the info pane is added, so only the glue and the outer scroll pane get
		// these weights and the BOTH fill.
		c.setGBCweightxyf(1.0, 0.8, GridBagConstraints.BOTH);
		pBCP.add(Box.createVerticalGlue(), c);
		scrollPane.add(pBCP);
		add(scrollPane, c);
	}

	public void setSelectables(Selectable[] selectables) {
		m_bcp = null;
		// Only element 0 is read: an empty array throws ArrayIndexOutOfBoundsException and a
		// non-BCP first element throws ClassCastException.
		m_bcp = (BCP)selectables[0];
	}
	

	public void stateChanged(ChangeEvent e) {
		if (m_bcp == null)
			return;
	}
	
}
