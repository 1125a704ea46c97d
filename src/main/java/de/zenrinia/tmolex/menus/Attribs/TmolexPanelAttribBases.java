/*
 * Builds and runs the Swing tab where the user picks basis sets and effective core potentials
 * (ECPs) for the molecule. The choice can apply to all atoms at once, to each element, or to the
 * atoms of the elements selected in the basis table. draw rebuilds one basis combo and one ECP
 * combo per element from the molecule's current basis and the basis files in the resource
 * directories. It registers them in comboBoxList, which the listeners later search by combo name.
 * Changes flow through actionPerformed and the two inner listener classes into the molecule, the
 * "ecp" and "soghf" control fields of the active job, and the auxiliary basis sets via
 * setAuxBasisSets. Applied changes then refresh the table and basis-function count and call
 * basisChanged, which replaces existing MOs.
 */
package de.zenrinia.tmolex.menus.Attribs;

import de.zenrinia.cosmobasics.chemistry.Element;
import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.ORio.BasisReader;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.chemistry.TmolexBasis;
import de.zenrinia.tmolex.chemistry.TmolexECP;
import de.zenrinia.tmolex.control.ControlField;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.menus.ContinuePanel;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Panel for choosing the basis set and the ECP of the calculation
 */

public class TmolexPanelAttribBases extends TmolexPanel implements ActionListener
{
    private static final long serialVersionUID = 1118L;

    /**
     * cpBasisFunc holds the label with the basis-function count, and cpBasisForAll holds comboAll;
     * both are created in initBasisForAll, so they are null until init runs it.
     */
    private CbPanel cpBasisForAll, cpBasisFunc;

    /**
     * Shows molecule.getCartesianBF(); refreshed by setCountBasicFunction after each redraw or
     * basis change.
     */
    private CbLabel lbCountBasisFunction;

    private CbPanel mainPanel = new CbPanel();

    /**
     * Titled frame around spInnerPanel, which scrolls innerPanel, the grid of per-element basis
     * and ECP combos rebuilt by draw.
     */
    private CbPanel cpInnerPanel = new CbPanel(new GridBagLayout(), TmolexPanelAttribBases.resBTmoleX.getString("PT_BASIS_FOR_ELEMENTS"));

    /**
     * Titled frame for assigning a basis to the atoms of the elements selected in basisTable;
     * filled by initInnerPanelEl and, through innerPanelEl, by combosDraw.
     */
    private CbPanel cpInnerPanelEl = new CbPanel(new GridBagLayout(), TmolexPanelAttribBases.resBTmoleX.getString("PT_BASIS_FOR_INDIVIDUEL_ATOMS"));

    private CbPanel innerPanel = new CbPanel(new GridBagLayout());

    private JScrollPane spInnerPanel = new JScrollPane(innerPanel);

    private CbPanel innerPanelEl = new CbPanel(new GridBagLayout());
    
    /**
     * Created in initInnerPanelEl around innerPanelEl, so it is null before init runs.
     */
    private JScrollPane spInnerPanelEl;

    /**
     * Its selection drives combosDraw, and its getIndizesOneElement gives the atoms changed by
     * MyChosenComboBoxListener; it is redrawn after each change.
     */
    private BasisTable basisTable;

    private ContinuePanel cpContinue;

    /**
     * Holds the combos made by draw, two per element and in this order: the ECP combo named "ecp-"
     * plus the symbol, then the basis combo named with the bare symbol. The listeners find combos
     * by these names and by this adjacency.
     */
    private ArrayList comboBoxList = new ArrayList();

    /**
     * One shared listener for every combo in comboBoxList; it tells basis combos from ECP combos
     * by the "ecp-" name prefix.
     */
    private ActionListener comboBoxListener = new MyComboBoxListener();

    /**
     * Receives each combo built by combosDraw.
     */
    private ArrayList allChoosenCombos = new ArrayList();

    private ActionListener choosenComboBoxListener = new MyChosenComboBoxListener();

    /**
     * Offers TmolexBasis.ALLDEFBASIS; draw sets its selection to the common basis name or "Mixed"
     * with this panel's listener detached, so only user choices reach actionPerformed.
     */
    private CbComboBox comboAll;

    private CbButton btnChooseBasis;
    
    /**
     * Set by the choose button; combosDraw fills innerPanelEl only while it is true.
     */
    private boolean bComboVisible = false;

    private CbButton btnShowEcp;

    /**
     * Survives redraws, so draw labels the freshly built toggle button and sets ECP combo
     * visibility from it.
     */
    private boolean showEcp = false;

