/*
 * Builds the property panel for the library builder tool. The user selects link atoms in the
 * active molecule editor, and each link site gets a SelectedAtomPanel row where substitute
 * fragment files and torsion angles are chosen. The panel keeps listConnAtoms and
 * selectedAtomPanelList aligned by index, so atom i belongs to row i. From those rows it counts
 * all combinations and shows the count on the substitute button. Pressing that button asks for an
 * output directory and runs the editor's multiple-mutation substitution on a background thread
 * while a progress bar is shown. When single order is active (the checkbox is unchecked), rows
 * after the first reuse row 0's lists and cannot be edited.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.dialogs.FileListBuilder;
import de.zenrinia.cosmobasics.processing.BasicProcessBar;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.editor.LibraryBuilderTool;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.util.dialog.LibraryBuilderToolAngleDialog;
import de.zenrinia.cosmovis.util.Selectable;
import de.zenrinia.cosmovis.util.SelectionManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Propertypanel for the <code>LibraryBuilderTool</code>
 */
public class LibraryBuilderToolPropertiesPanel extends PropertiesPanel implements ChangeListener, ActionListener, MouseListener {

    /**
     * Singular and plural suffixes that writeCurrentMoleculesAmount appends to the button text,
     * depending on whether the count is 1 or greater.
     */
    private static final String LAB_MOLECULE = resBCbasics.getString("LAB_MOLECULE");
    private static final String LAB_MOLECULES = resBCbasics.getString("LAB_MOLECULES");
    /**
     * mouseClicked dispatches on these action commands. A remove label's name holds its row's
     * 0-based list index, which is parsed back when the label is clicked.
     */
    public static final String ACTION_ADD = "add";
    public static final String TEXT_ADD = "Add next link atom";
    public static final String NAME_ADD = "addIcon";
    public static final String ACTION_REMOVE = "remove";
    public static final String TEXT_REMOVE = "Remove link atom";
    public static final String NAME_REMOVE = "removeIcon";
    /**
     * The product computed by writeCurrentMoleculesAmount, which is handed to the substitution run
     * as the total number of molecules.
     */
    private int amountAllMutations = 0;
    private SelectedAtomPanel selectedAtomPanel;// dynamical panel
    /**
     * One row per link site; the row at index i describes the atom at index i of listConnAtoms.
     * The same list object is passed to the editor when saving.
     */
    public List<SelectedAtomPanel> selectedAtomPanelList = new ArrayList<>();// dynamical panels
    /**
     * The content of this panel is cleared and rebuilt in full by updateSubstitutePanel each time
     * rows change.
     */
    private CbPanel pSubstitute = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_MUTATION_TOOL"));
    private JScrollPane scrollPane = new JScrollPane(pSubstitute);
    private EditableMolecule m_molecule; //the molecule of the active canvas
    /**
     * Link atoms in the order they were picked. calcConnAtomsArray rebuilds this list from the
     * selection manager on each selection change.
     */
    private List<EditableAtom> listConnAtoms = new ArrayList<>();
    private SelectionManager m_selectionManager;
    /**
     * When this is unchecked, rows after the first take row 0's substitute and torsion lists and
     * have their own buttons disabled.
     */
    private CbCheckBox cbMultipleOrder = new CbCheckBox(resBCbasics.getString("LAB_SET_MULTIPLE_ORDER")); // choose multiple or single order
    private CbLabel labelSubstituteName = new CbLabel(resBCbasics.getString("LAB_SUBSTITUTE_NAME"));
    private CbTextField txtSubstituteName = new CbTextField(resBCbasics.getString("LAB_SUBSTITUTE_DEFAULT_NAME"));
    private CbButton btnSubstituteAllOptions = new CbButton(resBCbasics.getString("BTN_SUBSTITUTE_ALL_OPTIONS"));
    private ImageIcon addIconPanel = Resources.ICON_ADD_GREEN_16;
    private CbLabel labIconAdd = new CbLabel();
    /**
     * The last chosen output directory. It preselects the folder the next time the directory
     * chooser opens.
     */
    public String strSaveIntoDirectory = "";
    /**
     * A single constraints object that is mutated in place between add calls. Each component is
     * laid out with whatever state the constraints hold at that moment, so the order of setter
     * calls decides the layout.
     */
    private CbGbConstraints c = new CbGbConstraints(CbGbConstraints.STANDARD);

    /**
     * creates a new instance
     */
    public LibraryBuilderToolPropertiesPanel() {
        super(LibraryBuilderTool.class);
        setLayout(new GridBagLayout());
        // The index is taken from the list size before the row is added, so each row's index
        // equals its position. The panel therefore starts with two rows, numbered 1 and 2.
        selectedAtomPanel = new SelectedAtomPanel(selectedAtomPanelList.size());//create new Panel, pass index 0
        selectedAtomPanelList.add(selectedAtomPanel);//add object of dynamical panel in List
        selectedAtomPanel = new SelectedAtomPanel(selectedAtomPanelList.size());//create new Panel, pass index 1
        selectedAtomPanelList.add(selectedAtomPanel);//add object of dynamical panel in List
        init();
    }

