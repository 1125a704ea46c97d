/*
 * Shows one job's spectrum in a dialog with tabs for a chart, a table of the data as read, and a
 * table of calculated data, and exports both tables to a spreadsheet file. addJob reads the list
 * through FrequencyReader and picks the column header and window title from the type code. It then
 * makes a second list that starts empty and takes the same header, and registers that list's table
 * as an observer so the table refreshes when the list notifies. actionPerformed writes the two
 * most recently built tables into one file under the first added job's working directory, so
 * addJob must run before either menu item is used.
 */
package de.zenrinia.tmolex.menus.results.frequencies;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbMenu;
import de.zenrinia.cosmobasics.compounds.CbMenuItem;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.ExcelFile;
import de.zenrinia.cosmobasics.util.ExcelFileListe;
import de.zenrinia.cosmobasics.util.OpenHelper;
import de.zenrinia.tmolex.ORio.FrequencyReader;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.Job;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

public class FrequencyDialog extends JDialog implements ActionListener {

    /**
     * Every job passed to addJob, in call order; export reads only element 0, so later jobs never
     * decide where the file goes.
     */
    private ArrayList<Job> jobList = new ArrayList<Job>();
    private JTabbedPane tbFrequencies;
    private CbPanel pAll;
    private CbMenuItem miSaveAsExcel;
    private CbMenuItem miOpenWithExcel;

    /**
     * Both tables are replaced on each addJob call, so export always writes the tables of the last
     * job added, even when several tabs sets exist.
     */
    private FrequencyTable freqTable;
    private FrequencyTable calcFreqTable;

