/*
 * Keeps one shared application session that holds a string-keyed table of default settings and
 * carries out the new and open actions of the main window. The open actions get a file from a
 * reusable chooser or take one directly, read it with the ReaderFactory reader for the wanted
 * content type, and put the result into a panel on the WorkingPane: a MoleculeEditor, a Plotter or
 * a MoleculeAnimator. The overloads that take a File do the work, while the no-argument overloads
 * only show their chooser and pass on the approved file. The plot chooser shares its accessory
 * text area and magnitude checkbox with propertyChange, which fills them as the selection changes,
 * and actionOpenPlot later reads that checkbox and the chooser's current filter to decide how to
 * load a file. Each reading action catches I/O failures and reports them instead of throwing them
 * to the caller.
 */
package de.zenrinia.cosmobuild.concrete;

import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.dialogs.OpenFileChooser;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.WorkingPanel;
import de.zenrinia.cosmobuild.gui.animator.MoleculeAnimator;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.io.PLVReader;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.concrete.SigmaSurface;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Instance for the COSMObuild session
 * Mainly stores default properties.
 **/

public class Session implements PropertyChangeListener {
	/**
	 * COSMObuild singleton session, do not instantiate yourself
	 */
	private static Session m_session = new Session();
	
	/**
	 * The properties map
	 */
	private HashMap<String, Object> m_properties;
	
	/**
	 * JFileChooser for open actions
	 */
	private JFileChooser 	m_filechooserOpenEditable, m_filechooserOpenPlot, m_fileChooserOpenVib;

	/**
	 * GUI elements for options panel in open plot dialog
	 */
	private CbCheckBox m_checkboxOpenPlot_magnitude = new CbCheckBox(COSMObuild.resBCbasics.getString("RB_PLOT_MAGNITUDE")); 
	/**
	 * Read-only accessory text area; propertyChange fills it with the header info of a selected
	 * EXT_PLT or EXT_PLV file and clears it on every other selection.
	 */
	private CbTextArea m_textareaOpenPlot_info = new CbTextArea();

	/**
	 * Flag for recognition if some file is loading currently.
	 */
	private static boolean	m_fLoading = false;

	/**
	 * Returns the single instance created when the class is loaded; the constructor is private, so
	 * every caller shares the same properties, choosers and accessory widgets.
	 */
	public static Session getSession() {
		return m_session;
	}

