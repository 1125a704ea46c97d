/*
 * Edits the periodic boundary of a molecule, meaning its cell and replication bounds, through an
 * embedded PeriodicBoundaryConditionPanel, and passes changes on through InternalEventDispatcher
 * events. setSelectables or internal events load the molecule and fill the panel. The draw button
 * copies the replication bounds into the panel's periodicity, checks them, records atom positions
 * and fires a show event. The guess button rebuilds default cell parameters from the molecule.
 * changePeriodicData either writes the panel's periodicity to the molecule or reloads it from the
 * active editor, and every path depends on the shared molecule field.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.Periodicity;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.PeriodicBoundaryCondition;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.interfaces.PeriodicBoundaryInterface;
import de.zenrinia.cosmovis.geo.Point3Df;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class PeriodicBoundaryPropertiesPanel extends PropertiesPanel implements PeriodicBoundaryInterface, ActionListener {
	private final PeriodicBoundaryConditionPanel pPeriodicity;
	private CbGbConstraints gbc;
	
	private EditableMolecule molecule;
	/**
	 * Atom positions keyed by atom ID, recorded when the replicated molecule is drawn, so
	 * posOfAtomsChange can tell whether atoms moved since then.
	 */
	private HashMap<Integer, Point3Df> arrPosOfAtoms;
	
	boolean doChanges = true;
	
	public PeriodicBoundaryPropertiesPanel() {
		super(PeriodicBoundaryCondition.class);
		pPeriodicity = new PeriodicBoundaryConditionPanel(true, this);
		gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		arrPosOfAtoms = new HashMap<Integer, Point3Df>();
		setLayout(new GridBagLayout());
		gbc.setFull();
		gbc.insets = CbGbConstraints.GBC_NULL;
		JScrollPane spPeriodicity = new JScrollPane(pPeriodicity);
		add(spPeriodicity, gbc);
		
		pPeriodicity.getBtnDrawPeriodicBoundary().addActionListener(this);
		pPeriodicity.getBtnGuessCellParameter().addActionListener(this);		
	}
	
	public void setSelectables(Selectable[] selectables){
		for (int i = 0; i < selectables.length; i++){
			if (selectables[i] instanceof PeriodicBoundaryCondition){
				molecule = ((PeriodicBoundaryCondition)selectables[i]).getMolecule();
				// A default periodicity is built from the molecule and passed as the second
				// argument in both branches; if the molecule has no periodicity yet, it is also
				// the value shown.
				Periodicity p = pPeriodicity.getDefaultPeriodicityForMolecule(molecule);	//Create a defaultPeriodicity	
				doChanges = false;
				if (molecule.getPeriodicity() != null) {
					pPeriodicity.setPeriodicity(molecule.getPeriodicity(), p);
				}
				else{
					pPeriodicity.setPeriodicity(p, p);
				}
				doChanges = true;
			}
		}
	}
	
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource().equals(pPeriodicity.getBtnDrawPeriodicBoundary())){
			// The six replication bounds are copied from the panel's fields into its periodicity
			// first, so isValid checks the values just entered.
			pPeriodicity.getPeriodicity().getReplication().setMinA(pPeriodicity.getReplicationMinA());
			pPeriodicity.getPeriodicity().getReplication().setMinB(pPeriodicity.getReplicationMinB());
			pPeriodicity.getPeriodicity().getReplication().setMinC(pPeriodicity.getReplicationMinC());
			pPeriodicity.getPeriodicity().getReplication().setMaxA(pPeriodicity.getReplicationMaxA());
			pPeriodicity.getPeriodicity().getReplication().setMaxB(pPeriodicity.getReplicationMaxB());
			pPeriodicity.getPeriodicity().getReplication().setMaxC(pPeriodicity.getReplicationMaxC());			
			if (pPeriodicity.getPeriodicity().getReplication().isValid()){
				// Even valid bounds are refused when the maximum molecule replication is reached,
				// and that limit is appended to the message in parentheses.
				if (pPeriodicity.getPeriodicity().getReplication().maxMolReplicationReached()){
					JOptionPane.showMessageDialog(this, COSMObuild.getResString("MESS_MAX_REPLICATION_FAILURE") + " ("+pPeriodicity.getPeriodicity().getReplication().getMaxMoleculeReplication()+")");
				}
				else{
					// Positions are recorded before the show event, so later comparisons are made
					// against the geometry that was drawn.
					setListOfPosAtoms();
					InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_PERIODIC_MOLECULE_SHOW);
				}
			}
			else{
				JOptionPane.showMessageDialog(this, COSMObuild.getResString("MESS_MIN_MAX_FAILURE"));
			}
		}
		else if (ae.getSource().equals(pPeriodicity.getBtnGuessCellParameter())){
			// Guessing discards the current cell: a fresh default is built from the molecule,
			// keeps the dimension chosen in the panel, is shown with null as the first argument,
			// and is then written back and announced.
			Periodicity p = pPeriodicity.getDefaultPeriodicityForMolecule(molecule);
			p.setDimension(pPeriodicity.getCobDimension());
			pPeriodicity.setPeriodicity(null, p);
			changePeriodicData(true);
		}
	}
	
	
	
	private void setListOfPosAtoms(){
		arrPosOfAtoms.clear();
		for (BasicAtom a : molecule.getAtoms()){
			arrPosOfAtoms.put(a.getID(), new Point3Df(a.getPosition()));
		}
	}
	
	/**
	 * Returns true as soon as a current atom is missing from the snapshot or sits at a different
	 * position. An empty snapshot, as before the first draw, always gives false. Only atoms still
	 * in the molecule are looped over.
	 */
	private boolean posOfAtomsChange(){
		if (!arrPosOfAtoms.isEmpty()){
			for (BasicAtom a : molecule.getAtoms()){
				Point3Df point = arrPosOfAtoms.get(a.getID());
				if (point == null){
					return true;
				}
				if (!point.isSamePoint(a.getPosition())){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * With fireEvent true, the panel's periodicity is written to the molecule, the active
	 * MoleculeEditor's unit cell is refreshed and a builder change event is fired. Otherwise the
	 * molecule is taken from the active panel, which must be a MoleculeEditor, and loaded into the
	 * panel. It is written back only when changeData is true and the molecule has atoms. Either
	 * way EVENT_PERIODIC_SELECTED is fired last.
	 */
	public void changePeriodicData(boolean fireEvent, boolean changeData) {
		if (fireEvent){
			molecule.setPeriodicity(pPeriodicity.getPeriodicity());
			
			if (WorkingPane.getWorkingPane().getActivePanel() != null && WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).updateUnityCell(molecule);
			}
			
			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_PERIODIC_BOUNDARY_CHANGED_BUILDER);
		}
		else{
			// The cast is unchecked here; internalEvent only calls this branch after checking that
			// the active panel is a MoleculeEditor.
			molecule = ((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getMolecule();
			pPeriodicity.setPeriodicity(molecule.getPeriodicity(),pPeriodicity.getDefaultPeriodicityForMolecule(molecule));
			if (molecule.getAtomCount() != 0){
				if (changeData){
					molecule.setPeriodicity(pPeriodicity.getPeriodicity());
				}
			}
		}
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_PERIODIC_SELECTED);
	}
	
	/**
	 * Runs the base visibility logic first. A DFT-side periodic change then reloads the
	 * periodicity and writes it back, while a working-panel switch only reloads the panel from the
	 * new editor's molecule.
	 */
	public void internalEvent(Object source, int iType) {
	    super.internalEvent(source, iType);
	    if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {    
			if (iType == InternalEventDispatcher.EVENT_PERIODIC_BOUNDARY_CHANGED_DFT) {
				changePeriodicData(false, true);
			}
			else if (iType == InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED){
				changePeriodicData(false, false);
			}
	    }
	}
	
	
	/**
	 * Defaults changeData to true, so the non-firing path also writes the reloaded periodicity
	 * back when the molecule has atoms.
	 */
	public void changePeriodicData(boolean fireEvent){
		changePeriodicData(fireEvent, true);
	}
}
