/*
 * Edits a selected fragment of a molecule: it shows the fragment name, a color swatch and a combo
 * box listing the fragment's atoms, and it writes changes back to the fragment, its atoms and the
 * molecule's residue map. setSelectables loads the fragment's atoms into m_atoms and takes the
 * molecule from the active MoleculeEditor. It then rebuilds the elements subpanel, and the action
 * and key handlers work on that shared state afterwards. Before most actions, actionAtomColor
 * repaints every atom with its residue's fragment color, so earlier highlighting is undone.
 * Highlighting uses either a darker variant of the fragment color or the green/yellow selection
 * color.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.mostophos.FragmentMolecule;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableFragment;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.util.RGBAChooser;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JSpinner;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as the listener for every button it creates, the atom combo box, both radio
 * buttons and key events on the name field. stateChanged, keyTyped and keyPressed do nothing.
 */
public class EditableFragmentPropertiesPanel extends PropertiesPanel implements ChangeListener,
										ActionListener, KeyListener {
	
	protected static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
	/********************************************************************
	 * 
	 *	M E M B E R S
	 * 
	 *********************************************************************/
	
	/** The fragment color. */
	public static Color FRAGMENT_COLOR = Color.gray;
	
	/** The color palette pic. */
	private static String COLOR_PALETTE_PIC = "/de/zenrinia/cosmobasics/images/color_palette.png";
	
	/** The m combobox element. */
	private CbComboBox m_comboboxElement;
	
	/** The m combobox hybridisation. */
	private CbComboBox	m_comboboxHybridisation;
	
	/** The m spinner x. */
	private JSpinner m_spinnerX;
	
	/** The m spinner y. */
	private JSpinner m_spinnerY;
	
	/** The m spinner z. */
	private JSpinner m_spinnerZ;
	
	/** The m spinner charge. */
	private JSpinner m_spinnerCharge;
	
	/** The btn save. */
	private CbButton btnSave;
	
	/** The btn view. */
	private CbButton btnView;
	
	/** The btn remove. */
	private CbButton btnRemove;
	
	/** The btn unfragment all atoms. */
	private CbButton btnUnfragmentAllAtoms;
	
	/** The btn color fragment. */
	private CbButton btnColorFragment;
	
	/** The fragment labels. */
	CbLabel lbName, lbCharacters, lbColor, lbColorShow;
	
	/** The fragment text fields. */
	private CbTextField tfName, tfColor;
	
	/** The m_atoms. */
	private EditableAtom[] m_atoms;
	
	/** The m_molecule. */
	private EditableMolecule m_molecule;
	
	/** The p fragments. */
	private CbPanel pFragment, pElements;
	
	/** The c. */
	private CbGbConstraints c;
	
	/** The current fragment. */
	private EditableFragment currentFragment;
	
	/** The AMOUNT_CHARACTERS. */
	private static int AMOUNT_CHARACTERS = 3;
	
	/** The str atom list. */
	private String[] strAtomList;
	
	/** The obj atom list. */
	private EditableAtom[] objAtomList;
	
	/** The cb atom list. */
	private CbComboBox cbAtomList;
	
	/** The rb green. */
	private CbRadioButton rbGreen = new CbRadioButton("Green");
	
	/** The rb yellow. */
	private CbRadioButton rbYellow = new CbRadioButton("Yellow");
	
	/** The rb group. */
	private ButtonGroup rbGroup = new ButtonGroup();
	
	/** The color_fo r_selection. */
	private static Color COLOR_FOR_SELECTION = new Color(0,255,0);
	
	/** The color selected. */
	private Color colorSelected = null;
	
	/** The color fragment default. */
	private Color colorFragmentDefault = null;
	
	/** The atoms list. */
	private Atom[] atomsList = null;
	
	
	/********************************************************************
	 * 
	 *	C O N S T R U C T O R S
	 * 
	 *********************************************************************/

	/**
	* EditableFragmentPropertiesPanel constructor comment.
	 */
	public EditableFragmentPropertiesPanel() {
		super(EditableFragment.class);
		setLayout(new GridBagLayout());
		// c must exist before init() runs, because init lays out every component of the fragment
		// panel with it.
		c = new CbGbConstraints(CbGbConstraints.STANDARD);
		init();
	}


	/********************************************************************
	 * 	
	 *	I N I T I A L I Z A T I O N
	 * 
	 *********************************************************************/
	
	
	/**
	 * Inits the.
	 */
	private void init() {		
		// pFragment holds the name and color rows. pElements holds the atom controls and is
		// emptied and refilled on each setSelectables call.
		pFragment = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_FRAGMENT_PROPERTIES"));
		pElements = new CbPanel(new GridBagLayout());
		
		lbName = new CbLabel(resBCbasics.getString("LAB_FRAGMENT_NAME"));
		lbCharacters = new CbLabel(resBCbasics.getString("LAB_CHARACTERS_AMOUNT"));
		lbColor = new CbLabel(resBCbasics.getString("LAB_FRAGMENT_COLOR"));
		
		tfName = new CbTextField("");
		// Key releases in the name field go to keyReleased, which truncates the name and pushes it
		// into the fragment, its residue and its atoms.
		tfName.addKeyListener(this);
		tfColor = new CbTextField("");		
		
		// The label has no text of its own and only shows the current fragment color as its opaque
		// background.
		lbColorShow = new CbLabel("   ");
		lbColorShow.setPreferredSize(new Dimension(100, 25));
		lbColorShow.setOpaque(true);
		lbColorShow.setBackground(FRAGMENT_COLOR);
		lbColorShow.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		
		btnColorFragment = new CbButton("", new ImageIcon(getClass().getResource(COLOR_PALETTE_PIC)));
		btnSave = new CbButton(resBCbasics.getString("BTN_SAVE"));
		btnView = new CbButton(resBCbasics.getString("BTN_VIEW"));
		// The View button is hidden, but its branch in actionPerformed still runs if it fires.
		btnView.setVisible(false);
		btnRemove = new CbButton(resBCbasics.getString("BTN_REMOVE_ATOM"));
		btnUnfragmentAllAtoms = new CbButton(resBCbasics.getString("BTN_UNFRAGMENT_ALL_ATOMS"));
		
		btnColorFragment.addActionListener(this);		
		btnSave.addActionListener(this);
		btnView.addActionListener(this);
		btnRemove.addActionListener(this);
		btnUnfragmentAllAtoms.addActionListener(this);
		
		c.setGBCwgf(0.3, 1, GridBagConstraints.HORIZONTAL);
		pFragment.add(lbName, c);
		pFragment.add(tfName, c);
		// REMAINDER makes the characters label end the first row after the name label and field.
		c.gridwidth = GridBagConstraints.REMAINDER;
		pFragment.add(lbCharacters, c);
		
		c.setGBCwgf(0.3, 1, GridBagConstraints.HORIZONTAL);
		pFragment.add(lbColor, c);
		// Added without constraints, so the swatch takes the layout's default constraints between
		// the color label and the palette button.
		pFragment.add(lbColorShow);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pFragment.add(btnColorFragment, c);
		
		c.setGBCweightxyf(1.0, 0.1, GridBagConstraints.NONE);
		pFragment.add(Box.createVerticalGlue(),c);
		
		// These constraints, spanning three cells and filling both ways, are used for pElements
		// inside pFragment and again for pFragment inside this panel.
		c.setGBCwgf(1.0, 3, GridBagConstraints.BOTH);
		
		rbGroup.add(rbGreen);
		rbGroup.add(rbYellow);
		// Green is preselected to match the initial COLOR_FOR_SELECTION of (0,255,0).
		rbGreen.setSelected(true);
		rbGreen.addActionListener( this);
		rbYellow.addActionListener( this);
		// At construction m_atoms is still null, so only the label and the glue are added here.
		initElementsPanel();
		pFragment.add(pElements, c);
		
		add(pFragment, c);
	}
	
	
	/**
	 * Inits the elements panel.
	 */
	private void initElementsPanel(){
		// Uses its own constraints so that later calls from setSelectables leave the shared field
		// c unchanged.
		CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
	
		CbLabel labelSelectedColor = new CbLabel(resBCbasics.getString("LAB_SELECTED_COLOR"));
		CbLabel labelSelectedAtom = new CbLabel(resBCbasics.getString("LAB_SELECTED_ATOM_FOR_REMOVE"));

		gbc.setGBCwgf(1.0, 1, GridBagConstraints.NONE);
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pElements.add(labelSelectedAtom, gbc);
		
		gbc.setGBCwgf(1.0, 1, GridBagConstraints.NONE);

		// Atom controls exist only after setSelectables has loaded atoms. That call also sets
		// currentFragment, which is read just below.
		if(m_atoms != null){
			strAtomList = new String[m_atoms.length];
			objAtomList = new EditableAtom[m_atoms.length];

			for(int i=0; i<m_atoms.length; i++){
				// Each entry is the symbol and ID, e.g. an atom with symbol "C" and ID 12 gives "C
				// 12". Entry i matches m_atoms[i], and actionPerformed relies on this.
				strAtomList[i] = m_atoms[i].getSymbol() + " " + 
								 Integer.toString(m_atoms[i].getID());
				objAtomList[i] = m_atoms[i];
			}

			// the last entry stands for the whole fragment
			cbAtomList = new CbComboBox(strAtomList);
			// The appended name sits at index m_atoms.length, e.g. index 4 for four atoms, and
			// actionPerformed treats that index as selecting the whole fragment.
			cbAtomList.addComp(currentFragment.getFragmentName());
			cbAtomList.addActionListener(this);
			Dimension newDim = new Dimension(70, 20);
			cbAtomList.setPreferredSize(newDim);
			pElements.add(cbAtomList,gbc);
			pElements.add(btnRemove,gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			pElements.add(btnUnfragmentAllAtoms, gbc);
		}

		
		gbc.setGBCweightxyf(1.0, 0.1, GridBagConstraints.NONE);
		pElements.add(Box.createVerticalGlue(),gbc);
	}
	
	
	/********************************************************************
	 * 
	 *	P U B L I C   M E T H O D S
	 * 
	 *********************************************************************/
	
	
	/**
	 * Shows the atoms of the given fragments in this panel.
	 *
	 * @param selectables the selectables
	 */
	public void setSelectables( Selectable[] selectables ){
		int existAtomId = -1;
		// Drops the previous combo box and buttons so that initElementsPanel can add fresh ones
		// for the new atoms.
		pElements.removeAll();
		pElements.revalidate();
		pElements.repaint();
		EditableFragment editFragment = null;
		
		// m_molecule is replaced only when the active panel is a MoleculeEditor with a molecule;
		// otherwise the earlier value stays.
		if(	WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){			
			if(((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getMolecule()!=null){
				m_molecule = WorkingPane.getWorkingPane().getActivePanel().getMolecule();
			}
		}
		
		// Every selectable is cast to EditableFragment. When several are passed, m_atoms, the name
		// field and currentFragment end up reflecting the last one.
		for( int i = 0; i < selectables.length; i++ ) {
			editFragment = (EditableFragment)selectables[i];
						
			Iterator it = editFragment.iterator();
			int n = 0;
			existAtomId = -1;
			// First pass counts the atoms. existAtomId ends as the index of the last atom, e.g. 3
			// atoms give n=3 and existAtomId=2, or stays -1 when there are none.
			while(it.hasNext()){
				if(it.next() instanceof EditableAtom){
					existAtomId = n;
					n++;
				}
			}
			m_atoms = new EditableAtom[n];		

			Iterator it_2 = editFragment.iterator();
			int m = 0;

			// A non-atom element makes the cast throw, and the catch skips it without advancing m,
			// so m_atoms holds exactly the n atoms in order. The swatch ends up showing the last
			// atom's fragment color.
			while(it_2.hasNext()){
				try {
					m_atoms[m] = (EditableAtom)it_2.next();				
					m_atoms[m].setUseCustomerColorForFragments(true);
					lbColorShow.setBackground(m_atoms[m].getColorForFragments());
					m++;
				} catch (ClassCastException e) {				
				}
			}
			
			// With at least one atom, the first atom's color becomes the default and the base of
			// the highlight color, and the fragment number is taken from the last atom's residue
			// sequence number.
			if(existAtomId != -1){
				colorFragmentDefault = m_atoms[0].getColorForFragments();
				initColorForSelection(m_atoms[0].getColorForFragments());
				editFragment.setFragmentNumber(m_atoms[existAtomId].getResidueSequenceNumber());
			}
			
			tfName.setText(editFragment.getFragmentName());				
			
			currentFragment = editFragment;
		}
		
		if(null != editFragment){
			// Copies every renderable of the fragment through the Atom copy constructor, so each
			// element is expected to be an Atom.
			atomsList = new Atom[editFragment.size()];
			for(int a=0; a<editFragment.size(); a++){
				Atom newAtom = new Atom((Atom)editFragment.getRenderable(a));
				atomsList[a] = newAtom;			
			}
		}

		// Rebuilds the atom controls, highlights all atoms, and selects the trailing
		// whole-fragment entry.
		if(m_atoms != null){
			initElementsPanel();
			selectFragment();
			cbAtomList.setSelectedIndex(m_atoms.length);
		}
	}
		
		
	/**
	 * Not used.
	 *
	 * @param e the e
	 */
	public void stateChanged(ChangeEvent e) {

	}
	
	/**
	 * Invoked when an action occurs.
	 *
	 * @param e the e
	 */
	public void actionPerformed(ActionEvent e) {
		
		if(e.getSource() == btnColorFragment) {					
			// The chosen color goes onto the swatch first. Residue colors are then restored on all
			// atoms, and only after that is the new color applied to this fragment, so it
			// overrides the restore.
			lbColorShow.setBackground(RGBAChooser.showDialog(null, lbColorShow.getBackground(), true));
			actionAtomColor();
			actionChangeFragmentColor();
			
			if(	WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).resetAllFragmentsMenuItem();
			}
		}
		
		if(e.getSource() == btnView) {
			actionAtomColor();
			if(	WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){				
				// Paints the atom at the selected combo index with the shared selection color
				// chosen by the radio buttons.
				m_atoms[cbAtomList.getSelectedIndex()].setColorForFragments(COLOR_FOR_SELECTION);
			}
		}
		
		// Remove stays enabled only while an atom entry is selected, because choosing the
		// whole-fragment entry disables it.
		if(e.getSource() == btnRemove) {
			actionAtomColor();
			if(	WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionRemoveAtomFromFragment(
						currentFragment, m_atoms[cbAtomList.getSelectedIndex()]);
			}
		}	
		
		if(e.getSource() == btnUnfragmentAllAtoms) {
			actionAtomColor();
			if(	WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionUnfragment(currentFragment);
			}
		}	
						
		if(e.getSource() == cbAtomList) {
			actionAtomColor();
			if(	WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				// An index below the atom count highlights one atom with the darker color. The
				// last entry highlights every atom of the fragment through selectFragment.
				if(cbAtomList.getSelectedIndex() < m_atoms.length){
					m_atoms[cbAtomList.getSelectedIndex()].setColorForFragments(colorSelected);
					btnRemove.setEnabled(true);
				}else{					
					selectFragment();
					btnRemove.setEnabled(false);
				}
			}
		}
		
		// COLOR_FOR_SELECTION is static, so the radio buttons change the View color for every
		// instance of this panel.
		if(e.getSource() == rbGreen)
			COLOR_FOR_SELECTION = new Color(0,255,0);
		
		if(e.getSource() == rbYellow)
			COLOR_FOR_SELECTION = new Color(255,255,0);
	}
	
	/**
	 * Action atom color.
	 */
	private void actionAtomColor(){
		// For each residue in the molecule's map, every molecule atom whose residue sequence
		// number equals that residue's number gets the residue's fragment color. The cost is
		// residues times atoms. It returns at once when no atoms are loaded, and otherwise needs
		// m_molecule to be set.
		int resNr = -1;
		FragmentMolecule mfForAll = null;
		
		if(m_atoms == null) return;
		
		resNr = -1;
		
		Iterator it = m_molecule.getResidues().entrySet().iterator();
		
	    while (it.hasNext()) {
	        Map.Entry entryCurFor = (Map.Entry)it.next();
	        mfForAll = (FragmentMolecule)entryCurFor.getValue();
	    
	    	for(int a=0; a<m_molecule.getAtomCount(); a++){
	    		resNr = m_molecule.getAtom(a).getResidueSequenceNumber();
	    		
	    		if(mfForAll.getResidueNumber() == resNr){
	    			m_molecule.getAtom(a).setColorForFragments(mfForAll.getFragmentColor());
	    		}
	    	}
    	
	    }
	}
	
	/**
	 * Action change fragment color.
	 */
	private void actionChangeFragmentColor(){
		// Applies the swatch color to each non-null atom and to the fragment. resNr keeps the
		// residue number of the last non-null atom, so with no atoms it stays -1 and only a
		// residue numbered -1 would match.
		int resNr = -1;
		FragmentMolecule mf = null;
		
		if(m_atoms == null) return;
				
		for(int i = 0; i < m_atoms.length; i++){
			if(m_atoms[i] != null){
				m_atoms[i].setColorForFragments(lbColorShow.getBackground());
				resNr = m_atoms[i].getResidueSequenceNumber();
			}
		}
		
		currentFragment.setFragmentColor(lbColorShow.getBackground());
		
		Iterator it = m_molecule.getResidues().entrySet().iterator();
		
	    while (it.hasNext()) {
	        Map.Entry entryCur = (Map.Entry)it.next();
	        mf = (FragmentMolecule)entryCur.getValue();
	        
	        // Only residues with the fragment's residue number get the new color, so
	        // actionAtomColor later restores the same color for these atoms.
	        if(mf.getResidueNumber() == resNr){
	        	mf.setFragmentColor(lbColorShow.getBackground());
	        }
	    }
	}
	
	/* (non-Javadoc)
 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
 */
/**
	 * Invoked when a key has been typed.
	 *
	 * @param e the e
	 */
	public void keyTyped(KeyEvent e) {

	}	
	
	/* (non-Javadoc)
 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
 */
/**
	 * Invoked when a key has been pressed.
	 *
	 * @param e the e
	 */
	public void keyPressed(KeyEvent e) {

	}	
	
	/* (non-Javadoc)
 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
 */
/**
	 * Invoked when a key has been released.
	 *
	 * @param e the e
	 */
	public void keyReleased(KeyEvent e) {
		if(e.getSource() == tfName){
			int resNr = -1;
			FragmentMolecule mf = null;
			
			// Keeps at most AMOUNT_CHARACTERS characters, e.g. typing "ABCD" leaves "ABC".
			if(tfName.getText().length() > AMOUNT_CHARACTERS){
				String newName = tfName.getText().substring(0,AMOUNT_CHARACTERS);
				tfName.setText(newName);
			}
				
			// The fragment is renamed once, and only if at least one atom slot is filled.
			for(int i = 0; i < m_atoms.length; i++){
				if(m_atoms[i] != null){
					currentFragment.setFragmentName(tfName.getText());
					break;
				}
			}					
			
			Iterator it = m_molecule.getResidues().entrySet().iterator();
			
		    while (it.hasNext()) {
		        Map.Entry entryCur = (Map.Entry)it.next();

		        // Looks up the residue whose map key equals the fragment number. If more than one
		        // matched, the last match would win.
		        if((Integer)entryCur.getKey() == currentFragment.getFragmentNumber()){
		        	mf = (FragmentMolecule)entryCur.getValue();
		        }
		    }

		    // Puts the renamed residue back under the same fragment-number key.
		    if(mf != null){
		    	mf.setResidueName(tfName.getText());
				m_molecule.getResidues().put(currentFragment.getFragmentNumber(), mf);				
		    }	

			for(int i = 0; i < m_atoms.length; i++){
				if(m_atoms[i] != null){
					m_atoms[i].setResidueSequenceName(currentFragment.getFragmentName());
				}
			}								
		}

		// Runs for any key release delivered here, not only after a name change, and refreshes the
		// editor's fragments menu item.
		if(	WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
			((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).resetAllFragmentsMenuItem();
		}		
	}
	
	/**
	 * Inits the color for selection as a darker variant of the given color.
	 *
	 * @param color the color
	 */
	private void initColorForSelection(Color color){		
		// Compares references, so an equal but distinct Color object is still recomputed.
		if(colorSelected != color){
			Color newColor;
			
			int r = color.getRed();
			int g = color.getGreen();
			int b = color.getBlue();
			int selectedR, selectedG, selectedB;
			
			// Each channel is lowered by 60 and clamped at 0, e.g. (200,50,120) becomes
			// (140,0,60). The result is opaque, so any alpha in the source color is lost.
			int step = 60;
			
			if(r - step < 0){				
				selectedR = 0;
			}else{
				selectedR = r - step;
			}
			
			if(g - step < 0){				
				selectedG = 0;
			}else{
				selectedG = g - step;
			}
			
			if(b - step < 0){				
				selectedB = 0;
			}else{
				selectedB = b - step;
			}
			
			newColor = new Color(selectedR,selectedG,selectedB);
			
			colorSelected = newColor;
		}		
	}
	
	/**
	 * Select fragment.
	 */
	private void selectFragment(){
		for(int i=0; i<m_atoms.length; i++){
			// Paints every loaded atom with the darker highlight color that initColorForSelection
			// derived in setSelectables.
			m_atoms[i].setColorForFragments(colorSelected);
		}
	}	
	
}
