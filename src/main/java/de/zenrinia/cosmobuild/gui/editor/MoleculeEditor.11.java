package de.zenrinia.cosmobuild.gui.editor;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.mostophos.FragmentMolecule;
import de.zenrinia.cosmobasics.util.CbFileFilter;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableGroup;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.gui.BuildToolbar;
import de.zenrinia.cosmobuild.gui.EditablePanel;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Editor for a single EditableMolecule. It builds the fragment menus and popups from the
 * molecule's residues, handles custom fragment connection, and binds the keyboard shortcuts of the
 * 3D canvas.
 */
public class MoleculeEditor extends Editor3D implements EditablePanel, ActionListener, Restorable, KeyListener {

    /**
     * The FileChooser for saving
     */
    public JFileChooser m_filechooserSave;
    /**
     * Menu for add/change atom
     */
    protected JMenu m_menuAtom_addSubstituteWith, m_menuAtom_addToFragment;
    /**
     * Menu for add/change molecule
     */
    protected JMenu m_menuitemMultiple_addToFragment, m_menuMolecule_addFragment;
    /**
     * List of menu items to load fragments
     */
    protected ArrayList<JMenuItem> m_atomFragmentAddMenuItems, m_atomFragmentChangeMenuItems,
            m_atomFragmentCustomMenuItems, m_moleculeFragmentAddMenuItems, m_moleculeFragmentChangeMenuItems;
    protected HashMap<JMenuItem, Integer> m_allFragmentsMenuItemsForMultiple;
    protected HashMap<JMenuItem, Integer> m_allFragmentsMenuItemsForAtom;
    /**
     * EditableMolecule
     */
    protected EditableMolecule m_molecule;

    public boolean restore = true;
    private int m_iCustomConnectIndex;
    private File m_fileCustomConnect;
    private EditableAtom m_customConnectAtom1;
    private boolean isMultipleSelection = false;



    /**
     * Draws a solid 20 x 20 square in the fragment's colour, used to mark fragments in menus.
     */
    private class FragmentIcon implements Icon {
        Color iconColor;

        public FragmentIcon(Color c) {
            iconColor = c;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(iconColor);
            g.fillRect(x, y, getIconWidth(), getIconHeight());
        }

        @Override
        public int getIconWidth() {
            return 20;
        }

        @Override
        public int getIconHeight() {
            return 20;
        }
    }


    /**
     * Counts residues, including those with no atoms.
     */
    public int getFragmentCountForMolecule(){
      return m_molecule.getResidues().size();
    }
    
    public void createAllFragmentsMenuForAtom(){
      // The menu and the item-to-residue map are both replaced, so a rebuild never keeps items for
      // residues that no longer exist.
      m_menuAtom_addToFragment.removeAll();  
      m_allFragmentsMenuItemsForAtom = new HashMap<JMenuItem, Integer>();
      Iterator<Integer> iter = m_molecule.getResidues().keySet().iterator();
      int cntTest = 0;
      String menuName = "";
      while (iter.hasNext()) {
            int fragResNr = (int)iter.next();
            String fragResName = ((BasicMolecule)m_molecule.getResidues().get(fragResNr)).getResidueName();
            int fragResNumber =  ((BasicMolecule)m_molecule.getResidues().get(fragResNr)).getResidueNumber();
            int atomCnt = ((BasicMolecule)m_molecule.getResidues().get(fragResNr)).getAtomCount();
            menuName = createFragmentDescriptionForMenuItem(fragResName, fragResNumber, atomCnt);
            // Residues without atoms get no menu item.
            if (atomCnt>0) addAllFragmentsMenuItemForAtom(menuName, fragResNr);
          }
    }
    
    public void createAllFragmentsMenuForMultiple(){
      // The menu and its map are both replaced on each rebuild, as for the atom menu.
      m_menuitemMultiple_addToFragment.removeAll();  
      m_allFragmentsMenuItemsForMultiple = new HashMap<JMenuItem, Integer>();
      Iterator<Integer> iter = m_molecule.getResidues().keySet().iterator();
      int cntTest = 0;
      String menuName = "";
      while (iter.hasNext()) {
            int fragResNr = (int)iter.next();
            String fragResName = ((BasicMolecule)m_molecule.getResidues().get(fragResNr)).getResidueName();
            int fragResNumber =  ((BasicMolecule)m_molecule.getResidues().get(fragResNr)).getResidueNumber();
            int atomCnt = ((BasicMolecule)m_molecule.getResidues().get(fragResNr)).getAtomCount();
            menuName = createFragmentDescriptionForMenuItem(fragResName, fragResNumber, atomCnt);
            if (atomCnt>0) addAllFragmentsMenuItemForMultiple(menuName, fragResNr);
          }
    }

