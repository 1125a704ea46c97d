/*
 * Turns the inherited 3D viewer into a molecule editor driven by a single active Tool. Toolbar
 * toggles reach toolbarButtonToggled, which builds a tool from the current selection and hands it
 * to setActiveTool. setActiveTool swaps the old tool's renderables and pickables in the GL core
 * for the new tool's and updates the status bar. Popup menu items and keyboard shortcuts go
 * through BuildToolbar.toggleButton, and the menu items then pick a handle on whichever tool is
 * active. While a tool is active, picks, drags and clicks go to it; otherwise they go to Viewer3D.
 * Mouse events also reach an optional YCanvas overlay in y-up coordinates.
 */
package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.RotatableBond;
import de.zenrinia.cosmobuild.gui.BuildToolbar;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmobuild.gui.Viewer3D;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.Selectable;
import de.zenrinia.cosmovis.y.YCanvas;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public abstract class Editor3D extends Viewer3D {

	/**
	 * Context menu shown by showPopupMenu when a tool is active; its only item switches back to
	 * selection mode.
	 */
	private final JPopupMenu m_popupmenuTool;
	private final JMenu m_menuAtom_translate;
	private final JMenu m_menuMultiple_translate;
	private final JMenu m_menuMultiple_rotate;
	private final JMenu m_menuMultiple_scale;
	private final JMenuItem m_menuitemAtom_translateX;
	private final JMenuItem m_menuitemAtom_translateY;
	private final JMenuItem m_menuitemAtom_translateZ;
	private final JMenuItem m_menuitemMultiple_translateX;
	private final JMenuItem m_menuitemMultiple_translateY;
	private final JMenuItem m_menuitemMultiple_translateZ;
	private final JMenuItem m_menuitemMultiple_rotateX;
	private final JMenuItem m_menuitemMultiple_rotateY;
	private final JMenuItem m_menuitemMultiple_rotateZ;
	private final JMenuItem m_menuitemMultiple_rotateView;
	private final JMenuItem m_menuitemMultiple_scaleX;
	private final JMenuItem m_menuitemMultiple_scaleY;
	private final JMenuItem m_menuitemMultiple_scaleZ;
	private final JMenuItem m_menuitemMultiple_scaleUniform;
	private final JMenuItem m_menuitemTool_select;

	/**
	 * Tool that currently owns mouse input, or null in plain selection or view mode; only
	 * setActiveTool assigns it.
	 */
	protected Tool m_activeTool;

	/**
	 * Overlay that receives mouse events in y-up coordinates; null until addYCanvas, and null
	 * again after removeYCanvas, which stops all forwarding.
	 */
	protected YCanvas m_ycanvas;

	/**
	 * Position of the last mouse press made while a tool was active; gotPick uses it to place the
	 * conformer ring menu on the overlay.
	 */
	protected int lastMouseX = 0, lastMouseY = 0;
	/**
	 * Builds the menus and hotkeys once; the inherited m_popupmenuAtom, m_popupmenuMultiple and
	 * m_glCanvas must already exist when super() returns.
	 */
	public Editor3D(){
		super();

		m_popupmenuTool = new JPopupMenu("Tool");
		m_menuAtom_translate = new JMenu("Translate");
		m_menuMultiple_translate = new JMenu("Translate");
		m_menuMultiple_rotate = new JMenu("Rotate");
		m_menuMultiple_scale = new JMenu("Scale");
		m_menuitemAtom_translateX = new JMenuItem("x");
		m_menuitemAtom_translateY = new JMenuItem("y");
		m_menuitemAtom_translateZ = new JMenuItem("z");
		m_menuitemMultiple_translateX = new JMenuItem("x");
		m_menuitemMultiple_translateY = new JMenuItem("y");
		m_menuitemMultiple_translateZ = new JMenuItem("z");
		m_menuitemMultiple_rotateX = new JMenuItem("x");
		m_menuitemMultiple_rotateY = new JMenuItem("y");
		m_menuitemMultiple_rotateZ = new JMenuItem("z");
		m_menuitemMultiple_rotateView = new JMenuItem("viewing direction");
		m_menuitemMultiple_scaleX = new JMenuItem("x");
		m_menuitemMultiple_scaleY = new JMenuItem("y");
		m_menuitemMultiple_scaleZ = new JMenuItem("z");
		m_menuitemMultiple_scaleUniform = new JMenuItem("xyz");
		m_menuitemTool_select = new JMenuItem("Select mode");

		// build menus
		m_menuitemAtom_translateX.addActionListener(this);
		// Every item reports to this class's actionPerformed, which maps the clicked item to a
		// tool and a handle index.
		m_menuitemAtom_translateY.addActionListener(this);
		m_menuitemAtom_translateZ.addActionListener(this);
		m_menuitemMultiple_translateX.addActionListener(this);
		m_menuitemMultiple_translateY.addActionListener(this);
		m_menuitemMultiple_translateZ.addActionListener(this);
		m_menuitemMultiple_rotateX.addActionListener(this);
		m_menuitemMultiple_rotateY.addActionListener(this);
		m_menuitemMultiple_rotateZ.addActionListener(this);
		m_menuitemMultiple_rotateView.addActionListener(this);
		m_menuitemMultiple_scaleX.addActionListener(this);
		m_menuitemMultiple_scaleY.addActionListener(this);
		m_menuitemMultiple_scaleZ.addActionListener(this);
		m_menuitemMultiple_scaleUniform.addActionListener(this);
		m_menuitemTool_select.addActionListener(this);

		m_menuAtom_translate.add(m_menuitemAtom_translateX);
		m_menuAtom_translate.add(m_menuitemAtom_translateY);
		m_menuAtom_translate.add(m_menuitemAtom_translateZ);
		m_menuMultiple_translate.add(m_menuitemMultiple_translateX);
		m_menuMultiple_translate.add(m_menuitemMultiple_translateY);
		m_menuMultiple_translate.add(m_menuitemMultiple_translateZ);

		m_menuMultiple_rotate.add(m_menuitemMultiple_rotateX);
		m_menuMultiple_rotate.add(m_menuitemMultiple_rotateY);
		m_menuMultiple_rotate.add(m_menuitemMultiple_rotateZ);
		m_menuMultiple_rotate.add(m_menuitemMultiple_rotateView);

		m_menuMultiple_scale.add(m_menuitemMultiple_scaleX);
		m_menuMultiple_scale.add(m_menuitemMultiple_scaleY);
		m_menuMultiple_scale.add(m_menuitemMultiple_scaleZ);
		m_menuMultiple_scale.add(m_menuitemMultiple_scaleUniform);

		// The single-atom menu gets only Translate, while the multi-selection menu gets Translate,
		// Rotate and Scale; a separator keeps them apart from the inherited entries.
		m_popupmenuAtom.addSeparator();
		m_popupmenuAtom.add(m_menuAtom_translate);
		m_popupmenuMultiple.addSeparator();
		m_popupmenuMultiple.add(m_menuMultiple_translate);
		m_popupmenuMultiple.add(m_menuMultiple_rotate);
		m_popupmenuMultiple.add(m_menuMultiple_scale);

		m_popupmenuTool.add(m_menuitemTool_select);

		// build hotkeys
		m_glCanvas.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE , 0), "select_action");
		// Only Escape, Q, W, E and R are bound here; B, M and F are bound only once internalEvent
		// sees EVENT_SETTINGS_CHANGED.
		m_glCanvas.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_Q, 0), "select_action");
		m_glCanvas.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_W, 0), "translate_action");
		m_glCanvas.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_E, 0), "rotate_action");
		m_glCanvas.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_R, 0), "scale_action");

		// Hotkeys only press the toolbar button; the tool itself is created when the toolbar
		// reports the toggle back through toolbarButtonToggled.
		m_glCanvas.getActionMap().put("select_action", new AbstractAction("select_action") {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SELECT, true);
			}
		});

		m_glCanvas.getActionMap().put("translate_action", new AbstractAction("translate_action") {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_TRANSLATE, true);
			}
		});

		m_glCanvas.getActionMap().put("rotate_action", new AbstractAction("rotate_action") {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_ROTATE, true);
			}
		});

		m_glCanvas.getActionMap().put("scale_action", new AbstractAction("scale_action") {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SCALE, true);
			}
		});

		// Registered in the action map now, but no key in the constructor's input map points to
		// this name or to the three actions below.
		m_glCanvas.getActionMap().put("fragment_action", new AbstractAction("fragment_action") {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_FRAGMENT, true);
			}
		});
		
		m_glCanvas.getActionMap().put("mutation_action", new AbstractAction("mutation_action") {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_MUTATION, true);
			}
		});
		m_glCanvas.getActionMap().put("fragment_segment_action", new AbstractAction("fragment_segment_action") {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_FRAGMENT_SEGMENT, true);
			}
		});
		m_glCanvas.getActionMap().put("conformer_generation_action", new AbstractAction("conformer_generation_action") {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_CONFORMER_GENERATION, true);
			}
		});

	}

	/**
	 * Each menu item first activates its tool's toolbar button, then sets a handle on m_activeTool
	 * as it stands after that call. Handles 0, 1 and 2 match the x, y and z items. Handle 3 is the
	 * fourth item: viewing direction for rotate, xyz for scale.
	 */
	@Override
	public void actionPerformed(ActionEvent e){

		// Atom and multi-selection translate items share a branch because they mean the same axis.
		if ( (e.getSource() == m_menuitemAtom_translateX) || (e.getSource() == m_menuitemMultiple_translateX) ){
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_TRANSLATE, true);
			m_activeTool.setActiveHandle(0);
		}
		else if ((e.getSource() == m_menuitemAtom_translateY) || (e.getSource() == m_menuitemMultiple_translateY)){
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_TRANSLATE, true);
			m_activeTool.setActiveHandle(1);
		}
		else if ((e.getSource() == m_menuitemAtom_translateZ) || (e.getSource() == m_menuitemMultiple_translateZ)){
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_TRANSLATE, true);
			m_activeTool.setActiveHandle(2);
		}
		else if (e.getSource() == m_menuitemMultiple_rotateX){
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_ROTATE, true);
			m_activeTool.setActiveHandle(0);
		}
		else if (e.getSource() == m_menuitemMultiple_rotateY){
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_ROTATE, true);
			m_activeTool.setActiveHandle(1);
		}
		else if (e.getSource() == m_menuitemMultiple_rotateZ){
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_ROTATE, true);
			m_activeTool.setActiveHandle(2);
		}
		else if (e.getSource() == m_menuitemMultiple_rotateView){
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_ROTATE, true);
			m_activeTool.setActiveHandle(3);
		}
		else if (e.getSource() == m_menuitemMultiple_scaleX){
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SCALE, true);
			m_activeTool.setActiveHandle(0);
		}
		else if (e.getSource() == m_menuitemMultiple_scaleY){
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SCALE, true);
			m_activeTool.setActiveHandle(1);
		}
		else if (e.getSource() == m_menuitemMultiple_scaleZ){
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SCALE, true);
			m_activeTool.setActiveHandle(2);
		}
		else if (e.getSource() == m_menuitemMultiple_scaleUniform){
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SCALE, true);
			m_activeTool.setActiveHandle(3);
		}
		else if (e.getSource() == m_menuitemTool_select){
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SELECT, true);
		}
		else {
			// Any other source, such as the inherited popup items, is handled by Viewer3D.
			super.actionPerformed(e);
		}
	}

	/**
	 * Creates a fresh overlay and registers it for rendering; from then on the mouse handlers
	 * forward coordinates to it.
	 */
	public void addYCanvas() {
		m_ycanvas = new YCanvas();
		m_glCore.addRenderable(m_ycanvas);
	}

	/**
	 * Null-safe: unregisters the overlay and clears the field, so the null checks in the mouse
	 * handlers stop forwarding.
	 */
	public void removeYCanvas() {
		if (m_ycanvas != null) {
			m_glCore.removeRenderable(m_ycanvas);

			m_ycanvas = null;
		}
	}

	/**
	 * With a tool active, the tool itself is the whole selection as seen by callers, so they act
	 * on the tool and not on the atoms under it.
	 */
	@Override
	public Selectable[] getSelected(){
		if (m_activeTool == null) return super.getSelected();

		return new Selectable[] { m_activeTool };
	}

	/**
	 * Replaces the active tool in four steps. It tears down the old tool's scene objects, creates
	 * or adopts the new tool, aligns rotate and translate axes to the camera, then registers the
	 * new tool's objects. Passing null returns to selection or view mode and sets the status text
	 * for the current view mode. Every call ends by firing EVENT_SELECTION_CHANGED.
	 */
	public void setActiveTool(Tool tool){
		// kill old tool
		if (m_activeTool != null){
			// Each renderable is removed from both the render list and the pick list, so handles
			// of the old tool can no longer be hit.
			Renderable[] renderables = m_activeTool.getRenderables();

			for (Renderable renderable : renderables){
				m_glCore.removeRenderable(renderable);
				m_glCore.removePickable(renderable);
			}
			
			// Cleared before the new tool is built, so a failed build below leaves no tool active.
			m_activeTool = null;
		}
		
		if (tool != null) {

			// set active tool, if no selection is available select all
			if ((m_selectionManager.getSelected().length == 0) && !(tool instanceof ConformerGenerationTool) &&
					!(tool instanceof ConformerGenerationTool)){
				
				// select entire molecule and use as tool selection
				m_selectionManager.selectAll();
				
                // With an empty selection, everything is selected first and a new instance of the
                // same tool class is built through its Selectable[] constructor with that
                // selection. The tool passed in was built from the empty selection and is thrown
                // away. For example, pressing W with nothing selected selects all atoms and builds
                // a TranslateTool over all of them.
                try {
                    if(tool instanceof RotateCustomAxisTool) {
                        //do nothing
                    }else{
                    // Needs a public constructor taking exactly Selectable[]; a tool class without
                    // one throws NoSuchMethodException, caught below.
                    m_activeTool = (Tool)tool.getClass().getConstructor(new Class[] { Selectable[].class }).newInstance(new Object[] { m_selectionManager.getSelected() });
                    }

                } catch (IllegalAccessException | IllegalArgumentException | InstantiationException | NoSuchMethodException | SecurityException | InvocationTargetException e) {
                    // After a reflection failure m_activeTool stays null, so the code below falls
                    // back to selection mode.
                    CbLog.getErrorLogger().log(Level.INFO, e.getMessage(), e);
                }
			}
			else {
				// use current selection as tool selection
				
				m_activeTool = tool;
			}

			
			// A new RotateTool gets the camera's viewing direction as its custom axis. A new
			// TranslateTool gets the camera's right and up vectors as its custom axes.
			// actionRotateAroundView and actionTranslateAlongView repeat this on demand.
			if(m_activeTool instanceof RotateTool){
				((RotateTool) m_activeTool).setCustomAxis(m_glCore.getCamera().getDirection()[0],
						m_glCore.getCamera().getDirection()[1],
						m_glCore.getCamera().getDirection()[2]);
			}else if (m_activeTool instanceof TranslateTool){
				((TranslateTool) m_activeTool).setCustomAxes(m_glCore.getCamera().getRight(),
						m_glCore.getCamera().getUp());
			}

			// add rendarables and picking object
			if (m_activeTool != null){
				// Renderables are made pickable as well, so a click on a tool handle reaches
				// gotPick as a TransformTool.Handle.
				Renderable[] renderables = m_activeTool.getRenderables();

				for (Renderable renderable : renderables){
					m_glCore.addRenderable(renderable);
					m_glCore.addPickable(renderable);
				}
				
				//show associated hint
				MainStatusbar.getStatusbar().setStatusText(m_activeTool.getStatusText() + " | right-mouse button: rotate, MMB: move, wheel: zoom");
			}
			else {
				// failed to set new tool, select selection mode
				toolbarButtonToggled(BuildToolbar.ID_TOOL_SELECT, true);
			}
		}
		else {

			// mode changed but no tool selected, reset status text
			if (m_iViewMode == 0){
				// A view mode not listed in this chain leaves the status text unchanged.
				MainStatusbar.getStatusbar().setStatusText("left-mouse button: Click or drag to select | right-mouse button: rotate, MMB: move, wheel: zoom");
			}
			else if (m_iViewMode == MainToolbar.ID_VIEW_ROTATE){
				MainStatusbar.getStatusbar().setStatusText("left-mouse button: Drag to rotate view | right-mouse button: rotate, MMB: move, wheel: zoom");
			}
			else if (m_iViewMode == MainToolbar.ID_VIEW_TRANSLATE){
				MainStatusbar.getStatusbar().setStatusText("left-mouse button: Drag to translate view | right-mouse button: rotate, MMB: move, wheel: zoom");
			}
			else if (m_iViewMode == MainToolbar.ID_VIEW_ZOOM){
				MainStatusbar.getStatusbar().setStatusText("left-mouse button: Drag to zoom view | right-mouse button: rotate, MMB: move, wheel: zoom");
			}
		}

		// we are in selection mode, switch to regular selection tool
		if ((tool == null) && (m_iViewMode == 0)){
			// doClick fires actionPerformed with the select item as source, which presses the
			// select toolbar button.
			m_menuitemTool_select.doClick();
		}

		// notifiy
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
	}

	/**
	 * When a tool is active, handle picks go to the tool. Atom picks under FragmentTool or
	 * TransformTool toggle selection. Bond picks under ConformerGenerationTool select one bond at
	 * a time. Any other pick just resets m_iCurrentPick to 0. With no tool, Viewer3D handles the
	 * pick.
	 */
	@Override
	public void gotPick(Renderable renderable){
		if (m_activeTool != null){
			if (renderable instanceof TransformTool.Handle){
				m_activeTool.gotPick(renderable);
				// Resetting m_iCurrentPick here and in the fallback branch below stops the pick
				// mode used for this pick from carrying into the next one.
				m_iCurrentPick = 0;
			}
			else if ((m_activeTool instanceof FragmentTool) && (renderable instanceof Atom)) {
				if (!((Atom)renderable).isSelected()) {
					m_selectionManager.addSelected((Selectable) renderable);
				}
				else {
					((EditableAtom) renderable).setConnectAtom(false);
					m_selectionManager.toggleSelected((Selectable) renderable);
				}
			}else if((m_activeTool instanceof ConformerGenerationTool)&&(renderable instanceof Bond)){
				if (!((Bond)renderable).isSelected()){
					// Clearing first keeps at most one bond selected for conformer generation.
					m_selectionManager.clearSelected();
					//renderable is different from selected one.
					m_selectionManager.addSelected((Selectable) renderable);
					// The rotation ring menu moves to the picked rotatable bond unless it is
					// already open for that same bond. The menu is removed and re-added at the
					// last press position, with y flipped to count from the bottom. Example:
					// canvas height 600 and a press at (100, 150) gives (100, 450). With IS_RETINA
					// set, all values are doubled first, giving (200, 900).
					if(renderable instanceof RotatableBond && (!((ConformerGenerationTool)m_activeTool).getRingmenuRotation().isOpen() ||
							!((Bond)renderable).equals(((ConformerGenerationTool)m_activeTool).getAddRotationBond()))){
						((ConformerGenerationTool)m_activeTool).setAddRotationBond((RotatableBond)renderable);
						m_ycanvas.remove(((ConformerGenerationTool)m_activeTool).getRingmenuRotation());
						if(BuilderSettings.IS_RETINA){
							m_ycanvas.add(((ConformerGenerationTool)m_activeTool).getRingmenuRotation(), lastMouseX*2, (m_glCanvas.getHeight()*2)-lastMouseY*2);
						}else{
							m_ycanvas.add(((ConformerGenerationTool)m_activeTool).getRingmenuRotation(), lastMouseX, (m_glCanvas.getHeight())-lastMouseY);
						}
					}

				}else{
					// toggle
					m_selectionManager.toggleSelected((Selectable) renderable);
				}
			}
			else if ((m_activeTool instanceof TransformTool) && (renderable instanceof Atom)){
				// update atom selection
				if (!((Atom)renderable).isSelected()){
					// The tool's set of transformables is kept in step with the selection manager,
					// so an atom clicked during a transform joins or leaves the group being moved.
					m_selectionManager.addSelected((Selectable) renderable);
					((TransformTool) m_activeTool).addTransformable((Selectable) renderable);
				}
				else {
					m_selectionManager.toggleSelected((Selectable) renderable);
					((TransformTool) m_activeTool).removeTransformable((Selectable) renderable);
				}
			}
			else {
				m_iCurrentPick = 0;
			}
		}
		else {
			super.gotPick(renderable);
		}
	}

	/**
	 * With a tool active, a range pick is dropped: m_fRangeSelect is cleared and m_iCurrentPick
	 * reset, so shift-drag selection does nothing inside tools.
	 */
	@Override
	public void gotRangePick(Renderable[] renderables){
		if (m_activeTool == null){
			super.gotRangePick(renderables);
		}
		else {
			m_fRangeSelect = false;
			m_iCurrentPick = 0;
		}
	}

	@Override
	public void toolbarButtonToggled(int iID, boolean fStatus){

		// Viewer3D sees every toggle first, on and off; this class acts only when a button turns
		// on.
		super.toolbarButtonToggled(iID, fStatus);

		if (!fStatus) return;

		// select tool
		if ((iID == BuildToolbar.ID_TOOL_SELECT) || (iID == MainToolbar.ID_VIEW_ROTATE) || (iID == MainToolbar.ID_VIEW_TRANSLATE) || (iID == MainToolbar.ID_VIEW_ZOOM)){
			setActiveTool(null);
		}
		else if (iID == BuildToolbar.ID_TOOL_TRANSLATE){
			// Each tool is built from the current selection; setActiveTool replaces it with a
			// select-all version when that selection is empty.
			setActiveTool(new TranslateTool(m_selectionManager.getSelected()));
		}
		else if (iID == BuildToolbar.ID_TOOL_ROTATE){
			setActiveTool(new RotateTool(m_selectionManager.getSelected()));
		}
		else if (iID == BuildToolbar.ID_TOOL_SCALE){
			setActiveTool(new ScaleTool(m_selectionManager.getSelected()));
		}
		else if (iID == BuildToolbar.ID_TOOL_FRAGMENT){
			setActiveTool(new FragmentTool(m_selectionManager.getSelected(), getMolecule()));
			// Fragment and conformer tools leave m_iCurrentPick at 1 after setActiveTool returns;
			// gotPick resets it to 0 only on handle picks or unmatched picks.
			m_iCurrentPick = 1;
		}
		else if (iID == BuildToolbar.ID_TOOL_MUTATION){
			setActiveTool(new LibraryBuilderTool(m_selectionManager.getSelected(), getMolecule()));	
		}
		else if (iID == BuildToolbar.ID_TOOL_FRAGMENT_SEGMENT){
			// The fragment-segment button creates no tool and goes through the same path as
			// selection mode.
			setActiveTool(null);
		}
		else if (iID == BuildToolbar.ID_TOOL_CONFORMER_GENERATION){
			setActiveTool(new ConformerGenerationTool(m_selectionManager.getSelected()));		
			m_iCurrentPick = 1;
		}
	}
	/**
	 * Left-button drags with a tool active send the pixel delta since the stored m_iMouseX and
	 * m_iMouseY to the tool, then store the new position. A move from (200, 100) to (205, 97)
	 * passes (5, -3). Other drags, and all drags without a tool, move the view through Viewer3D.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if (m_activeTool != null)
			if((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0){

				m_activeTool.mouseDragged(e.getX() - m_iMouseX, e.getY() - m_iMouseY);

				m_iMouseX = e.getX();
				m_iMouseY = e.getY();

				// notify
				InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
			} else
				super.mouseDragged(e);
		else
			super.mouseDragged(e);
	}

	/**
	 * Does not call Viewer3D's mousePressed. With a tool active, every press requests a pick at
	 * the cursor, and a shift and left-button press first sets m_iCurrentPick to 2. The overlay is
	 * told about the press whether or not a tool is active.
	 */
	@Override
	public void mousePressed(MouseEvent e) {

		if (m_activeTool != null){
			lastMouseX = e.getX();
			lastMouseY = e.getY();
			if ((e.getButton() == MouseEvent.BUTTON1) && e.isShiftDown()){
				m_iCurrentPick = 2;

				// perform range select pick
				m_glCore.requestPick(e.getX(), e.getY());
			}
			//normal pick
			else{
				m_glCore.requestPick(e.getX(), e.getY());
			}
		}
		if(m_ycanvas != null){
			if(BuilderSettings.IS_RETINA){
				// The overlay counts y from the bottom, so y is flipped against the canvas height,
				// and both coordinates are doubled on retina displays. This conversion is the same
				// in mouseMoved and mouseReleased.
				this.m_ycanvas.mouseClicked(e.getX()*2, (m_glCanvas.getHeight()*2)-(e.getY()*2));
			}else{
				this.m_ycanvas.mouseClicked(e.getX(), (m_glCanvas.getHeight()) - (e.getY()));
			}
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Viewer3D processes the move first, then the overlay sees it.
		super.mouseMoved(e);
		if(m_ycanvas != null){
			if(BuilderSettings.IS_RETINA){
				this.m_ycanvas.mouseMoved(e.getX()*2, (m_glCanvas.getHeight()*2)-(e.getY()*2));
			}else{
				this.m_ycanvas.mouseMoved(e.getX(), (m_glCanvas.getHeight()) - (e.getY()));
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		if(m_ycanvas != null){
			if(BuilderSettings.IS_RETINA){
				this.m_ycanvas.mouseReleased(e.getX()*2, (m_glCanvas.getHeight()*2)-(e.getY()*2));
			}else{
				this.m_ycanvas.mouseReleased(e.getX(), (m_glCanvas.getHeight()) - (e.getY()));
			}
		}

	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// A double-click switches back to selection mode through the select item; consuming the
		// event keeps another handler from treating it as a double-click again.
		if ((e.getClickCount() == 2) && !e.isConsumed()) {
			e.consume();
			m_menuitemTool_select.doClick();
		}

		// tool popup menu while a tool is active
		if ((m_activeTool != null) && (e.isPopupTrigger() || (e.getButton() == java.awt.event.MouseEvent.BUTTON3))){
			showPopupMenu(e.getX(), e.getY());
		}
		// default behaviour
		else if ((m_activeTool == null) || (!e.isPopupTrigger() && !(e.getButton() == java.awt.event.MouseEvent.BUTTON3))){
			super.mouseClicked(e);
		}
	}

	/**
	 * Coordinates are relative to the GL canvas, the component the popup is anchored to.
	 */
	public void showPopupMenu(int iX, int iY){

		// show popup menu
		m_popupmenuTool.show(m_glCanvas, iX, iY);
	}

	/**
	 * Viewer3D handles every event first; this override adds only the hotkey registration on a
	 * settings change.
	 */
	@Override
	public void internalEvent(Object source, int iType){

		super.internalEvent(source, iType);

		// EVENT_SETTINGS_CHANGED re-registers the hotkeys, adding B, M and F to the keys bound in the
		// constructor.
		if (iType == InternalEventDispatcher.EVENT_SETTINGS_CHANGED) {

			//Handler hotkeys

			m_glCanvas.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE , 0), "select_action");
			m_glCanvas.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_Q, 0), "select_action");
			m_glCanvas.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_W, 0), "translate_action");
			m_glCanvas.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_E, 0), "rotate_action");
			m_glCanvas.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_R, 0), "scale_action");
			m_glCanvas.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_B, 0), "fragment_action");
			m_glCanvas.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_M, 0), "mutation_action");
			m_glCanvas.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F, 0), "fragment_segment_action");

			// The action objects are replaced by new ones under the same names, so each key still
			// presses the same toolbar button as before.
			m_glCanvas.getActionMap().put("select_action", new AbstractAction("select_action") {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SELECT, true);
				}
			});

			m_glCanvas.getActionMap().put("translate_action", new AbstractAction("translate_action") {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_TRANSLATE, true);
				}
			});

			m_glCanvas.getActionMap().put("rotate_action", new AbstractAction("rotate_action") {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_ROTATE, true);
				}
			});

			m_glCanvas.getActionMap().put("scale_action", new AbstractAction("scale_action") {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SCALE, true);
				}
			});

			m_glCanvas.getActionMap().put("fragment_action", new AbstractAction("fragment_action") {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_FRAGMENT, true);
				}
			});
			m_glCanvas.getActionMap().put("mutation_action", new AbstractAction("mutation_action") {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_MUTATION, true);
				}
			});
			m_glCanvas.getActionMap().put("fragment_segment_action", new AbstractAction("fragment_segment_action") {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_FRAGMENT_SEGMENT, true);
				}
			});
			m_glCanvas.getActionMap().put("conformer_generation_action", new AbstractAction("conformer_generation_action") {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_CONFORMER_GENERATION, true);
				}
			});

		}
	}
    /**
     * Sets the active RotateTool's custom axis to the camera's viewing direction at the time of
     * the call; does nothing for other tools or with no tool.
     */
    public void actionRotateAroundView(){

        if(m_activeTool instanceof RotateTool){
            ((RotateTool) m_activeTool).setCustomAxis(m_glCore.getCamera().getDirection()[0],
                    m_glCore.getCamera().getDirection()[1],
                    m_glCore.getCamera().getDirection()[2]);
        }
    }
    /**
     * Sets the active TranslateTool's custom axes to the camera's right and up vectors, so
     * dragging moves atoms in the screen plane; does nothing for other tools.
     */
    public void actionTranslateAlongView(){

        if (m_activeTool instanceof TranslateTool){
            ((TranslateTool) m_activeTool).setCustomAxes(m_glCore.getCamera().getRight(),
                    m_glCore.getCamera().getUp());
        }
    }

}
