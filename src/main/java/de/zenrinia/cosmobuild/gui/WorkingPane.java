/*
 * Keeps one desktop pane, created on first request, that hosts the program's working panels as
 * internal frames and tracks the active one by its index in an ordered list. addPanel sizes,
 * places and selects each panel and registers the pane as its frame listener. From then on the
 * frame callbacks keep the active index in step, switch rendering on for the viewer gaining focus
 * and off for the one losing it, and broadcast changes through the internal event dispatcher. A
 * panel leaves the list when its closed event arrives, and the first remaining panel becomes
 * active; commitAndExit drains all panels this way and then disposes the main application.
 */
package de.zenrinia.cosmobuild.gui;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.gui.animator.Animator3D;
import de.zenrinia.cosmobuild.gui.animator.MoleculeAnimator;
import de.zenrinia.cosmobuild.gui.editor.AtomChooser;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.plot.Plotter;
import de.zenrinia.cosmovis.util.Selectable;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * WorkingPane.
 */
public class WorkingPane extends JDesktopPane implements InternalFrameListener  {
	
	// The static working pane
	private static WorkingPane m_workingPane=null;
	
	// An arraylist of tabbed panes
	private final ArrayList<WorkingPanel> m_panels = new ArrayList<WorkingPanel>();
	
	// The current tab
	private int m_iActive=-1;
	
	/**
	 * Get working pane.
	 */
	public static WorkingPane getWorkingPane() {
		// Built on the first call and returned unchanged on every later call.
		if (m_workingPane==null)
			m_workingPane = new WorkingPane();
		return m_workingPane;
	}
	
	/**
	 * Constructor.
	 */
	private WorkingPane() {
		// Live drag mode repaints the whole frame content while it is dragged, rather than only an
		// outline.
		setDragMode(LIVE_DRAG_MODE);
	}
	
	/**
	 * Get number of panels.
	 */
	public int getPanelCount() {
		return m_panels.size();
	}
	
	/**
	 * Get active panel.
	 */
	public WorkingPanel getActivePanel() {
		// An index of -1, set on deactivation, or one left stale by a removal yields null, so
		// callers must handle "no active panel".
		if ((m_iActive >= 0) && (m_iActive < m_panels.size()))
			return (m_panels.get(m_iActive));
		else
			return null;
	}
	
	/**
	 * Set active panel.
	 */
	public void setActivePanel(WorkingPanel panel) {
		// Selecting the frame also fires internalFrameActivated, which sets the same index; a
		// vetoed selection is only logged, and the index is still recorded. A null or unpooled
		// panel only clears the desktop's selected frame and leaves m_iActive as it was.
		if (m_panels.contains(panel)) {
			try {
				panel.setSelected(true);
			} catch (PropertyVetoException e) {
				CbLog.getErrorLogger().log(Level.INFO, e.getMessage(), e);
			}
			m_iActive = m_panels.indexOf(panel);
		}
		else
			setSelectedFrame(null);
	}
	
	/**
	 * Set active panel.
	 */
	public void setActivePanel(int iIndex) {
		// Any out-of-range index, including -1, ends in setActivePanel(null), which clears the
		// selection.
		if ((iIndex >= 0) && (iIndex < m_panels.size()))
			setActivePanel(m_panels.get(iIndex));
		 else 
		 	setActivePanel(null);			
	}
	
	/**
	 * Returns the title at index.
	 */
	public String getTitleAt(int iIndex) {
		// An out-of-range index gives an empty title instead of throwing.
		if ((iIndex >= 0) && (iIndex < m_panels.size()))
			return (m_panels.get(iIndex)).getTitle();
		else
			return "";
	}
	
	/**
	 * Pool contains panel?
	 */
	public boolean hasPanel(WorkingPanel panel) {
		return m_panels.contains(panel);
	}
	
	/**
	 * Pool contains which of the panels?
	 */
	public boolean hasPanels(ArrayList<WorkingPanel> panels) {
		// True as soon as any one of the given panels is pooled; an empty argument list gives
		// false.
		boolean hasOne = false;
		for (WorkingPanel panel:panels) {
			if (m_panels.contains(panel)) {
				hasOne = true;
				break;
			}
		}
		return hasOne;
	}
	