    private void init() {
        // The add label starts hidden. Rows are then added by setSelectables whenever the
        // selection holds more atoms than there are rows.
        labIconAdd.setVisible(false);
        cbMultipleOrder.addActionListener(this);
        btnSubstituteAllOptions.addActionListener(this);
        labIconAdd.setIcon(addIconPanel);
        labIconAdd.setToolTipText(TEXT_ADD);
        labIconAdd.setName(NAME_ADD);
        labIconAdd.setActionCommand(ACTION_ADD);
        labIconAdd.setPreferredSize(new Dimension(20, 20));
        labIconAdd.setBackground(Resources.COLOR_TABLE_HEADER);
        labIconAdd.addMouseListener(this);

        // The scroll pane takes the whole panel, and all content is placed inside pSubstitute.
        c.setFull();
        add(scrollPane, c);
        repaintSubstitutePanel();
    }

    /**
     * Removes every component before re-adding them, because repaintSubstitutePanel only appends.
     * It then moves the view to the bottom so the newest row is visible.
     */
    private void updateSubstitutePanel() {
        pSubstitute.removeAll();
        repaintSubstitutePanel();
        scrollPane.getViewport().setViewPosition(new Point(0, scrollPane.getVerticalScrollBar().getMaximum()));//scroll down
    }

