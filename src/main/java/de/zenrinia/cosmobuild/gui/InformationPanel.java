/*
 * Shows summary data for the molecule of the working pane's active panel: atom and bond counts,
 * formula, molecular weight and an editable charge. A single instance is created lazily and
 * subscribes to working-panel and object changes, and each event rereads every value from the
 * active molecule. Edits in the charge field flow the other way, through the document listener,
 * into the molecule's manual charge. A flag stops the field's own programmatic update from being
 * taken as a user edit.
 */
package de.zenrinia.cosmobuild.gui;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.event.InternalEventListener;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class InformationPanel extends CbPanel implements InternalEventListener, DocumentListener {

	private CbLabel lbNoOfAtoms = new CbLabel("", 22),
					lbNoOfBonds = new CbLabel("", 22),
					lbFormula = new CbLabel("", 22),
					lbMolweight = new CbLabel("", 22);
	private CbTextField tfCharge;
	/**
	 * False only while internalEvent writes the charge field, so that the document listener
	 * ignores changes made in that window.
	 */
	private boolean reaction =true;

	private static InformationPanel m_informationpanel;
	/**
	 * At least one integer digit and one or two decimals; for example, 180.156 prints as 180.16
	 * and 58.4 as 58.4.
	 */
	public static DecimalFormat DF_MOLWEIGHT = new DecimalFormat("####0.0#");

	/**
	 * Created on first call and reused afterwards; with a private constructor, this is the only
	 * way to obtain the panel.
	 */
	public static InformationPanel getInformationPanel() {
		if( m_informationpanel == null ) m_informationpanel = new InformationPanel();
		return m_informationpanel;
	}
	

	private InformationPanel() {
		super();
		init();
		// subscribe for certain internal events, each of them updates the values
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_OBJECTS_CHANGED);
	}

	private void init() {
		this.tfCharge = new CbTextField( 8 );
		this.tfCharge.setEditable(true);
		this.tfCharge.setBackground(Color.WHITE);
		this.tfCharge.getDocument().addDocumentListener(this);
		setLayout(new GridBagLayout());
		CbGbConstraints gbc = new CbGbConstraints();
		
		// first line
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.setNewRow(0.0, 1);
		add(new CbLabel(COSMObuild.resBCbuild.getString("LAB_NO_OF_ATOMS")),
				gbc);
		gbc.weightx = 0.1;
		gbc.insets = new Insets(2, 5, 2, 5);
		add(lbNoOfAtoms, gbc);
		// second line
		gbc.weightx = 0.0;
		CbLabel lbBonds = new CbLabel(COSMObuild.resBCbuild
				.getString("LAB_NO_OF_BONDS"));
		lbBonds.setHorizontalAlignment(SwingConstants.RIGHT);
		gbc.insets = new Insets(2, 2, 2, 2);
		add(lbBonds, gbc);
		gbc.setNewRow(0.1, 1);
		gbc.insets = new Insets(2, 5, 2, 5);
		add(lbNoOfBonds, gbc);
		// add the charge
		CbLabel lbCharge = new CbLabel(COSMObuild.resBCbuild.getString("LAB_CHARGE")); 
		lbCharge.setHorizontalAlignment(SwingConstants.RIGHT);
		gbc.weightx = 0.0;
		gbc.insets = new Insets(2,2,2,2);
		add( lbCharge, gbc );
		gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
		add(tfCharge,gbc);
		
		// formula
		gbc.setNewRow(0.1, 1);
		gbc.weightx = 0.0;
		gbc.insets = new Insets(2, 2, 2, 2);
		add(lbFormula, gbc);
		// molweight
		gbc.setNewRow(0.1, 2);
		lbMolweight.setHorizontalAlignment(SwingConstants.RIGHT);
		gbc.insets = new Insets(2, 5, 2, 5);
		add(lbMolweight, gbc);
		CbLabel lbUnitgmol = new CbLabel(COSMObuild.resBCbuild
				.getString("LAB_UNIT_G_MOL"));
		add(lbUnitgmol, gbc);
		gbc.gridwidth=1;

	}

	public void internalEvent(Object source, int iType) {
		// Without an active panel there is nothing to show, so the panel hides itself and skips
		// the update.
		if (WorkingPane.getWorkingPane().getActivePanel()==null) {
			this.setVisible(false);
			return;
		}
		// If the active panel has no molecule, the labels keep their previous values, but the
		// panel is still made visible below.
		if (WorkingPane.getWorkingPane().getActivePanel().getMolecule()!=null) {
		lbNoOfAtoms.setText(String.valueOf(WorkingPane.getWorkingPane().getActivePanel()
				.getMolecule().getAtomCount()));
		lbNoOfBonds.setText(String.valueOf(WorkingPane.getWorkingPane().getActivePanel()
				.getMolecule().getBondCount()));
		lbFormula.setText(String.valueOf(WorkingPane.getWorkingPane().getActivePanel()
				.getMolecule().createFormula(null)));
		lbMolweight.setText(DF_MOLWEIGHT.format(WorkingPane.getWorkingPane().getActivePanel()
				.getMolecule().createMolweight(null)));
		// setText replaces the document with a remove followed by an insert, and clearing the flag
		// around it keeps both events from writing the displayed charge back through setCharge.
		reaction =false;
		this.tfCharge.setText(String.valueOf(WorkingPane.getWorkingPane().getActivePanel().getMolecule().getCharge()));
		reaction =true;
		}
		setVisible(true);
	}

  public void insertUpdate(DocumentEvent event) {
	  try {
		  // Only text that can already be a number is applied: a lone - or + waits for a digit, so
		  // typing -2 triggers setCharge after the 2, while an empty field is skipped. Reading the
		  // first character can throw a checked exception, which is logged as a warning.
		  if (reaction &&  (event.getDocument().getLength()>1 || (event.getDocument().getLength()==1 && ((!event.getDocument().getText( 0, 1 ).equals("-")) && (!event.getDocument().getText( 0, 1 ).equals("+"))) ))  ) setCharge();
	  } catch (Exception e) {CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e );}
	  
  }

  public void removeUpdate(DocumentEvent event) {
	  try {
	    // The same rule applies after a deletion: shortening -2 to - leaves the old charge in
	    // place, and clearing the field does nothing.
	    if ( reaction && (event.getDocument().getLength()>1 || (event.getDocument().getLength()==1 && ( (!event.getDocument().getText( 0, 1 ).equals("-")) && (!event.getDocument().getText( 0, 1 ).equals("+"))) )) )setCharge();
	  } catch (Exception e) {CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e );}
	  
  }

  public void changedUpdate(DocumentEvent e) {
	  
  }

  private void setCharge(){
	  try {
	  // Input that is not an integer, such as 2a or 1.5, raises NumberFormatException and shows a
	  // message instead of changing the charge.
	  if (this.tfCharge.getText().length()>0) WorkingPane.getWorkingPane().getActivePanel().getMolecule().setManualCharge( Integer.parseInt(this.tfCharge.getText() ));
	  }
	  catch (NumberFormatException nfe) { JOptionPane.showMessageDialog( this, resBCbasics.getString("MESS_PLEASE_SET_A_NUMBER_FOR_CHARGE") );}
  }
}
