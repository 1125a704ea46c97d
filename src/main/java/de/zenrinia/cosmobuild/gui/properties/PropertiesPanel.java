/*
 * Base for the property panels. Each panel is bound to a class of selectable objects, subscribes
 * to selection and working-panel change events, and starts hidden. On those events, internalEvent
 * shows the panel only when every selected item is assignable to its class, then hands the
 * selection to setSelectables. With nothing selected, only the periodic, help or fragment-start
 * panel can appear, depending on the periodic toolbar button and fragment mode.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.event.InternalEventListener;
import de.zenrinia.cosmovis.util.Selectable;

import javax.swing.BorderFactory;

public abstract class PropertiesPanel extends CbPanel implements InternalEventListener {
	
	/**
	 * Class that every selected item must be assignable to for this panel to be shown.
	 */
	protected Class m_selectableClass;

	public PropertiesPanel(Class selectableClass) {
		super();
		m_selectableClass = selectableClass;
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
		setVisible(false);
		setBorder(BorderFactory.createEtchedBorder());
	}

	public void internalEvent(Object source, int iType) {
		if (iType == InternalEventDispatcher.EVENT_SELECTION_CHANGED || iType == InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED){
			if (WorkingPane.getWorkingPane().getActivePanel() == null) {
				setVisible(false);
				return;
			}
			// With an empty or null selection in a MoleculeEditor, an active periodic button shows
			// the periodic boundary panel. An inactive button outside fragment mode shows the help
			// panel, and in fragment mode it initialises and shows the fragment start panel. Every
			// other case hides the panel.
			if (WorkingPane.getWorkingPane().getActivePanel().getSelected() == null || WorkingPane.getWorkingPane().getActivePanel().getSelected().length == 0) {
				if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor && this instanceof PeriodicBoundaryPropertiesPanel && MainToolbar.getToolbar().getM_buttonPeriodic().isActive()){
					setVisible(true);
				}
				else if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor && this instanceof HelpPropertiesPanel && !MainToolbar.getToolbar().getM_buttonPeriodic().isActive() && !CbConfiguration.isFragmentModi){
					setVisible(true);
				}
				else if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor && this instanceof FragmentStartPropertiesPanel && !MainToolbar.getToolbar().getM_buttonPeriodic().isActive() && CbConfiguration.isFragmentModi){
					FragmentStartPropertiesPanel.initPanelForFragmentModi();
					setVisible(true);
				}
				else{
					setVisible(false);
				}
				return;
			}
			Selectable[] selectables = WorkingPane.getWorkingPane().getActivePanel().getSelected();
			// A single item of another class hides the panel, so a selection mixing two classes
			// shows no panel bound to just one of them.
			for (int i = 0; i < selectables.length; i++) {
				if (!m_selectableClass.isAssignableFrom(selectables[i].getClass())) {
					setVisible(false); //TODO: Make that variable supports chaining of multi selection
					return;
				}
			}
			
			setVisible(true);
			// Subclasses receive the selection only after this check, so their implementations
			// cast the items directly.
			setSelectables(selectables);
		}
	}

	public abstract void setSelectables(Selectable[] selectables);

}