    public TmolexPanelAttribBases(ProjectList projectList)
    {
        super(projectList);
        // The table is created before init, because init places it in mainPanel and the draw at
        // the end of init redraws it.
        this.basisTable = new BasisTable(projectList);
        this.setName(GuiParameter.TAB_BASIS_SETS);

        try
        {
            // Any exception from building the GUI is only logged as a warning, leaving the panel
            // with whatever parts were added before the failure.
            this.init();
        }
        catch (Exception e)
        {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * initializes the GUI
     *
     * @throws Exception
     */
    private void init() throws Exception
    {
        this.setLayout(new GridBagLayout());
        this.mainPanel.setLayout(new GridBagLayout());
        // One constraints object is reused for every child of mainPanel, so each placement below
        // overrides only the fields it needs, and earlier values such as gridheight carry over
        // unless reset.
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

        // Must run before the adds below, since it creates cpBasisFunc and cpBasisForAll.
        this.initBasisForAll();

        // /////////////
        // basisfunctions
        // /////////////
        gbc.setGBCxywWeightx(0, 0, 1, 0.1);
        // Layout of mainPanel: column 0 stacks the count, the for-all combo, the element panel and
        // the selected-atoms panel in rows 0 to 3; the table fills column 1 across those rows; row
        // 4 spans both columns for the continue panel.
        this.mainPanel.add(this.cpBasisFunc, gbc);

        gbc.setGBCxy(0, 1);
        this.mainPanel.add(this.cpBasisForAll, gbc);

        // /////////////
        // basis table
        // /////////////
        gbc.setGBCxy(1, 0);
        gbc.setGBCweightxyf(0.9, 1.0, GridBagConstraints.BOTH);
        // gridheight 4 makes the table span rows 0 to 3 beside the left column; it is set back to
        // 1 before the next add.
        gbc.gridheight = 4;
        this.mainPanel.add(this.basisTable, gbc);

        // /////////////
        // basis for elements
        // /////////////
        this.spInnerPanel.setBorder(null);
        this.spInnerPanel.setBackground(new Color(255, 0, 0));
        this.spInnerPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        CbGbConstraints gbc1 = new CbGbConstraints(CbGbConstraints.STANDARD);
        gbc1.setGBCweightxyf(0.1, 0.9, GridBagConstraints.BOTH);
        this.cpInnerPanel.add(this.spInnerPanel, gbc1);

        gbc.setGBCxy(0, 2);
        gbc.setGBCweightxyf(0.1, 0.5, GridBagConstraints.BOTH);
        gbc.gridheight = 1;
        this.mainPanel.add(this.cpInnerPanel, gbc);

        // /////////////
        // basis for individuel atoms
        // /////////////
        this.initInnerPanelEl();
        // gridx stays 0 from the earlier setGBCxy call, so only the row changes here.
        gbc.gridy = 3;
        gbc.setGBCweightxyf(0.1, 0.5, GridBagConstraints.BOTH);
        this.mainPanel.add(this.cpInnerPanelEl, gbc);

        // /////////////
        // continue-button
        // /////////////
        gbc.setGBCxyw(0, 4, 2);
        gbc.setGBCweightxyf(1.0, 0.0, GridBagConstraints.HORIZONTAL);
        this.cpContinue = new ContinuePanel(this.projectList, 2);
        this.mainPanel.add(this.cpContinue, gbc);

        // The outer panel has a single cell, so the reused constraints are reset to the origin
        // with full weight and fill before mainPanel is added.
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        this.add(this.mainPanel, gbc);
        // draw needs comboAll, basisTable and the count label built above, so it runs last.
        this.draw();
    }

    public void initBasisForAll()
    {
        this.cpBasisFunc = new CbPanel(new GridBagLayout());
        this.cpBasisForAll = new CbPanel(new GridBagLayout(), this.resBTmoleX.getString("PT_BASIS_SET_FOR_ALL_ATOMS"));

        // /////////////
        // Panel "Number of Basisfunctions"
        // /////////////
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        this.cpBasisFunc.add(new CbLabel(this.resBTmoleX.getString("LAB_BASIS_FUNCTIONS")), gbc);

        this.lbCountBasisFunction = new CbLabel("");
        // Sets the count at once, so the label shows the molecule's current value before the first
        // draw.
        this.setCountBasicFunction();

        gbc.weightx = 0.1;
        this.cpBasisFunc.add(this.lbCountBasisFunction, gbc);

        // /////////////
        // Panel for setting basis for all elements
        // /////////////
        this.comboAll = new CbComboBox(TmolexBasis.ALLDEFBASIS);
        // The listener is this panel; actionPerformed routes events by source, comparing against
        // comboAll and btnChooseBasis.
        this.comboAll.addActionListener(this);

        gbc.weightx = 0.1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.cpBasisForAll.add(this.comboAll, gbc);
    }

    public void setCountBasicFunction()
    {
        // The count is read from the molecule, so this must be called after any change that alters
        // the basis sets.
        this.lbCountBasisFunction.setText(String.valueOf(this.molecule.getCartesianBF()));
    }

    /**
     * if more than one atom is selected that panel offers the possibility to
     * choose the same basis sets for all these atoms
     */
    public void initInnerPanelEl()
    {
    	// /////////////
        // Panel if more elements 
        // /////////////
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.1;
        this.cpInnerPanelEl.add(new CbLabel(this.resBTmoleX.getString("LAB_HTML_SELECT_ITEMS_FROM_TABLE_OR_GRAPHIC_VIEWER")), gbc);
        
        this.btnChooseBasis = new CbButton(this.resBTmoleX.getString("BTN_CHOOSE_BASIS_SETS"));
        // Pressing it sets bComboVisible and runs combosDraw, which lists the elements currently
        // selected in basisTable.
        this.btnChooseBasis.addActionListener(this);
        this.cpInnerPanelEl.add(this.btnChooseBasis, gbc);
        
        // /////////////
        // Panel if more elements and combos
        // /////////////
        this.spInnerPanelEl = new JScrollPane(this.innerPanelEl);
        this.spInnerPanelEl.setBorder(null);
        this.spInnerPanelEl.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        gbc.setGBCweightxyf(0.1, 1.0, GridBagConstraints.BOTH);
        this.cpInnerPanelEl.add(this.spInnerPanelEl, gbc);
    }

    @Override
    public void draw()
    {
        super.draw();
        // Both grids are emptied and the old combos lose comboBoxListener before comboBoxList is
        // cleared, so discarded combos can no longer change the molecule and the list holds only
        // the rows built below. The selected-atoms combos also disappear until the choose button
        // is pressed again.
        this.innerPanel.removeAll();
        this.innerPanelEl.removeAll();
        for (Object comboBoxList1 : this.comboBoxList) {
            ((CbComboBox) comboBoxList1).removeActionListener(this.comboBoxListener);
        }
        this.comboBoxList.clear();
        
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

        // With no atoms, a single label replaces the grid and the method returns early, so
        // comboAll, the count and basisTable are not refreshed on this path.
        if (this.molecule.getAtoms().isEmpty())
        {
            // no molecule set up
            this.innerPanel.add(new CbLabel(this.resBTmoleX.getString("LAB_NO_ATOMS_PROVIDED")));
            return;
        }

        // allBasisName takes the first element's basis name, and allSameBasis turns false once
        // another element's name differs. Example: C and H on def2-SVP and O on def2-TZVP give
        // false, so comboAll shows "Mixed".
        String allBasisName = "";
        boolean allSameBasis = true;

        // /////////////
        // show/hide ecps
        // /////////////
        if (this.showEcp)
        {
            // A new toggle button is made on every redraw, labelled from showEcp, because the grid
            // it sits in was just emptied.
            this.btnShowEcp = new CbButton(this.resBTmoleX.getString("BTN_HIDE_ECP"));
        }
        else
        {
            this.btnShowEcp = new CbButton(this.resBTmoleX.getString("BTN_SHOW_ECP"));
        }

        this.btnShowEcp.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The toggle only flips the flag, relabels the button and changes the visibility
                // of the ECP combos; it does not rebuild the grid.
                if (TmolexPanelAttribBases.this.showEcp)
                {
                    TmolexPanelAttribBases.this.showEcp = false;
                    TmolexPanelAttribBases.this.btnShowEcp.setText(TmolexPanel.resBTmoleX.getString("BTN_SHOW_ECP"));
                }
                else
                {
                    TmolexPanelAttribBases.this.showEcp = true;
                    TmolexPanelAttribBases.this.btnShowEcp.setText(TmolexPanel.resBTmoleX.getString("BTN_HIDE_ECP"));
                }
                TmolexPanelAttribBases.this.setVisableEcpButtons(TmolexPanelAttribBases.this.showEcp);
            }
        });

