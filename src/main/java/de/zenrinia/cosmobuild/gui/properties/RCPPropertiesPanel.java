/*
 * Deprecated properties panel for selected RCP objects. It lays out an empty, read-only HTML pane
 * inside a scroll pane, and setSelectables only stores the first selected item in m_rcp.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobuild.gui.CPanel;
import de.zenrinia.cosmovis.concrete.RCP;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@Deprecated
public class RCPPropertiesPanel extends PropertiesPanel implements ChangeListener {
	
	private RCP m_rcp;
	
	private CbGbConstraints c;
	private CPanel pRCP;
	
	private JEditorPane m_info;

	private JScrollPane scrollPane;

	public RCPPropertiesPanel() {
		super(RCP.class);
		setLayout(new GridBagLayout());
		c = new CbGbConstraints(CbGbConstraints.STANDARD);
		init();
	}

	private void init() {
		m_info = new JEditorPane("text/html", "");
		m_info.setEditable(false);
		
		pRCP = new CPanel(new GridBagLayout(),  resBCbasics.getString("PT_RCP_PROPERTIES"));
		
		c.setGBCwgf(0.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weighty = 1.0;
		c.gridheight = 1;
		
		// The scroll pane takes gridwidth REMAINDER from the constraints above, so it spans the
		// whole row and fills both directions.
		scrollPane = new JScrollPane(m_info);
		c.setGBCweightxyf(1.0, 0.8, GridBagConstraints.BOTH);
		add(scrollPane, c);
	}

	public void setSelectables(Selectable[] selectables) {
		// The base class has already checked that every selected item is assignable to RCP; only
		// the first one is kept.
		m_rcp = null;
		m_rcp = (RCP)selectables[0];
	}
	

	public void stateChanged(ChangeEvent ce) {
	}
}