	/**
	 * Creates a new Session instance.
	 */
	private Session() {
		// Builds the accessory shown beside the plot chooser: the info text area above a row
		// holding the magnitude checkbox, stacked vertically in a 200 by 200 panel with a 5-pixel
		// empty border.
		CbPanel m_panelOpen = new CbPanel();
			CbPanel panelOpen_info = new CbPanel();
			 CbPanel panelOpenRow1 = new CbPanel();
		
			m_textareaOpenPlot_info.setEditable(false);
			m_textareaOpenPlot_info.setBackground(new java.awt.Color(238, 238, 238));
		
			// The checkbox starts disabled and is only enabled by propertyChange once a selected
			// file's header matches one of the vector-field phrases.
			m_checkboxOpenPlot_magnitude.setEnabled(false);
		 panelOpenRow1.add(m_checkboxOpenPlot_magnitude);
		 panelOpen_info.setLayout(new BoxLayout(panelOpen_info, BoxLayout.Y_AXIS));
		 panelOpen_info.setPreferredSize(new java.awt.Dimension(200, 200));
		 panelOpen_info.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		 panelOpen_info.add(m_textareaOpenPlot_info);
		 panelOpen_info.add(panelOpenRow1);
		
		// The molecule and vibration choosers are OpenFileChooser instances given a content class
		// and a description resource; the plot chooser is a plain JFileChooser that gets its
		// filters and accessory here.
		m_filechooserOpenEditable = new OpenFileChooser(EditableMolecule.class, COSMObuild.resBCbasics.getString("EXT_DESC_MOLECULE"));
		m_fileChooserOpenVib = new OpenFileChooser(Vibration.class, COSMObuild.resBCbasics.getString("EXT_VIBRATION_DESC"), false);
		m_filechooserOpenPlot = new JFileChooser();
			// Without the accept-all filter only the three filters set below are offered, and only
			// one file can be picked at a time.
			m_filechooserOpenPlot.setAcceptAllFileFilterUsed(false);
			m_filechooserOpenPlot.setMultiSelectionEnabled(false);
			m_filechooserOpenPlot.setAccessory(panelOpen_info);
			// Registering the session as listener lets propertyChange refresh the accessory
			// whenever the selection in this chooser changes.
			m_filechooserOpenPlot.addPropertyChangeListener(this);
			
			// Each setFileFilter call makes its filter the current one, so the last one, described
			// by EXT_DESC_MOLECULE_FILES, is current until the user picks another; actionOpenPlot
			// reads the current filter's description to tell a COSMO file meant as cavities from
			// one meant as a molecule.
			m_filechooserOpenPlot.setFileFilter(new FileFilter() {
				@Override
				public boolean accept(File f) {
					// Directories always pass so the user can browse into them; the file name is
					// lowercased before the extension test.
					return 	f.isDirectory() || 
							f.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_COSMO"));
				}
	
				@Override
				public String getDescription() {
					return COSMObuild.resBCbasics.getString("EXT_COSMO_DESC_CAVITIES");
				}
			});
			// Plot data filter for the same three extensions that actionOpenPlot reads as fields.
			m_filechooserOpenPlot.setFileFilter(new FileFilter() {
				@Override
				public boolean accept(File f) {
					return 	f.isDirectory() || 
							f.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_PLT")) ||
							f.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_PLV")) ||
							f.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_DTX"));
				}
	
				@Override
				public String getDescription() {
					return COSMObuild.resBCbasics.getString("EXT_PLV_TURBOMOLE_PLOTS");
				}
			});
			m_filechooserOpenPlot.setFileFilter(new FileFilter() {
				@Override
				public boolean accept(File f) {
					// FN_COORD is compared with the whole file name and with case kept, unlike the
					// extension tests around it.
					return 	f.isDirectory() || 
							f.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_XYZ")) ||
							f.getName().equals(COSMObuild.resBCbasics.getString("FN_COORD")) ||
							f.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_SDF")) ||
							f.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_ML2")) ||
							f.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_COSMO")) ||
							f.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_PSB"));
				}
	
				@Override
				public String getDescription() {
					return COSMObuild.resBCbasics.getString("EXT_DESC_MOLECULE_FILES");
				}
			});
		
		// Defaults; a later set must pass a value of the stored runtime class, so the grid sizes
		// and accuracy need Float, the resolution, depth, step and iteration counts need Integer,
		// the flags need Boolean and the colours need float arrays.
		m_properties = new HashMap<String, Object>();
		// Colours are stored as three-element float arrays.
		m_properties.put("de.zenrinia.cosmobuild.gui.editor3d.backgroundcolor", new float[]{0.4f, 0.4f, 0.4f});
		m_properties.put("de.zenrinia.cosmobuild.gui.editor3d.gridsizex", 20.0f);
		m_properties.put("de.zenrinia.cosmobuild.gui.editor3d.gridsizez", 20.0f);
		m_properties.put("de.zenrinia.cosmobuild.gui.editor3d.gridresolution", 21);
		m_properties.put("de.zenrinia.cosmobuild.gui.editor3d.gridcolor", new float[]{0.7f, 0.7f, 0.7f});
		m_properties.put("de.zenrinia.cosmobuild.gui.editor3d.grid", new Boolean(false));
		m_properties.put("de.zenrinia.cosmobuild.gui.editor3d.translateAdditionalMolecule", new Boolean(true));
		m_properties.put("de.zenrinia.cosmobuild.gui.addpanel.prefabspath", "./prefabs/");
		m_properties.put("de.zenrinia.cosmobuild.gui.addpanel.prefabspathdepth", 2);
		m_properties.put("de.zenrinia.cosmobuild.concrete.editablemolecule.dihedralchecksteps", 12);
		
		m_properties.put("de.zenrinia.cosmobuild.concrete.editableatom.arrangeiterations", 500);
		m_properties.put("de.zenrinia.cosmobuild.concrete.editableatom.arrangeaccuracy", 0.0001f);
		
		m_properties.put("de.zenrinia.cosmobuild.concrete.editablebond.defaulttype", BasicBond.TYPE_SINGLE);
	}
	
