/*
 * A Swing window for one job that lets the user pick orbitals, properties and extra files, start
 * calculations of their plot data, and open finished plots. The constructor reads the job's viewer
 * property list, marks which plots already exist, and builds one selection panel whose three
 * tables each get a PopupListener. Buttons, popup items and table clicks lead to calculate(),
 * which sets the shared ViewerJob running and locks the UI; the job's OUT_CHANGED event comes back
 * to fileChanged, which unlocks it and rereads the list. view() walks up to three file maps and
 * adds each entry to the shared plotter field, which viewInNewWindow resets first.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.plot.Plotter;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.OREvent.ORDataChangedEvent;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.dialogs.orbitalView.FileTableModel;
import de.zenrinia.tmolex.dialogs.orbitalView.OrbitalPropertySelectionPanel;
import de.zenrinia.tmolex.dialogs.orbitalView.PropertyTableModel;
import de.zenrinia.tmolex.menus.Occupation.MOTableModel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.ViewerJob;
import de.zenrinia.tmolex.projects.ViewerPropertyList;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Handles button events by comparing the source button's caption with resource strings, and
 * run-end events from the viewer job through fileChanged.
 */
public class OrbitalViewerDialog extends JFrame implements
		ActionListener, OutListener {

	/**
	 * Button captions and dialog titles come from this bundle, and actionPerformed matches clicks
	 * by those same strings, so a caption change here changes which branch a button reaches.
	 */
	private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;

    private OrbitalPropertySelectionPanel orbitalPropertySelectionPanel;

	/**
	 * One popup serves all three tables; PopupListener sets the source table just before showing
	 * it, so the menu acts on the table that was right-clicked.
	 */
	private final OrbitalViewerTablePopUpMenu popup;

	/**
	 * False while a calculation runs (cleared in calculate, set again in fileChanged); doAction
	 * starts a calculation from a table cell only while this is true.
	 */
	private boolean enableButtons = true;

	private final Job job;

	/**
	 * Built in initViewerPropList and also stored on the job; it is reread from disk after every
	 * run in readViewerPropertyList.
	 */
	private ViewerPropertyList viewerpropertyList;
	
	/**
	 * Last plot window used by view; in all-in-one mode later items are added to it, while
	 * viewInNewWindow sets it to null so the next item gets a new window.
	 */
	private Plotter plotter;

	/**
	 * Runs the plot calculations; its quality is 3 for low and 4 for high resolution, and it must
	 * be set before calculate() because calculate reads it to choose the settings.
	 */
	private final ViewerJob viewerJob;
	/**
	 * Taken from the active state of the "uhf" control field and passed to every
	 * checkPlotsCalculated call.
	 */
	private boolean bUhf;

	private CbGbConstraints gbc;

	private static final Dimension size = new Dimension(800, 600);
	/**
	 * Order matters: showOptionDialog returns the index of the pressed label, and actionPerformed
	 * maps that index to a quality; cancel at index 2 starts nothing.
	 */
	private final String[] btnText = new String[] { resBCbasics.getString("BTN_HIGH_RESOLUTION"),
			resBCbasics.getString("BTN_LOW_RESOLUTION"), resBCbasics.getString("BTN_CANCEL")};

	/**
	 * Order of steps: the property list must exist before checkPlotsCalculated, which needs its
	 * additional calculated files, and viewerJob must exist before init hands it to the selection
	 * panel. The popup is created after init, which works because the table listeners only read
	 * the popup field when a click arrives.
	 */
	public OrbitalViewerDialog(Job job, Frame owner) {
		this.job = job;
		this.bUhf = job.getControlData().getControlField("uhf").isActive();
		initViewerPropList();
		// Runs before init so the orbital list already carries the calculated state when the
		// orbital table is built.
		job.getControlData().getMolecule().getMOList().checkPlotsCalculated(
				job.getWorkingDirectory(), bUhf, viewerpropertyList.getAdditionalCalculatedFiles());
		this.viewerJob = new ViewerJob(job);
		setTitle(resBCbasics.getString("DT_3D_VISUAL")+" " + job.getWorkingDirectory().getName());
		if (job != null) {
			init();
		}
		this.popup = new OrbitalViewerTablePopUpMenu();
		// Closing frees the frame instead of only hiding it.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setSize(size);
		validate();
		repaint();
		setLocationRelativeTo(owner);
		toFront();
	}
	
	/**
	 * Builds the list for this job type and working directory, fills it with its entries, then
	 * reads the stored properties over them; the same instance is registered on the job.
	 */
	private void initViewerPropList() {
		viewerpropertyList = new ViewerPropertyList(job.getJobType(), new File(job.getWorkingDirectoryPath()));
		viewerpropertyList.fillViewerPropertyList();
		viewerpropertyList.readViewerProperties();
		job.setViewerPropertyList(viewerpropertyList);
	}

	/**
	 * One selection panel fills the whole content pane, and each of its three tables (orbitals,
	 * properties, additional files) gets its own PopupListener so a click knows which table and
	 * model it came from.
	 */
	private void init() {

		getContentPane().setLayout(new GridBagLayout());
		gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

		orbitalPropertySelectionPanel = new OrbitalPropertySelectionPanel(job, this, viewerJob, viewerpropertyList);

        PopupListener mospopUpListener = new PopupListener(orbitalPropertySelectionPanel.getOrbitalTablePanel().getMosTable());
        orbitalPropertySelectionPanel.getOrbitalTablePanel().getMosTable().addMouseListener(mospopUpListener);
        PopupListener propertyPopUpListener = new PopupListener(orbitalPropertySelectionPanel.getPropertyTablePanel().getPropertyTable());
        orbitalPropertySelectionPanel.getPropertyTablePanel().getPropertyTable().addMouseListener(propertyPopUpListener);
        PopupListener additionalPopUpListener = new PopupListener(orbitalPropertySelectionPanel.getAdditionalFileTablePanel().getFileTable());
        orbitalPropertySelectionPanel.getAdditionalFileTablePanel().getFileTable().addMouseListener(additionalPopUpListener);
		
		// Weight 1.0 with REMAINDER, fill BOTH and weighty 1 let the panel take all extra space in
		// both directions when the window is resized.
		gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		getContentPane().add(orbitalPropertySelectionPanel, gbc);
	}
	
	public void moveScrollBarToHomoLumoChangePoint(){
		orbitalPropertySelectionPanel.getOrbitalTablePanel().moveScrollBarToHomoLumoChangePoint();
	}

	public boolean showCalculatedList() {
		return true;
	}


	/**
	 * Text stays null for sources that are not CbButtons; equals(null) on each resource string is
	 * then false, so no branch runs.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {

		String text = null;
		if (ae.getSource() instanceof CbButton) {
			text = ((CbButton) ae.getSource()).getText();
		}
		if (resBCbasics.getString("BTN_CALCULATE_SELECTED").equals(text)) {
			// The dialog returns 0, 1 or 2 for the three labels and -1 if it is closed; only 0 and
			// 1 go on to a calculation.
			int bOk = JOptionPane
									.showOptionDialog(
											getParent(),
											"Start property calculation."
													+ "This may take some time.\n"
													+ " How do you want to start the calculation ",
											resBCbasics.getString("DT_START_CALC"),
											JOptionPane.YES_NO_CANCEL_OPTION,
											JOptionPane.QUESTION_MESSAGE,
											null,
											btnText,
											resBCbasics.getString("BTN_LOW_RESOLUTION"));
			// The quality set here is read by calculate: quality 4 passes true to getSettings,
			// quality 3 passes false.
			if (bOk == 1 || bOk == 0) {
				// answer 1 is the low resolution button, 0 the high resolution one
				if (bOk == 1) {
					viewerJob.setQuality(3);
				} else {
					viewerJob.setQuality(4);
				}
				calculate();
			}
		} else if (resBCbasics.getString("BTN_CLOSE").equals(text)) {
		    dispose();
			dispose();
		} else if (resBCbasics.getString("BTN_VIEW_SELECTED").equals(text)) {
			// In all-in-one mode the current plotter is kept; otherwise viewInNewWindow clears it
			// first.
			if (orbitalPropertySelectionPanel.isViewAllInOne()) {
				// Null maps with isButtonClick false make view take every item from the panels'
				// current selections.
				view(null, null, null, false);
			} else {
				viewInNewWindow(null, null, null, false);
			}

		} else if (resBCbasics.getString("BTN_STOP_CALCULATION").equals(
				text)) {
			// Stops the viewer job's runs and has it delete its files, then scrolls the orbital
			// table back to the HOMO/LUMO change point.
			viewerJob.stopCalculations();
			viewerJob.deleteFiles();
            orbitalPropertySelectionPanel.getOrbitalTablePanel().moveScrollBarToHomoLumoChangePoint();
		}
	}

	public void dataChanged(ORDataChangedEvent e) {
	}

	/**
	 * Rereads the stored properties after a run. It recomputes which plots now exist, hands the
	 * molecule's current orbital list to the orbital table (re-reading the job's control replaces
	 * it), then clears selections and the progress panel so the tables show the new state.
	 */
	public void readViewerPropertyList() {
		// Read from disk first, so checkPlotsCalculated below sees the files the run just
		// produced.
		viewerpropertyList.readViewerProperties();
		job.getControlData().getMolecule().getMOList().checkPlotsCalculated(
				job.getWorkingDirectory(), bUhf, viewerpropertyList.getAdditionalCalculatedFiles());
		orbitalPropertySelectionPanel.getOrbitalTablePanel().getTablemodel().updateTable(job.getControlData().getMolecule().getMOList());
		orbitalPropertySelectionPanel.revalidate();
		orbitalPropertySelectionPanel.repaint();
		clearPanels();
		revalidate();
		repaint();
	}

	@Override
	public void fileChanged(OutEvent oe) {
		// OUT_CHANGED is treated as the end of a calculation run. calculate() sends the same type
		// itself when nothing could be started, so the UI is unlocked in both cases.
		if (oe.getType() == OutEvent.OUT_CHANGED) {
		    orbitalPropertySelectionPanel.getProgressPanel().setVisible(false);
			this.enableButtons = true;
            orbitalPropertySelectionPanel.enableButtons(true);
			popup.setEnableButtons(true);
			// Rereading comes after the unlock, and it also clears the selections and progress
			// panel that calculate filled.
			readViewerPropertyList();
		}
	}

	/**
	 * Collects settings from the property and orbital tables and starts the matching calculations.
	 * Returns whether any start succeeded. If none did, an OUT_CHANGED event is sent so the
	 * buttons and progress panel reset.
	 */
	private boolean calculate() {
		String stdContent = "";
		String binContent = "";
		String escfContent = "";
		boolean somethingStarted = false;
		// Registering here makes the run-end event of the job reach fileChanged.
		viewerJob.addOutListener(this);
		viewerJob.setFormat(orbitalPropertySelectionPanel.getSelectedFormat());
		// Property, bin and ESCF settings are only collected when a property row is selected; the
		// boolean asks for high-resolution settings when quality is 4.
		if (orbitalPropertySelectionPanel.getPropertyTablePanel().hasSelectedProperties()) {
			stdContent = orbitalPropertySelectionPanel.getPropertyTablePanel().getSettings(
					(viewerJob.getQuality() == 4));
			binContent = orbitalPropertySelectionPanel.getPropertyTablePanel().getBinSettings();
			escfContent = orbitalPropertySelectionPanel.getPropertyTablePanel().getEscfSettings();
		}
		if (orbitalPropertySelectionPanel.getOrbitalTablePanel().hasSelectedOrbitals()) {
			// Orbital settings are appended to the standard property settings, so one standard run
			// covers both.
			stdContent += orbitalPropertySelectionPanel.getOrbitalTablePanel().getSettings(
					(viewerJob.getQuality() == 4));
		}
		// bOk 2 marks "nothing to compute": for example, with no rows selected all three strings
		// are empty, the block below is skipped, somethingStarted stays false, and an OUT_CHANGED
		// event resets the UI at once.
		int bOk = 0;
		if (stdContent.trim().equals("") && binContent.trim().equals("")
				&& escfContent.trim().equals("")) {
			bOk = 2;
		}

		if (bOk == 0) {
			viewerJob.setStartTime(System.currentTimeMillis());
			orbitalPropertySelectionPanel.getProgressPanel().setVisible(true);
			// Locks buttons and popup calculate items until fileChanged sees OUT_CHANGED.
			enableButtons = false;
            orbitalPropertySelectionPanel.enableButtons(false);
			popup.setEnableButtons(false);
			// Progress flag for the bin step: true when bin settings are longer than one character
			// and either the method or level is one that runs the bin step on its own, or there is
			// no standard content. A one-character string counts as empty in all these length
			// tests.
			boolean bin = binContent.length() > 1
					&& (job.getJobType().getMethod() == JobType.EX_STATE
							|| job.getJobType().getMethod() == JobType.EX_STATE_VE
							|| job.getJobType().getMethod() == JobType.EX_STATE_GD
							|| job.getJobType().getLevel() == JobType.CC2
							|| job.getJobType().getLevel() == JobType.MP2
							|| job.getJobType().getLevel() == JobType.ADC2 || stdContent
							.length() == 0);
			// Density flag: standard property settings are rebuilt here, so selected orbitals
			// alone do not set it; bin settings count only for level below 3 or DFT_DISP, where
			// they are merged into the standard run below.
			boolean density = orbitalPropertySelectionPanel.getPropertyTablePanel()
					.getSettings(
							(viewerJob.getQuality() == 4))
					.length() > 1
					|| (orbitalPropertySelectionPanel.getPropertyTablePanel().getBinSettings()
							.length() > 1 && (job.getJobType().getLevel() < 3 || job.getJobType().getLevel() == JobType.DFT_DISP));
			orbitalPropertySelectionPanel.getProgressPanel().setSettings(escfContent.length() > 1, bin,
					orbitalPropertySelectionPanel.getOrbitalTablePanel().hasSelectedOrbitals(), density);
			orbitalPropertySelectionPanel.getProgressPanel().setSettings(escfContent.length() > 1, bin,
					orbitalPropertySelectionPanel.getOrbitalTablePanel().hasSelectedOrbitals(), density);
			// ESCF settings start through their own call, apart from the bin and standard branches
			// below.
			if (escfContent.length() > 1) {
				somethingStarted = viewerJob.calculateEscf(escfContent);
			}
			if (binContent.length() > 1 && stdContent.length() > 1) {
				// For methods EX_STATE, EX_STATE_GD and EX_STATE_VE, and for levels MP2, CC2 and
				// ADC2, the bin step runs on its own first. The standard settings are used only if
				// that step does not start.
				if (job.getJobType().getMethod() == JobType.EX_STATE
						|| job.getJobType().getMethod() == JobType.EX_STATE_VE
						|| job.getJobType().getMethod() == JobType.EX_STATE_GD) {
					somethingStarted = viewerJob.calculateSpecBin(binContent);
					if (!somethingStarted) {
						somethingStarted = viewerJob.calculate(stdContent);
					}
				} else {
					if (job.getJobType().getLevel() == JobType.CC2
							|| job.getJobType().getLevel() == JobType.MP2
							|| job.getJobType().getLevel() == JobType.ADC2) {
						somethingStarted = viewerJob.calculateSpecBin(binContent);
						if (!somethingStarted) {
							somethingStarted = viewerJob.calculate(stdContent);
						}
					} else if (job.getJobType().getLevel() < 3 || job.getJobType().getLevel() == JobType.DFT_DISP) {
						somethingStarted = viewerJob.calculate(binContent
								+ stdContent);
					} else if (job.getJobType().getLevel() == JobType.DFT_PERIODIC) {
						somethingStarted = viewerJob
								.calculateSpecBin(binContent);
					}
				}
			} else if (binContent.length() > 1) {
				// Bin settings alone use the standard route only for levels below 3 and level
				// DFT_DISP.
				if (job.getJobType().getLevel() < 3 || job.getJobType().getLevel() == JobType.DFT_DISP) {
					somethingStarted = viewerJob.calculate(binContent);
				} else {
					somethingStarted = viewerJob.calculateSpecBin(binContent);
				}
			} else if (stdContent.length() > 1) {
				// Only standard content: properties and orbitals run together in one standard
				// calculation.
				somethingStarted = viewerJob.calculate(stdContent);
			}
			validate();
			repaint();
		}
		if (!somethingStarted) {
			fileChanged(new OutEvent(viewerJob, OutEvent.OUT_CHANGED));
		}
		return somethingStarted;
	}
	
	/**
	 * Each category takes its items from the panel's selection when that panel has one and
	 * isButtonClick is false; otherwise it uses the map passed in. If isButtonClick is false and
	 * no panel has a selection, only a "please select" message is shown. After the three loops, a
	 * "please choose" message appears if all maps were null or empty; otherwise selections are
	 * cleared and the plotting application window is shown.
	 */
	private void view(TreeMap<File[], String[]> orbitalMap,
			TreeMap<File[], Boolean[]> propertyMap,
			TreeMap<File[], Boolean[]> additionalMap, boolean isButtonClick) {
		// Orbital map values are labels: index 0 is passed to addPlot and index 1 starts the
		// window title.
		TreeMap<File[], String[]> map = null;
		if ((isButtonClick || orbitalPropertySelectionPanel.getOrbitalTablePanel().hasSelectedOrbitals())
				|| orbitalPropertySelectionPanel.getPropertyTablePanel().hasSelectedProperties()
				|| orbitalPropertySelectionPanel.getAdditionalFileTablePanel().hasSelectedFiles()) {
			if (orbitalPropertySelectionPanel.getOrbitalTablePanel().hasSelectedOrbitals() && !isButtonClick) {
				map = orbitalPropertySelectionPanel.getOrbitalTablePanel().getSelectedOrbitalFiles();
			} else {
				map = orbitalMap;
			}
			if (map != null && map.size() > 0) {
				Set<File[]> aSet = map.keySet();
				Iterator<File[]> iter = aSet.iterator();
				while (iter.hasNext()) {
					File[] actFiles = iter.next();
					String[] actLabel = map.get(actFiles);
					// In all-in-one mode with an existing plotter, a new window is made only when
					// the working pane has no active panel; otherwise each orbital gets a new
					// window.
					if (plotter != null
							&& orbitalPropertySelectionPanel.isViewAllInOne()) {
						if (WorkingPane.getWorkingPane().getActivePanel() == null) {
							plotter = COSMObuildBridge.getTmoleXEditor(job, this)
									.createPlotWindow();
							plotter.setTitle(actLabel[1]
									+ ", "
									+ job.getWorkingDirectory().getName()
									+ " "
									+ TmoleX.resBTmoleX.getString("DT_PART_PLOT")
									+ ", " + job.getProjectTitle());
						}
					} else {
						plotter = COSMObuildBridge.getTmoleXEditor(job, getOwner())
								.createPlotWindow();

					}
					plotter.setTitle(actLabel[1]
							+ ", "
							+ job.getWorkingDirectory().getName()
							+ TmoleX.resBTmoleX.getString("DT_PART_PLOT")
							+ ", " + job.getProjectTitle());
					// If adding the plot throws, a new window is created and the add is tried once
					// more; an exception in that second attempt leaves view.
					try{
						COSMObuildBridge.getTmoleXEditor(job, this).addPlot(plotter,
								actFiles, actLabel[0]);
					} catch(Exception e){
						plotter = COSMObuildBridge.getTmoleXEditor(job, this).createPlotWindow();
						plotter.setTitle(actLabel[1]
								+ ", "
								+ job.getWorkingDirectory().getName()
								+ " "
								+ TmoleX.resBTmoleX.getString("DT_PART_PLOT")
								+ ", " + job.getProjectTitle());
						COSMObuildBridge.getTmoleXEditor(job, getOwner()).addPlot(plotter,
								actFiles, actLabel[0]);
					}
				}
			}

			TreeMap<File[], Boolean[]> propMap;
			if (orbitalPropertySelectionPanel.getPropertyTablePanel().hasSelectedProperties() && !isButtonClick) {
				propMap = orbitalPropertySelectionPanel.getPropertyTablePanel().getSelectedPropertyFiles(false);
			} else {
				propMap = propertyMap;
			}
			if (propMap != null && propMap.size() > 0) {
				Set<File[]> aSet = propMap.keySet();
				Iterator<File[]> iter = aSet.iterator();
				while (iter.hasNext()) {
					File[] actFiles = iter.next();
					// Index 1 of the Boolean array selects the addPlot variant with the extra true
					// argument, used for a potential plotted on a density.
					boolean isPotentialPlotOnDensity = propMap.get(actFiles)[1];
					if (plotter != null
							&& orbitalPropertySelectionPanel.isViewAllInOne()) {
						// Same reuse rule as for orbitals: an existing plotter is kept unless the
						// working pane has no active panel.
						if (WorkingPane.getWorkingPane().getActivePanel() == null) {
							plotter = COSMObuildBridge.getTmoleXEditor(job, this)
									.createPlotWindow();
							plotter.setTitle(actFiles[0]
									+ ", "
									+ job.getWorkingDirectory().getName()
									+ " "
									+ TmoleX.resBTmoleX.getString("DT_PART_PLOT")
									+ ", " + job.getProjectTitle());
						}
					} else {
						plotter = COSMObuildBridge.getTmoleXEditor(job, getOwner())
								.createPlotWindow();
					}
					try {
						if (!isPotentialPlotOnDensity){
							COSMObuildBridge.getTmoleXEditor(job, getOwner()).addPlot(
									plotter, actFiles, null);
						} else {
							COSMObuildBridge.getTmoleXEditor(job, getOwner()).addPlot(
									plotter, actFiles, null, true);
						}
						plotter.setTitle(actFiles[0].getName() + ", "
								+ job.getWorkingDirectory().getName()
								+ TmoleX.resBTmoleX.getString("DT_PART_PLOT") + ", "
								+ job.getProjectTitle());
					} catch (Exception e) {
						plotter = COSMObuildBridge.getTmoleXEditor(job, getOwner())
								.createPlotWindow();
						if (!isPotentialPlotOnDensity){
							COSMObuildBridge.getTmoleXEditor(job, getOwner()).addPlot(
									plotter, actFiles, null);
						} else {
							COSMObuildBridge.getTmoleXEditor(job, getOwner()).addPlot(
									plotter, actFiles, null, true);
						}
						plotter.setTitle(actFiles[0].getName() + ", "
								+ job.getWorkingDirectory().getName()
								+ TmoleX.resBTmoleX.getString("DT_PART_PLOT") + ", "
								+ job.getProjectTitle());
					}
				}
			}
			TreeMap<File[], Boolean[]> fileMap;
			if (orbitalPropertySelectionPanel.getAdditionalFileTablePanel().hasSelectedFiles() && !isButtonClick) {
				fileMap =  orbitalPropertySelectionPanel.getAdditionalFileTablePanel().getSelectedFiles(false);
			} else {
				fileMap = additionalMap;
			}
			if (fileMap != null && fileMap.size() > 0) {
				Set<File[]> aSet = fileMap.keySet();
				Iterator<File[]> iter = aSet.iterator();
				while (iter.hasNext()) {
					File[] actFiles = iter.next();
					boolean isPotentialPlotOnDensity = fileMap.get(actFiles)[1];
					// Additional files reuse the plotter whenever one exists in all-in-one mode,
					// without checking the working pane's active panel.
					if (plotter == null
							|| !orbitalPropertySelectionPanel.isViewAllInOne()) {
						plotter = COSMObuildBridge.getTmoleXEditor(job, getOwner())
								.createPlotWindow();
					}
					try {
						if (!isPotentialPlotOnDensity){
							COSMObuildBridge.getTmoleXEditor(job, getOwner()).addPlot(
									plotter, actFiles, null);
						} else {
							COSMObuildBridge.getTmoleXEditor(job, getOwner()).addPlot(
									plotter, actFiles, null, true);
						}
						plotter.setTitle(actFiles[0].getName() + ", "
								+ job.getWorkingDirectory().getName()
								+ TmoleX.resBTmoleX.getString("DT_PART_PLOT") + ", "
								+ job.getProjectTitle());
					} catch (Exception e) {
						plotter = COSMObuildBridge.getTmoleXEditor(job, getOwner())
								.createPlotWindow();
						if (!isPotentialPlotOnDensity){
							COSMObuildBridge.getTmoleXEditor(job, getOwner()).addPlot(
									plotter, actFiles, null);
						} else {
							COSMObuildBridge.getTmoleXEditor(job, getOwner()).addPlot(
									plotter, actFiles, null, true);
						}
						plotter.setTitle(actFiles[0].getName() + ", "
								+ job.getWorkingDirectory().getName()
								+ TmoleX.resBTmoleX.getString("DT_PART_PLOT") + ", "
								+ job.getProjectTitle());
					}
				}
			}
			if ((propMap == null || propMap.size() == 0)
					&& (map == null || map.size() == 0)
					&& (fileMap == null || fileMap.size() == 0)) {
				JOptionPane
						.showMessageDialog(getOwner(),
								TmoleX.resBTmoleX.getString("MESS_PLEASE_CHOOSE_SOMETHING_TO_VIEW"));

			} else {
                // Selections are cleared only when something was plotted, so a failed choice keeps
                // what the user had marked.
                orbitalPropertySelectionPanel.clear();
				COSMObuildBridge.showCOSMObuild(getOwner(), resBCbasics.getString("APPLICATION_NAME_TMOLEX"));
			}
		} else {
			JOptionPane
					.showMessageDialog(getOwner(),
							TmoleX.resBTmoleX.getString("MESS_PLEASE_SELECT_SOMETHING_TO_VIEW"));
		}
	}
	
	/**
	 * Clearing the shared plotter means view cannot add the first item to a window left over from
	 * an earlier view.
	 */
	private void viewInNewWindow(TreeMap<File[], String[]> orbitalMap,
			TreeMap<File[], Boolean[]> propertyMap,
			TreeMap<File[], Boolean[]> fileMap, boolean isButtonClick) {
		plotter = null;
		view(orbitalMap, propertyMap, fileMap, isButtonClick);
	}

	/**
	 * Clears table selections and the progress panel; called after each run through
	 * readViewerPropertyList.
	 */
	private void clearPanels() {
        orbitalPropertySelectionPanel.clear();
		orbitalPropertySelectionPanel.getProgressPanel().clear();
	}

	/**
	 * Right-click menu shared by the three tables: two items calculate at quality 3 or 4, two
	 * items view the row selection of the table given by setSource.
	 */
	class OrbitalViewerTablePopUpMenu extends JPopupMenu implements
			ActionListener {

		private final JMenuItem miCalculateQuick = new JMenuItem(TmoleX.resBTmoleX.getString("MI_CALCULATE_QUICK"));
		private final JMenuItem miCalculate = new JMenuItem(TmoleX.resBTmoleX.getString("MI_CALCULATE"));

		private final JMenuItem miViewQuick = new JMenuItem(TmoleX.resBTmoleX.getString("MI_VIEW_QUICK"));
		private final JMenuItem miView = new JMenuItem(TmoleX.resBTmoleX.getString("MI_VIEW"));
		private JTable table;

		public OrbitalViewerTablePopUpMenu() {
			miCalculateQuick.addActionListener(this);
			miCalculate.addActionListener(this);
			miView.addActionListener(this);
			miViewQuick.addActionListener(this);

			add(miCalculateQuick);
			add(miCalculate);
			add(miView);
			add(miViewQuick);
		}

		/**
		 * Only the calculate items are toggled, so viewing stays possible while a run is in
		 * progress.
		 */
		public void setEnableButtons(boolean enable) {
			miCalculateQuick.setEnabled(enable);
			miCalculate.setEnabled(enable);
		}

		public void setSource(JTable table) {
			this.table = table;
		}

		/**
		 * The table's model type chooses the panel whose row selection is viewed; any model that
		 * is neither a property nor a file model is treated as the orbital table. Quick view
		 * passes false and normal view passes true as the quality flag, except for the file table,
		 * which gets (false, false) in both cases.
		 */
		@Override
		public void actionPerformed(ActionEvent ae) {
			if (ae.getSource() == miCalculateQuick) {
				viewerJob.setQuality(3);
				calculate();
			} else if (ae.getSource() == miCalculate) {
				viewerJob.setQuality(4);
				calculate();
			} else if (ae.getSource() == miViewQuick) {
				if (orbitalPropertySelectionPanel.isViewAllInOne()) {
					if (table.getModel() instanceof PropertyTableModel) {
						view(
								null,
								orbitalPropertySelectionPanel.getPropertyTablePanel()
										.getRowSelectionPropertyFiles(false,false),
								null, true);
					} else if (table.getModel() instanceof FileTableModel) {
						view(null, null, orbitalPropertySelectionPanel
								.getAdditionalFileTablePanel().getRowSelectionFiles(false,false), true);
					} else {
						view(orbitalPropertySelectionPanel.getOrbitalTablePanel()
								.getSelectionOrbitalsForViewinQuality(false),
								null, null, true);
					}
				} else {
					if (table.getModel() instanceof PropertyTableModel) {
						viewInNewWindow(null, orbitalPropertySelectionPanel
								.getPropertyTablePanel().getRowSelectionPropertyFiles(false,false),
								null, true);
					} else if (table.getModel() instanceof FileTableModel) {
						viewInNewWindow(null, null, orbitalPropertySelectionPanel
								.getAdditionalFileTablePanel().getRowSelectionFiles(false,false), true);
					} else {
						viewInNewWindow(orbitalPropertySelectionPanel
								.getOrbitalTablePanel().getSelectionOrbitalsForViewinQuality(
										false), null, null, true);
					}
				}
			} else if (ae.getSource() == miView) {
				if (orbitalPropertySelectionPanel.isViewAllInOne()) {
					if (table.getModel() instanceof PropertyTableModel) {
						view(
								null,
								orbitalPropertySelectionPanel.getPropertyTablePanel()
										.getRowSelectionPropertyFiles(false,true),
								null, true);
					} else if (table.getModel() instanceof FileTableModel) {
						view(null, null, orbitalPropertySelectionPanel
								.getAdditionalFileTablePanel().getRowSelectionFiles(false,false), true);
					} else {
						view(orbitalPropertySelectionPanel.getOrbitalTablePanel()
								.getSelectionOrbitalsForViewinQuality(true),
								null, null, true);
					}
				} else {
					if (table.getModel() instanceof PropertyTableModel) {
						viewInNewWindow(null, orbitalPropertySelectionPanel
								.getPropertyTablePanel().getRowSelectionPropertyFiles(false,true),
								null, true);
					} else if (table.getModel() instanceof FileTableModel) {
						viewInNewWindow(null, null, orbitalPropertySelectionPanel
								.getAdditionalFileTablePanel().getRowSelectionFiles(false,false), true);
					} else {
						viewInNewWindow(orbitalPropertySelectionPanel

								.getOrbitalTablePanel().getSelectionOrbitalsForViewinQuality(
										true), null, null, true);
					}
				}
			}
		}

	}

	/**
	 * One listener per table: a left click on a quality column either views the existing plot or
	 * starts its calculation, and a right-button release shows the shared popup.
	 */
	class PopupListener extends MouseAdapter {

		private JTable table;

		public PopupListener(JTable table) {
			super();
			this.table = table;
		}

		@Override
		public void mouseClicked(MouseEvent me) {
			super.mouseClicked(me);
			// The row is worked out from the y position and a single row height, for example y 45
			// with height 20 gives row 2; getColumnIndexAtX gives -1 outside all columns, which
			// the range check below rejects.
			int column = table.getColumnModel().getColumnIndexAtX(me.getX());
			int row = me.getY() / table.getRowHeight();
			// Right clicks are left to mouseReleased, which opens the popup.
			if (!me.isPopupTrigger() && me.getButton() != MouseEvent.BUTTON3) {
				// A click below the last row clears the selection.
				if (row < table.getRowCount()) {
					if (row < table.getRowCount() && row >= 0
							&& column < table.getColumnCount() && column >= 0) {
						// Property and orbital tables react on the quick and high-resolution
						// columns. The panel's selection is cleared and column 0 of this row is
						// set to true, so the clicked row is the only one selected before doAction
						// reads the selection.
						if (table.getModel() instanceof PropertyTableModel
								&& (column == ((PropertyTableModel) table
										.getModel()).getCol_th_quick() || column == ((PropertyTableModel) table
										.getModel()).getCol_th_high_res())) {
							if (table.getModel() instanceof PropertyTableModel) {
								orbitalPropertySelectionPanel.getPropertyTablePanel().clear();
								table.getModel().setValueAt(true,
										row, 0);
							}
							doAction(column, row);
						} else if (table.getModel() instanceof MOTableModel
								&& (column == ((MOTableModel) table.getModel())
										.getCol_th_quick() || column == ((MOTableModel) table
										.getModel()).getCol_th_high_res())) {
							if (table.getModel() instanceof MOTableModel) {
								orbitalPropertySelectionPanel.getOrbitalTablePanel().clear();
								table.getModel().setValueAt(true,
										row, 0);
							}
							doAction(column, row);
						} else if (table.getModel() instanceof FileTableModel
								&& column == ((FileTableModel) table.getModel())
										.getCol_th_high_res()) {
							if (table.getModel() instanceof FileTableModel) {
								orbitalPropertySelectionPanel.getAdditionalFileTablePanel().clear();
								table.getModel().setValueAt(true,
										row, 0);
							}
							doAction(column, row);
						}
					}
				} else {
					table.clearSelection();
				}
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			int selected = table.rowAtPoint(e.getPoint());
			
			// rowAtPoint gives -1 when the press is outside every row, and the selection is then
			// cleared.
			if (selected == -1) {
				table.clearSelection();
			}
			table.revalidate();
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			super.mouseReleased(e);

			// Checking BUTTON3 as well as isPopupTrigger shows the menu on a right-button release
			// even where the platform signals the popup trigger on press.
			if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
				maybeShowPopup(e);
			}
		}

		/**
		 * The cell at (row, column) is read as a Boolean: true means the plot exists and is
		 * viewed, false starts a calculation, but only while enableButtons is true. The cast fails
		 * on a null or non-Boolean cell.
		 */
		public void doAction(int column, int row) {
			if ((Boolean) table.getValueAt(row, column)) {
				if (table.getModel() instanceof PropertyTableModel) {
					if (orbitalPropertySelectionPanel.isViewAllInOne()) {
						// For properties the quick column passes false and the high-resolution
						// column passes true as the second argument of getPropertyFiles for this
						// row's property.
						if (column == ((PropertyTableModel) table.getModel())
								.getCol_th_quick()) {
							view(null, viewerpropertyList.getPropertyFiles(false,
									false, job.getWorkingDirectory(),
									orbitalPropertySelectionPanel.getPropertyTablePanel()
											.getPropertyForRow(row)), null,
									true);
						} else {
							view(null, viewerpropertyList.getPropertyFiles(false,
									true, job.getWorkingDirectory(),
									orbitalPropertySelectionPanel.getPropertyTablePanel()
											.getPropertyForRow(row)), null,
									true);
						}
					} else {
						if (column == ((PropertyTableModel) table.getModel())
								.getCol_th_quick()) {
							viewInNewWindow(null, viewerpropertyList
									.getPropertyFiles(false, false, job
											.getWorkingDirectory(),
											orbitalPropertySelectionPanel
													.getPropertyTablePanel()
													.getPropertyForRow(row)),
									null, true);
						} else {
							viewInNewWindow(null, viewerpropertyList
									.getPropertyFiles(false, true, job
											.getWorkingDirectory(),
											orbitalPropertySelectionPanel
													.getPropertyTablePanel()
													.getPropertyForRow(row)),
									null, true);
						}
					}
				} else if (table.getModel() instanceof FileTableModel) {
					// File rows view this row's additional files, whichever column was clicked.
					if (orbitalPropertySelectionPanel.isViewAllInOne()) {
						view(null, null, viewerpropertyList
								.getAdditionalFiles(orbitalPropertySelectionPanel
										.getAdditionalFileTablePanel().getFileForRow(row)),
								true);
					} else {
						viewInNewWindow(null, null, viewerpropertyList
								.getAdditionalFiles(orbitalPropertySelectionPanel
										.getAdditionalFileTablePanel().getFileForRow(row)),
								true);
					}
				} else {
					if (orbitalPropertySelectionPanel.isViewAllInOne()) {
						if (column == ((MOTableModel) table.getModel())
								.getCol_th_quick()) {
							// Orbitals are taken from the panel selection, which mouseClicked has
							// just narrowed to the clicked row.
							view(orbitalPropertySelectionPanel.getOrbitalTablePanel()
									.getSelectedOrbitalFilesForQuality(false)
									, null, null, true);

						} else {
							view(orbitalPropertySelectionPanel.getOrbitalTablePanel()
									.getSelectedOrbitalFilesForQuality(true),
									 null, null, true);

							
						}
					} else {
						if (column == ((MOTableModel) table.getModel())
								.getCol_th_quick()) {
							viewInNewWindow(orbitalPropertySelectionPanel
									.getOrbitalTablePanel()
									.getSelectedOrbitalFilesForQuality(false)
									, null, null, true);

						} else {
							viewInNewWindow(orbitalPropertySelectionPanel
									.getOrbitalTablePanel()
									.getSelectedOrbitalFilesForQuality(true) ,
									 null, null, true);
						}
					}
				}
			} else if (enableButtons) {
				// Property quick column gives quality 3, any other property column 4. For the
				// other tables only the orbital quick column gives 3, so the file table's
				// high-resolution column always calculates at 4.
				if (table.getModel() instanceof PropertyTableModel) {
					if (column == ((PropertyTableModel) table.getModel())
							.getCol_th_quick()) {
						viewerJob.setQuality(3);
						calculate();
					} else {
						viewerJob.setQuality(4);
						calculate();

					}
				} else {
					if (table.getModel() instanceof MOTableModel && column == ((MOTableModel) table.getModel())
							.getCol_th_quick()) {
						viewerJob.setQuality(3);
						calculate();
					} else {
						viewerJob.setQuality(4);
						calculate();

					}
				}
			}
			table.revalidate();
			table.repaint();
		}

		private void maybeShowPopup(MouseEvent e) {
			// A right click in the property table clears the orbital selection, and one in any
			// other table clears the property selection; the file table's selection is left as it
			// is.
			if (table.getModel() instanceof PropertyTableModel) {
				orbitalPropertySelectionPanel.getOrbitalTablePanel().getMosTable().clearSelection();
			} else {
				orbitalPropertySelectionPanel.getPropertyTablePanel().getPropertyTable().clearSelection();
			}
			popup.setSource(table);
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}
	
	/**
	 * Queues the call on the Swing event thread, so it can be called from other threads;
	 * ViewDialog then raises the frame and asks for focus.
	 */
	public void setToFront(){
		SwingUtilities.invokeLater(new ViewDialog());
	}
	
	class ViewDialog implements Runnable {

		public ViewDialog(){
		}
		
		@Override
		public void run() {
			toFront();
			requestFocus();
		}
		
	}
	
}
