package de.zenrinia.cosmobuild.gui.editor;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.io.Writer;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobasics.util.CbFileFilter;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.Constraint;
import de.zenrinia.cosmobuild.concrete.DipoleMoments;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableGroup;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.gui.AddPanel;
import de.zenrinia.cosmobuild.gui.EditablePanel;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.Point3Df;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;

/**
 * <p>
 * The {@code MoleculeEditor} is the central panel for the molecule
 * editing.
 * </p>
 * <p>
 * It uses {@linkplain de.zenrinia.cosmovis.concrete.Atom atoms}, {@linkplain de.zenrinia.cosmovis.concrete.Bond bonds}, and the
 * constraints to display molecules and its properties.
 * </p>
 * <p>
 * <code>MoleculeEditor</code> allows to restore the last
 * several states as well as to revert to previous restore points.
 * </p>
 *
 */

public class MoleculeEditor extends Editor3D implements EditablePanel, ActionListener, Restorable, KeyListener {

    // ====== instance members ==============================================

    /** The menu items  */
    protected JMenuItem m_menuitemMultiple_createFragmentFromTo, m_menuitemMultiple_createFragmentForDirection, m_menuitemMultiple_displayFragmentModi;

    protected EditableMolecule m_molecule;

    /** determines whether a restore point is added after an action */
    public boolean restore = true;
    
    protected JDialog messagedialog = null;
    
    protected CbLabel lblMessage;
    
	 // helpers and groups kept with a restore point
    public static class RestoreState {
        ArrayList<Helper> m_helpers;
        ArrayList<EditableGroup> m_groups;
    }
    
    /** restore points */
	public RestoreState[] m_restoreStates;

	/** current restore point */
	public int m_iCurrentIndex;	
	
	private ArrayList<EditableMolecule> conformerList;
	