	/**
	 * Getter
	 * @param strProperty Unique identifier for this property
	 * @return The value of that property
	 * @throws IllegalArgumentException If there's no such property
	 */
	public Object getProperty(String strProperty) throws IllegalArgumentException{
		// Unknown keys throw instead of returning null; the returned object is the stored instance
		// itself, so a mutated colour array changes the stored setting too.
		if (!this.m_properties.containsKey(strProperty))
			throw new IllegalArgumentException(strProperty + COSMObuild.resBCbasics.getString("MESS_NO_SUCH_PROPERTY"));
		return m_properties.get(strProperty);
	}
	
	/**
	 * Setter
	 * @param strProperty Unique identifier for this property
	 * @param value New value for that property
	 * @throws IllegalArgumentException If the value has wrong type
	 */
	public void setPropertySilent(String strProperty, Object value) throws IllegalArgumentException{
		// The type check only applies to keys already present: the new value's class must equal or
		// extend the stored value's class, so replacing the Float 20.0f grid size with Integer 20
		// throws while 25.0f is accepted. A new key is added with any type, and no event is fired
		// here.
		if (	m_properties.containsKey(strProperty) && 
				!m_properties.get(strProperty).getClass().isAssignableFrom(value.getClass()))
			throw new IllegalArgumentException(value.getClass() + COSMObuild.resBCbasics.getString("MESS_WRONG_VALUE_TYPE"));

		m_properties.put(strProperty, value);
	}

