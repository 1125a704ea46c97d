/*
 * A single panel that mirrors the active working panel's objects in three combo boxes: every
 * selectable, only constraints, and only helpers (measurements). Choosing an entry calls select or
 * deselect on the active panel, and the Delete key or a Delete button passes the shown item to the
 * active MoleculeEditor's actionDelete. Internal events flow the other way, rebuilding the lists
 * or moving the shown selection. Because both directions change the same combo boxes, each update
 * first detaches this panel as action listener and reattaches it afterwards, so that programmatic
 * changes are not echoed back to the working panel.
 */
package de.zenrinia.cosmobuild.gui;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobuild.concrete.Constraint;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.Gradient;
import de.zenrinia.cosmobuild.concrete.PeriodicBoundaryCondition;
import de.zenrinia.cosmobuild.gui.editor.Helper;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.gui.editor.Tool;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.event.InternalEventListener;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class SelectionPanel extends CbPanel implements ActionListener, InternalEventListener{


	/**
	 * Diese Methode erstellt einen SingletonPanel.
	 * @return SelectionPanel
	 */
	public static SelectionPanel getSelectionPanel(){
		// The instance is created on the first call, and its constructor also subscribes it to the
		// internal events.
		if(m_selectionpanel == null){
			m_selectionpanel = new SelectionPanel();
		}
		return m_selectionpanel;
	}

	private static SelectionPanel m_selectionpanel;

	/**
	 * Holds a placeholder at index 0, followed by all selectables of the active panel in
	 * display-text order.
	 */
	private CbComboBox m_comboboxSelectables;
	
	/**
	 * Holds the placeholder followed only by Constraint instances.
	 */
	private CbComboBox m_comboboxConstraints;
	
	/**
	 * Holds the placeholder followed only by Helper instances.
	 */
	private CbComboBox m_comboboxMeasure;

	private CbButton btnDeleteConstraints;
	private CbButton btnDeleteMeasure;
	private CbLabel lblConstraints;
	private CbLabel lblMeasure;

	/**
	 * Each combo box keeps one of these two strings at index 0. In the first combo box,
	 * MULTIPLE_SELECTED replaces NOTHING_SELECTED whenever more than one object is selected.
	 */
	private final static String NOTHING_SELECTED = resBCbasics.getString("KEY_SEL_NOTHING_SELECTED");
	private final static String MULTIPLE_SELECTED = resBCbasics
			.getString("KEY_SEL_MULTIPLE_SELECTED");

	/**
	 * Compares by toString, so the lists are sorted by the text the combo boxes display. It is
	 * reassigned every time init runs.
	 */
	private static Comparator selectableComparator;

	/**
	 * Der Konstruktor muss geschützt sein, da es sich hier um einen SingletonPanel handelt.
	 * Rufen Sie getSelectionPanel() auf, um einen SelectionPanel zu erhalten.
	 */
	private SelectionPanel(){
		init();
	}

	/**
	 * Starts false and becomes true only on EVENT_GROUP_CHANGED_END. Group-start and
	 * periodic-boundary events reset it to false. While it is false, internalEvent skips
	 * rebuilding the lists, so a group of changes produces one rebuild at its end.
	 */
	private boolean doChanges;

	/**
	 * Diese Methode wird vom Kosntruktor aufgerufen, da es sich hier um einen SingletonPanel handelt.
	 */
	private void init() {
		
		selectableComparator = new Comparator<Selectable>() {
			@Override
			public int compare(Selectable o1, Selectable o2) {
				return o1.toString().compareTo(o2.toString());
			}
		};
		
		CbGbConstraints c = new CbGbConstraints(CbGbConstraints.STANDARD);
		CbLabel lblObjects = new CbLabel(resBCbasics.getString("LAB_OBJECTS"));

		m_comboboxSelectables = new CbComboBox();
		m_comboboxSelectables.addItem(NOTHING_SELECTED);
		m_comboboxSelectables.addActionListener(this);
		// While this combo box has focus, Delete deletes its shown item, but only when the active
		// panel is a MoleculeEditor. If the placeholder string is shown, the cast to Selectable
		// throws, and the exception is caught and logged as a warning.
		m_comboboxSelectables.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_action");
		m_comboboxSelectables.getActionMap().put("delete_action", new AbstractAction("delete_action"){				
			@Override
			public void actionPerformed(ActionEvent evt) {
				try{
					if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor)
						((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionDelete(new Selectable[]{(Selectable)m_comboboxSelectables.getSelectedItem()});
				}catch(Exception e){
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
		});
		this.setLayout(new GridBagLayout());
		c.gridwidth = 1;	
		c.gridheight = 1;
		c.gridx = 0; 
		c.gridy = 0;
		c.weightx = 0; 
		add(lblObjects, c);
		c.gridx = 1; 
		c.weightx = 1; 
		c.fill = GridBagConstraints.HORIZONTAL;
		add(m_comboboxSelectables, c);

		lblConstraints = new CbLabel(resBCbasics.getString("LAB_CONSTRAINTS"));
		m_comboboxConstraints = new CbComboBox();
		m_comboboxConstraints.addItem(NOTHING_SELECTED);
		m_comboboxConstraints.addActionListener(this);
		m_comboboxConstraints.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_action");
		// The same action object serves both the Delete key and the Delete button of this row.
		// There is no panel type check here, so any failure, including a bad cast, ends in the
		// warning log.
		AbstractAction actionDeleteConstrains = new AbstractAction("delete_action"){				
			@Override
			public void actionPerformed(ActionEvent evt) {
				try{
					((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionDelete(new Selectable[]{(Selectable)m_comboboxConstraints.getSelectedItem()});
				}catch(Exception e){
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
		};
		m_comboboxConstraints.getActionMap().put("delete_action", actionDeleteConstrains);
		btnDeleteConstraints = new CbButton(resBCbasics.getString("BTN_DELETE"));
		btnDeleteConstraints.addActionListener(actionDeleteConstrains);
		c.gridx = 0;
		c.gridy = 1; 
		c.weightx = 0; 
		add(lblConstraints, c);
		c.gridx = 1; 
		c.weightx = 1; 
		c.fill = GridBagConstraints.HORIZONTAL;
		add(m_comboboxConstraints, c);
		c.gridx = 2; 
		c.weightx = 0; 
		add(btnDeleteConstraints, c);

		lblMeasure = new CbLabel(resBCbasics.getString("LAB_MEASURE"));
		m_comboboxMeasure = new CbComboBox();
		m_comboboxMeasure.addItem(NOTHING_SELECTED);
		m_comboboxMeasure.setPreferredSize(new Dimension(200, 25));
		m_comboboxMeasure.addActionListener(this);
		m_comboboxMeasure.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_action");
		AbstractAction actionDeleteMeasure = new AbstractAction("delete_action"){				
			@Override
			public void actionPerformed(ActionEvent evt) {
				try{
					((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionDelete(new Selectable[]{(Selectable)m_comboboxMeasure.getSelectedItem()});
				}catch(Exception e){
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
		};
		btnDeleteMeasure = new CbButton(resBCbasics.getString("BTN_DELETE"));
		btnDeleteMeasure.addActionListener(actionDeleteMeasure);
		m_comboboxMeasure.getActionMap().put("delete_action", actionDeleteMeasure);

		c.gridx = 0;
		c.gridy = 2; 
		c.weightx = 0; 
		add(lblMeasure, c);
		c.gridx = 1; 
		c.weightx = 1; 
		c.fill = GridBagConstraints.HORIZONTAL;
		add(m_comboboxMeasure, c);
		c.gridx = 2; 
		c.weightx = 0; 
		add(btnDeleteMeasure, c);

		// Every event subscribed here is handled in internalEvent.
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_OBJECTS_CHANGED);
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_GROUP_CHANGED_START);
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_GROUP_CHANGED_END);
	}

	/**
	 * Überträgt die Auswahl in einer der Comboboxen auf das aktive Panel.
	 */
	public void actionPerformed(ActionEvent e) {
		// Forwards the chosen entry to the active panel: a Selectable is selected, while the
		// placeholder string calls deselect.
		if(e.getSource() == m_comboboxSelectables){
			if(WorkingPane.getWorkingPane().getActivePanel() != null){
				if(m_comboboxSelectables.getSelectedItem() instanceof Selectable){
					WorkingPane.getWorkingPane().getActivePanel().select((Selectable)m_comboboxSelectables.getSelectedItem());
				}else{
					WorkingPane.getWorkingPane().getActivePanel().deselect();
				}
			}
		}else if(e.getSource() == m_comboboxConstraints){
			if(WorkingPane.getWorkingPane().getActivePanel() != null){
				if(m_comboboxConstraints.getSelectedItem() instanceof Selectable){
					WorkingPane.getWorkingPane().getActivePanel().select((Selectable)m_comboboxConstraints.getSelectedItem());
				}else{
					WorkingPane.getWorkingPane().getActivePanel().deselect();
				}
			}
		}else if(e.getSource() == m_comboboxMeasure){
			if(WorkingPane.getWorkingPane().getActivePanel() != null){
				if(m_comboboxMeasure.getSelectedItem() instanceof Selectable){
					WorkingPane.getWorkingPane().getActivePanel().select((Selectable)m_comboboxMeasure.getSelectedItem());
				}else{
					WorkingPane.getWorkingPane().getActivePanel().deselect();
				}
			}		
		}
		// After forwarding, refreshes the placeholder text to match the panel's new selection
		// size.
		if(WorkingPane.getWorkingPane().getActivePanel() != null){
			Selectable[] selected = WorkingPane.getWorkingPane().getActivePanel().getSelected();
			// Records this before index 0 is removed, because removing the selected entry moves
			// the selection. The index is restored below.
			boolean placeholderSelected = m_comboboxSelectables.getSelectedIndex() == 0;
			// Detaches the listener so that the remove and insert do not re-enter this method.
			m_comboboxSelectables.removeActionListener(this);
			m_comboboxSelectables.removeItemAt(0);
			// For example, two atoms selected gives MULTIPLE_SELECTED, while zero or one gives
			// NOTHING_SELECTED.
			if(selected != null && selected.length > 1){
				m_comboboxSelectables.insertItemAt(MULTIPLE_SELECTED, 0);
			}else{
				m_comboboxSelectables.insertItemAt(NOTHING_SELECTED, 0);
			}
			if(placeholderSelected){
				m_comboboxSelectables.setSelectedIndex(0);
			}
			m_comboboxSelectables.addActionListener(this);
		}
	}

	/**
	 * Aktualisiert Inhalt und Auswahl der Comboboxen bei internen Ereignissen.
	 */
	public void internalEvent(Object source, int iType){
		// Listeners stay detached until the end of the method, so the setSelectedItem and
		// setSelectedIndex calls below never reach actionPerformed.
		m_comboboxSelectables.removeActionListener(this);
		m_comboboxConstraints.removeActionListener(this);
		m_comboboxMeasure.removeActionListener(this);
		if(iType == InternalEventDispatcher.EVENT_GROUP_CHANGED_START){
			doChanges = false;
		}else if(iType == InternalEventDispatcher.EVENT_PERIODIC_BOUNDARY_CHANGED_BUILDER || iType == InternalEventDispatcher.EVENT_PERIODIC_BOUNDARY_CHANGED_DFT){
			// Shows a PeriodicBoundaryCondition in the first combo box. If there are several, the
			// last one in the array wins.
			Selectable[] selectables = WorkingPane.getWorkingPane().getActivePanel().getSelectables();
			for(int i=0; i < selectables.length; i++){
				if(selectables[i] instanceof PeriodicBoundaryCondition){
					m_comboboxSelectables.setSelectedItem(selectables[i]);
				}
			}
			doChanges = false;
		}else if(iType == InternalEventDispatcher.EVENT_GROUP_CHANGED_END){
			doChanges = true;
		}
		// Only these three event types rebuild the list contents, and only while doChanges is
		// true.
		if(iType == InternalEventDispatcher.EVENT_OBJECTS_CHANGED || iType == InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED || iType == InternalEventDispatcher.EVENT_GROUP_CHANGED_END){
			if(doChanges){
				// Empties each list and re-adds its placeholder, so index 0 is always the
				// placeholder string.
				m_comboboxSelectables.removeAllItems();
				m_comboboxSelectables.addItem(NOTHING_SELECTED);
				m_comboboxConstraints.removeAllItems();
				m_comboboxConstraints.addItem(NOTHING_SELECTED);
				m_comboboxMeasure.removeAllItems();
				m_comboboxMeasure.addItem(NOTHING_SELECTED);
				if(WorkingPane.getWorkingPane().getActivePanel() != null){
					m_comboboxSelectables.setEnabled(true);
					m_comboboxConstraints.setEnabled(true);
					m_comboboxMeasure.setEnabled(true);
					Selectable[] selectables = WorkingPane.getWorkingPane().getActivePanel().getSelectables();
					// sehr große Listen werden nicht angezeigt
					if(selectables.length < 1500) {
						// At 1500 or more selectables this block is skipped, and the lists keep
						// only their placeholders.
						Arrays.sort(selectables,selectableComparator);
						if(selectables != null)
							for(int i=0; i < selectables.length; i++){
								m_comboboxSelectables.addItem(selectables[i]);
								if(selectables[i] instanceof Constraint){
									m_comboboxConstraints.addItem(selectables[i]);
								}else if(selectables[i] instanceof Helper){
									m_comboboxMeasure.addItem(selectables[i]);
								}
							}
						selectables = WorkingPane.getWorkingPane().getActivePanel().getSelected();
						// With exactly one selected object, each combo box that holds its type
						// shows it, and the others show their placeholder.
						if(selectables != null && selectables.length == 1){
							m_comboboxSelectables.setSelectedItem(selectables[0]);
							if(selectables[0] instanceof Constraint){
								m_comboboxConstraints.setSelectedItem(selectables[0]);
							}else{
								m_comboboxConstraints.setSelectedIndex(0);
							}
							if(selectables[0] instanceof Helper){
								m_comboboxMeasure.setSelectedItem(selectables[0]);
							}else{
								m_comboboxMeasure.setSelectedIndex(0);
							}
						}else{
							m_comboboxSelectables.setSelectedIndex(0);
							m_comboboxConstraints.setSelectedIndex(0);
							m_comboboxMeasure.setSelectedIndex(0);
						}
						// A count below 2 means the list holds only the placeholder, so the whole
						// row (label, combo box and button) is hidden.
						if(m_comboboxConstraints.getItemCount() < 2){
							m_comboboxConstraints.setVisible(false);
							lblConstraints.setVisible(false);
							btnDeleteConstraints.setVisible(false);
						}else{	
							m_comboboxConstraints.setVisible(true);
							lblConstraints.setVisible(true);
							btnDeleteConstraints.setVisible(true);
						}
						if(m_comboboxMeasure.getItemCount() < 2){
							m_comboboxMeasure.setVisible(false);
							lblMeasure.setVisible(false);
							btnDeleteMeasure.setVisible(false);
						}else{
							m_comboboxMeasure.setVisible(true);
							lblMeasure.setVisible(true);
							btnDeleteMeasure.setVisible(true);
						}
					}										
				}else{
					// With no active panel, the lists hold only placeholders and are disabled.
					m_comboboxSelectables.setEnabled(false);
					m_comboboxConstraints.setEnabled(false);
					m_comboboxMeasure.setEnabled(false);
				}
			}
		}else if(iType == InternalEventDispatcher.EVENT_SELECTION_CHANGED && WorkingPane.getWorkingPane().getActivePanel() != null){
			Selectable[] selected = WorkingPane.getWorkingPane().getActivePanel().getSelected();
			m_comboboxSelectables.removeItemAt(0);
			// A single selected Tool is labelled like a multiple selection.
			if(selected != null && (selected.length > 1 || (selected.length > 0 && selected[0] instanceof Tool)))
				m_comboboxSelectables.insertItemAt(MULTIPLE_SELECTED, 0);
			else
				m_comboboxSelectables.insertItemAt(NOTHING_SELECTED, 0);
			if(selected != null && selected.length==1){
				m_comboboxSelectables.setSelectedItem(selected[0]);	
				// For a Gradient, this counts the selected atoms and bonds of its molecule. For
				// example, one selected atom and no selected bonds gives a count of 1, so that
				// atom is shown; two atoms give 2, so the Gradient itself is shown.
				if(selected[0] instanceof Gradient){						
					int iSelected = 0;
					BasicAtom batom = null;
					BasicBond bbond = null;
					for(BasicAtom ba : ((Gradient)selected[0]).getMolecule().getAtoms()){
						if(((EditableAtom)ba).isSelected()){
							batom = ba;
							iSelected++;
						}
					}
					for(BasicBond bb : ((Gradient)selected[0]).getMolecule().getBonds()){
						if(((EditableBond)bb).isSelected()){
							bbond = bb;
							iSelected++;
						}
					}
					if(iSelected == 1){
						if(batom != null)
							m_comboboxSelectables.setSelectedItem(batom);
						else
							m_comboboxSelectables.setSelectedItem(bbond);						
					}else{
						m_comboboxSelectables.setSelectedItem(selected[0]);	
					}
				}else if(selected[0] instanceof Tool){
					// Shows the placeholder entry, which for a Tool now reads MULTIPLE_SELECTED.
					m_comboboxSelectables.setSelectedIndex(0);
				}
				if(selected[0] instanceof Constraint){
					m_comboboxConstraints.setSelectedItem(selected[0]);
				}else{
					m_comboboxConstraints.setSelectedIndex(0);
				}
				if(selected[0] instanceof Helper){
					m_comboboxMeasure.setSelectedItem(selected[0]);
				}else{
					m_comboboxMeasure.setSelectedIndex(0);
				}
			}else{
				// No selection or several: every combo box falls back to its placeholder.
				m_comboboxSelectables.setSelectedIndex(0);
				m_comboboxConstraints.setSelectedIndex(0);
				m_comboboxMeasure.setSelectedIndex(0);
			}
		}	
		// Reattaches the listeners detached at the start of this method.
		m_comboboxSelectables.addActionListener(this);
		m_comboboxConstraints.addActionListener(this);
		m_comboboxMeasure.addActionListener(this);

	}

}