    private String createFragmentDescriptionForMenuItem(String fragResName, int fragResNumber, int atomCnt) {
       // For example, name "LIG", number 2 and 5 atoms give: Fragment "LIG 2" - 5 atoms.
       String res = "Fragment \"" + fragResName + " "+fragResNumber + "\" - "+atomCnt+" atoms";
       return res;
    }

    private void addAllFragmentsMenuItemForMultiple(String string, int i) {        
        JMenuItem item = createMenuItemForAddFragment(string,i);
        m_menuitemMultiple_addToFragment.add(item);
        // The map links each item to its residue key, not to its position in the menu.
        m_allFragmentsMenuItemsForMultiple.put(item, i); 
    }
    
    
    private void addAllFragmentsMenuItemForAtom(String string, int i) {        
        JMenuItem item = createMenuItemForAddFragment(string,i);
        m_menuAtom_addToFragment.add(item);
        m_allFragmentsMenuItemsForAtom.put(item, i);  
    }

    
    public JPopupMenu getPopupMenuAllFragmentsForAtom(){
        JPopupMenu popup = new JPopupMenu();
        int i = 0;
        for (Map.Entry<Integer, BasicMolecule> entry : m_molecule.getResidues().entrySet()) {
            Integer key = entry.getKey();
            BasicMolecule value = entry.getValue();
            FragmentMolecule fm = (FragmentMolecule) value;
            Color frColor = fm.getFragmentColor();
            FragmentIcon myIcon = new FragmentIcon(frColor);
            // Item text is taken by position from the atom fragment menu. That menu must be built
            // first, from the same residue map, so that the i-th item matches the i-th residue
            // entry.
            JMenuItem item = new JMenuItem(m_menuAtom_addToFragment.getItem(i).getText(),myIcon);
            item.addActionListener(new AbstractAction(m_menuAtom_addToFragment.getItem(i).getText()) {
                public void actionPerformed(ActionEvent e) {
                        // The residue key is fixed per item, but the selection is read when the
                        // item is clicked, not when the popup is built.
                        actionAddToFragment(m_selectionManager.getSelected(), key);
                        
                }
             });           
            popup.add(item);  
            i++;
        }
        return popup;
    }
    
    public CbLabel[] getListAllFragmentsForMolecule(){
      CbLabel[] labelList = new CbLabel[m_molecule.getResidues().size()];
      int i = 0;
      for (Map.Entry<Integer, BasicMolecule> entry : m_molecule.getResidues().entrySet()) {
            Integer key = entry.getKey();
            BasicMolecule value = entry.getValue();
            FragmentMolecule fm = (FragmentMolecule) value;
            Color frColor = fm.getFragmentColor();
            FragmentIcon myIcon = new FragmentIcon(frColor);
            // Label text is taken by position from the atom fragment menu. The same ordering
            // precondition as the atom popup applies, and the array length equals the residue
            // count.
            CbLabel myLabel = new CbLabel(m_menuAtom_addToFragment.getItem(i).getText());
            myLabel.setBackground(frColor);
            labelList[i] = myLabel;              
            i++;
      }
      return labelList;
    }
    
    public JPopupMenu getPopupMenuAllFragmentsForMultiple(){
        JPopupMenu popup = new JPopupMenu();
        int i = 0;
        for (Map.Entry<Integer, BasicMolecule> entry : m_molecule.getResidues().entrySet()) {
            Integer key = entry.getKey();
            BasicMolecule value = entry.getValue();
            FragmentMolecule fm = (FragmentMolecule) value;
            Color frColor = fm.getFragmentColor();
            FragmentIcon myIcon = new FragmentIcon(frColor);
            // Item text is taken by position from the multiple-selection fragment menu, with the
            // same ordering precondition as the atom popup.
            JMenuItem item = new JMenuItem(m_menuitemMultiple_addToFragment.getItem(i).getText(),myIcon);
            item.addActionListener(new AbstractAction(m_menuitemMultiple_addToFragment.getItem(i).getText()) {
                public void actionPerformed(ActionEvent e) {
                        actionAddToFragment(m_selectionManager.getSelected(), key);
                }
             });           
            popup.add(item);  
            i++;
        }
        return popup;
    }
    
