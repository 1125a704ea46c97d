/*
 * Shows one molecule together with any number of scalar and vector fields and at most one sigma
 * surface in a 3D view. Every field that passes through addObject is also kept in m_fields, which
 * fitCamera, the POV export and removeMolecule read back. A right click on a single field or sigma
 * surface opens a popup whose items are enabled by the type and display mode of the selection; all
 * items report to actionPerformed, which tells them apart by event source. Deleting works on the
 * current selection, both from the menus and from the Delete key binding. Screenshots can also be
 * written as POV files through a writer that is handed the camera, fields and sigma surface.
 */
package de.zenrinia.cosmobuild.gui.plot;

import de.zenrinia.cosmobasics.io.Writer;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobasics.util.CbFileFilter;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Field;
import de.zenrinia.cosmobuild.concrete.ScalarField;
import de.zenrinia.cosmobuild.concrete.VectorField;
import de.zenrinia.cosmobuild.gui.EditorEvent;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmobuild.gui.Viewer3D;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.UnityCell;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.RGBAChooser;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * A 3D Viewer for multiple fields and one molecule.
 */
public class Plotter
	extends Viewer3D
	implements ActionListener, ClipboardOwner
{
	// Popup-Menu
	private JPopupMenu m_popupmenuField = new JPopupMenu( COSMObuild.resBCbasics.getString("MI_PLOT") );
	private JMenuItem m_menuitemField_delete = new JMenuItem( COSMObuild.resBCbasics.getString("MI_DELETE") );
	private JMenuItem m_menuitemField_manifold = new JMenuItem( COSMObuild.resBCbasics.getString("MI_COPY_MANIFOLD_EQUATION_TO_CLIPBOARD") );
	private JMenuItem m_menuitemField_color = new JMenuItem( COSMObuild.resBCbasics.getString("MI_CHANGE_COLOR") );
	/**
	 * Unlike its neighbours, this item is created in the constructor rather than at the
	 * declaration.
	 */
	private JMenuItem m_menuitemMultiple_delete;
	private JMenuItem m_menuitemMultiple_plane = new JMenuItem( COSMObuild.resBCbasics.getString("MI_COPY_PLANE_EQUATION_TO_CLIPBOARD") );

	// Inner structure
	private Molecule m_molecule;
	/**
	 * Set only inside getSelected, and only when exactly one Field is selected; otherwise it keeps
	 * its previous value, which may be null.
	 */
	private Field m_lastSelectedField;
	/**
	 * The one sigma surface in the scene; actionAddSigma replaces it, and actionDelete sets it to
	 * null when that surface is deleted.
	 */
	private SigmaSurface m_sigma;
	/**
	 * Fields added through addObject, with no duplicates; fitCamera, writePOV and removeMolecule
	 * rely on this list.
	 */
	private ArrayList<Field> m_fields;

	/**
	 * Constructor.
	 */
	public Plotter( Molecule molecule )
	{
		super();
		
		// Every menu item below sends its events to this class's actionPerformed, which tells them
		// apart by event source.
		this.m_menuitemMultiple_delete = new JMenuItem( COSMObuild.resBCbasics.getString("MI_DELETE") );
		
		m_menuitemField_delete.addActionListener( this );
		m_menuitemField_manifold.addActionListener( this );
		m_menuitemField_color.addActionListener( this );
		m_menuitemMultiple_plane.addActionListener( this );
		m_menuitemMultiple_delete.addActionListener( this );

		m_popupmenuField.add( m_menuitemField_delete );
		m_popupmenuField.add( m_menuitemField_manifold );
		m_popupmenuField.add( m_menuitemField_color );
		// The multiple-selection menu comes from the base class; here it only gains the plane and
		// delete items.
		m_popupmenuMultiple.add( m_menuitemMultiple_plane );

		m_popupmenuMultiple.add( m_menuitemMultiple_delete );


		m_glCanvas.add( m_popupmenuField );

		// Has to exist before any Field reaches the overridden addObject, which adds it to this
		// list.
		m_fields = new ArrayList<Field>();
		if( molecule != null )
		{
			m_molecule = molecule;
			// Atoms go in before bonds. The hydrogen bond checker is handed straight to the core
			// renderer, so it skips addObject and is never a selectable object here.
			for( int i=0; i<molecule.getAtomCount(); i++ )
				addObject( (Atom) molecule.getAtom( i ) );
			for( int i=0; i<molecule.getBondCount(); i++ )
				addObject( (Bond) molecule.getBond( i ) );
			this.setTitle( m_molecule.toString() );
			if( molecule.getHbondChecker() != null )
				m_glCore.addRenderable( molecule.getHbondChecker() );
		}
		
		// The screenshot file chooser starts with the POV filter, so writeScreenshot picks
		// writePOV unless the user changes the filter.
		m_filechooserScreenshot.setFileFilter( CbFileFilter.POVFILTER );

		
		// Key bindings
		m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_action" );
		// The Delete key deletes whatever is currently selected, the same as the delete menu
		// items.
		m_glCanvas.getActionMap().put("delete_action", new AbstractAction("delete_action")
		{
			public void actionPerformed( ActionEvent evt )
			{
				actionDelete();
			}
		});
		
		fitCamera();
	}	// Plotter( Molecule )


	public ArrayList<Field> getFields()
	{
		return m_fields;
	}	// getFields()

	
	public void actionAddField( Field field )
	{
		// Only a ScalarField is switched to the two-sided isosurface mode: when its name contains
		// "orbital", or its toString contains "spin-density" or "isosurface +/-". Note that the
		// first test reads the name and the other two read toString.
		if( field instanceof ScalarField &&
			((field.getM_strName().contains("orbital")) || 
			 (field.toString().contains("spin-density")) || 
			 (field.toString().contains("isosurface +/-"))) )
		{
			field.setDisplayMode( ScalarField.DM_ISOSURFACE_DOUBLE );
		}	// if
		addObject( field );
		
		// The new field becomes the selection, and fitCamera then frames the molecule, the sigma
		// surface or the first field, in that order of priority.
		select( field );
		fitCamera();
	}	// actionAddField( Field )
	
	
	public void actionAddSigma( SigmaSurface sigma )
	{
		// Removing the old surface before adding the new one keeps at most one sigma surface in
		// the scene. When removeMolecule passes in the current surface, it is removed and then
		// added again.
		removeObject( m_sigma );
		addObject( sigma );
		m_sigma = sigma;
		fitCamera();
	}	// actionAddSigma( SigmaSurface )


	/**
	 * Adds the molecule's atoms and bonds next to whatever is already in the scene, and does not
	 * fit the camera. setMolecule calls removeMolecule first so that old atoms don't stay behind.
	 */
	public void actionAddMolecule( Molecule molecule )
	{
		if( molecule != null )
		{
			m_molecule = molecule;
			for( int i=0; i<molecule.getAtomCount(); i++ )
				addObject( (Atom) molecule.getAtom( i ) );
			for( int i=0; i<molecule.getBondCount(); i++ )
				addObject( (Bond) molecule.getBond( i ) );
			if( molecule.getHbondChecker() != null )
				m_glCore.addRenderable( molecule.getHbondChecker() );
			this.setTitle( m_molecule.toString() );
		}	// if
	}	// actionAddMolecule( Molecule )

	public void removeMolecule() {
		
		// Clears the whole scene, then adds back the sigma surface and the fields. This relies on
		// m_fields still listing the fields after removeAllObjects; the contains check in
		// addObject keeps them from being listed twice. Each field goes through actionAddField, so
		// it is selected and the camera is fitted again, and the last field ends up selected.
		removeAllObjects();
		if(m_sigma!=null)actionAddSigma( m_sigma );
		if(getFields().size()>0){
			for(int i=0;i<getFields().size();i++)actionAddField(getFields().get(i));
		}
		
	}
	public void setMolecule(EditableMolecule moleculepop, boolean fireEvent)
    {
		// Order matters. Old atoms go first, EVENT_GROUP_CHANGED_START fires, the new molecule is added, a unit cell
		// is added for periodic molecules, and then EVENT_GROUP_CHANGED_END fires. The change event fires only on
		// request.
		removeMolecule();
        // Set here as well because actionAddMolecule ignores null, so a null molecule still clears
        // m_molecule.
        m_molecule = moleculepop;
        InternalEventDispatcher.getInternalEventDispatcher().fireEvent( this, InternalEventDispatcher.EVENT_GROUP_CHANGED_START );
        actionAddMolecule( moleculepop );
        // Only molecules with periodicity get a unit cell, which is stored in the inherited
        // unityCell field.
        if( moleculepop != null && moleculepop.getPeriodicity() != null )
        {
        	unityCell = new UnityCell();
			addObject( unityCell );
        }	// if
        
        InternalEventDispatcher.getInternalEventDispatcher().fireEvent( this, InternalEventDispatcher.EVENT_GROUP_CHANGED_END );
        if( fireEvent ) fireChangeEvent( EditorEvent.GEOMETRY_CHANGED );
    }	// setMolecule( EditableMolecule )
	
	public Selectable getLastSelectedField()
	{
		return m_lastSelectedField;
	}	// getLastSelectedField()
	
	
	/**
	 * Getting the selection has a side effect: a single selected Field becomes the one
	 * getLastSelectedField returns.
	 */
	public Selectable[] getSelected()
	{
		if( m_selectionManager.getSelected().length == 1
			&& m_selectionManager.getSelected()[0] instanceof Field )
		{
			m_lastSelectedField = (Field) m_selectionManager.getSelected()[0];
		}	// if
		return m_selectionManager.getSelected();
	}	// getSelected()
	
	
	public void addObject( Renderable renderable )
	{
		super.addObject( renderable );
		// The contains check matters because removeMolecule adds back fields that may already be
		// in the list.
		if( renderable instanceof Field )
			if (!m_fields.contains(renderable))
			m_fields.add( (Field) renderable );
	}	// addObject( Renderable )
	
	
	public void removeObject( Renderable renderable )
	{
		// The field leaves m_fields before the base class removes the renderable.
		if( renderable instanceof Field )
			m_fields.remove( (Field) renderable );
		super.removeObject( renderable );
	}	// removeObject( Renderable )

	
	public void fitCamera()
	{
		// A molecule with no atoms and no bonds does not count, so the camera then fits the sigma
		// surface, or else the first field. With none of these, the camera is left as it is.
		if( m_molecule != null && (m_molecule.getAtomCount() > 0 || m_molecule.getBondCount() > 0) )
		{
			m_glCore.getCamera().fit( m_molecule, m_glCore.getFOV(), m_glCore.getAspectRatio() );
		}
		else if ( m_sigma != null )
		{
			m_glCore.getCamera().fit( m_sigma, m_glCore.getFOV(), m_glCore.getAspectRatio() );
		}
		else if ( m_fields.size() > 0 )
		{
			m_glCore.getCamera().fit( m_fields.get(0), m_glCore.getFOV(), m_glCore.getAspectRatio() );
		}
	}
	
	
	/**
	 * Event-Signal: mouse clicked
	 */
	public void mouseClicked( MouseEvent e )
	{
		// popup menu
		if( e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3 )
		{
			int iX = e.getX();
			int iY = e.getY();

			Selectable[] selected = m_selectionManager.getSelected();
			
			// For a SigmaSurface only the delete item stays enabled, because the manifold and
			// color items require a ScalarField or VectorField.
			if( selected.length == 1 && (selected[0] instanceof Field || selected[0] instanceof SigmaSurface) )
			{
				// Field
				m_menuitemField_manifold.setEnabled(
					m_selectionManager.getSelected()[0] instanceof ScalarField
					&& ((ScalarField) m_selectionManager.getSelected()[0]).getDisplayMode() == ScalarField.DM_ISOSURFACE
					&& ((ScalarField) m_selectionManager.getSelected()[0]).getMeshPlot() != null
					&& ((ScalarField) m_selectionManager.getSelected()[0]).getMeshPlot().getColors() != null
				);
				boolean enableColor = m_selectionManager.getSelected()[0] instanceof ScalarField
						&& ((ScalarField) m_selectionManager.getSelected()[0]).getDisplayMode() == ScalarField.DM_ISOPLOT;
			
				// Color can be changed for scalar fields in either isosurface mode or in isoplot
				// mode (enableColor), and for vector fields drawn as arrows.
				m_menuitemField_color.setEnabled(
					(m_selectionManager.getSelected()[0] instanceof ScalarField &&
						(((ScalarField) m_selectionManager.getSelected()[0]).getDisplayMode() == ScalarField.DM_ISOSURFACE
					|| ((ScalarField) m_selectionManager.getSelected()[0]).getDisplayMode() == ScalarField.DM_ISOSURFACE_DOUBLE
					))
					|| (m_selectionManager.getSelected()[0] instanceof VectorField
						&& ((VectorField) m_selectionManager.getSelected()[0]).getDisplayMode() == VectorField.DM_ARROWS)
					|| enableColor);
				// Show
				m_popupmenuField.show( m_glCanvas, iX, iY );				
			}	// if
			
			// Multiple
			if( selected.length > 1 )
			{
				// This only sets the enabled state; the plane item needs exactly three selected
				// objects that are all atoms, the same test getPlaneEquation makes.
				m_menuitemMultiple_plane.setEnabled(
						m_selectionManager.getSelected().length==3
						&& m_selectionManager.getSelected()[0] instanceof Atom
						&& m_selectionManager.getSelected()[1] instanceof Atom
						&& m_selectionManager.getSelected()[2] instanceof Atom
					);
			}	// if
		}	// if
		// The base class handles every click, including right clicks that opened the popup above.
		super.mouseClicked( e );
	}	// mouseClicked( MouseEvent )


	public void actionPerformed( ActionEvent e )
	{
		if( e.getSource() == m_menuitemField_delete || e.getSource() == m_menuitemMultiple_delete )
		{
			actionDelete( m_selectionManager.getSelected() );
		}	// if
		else if( e.getSource() == m_menuitemMultiple_plane )
		{
			// The clipboard owner is this object, and its lostOwnership does nothing.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
				new StringSelection( getPlaneEquation() ),
				this
			);
		}	// if
		else if( e.getSource() == m_menuitemField_manifold )
		{
			if( m_selectionManager.getSelected()[0] instanceof ScalarField )
			{
				// The copied text is "file:", then the field's file, then "#", then its upper
				// range value.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					new StringSelection( "file:" +
						((ScalarField) m_selectionManager.getSelected()[0]).getFile() + "#" +
						((ScalarField) m_selectionManager.getSelected()[0]).getRangeMax()
					), this
				);
			}	// if
		}	// if
		else if( e.getSource() == m_menuitemField_color )
		{
			if( m_selectionManager.getSelected()[0] instanceof ScalarField )
			{
				if( ((ScalarField) m_selectionManager.getSelected()[0]).getDisplayMode() == ScalarField.DM_ISOPLOT )
				{
					// In isoplot mode the dialog starts from the mesh plot's alpha color, and its
					// result is stored straight back as the new alpha.
					Color color = RGBAChooser.showDialog( null, null, true, ((ScalarField) m_selectionManager.getSelected()[0]).getMeshPlot().getAlpha() );
					((ScalarField) m_selectionManager.getSelected()[0]).getMeshPlot().setAlpha( color );
				}	// if
				else
				{
					// This chooser does not return a color here; the ColorListener applies the
					// choice when the dialog window closes, for the first isosurface color.
					RGBAChooser rgba = RGBAChooser.showRGBADialog(null, new Color(((ScalarField) m_selectionManager.getSelected()[0]).getIsosurfaceColor()[0], ((ScalarField) m_selectionManager.getSelected()[0]).getIsosurfaceColor()[1], ((ScalarField) m_selectionManager.getSelected()[0]).getIsosurfaceColor()[2], ((ScalarField) m_selectionManager.getSelected()[0]).getIsosurfaceColor()[3]), true, false);
					rgba.addWindowListener(new ColorListener(true, (ScalarField)m_selectionManager.getSelected()[0]));
					if (((ScalarField)m_selectionManager.getSelected()[0]).getDisplayMode() == ScalarField.DM_ISOSURFACE_DOUBLE) {
						// Only double-isosurface fields get a second chooser, which sets the
						// second isosurface color.
						RGBAChooser rgba2 = RGBAChooser.showRGBADialog(null, new Color(((ScalarField) m_selectionManager.getSelected()[0]).getIsosurfaceColor2()[0], ((ScalarField) m_selectionManager.getSelected()[0]).getIsosurfaceColor2()[1], ((ScalarField) m_selectionManager.getSelected()[0]).getIsosurfaceColor2()[2], ((ScalarField) m_selectionManager.getSelected()[0]).getIsosurfaceColor2()[3]), true, false);
						rgba2.addWindowListener(new ColorListener(false, (ScalarField)m_selectionManager.getSelected()[0]));
					}
				}
			}	// if
			else if( m_selectionManager.getSelected()[0] instanceof VectorField )
			{
				Color color = RGBAChooser.showDialog( null,
					new Color(
						((VectorField) m_selectionManager.getSelected()[0]).getArrowColor()[0],
						((VectorField) m_selectionManager.getSelected()[0]).getArrowColor()[1],
						((VectorField) m_selectionManager.getSelected()[0]).getArrowColor()[2],
						((VectorField) m_selectionManager.getSelected()[0]).getArrowColor()[3]
					),
					true
				);
				// A null result leaves the arrow color unchanged; otherwise each 0–255 component
				// is scaled to 0–1, so 255 becomes 1.0 and 51 becomes 0.2.
				if( color != null )
				((VectorField) m_selectionManager.getSelected()[0]).setArrowColor(
					color.getRed()/255f,
					color.getGreen()/255f,
					color.getBlue()/255f,
					color.getAlpha()/255f
				);
			}	// if
		}	// if
		// Every action, including the ones handled above, is forwarded to the base class.
		super.actionPerformed( e );
	}	// actionPerformed( ActionEvent )
	
	/**
	 * Applies the color chosen in an RGBAChooser to a scalar field when the dialog window closes.
	 * Because windowClosing and windowClosed apply the same color, it may be set twice, with the
	 * same values each time.
	 */
	class ColorListener extends WindowAdapter {
		
		/**
		 * If true, the first isosurface color is set, else the second one.*/
		private boolean iso;
		private ScalarField scalarfield;
		public ColorListener(boolean iso, de.zenrinia.cosmobuild.concrete.ScalarField scalarfield) {
			super();
			this.iso = iso;
			this.scalarfield = scalarfield;
		}
		public void windowClosing(WindowEvent we) {
			// Components are scaled from 0–255 to 0–1 floats; for example a red of 128 becomes
			// about 0.502.
			Color color = ((RGBAChooser)we.getSource()).getSelectedColor();
			if(color != null) {
				if(iso) {
					scalarfield.setIsosurfaceColor( color.getRed()/255f, color.getGreen()/255f, color.getBlue()/255f, color.getAlpha()/255f );
				} else {
					scalarfield.setIsosurfaceColor2( color.getRed()/255f, color.getGreen()/255f, color.getBlue()/255f, color.getAlpha()/255f );
				}
			}
		}
		public void windowClosed(WindowEvent we) {
			Color color = ((RGBAChooser)we.getWindow()).getSelectedColor();
			if(color != null) {
				if(iso) {
					scalarfield.setIsosurfaceColor( color.getRed()/255f, color.getGreen()/255f, color.getBlue()/255f, color.getAlpha()/255f );
				} else {
					scalarfield.setIsosurfaceColor2( color.getRed()/255f, color.getGreen()/255f, color.getBlue()/255f, color.getAlpha()/255f );
				}
			}
		}
	}
	
	
	public void toolbarButtonPressed( int iID )
	{
		// The screenshot button calls the inherited save routine, which ends in this class's
		// writeScreenshot; other buttons go to the base class.
		if( iID == MainToolbar.ID_VIEWER3D_SCREENSHOT )
			actionSaveScreenshot();
		else
			super.toolbarButtonPressed( iID );
	}	// toolbarButtonPressed( int )
	
	
	public void internalEvent( Object source, int iType )
	{
		super.internalEvent( source, iType );
		// After the base class has handled EVENT_SETTINGS_CHANGED, the same Delete binding as in the constructor
		// is put in place again, so Delete reaches this class's actionDelete.
		if( iType == InternalEventDispatcher.EVENT_SETTINGS_CHANGED )
		{
			m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_action" );
			m_glCanvas.getActionMap().put("delete_action", new AbstractAction("delete_action")
			{
				public void actionPerformed( ActionEvent evt )
				{
					actionDelete();
				}
			});
		}	// if
	}



	public void actionDelete()
	{
		actionDelete( m_selectionManager.getSelected() );
	}	// actionDelete()



	/**
	 * Only fields and sigma surfaces are removed; atoms and other selected objects are skipped.
	 * m_sigma is cleared only when the deleted surface is the current one. The selection is
	 * cleared at the end even when the array is empty.
	 */
	public void actionDelete( Selectable[] selectables )
	{
		for( int i=0; i<selectables.length; i++ )
			if( selectables[i] instanceof Field )
			{
				removeObject( (Renderable) selectables[i] );
				((Field) selectables[i]).fireFieldChangeEvent( 2 );
			}	// if
			else if( selectables[i] instanceof SigmaSurface )
			{
				removeObject( (Renderable) selectables[i] );
				if( selectables[i] == m_sigma )
					m_sigma = null;
			}	// if		

		deselect();
	}	// actionDelete()


	/**
	 * Returns the plane equation of three selected atoms in form "ax+by+cz+d", or null if not exactly three atoms are selected.
	 */
	public String getPlaneEquation()
	{
		if(
			m_selectionManager.getSelected().length==3
			&& m_selectionManager.getSelected()[0] instanceof Atom
			&& m_selectionManager.getSelected()[1] instanceof Atom
			&& m_selectionManager.getSelected()[2] instanceof Atom
		)
		{
			// Get coordinates
			float a = (float) ((Atom) m_selectionManager.getSelected()[0]).getPosition()[0];
			float b = (float) ((Atom) m_selectionManager.getSelected()[0]).getPosition()[1];
			float c = (float) ((Atom) m_selectionManager.getSelected()[0]).getPosition()[2];
			float d = (float) ((Atom) m_selectionManager.getSelected()[1]).getPosition()[0];
			float e = (float) ((Atom) m_selectionManager.getSelected()[1]).getPosition()[1];
			float f = (float) ((Atom) m_selectionManager.getSelected()[1]).getPosition()[2];
			float g = (float) ((Atom) m_selectionManager.getSelected()[2]).getPosition()[0];
			float h = (float) ((Atom) m_selectionManager.getSelected()[2]).getPosition()[1];
			float i = (float) ((Atom) m_selectionManager.getSelected()[2]).getPosition()[2];
			
			// Calc plane equation
			float k = b*(f-i)+c*(h-e)+(e*i-f*h);
			float l = -(a*(f-i)+c*(g-d)+(d*i-f*g));
			float m = a*(e-h)+b*(g-d)+(d*h-e*g);
			float n = a*(f*h-e*i)+b*(d*i-f*g)+c*(e*g-d*h);
			
			return "(" + k + ")*x+(" + l + ")*y+(" + m + ")*z+(" + n + ")";
		}	// if
		return null;
	}	// getPlaneEquation()


	/**
	 * Save the document
	 */
	public void save()
	{
	}	// save()


	/**
	 * Save the document to another file
	 */
	public void saveAs()
	{
	}	// saveAs()
	

	public void saveCopy( File file )
	{
	}	// saveCopy( File )


	/**
	 * Handle clipboard owner ship
	 */
	public void lostOwnership( Clipboard clipboard, Transferable content )
	{
		// Intentionally Empty
	}	// lostOwnership( Clipboard, Transferable )

	
	/**
	 * Get the molecule for external classes
	 */
	public EditableMolecule getMolecule()
	{
		// A plotter built with a Molecule that is not an EditableMolecule makes this cast throw a
		// ClassCastException.
		return (EditableMolecule) m_molecule;
	}	// getMolecule()


	/**
	 * Notify about inner changes to the molecule.
	 *
	 *	This ist not needed by plotter, because there is no editing possible. <br>
	 *	Intentionally empty.
	 */
	public void moleculeChanged()
	{
		// Intentionally Empty
	}	// moleculeChanged()
	
	public void saveTempXYZ(String filename) {
		// create or overwrite the file
		try {
			File file = new File( filename );
		    // WriterFactory picks the writer from the file and the EditableMolecule class. A
		    // failure is shown in an error dialog and is not rethrown.
		    Writer writer = WriterFactory.getWriterFor( file, EditableMolecule.class );
		    writer.write( m_molecule, null );
			file = null;
		}	// try
		catch( IOException ex )
		{
			JOptionPane.showMessageDialog( this,
				ex.getMessage(),
				COSMObuild.resBCbasics.getString("DT_SAVE_TEMPORARY_FILE"),
				JOptionPane.ERROR_MESSAGE
			);
		}	// catch
		
	}

	
	protected void writePOV()
	{
		try
		{
			// Called before the chosen file is read, so the writer receives the file as adjusted
			// by this call.
			addMissingFileExtention( COSMObuild.resBCbasics.getString("EXT_POV") );

			Writer writer = WriterFactory.getWriterFor( m_filechooserScreenshot.getSelectedFile(), EditableMolecule.class );
			// The camera, aspect ratio, field of view, the fields as an array and the sigma
			// surface are handed to the writer before the molecule is written, with progress
			// reported to the main status bar.
			writer.set( "camera", m_glCore.getCamera() );
			writer.set( "aspect_ratio", m_glCore.getAspectRatio() );
			writer.set( "fov", m_glCore.getFOV() );
			writer.set( "fields", m_fields.toArray(new Field[m_fields.size()]) );
			writer.set( "sigma", m_sigma );
			writer.write( m_molecule, MainStatusbar.getStatusbar() );
		}	// try
		catch( IOException e )
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
		}	// catch
	}	// writePOV()


	protected void setFileFilterForFileChooserScreenshot()
	{
		// When POV was the last export extension used, the POV filter is selected again; otherwise
		// the base class picks the filter.
		if( COSMObuild.resBCbasics.getString("EXT_POV").equals( BuilderSettings.LAST_USED_EXPORT_EXTENSION ) )
			m_filechooserScreenshot.setFileFilter( CbFileFilter.POVFILTER );
		else
			super.setFileFilterForFileChooserScreenshot();
	}	// setFileFilterForFileChooserScreenshot()


	protected void writeScreenshot()
	{
		// The choice rests on whether the selected filter's description contains the POV
		// description text.
		if( m_filechooserScreenshot.getFileFilter().getDescription().contains(COSMObuild.resBCbasics.getString("EXT_POV_DESC")) )
			writePOV();
		else
			super.writeScreenshot();
	}	// writeScreenshot()

	
}	// Plotter
