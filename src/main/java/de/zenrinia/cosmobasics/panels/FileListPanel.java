/*
 * Swing panel inside a dialog for editing a list of files. The caller loads paths with
 * setFileList, gives candidate files with setSelectedFiles, and reads the result with getFileList
 * after the dialog closes. The working list allFilesToView feeds the FileListTab table. A copy of
 * it is taken on each load and is put back when Cancel is pressed. A file is added only if a
 * companion file, named by its absolute path plus ".fr", has a non-blank first line; removal
 * matches table selections by file name alone.
 */
package de.zenrinia.cosmobasics.panels;

import de.zenrinia.cosmobasics.components.FileListTab;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JOptionPane;

public class FileListPanel extends CbPanel implements ActionListener {


    private final CbButton btnAddFile, btnRemoveFile, btnCancel, btnOk;
    private FileListTab fTable;
    /**
     * Candidates for the Add button; stays null until setSelectedFiles is called, and Add does
     * nothing while it is null or empty.
     */
    private File[]     selectedFiles;
    private CbLabel    labelSubstituteListTitle = new CbLabel(resBCbasics.getString("LAB_SUBSTITUTE_LIST_TITLE"));
    private final Dialog parentDialog;
    private final ArrayList<File> filesToView = new ArrayList<>(300);
    /**
     * Snapshot taken by showTableData; Cancel copies it back into allFilesToView, discarding adds
     * and removes made since the last load.
     */
    private ArrayList<File> allFilesToViewUnchanged = new ArrayList<>(300);
    /**
     * Working list shown in the table and returned by getFileList; Cancel reassigns it, so it
     * cannot be final.
     */
    private ArrayList<File> allFilesToView = new ArrayList<>(300);
    private final ArrayList<String> cosmos         = new ArrayList<>(3);
    private       ArrayList<File>   files          = new ArrayList<>();
    /**
     * Path strings loaded by setFileList; the table is first created with this still-empty list.
     */
    private       List<String>      fileList       = new ArrayList<>();


    /**
     * Puts the add and remove buttons in a left column. On the right it places the title, the
     * table, and a row of two empty boxes followed by Cancel and OK. The dialog is kept so that OK
     * and Cancel can hide and dispose it.
     */
    public FileListPanel(Dialog pDialog, ActionListener treeListener) {
        super(new GridBagLayout());
        this.parentDialog = pDialog;

        btnAddFile = new CbButton(CbConfiguration.resBCbasics.getString("BTN_ADD_FILE"));
        btnAddFile.setToolTipText(CbConfiguration.resBCbasics.getString("BTN_ADD_FILE_TITLE"));
        btnAddFile.addActionListener(this);

        btnRemoveFile = new CbButton(CbConfiguration.resBCbasics.getString("BTN_REMOVE_FILE"));
        btnRemoveFile.setToolTipText(CbConfiguration.resBCbasics.getString("BTN_REMOVE_FILE_TITLE"));
        btnRemoveFile.addActionListener(this);

        btnCancel = new CbButton(CbConfiguration.resBCbasics.getString("BTN_CANCEL"));
        btnCancel.addActionListener(this);

        btnOk = new CbButton(CbConfiguration.resBCbasics.getString("BTN_OK"));
        btnOk.addActionListener(this);
        CbGbConstraints c = new CbGbConstraints(CbGbConstraints.STANDARD);
        c.setGBCwgf(0.01, 1, GridBagConstraints.HORIZONTAL);
        CbPanel pTableList = new CbPanel(new GridBagLayout());
        CbPanel pButtons = new CbPanel(new GridBagLayout());

        // REMAINDER ends the row after each button, so Add and Remove stack vertically.
        c.setGBCweightxyf(0.01D, 0.0D, GridBagConstraints.HORIZONTAL);
        c.gridwidth = GridBagConstraints.REMAINDER;
        pButtons.add(btnAddFile, c);
        pButtons.add(btnRemoveFile, c);
        
        fTable = new FileListTab(fileList);
        fTable.setSize(new Dimension(800, 300));
        fTable.setMultiSelectionEnabled(true);
        c.setGBCweightxyf(1.0D, 0.01D, GridBagConstraints.BOTH);
        c.gridwidth = GridBagConstraints.REMAINDER;
        pTableList.add(labelSubstituteListTitle, c);
        c.setGBCweightxyf(1.0D, 1.0D, GridBagConstraints.BOTH);
        c.gridwidth = GridBagConstraints.REMAINDER;
        pTableList.add(fTable, c);

        //boxes for the cancel or apply button
        c.setGBCweightxyf(0.01D, 0.01D, GridBagConstraints.BOTH);
        // Width 1 lets the two spacer boxes and both buttons share one row under the table.
        c.gridwidth = 1;
        pTableList.add(Box.createHorizontalBox(), c);

        pTableList.add(Box.createHorizontalBox(), c);
        pTableList.add(btnCancel, c);
        pTableList.add(btnOk, c);

        setLayout(new GridBagLayout());
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weighty = 1.0;
        add(pButtons, gbc);

        gbc.gridx     = 1;
        gbc.gridy     = 0;
        gbc.weightx   = 1.0;
        gbc.weighty   = 1.0;
        gbc.fill      = GridBagConstraints.BOTH;
        gbc.anchor    = GridBagConstraints.EAST;
        pTableList.setSize(new Dimension(850, 450));
        add(pTableList,gbc);
    }



