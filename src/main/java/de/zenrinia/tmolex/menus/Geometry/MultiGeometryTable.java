/*
 * Shows the molecules of the active multiple-template job in a sortable five-column table and lets
 * the user view, edit or delete them. A single click in column 4 or a double click in column 3
 * opens the molecule editor, and a right click opens the shared popup menu, which calls back into
 * showMolecules and editMolecule. When the editor is opened, a JobWindowListener is attached to
 * the editor frame; when that frame closes, it stores a fresh 3D image of the job's molecule and
 * redraws the table. Project events cancel cell editing, drop listeners of deleted jobs and move
 * the control and molecule listeners to the new active job. They redraw at once if the panel is
 * showing, or set eventPending otherwise.
 */
package de.zenrinia.tmolex.menus.Geometry;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmoview.COSMOmultiview;
import de.zenrinia.cosmovis.MultiFrame;
import de.zenrinia.cosmovis.NavigatableFrame;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.TemplateJob;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class MultiGeometryTable extends TmolexPanel {
	
	private JTable tableMolecules;
	private final JScrollPane spElements;
	private final MoleculeTableModel tablemodel;
	private final TableRowSorter<TableModel> sorter;
	/**
	 * One renderer instance serves all five columns, so its cached sizes are cleared before every
	 * table change and in draw.
	 */
	private MultiGeometryRenderer multiGeometryRenderer;
	private final MultiGeometryTablePopUpMenu popup;
	
	private static final long serialVersionUID = 1127L;
	
	public MultiGeometryTable(ProjectList projectList) {
		super(projectList);
		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		spElements = new JScrollPane();
		
		tablemodel = new MoleculeTableModel(projectList);
		
		tablemodel.addTableModelListener(tableMolecules);
		multiGeometryRenderer = new MultiGeometryRenderer();
		
		// Resetting the renderer sizes before super.tableChanged means rows are laid out again
		// with fresh sizes after each model event, including the one fired by draw.
		tableMolecules = new JTable(tablemodel) {
			
			@Override
			public void tableChanged(TableModelEvent e) {
				multiGeometryRenderer.resetSizes();
				super.tableChanged(e);
			}
		};
		
		// The sorter is installed on the table first and then given the table's model. Because
		// updates do not re-sort, view rows and model rows can differ, which is why the listener
		// and popup convert row indices before using them.
		sorter = new TableRowSorter<>();
		tableMolecules.setRowSorter(sorter);
		sorter.setModel(tableMolecules.getModel());
		sorter.setSortsOnUpdates(false);
		
		// The loop reads five columns from the column model, so the model must provide at least
		// five. Columns 1 and 3 get wide preferred widths, and the others stay narrow.
		TableColumn[] columns = new TableColumn[5];
		
		for (int i = 0; i < columns.length; i++) {
			columns[i] = tableMolecules.getColumnModel().getColumn(i);
			if (i == 0 || i == 2) columns[i].setPreferredWidth(10);
			else if (i == 1) columns[i].setPreferredWidth(300);
			else if (i == 3) columns[i].setPreferredWidth(200);
			else if (i == 4) columns[i].setPreferredWidth(20);
			
			columns[i].setCellRenderer(multiGeometryRenderer);
		}
		
		popup = new MultiGeometryTablePopUpMenu(this, tableMolecules, projectList);
		PopupListener popupListener = new PopupListener();
		tableMolecules.addMouseListener(popupListener);
		tableMolecules.setRowSelectionAllowed(true);
		spElements.setViewportView(tableMolecules);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		
		add(spElements, gbc);
	}
	
	public JTable getTable() {
		return tableMolecules;
	}
	
	/**
	 * The row is already a model index. Column 3 opens the editor normally and column 4 opens it
	 * with periodic mode. Any other column only triggers the revalidate and repaint.
	 */
	private void doAction(int column, int row) {
		if (column == 3) {
			editMolecule(row, false);
		}
		else if (column == 4) {
			editMolecule(row, true);
		}
		
		this.revalidate();
		this.repaint();
	}
	
	/**
	 * The entries in molecules are model indices passed directly to job.getMolecule. More than 20,
	 * for example 21, first needs an OK in the confirmation dialog. IOExceptions do not stop the
	 * loop; their messages are collected one per line and shown together at the end.
	 */
	public void showMolecules(int[] molecules) {
		COSMOmultiview cosmoview = null;
		String errorMessage = "";
		boolean doIt = true;
		 if(molecules.length > 20){
			   int      retValue = JOptionPane.showConfirmDialog(this
			                                                     ,TmoleX.resBTmoleX.getString("MESS_DO_YOU_REALLY_WANT_TO")+String.valueOf(molecules.length)+TmoleX.resBTmoleX.getString("MESS_VIEWER_WINDOWS")
			                                                     ,CbConfiguration.resBCbasics.getString("DT_WARNING")
			                                                     ,JOptionPane.OK_CANCEL_OPTION
			                                                    );
			   if (retValue==JOptionPane.OK_OPTION) {
				doIt = true;
			}
			   else {
				doIt = false;
			}
		   }
		if(doIt){
		if(VisualSettingsDialog.ONLY_ONE_MULTIFRAME){  
		// The counter is static and accumulates across calls. For example, 3 molecules already
		// shown plus 4 selected gives 7, and the raster box is sized for 7.
		COSMOmultiview.MOLECULES_AMOUNT = molecules.length+COSMOmultiview.MOLECULES_AMOUNT;
		MultiFrame.setRasterBox(COSMOmultiview.MOLECULES_AMOUNT);
		
		}
		MultipleTemplateJob job = ((MultipleTemplateJob)projectList.getActJob());
		
		for (int i = 0; i < molecules.length; i++) {
			try {
				Molecule aMolecule = new Molecule(job.getMolecule(molecules[i]));
																				
				cosmoview = COSMOmultiview.getInstance(aMolecule,job.getMolecule(molecules[i]).getName());
				

			}
			catch (IOException e) {
				errorMessage += e.getMessage() + "\n";
			}
			
			// With one shared frame, the returned view is positioned and shown once after the
			// loop. Otherwise, each view is placed at its own screen position inside the loop.
			if(!VisualSettingsDialog.ONLY_ONE_MULTIFRAME && cosmoview != null){
			cosmoview.setLocation(NavigatableFrame.getPositionForScreen());
			cosmoview.setVisible(true);
			}
		}
		
		if(VisualSettingsDialog.ONLY_ONE_MULTIFRAME && cosmoview != null){
		cosmoview.setLocation(NavigatableFrame.getPositionForScreen());
		cosmoview.setVisible(true);
		}
		
		
			
			

		if (errorMessage.length() > 0) {
			JOptionPane.showMessageDialog(this, errorMessage);
		}
		}
	}
	
	/**
	 * The warning dialog appears only when the job already has templates and sub-jobs. Otherwise
	 * retValue stays 0, which equals JOptionPane.OK_OPTION, so the editor opens without asking.
	 * Cancel, or a null molecule at the index, does nothing.
	 */
	public void editMolecule(Integer index, boolean periodicity) {
		int retValue = 0;
		if ((((MultipleTemplateJob)projectList.getActJob()).getTemplateList() != null)
		    && (((MultipleTemplateJob)projectList.getActJob()).getTemplateList().size() > 0) && (((MultipleTemplateJob)projectList.getActJob()).getJobList().size() > 0)) {
			retValue = JOptionPane.showConfirmDialog(this
			                                        ,resBTmoleX.getString("MESS_YOU_HAVE_ALREADY_MOLECULES_AND_TEMPLATES")
			                                        ,resBCbasics.getString("DT_WARNING")
			                                        ,JOptionPane.OK_CANCEL_OPTION
			                                        ,JOptionPane.WARNING_MESSAGE
			                                        );
		}
		
		if ((retValue == JOptionPane.OK_OPTION) && (((MultipleTemplateJob)projectList.getActJob()).getMolecule(index) != null)) {
			COSMObuildBridge.getTmoleXEditor(((MultipleTemplateJob)projectList.getActJob()).getSingleJob(index.intValue()), 
					this.getTopLevelAncestor()).showEditor();
			
			// Registering the listener on the editor frame lets its close events write the edited
			// molecule's image back and refresh this table.
			COSMObuild.getCOSMOBuild(false).addWindowListener(new JobWindowListener(((MultipleTemplateJob)projectList.getActJob()).getSingleJob(index)));
			
			// The periodic button is clicked only when it is inactive, so periodic mode is
			// switched on and never toggled off.
			if (periodicity && !MainToolbar.getToolbar().getM_buttonPeriodic().isActive()) {
				MainToolbar.getToolbar().getM_buttonPeriodic().doClick();
			}
			
		}

		
	}
	
	/**
	 * Turns mouse events on the table into editor actions and popup display. Row and column come
	 * from the view and are bounds-checked before the row is converted to a model index.
	 */
	class PopupListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent me) {
			super.mouseClicked(me);
			int column = tableMolecules.getColumnModel().getColumnIndexAtX(me.getX());
			int row = tableMolecules.rowAtPoint(me.getPoint());
			
			// rowAtPoint gives -1 outside any row; that value passes this check and is then
			// rejected by the row >= 0 test, so nothing happens.
			if (row < tableMolecules.getRowCount()) {
				if (row < tableMolecules.getRowCount() && row >= 0 && column < tableMolecules.getColumnCount()
				    && column >= 0) {
					if (column == 3 && me.getClickCount() == 2) doAction(column, tableMolecules.convertRowIndexToModel(row));
					else if (column == 4 && me.getClickCount() == 1) doAction(column, tableMolecules.convertRowIndexToModel(row));
				}
			}
			else tableMolecules.clearSelection();
		}
		
		@Override
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			revalidate();
		}
		
		@Override
		public void mouseReleased(MouseEvent e) {
			super.mouseReleased(e);
			// The popup is checked on release, and BUTTON3 is also accepted, so a right click
			// opens it even on platforms where the popup trigger fires on press.
			maybeShowPopup(e);
		}
		
		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
				// The click point is stored so the popup's actions can target the row under the
				// cursor rather than only the selection.
				popup.setPoint(e.getPoint());
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	
	/**
	 * Open cell edits are cancelled first so they do not apply to a model that is about to change.
	 * For a deleted job whose parent is a TemplateJob inside a MultipleTemplateJob, every
	 * JobWindowListener for that job is removed from the editor frame.
	 */
	@Override
	public void projectChanged(CbProjectEvent pe) {
		
		if (tableMolecules.getCellEditor() != null) {
			tableMolecules.getCellEditor().cancelCellEditing();
		}
		
		if (pe.getType() == CbProjectEvent.DELETE_JOB) {
			if (((Job)pe.getSource()).getParentJob() != null
			    && ((Job)pe.getSource()).getParentJob() instanceof TemplateJob) {
				if (((Job)pe.getSource()).getParentJob().getParentJob() != null
				    && ((Job)pe.getSource()).getParentJob().getParentJob() instanceof MultipleTemplateJob) {
					for (int i = 0; i < COSMObuild.getCOSMOBuild(false).getWindowListeners().length; i++) {
						if (COSMObuild.getCOSMOBuild(false).getWindowListeners()[i] instanceof JobWindowListener) {
							if (((JobWindowListener)COSMObuild.getCOSMOBuild(false)
							                                  .getWindowListeners()[i]).getJob().equals(pe.getSource())) {
								COSMObuild.getCOSMOBuild(false)
								          .removeWindowListener(COSMObuild.getCOSMOBuild(false).getWindowListeners()[i]);
							}
						}
					}
				}
			}
		}
		// Control data is read from the job's working directory when it is not loaded yet, so the
		// listener wiring below has data to attach to.
		if(projectList.getActProject().getJobList().getActJob().getControlData()==null){
			projectList.getActProject().getJobList().readControl(projectList.getActProject().getJobList().getActJob().getWorkingDirectory(), projectList.getActProject().getJobList().getActJob());
		}
		// For an ordinary job, the panel moves its control and molecule listeners from the
		// previous objects to the active job's. For a multiple-template job, only events sourced
		// by the active job itself refresh controldata.
		if (!(projectList.getActProject().getJobList().getActJob() instanceof MultipleTemplateJob)) {
			if (controldata != null) {
				controldata.removeControlChangeListener(this);
			}
			controldata = projectList.getActProject().getJobList().getActJob().getControlData();
			controldata.addControlChangeListener(this);
			molecule.removeMoleculeChangeListener(this);
			molecule = controldata.getMolecule();
			molecule.addMoleculeChangeListener(this);
			
			if (isShowing()) {
				draw();
			}
			else {
				eventPending = true;
			}
		}
		else if (projectList.getActProject().getJobList().getActJob() instanceof MultipleTemplateJob
		    && pe.getSource() == projectList.getActProject().getJobList().getActJob()) {
			controldata = projectList.getActProject().getJobList().getActJob().getControlData();
			if (isShowing()) {
				draw();
			}
			else {
				eventPending = true;
			}
		}
		
		
	}
	
	/**
	 * Firing table-data-changed also runs the overridden tableChanged, which resets the renderer
	 * sizes a second time before the table relays out.
	 */
	@Override
	public void draw() {
		super.draw();
		multiGeometryRenderer.resetSizes();
		tablemodel.fireTableDataChanged();
		tableMolecules.revalidate();
		tableMolecules.repaint();
	}
	
	/**
	 * Each listener is tied to one job and handles both closing and closed. Whichever runs first
	 * captures the image, redraws and removes this listener from the editor frame; any exception
	 * is logged as a warning.
	 */
	class JobWindowListener extends WindowAdapter {
		
		private Job job;
		
		public JobWindowListener(Job job) {
			this.job = job;
		}
		
		public Job getJob() {
			return this.job;
		}
		
		@Override
		public void windowClosing(WindowEvent we) {
			try {
				// The image is rendered from the job's current molecule before
				// resetToTmoleXMolecule runs, so it reflects the geometry as edited.
				job
				   .getControlData()
				   .getMolecule()
				   .setMolecule3DImage(
				                       COSMOmultiview.getImage(new Molecule(job.getControlData().getMolecule())));	
				draw();
				COSMObuild.getCOSMOBuild(false).removeWindowListener(this);
				job.getControlData().getMolecule().resetToTmoleXMolecule();
			}
			catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		
		@Override
		public void windowClosed(WindowEvent we) {
			try {
				job
				   .getControlData()
				   .getMolecule()
				   .setMolecule3DImage(
				                       COSMOmultiview.getImage(new Molecule(job.getControlData().getMolecule())));
				
				job.getControlData().getMolecule().resetToTmoleXMolecule();
				draw();
				COSMObuild.getCOSMOBuild(false).removeWindowListener(this);
				job.getControlData().getMolecule().resetToTmoleXMolecule();
			}
			catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
	}
}