	/**
	 * Setter, notifies listeners about the change
	 * @param strProperty Unique identifier for this property
	 * @param value New value for that property
	 * @throws IllegalArgumentException If the value has wrong type
	 */
	public void setProperty(String strProperty, Object value) throws IllegalArgumentException{
		// Storing comes first, so EVENT_SETTINGS_CHANGED is only fired when the type check passed;
		// a thrown IllegalArgumentException skips the notification.
		this.setPropertySilent(strProperty, value);
		
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SETTINGS_CHANGED);
	}
	
	/**
	 * Opens an empty MoleculeEditor with the untitled title; if constructing the editor throws, a
	 * message is shown and nothing is added to the WorkingPane.
	 */
	public void actionNew(){
		WorkingPanel e = null;
		try {
			e = new MoleculeEditor();
		}
		catch (Exception ex){
			JOptionPane.showMessageDialog(null, COSMObuild.resBCbasics.getString("MESS_CANT_CREATE_JMOLECULEEDITOR"));
			return;
		}
		e.setTitle(COSMObuild.resBCbasics.getString("DT_UNTITLED_MOLECULE"));
		WorkingPane.getWorkingPane().addPanel(e);
	}
	
	public void actionOpenEditable(){
		// The chooser starts at the last opened file, which actionOpenEditable(File) records after
		// each successful load.
		m_filechooserOpenEditable.setCurrentDirectory(COSMObuild.getLastOpenedFile());
		if (m_filechooserOpenEditable.showOpenDialog(COSMObuild.getCOSMOBuild()) == JFileChooser.APPROVE_OPTION)
			this.actionOpenEditable(m_filechooserOpenEditable.getSelectedFile());
	}

	public void actionOpenEditable(File file) {
		try {
			// The file is read completely before any panel is created, so a failed read leaves the
			// WorkingPane unchanged.
			EditableMolecule m = (EditableMolecule) ReaderFactory.getReaderFor(file, EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents();
			
			// The casts of getActivePanel that follow rely on addPanel having made this new editor
			// the active panel.
			WorkingPane.getWorkingPane().addPanel(new MoleculeEditor());
			// Drops the repaint regions queued so far for the new panel before the molecule is
			// added and the camera fitted.
			javax.swing.RepaintManager.currentManager(WorkingPane.getWorkingPane().getActivePanel()).markCompletelyClean(WorkingPane.getWorkingPane().getActivePanel());
			((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionAddMolecule(m, false);
			
			((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getMolecule().setName(m.getName());
			((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getMolecule().setFragmentName(m.getFragmentName());
			((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).setTitle(m.getName() + " / " + m.getFragmentName());
			((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).setFileSave(file);
			((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).fitCamera();

			// Recorded only after the whole load succeeded, so a failed file never becomes the
			// chooser's starting location.
			COSMObuild.setLastOpenedFile(file);
		}
		catch (java.io.IOException e){
			// On a read failure the stack trace goes to standard error, the message appears in an
			// error dialog and the status bar shows the failed text at progress 0.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), COSMObuild.resBCbasics.getString("DT_OPEN"), JOptionPane.ERROR_MESSAGE);
			MainStatusbar.getStatusbar().progress(COSMObuild.resBCbasics.getString("MESS_FAILED"), 0);
		}
	}
	
	public void actionOpenEditable(Molecule m){
	}

	/**
	 * Opens an editor for an in-memory molecule with no save file attached; it is added only if
	 * the pane does not already hold it, is then activated explicitly, and is returned to the
	 * caller.
	 */
	public MoleculeEditor actionOpenEditable(EditableMolecule m){
		MoleculeEditor m_editor = new MoleculeEditor(m);

		if (!WorkingPane.getWorkingPane().hasPanel(m_editor))
			WorkingPane.getWorkingPane().addPanel(m_editor);
		WorkingPane.getWorkingPane().setActivePanel(m_editor);

		m_editor.setSize(new Dimension(500, 500));
		// Places the editor at a random offset below one eighth of 500 pixels per axis:
		// Math.random() is below 1, so 500 / 8 = 62.5 times it truncates to an int from 0 to 62.
		m_editor.setLocation((int)(Math.random()*new Dimension(500, 500).width/8), (int)(Math.random()*new Dimension(500, 500).height/8));

		javax.swing.RepaintManager.currentManager(WorkingPane.getWorkingPane().getActivePanel()).markCompletelyClean(WorkingPane.getWorkingPane().getActivePanel());
		
		((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getMolecule().setName(m.getName());
		((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getMolecule().setFragmentName(m.getFragmentName());
		((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).setTitle(m.getName() + " / " + m.getFragmentName());
		((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).setFileSave(null);
		((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).fitCamera();
		// Revalidating and repainting the pane lets the new size and location show in the layout.
		WorkingPane.getWorkingPane().revalidate();
		WorkingPane.getWorkingPane().repaint();
		
		return m_editor;
	}
	
	public void actionOpenPlot(){
		// Unlike the other choosers this dialog has no parent window and keeps the directory of
		// its own last use; no orbital name is passed on.
		if (m_filechooserOpenPlot.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
			this.actionOpenPlot(m_filechooserOpenPlot.getSelectedFile(), null);
	}

	public void actionOpenPlot(File file, String orbitalName) {
		// Routing goes by file name and chooser state: a COSMO file becomes a sigma surface unless
		// the plot chooser's current filter description contains EXT_DESC_PART_MOLECULE, PLT, PLV
		// and DTX files become fields, and every other name, including such a COSMO file, is read
		// as a molecule. The filter is read from the chooser even when this method is called
		// directly, so the result depends on the filter last chosen.
		if (	file.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_COSMO")) && 
				!m_filechooserOpenPlot.getFileFilter().getDescription().contains(COSMObuild.resBCbasics.getString("EXT_DESC_PART_MOLECULE"))){
			// This is a COSMO file, it is assumed, that the user wants to plot cavities now
			try {
				SigmaSurface s = (SigmaSurface) ReaderFactory.getReaderFor(file, SigmaSurface.class).read(MainStatusbar.getStatusbar()).getContents();
				
				// The sigma surface joins the active Plotter if there is one; otherwise a new
				// empty Plotter is added and, being active afterwards, receives it.
				if (!(WorkingPane.getWorkingPane().getActivePanel() instanceof de.zenrinia.cosmobuild.gui.plot.Plotter))
					WorkingPane.getWorkingPane().addPanel(new de.zenrinia.cosmobuild.gui.plot.Plotter(null));
				
				((de.zenrinia.cosmobuild.gui.plot.Plotter)WorkingPane.getWorkingPane().getActivePanel()).actionAddSigma(s);
			}
			catch (java.io.IOException e){
				JOptionPane.showMessageDialog(null, e.getMessage(), COSMObuild.resBCbasics.getString("DT_OPEN"), JOptionPane.ERROR_MESSAGE);
				MainStatusbar.getStatusbar().progress(COSMObuild.resBCbasics.getString("MESS_FAILED"), 0);
			}
		}
		else if (	file.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_PLT")) || 
					file.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_PLV")) ||
					file.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_DTX"))){
			// This is a PLT, PLV or DTX file, it is assumed, that the user wants to plot field data
			File f = file;
			
			// Only a Plotter created here is titled with the file name; an existing active Plotter
			// keeps its title and gets the field added.
			if (!(WorkingPane.getWorkingPane().getActivePanel() instanceof de.zenrinia.cosmobuild.gui.plot.Plotter)) {
				WorkingPane.getWorkingPane().addPanel(new de.zenrinia.cosmobuild.gui.plot.Plotter(null));
				((de.zenrinia.cosmobuild.gui.plot.Plotter)(WorkingPane.getWorkingPane().getActivePanel())).setTitle(file.getName());
			}
			
			if (	file.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_PLT")) || 
					file.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_PLV"))){
				// The static loading flag covers the PLT or PLV read and is cleared afterwards
				// whether or not the read failed, since the catch below does not rethrow.
				m_fLoading = true;
				
				try {
					// The header info decides the field type: only the electric field phrase is
					// matched case-insensitively, the other phrases must match with case kept. A
					// matching header loads as a VectorField unless the magnitude checkbox is
					// selected; otherwise the ScalarField reader gets asscalar set to the checkbox
					// state.
					String strInfo = PLVReader.getInfo(file);
					if ((strInfo.toLowerCase().contains("electric field") ||
					     strInfo.contains("gradient") ||
						 strInfo.contains("derivative") ||
						 strInfo.contains("vector field") ||
						 strInfo.contains("current")) &&
						 !m_checkboxOpenPlot_magnitude.isSelected()){
						VectorField field = (VectorField) ReaderFactory.getReaderFor(f, VectorField.class).read(MainStatusbar.getStatusbar()).getContents();
						((de.zenrinia.cosmobuild.gui.plot.Plotter)WorkingPane.getWorkingPane().getActivePanel()).actionAddField(field);
					}
					else {
						ScalarField field = (ScalarField) ReaderFactory.getReaderFor(f, ScalarField.class).
								set("asscalar", new Boolean(m_checkboxOpenPlot_magnitude.isSelected())).
								read(MainStatusbar.getStatusbar()).getContents();
						((de.zenrinia.cosmobuild.gui.plot.Plotter)WorkingPane.getWorkingPane().getActivePanel()).actionAddField(field);
						// The orbital name is only kept when the loaded field displays as a double
						// isosurface, and it is set after the field is already in the Plotter.
						if (orbitalName != null && field.getDisplayMode() == ScalarField.DM_ISOSURFACE_DOUBLE)
							field.setM_strOrbitalName(orbitalName);
					}
				}
				catch (Exception y){
					// Any exception, not only I/O, is logged as a warning, shown in an error
					// dialog and marked as failed in the status bar.
					CbLog.getErrorLogger().log(Level.WARNING, y.getMessage(), y);
					JOptionPane.showMessageDialog(null, y.getMessage(), COSMObuild.resBCbasics.getString("DT_OPEN"), JOptionPane.ERROR_MESSAGE);
					MainStatusbar.getStatusbar().progress(COSMObuild.resBCbasics.getString("MESS_FAILED"), 0);
				}

				m_fLoading = false;
			}
			else if (file.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_DTX"))){
				try {
					// DTX files use the ScalarField reader but are handled through the Field type,
					// with no header check and no asscalar setting.
					Field field = (Field) ReaderFactory.getReaderFor(f, ScalarField.class).read(MainStatusbar.getStatusbar()).getContents();
					((de.zenrinia.cosmobuild.gui.plot.Plotter)WorkingPane.getWorkingPane().getActivePanel()).actionAddField(field);
					if (orbitalName != null && field.getDisplayMode() == ScalarField.DM_ISOSURFACE_DOUBLE)
						field.setM_strOrbitalName(orbitalName);
				}
				catch (Exception y){
					CbLog.getErrorLogger().log(Level.WARNING, y.getMessage(), y);
					JOptionPane.showMessageDialog(null, y.getMessage(), COSMObuild.resBCbasics.getString("DT_OPEN"), JOptionPane.ERROR_MESSAGE);
					MainStatusbar.getStatusbar().progress(COSMObuild.resBCbasics.getString("MESS_FAILED"), 0);
				}
			}
		}
		else {
			try {
				// The basic molecule read from the file is wrapped in the cosmovis Molecule and
				// then in an EditableMolecule before it reaches a Plotter.
				Molecule m = new Molecule((de.zenrinia.cosmobasics.chemistry.Molecule) ReaderFactory.getReaderFor(file, de.zenrinia.cosmobasics.chemistry.Molecule.class).read(MainStatusbar.getStatusbar()).getContents());
				EditableMolecule em = new EditableMolecule(m);
				
				// Without an active Plotter a new one is created around the molecule; otherwise
				// the molecule is added to the active one.
				if (!(WorkingPane.getWorkingPane().getActivePanel() instanceof de.zenrinia.cosmobuild.gui.plot.Plotter))
					WorkingPane.getWorkingPane().addPanel(new de.zenrinia.cosmobuild.gui.plot.Plotter(em));
				else
					((de.zenrinia.cosmobuild.gui.plot.Plotter)WorkingPane.getWorkingPane().getActivePanel()).actionAddMolecule(em);
			}
	    	catch (java.io.IOException e){
	    		CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				JOptionPane.showMessageDialog(null, e.getMessage(), COSMObuild.resBCbasics.getString("DT_OPEN"), JOptionPane.ERROR_MESSAGE);
				MainStatusbar.getStatusbar().progress(COSMObuild.resBCbasics.getString("MESS_FAILED"), 0);
	    	}
		}
	}
	
	public void actionOpenVibration(){
		// Starts at the last opened file like the molecule chooser and hands an approved file to
		// actionOpenVibration(File).
		m_fileChooserOpenVib.setCurrentDirectory(COSMObuild.getLastOpenedFile());
		if (m_fileChooserOpenVib.showOpenDialog(COSMObuild.getCOSMOBuild()) == JFileChooser.APPROVE_OPTION)
			this.actionOpenVibration(m_fileChooserOpenVib.getSelectedFile());
	}
	
	public void actionOpenVibration(File file){
		try {
			// The vibration is read before the MoleculeAnimator is created, the active-panel cast
			// relies on addPanel activating the new animator, and the last opened file is only
			// updated after success.
			Vibration vibration = (Vibration) ReaderFactory.getReaderFor(file, Vibration.class).read(MainStatusbar.getStatusbar()).getContents();
			WorkingPane.getWorkingPane().addPanel(new MoleculeAnimator(vibration));
			javax.swing.RepaintManager.currentManager(WorkingPane.getWorkingPane().getActivePanel()).markCompletelyClean(WorkingPane.getWorkingPane().getActivePanel());
			((MoleculeAnimator)WorkingPane.getWorkingPane().getActivePanel()).fitCamera();
			COSMObuild.setLastOpenedFile(file);
		}
		catch (java.io.IOException e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), COSMObuild.resBCbasics.getString("DT_OPEN"), JOptionPane.ERROR_MESSAGE);
			MainStatusbar.getStatusbar().progress(COSMObuild.resBCbasics.getString("MESS_FAILED"), 0);
		}
	}

	public void actionOpenGradient(){
		JOptionPane.showMessageDialog(null, COSMObuild.resBCbasics.getString("MESS_NOT_IMPLEMENTED_YET_USE_TMOLEX"), COSMObuild.resBCbasics.getString("DT_INFO"), JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Reads a molecule to choose an atom from and opens an AtomChooser bound to the requesting
	 * editor.
	 */
	public void actionOpenToChoose(MoleculeEditor source, File file){
		try {
			EditableMolecule m = new EditableMolecule((de.zenrinia.cosmobasics.chemistry.Molecule) ReaderFactory.getReaderFor(file, de.zenrinia.cosmobasics.chemistry.Molecule.class).read(MainStatusbar.getStatusbar()).getContents());
			WorkingPane.getWorkingPane().addPanel(new de.zenrinia.cosmobuild.gui.editor.AtomChooser(source, m));
		}
    	catch (java.io.IOException e){
    		// A failed read shows no dialog; the editor's custom connect index is set to -1 and
    		// EVENT_ATOM_CHOSEN is still fired, so listeners of that event are notified although
    		// no atom was chosen.
    		CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
    		source.setCustomConnectIndex(-1);
    		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_ATOM_CHOSEN);
    	}
	}
	
	/**
	 * Manages changes in JFileChooser
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e){
		// Only selection changes of the plot chooser are handled; the literal equals
		// JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, and other sources or properties are
		// ignored.
		if (	e.getSource() == m_filechooserOpenPlot && 
				e.getPropertyName().equals("SelectedFileChangedProperty")){
			// Clearing first means a directory, another file type, a null selection or a failed
			// header read leaves the text empty, while the checkbox keeps its previous enabled
			// state in those cases.
			m_textareaOpenPlot_info.setText("");
			
			try {
				File file = (File) e.getNewValue();
				if (file != null && (file.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_PLT")) || 
									 file.getName().toLowerCase().endsWith(COSMObuild.resBCbasics.getString("EXT_PLV")))){
					// The same phrase test as in actionOpenPlot decides the checkbox, so the
					// magnitude option is enabled exactly for headers that would otherwise load as
					// a VectorField.
					String info = PLVReader.getInfo(file);
	
					// fill TextArea with PLV-information
					m_textareaOpenPlot_info.setText(info);
					
					// allow plotting the magnitude only for vector fields
					m_checkboxOpenPlot_magnitude.setEnabled(
							info.toLowerCase().contains("electric field") ||
						    info.contains("gradient") ||
							info.contains("derivative") ||
							info.contains("vector field") ||
							info.contains("current"));
				}
			}
			catch (Exception x){
				// Header read errors here are only logged, so browsing in the dialog goes on.
				CbLog.getErrorLogger().log(Level.WARNING, x.getMessage(), x);
			}
		}
	}
}