    /**
     * Dispatches on the event source; only the four buttons registered in the constructor are
     * handled, and other sources are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(btnAddFile)) {
            actionAddSelectedFilesToList();
        } else if (e.getSource().equals(btnRemoveFile)) {
            actionRemoveFilesFromList();

        } else if (e.getSource().equals(btnOk)) {
            parentDialog.setVisible(false);
            parentDialog.dispose();

        } else if (e.getSource().equals(btnCancel)) {
            // The old working list is emptied, then replaced by a clone of the snapshot, so
            // getFileList afterwards returns the paths as they were at the last load.
            allFilesToView.clear();
            allFilesToView = (ArrayList) allFilesToViewUnchanged.clone();
            parentDialog.setVisible(false);
            parentDialog.dispose();
    }
    }
    public void setSelectedFiles(File [] sFiles)
    {
        selectedFiles = sFiles;
    }


    /**
     * Only the array last passed to setSelectedFiles is used; adding the same files again creates
     * no duplicates because resetTableData skips entries already listed.
     */
    public void actionAddSelectedFilesToList() {

        if (selectedFiles != null && selectedFiles.length > 0) {
            resetTableData(selectedFiles);
        }
    }
    /**
     * Replaces the source list and rebuilds the table, which also resets the Cancel snapshot.
     */
    public void setFileList(List<String> fList)
    {
        fileList = fList;
        showTableData();
    }
    /**
     * Builds one File per path string, in list order; a null list leaves the table empty. The
     * snapshot is taken after rebuilding, so Cancel returns to exactly this state.
     */
    public void showTableData()
    {
        allFilesToView.clear();
        if (fileList != null)
        {
            for (int i = 0; i < fileList.size(); i++) {
                File f = new File(fileList.get(i).toString());
                allFilesToView.add(f);
            }
        }
        allFilesToViewUnchanged = (ArrayList) allFilesToView.clone();
        fTable.changeData(allFilesToView);
        fTable.revalidate();
    	fTable.repaint();
    }
    
    
    /**
     * Adds each file not yet listed, in array order. contains uses File.equals, which compares
     * path names, so the same file given by a relative and by an absolute path counts as new. For
     * /d/x.dat the companion checked is /d/x.dat.fr. A missing companion, or one whose first line
     * is blank, shows one error dialog for that file and skips it. An empty array changes nothing
     * and does not refresh the table.
     */
    public void resetTableData(File [] sFiles) {

        if (sFiles.length > 0) {
            for (int i = 0; i < sFiles.length; i++) {

                if (!allFilesToView.contains(sFiles[i])) {

                    if (new File(sFiles[i].getAbsolutePath() + ".fr").exists()) {
                        if (checkConnectedAtom(new File(sFiles[i].getAbsolutePath() + ".fr")) != -1) {
                    	allFilesToView.add(sFiles[i]);
                        } else {
                        	String errMsg = "Warning for file: " + sFiles[i].getPath()+"\n"+resBCbasics.getString("LAB_CONNECTED_ATOM_NOT_FOUNDED");
                        	JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), errMsg, resBCbasics.getString("LAB_CONNECTED_ATOM_NOT_FOUNDED"), JOptionPane.ERROR_MESSAGE);
                        }
                    } else {
                    	String errMsg = "Warning for file: " + sFiles[i].getPath()+"\n"+resBCbasics.getString("LAB_FRAGMENT_FILE_NOT_EXISTS");
                    	JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), errMsg, resBCbasics.getString("LAB_FRAGMENT_FILE_NOT_EXISTS"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            fTable.changeData(allFilesToView);
            fTable.revalidate();
        	fTable.repaint();
        }
    }

    /**
     * Returns 1 when the first line of f exists and is not blank after trimming. It returns -1 for
     * an empty file, a blank first line, or any read failure, and failures are logged. The reader
     * is closed in finally whether or not reading succeeded.
     */
    private int checkConnectedAtom(File f) {
        int     res    = -1;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(f.getAbsolutePath()));
            String zeile = reader.readLine();
            if (zeile != null && !"".equals(zeile.trim())) {
                res = 1;
            }
        } catch (FileNotFoundException ex) {
            java.util.logging.Logger.getLogger(FileListPanel.class.getName()).log(Level.SEVERE, null, ex);
         } catch (IOException ex) {
            java.util.logging.Logger.getLogger(FileListPanel.class.getName()).log(Level.SEVERE, null, ex);
         } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    Logger.getLogger(FileListPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
         }



        return res;
    }

    /**
     * The table reports selections as file names. Each name is compared with the part of every
     * listed path after the last separator; for example, /data/a/run.txt gives run.txt. Only the
     * first match per selected name is removed, so a file with the same name in another directory
     * stays. With no selection, nothing is refreshed.
     */
    private void actionRemoveFilesFromList() {
        if (fTable.getSelectedFiles().size() > 0) {
            for (int i = 0; i < fTable.getSelectedFiles().size(); i++) {
                for (int k = 0; k < allFilesToView.size(); k++) {
                    String s = allFilesToView.get(k).getPath().substring(allFilesToView.get(k).getPath().lastIndexOf(File.separator) + 1);
                    if (s.equals(fTable.getSelectedFiles().get(i))) {
                        allFilesToView.remove(k);
                        // Stopping after one removal also avoids testing the wrong element, since
                        // the next entry has shifted into index k.
                        break;
                    }
                }
            }
            
            fTable.changeData(allFilesToView);
            fTable.revalidate();
        	fTable.repaint();
        }
    }

    /**
     * Returns a new list of absolute paths in table order; changing it does not affect the panel.
     */
    public List getFileList(){

        List<String>myList = new ArrayList<String>();
        for (int i = 0; i < allFilesToView.size(); i++) {
            myList.add(allFilesToView.get(i).getAbsolutePath());
        }

        return myList;
    }

}