        // Row 0, spanning both columns, holds the toggle; element rows start at row 1.
        gbc.setGBCxywWeightx(0, 0, 2, 0.5);
        this.innerPanel.add(this.btnShowEcp, gbc);

        // /////////////
        // show all other elements
        // /////////////
        Iterator<Element> iter = this.molecule.getElements().keySet().iterator();
        int i = 0;
        Element element;
        while (iter.hasNext())
        {
            element = iter.next();
            String elementSymbol = element.getSymbol();
            // The element at PSE index 0 is skipped before i is incremented, so it takes no rows.
            if (elementSymbol.equals(PSE.getElement(0).getSymbol()))
            {
                continue;
            }
            try
            {
                // An element with no basis yet gets the molecule's default; if the ECP table is
                // then non-empty, the "ecp" field of the active job is switched on.
                if (this.molecule.getBasis(elementSymbol) == null)
                {
                    this.molecule.setDefaultBasis(elementSymbol);
                    if (!this.molecule.getEcpTable().isEmpty())
                    {
                        this.projectList.getActProject().getJobList().getActJob().getControlData().getControlField("ecp").setActive(true);
                    }
                }
                // The first entry of the element's basis list stands for the whole element when
                // choosing the selection and when comparing with other elements.
                TmolexBasis basis = (TmolexBasis) this.molecule.getBasis(elementSymbol).get(0);
                String basisName = basis.getName();
                CbComboBox basisListBox = new CbComboBox();
                basisListBox.setPreferredSize(new Dimension(40, 20));

                CbComboBox ecpListBox = new CbComboBox();
                ecpListBox.setPreferredSize(new Dimension(40, 20));
                ecpListBox.setBackground(TmoleX.BG_LIGHT_BLUE);
                ecpListBox.setName("ecp-" + elementSymbol);
                // The blank item at index 0 means no ECP, so ECP names from the file start at
                // index 1.
                ecpListBox.addItem(" ");
                basisListBox.setName(elementSymbol);
                // Basis files are named by the lowercase element symbol in the standard basis
                // directory; the same file supplies both the basis names and the ECP names.
                File basFile = new File(TmoleXRessources.getStdBasis() + elementSymbol.toLowerCase());
                BasisReader reader = new BasisReader();
                ArrayList basises = reader.getBasisNames(basFile, elementSymbol);
                // The two fixed entries take indices 0 and 1, so basis j from the file sits at
                // index j + 2.
                basisListBox.addItem("None");
                basisListBox.addItem("Mixed");

                // get ECP-table
                ArrayList<String> ecpList = reader.getEcpListFromFile(basFile, elementSymbol.toLowerCase());

                Iterator<String> it = ecpList.iterator();
                while (it.hasNext())
                {
                    String ecpItem = it.next();
                    ecpListBox.addItem(ecpItem);
                }

                // Selections are set before any listener is attached, so filling and selecting
                // here sends nothing to the molecule.
                for (int j = 0; j < basises.size(); j++)
                {
                    String name = (String) basises.get(j);
                    basisListBox.addItem(name);

                    // When the element's atoms differ, "Mixed" at index 1 is chosen; otherwise the
                    // file entry equal to the current name is selected. Example: a match at j = 3
                    // selects index 5.
                    if (!element.isSameBasis())
                    {
                        // atoms of this element use different basis sets
                        basisListBox.setSelectedIndex(1);
                        ecpListBox.setSelectedIndex(0);
                    }
                    else if (name.equals(basisName))
                    {
                        basisListBox.setSelectedIndex(j + 2);
                        if (basis.getECP().equals(""))
                        {
                            ecpListBox.setSelectedIndex(0);
                        }
                        else
                        {
                            // The stored ECP name is converted to the file's form and looked up. A
                            // name at position 2 of ecpList selects index 3, and a name not found
                            // gives -1 + 1 = 0, the blank entry.
                            ecpListBox.setSelectedIndex(ecpList.indexOf(BasisReader.convertEcp(basis.getECP())) + 1);
                        }
                    }
                }

                // The ECP combo is added just before the basis combo; MyComboBoxListener relies on
                // this order to find an element's ECP combo one index earlier.
                this.comboBoxList.add(ecpListBox);
                this.comboBoxList.add(basisListBox);
                // Listeners are attached only after the initial selections above.
                basisListBox.addActionListener(this.comboBoxListener);
                ecpListBox.addActionListener(this.comboBoxListener);

                // Element i takes two grid rows: the label and basis combo on row i * 2 + 1, and
                // the ECP combo below on row i * 2 + 2.
                gbc.setGBCxywWeightx(0, i * 2 + 1, 1, 0.0);
                gbc.ipadx = 5;
                this.innerPanel.add(new CbLabel(elementSymbol, 22), gbc);

                gbc.ipadx = 0;
                gbc.setGBCxywWeightx(1, i * 2 + 1, 1, 0.1);
                this.innerPanel.add(basisListBox, gbc);

                gbc.setGBCxywWeightx(1, i * 2 + 2, 1, 0.1);
                this.innerPanel.add(ecpListBox, gbc);

                // alle Elemente mit gleichem Basissatz
                if (allBasisName.equals(""))
                {
                    allBasisName = basisName;
                }
                else
                {
                    if (!allBasisName.equals(basisName))
                    {
                        allSameBasis = false;
                    }
                }
            }
            catch (Exception e)
            {
                // A failure for an element is shown only when its message mentions "cbas" and the
                // job type level is above 2, or mentions "jbas" and the job type uses RI; any
                // other failure passes silently.
                if (e.getMessage().indexOf("cbas") != -1 && this.projectList.getActProject().getJobList().getActJob().getJobType().getLevel() > 2)
                {
                    JOptionPane.showMessageDialog(this, e.getMessage() + " (cbas)");
                }
                else if (e.getMessage().indexOf("jbas") != -1 && this.projectList.getActProject().getJobList().getActJob().getJobType().isRi())
                {
                    JOptionPane.showMessageDialog(this, e.getMessage() + " (jbas)");
                }
            }
            // i still advances after a failure, so a failed element still consumes its pair of
            // rows.
            i = i + 1;
        }