    /**
     * Adds the components in this order: name label and field on one line, the checkbox on its own
     * line, each row on its own line, then the add icon and button on one line. A final glue with
     * weight in both directions absorbs the remaining space.
     */
    private void repaintSubstitutePanel() {
        c.setGBCwgf(0.1, 1, GridBagConstraints.HORIZONTAL);
        pSubstitute.add(labelSubstituteName, c);
        // REMAINDER ends the grid line, so the text field sits beside its label.
        c.gridwidth = GridBagConstraints.REMAINDER;
        pSubstitute.add(txtSubstituteName, c);
        c.setGBCwgf(1.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
        pSubstitute.add(cbMultipleOrder, c);

        // Rows are added in list order, so on-screen order matches list index.
        for (int i = 0; i < selectedAtomPanelList.size(); i++) {
            pSubstitute.add(selectedAtomPanelList.get(i), c);
        }
        c.setGBCwgf(0.3, 1, GridBagConstraints.HORIZONTAL);
        pSubstitute.add(Box.createVerticalGlue(), c);
        pSubstitute.add(labIconAdd, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        pSubstitute.add(btnSubstituteAllOptions, c);
        c.setGBCweightxyf(1.0, 1.0,GridBagConstraints.BOTH);
        pSubstitute.add(Box.createVerticalGlue(), c);
        // Lays the panel out again after components were added to it.
        pSubstitute.revalidate();
    }

    /**
     * Renumbers every row after a removal so that index, visible number and remove-label name
     * match the row's new position. For example, if row 1 of three is removed, the old third row
     * gets index 1, label number 2, and remove name "1".
     */
    private void revalidateSelectedAtomPanelList() {
        for (int i = 0; i < selectedAtomPanelList.size(); i++) {
            SelectedAtomPanel sap = selectedAtomPanelList.get(i);
            int k = i + 1;
            sap.setIndexList(i);
            sap.setIndexName(k);
            sap.getLabelConnectedAtom().setText(resBCbasics.getString("LAB_CONNECTED_ATOM") + " " + k + ":");
            sap.getLabIconRemove().setToolTipText(TEXT_REMOVE + " " + k);
            sap.getLabIconRemove().setName(Integer.toString(i));
        }
    }

    /**
     * Reads the molecule and selection manager from the working pane's active panel; the cast
     * fails if that panel is not a MoleculeEditor. At most one row is added per call, then the
     * link atoms and the combination count are recomputed in that order.
     */
    @Override
    public void setSelectables(Selectable[] selectables) {

        m_molecule = WorkingPane.getWorkingPane().getActivePanel().getMolecule();
        m_selectionManager = ((MoleculeEditor) WorkingPane.getWorkingPane().getActivePanel()).getSelectionManager();
        /*
         * If the number of selected atoms is greater than the number of added 
         * panels, automatically add a new panel.
         */
        if (m_selectionManager.getSelected().length > selectedAtomPanelList.size()) {
            actionAddPanelButton();
        }
        // This must run before the count, because writeCurrentMoleculesAmount iterates over
        // listConnAtoms.
        writeCurrentConnectedAtoms();
        writeCurrentMoleculesAmount();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Toggling the checkbox enables or disables the later rows and re-synchronises their lists
        // before the panel is rebuilt.
        if (e.getSource() == cbMultipleOrder) {
            actionSetMultipleOrder(cbMultipleOrder.isSelected());
            updateSubstitutePanel();
        } else if (e.getSource() == btnSubstituteAllOptions) {
            if (validateFields()) {
                // The molecule is re-read from the active panel at save time in case the active
                // canvas has changed.
                m_molecule = WorkingPane.getWorkingPane().getActivePanel().getMolecule();
                actionSaveIntoDirectory();
            } else {
                JOptionPane.showMessageDialog(this, "Define linked atom and add molecule directory!", "Validation",JOptionPane.WARNING_MESSAGE);
            }
            
        }
    }

    /**
     * Returns false if any of the first listConnAtoms.size() rows has a blank connected-atom
     * label. With no link atoms the loop does not run and the result is true.
     */
    private boolean validateFields() {
        boolean bResult = true;
        for (int i = 0; i < listConnAtoms.size(); i++) {
            // Labels are reset to a single space, so the trim is what makes a reset label count as
            // blank.
            if(selectedAtomPanelList.get(i).getLabelConnectedAtomValue().getText().trim().equals("")){
                bResult = false;
                break;
            }
        }
        return bResult;
    }

    /**
     * Shows the progress bar first, then a directories-only chooser. On approval it stores the
     * chosen path and starts a thread that passes the shared lists, checkbox state, trimmed name
     * and count to the editor. An IOException from the run is logged at SEVERE level.
     */
    private void actionSaveIntoDirectory() {

        BasicProcessBar bProcessBar = new BasicProcessBar();
        // These BasicProcessBar fields are static and therefore shared, so they are reset before
        // each run.
        BasicProcessBar.STOP_THREAD = false;
        BasicProcessBar.MY_MSG = "";
        bProcessBar.buildFrame();
        bProcessBar.updateProgressBar();
        
        JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled(false);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setSelectedFile(new File(strSaveIntoDirectory));
        fc.setCurrentDirectory(fc.getSelectedFile());
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            
            BasicProcessBar.FRAME_VISIBLE = true;
            BasicProcessBar.ALLWAYS_ON_TOP = true;
            bProcessBar.updateProgressBar();
            
            // Stored so that the next chooser opens in the same directory.
            strSaveIntoDirectory = fc.getSelectedFile().getAbsolutePath();
            MoleculeEditor me;
            me = ((MoleculeEditor) WorkingPane.getWorkingPane().getActivePanel()).getMoleculeEditor();
            m_selectionManager.getSelected();
            try {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The live lists and the checkbox state are passed by reference at the
                            // moment the thread runs.
                            me.actionSubstituteWithMultipleMutation(strSaveIntoDirectory,listConnAtoms,
                                     selectedAtomPanelList, cbMultipleOrder.isSelected(), 
                                     txtSubstituteName.getText().trim(),amountAllMutations, bProcessBar);
                            
                        } catch (IOException ex) {
                            Logger.getLogger(LibraryBuilderToolPropertiesPanel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }.start();
                // Pauses the calling thread for 100 ms after starting the worker. An interruption
                // during this pause is ignored.
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Row 0 is never changed here. Unchecking disables the later rows' buttons and resets their
     * label to the red prompt, while checking re-enables them. Both paths then re-synchronise the
     * lists and recount.
     */
    private void actionSetMultipleOrder(boolean bValue) {
        if (!bValue) {
            for (int i = 0; i < selectedAtomPanelList.size(); i++) {
                SelectedAtomPanel sap = selectedAtomPanelList.get(i);
                if (i > 0) {
                    sap.getBtnAddSubstitutes().setEnabled(false);
                    sap.getBtnAddTorsions().setEnabled(false);
                    sap.getLbAddList().setEnabled(false);
                    sap.getLbAddList().setText(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
                    sap.getLbAddList().setForeground(Color.RED);
                }
            }
        } else {
            for (int i = 0; i < selectedAtomPanelList.size(); i++) {
                SelectedAtomPanel sap = selectedAtomPanelList.get(i);
                if (i > 0) {
                    sap.getBtnAddSubstitutes().setEnabled(true);
                    sap.getBtnAddTorsions().setEnabled(true);
                    sap.getLbAddList().setEnabled(true);
                }
            }
        }
        actionSynchronizationAddOrder();
        writeCurrentMoleculesAmount();
    }

    /**
     * In single order, rows after 0 receive row 0's own list objects and label text. In multiple
     * order, those rows are reset to an empty substitute list and the default single torsion.
     */
    private void actionSynchronizationAddOrder() {

        if (!cbMultipleOrder.isSelected()) {
            for (int i = 0; i < selectedAtomPanelList.size(); i++) {
                SelectedAtomPanel sap = selectedAtomPanelList.get(i);
                if (i > 0) {
                    // This shares the list objects rather than copying them. actionBuildFileList
                    // replaces row 0's list with a new object, so this sync must run again after
                    // each build to keep the other rows in step.
                    sap.setSubstituteList(selectedAtomPanelList.get(0).getSubstituteList());
                    sap.getLbAddList().setText(selectedAtomPanelList.get(0).getLbAddList().getText());
                    sap.setTorsionList(selectedAtomPanelList.get(0).getTorsionList());
                }
            }
        } else {
            for (int i = 0; i < selectedAtomPanelList.size(); i++) {
                SelectedAtomPanel sap = selectedAtomPanelList.get(i);
                if (i > 0) {
                    sap.setSubstituteList(new ArrayList<String>());
                    sap.getLbAddList().setText(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
                    sap.setTorsionList(getDefaultTorsion());
                }
            }
        }

        // Colours every row's label: red while it shows the prompt, blue once it shows a summary.
        for (int i = 0; i < selectedAtomPanelList.size(); i++) {
            SelectedAtomPanel sap = selectedAtomPanelList.get(i);
            if (sap.getLbAddList().getText().trim().equals(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"))) {
                sap.getLbAddList().setForeground(Color.RED);
            } else {
                sap.getLbAddList().setForeground(Color.BLUE);
            }
        }

    }

    // write Mutations Amount  ////////////////////////////////////////////////////////////////////////////////////////////
    private void writeCurrentMoleculesAmount() {
        // Starts at 1 because the counts of all sites are multiplied together.
        int resCombinations = 1;
        boolean isNewList = true;
        ArrayList<List> mutationLists = new ArrayList<>();
        ArrayList<String> siteMutationNames = new ArrayList<>();
        String mutationName = "";

        //create temporary list of all molecule mutations
        for (int iTotal = 0; iTotal < listConnAtoms.size(); iTotal++) {
            // A fresh name list is created for each site, so names from different sites are never
            // mixed.
            if (isNewList) {
                siteMutationNames = new ArrayList<String>();
                isNewList = false;
            }
            // Builds one name per substitute and torsion pair, such as a file name followed by
            // "_0.0". Row i is read for atom i, so the number of rows must be at least the number
            // of link atoms.
            for (int iMolecule = 0; iMolecule < selectedAtomPanelList.get(iTotal).getSubstituteList().size(); iMolecule++) {
                for (int iAngle = 0; iAngle < selectedAtomPanelList.get(iTotal).getTorsionList().size(); iAngle++) {
                    mutationName = selectedAtomPanelList.get(iTotal).getSubstituteList().get(iMolecule)
                            + "_" + selectedAtomPanelList.get(iTotal).getTorsionList().get(iAngle).toString();
                    siteMutationNames.add(mutationName);
                }

            }
            // A site with no substitutes produces no names, adds no factor, and so leaves the
            // product unchanged.
            if (siteMutationNames.size() > 0) {
                mutationLists.add(siteMutationNames);
            }
            isNewList = true;
        }
        
        //create number of all molecules Mutations
        int temp = 0;
        // Worked example: site 1 has 2 substitutes and 1 torsion, giving 2 names; site 2 has 3
        // substitutes and 2 torsions, giving 6 names. The result is (2+1)*(6+1) = 21 molecules.
        for (int i = 0; i < mutationLists.size(); i++) {
            temp = mutationLists.get(i).size() + 1; // +1 because the not substituted original molecule have to count in This number  
            resCombinations *= temp;//multiply the different number of values in the arraylists 
        }

        //verbose number of Mutations
        if (resCombinations == 0) {
            btnSubstituteAllOptions.setText(resBCbasics.getString("BTN_SUBSTITUTE_ALL_OPTIONS"));
        } else if (resCombinations == 1) {
            btnSubstituteAllOptions.setText(resBCbasics.getString("BTN_SUBSTITUTE_ALL_OPTIONS") + " " + resCombinations + " " + LAB_MOLECULE);
        } else if (resCombinations > 1) {
            btnSubstituteAllOptions.setText(resBCbasics.getString("BTN_SUBSTITUTE_ALL_OPTIONS") + " " + resCombinations + " " + LAB_MOLECULES);
        }
        
        // Stored so that the save action can hand the count to the substitution run.
        amountAllMutations = resCombinations;
        
        mutationLists = null;
        siteMutationNames = null;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only label sources are handled. A remove label's name is parsed as the row index to
        // remove.
        if (e.getSource() instanceof CbLabel) {
            CbLabel activLabel = (CbLabel) e.getSource();
            String actionCommand = activLabel.getActionCommand();
            if (actionCommand.equals(ACTION_REMOVE)) {
                int iToRemove = Integer.parseInt(activLabel.getName());
                //evaluate activ panel iToRemove

                if (selectedAtomPanelList.size() > 1) {
                    // In single order, row 0 supplies the lists that the other rows copy, so its
                    // removal is refused with an error message.
                    if (iToRemove == 0 && !cbMultipleOrder.isSelected()) {
                        JOptionPane.showMessageDialog(this, resBCbasics.getString("MESS_REMOVE_PANEL"),
                                resBCbasics.getString("MESS_REMOVE_PANEL_TITLE"), JOptionPane.ERROR_MESSAGE);
                    } else {
                        // A filled label means an atom is linked to this row. That atom is removed
                        // from listConnAtoms at the same index, which relies on the two lists
                        // staying aligned.
                        if (!selectedAtomPanelList.get(iToRemove).getLabelConnectedAtomValue().getText().trim().equals("")) {
                            listConnAtoms.remove(iToRemove);
                            selectedAtomPanelList.remove(iToRemove);
                            // The selection is rebuilt from the remaining link atoms so the
                            // editor's selection matches listConnAtoms again.
                            m_selectionManager.clearSelected();
                            for (int i = 0; i < listConnAtoms.size(); i++) {
                                m_selectionManager.addSelected(listConnAtoms.get(i));//bleibt im Selected
                            }
                        } else {
                            // A blank row has no atom to drop, so only the row itself is removed.
                            selectedAtomPanelList.remove(iToRemove);
                        }
                        // Renumbers, recounts and then rebuilds the panel, so the new indexes are
                        // in place before the layout is redone.
                        revalidateSelectedAtomPanelList();
                        writeCurrentMoleculesAmount();
                        updateSubstitutePanel();
                    }
                }
            } else if (actionCommand.equals(ACTION_ADD)) {
                actionAddPanelButton();
            }
        }
    }

    /**
     * The new row's index is the current list size, so it lands at the end with a matching index.
     */
    private void actionAddPanelButton() {
        selectedAtomPanel = new SelectedAtomPanel(selectedAtomPanelList.size());//create new Panel, pass next index
        selectedAtomPanelList.add(selectedAtomPanel);//add object of dynamical panel in List
        // In single order, the new row shares row 0's lists but is locked, and its label shows the
        // red prompt until the next sync.
        if (!cbMultipleOrder.isSelected()) {
            int i = selectedAtomPanelList.size() - 1;
            if (i > 0) {
                SelectedAtomPanel sap = selectedAtomPanelList.get(i);
                sap.setSubstituteList(selectedAtomPanelList.get(0).getSubstituteList());
                sap.setTorsionList(selectedAtomPanelList.get(0).getTorsionList());
                sap.getBtnAddSubstitutes().setEnabled(false);
                sap.getBtnAddTorsions().setEnabled(false);
                sap.getLbAddList().setEnabled(false);
                sap.getLbAddList().setText(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
                sap.getLbAddList().setForeground(Color.RED);
            }
        } else {
            int i = selectedAtomPanelList.size() - 1;
            if (i == 0) {
                SelectedAtomPanel sap = selectedAtomPanelList.get(i);
                sap.getBtnAddSubstitutes().setEnabled(true);
                sap.getBtnAddTorsions().setEnabled(true);
                sap.getLbAddList().setEnabled(true);
            }
        }
        writeCurrentMoleculesAmount();
        updateSubstitutePanel();//calls repaintSubstitutePanel()
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Blanks every row's label, recomputes the link atoms, then writes each atom as its element
     * symbol and ID, for example "C:12", into the row with the same index.
     */
    private void writeCurrentConnectedAtoms() {
        resetConnectedAtomsFields(); //clear the connected atom fields
        calcConnAtomsArray(); //update listConnAtoms

        m_selectionManager.getSelected();

        // write the connected atoms into the panels
        String separator = ":";
        for (int i = 0; i < listConnAtoms.size(); i++) {
            if (listConnAtoms.get(i) != null) {
                String elSymbol = listConnAtoms.get(i).getElement().getSymbol();
                Integer elLabel = listConnAtoms.get(i).getID();
                selectedAtomPanelList.get(i).getLabelConnectedAtomValue().setText(elSymbol + separator + elLabel.toString());
            }
        }
    }

    /**
     * Reset the fields "Connected Atoms" of all panels
     */
    private void resetConnectedAtomsFields() {
        // Writes a single space instead of an empty string. validateFields trims the text, so a
        // reset label still counts as blank.
        for (int i = 0; i < selectedAtomPanelList.size(); i++) {
            selectedAtomPanelList.get(i).getLabelConnectedAtomValue().setText(" ");
            selectedAtomPanelList.get(i).getLabelConnectedAtomValue().setBackground(null);
        }
    }

    /**
     * The branch depends on how many atoms are selected. None means a full reset; one restarts the
     * list with that atom; more than one compares against the list size to decide between adding
     * and removing. This assumes the selection changes by one atom per call.
     */
    private void calcConnAtomsArray() {
        //Get copies of the currently selected Objects.
        Selectable[] selected = m_selectionManager.getSelected();
        if (selected.length == 0) {
            resetAllValues();
        } else if (selected.length == 1) {
            resetConnAtomsArray();
            // With a single selection, an atom with 0 or 1 bonds is accepted. Any other atom
            // triggers a warning and is deselected.
            if (((EditableAtom) selected[0]).getBondCount() < 2) {
                //only one atom can be selected from the very beginning
                listConnAtoms.add((EditableAtom) selected[0]);
            } else {
                showMsgAmountBondsNotAcceptable();
                ((EditableAtom) selected[0]).setSelected(false);
            }
        } else if (selected.length > 1) {
            /*
             * Add a newly selected atom, or throw a deselected atom out of the
             * list of connected atoms.
             */
            if (selected.length > listConnAtoms.size()) {
                addNewConnectedAtom();
            } else {
                removeConnectedAtom();
            }
        }
    }

    /**
     * Adds the first selected atom that is not yet in the list, and only if it has exactly one
     * bond; otherwise it warns and deselects it. The loop stops after the first new atom either
     * way. For example, with list [A] and selection [A, B], B is appended.
     */
    private void addNewConnectedAtom() {
        //Get copies of the currently selected Objects.
        Selectable[] selected = m_selectionManager.getSelected();
        for (int i = 0; i < selected.length; i++) {
            int searchAtom = listConnAtoms.indexOf((EditableAtom) selected[i]);
            if (searchAtom == -1) {
                if (((EditableAtom) selected[i]).getBondCount() == 1) {
                    listConnAtoms.add((EditableAtom) selected[i]);
                    break;
                } else {
                    showMsgAmountBondsNotAcceptable();
                    ((EditableAtom) selected[i]).setSelected(false);
                    break;
                }
            }
        }
    }

    /**
     * Removes every list entry that is no longer selected, comparing by identity. The i-- keeps
     * the loop index on the element that shifted down into the removed slot. For example, list [A,
     * B, C] with selection [A, C] becomes [A, C].
     */
    private void removeConnectedAtom() {
        Selectable[] selected = m_selectionManager.getSelected();
        for (int i = 0; i < listConnAtoms.size(); i++) {
            boolean toDelete = true;
            for (int j = 0; j < selected.length; j++) {
                if (listConnAtoms.get(i) == (EditableAtom) selected[j]) {
                    toDelete = false;
                    break;
                }
            }
            if (toDelete) {
                listConnAtoms.remove(i--);
            }
        }
    }

    /**
     * Gives every row an empty substitute list, the default torsion and the prompt text. It then
     * clears the atoms and labels, and the final sync recolours the labels.
     */
    private void resetAllValues() {
        for (int i = 0; i < selectedAtomPanelList.size(); i++) {
            selectedAtomPanelList.get(i).setSubstituteList(new ArrayList<String>());
            selectedAtomPanelList.get(i).setTorsionList(getDefaultTorsion());
            selectedAtomPanelList.get(i).getLbAddList().setText(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
        }
        resetConnAtomsArray();
        resetConnectedAtomsFields();
        actionSynchronizationAddOrder();
    }

    private void resetConnAtomsArray() {
        listConnAtoms.clear();
    }

    private void showMsgAmountBondsNotAcceptable() {
        JOptionPane.showMessageDialog(this, resBCbasics.getString("LAB_AMOUNT_BONDS_MSG"),
                resBCbasics.getString("LAB_AMOUNT_BONDS_TITLE"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns a new list holding only "0.0" on each call, so rows never share their default
     * torsion list. With one torsion, each substitute contributes exactly one name to the count.
     */
    public List<String> getDefaultTorsion() {
        List<String> lDefault = new ArrayList<>();
        lDefault.add("0.0");
        return lDefault;
    }

    /**
     * One link-site row. As an inner class it reads the outer checkbox and calls the outer panel's
     * count, rebuild and sync methods.
     */
    public class SelectedAtomPanel extends CbPanel implements ActionListener {

        CbPanel pConnectedAtoms;
        int indexList = 0;
        /**
         * This initialiser sees indexList as 0, so indexName starts at 1. The index constructor
         * overwrites both values.
         */
        int indexName = indexList + 1;
        CbLabel labelSubstituteName = new CbLabel(resBCbasics.getString("LAB_SUBSTITUTE_NAME"));
        CbLabel labelConnectedAtom = new CbLabel(resBCbasics.getString("LAB_CONNECTED_ATOM"));
        CbLabel labelConnectedAtomValue = new CbLabel(" ");
        CbLabel lbAddList = new CbLabel(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
        CbLabel labelBlank = new CbLabel("");
        CbButton btnAddSubstitutes = new CbButton(resBCbasics.getString("BTN_ADD_ORDER"));
        CbButton btnAddTorsions = new CbButton(resBCbasics.getString("BTN_ADD_ANGLE"));
        List<String> substituteList = new ArrayList<>();
        List<String> torsionList = new ArrayList<>();

        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        //CbLabel
        ImageIcon removeIconPanel = Resources.ICON_DE_SELECT_ALL_RED_16;
        CbLabel labIconRemove = new CbLabel();
        //Dialogs
        FileListBuilder fileListBuilder = null;
        //Angle definitions
        public static final String RB_ACTION_DEFAULT = "default";
        public static final String RB_ACTION_STEPS = "steps";
        public static final String RB_ACTION_CUSTOM = "custom";
        /**
         * Per-row torsion settings (mode, step index and custom text), exposed through getters and
         * setters. The angle dialog is given this row.
         */
        private String rbTorsionSelected = RB_ACTION_DEFAULT;
        private int iTorsionStepIndex = 0;
        private String strTorsionCustomer = "";

        /**
         * Keeps index 0 and leaves the connected-atom label without a number.
         */
        public SelectedAtomPanel() {
            super(new GridBagLayout());
            init();
        }

        /**
         * The outer checkbox is already initialised here, because the outer field initialisers run
         * before the outer constructor body creates rows. In single order, any row after the first
         * starts locked.
         */
        public SelectedAtomPanel(int i) {
            super(new GridBagLayout());
            indexList = i;
            indexName = indexList + 1;
            labelConnectedAtom.setText(labelConnectedAtom.getText() + " " + indexName + ":");
            if (!cbMultipleOrder.isSelected() && i > 0) {
                btnAddSubstitutes.setEnabled(false);
                btnAddTorsions.setEnabled(false);
                lbAddList.setEnabled(false);
            }
            init();
        }

        private void init() {

            // Each row starts with its own default torsion list.
            torsionList = getDefaultTorsion();
            btnAddSubstitutes.addActionListener(this);
            btnAddTorsions.addActionListener(this);
            initConnectedAtomsPanel();
            gbc.setGBCwgf(1.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
            add(pConnectedAtoms, gbc);
        }

        /**
         * Builds the row's first grid line (label, value, spacer, both buttons, remove icon) and a
         * second line holding the summary label. The outer panel listens on the remove icon, so
         * removal is handled by the outer mouseClicked.
         */
        private void initConnectedAtomsPanel() {
            labIconRemove.setIcon(removeIconPanel);
            labIconRemove.setToolTipText(TEXT_REMOVE + " " + indexName);
            labIconRemove.setName(Integer.toString(indexList));
            labIconRemove.setActionCommand(ACTION_REMOVE);
            labIconRemove.setPreferredSize(new Dimension(20, 20));
            labIconRemove.setBackground(Resources.COLOR_TABLE_HEADER);
            labIconRemove.addMouseListener(LibraryBuilderToolPropertiesPanel.this);
            CbGbConstraints c = new CbGbConstraints(CbGbConstraints.STANDARD);
            // Made opaque so a background colour can show. resetConnectedAtomsFields clears that
            // colour by setting it to null.
            labelConnectedAtomValue.setOpaque(true);

            pConnectedAtoms = new CbPanel(new GridBagLayout(), "");
            c.setGBCwgf(0.1, 1, GridBagConstraints.HORIZONTAL);

            pConnectedAtoms.add(labelConnectedAtom, c);
            pConnectedAtoms.add(labelConnectedAtomValue, c);
            pConnectedAtoms.add(labelBlank, c);
            pConnectedAtoms.add(btnAddSubstitutes, c);
            pConnectedAtoms.add(btnAddTorsions, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            pConnectedAtoms.add(labIconRemove, c);

            c.setGBCweightxyf(1.0, 1.0,GridBagConstraints.BOTH);
            c.gridwidth = GridBagConstraints.REMAINDER;
            pConnectedAtoms.add(lbAddList, c);

            c.setGBCwgf(0.1, 1, GridBagConstraints.HORIZONTAL);
        }

        /**
         * Built lazily on first use as a modal dialog that starts in the application's prefab
         * folder and offers only .sdf files.
         */
        private void initFileListBuilder() {
            fileListBuilder = new FileListBuilder(new JFrame(), new File(CbConfiguration.getApplDirectory()
                    + File.separator + resBCbasics.getString("TMOLEX_PREFABS_DIR")));
            FileNameExtensionFilter fragFilter = new FileNameExtensionFilter("fragment files (*.sdf)", "sdf");
            fileListBuilder.addFileFilter(fragFilter);
            fileListBuilder.setTitle(resBCbasics.getString("DT_FRAGMENT_LIST_BUILDER"));
            fileListBuilder.setPreferredSize(new Dimension(1000, 450));
            fileListBuilder.setSize(new Dimension(1000, 450));
            fileListBuilder.setLocationRelativeTo(WorkingPane.getWorkingPane());
            fileListBuilder.setModal(true);
        }

        /**
         * On first use the builder is created and the current list is not passed to it; on later
         * calls the current list is preloaded. Because the dialog is modal, setVisible blocks
         * until it closes, and the chosen files then replace substituteList.
         */
        private void actionBuildFileList() {
            if (fileListBuilder == null) {
                initFileListBuilder();
            } else {
                fileListBuilder.setFileList(substituteList);
            }
            fileListBuilder.setVisible(true);
            fileListBuilder.toFront();
            fileListBuilder.repaint();
            substituteList = fileListBuilder.getFileList();
            if (substituteList.size() > 0) {
                lbAddList.setText(getAmountMoleculesFromList());
            } else {
                lbAddList.setText(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
            }
        }

        /**
         * Returns a summary of the number of substitutes and torsions.
         *
         * @return String the summary text
         */
        public String getAmountMoleculesFromList() {
            // Produces a summary such as "Amount: 3 S - 2 T" for 3 substitutes and 2 torsions.
            String res = "Amount: ";
            res += substituteList.size() + " S - ";
            res += torsionList.size() + " T";
            return res;
        }

        public CbPanel getpConnectedAtoms() {
            return pConnectedAtoms;
        }

        public int getIndexList() {
            return indexList;
        }

        public int getIndexName() {
            return indexName;
        }

        public CbLabel getLabelSubstituteName() {
            return labelSubstituteName;
        }

        public CbLabel getLabelConnectedAtom() {
            return labelConnectedAtom;
        }

        public CbLabel getLabelConnectedAtomValue() {
            return labelConnectedAtomValue;
        }

        public CbLabel getLbAddList() {
            return lbAddList;
        }

        public CbLabel getLabelBlank() {
            return labelBlank;
        }

        public CbButton getBtnAddSubstitutes() {
            return btnAddSubstitutes;
        }

        public CbButton getBtnAddTorsions() {
            return btnAddTorsions;
        }

        public List<String> getSubstituteList() {
            return substituteList;
        }

        public List<String> getTorsionList() {
            return torsionList;
        }

        public ImageIcon getRemoveIconPanel() {
            return removeIconPanel;
        }

        public CbLabel getLabIconRemove() {
            return labIconRemove;
        }

        public void setIndexList(int indexList) {
            this.indexList = indexList;
        }

        public void setIndexName(int indexName) {
            this.indexName = indexName;
        }

        public void setLabelSubstituteName(CbLabel labelSubstituteName) {
            this.labelSubstituteName = labelSubstituteName;
        }

        public void setLabelConnectedAtom(CbLabel labelConnectedAtom) {
            this.labelConnectedAtom = labelConnectedAtom;
        }

        public void setLabelConnectedAtomValue(CbLabel labelConnectedAtomValue) {
            this.labelConnectedAtomValue = labelConnectedAtomValue;
        }

        public void setLbAddList(CbLabel lbAddList) {
            this.lbAddList = lbAddList;
        }

        public void setSubstituteList(List<String> substituteList) {
            this.substituteList = substituteList;
        }

        public void setTorsionList(List<String> angleList) {
            this.torsionList = angleList;
        }

        public void setLabIconRemove(CbLabel labIconRemove) {
            this.labIconRemove = labIconRemove;
        }

        /**
         * Lets code holding a row recount the combinations and rebuild the outer panel.
         */
        public void repaintParentPanel() {
            writeCurrentMoleculesAmount();
            updateSubstitutePanel();
        }

        public CbCheckBox getCbMultipleOrder() {
            return cbMultipleOrder;
        }

        /**
         * Lets code holding a row re-run the outer single/multiple order synchronisation.
         */
        public void actionParentSynchronization() {
            actionSynchronizationAddOrder();
        }

        public int getTorsionStepIndex() {
            return iTorsionStepIndex;
        }

        public void setTorsionStepIndex(int iTorsionStepIndex) {
            this.iTorsionStepIndex = iTorsionStepIndex;
        }

        public String getStrTorsionCustomer() {
            return strTorsionCustomer;
        }

        public void setStrTorsionCustomer(String strTorsionCustomer) {
            this.strTorsionCustomer = strTorsionCustomer;
        }

        public String getRbTorsionSelected() {
            return rbTorsionSelected;
        }

        public void setRbTorsionSelected(String rbTorsionSelected) {
            this.rbTorsionSelected = rbTorsionSelected;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // After a build the label is recoloured. In single order the sync then runs so the
            // other rows pick up the new list object, followed by a recount and rebuild.
            if (e.getSource() == btnAddSubstitutes) {
                actionBuildFileList();
                if (lbAddList.getText().trim().equals(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"))) {
                    lbAddList.setForeground(Color.RED);
                } else {
                    lbAddList.setForeground(Color.BLUE);
                }

                if (!cbMultipleOrder.isSelected()) {
                    actionSynchronizationAddOrder();
                }

                writeCurrentMoleculesAmount();
                updateSubstitutePanel();
            } else if (e.getSource() == btnAddTorsions) {
                // The dialog is given this row, then sized, centred on the row and shown.
                LibraryBuilderToolAngleDialog angleDialog = new LibraryBuilderToolAngleDialog(this);
                angleDialog.setSize(370, 350);
                angleDialog.setLocationRelativeTo(this);
                angleDialog.setVisible(true);
            }

        }
    }
}