    public FrequencyDialog(Frame pFrame) {
        super(pFrame);
        init();
        // Closing the window disposes the dialog rather than only hiding it, releasing its native
        // resources.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                dispose();
            }
        });
        // pack() in addJob sizes the dialog to this preferred 900 by 400 size.
        setPreferredSize(new Dimension(900, 400));
    }

    /**
     * Builds the File menu and an empty tabbed pane; the tabs are only filled by addJob.
     */
    private void init() {
        setLayout(new GridBagLayout());
        pAll = new CbPanel(new GridBagLayout());
        CbGbConstraints gbc = new CbGbConstraints();
        tbFrequencies = new JTabbedPane();

        JMenuBar menuBar = new JMenuBar();

        CbMenu miFile = new CbMenu(TmolexPanel.resBTmoleX.getString("MI_FILE"));

        miSaveAsExcel = new CbMenuItem(TmolexPanel.resBTmoleX.getString("MI_SAVE_AS_EXCEL"));
        miSaveAsExcel.addActionListener(this);

        // This label comes from a different resource bundle than the other menu texts.
        miOpenWithExcel = new CbMenuItem(CbConfiguration.resBCbasics.getString("MI_OPEN_WITH_EXCEL_CALC"));
        miOpenWithExcel.addActionListener(this);

        miFile.add(miSaveAsExcel);
        miFile.add(miOpenWithExcel);

        menuBar.add(miFile);

        setJMenuBar(menuBar);

        // add Tabbed Pane
        gbc.gridx = 0;
        // The tabbed pane takes all space in pAll, growing in both directions.
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        pAll.add(tbFrequencies, gbc);

        // The same constraints object is reused, so the anchor set above still applies here; with
        // fill BOTH it has no visible effect.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        add(pAll, gbc);
    }

    public void addJob(Job pJob, int pType) {

        jobList.add(pJob);

        FrequencyList frequencies = new FrequencyReader().readFrequency(pJob, pType);
        // type 1: Raman, 2: CD, 3: UV/Vis, 4: IR, 5: VCD
        FrequencyList calculatedFrequencies = new FrequencyList(pJob.getJobType().isRaman() && pType == 1);
        // A type code outside 1 to 5 sets neither header nor title, so the header stays as the
        // reader left it and the calculated list copies that value.
        if (pType != 1) {
            if (pType == 3) {
                frequencies.setHeader(FrequencyList.UV_VIS);
                setTitle(TmolexPanel.resBTmoleX.getString("DT_UV_VIS_SPECTRUM") + " " + pJob.getWorkingDirectoryPath());
            } else if (pType == 2) {
                frequencies.setHeader(FrequencyList.CD);
                setTitle(TmolexPanel.resBTmoleX.getString("DT_CD_SPECTRUM") + " " + pJob.getWorkingDirectoryPath());
            } else if (pType == 4) {
                frequencies.setHeader(FrequencyList.IR);
                setTitle(TmolexPanel.resBTmoleX.getString("DT_IR_SPECTRUM") + " " + pJob.getWorkingDirectoryPath());
            } else if (pType == 5) {
                frequencies.setHeader(FrequencyList.VCD);
                setTitle(TmolexPanel.resBTmoleX.getString("DT_VCD_SPECTRUM") + " " + pJob.getWorkingDirectoryPath());
            }
        } else {
            frequencies.setHeader(FrequencyList.RAMANY);
            setTitle(TmolexPanel.resBTmoleX.getString("DT_RAMAN_SPECTRUM") + " " + pJob.getWorkingDirectoryPath());
        }
        // Copying the header gives the calculated table the same second column name as the
        // original table.
        calculatedFrequencies.setHeader(frequencies.getHeader());

        JFreeChartFrequencyGraphics freqGraph = new JFreeChartFrequencyGraphics(pJob, frequencies, calculatedFrequencies);

        // add the freq graphics tab
        tbFrequencies.add(TmolexPanel.resBTmoleX.getString("LAB_TAB_GRAPHICS"), freqGraph);

        // freq table
        freqTable = new FrequencyTable(frequencies);
        tbFrequencies.add(TmolexPanel.resBTmoleX.getString("LAB_TAB_TABLE_ORIGINAL_DATA"), freqTable);

        // calc freq table
        calcFreqTable = new FrequencyTable(calculatedFrequencies);
        // Only the calculated table is registered, so addedAll on calculatedFrequencies refreshes
        // it; the original table is never notified.
        calculatedFrequencies.addObserver(calcFreqTable);
        tbFrequencies.add(TmolexPanel.resBTmoleX.getString("LAB_TAB_TABLE_CALCULATED_DATA"), calcFreqTable);

        // Tabs may be added after the dialog is laid out, so the panel is laid out and painted
        // again and the window resized.
        pAll.revalidate();
        pAll.repaint();
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent pAE) {
        if (pAE.getSource() == miSaveAsExcel) {
            // Creates the file with the original table as its first sheet; get(0) throws
            // IndexOutOfBoundsException when no job was added yet.
            ExcelFile excelFile = ExcelFileListe.getInstance().createFile(jobList.get(0).getWorkingDirectory(), TmolexPanel.resBTmoleX.getString("LAB_TAB_TABLE_ORIGINAL_DATA"), freqTable.getTable());
            // Adds the calculated table under its own tab label to the same file before it is
            // saved.
            excelFile.parseBinaryContent(calcFreqTable.getTable(), TmolexPanel.resBTmoleX.getString("LAB_TAB_TABLE_CALCULATED_DATA"), null, null, true, true);
            excelFile.save();
        } else if (pAE.getSource() == miOpenWithExcel) {
            ExcelFile excelFile = ExcelFileListe.getInstance().createFile(jobList.get(0).getWorkingDirectory(), TmolexPanel.resBTmoleX.getString("LAB_TAB_TABLE_ORIGINAL_DATA"), freqTable.getTable());
            excelFile.parseBinaryContent(calcFreqTable.getTable(), TmolexPanel.resBTmoleX.getString("LAB_TAB_TABLE_CALCULATED_DATA"), null, null, true, true);
            excelFile.save();
            // Same export as above, then the saved file is opened in an external spreadsheet
            // program.
            OpenHelper.openExcelWithFile(new File(excelFile.getFileName()));
        }
    }
}