    private JMenuItem createMenuItemForAddFragment(String str, int i) {
        // i must be a key of the residue map whose value is a FragmentMolecule, otherwise the cast
        // or the colour lookup fails.
        Color frColor = ((FragmentMolecule)m_molecule.getResidues().get(i)).getFragmentColor();
        FragmentIcon myIcon = new FragmentIcon(frColor);
        JMenuItem item = new JMenuItem(str,myIcon);
        item.addActionListener(this);
      return item;
    }

    /**
     * Handle internal events
     *
     * @param source the source of the event
     * @param iType the type id
     */

    public void internalEvent(Object source, int iType) {
        super.internalEvent(source, iType);

        // Type 4 re-registers the keyboard shortcuts and rebuilds both fragment menus from
        // BuilderSettings.FRAGMENT_PATH.
        if (iType == 4) {
            registerShortcuts();

            // Menus and item lists are emptied first, so repeated type 4 events do not duplicate
            // entries.
            m_menuAtom_addSubstituteWith.removeAll();
            m_atomFragmentAddMenuItems.clear();
            m_atomFragmentChangeMenuItems.clear();
            createFragmentMenu(new File(BuilderSettings.FRAGMENT_PATH), m_menuAtom_addSubstituteWith, m_atomFragmentAddMenuItems, m_atomFragmentChangeMenuItems, m_atomFragmentCustomMenuItems, 1, BuilderSettings.FRAGMENT_PATH_DEPTH, true, isMultipleSelection);

            m_menuMolecule_addFragment.removeAll();
            m_moleculeFragmentAddMenuItems.clear();
            m_moleculeFragmentChangeMenuItems.clear();
            createFragmentMenu(new File(BuilderSettings.FRAGMENT_PATH), m_menuMolecule_addFragment, m_atomFragmentAddMenuItems, m_atomFragmentChangeMenuItems, null, 1, BuilderSettings.FRAGMENT_PATH_DEPTH, false, isMultipleSelection);
        } else if (iType == 6) {
            if (m_customConnectAtom1!=null) {
                setVisible(true);
                addRestoreState();
                try {
                    restore = false;
                    // One restore state is recorded before the fragment is read, added and merged.
                    // The public restore flag stays false for the span of that combined edit.
                    EditableMolecule fragment = (EditableMolecule) ReaderFactory.getReaderFor(m_fileCustomConnect, EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents();
                    // The connecting atom is looked up in the freshly read fragment by the index
                    // set through setCustomConnectIndex. It is taken before the fragment is added
                    // to the molecule.
                    EditableAtom atom2 = (EditableAtom) fragment.getAtom(m_iCustomConnectIndex);
                    actionAddMolecule(fragment, true);
                    // After adding, every atom of the fragment has its connect flag cleared. Only
                    // the chosen pair is then merged.
                    for (int i = 0; i < fragment.getAtomCount(); i++) {
                        ((EditableAtom) fragment.getAtom(i)).setConnectAtom(false);
                    }
                    if (atom2 != null) {
                        actionMerge(m_customConnectAtom1, atom2);
                    } else {
                        JOptionPane.showMessageDialog(this, COSMObuild.resBCbasics.getString("MESS_NO_CONNECTING_ATOM_DEFINED"));
                    }
                    restore = true;
                } catch (IOException e) {
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    JOptionPane.showMessageDialog(this, e.getMessage(), COSMObuild.resBCbasics.getString("DT_ERROR"), JOptionPane.ERROR_MESSAGE);
                }

                // The custom-connect state is cleared whether or not reading succeeded. A later
                // type 6 event then does nothing until a new first atom is set.
                m_fileCustomConnect = null;
                m_iCustomConnectIndex = -1;
                m_customConnectAtom1=null;
            }
        } else if (iType == 13) {
            // Only molecules with a periodicity get their unit cell updated and redrawn.
            if (m_molecule.getPeriodicity() != null) {
                updateUnityCell(m_molecule);
                repaint();
            }

        }

    }

        /**
         * Set custom connect atom
         *
         * @param iIndex index of EditableAtom
         */

        public void setCustomConnectIndex(int iIndex){
            // The index refers to an atom of the fragment file read when the custom connect is
            // carried out. It is reset to -1 after each attempt.
            m_iCustomConnectIndex = iIndex;
        }


    /**
     * Handle mouse drags
     *
     * @param e the mouse drag event
     */
    public void mouseDragged(MouseEvent e) {
        super.mouseDragged(e);

        // The last mouse position is stored after the superclass has handled the drag.
        lastMouseX = e.getX();
        lastMouseY = e.getY();

        // Group bounding boxes are recalculated only while a tool is active.
        if (m_activeTool != null) {
            // be sure the bounding box is correctly recalculated
            Selectable selectables[] = m_selectionManager.getSelectables();
            for (int i = 0; i < selectables.length; i++) {
                if (selectables[i] instanceof EditableGroup) {
                    ((EditableGroup) selectables[i]).calculateBB();
                }
            }
        }
    }

    public void forceRedraw() {
        m_glCanvas.display();
    }

    /**
     * Register shortcuts
     */
    public void registerShortcuts() {

        // register shortcuts
        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), "bondangle_action");
        // Each action name in the action map must match the name bound in the input map, or the
        // key does nothing.
        m_glCanvas.getActionMap().put("bondangle_action", new AbstractAction("bondangle_action") {
            public void actionPerformed(ActionEvent evt) {
                BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_BONDANGLE, true);

            }

        });

        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_S, 0), "torsion_action");
        m_glCanvas.getActionMap().put("torsion_action", new AbstractAction("torsion_action") {
            public void actionPerformed(ActionEvent evt) {
                BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_TORSION, true);

            }

        });

        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), "paint_action");
        m_glCanvas.getActionMap().put("paint_action", new AbstractAction("paint_action") {
            public void actionPerformed(ActionEvent evt) {
                BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_PAINT, true);

            }

        });

        // Undo reverts to the last state recorded with addRestoreState.
        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK), "undo_action");
        m_glCanvas.getActionMap().put("undo_action", new AbstractAction("undo_action") {
            public void actionPerformed(ActionEvent evt) {
                restore();
            }

        });

        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK), "selectall_action");
        m_glCanvas.getActionMap().put("selectall_action", new AbstractAction("selectall_action") {
            public void actionPerformed(ActionEvent evt) {
                selectAll();
            }

        });

        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK), "paste_action");
        m_glCanvas.getActionMap().put("paste_action", new AbstractAction("paste_action") {
            public void actionPerformed(ActionEvent evt) {
                paste();
            }

        });

        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK), "copy_action");
        m_glCanvas.getActionMap().put("copy_action", new AbstractAction("copy_action") {
            public void actionPerformed(ActionEvent evt) {
                copy();
            }

        });

        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK), "cut_action");
        m_glCanvas.getActionMap().put("cut_action", new AbstractAction("cut_action") {
            public void actionPerformed(ActionEvent evt) {
                cut();
            }

        });

        // Delete and Backspace share one action name, so both keys trigger the same delete.
        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_action");
        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "delete_action");
        m_glCanvas.getActionMap().put("delete_action", new AbstractAction("delete_action") {
            public void actionPerformed(ActionEvent evt) {
                delete();
            }

        });
    }

    private void initFileChoosers(){
        m_filechooserSave = new JFileChooser();
            // Without the accept-all filter, only the listed coordinate formats can be chosen.
            m_filechooserSave.setAcceptAllFileFilterUsed(false);
            m_filechooserSave.setMultiSelectionEnabled(false);
            // Each setFileFilter call replaces the current filter, so only the last one decides
            // which filter is selected when the chooser opens.
            m_filechooserSave.setFileFilter(CbFileFilter.COORDFILTER);
            m_filechooserSave.setFileFilter(CbFileFilter.SDFFILTER);
            m_filechooserSave.setFileFilter(CbFileFilter.ML2FILTER);
            m_filechooserSave.setFileFilter(CbFileFilter.PDBFILTER);
            m_filechooserSave.setFileFilter(CbFileFilter.CHEM3FILTER);
            m_filechooserSave.setFileFilter(CbFileFilter.XYZFILTER);
            m_filechooserSave.setFileFilter(new CbFileFilter(COSMObuild.resBCbasics.getString("EXT_SDF_DESC"), COSMObuild.resBCbasics.getString("EXT_SDF")));
            m_filechooserScreenshot.setFileFilter(CbFileFilter.POVFILTER);
    }
}