	@Override
	public void restore(final int iSteps) {
		// The target is relative to the current index. An index outside the array or an empty slot
		// makes the whole call a no-op, and the molecule is not restored either.
		final int iRestoreIndex = this.m_iCurrentIndex + iSteps;

		// check if restore index exists
		if ((iRestoreIndex < 0) || (iRestoreIndex >= this.m_restoreStates.length)
				|| (this.m_restoreStates[iRestoreIndex] == null)) {
			return;
		}

		// The molecule is restored before the view is rebuilt, because the loops below read atoms,
		// bonds and constraints back from it.
		m_molecule.restore(iSteps);
		final RestoreState r = this.m_restoreStates[iRestoreIndex];

		// remove all objects
		setActiveTool(null);
		removeAllObjects();

		// copy objects
		for (int i = 0; i < this.m_molecule.getAtomCount(); i++) {
			addObject(((Atom) this.m_molecule.getAtom(i)));
		}
		for (int i = 0; i < this.m_molecule.getBondCount(); i++) {
			addObject(((Bond) this.m_molecule.getBond(i)));
		}
		for (int i = 0; i < this.m_molecule.getConstraintCount(); i++) {
			addObject(((Constraint) this.m_molecule.getConstraint(i)));
		}
		for (int i = 0; i < r.m_helpers.size(); i++) {
			addObject(r.m_helpers.get(i));
		}
		for (int i = 0; i < r.m_groups.size(); i++) {
			// Members of a group are taken out of the view first, so they are shown only through
			// the group and not a second time.
			for (final Renderable s : r.m_groups.get(i)) {
				removeObject(s);
			}
			addObject(r.m_groups.get(i));
		}
		// set index
		this.m_iCurrentIndex = iRestoreIndex;

		// deselect objects
		deselect();

		// fire event
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, 5);
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, 1);
	}
	
	 /**
     * Selects all atoms that are bonded with a certain other atom and all their
     * bonds.
     *
     * @param   atom                An atom.
     * @param   fOnlyElement   Only select atom of the element of <code>atom</code>.
     */

    public void selectMolecule(final EditableAtom atom, final boolean fOnlyElement) {
        final Selectable[] selectables = super.m_selectionManager.getSelectables();
        final List<Renderable> renderables = new ArrayList<Renderable>();

        // determine atoms
        for (int i = 0; i < selectables.length; i++) {
            if (selectables[i] instanceof EditableAtom) {
                if (atom.isConnectedTo(((EditableAtom) selectables[i]), true,
                        true)
                        && (!fOnlyElement
                                || atom.getElement().equals(
                                        ((EditableAtom) selectables[i])
                                                .getElement()))) {
                    renderables.add(((EditableAtom) selectables[i]));
                }
            }
        }

        // determine bonds
        for (int i = 0; i < selectables.length; i++) {
            if (selectables[i] instanceof EditableBond) {
                // The atoms loop runs first, so this check sees the complete atom list. A bond is
                // selected only when both of its ends were selected. contains is a linear search,
                // so cost grows with atoms times bonds.
                if (renderables
                        .contains((Renderable) ((EditableBond) selectables[i])
                                .getAtom0())
                        && renderables
                                .contains((Renderable) ((EditableBond) selectables[i])
                                        .getAtom1())) {
                    renderables.add(((EditableBond) selectables[i]));
                }
            }
        }

        // select objects
        super.m_iCurrentPick = 1;
        gotRangePick(renderables
                .toArray((Renderable[]) new Renderable[0]));
    }
    
    /**
     * Adds a new restore point. This method checks and updates the undo and
     * redo menu item depending on the actual position in the restore array.
     */
    @Override
    public void addRestoreState() {

        // check if restore is added for every step or not
        if (this.restore) {
            // The molecule keeps its own restore history. This call and m_molecule.restore must
            // stay paired with this array so both histories move by the same steps.
            this.m_molecule.addRestoreState();
            // create RestoreState object
            final RestoreState r = new RestoreState();
            r.m_helpers = new ArrayList<Helper>();
            r.m_groups = new ArrayList<EditableGroup>();
            // Only helpers and groups are kept here. Atoms, bonds and constraints are rebuilt from
            // the molecule's own history on restore.
            for (int i = 0; i < super.m_selectionManager.getSelectables().length; i++) {
                if (super.m_selectionManager.getSelectables()[i] instanceof Helper) {
                    r.m_helpers
                            .add((Helper) super.m_selectionManager
                                    .getSelectables()[i]);
                } else if (super.m_selectionManager.getSelectables()[i] instanceof EditableGroup) {
                    r.m_groups
                            .add((EditableGroup) super.m_selectionManager
                                    .getSelectables()[i]);
                }
            }

            // drop the oldest RestoreState if the array is full
            if (this.m_iCurrentIndex == this.m_restoreStates.length) {
                // When the array is full, every entry moves down one slot and slot 0 is lost. With
                // length 10 and index 10, entries 1..9 move to 0..8, the index drops to 9, the new
                // state goes into slot 9 and the index ends at 10 again.
                for (int i = 1; i < this.m_restoreStates.length; i++) {
                    this.m_restoreStates[i - 1] = this.m_restoreStates[i];

                }
                this.m_iCurrentIndex--;
            }

            // After this the index points one past the newest stored state, so restore(-1) brings
            // back the state just added, and the array is never indexed at its length.
            this.m_restoreStates[this.m_iCurrentIndex] = r;
            this.m_iCurrentIndex++;

            // clear all rear RestoreStates
            for (int i = this.m_iCurrentIndex; i < this.m_restoreStates.length; i++) {
                // A new restore point discards every state after it, so redo is no longer possible
                // once a new action is recorded.
                this.m_restoreStates[i] = null;
            }

            // fire event
            InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, 5);
        }
    }
	
	 /**
     * For molecules with more than 500 atoms, asks whether atoms and bonds
     * should be switched to a custom render style.
     */

    public void checkNoOfAtomsToChangeRenderStyle() {
        // The limit 500 appears in both the test and the message, so both must change together.
        // Without a molecule nothing is asked.
        if ((this.m_molecule != null)
                && (this.m_molecule.getAtomCount() > 500)) {
            final int result = JOptionPane
                    .showConfirmDialog(
                            this,
                            this.m_molecule.getName()
                                    + " "
                                    + COSMObuild.resBCbasics
                                            .getString("MESS_MOLECULE_SIZE_1")
                                    + " "
                                    + 500
                                    + " "
                                    + COSMObuild.resBCbasics
                                            .getString("MESS_MOLECULE_SIZE_2"),
                            COSMObuild.resBCbasics
                                    .getString("MESS_MOLECULE_SIZE"),
                            JOptionPane.YES_NO_OPTION);

            if (result == JOptionPane.YES_OPTION) {
                for (int i = 0; i < this.m_molecule.getAtomCount(); i++) {
                    ((Atom) this.m_molecule.getAtom(i)).setUseCustomRenderStyle(true);
                    ((Atom) this.m_molecule.getAtom(i)).setRenderStyle(3);
                }
                for (int i = 0; i < this.m_molecule.getBondCount(); i++) {
                    ((Bond) this.m_molecule.getBond(i)).setUseCustomRenderStyle(true);
                    ((Bond) this.m_molecule.getBond(i)).setRenderStyle(2);
                }

            }
        }
    }
	
	/**
     * Initializes Dialog
     */
    private void initDialog() {
      
        this.lblMessage = new CbLabel("");
        this.messagedialog.setTitle(title);
        CbGbConstraints gbc = new CbGbConstraints(1);
        this.messagedialog.getContentPane().setLayout(new GridBagLayout());
        gbc.setNewRow(0.0, 0);
        this.messagedialog.getContentPane().add(this.lblMessage, gbc);

        // close button
        CbButton btnClose = new CbButton("Ok");
        // The button both hides and disposes the dialog, the same as closing the window does.
        btnClose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                MoleculeEditor.this.messagedialog.setVisible(false);
                MoleculeEditor.this.messagedialog.dispose();
            }
        });
        gbc.anchor = GridBagConstraints.CENTER;
        this.messagedialog.getContentPane().add(btnClose, gbc);
        this.messagedialog.pack();
        this.messagedialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * Shows a message in the message dialog.
     *
     * @param message  message
     * @param title    dialog title
     */
    private void showMessage(final String message, String title) {
        // The label must already exist, so initDialog has to run once on a non-null dialog before
        // this is called.
        this.lblMessage.setText(message);
        this.messagedialog.setTitle(title);
        // The dialog is packed again so it fits the new text, and it is placed only after packing
        // so centring uses the final size.
        this.messagedialog.pack();
        this.messagedialog.setLocationRelativeTo(this);
        this.messagedialog.setVisible(true);
    }
    
    public JMenuItem getM_menuitemMultiple_createFragmentFromTo() {
		return m_menuitemMultiple_createFragmentFromTo;
	}

	public JMenuItem getM_menuitemMultiple_createFragmentForDirection() {
		return m_menuitemMultiple_createFragmentForDirection;
	}
	
	public class EditableMoleculeTransferHandler extends TransferHandler {
	    @Override
	    public boolean canImport(TransferSupport supp) {
	        // These are the same three flavors, in the same order, that both importData methods
	        // try.
	        if (supp.isDataFlavorSupported(EditableMolecule.editableMoleculeFlavor)) {
	            return true;
	        } else if (supp.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
	            return true;
	        } else if (supp.isDataFlavorSupported(AddPanel.javaFileFlavor)) {
	            return true;
	        }
	        return false;
	    }

	    @Override
	    public boolean canImport(JComponent cmp, DataFlavor[] t) {
	        boolean retValue = false;
	        for (DataFlavor f : t) {
	            if (f.equals(EditableMolecule.editableMoleculeFlavor)) {
	                retValue = true;
	                break;
	            } else if (f.equals(DataFlavor.javaFileListFlavor)) {
	                retValue = true;
	                break;
	            } else if (f.equals(AddPanel.javaFileFlavor)) {
	                retValue = true;
	                break;
	            }
	        }
	        return retValue;
	    }

	    @Override
	    public boolean importData(JComponent cmp, Transferable t) {
	        try {
	            if (t.isDataFlavorSupported(EditableMolecule.editableMoleculeFlavor)) {
	                EditableMolecule molecule = (EditableMolecule) t.getTransferData(EditableMolecule.editableMoleculeFlavor);
	                actionAddMolecule(molecule, true);
	                return true;
	            } else if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
	                List<File> dropppedFiles = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
	                // Only the first dropped file is read. The rest of the list is ignored.
	                EditableMolecule molecule = (EditableMolecule) ReaderFactory.getReaderFor(dropppedFiles.get(0), EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents();
	                actionAddMolecule(molecule, true);
	                return true;
	            } else if (t.isDataFlavorSupported(AddPanel.javaFileFlavor)) {
	                EditableMolecule molecule = (EditableMolecule) ReaderFactory.getReaderFor((File) t.getTransferData(AddPanel.javaFileFlavor),EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents();
	                // The file name becomes the save name only when neither a save name nor a
	                // molecule name exists. It is set on the active panel of the working pane,
	                // which must be a MoleculeEditor or the cast fails.
	                if ((getMoleculeSaveName() == null || getMoleculeSaveName().length()==0) && (getMolecule().getName() == null || getMolecule().getName().length()==0)) {
	                	((MoleculeEditor) WorkingPane.getWorkingPane().
		                		getActivePanel()).setMoleculeSaveName(((File) t.getTransferData(AddPanel.javaFileFlavor)).getName());
	                }
	                
	                actionAddMolecule(molecule, true);
	                return true;
	            }
	            return false;
	        } catch (UnsupportedFlavorException ue) {
	            // A flavor failure also resets the status bar progress to 0. An I/O failure below
	            // only shows the dialog and logs.
	            JOptionPane.showMessageDialog(MoleculeEditor.this, ue.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	            CbLog.getErrorLogger().log(Level.WARNING, ue.getMessage(), ue);
	            MainStatusbar.getStatusbar().progress("Failed", 0);
	            return false;
	        } catch (IOException ioe) {
	            JOptionPane.showMessageDialog(MoleculeEditor.this, ioe.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
	            return false;
	        }
	    }

	    @Override
	    public boolean importData(TransferSupport info) {
	        if (!canImport(info)) {
	            return false;
	        }
	        try {
	            // Each branch also needs non-null transfer data. If all data is null, no molecule
	            // is added but the method still returns true, because canImport already passed.
	            if ((info.getTransferable().isDataFlavorSupported(EditableMolecule.editableMoleculeFlavor)) && (info.getTransferable().getTransferData(EditableMolecule.editableMoleculeFlavor)) != null) {
	                EditableMolecule molecule = (EditableMolecule) info.getTransferable().getTransferData(EditableMolecule.editableMoleculeFlavor);
	                actionAddMolecule(molecule, true);
	            } else if ((info.getTransferable().isDataFlavorSupported(DataFlavor.javaFileListFlavor)) && (info.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)) != null) {
	                List<File> dropppedFiles = (List<File>) info.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
	                EditableMolecule molecule = (EditableMolecule) ReaderFactory.getReaderFor(dropppedFiles.get(0), EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents();
	                actionAddMolecule(molecule, true);
	            } else if ((info.getTransferable().isDataFlavorSupported(AddPanel.javaFileFlavor)) && (info.getTransferable().getTransferData(AddPanel.javaFileFlavor)) != null) {
	                EditableMolecule molecule = (EditableMolecule) ReaderFactory.getReaderFor((File) info.getTransferable().getTransferData(AddPanel.javaFileFlavor), EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents();
	                if ((getMoleculeSaveName() == null || getMoleculeSaveName().length() == 0) && (getMolecule().getName() == null || getMolecule().getName().length() == 0)) {
	                	((MoleculeEditor) WorkingPane.getWorkingPane().
		                		getActivePanel()).setMoleculeSaveName(((File) info.getTransferable().
		                		getTransferData(AddPanel.javaFileFlavor)).getName());
	                }
	                actionAddMolecule(molecule, true);
	            }
	            return true;
	        } catch (UnsupportedFlavorException | IOException ufe) {
	            // Unlike the older importData, failures here are only logged, with no dialog and
	            // no status bar update.
	            CbLog.getErrorLogger().log(Level.WARNING, ufe.getMessage(), ufe);
	            return false;
	        }
	    }

	    @Override
	    public int getSourceActions(JComponent c) {
	        // Only copying is offered, so a drag out of the editor never removes the molecule, and
	        // exportDone has nothing to do.
	        return COPY;
	    }

	    @Override
	    public Transferable createTransferable(JComponent c) {
	        return getMolecule();
	    }

	    @Override
	    public void exportDone(JComponent c, Transferable t, int action) { }
	}
	
	public class Point3D {
		private double x  = 0.0;
		private double y  = 0.0;
		private double z  = 0.0;
		
		public Point3D() {}
		
		public Point3D(double x, double y, double z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		/**
		 * The array must hold at least three values. Extra values are ignored.
		 */
		public Point3D(double[] fArr) {
			this.x = fArr[0];
			this.y = fArr[1];
			this.z = fArr[2];
		}

		public double getX() {
			return x;
		}

		public void setX(double x) {
			this.x = x;
		}

		public double getY() {
			return y;
		}

		public void setY(double y) {
			this.y = y;
		}

		public double getZ() {
			return z;
		}

		public void setZ(double z) {
			this.z = z;
		}
		
		/**
		 * Comparison is exact, with no tolerance.
		 */
		public boolean isSamePoint(Point3Df point) {
			if (x != point.getX()) {
				return false;
			}
			if (y != point.getY()) {
				return false;
			}
			if (z != point.getZ()) {
				return false;
			}
			return true;
		}
		
		/**
		 * Each array value is narrowed to float before it is compared with the double field. A
		 * stored 0.1 therefore does not match an array 0.1, because (float) 0.1 widens to
		 * 0.10000000149..., not 0.1. Only the first three elements are read.
		 */
		public boolean isSamePoint(double[] fArr) {
			if (x != (float) fArr[0]) {
				return false;
			}
			if (y != (float) fArr[1]) {
				return false;
			}
			if (z != (float) fArr[2]) {
				return false;
			}
			return true;
		}
	}
	
	/**
	 * A solid square of the given colour, fixed at 20 by 20 pixels.
	 */
	private class FragmentIcon implements Icon {
		Color iconColor;
		
		public FragmentIcon(Color c) {
			this.iconColor = c;
		}
		
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) { 
			g.setColor(this.iconColor);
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

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Key code 32 is the space key. It always toggles the global flag, and toggles the dipole
		// axes only when the molecule has dipole moments.
		if (e.getKeyCode() == 32) {
			CbConfiguration.isSPACEPressed = !CbConfiguration.isSPACEPressed;
		}
		
		// getMolecule() must not be null here, or any key release throws.
		if (this.getMolecule().getDipoleMoments() != null) {
			if (e.getKeyCode() == 32) {
				DipoleMoments.RENDER_AXIES = !DipoleMoments.RENDER_AXIES;
			}
			if (e.getKeyCode() == KeyEvent.VK_SUBTRACT || e.getKeyCode() == KeyEvent.VK_MINUS) {
				DipoleMoments.SCALE_FOR_NEW_VALUE -= DipoleMoments.SCALE_FOR_STEP;
				// The scale is clamped at zero. With a scale of 0.1 and a step of 0.25, one press
				// gives 0, not -0.15.
				if (DipoleMoments.SCALE_FOR_NEW_VALUE < 0) {
					DipoleMoments.SCALE_FOR_NEW_VALUE = 0;
				}
				this.getMolecule().getDipoleMoments().updateArrowList();
			} else if (e.getKeyCode() == KeyEvent.VK_ADD || e.getKeyCode() == KeyEvent.VK_PLUS) {
				// There is no upper limit on the scale. These are static fields, so every editor
				// shares the same scale and axis setting.
				DipoleMoments.SCALE_FOR_NEW_VALUE += DipoleMoments.SCALE_FOR_STEP;
				this.getMolecule().getDipoleMoments().updateArrowList();
			}
		}
	}

	public JMenuItem getM_menuitemMultiple_displayFragmentModi() {
		return m_menuitemMultiple_displayFragmentModi;
	}
	
	@Override
	protected void setFileFilterForFileChooserScreenshot() {
		// The POV filter is preselected only when the last export used the POV extension.
		if (COSMObuild.resBCbasics.getString("EXT_POV").
				equals(BuilderSettings.LAST_USED_EXPORT_EXTENSION)) {
			m_filechooserScreenshot.setFileFilter(CbFileFilter.POVFILTER);
		} else {
			super.setFileFilterForFileChooserScreenshot();
		}
	}
	
	@Override
	protected void writeScreenshot() {
		// POV output is chosen by finding the POV description text in the filter's description.
		// Any other filter falls back to the parent.
		if (m_filechooserScreenshot.getFileFilter().getDescription().
				contains(COSMObuild.resBCbasics.getString("EXT_POV_DESC"))) {
			writePOV();
		} else {
			super.writeScreenshot();
		}
	}

	/**
	 * The stored list itself is returned and replaced, so callers share it with the editor.
	 */
	public ArrayList<EditableMolecule> getConformerList() {
		return conformerList;
	}

	public void setConformerList(ArrayList<EditableMolecule> conformerList) {
		this.conformerList = conformerList;
	}
	
	/**
     * Writes the POV file.
     */
    protected void writePOV() {
        try {
            // add missing file extension
        	addMissingFileExtention(COSMObuild.resBCbasics.getString("EXT_POV"));
            // instantiate the appropriate writer
            final Writer writer = WriterFactory.getWriterFor(super.m_filechooserScreenshot.getSelectedFile(), EditableMolecule.class);

            // set some parameters
            writer.set("camera", super.m_glCore.getCamera());
            // Camera, aspect ratio and field of view are set before write, because the writer is
            // given only the molecule there.
            writer.set("aspect_ratio", super.m_glCore.getAspectRatio());
            writer.set("fov", super.m_glCore.getFOV());

            // write it
            writer.write(this.m_molecule, MainStatusbar.getStatusbar());
        } catch (IOException e) {
        	CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            JOptionPane.showMessageDialog(this,
                    COSMObuild.resBCbasics
                            .getString("MESS_FILE_NOT_SAVED"),
                    COSMObuild.resBCbasics
                            .getString("DT_ERROR"),
                    JOptionPane.ERROR_MESSAGE);
    	} catch (HeadlessException e) {
        	// Without a display no dialog can be shown, so this failure is only logged.
        	CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }
}