	/**
	 * Add a new panel.
	 */
	public void addPanel(WorkingPanel panel) {
		// The frame joins the desktop before the list, so the index that setActivePanel records at
		// the end is valid.
		add(panel);
		m_panels.add(panel);
		panel.setVisible(true);
		// Size is 7/8 of the pane and the random offset is below 1/8, so the frame stays inside;
		// for an 800x600 pane it is 700x525 at x below 100 and y below 75. A pane not yet laid out
		// gives a 0x0 frame.
		panel.setSize((getSize().width*7)/8,(getSize().height*7)/8);
		panel.setLocation((int)((Math.random()*getSize().width)/8.0), 
				(int)((Math.random()*getSize().height)/8.0));
		panel.setResizable(true);
		panel.setClosable(true);
		panel.setIconifiable(true);
		panel.setMaximizable(true);
		panel.setFocusable(false);
		// With the pane as listener, later activation and close events drive the index and list
		// bookkeeping.
		panel.addInternalFrameListener(this);
		setActivePanel(panel);
		// The cast on the next line requires every added panel to be a Viewer3D.
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
		((Viewer3D)panel).setRendering(true);
	}
	
	/**
	 * Close active tab.
	 */
	public void closeActivePanel() {
		// JInternalFrame.dispose fires the closed event if the frame is not already closed, so
		// removal from the list happens in internalFrameClosed through closeAction, not here.
		if (getActivePanel()!=null) {
			try {
				WorkingPanel p = getActivePanel();
				p.dispose();
				p=null;
			}
			catch (Exception e) {
				CbLog.getErrorLogger().log(Level.INFO, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Save all panels.
	 */
	public void saveAllPanels() {
		// Panels are saved in the order they were added.
		for (int i = 0; i<m_panels.size(); i++)
			(m_panels.get(i)).save();
	}
	
	/**
	 * Removes the atomchooser panels.
	 */
	public void removeAtomChooserPanels() {
		// Disposing fires the closed event, which removes the frame from m_panels at once; walking
		// backwards keeps the indices still to visit valid. Only hidden AtomChooser frames are
		// disposed.
		int panelCount = m_panels.size();
		for (int i=panelCount-1; i>=0; i--) {
			if (m_panels.get(i) instanceof AtomChooser) {
				if (!m_panels.get(i).isVisible()) {
					m_panels.get(i).dispose();
				}
					
			}
		}
	}
	
	/**
	 * Arrange panels.
	 */
	public void arrangePanels() {
		// The grid grows by a column and a row in turn until it holds every panel. For 5 panels:
		// 1x1, 2x1, 2x2, then 3x2, which gives 3 columns and 2 rows. With no panels the loop does
		// not run and nothing is placed.
		int iX = 1;
		int iY = 1;
		while (iX * iY < m_panels.size()) {
			if ((float)iY / iX < 1.0f)
				iY++;
			else
				iX++;
		}
		
		for (int i = 0; i < m_panels.size(); i++) {
			// Integer division leaves leftover pixels unused; 1000 px over 3 columns gives 333 px
			// each. Panel i sits at column i%iX and row i/iX.
			m_panels.get(i).setSize(getSize().width / iX, getSize().height / iY);
			m_panels.get(i).setLocation((i % iX) * (getSize().width / iX), 
					(i/iX) * (getSize().height / iY));
		}
	}
	
	/**
	 * Commit and close all or last panel.
	 */
	public void commitAndExit(boolean all) {
		// The loop ends only because each close removes the panel and closeAction activates the
		// first remaining one; once nothing is active, getActivePanel returns null. Only the first
		// panel is committed unless all is true, but every panel is closed.
		boolean first = true;
		WorkingPanel wp = null;
		while (getActivePanel()!=null) {
			wp = getActivePanel();
			if (all||first) {
				if (wp instanceof MoleculeAnimator)
					((MoleculeAnimator)wp).fireChangeEvent(EditorEvent.GEOMETRY_CHANGED);
				else if (wp instanceof MoleculeEditor)
					((MoleculeEditor)getActivePanel()).fireChangeEvent(EditorEvent.GEOMETRY_CHANGED);
				else if (wp instanceof OptimizationViewer)
					((OptimizationViewer)getActivePanel()).fireChangeEvent(EditorEvent.GEOMETRY_CHANGED);
				// Reselects wp so the conformer check below reads the same panel through
				// getActivePanel.
				setActivePanel(wp);
				if (wp instanceof MoleculeEditor &&
						((MoleculeEditor)getActivePanel()).getMolecule().calculateNoOfConformers()>1)
					InternalEventDispatcher.getInternalEventDispatcher().
						fireEvent(wp, InternalEventDispatcher.EVENT_GENERATE_CONFORMERS);
				first = false;
			}
			closeActivePanel();
		}
		// EVENT_COMMIT_AND_EXIT carries the last panel handled, or the pane itself when no panel was open.
		if (wp!=null)
			InternalEventDispatcher.
			getInternalEventDispatcher().fireEvent(wp, InternalEventDispatcher.EVENT_COMMIT_AND_EXIT);
		else
			InternalEventDispatcher.
			getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_COMMIT_AND_EXIT);
		// Runs after the commit event has been fired.
		COSMObuild.getCOSMOBuild(false).dispose();
	}
	
	/**
	 * Handle internal frame activated event.
	 */
	public void internalFrameActivated(InternalFrameEvent e) {
		// indexOf gives -1 for a frame not in the list, so getActivePanel then returns null.
		m_iActive = m_panels.indexOf(e.getSource());
		// For plotter just select first field...
		if (e.getInternalFrame() instanceof Plotter&&
				((Plotter)e.getInternalFrame()).getFields().size()>0) {
			((Plotter)e.getInternalFrame()).select((Selectable)((Plotter)e.getInternalFrame()).getFields().get(0));
		}
		// Fired after the index update, so listeners that ask for the active panel see the new
		// one.
		InternalEventDispatcher.getInternalEventDispatcher().
			fireEvent(this, InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
		if (e.getInternalFrame() instanceof Animator3D) {
			((Animator3D)e.getInternalFrame()).animationChanged();
		}
		((Viewer3D)e.getSource()).setRendering(true);
		// Each activation also disposes any hidden AtomChooser frames.
		removeAtomChooserPanels();
	}
	
	/**
	 * Internal frame deactivated.
	 */
	public void internalFrameDeactivated(InternalFrameEvent e) {
		// Until another frame is activated, getActivePanel returns null.
		m_iActive = -1;
		((Viewer3D)e.getSource()).setRendering(false);
		InternalEventDispatcher.getInternalEventDispatcher().
			fireEvent(this, InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
		if (e.getInternalFrame() instanceof MoleculeEditor)
			((MoleculeEditor)e.getInternalFrame()).removeYCanvas();
	}
	
	/**
	 * Internal frame closing.
	 */
	public void internalFrameClosing(InternalFrameEvent e) {

		((WorkingPanel)e.getSource()).dispose();
		// The panel is disposed before the prompt, and disposal fires the closed event, so by the
		// time the user is asked to save, the panel is already out of the list.
		if (e.getSource() instanceof MoleculeEditor &&
                        COSMObuild.isStandAlone()) {
			if (JOptionPane.showConfirmDialog(this, "Save changes?", "Close", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)==JOptionPane.YES_OPTION)
				((WorkingPanel)e.getSource()).save();
		}
		removeAtomChooserPanels();

	}
	
	/**
	 * Internal frame opened.
	 */
	public void internalFrameOpened(InternalFrameEvent e) {
	}
	
	/**
	 * Internal frame iconified.
	 */
	public void internalFrameIconified(InternalFrameEvent e) {
	}
	
	/**
	 * Internal frame deiconified.
	 */
	public void internalFrameDeiconified(InternalFrameEvent e) {
	}
	
	/**
	 * Internal frame closed.
	 */
	public void internalFrameClosed(InternalFrameEvent e) {
		// If a closed event arrives while the pool is empty, only EVENT_LAST_WORKING_PANEL_CLOSED is fired.
		if (m_panels.size()>0) {
			// Removing the pane as a listener stops further callbacks from this frame; an
			// AtomChooser is also removed from its own listener list.
			closeAction((WorkingPanel)e.getSource());
			InternalEventDispatcher.getInternalEventDispatcher().
				fireEvent(e.getSource(), InternalEventDispatcher.EVENT_WORKING_PANEL_CLOSED);
			InternalEventDispatcher.getInternalEventDispatcher().
				fireEvent(this, InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
			((WorkingPanel)e.getSource()).removeInternalFrameListener(this);
			if (e.getSource() instanceof AtomChooser)
				((WorkingPanel)e.getSource()).removeInternalFrameListener((AtomChooser)e.getSource());
			// Only asks the JVM to collect; it does not wait for memory to be freed.
			Runtime.getRuntime().gc();

		}
		else	InternalEventDispatcher.getInternalEventDispatcher().
			fireEvent(this, InternalEventDispatcher.EVENT_LAST_WORKING_PANEL_CLOSED);
		removeAtomChooserPanels();
	}
	
	/**
	 * Close action.
	 */
	private void closeAction(WorkingPanel p) {
		// The first remaining panel is activated, not a neighbour of the closed one; when none
		// remain, the selection is cleared. Any exception is only logged at INFO.
		try {
			remove(p);
			m_panels.remove(p);
			if (m_panels.size()>0)
				setActivePanel(m_panels.get(0));
			else
				setActivePanel(null);
		}
		catch (Exception e) {
			CbLog.getErrorLogger().log(Level.INFO, e.getMessage(), e);
		}			
	}
}