        // glue
        gbc.setGBCweightxyf(0.1, 0.1, GridBagConstraints.BOTH);
        // The glue sits below the last element row and takes the spare vertical space, keeping the
        // rows at the top.
        gbc.gridy = i * 2 + 1;
        this.innerPanel.add(Box.createGlue(), gbc);

        // check the flags
        if (!allSameBasis)
        {
            // The listener is detached while the selection is set, since actionPerformed would
            // otherwise apply the chosen basis to all atoms and call draw again.
            this.comboAll.removeActionListener(this);
            this.comboAll.setSelectedItem("Mixed");

            // Only the mixed case updates the molecule's flag; the uniform case leaves the flag
            // unchanged.
            this.molecule.setAllSameBasis(false);
            this.comboAll.addActionListener(this);
        }
        else
        {
            this.comboAll.removeActionListener(this);
            this.comboAll.setSelectedItem(allBasisName);
            this.comboAll.addActionListener(this);
        }

        // The ECP combos were just created visible, so their visibility is reapplied from showEcp.
        this.setVisableEcpButtons(this.showEcp);
        this.setCountBasicFunction();
        this.innerPanel.revalidate();

        this.cpBasisForAll.revalidate();

        // The table is redrawn last, after the loop may have given some elements default bases.
        this.basisTable.draw();
    }

    private void combosDraw()
    {
    	// Rebuilds innerPanelEl from the elements selected in basisTable, one row per element,
    	// each with a combo copying the items of that element's basis combo. ECP combos never
    	// match, because their names carry the "ecp-" prefix. When bComboVisible is false, only
    	// the glue is added.
    	this.innerPanelEl.removeAll();
    	CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
    	if(this.bComboVisible == true)
    	{
        	CbComboBox choosenBox = new CbComboBox();
            // Selected elements arrive as symbol strings; row u holds element u.
            Object elementsSet[] =  this.basisTable.getSelectedElements(); 
            for(int u = 0; u < elementsSet.length; u++)
            {
                String symbol = (String)elementsSet[u];
                
            	for(int v = 0; v < this.comboBoxList.size(); v++)
                {
                    if ((((CbComboBox)this.comboBoxList.get(v)).getName()).equals(symbol))
                    {
                    	choosenBox = new CbComboBox();
                    	CbComboBox tempBox = (CbComboBox)this.comboBoxList.get(v);
                    	for(int z = 0; z < tempBox.getItemCount(); z++)
                    	{
                    		choosenBox.addItem(tempBox.getItemAt(z));
                    	}
                    	
                    	choosenBox.setName(symbol);
                    }
                }
            	choosenBox.setPreferredSize(new Dimension(35,20));
            	// The listener is attached after the items are copied, so filling the copy fires
            	// nothing into it.
            	choosenBox.addActionListener(this.choosenComboBoxListener);
            	this.allChoosenCombos.add(choosenBox);
            	       
            	
                gbc.setGBCxywWeightx(0, u, 1, 0.0);
                gbc.ipadx = 5;
                this.innerPanelEl.add(new CbLabel(symbol, 22), gbc);
                
                gbc.ipadx = 0;
                gbc.setGBCxywWeightx(1, u, 1, 0.1);
                this.innerPanelEl.add(choosenBox, gbc);
            }
    	}
    	gbc.setGBCweightxyf(0.1, 0.1, GridBagConstraints.BOTH);
        this.innerPanelEl.add(Box.createGlue(),gbc);
    	
        this.setCountBasicFunction();
    	this.innerPanelEl.revalidate();
        this.mainPanel.revalidate();
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Both fields are read from the active job on each event, so changes go to whichever job
        // is active when the user acts.
        ControlField cfEcp = this.projectList.getActProject().getJobList().getActJob().getControlData().getControlField("ecp");
        ControlField cfSoghf = this.projectList.getActProject().getJobList().getActJob().getControlData().getControlField("soghf");

        if(e.getSource() == this.btnChooseBasis)
        {
        	this.bComboVisible = true;
        	this.combosDraw();
        }
        else if (e.getSource() == this.comboAll)
        {
            String basisName = (String) ((CbComboBox) e.getSource()).getSelectedItem();
            // "Mixed" is only a display state chosen by draw when elements differ, so selecting it
            // applies nothing.
            if ("Mixed".equals(basisName))
            {
                // nothing
            }
            else
            {
                try
                {
                    this.molecule.setSameBasis(basisName, cfEcp, cfSoghf);
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(this, ex.getMessage());
                }
                // setSameBasis has already updated the molecule; draw rebuilds the element rows to
                // show the new basis, and basisChanged then replaces the MOs that no longer fit.
                this.draw();
                this.setCountBasicFunction();
                this.basisChanged();
            }
        }
    }

    /**
     * the basis set or ECP of an element is changed
     *
     */
    class MyComboBoxListener implements ActionListener
    {
        /**
         * Both fields are read when the panel builds this listener. The ecp field is read again
         * at each event, so it refers to the job active when the event arrives.
         */
        ControlField cfEcp = TmolexPanelAttribBases.this.projectList.getActProject().getJobList().getActJob().getControlData().getControlField("ecp");

        ControlField cfSoghf = TmolexPanelAttribBases.this.projectList.getActProject().getJobList().getActJob().getControlData().getControlField("soghf");

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            this.cfEcp = TmolexPanelAttribBases.this.projectList.getActProject().getJobList().getActJob().getControlData().getControlField("ecp");
            // The combo name tells which combo fired and for which element: a bare symbol for a
            // basis combo, "ecp-" plus the symbol for an ECP combo.
            String element = ((CbComboBox) ae.getSource()).getName();
            BasisReader reader = new BasisReader();
            // Basis Set was changed
            if (!element.startsWith("ecp-"))
            {
                String basisName = (String) ((CbComboBox) ae.getSource()).getSelectedItem();
                // "Mixed" returns before the table, count and MO handling at the end, so selecting
                // it changes nothing.
                if ("Mixed".equals(basisName))
                {
                    // nothing, mixed set
                    return;
                }

                if ("None".equals(basisName))
                {
                    // "None" is stored as an empty basis named "None" for the element and for both
                    // auxiliary bases, and ECP use is switched off for the job.
                    TmolexBasis selectedBasis = new TmolexBasis();
                    selectedBasis.setName("None");

                    this.cfEcp.setActive(false);
                    TmolexPanelAttribBases.this.molecule.setBasis(element, selectedBasis);
                    TmolexPanelAttribBases.this.molecule.setAuxBasis(element, selectedBasis.getName(), selectedBasis);
                    TmolexPanelAttribBases.this.molecule.setCAuxBasis(element, selectedBasis.getName(), selectedBasis);
                }
                else
                {
                    File basFile = new File(TmoleXRessources.getStdBasis() + element.toLowerCase());
                    try
                    {
                        TmolexBasis selectedBasis = reader.getBasis(basFile, element, basisName);

                        // If the basis read from the element's file names an ECP, that ECP is
                        // loaded from the same file, attached to the basis and registered with the
                        // molecule.
                        if (!selectedBasis.getECP().equals(""))
                        {
                            this.cfEcp.setActive(true);
                            TmolexECP ecp = reader.getECP(basFile, element, selectedBasis.getECP());
                            selectedBasis.setECPObject(ecp);
                            TmolexPanelAttribBases.this.molecule.setECP(element, basisName, ecp);

                            // if ext. Elementbasis-Set is used, ecp must be active
                            this.cfEcp.setActive(true);
                        }
                        // the ECP combo box of an element precedes its basis combo box
                        ((CbComboBox) TmolexPanelAttribBases.this.comboBoxList.get(TmolexPanelAttribBases.this.comboBoxList.indexOf((CbComboBox)ae.getSource()) - 1)).setSelectedItem(selectedBasis.getECP());
                        
                        TmolexPanelAttribBases.this.molecule.setBasis(element, selectedBasis);
                    }
                    catch (Exception e)
                    {
                        // A failure is only logged and skips the rest of the try block, but
                        // setAuxBasisSets below still runs with the chosen name.
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                    // set JBASIS
                    TmolexPanelAttribBases.this.setAuxBasisSets(element, basisName, reader);
                }
            }
            else
            // ECP was changed
            {
                String selectedEcp = (String) ((CbComboBox) ae.getSource()).getSelectedItem();
                // Removing the four-character "ecp-" prefix gives the symbol, so "ecp-Au" becomes
                // "Au".
                element = element.substring(4);
                // The basis comes from the element's basis combo, and the ECP is applied to a
                // fresh copy of that basis read from its file.
                String basisName = TmolexPanelAttribBases.this.getBasisNameForChangedEcp(element);

                // With no concrete basis selected there is nothing to attach an ECP to, so the
                // molecule is left as is, while the table, count and basisChanged at the end still
                // run.
                if (basisName.equals("None") || basisName.equals("Mixed"))
                {
                    // nothing
                }
                else
                {
                    File basFile = new File(TmoleXRessources.getStdBasis() + element.toLowerCase());
                    try
                    {
                        TmolexBasis selectedBasis = reader.getBasis(basFile, element, basisName);

                        // The blank first item means "no ECP", so the ECP is cleared from the
                        // basis and from the molecule, and the "ecp" field stays on only while
                        // other ECPs remain.
                        if (selectedEcp.equals(" "))
                        {
                            this.cfEcp.setActive(false);
                            selectedBasis.setECPObject(null);
                            selectedBasis.setECP("");
                            TmolexPanelAttribBases.this.molecule.setECP(element, basisName, null);
                        }
                        else
                        {
                            // A named ECP is loaded from the element's file and set both on the
                            // basis and in the molecule.
                            this.cfEcp.setActive(true);
                            TmolexECP ecp = reader.getECP(basFile, element, selectedEcp);
                            selectedBasis.setECPObject(ecp);
                            selectedBasis.setECP(selectedEcp);
                            TmolexPanelAttribBases.this.molecule.setECP(element, basisName, ecp);
                            this.cfEcp.setActive(true);
                        }
                        TmolexPanelAttribBases.this.molecule.setBasis(element, selectedBasis);
                        // setBasis drops the cleared ECP from the molecule, so only other ECPs are
                        // left to keep the field on.
                        if (selectedEcp.equals(" "))
                        {
                            this.cfEcp.setActive(!TmolexPanelAttribBases.this.molecule.getEcpTable().isEmpty());
                        }
                    }
                    catch (Exception e)
                    {
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                    // set JBASIS
                    TmolexPanelAttribBases.this.setAuxBasisSets(element, basisName, reader);
                }
            }
            // Shared tail for basis and ECP changes: the table and count are refreshed, and
            // basisChanged replaces the MOs when there are any.
            TmolexPanelAttribBases.this.basisTable.draw();
            TmolexPanelAttribBases.this.setCountBasicFunction();
            TmolexPanelAttribBases.this.basisChanged();
        }
    }

    private String getBasisNameForChangedEcp(String element)
    {
        // Returns the selected item of the first combo named exactly with the symbol, which is the
        // basis combo because ECP combos carry the "ecp-" prefix; returns an empty string when no
        // such combo exists.
        String selBasis = "";
        for (int i = 0; i < this.comboBoxList.size(); ++i)
        {
            if (((CbComboBox) this.comboBoxList.get(i)).getName().equals(element))
            {
                selBasis = (String) ((CbComboBox) this.comboBoxList.get(i)).getSelectedItem();
                break;
            }
        }
        return selBasis;
    }

    /**
     * sets the visibility of all comboboxes of type ECP
     *
     * @param showEcp
     */
    private void setVisableEcpButtons(boolean showEcp)
    {
        // Works only on the combos of the latest draw, since draw clears comboBoxList before
        // refilling it; basis combos keep their visibility.
        for (int i = 0; i < this.comboBoxList.size(); i++)
        {
            if (((CbComboBox) this.comboBoxList.get(i)).getName().startsWith("ecp-"))
            {
                ((CbComboBox) this.comboBoxList.get(i)).setVisible(showEcp);
            }
        }
    }
    
    
    
    /**
     * the basis set of the selected atoms is changed
     *
     */
    class MyChosenComboBoxListener implements ActionListener
    {

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // The "ecp" field is taken from the job that is active when the event arrives.
            ControlField cfEcp = TmolexPanelAttribBases.this.projectList.getActProject().getJobList().getActJob().getControlData().getControlField("ecp");
            // Basis Set was changed
            if (!((CbComboBox) ae.getSource()).getName().startsWith("ecp-"))
            {
                String element = ((CbComboBox) ae.getSource()).getName();
                String basisName = (String) ((CbComboBox) ae.getSource()).getSelectedItem();
                if ("None".equals(basisName))
                {
                    TmolexBasis selectedBasis = new TmolexBasis();
                    selectedBasis.setName("none");
                    // Atom indices from the table are 1-based, hence the minus one when reading
                    // molecule.getORAtoms().
                    Object indizes[] = TmolexPanelAttribBases.this.basisTable.getIndizesOneElement(element);
                    for (int i = 0; i < indizes.length; i++)
                    {
                        //set selected basisSet
                        ORAtom atom = TmolexPanelAttribBases.this.molecule.getORAtoms().get(((Integer) indizes[i]).intValue() - 1);
                        atom.setBasis(selectedBasis);
                    }
                    // Both calls run for the element after every listed atom has its new basis,
                    // and before the auxiliary bases are set.
                    TmolexPanelAttribBases.this.molecule.checkSameBasis(element);
                    TmolexPanelAttribBases.this.molecule.changeBasis(element);

                    TmolexPanelAttribBases.this.molecule.setAuxBasis(element, selectedBasis.getName(), selectedBasis);
                    TmolexPanelAttribBases.this.molecule.setCAuxBasis(element, selectedBasis.getName(), selectedBasis);

                }
                else if (!("Mixed".equals(basisName)))
                {
                    File basFile = new File(TmoleXRessources.getStdBasis() + element.toLowerCase());
                    BasisReader reader = new BasisReader();

                    try
                    {
                        // The basis is read from the element's file; any ECP it names is loaded
                        // and registered before the atoms are updated.
                        TmolexBasis selectedBasis = reader.getBasis(basFile, element, basisName);

                        // get ecp direct from basis
                        if (selectedBasis != null)
                        {
                            if (selectedBasis.getECP() != null && !selectedBasis.getECP().equals(""))
                            {
                                cfEcp.setActive(true);
                                TmolexECP ecp = reader.getECP(basFile, element, selectedBasis.getECP());
                                selectedBasis.setECPObject(ecp);
                                TmolexPanelAttribBases.this.molecule.setECP(element, basisName, ecp);

                                // if ext. Elementbasis-Set is used, ecp
                                // must be active
                                cfEcp.setActive(true);

                            }
                        }
                        Object indizes[] = TmolexPanelAttribBases.this.basisTable.getIndizesOneElement(element);
                        for (int i = 0; i < indizes.length; i++)
                        {
                            //set selected basisSet
                            ORAtom atom = TmolexPanelAttribBases.this.molecule.getORAtoms().get(((Integer) indizes[i]).intValue() - 1);
                            atom.setBasis(selectedBasis);
                        }
                        TmolexPanelAttribBases.this.molecule.checkSameBasis(element);
                        TmolexPanelAttribBases.this.molecule.changeBasis(element);
                        TmolexPanelAttribBases.this.setCountBasicFunction();

                    }
                    catch (Exception e)
                    {
                        // Failures are shown to the user, and setAuxBasisSets below still runs.
                        JOptionPane.showMessageDialog(TmolexPanelAttribBases.this, e.getMessage());
                    }
                    // set JBASIS
                    TmolexPanelAttribBases.this.setAuxBasisSets(element, basisName, reader);
                    
                    // The element's main basis combo is then set to "Mixed". That fires
                    // MyComboBoxListener, which returns early on "Mixed", so the per-atom choices
                    // are kept.
                    for(int i = 0; i < TmolexPanelAttribBases.this.comboBoxList.size(); i++)
                    {
                        String name = ((CbComboBox) TmolexPanelAttribBases.this.comboBoxList.get(i)).getName();
                        if(name.equals(element))
                        {
                            ((CbComboBox)(TmolexPanelAttribBases.this.comboBoxList.get(i))).setSelectedItem("Mixed");
                        }
                    }
                }
            }
            
            // Runs for every event from these combos, including "None" and "Mixed", so the table,
            // count and MO check are always refreshed.
            TmolexPanelAttribBases.this.innerPanelEl.revalidate();
            TmolexPanelAttribBases.this.basisTable.draw();
            TmolexPanelAttribBases.this.setCountBasicFunction();
            TmolexPanelAttribBases.this.basisChanged();
        }
    }

    /**
     * warns if the basis set was changed
     */
    public void basisChanged()
    {
        ControlField cfEcp = this.projectList.getActProject().getJobList().getActJob().getControlData().getControlField("ecp");

        // Existing MOs belong to the old basis. If the active job has a nonzero start time, it is
        // first copied and the copy becomes the active job; then the molecule's MO list is
        // replaced by an empty SCFMOList, passing whether ECPs are active.
        if (this.molecule.getMOList().getNrOfMOs() > 0)
        {
            Job actJob = this.projectList.getActProject().getJobList().getActJob();
            if (actJob.getStartTime() != 0)
            {
                actJob = this.projectList.getActProject().copyOldJob(actJob, "", true, false);
                this.projectList.getActProject().getJobList().setActJob(Integer.valueOf(actJob.getJobID()));
            }
            this.molecule.setMOList(new SCFMOList(), cfEcp.isActive());
            JOptionPane.showMessageDialog(this, this.resBTmoleX.getString("MESS_BASIS_SETS_HAVE_CHANGED_START_GENERATE_MOS_AGAIN"));
        }
        // Runs whether or not MOs existed: "soghf" is on only while a two-component ECP is in use,
        // so the field follows the latest ECP choice.
        this.projectList.getActProject().getJobList().getActJob().getControlData().getControlField("soghf").setActive(this.molecule.isTwoComponentEcpUsed());
    }

    private void setAuxBasisSets(String element, String basisName, BasisReader reader)
    {
        // set JBASIS
        File jbasFile = null;

        // RI-Basis fuer Dichteanpassung setzen
        jbasFile = new File(TmoleXRessources.getjBasis() + element.toLowerCase());
        // Each auxiliary lookup has its own try block, so a failure for the RI density-fitting
        // basis still lets the MP2 lookup run.
        try
        {
            TmolexBasis selectedJBasis = reader.getBasis(jbasFile, element, basisName);

            // When the auxiliary file has no set with the orbital basis name, the "universal" set
            // is used instead.
            if (selectedJBasis == null)
            {
                selectedJBasis = reader.getBasis(jbasFile, element, "universal");
            }
            this.molecule.setAuxBasis(element, basisName, selectedJBasis);

        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this, this.resBTmoleX.getString("MESS_NO_OPTIMIZED_AUXILIARY_BASIS_FOUND_RI_CALC"));
        }

        // RI-Basis fuer MP2 Korrelation setzen
        jbasFile = new File(TmoleXRessources.getcBasis() + element.toLowerCase());
        try
        {
            TmolexBasis selectedJBasis = reader.getBasis(jbasFile, element, basisName);

            // The correlation auxiliary lookup tries the orbital basis name, then "def2-QZVP",
            // then "def2-QZVPP", and stores the first non-null result, or null if none is found.
            if (selectedJBasis == null)
            {
                selectedJBasis = reader.getBasis(jbasFile, element, "def2-QZVP");
            }
            if (selectedJBasis == null)
            {
                selectedJBasis = reader.getBasis(jbasFile, element, "def2-QZVPP");
            }
            this.molecule.setCAuxBasis(element, basisName, selectedJBasis);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this, this.resBTmoleX.getString("MESS_NO_OPTIMIZED_AUXILIARY_BASIS_FOUND_RI_MP2_OTHER"));
        }
    }

    @Override
    public void projectChanged(CbProjectEvent pe)
    {
        // Only delegates to the parent.
        super.projectChanged(pe);
    }

    @Override
    public void moleculeChanged(MoleculeEvent me)
    {
        super.moleculeChanged(me);

        // Only MOLECULECHANGED and SELECTION_CHANGED redraw while visible. When the panel is
        // hidden, the redraw is deferred by setting eventPending.
        if (this.isShowing())
        {
            if ((me.getType() == MoleculeEvent.MOLECULECHANGED) || (me.getType() == MoleculeEvent.SELECTION_CHANGED))
            {
                this.draw();
            }
        }
        else
        {
            this.eventPending = true;
        }
    }

}
