/*
 * Builds the Results menu of the main window and refreshes its items each time it is opened. The
 * constructor stores the project list, creates a ProjectHandler bound to this menu, fills the menu
 * in init and then registers the menu as its own MenuListener. On every opening, menuSelected
 * refreshes the job and spectrum actions. It shows each of the three export items only when that
 * item is enabled and no multi-job selection exists. A disabled placeholder takes their place when
 * all three are hidden.
 */
package de.zenrinia.tmolex;

import de.zenrinia.tmolex.ORio.WavefunctionExport;
import de.zenrinia.tmolex.actions.file.SaveCoordinatesAction;
import de.zenrinia.tmolex.actions.results.CombineResultsAction;
import de.zenrinia.tmolex.actions.results.ExportCosmoEnergyFileAction;
import de.zenrinia.tmolex.actions.results.ExportWaveFunctionAction;
import de.zenrinia.tmolex.actions.results.ShowCdSpectrumAction;
import de.zenrinia.tmolex.actions.results.ShowCurrentJobAction;
import de.zenrinia.tmolex.actions.results.ShowIrSpectrumAction;
import de.zenrinia.tmolex.actions.results.ShowPeriodicBandStructureAction;
import de.zenrinia.tmolex.actions.results.ShowRamanSpectrumAction;
import de.zenrinia.tmolex.actions.results.ShowUvVisSpectrumAction;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class TmoleXMainResultsMenu extends JMenu implements MenuListener {
	private static final long serialVersionUID = 444L;

	private static final ResourceBundle resBTmoleX = de.zenrinia.tmolex.TmoleX.resBTmoleX;

    private ShowCurrentJobAction showJobAction;

    private ShowUvVisSpectrumAction showUvVisSpectrum;
    private ShowCdSpectrumAction showCdSpectrum;
    private ShowRamanSpectrumAction showRamanSpectrum;
    private ShowIrSpectrumAction showIrSpectrum;
    private ShowPeriodicBandStructureAction showPeriodicBands;
    /**
     * Placeholder built from the same MI_EXPORT_OTHER resource string that the three export
     * actions receive; it stays disabled, and menuSelected only toggles its visibility.
     */
    private final JMenuItem miExportEnergyAndCosmoAndMultipleResults = new JMenuItem(
            resBTmoleX.getString("MI_EXPORT_OTHER"));
    private JMenuItem miExportEnergy;
    private JMenuItem miExportCOSMO;
    private JMenuItem miExportMultipleResults;
    private JMenuItem miSaveCoordinates;
    /**
     * Submenu holding one ExportWaveFunctionAction per WavefunctionExport option, four in all, in
     * the order they are added in init.
     */
    private JMenu exportWavefunction = new JMenu();

    private SaveCoordinatesAction saveFile;
    private java.awt.Window parentWindow;

    private ProjectList projectList;
    private ProjectHandler projectHandler;

    public TmoleXMainResultsMenu(java.awt.Window parent, ProjectList projectList) {
        parentWindow = parent;
        this.projectList = projectList;
        // The handler is created before init because init passes it to the SaveCoordinatesAction.
        projectHandler = new ProjectHandler(this.projectList, this);
        // init creates every action and item field that menuSelected dereferences, so the listener
        // is registered only after they exist.
        init();
        addMenuListener(this);
    }

    private void init() {
        setText(resBTmoleX.getString("MI_RESULTS"));

        saveFile = new SaveCoordinatesAction(projectList, projectHandler, "",
                resBTmoleX.getString("MI_SAVE_EXPORT_COORDINATES"));
        showJobAction = new ShowCurrentJobAction(projectList);

        showUvVisSpectrum = new ShowUvVisSpectrumAction(this, projectList);
        showCdSpectrum = new ShowCdSpectrumAction(this, projectList);
        showRamanSpectrum = new ShowRamanSpectrumAction(this, projectList);
        showIrSpectrum = new ShowIrSpectrumAction(this, projectList);
        showPeriodicBands = new ShowPeriodicBandStructureAction(this,
                projectList);

        add(showJobAction);
        add(new CombineResultsAction(projectList));
        add(new JSeparator());

        miExportEnergyAndCosmoAndMultipleResults.setEnabled(false);
        add(miExportEnergyAndCosmoAndMultipleResults);

        // add(Action) returns the JMenuItem it creates for the action; it is kept so menuSelected
        // can read its enabled state and set its visibility.
        miExportEnergy = add(new ExportCosmoEnergyFileAction(projectList,
                ExportCosmoEnergyFileAction.EXPORT_ENERGY, this, null, true,
                resBTmoleX.getString("MI_EXPORT_OTHER")));
        miExportCOSMO = add(new ExportCosmoEnergyFileAction(projectList,
                ExportCosmoEnergyFileAction.EXPORT_COSMO, this, null, true,
                resBTmoleX.getString("MI_EXPORT_OTHER")));
        miExportMultipleResults = add(new ExportCosmoEnergyFileAction(
                projectList, ExportCosmoEnergyFileAction.EXPORT_MULTIPLE_RESULTS, this,
                null, true, resBTmoleX.getString("MI_EXPORT_OTHER")));

        exportWavefunction.setText(resBTmoleX.getString("MI_EXPORT_WAVEFUNCTION"));

        exportWavefunction.add(new ExportWaveFunctionAction(projectList,
                WavefunctionExport.EXPORT_OPTION_MOLDEN));
        exportWavefunction.add(new ExportWaveFunctionAction(projectList,
                WavefunctionExport.EXPORT_OPTION_AOMIX));
        exportWavefunction.add(new ExportWaveFunctionAction(projectList, 
                WavefunctionExport.EXPORT_OPTION_WFN));
        exportWavefunction.add(new ExportWaveFunctionAction(projectList,
                WavefunctionExport.EXPORT_OPTION_CUBE));
        
        add(exportWavefunction);

        miSaveCoordinates = add(saveFile);

        add(new JSeparator());

        add(showUvVisSpectrum);
        add(showCdSpectrum);
        add(showRamanSpectrum);
        add(showIrSpectrum);
        add(showPeriodicBands);
    }

    /**
     * Runs on every opening, so labels, enabled states and visibility follow the current project
     * and job selection instead of the state at construction.
     */
    public void menuSelected(MenuEvent e) {
        // menu is opened
        showJobAction.setText();

        showUvVisSpectrum.setText();
        showUvVisSpectrum.enableAction();

        showCdSpectrum.setText();
        showCdSpectrum.enableAction();

        showRamanSpectrum.setText();
        showRamanSpectrum.enableAction();

        showIrSpectrum.setText();
        showIrSpectrum.enableAction();

        showPeriodicBands.setText();
        showPeriodicBands.enableAction();

        // An export item is visible only when its action is enabled and no multi-job is selected;
        // an enabled item is still hidden while a multi-job selection exists.
        miExportEnergy.setVisible(miExportEnergy.isEnabled()
                && !projectList.isMultiJobSelected());
        miExportCOSMO.setVisible(miExportCOSMO.isEnabled()
                && !projectList.isMultiJobSelected());
        miExportMultipleResults.setVisible(miExportMultipleResults.isEnabled()
                && !projectList.isMultiJobSelected());

        // The placeholder shows exactly when all three export items are hidden; for example, with
        // a multi-job selection all three hide and the disabled placeholder appears instead.
        miExportEnergyAndCosmoAndMultipleResults.setVisible(!miExportEnergy
                .isVisible()
                && !miExportCOSMO.isVisible()
                && !miExportMultipleResults.isVisible());

        // Two checks in sequence: the item is first disabled for a multi-job selection, and if it
        // is still enabled, it is disabled again when the active job is a MultipleJob; it ends up
        // enabled only when neither holds.
        miSaveCoordinates.setEnabled( !projectList.isMultiJobSelected());
        if(miSaveCoordinates.isEnabled()) {
            boolean enable;
            if(projectList.getActJob() instanceof MultipleJob) {
                enable = false;
            } else {
                enable = true;
            }
            miSaveCoordinates.setEnabled(enable);
        }
    }

    /**
     * Nothing is reset on close; menuSelected rebuilds the state at the next opening.
     */
    public void menuDeselected(MenuEvent e) {
        // menu is closed
    }

    public void menuCanceled(MenuEvent e) {
        // menu is closed
    }
}
