/*
 * Lets the user mark a selected bond as rotatable or turn it back into a plain bond, shows how
 * many conformers the molecule allows, and generates conformers using a collision threshold. Every
 * action goes through the MoleculeEditor that is the working pane's active panel, so that panel
 * must be a MoleculeEditor. Button clicks and dispatcher events meet in generateConformers and in
 * the label refresh. The selection manager is taken from the editor in setSelectables, which must
 * run before the Set or Unset buttons are used.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.RotatableBond;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.editor.ConformerGenerationTool;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.util.Selectable;
import de.zenrinia.cosmovis.util.SelectionManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ConformerGenerationToolPanel extends PropertiesPanel implements ChangeListener, ActionListener{

	private CbPanel pConformerGeneration;
	
	private CbButton btnUnsetMolecule;
	private CbButton btnSetMolecule;
	private CbLabel lblMaxNumberOfConfomers;
	private CbTextField tfCollisionThreshold;
	private CbButton btnCheckCollisions;
	/**
	 * One constraints object serves every add, so each gridwidth change below sets the column
	 * layout for the components added after it.
	 */
	private CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
	/**
	 * Assigned only in setSelectables, so it stays null until a selection has been passed in.
	 */
	SelectionManager m_selectionManager;
	
	public ConformerGenerationToolPanel(){
		super(ConformerGenerationTool.class);
		setLayout(new GridBagLayout());
		init();
	}
	private void init(){
		pConformerGeneration = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_CONFORMER_GENERATION_TOOL"));

		pConformerGeneration.add(new CbLabel(COSMObuild.resBCbuild.getString("LAB_ROTATABLE")),gbc);
		btnSetMolecule = new CbButton(COSMObuild.resBCbuild.getString("BTN_SET"));
		btnSetMolecule.addActionListener(this);
		gbc.gridwidth = 1;
		pConformerGeneration.add(btnSetMolecule,gbc);
		btnUnsetMolecule = new CbButton(COSMObuild.resBCbuild.getString("BTN_UNSET"));
		btnUnsetMolecule.addActionListener(this);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pConformerGeneration.add(btnUnsetMolecule,gbc);
		gbc.gridwidth = 2;
		pConformerGeneration.add(new CbLabel(COSMObuild.resBCbuild.getString("LAB_MAX_NUMBER_OF_CONFOMERS")),gbc);
		// Starts empty, and generateConformers parses its text as an int, so it must be filled by
		// a bond change or a button click before a Check Collisions message can be shown.
		lblMaxNumberOfConfomers = new CbLabel("", 10);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pConformerGeneration.add(lblMaxNumberOfConfomers,gbc);
		gbc.gridwidth = 1;
		pConformerGeneration.add(new CbLabel(COSMObuild.resBCbuild.getString("LAB_COLLISION_THRESHOLD")),gbc);
		// Parsed with Float.parseFloat whenever conformers are generated, so non-numeric text
		// stops generation through the NumberFormatException handler.
		tfCollisionThreshold = new CbTextField("0.01", 10);
		pConformerGeneration.add(tfCollisionThreshold,gbc);
		btnCheckCollisions = new CbButton(COSMObuild.resBCbuild.getString("BTN_CHECK_COLLISIONS"));
		btnCheckCollisions.addActionListener(this);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pConformerGeneration.add(btnCheckCollisions,gbc);

		// The weights and BOTH fill are set only after all controls are added, so the scroll pane
		// alone stretches to fill this panel.
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		JScrollPane scrollPane = new JScrollPane(pConformerGeneration);
		add(scrollPane, gbc);

		// internal event types: 19 rotatable bond added, 20 do rotations, 17 atom deleted
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_ROTATABLE_BONDS_CHANGED);
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_GENERATE_CONFORMERS);
		// No branch in internalEvent handles this type here, so it goes only to the superclass
		// handler.
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_COMMIT_AND_EXIT);
	}

	@Override
	public void setSelectables(Selectable[] selectables) {
		// Casts the active panel; a panel that is not a MoleculeEditor throws ClassCastException
		// here.
		m_selectionManager = ((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getSelectionManager();
		if(m_selectionManager.getSelected().length < 4){
		}
	}

	@Override
	public void internalEvent(Object source, int iType) {
		super.internalEvent(source, iType);
		if(iType == InternalEventDispatcher.EVENT_ROTATABLE_BONDS_CHANGED){
			// Recounts from the active editor's molecule so the label follows any rotatable-bond
			// change.
			lblMaxNumberOfConfomers.setText(String.valueOf((((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getMolecule()).calculateNoOfConformers()));
		}
		else if (iType == InternalEventDispatcher.EVENT_GENERATE_CONFORMERS){
			// false suppresses the summary dialog when generation is triggered by an event rather
			// than by the button.
			generateConformers(false);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnUnsetMolecule){
			// Runs only when exactly one item is selected and it is a RotatableBond. The wrapper
			// is deleted and its underlying bond is added back, which returns it to a plain bond.
			if(m_selectionManager.getSelected().length == 1 && m_selectionManager.getSelected()[0] instanceof RotatableBond){
				EditableBond bond = (EditableBond)((RotatableBond)m_selectionManager.getSelected()[0]).getBond();
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionDelete(m_selectionManager.getSelected());
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionAddBond(bond);
				lblMaxNumberOfConfomers.setText(String.valueOf((((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getMolecule()).calculateNoOfConformers()));
			}
		}
		else if(e.getSource() == btnSetMolecule){
			// Runs only when exactly one plain EditableBond is selected. It is replaced by a
			// RotatableBond wrapper built from it.
			if(m_selectionManager.getSelected().length == 1 && m_selectionManager.getSelected()[0] instanceof EditableBond){
				RotatableBond rotBond = new RotatableBond((EditableBond)m_selectionManager.getSelected()[0]);
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionDelete(m_selectionManager.getSelected());
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionAddBond(rotBond);
				lblMaxNumberOfConfomers.setText(String.valueOf((((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getMolecule()).calculateNoOfConformers()));
			}
		}
		else if(e.getSource() == btnCheckCollisions){
			generateConformers(true);
		}
	}
	
	private void generateConformers(boolean showMessage){
		try{
			// The clone is taken before doRotations runs, and setMolecule then installs that copy,
			// so the editor shows the molecule as it stood before the rotations.
			EditableMolecule tempMolecule = ((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getMolecule().clone();
			// The threshold is parsed before doRotations is called, so bad text throws before the
			// conformer list or the molecule is changed.
			ArrayList<EditableMolecule> molecules = (((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getMolecule()).doRotations(Float.parseFloat(tfCollisionThreshold.getText()), (MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel());
			((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).setConformerList(molecules);
			((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).setMolecule(tempMolecule, showMessage);
			if(showMessage){
				// The counts are max minus generated, then max. For example, a label of 12 and 9
				// returned molecules fill the message with 3 and 12. An empty label throws
				// NumberFormatException here, after the conformer list has already been set.
				JOptionPane.showMessageDialog(this.getTopLevelAncestor(), MessageFormat.format(COSMObuild.resBCbuild.getString("MES_CONFORMERS_GENERATION_DONE"), Integer.parseInt(lblMaxNumberOfConfomers.getText()) - molecules.size(), Integer.parseInt(lblMaxNumberOfConfomers.getText())));
			}
		}
		catch(HeadlessException e1){
			// Each handler only logs the message at WARNING level, and the user sees no dialog.
			CbLog.getErrorLogger().log(Level.WARNING, e1.getMessage());
		}
		catch (CloneNotSupportedException e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage());
		}
		catch(NumberFormatException e){
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage());
		}
	}
}
