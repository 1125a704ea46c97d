/*
 * Ties a GLCore scene, the GLJPanel it draws on and a SelectionManager into one editor frame.
 * Objects enter and leave through addObject and removeObject, which keep GLCore's renderables and
 * pickables and the selection manager in step and announce changes through the
 * InternalEventDispatcher. Clicks and shift-drags ask GLCore for a pick, and GLCore answers
 * through gotPick or gotRangePick; the flags set just before the request decide whether the result
 * replaces or extends the selection. Drags in the view modes move the camera directly. Export runs
 * a fixed chain: prepare, dialog, remember input, add extension, validate, resize canvas, write,
 * remember path, restore size.
 */
package de.zenrinia.cosmobuild.gui;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.util.FPSAnimator;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.CbFileFilter;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.gui.editor.Tool;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.event.InternalEventListener;
import de.zenrinia.cosmobuild.gui.event.ViewerEvent;
import de.zenrinia.cosmobuild.gui.event.ViewerListener;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmovis.MultiFramePanel;
import de.zenrinia.cosmovis.camera.Camera;
import de.zenrinia.cosmovis.camera.CameraEditChemist;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.core.GLCore;
import de.zenrinia.cosmovis.core.GLCoreRequestListener;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.core.Renderable2D;
import de.zenrinia.cosmovis.geo.Arrow;
import de.zenrinia.cosmovis.geo.Grid;
import de.zenrinia.cosmovis.geo.UnityCell;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.GifAnimator;
import de.zenrinia.cosmovis.util.Selectable;
import de.zenrinia.cosmovis.util.SelectionManager;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Internal frame that shows a GLCore scene on a GLJPanel. It keeps the selectable objects in a
 * SelectionManager, navigates the camera with the mouse (rotate, translate, zoom view modes),
 * picks single objects and shift-drag ranges, shows the atom, bond and multiple-selection popups
 * and exports the view as PNG, animated GIF or video. Subclasses add the content and the editing.
 */
public abstract class Viewer3D extends WorkingPanel implements ActionListener, MouseListener, MouseMotionListener,
		MouseWheelListener, InternalEventListener, InternalFrameListener, GLCoreRequestListener {

	/**
	 * Holds the scene and the camera; it is the GL event listener of m_glCanvas and reports picks
	 * back to this viewer through the request listener.
	 */
	protected GLCore m_glCore;
	protected GLJPanel m_glCanvas;
	protected FPSAnimator m_animator;
	/**
	 * Holds every Selectable of the scene and which of them are selected; addObject, removeObject
	 * and removeAllObjects keep it in step with GLCore's pickables.
	 */
	protected SelectionManager m_selectionManager;

	protected JPopupMenu m_popupmenuAtom;
	protected JPopupMenu m_popupmenuBond;
	protected JPopupMenu m_popupmenuMultiple;
	protected JPopupMenu m_popupmenuHelper;

	/**
	 * 0 is select mode; otherwise MainToolbar.ID_VIEW_ROTATE, ID_VIEW_TRANSLATE or ID_VIEW_ZOOM,
	 * the mode a left-button drag moves the camera in.
	 */
	protected int m_iViewMode = 0;
	/**
	 * How the next pick result is used: 0 replaces the selection (unless Ctrl or Shift was held),
	 * 1 adds to it, 2 marks a range selection in progress.
	 */
	protected int m_iCurrentPick = 0;
	/**
	 * True from the first shift-drag in select mode until the mouse is released; while it is set,
	 * drags neither move the camera nor update the mouse position.
	 */
	protected boolean m_fRangeSelect = false;
	/**
	 * Last mouse position on the canvas, updated on press, move, click and drag; drag deltas and
	 * getMouseInSpace are computed from it.
	 */
	protected int m_iMouseX, m_iMouseY;
	/**
	 * Press point where the current range selection started; used as the first corner when the
	 * range pick is requested.
	 */
	private int m_iRangeX, m_iRangeY;
	/**
	 * Set from Ctrl or Shift on a click, or from Ctrl alone on a range release, so that the next
	 * pick result toggles or adds instead of replacing the selection.
	 */
	private boolean m_fAddToSelection = false;

	/** The unit cell of a periodic molecule; at most one is shown. */
	protected UnityCell unityCell;

	protected JFileChooser m_filechooserScreenshot;
	protected JCheckBox m_checkboxScreenshot_transparent;
	private final JCheckBox m_checkboxScreenshot_size;
	private final JSpinner m_spinnerScreenshot_width;
	private final JSpinner m_spinnerScreenshot_height;

	private final ArrayList<ChangeListener> m_changeListeners = new ArrayList<ChangeListener>();
	private final ArrayList<ViewerListener> m_viewerListeners = new ArrayList<ViewerListener>();
	private boolean m_fOldJob = false;

	/**
	 * The grid and axes are kept apart from the scene objects so that updateViewAids can add or
	 * remove them when the settings change.
	 */
	private Grid m_grid;
	private Arrow[] m_axes;

	/** Frames of the rotating GIF or video that writeAnimatedGif and writeVideo record. */
	private static final int ROTATION_FRAMES = 36;

	public Viewer3D() {
		super();
		// Same capabilities as the viewer frames: 16 bit depth, multisampling from the settings.
		GLCapabilities cap = new GLCapabilities(GLProfile.getDefault());
		cap.setDepthBits(16);
		if (VisualSettingsDialog.FSAA > 1) {
			cap.setSampleBuffers(true);
			cap.setNumSamples(VisualSettingsDialog.FSAA);
		}
		m_glCore = new GLCore(COSMObuild.resBCbasics.getString("INSTANCE_OF_CLASS_BUILDER"));
		m_glCore.setCamera(new CameraEditChemist());
		// Registers this viewer for GLCore's pick and colour callbacks (gotPick, gotRangePick,
		// gotColor).
		m_glCore.addGLRequestListener(this);
		m_glCore.setBackgroundColor(VisualSettingsDialog.WINDOW_BACKGROUND.getRed() / 255f,
				VisualSettingsDialog.WINDOW_BACKGROUND.getGreen() / 255f, VisualSettingsDialog.WINDOW_BACKGROUND.getBlue() / 255f);
		m_glCanvas = new GLJPanel(cap);
		// GLCore draws on this panel, and all mouse input of the canvas is routed to this viewer's
		// handlers.
		m_glCanvas.addGLEventListener(m_glCore);
		m_glCanvas.addMouseListener(this);
		m_glCanvas.addMouseMotionListener(this);
		m_glCanvas.addMouseWheelListener(this);
		m_glCanvas.setFocusable(true);
		// Started and stopped by setRendering, so only the active panel animates.
		m_animator = new FPSAnimator(m_glCanvas, 30);

		m_selectionManager = new SelectionManager();

		m_popupmenuAtom = new JPopupMenu("Atom");
		m_popupmenuBond = new JPopupMenu("Bond");
		m_popupmenuMultiple = new JPopupMenu("Multiple");
		m_popupmenuHelper = new JPopupMenu("Helper");

		m_filechooserScreenshot = new JFileChooser();
		m_filechooserScreenshot.setAcceptAllFileFilterUsed(false);
		m_filechooserScreenshot.addChoosableFileFilter(CbFileFilter.PNGFILTER);
		m_filechooserScreenshot.addChoosableFileFilter(CbFileFilter.ANIGIFFILTER);
		m_filechooserScreenshot.addChoosableFileFilter(CbFileFilter.MP4FILTER);
		m_filechooserScreenshot.addChoosableFileFilter(CbFileFilter.POVFILTER);
		m_checkboxScreenshot_transparent = new JCheckBox("Transparent background");
		m_checkboxScreenshot_size = new JCheckBox("Size (px)");
		// The spinners start at the last used export size and allow 2 to 10000 pixels in steps of
		// 1.
		m_spinnerScreenshot_width = new JSpinner(new SpinnerNumberModel(BuilderSettings.LAST_USED_EXPORT_PIC_WIDTH, 2, 10000, 1));
		m_spinnerScreenshot_height = new JSpinner(new SpinnerNumberModel(BuilderSettings.LAST_USED_EXPORT_PIC_HEIGHT, 2, 10000, 1));
		JPanel accessory = new JPanel();
		accessory.setLayout(new BoxLayout(accessory, BoxLayout.Y_AXIS));
		accessory.add(m_checkboxScreenshot_transparent);
		accessory.add(m_checkboxScreenshot_size);
		accessory.add(m_spinnerScreenshot_width);
		accessory.add(m_spinnerScreenshot_height);
		m_filechooserScreenshot.setAccessory(accessory);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(m_glCanvas, BorderLayout.CENTER);
		addInternalFrameListener(this);
		// Subscribed so that the background, grid and axes follow the settings dialog; dispose
		// unsubscribes again.
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_SETTINGS_CHANGED);
		// Adds the grid and axes right away if the settings enable them.
		updateViewAids();
	}

	// ------------------------------------------------------------------ objects and selection

	@Override
	public void addObject(Renderable r) {
		addObject(r, true);
	}

	/**
	 * Adds r to the scene; a Selectable also becomes pickable and selectable. With fNotify the
	 * objects-changed event is fired, so a batch of adds can notify once at its end.
	 */
	public void addObject(Renderable r, boolean fNotify) {
		if (r == null) {
			return;
		}
		if (r instanceof UnityCell) {
			// Only one unit cell is shown; a new one replaces the previous.
			for (Renderable old : new ArrayList<Renderable>(m_glCore.getRenderables())) {
				// old != r keeps the new cell when it is already in the scene; the unityCell field
				// is not changed here.
				if (old instanceof UnityCell && old != r) {
					m_glCore.removeRenderable(old);
				}
			}
		}
		m_glCore.addRenderable(r);
		if (r instanceof Selectable) {
			// Only Selectables become pickable, so a pick can hit only objects the selection
			// manager knows.
			m_glCore.addPickable(r);
			m_selectionManager.addSelectable((Selectable) r);
		}
		if (fNotify) {
			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_OBJECTS_CHANGED);
		}
	}

	@Override
	public void removeObject(Renderable r) {
		removeObject(r, true);
	}

	public void removeObject(Renderable r, boolean fNotify) {
		if (r == null) {
			return;
		}
		if (r instanceof Selectable) {
			((Selectable) r).setSelected(false);
			m_selectionManager.removeSelectable((Selectable) r);
			m_glCore.removePickable(r);
		}
		m_glCore.removeRenderable(r);
		if (fNotify) {
			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_OBJECTS_CHANGED);
		}
	}

	/**
	 * Empties the scene and the selection; the grid and axes stay.
	 */
	public void removeAllObjects() {
		m_selectionManager.clearSelected();
		m_selectionManager.clearSelectables();
		m_glCore.clearPickables();
		m_glCore.clearRenderables();
		unityCell = null;
		// clearRenderables has removed the grid and axes too, so their references are dropped and
		// updateViewAids builds fresh ones if the settings enable them.
		m_grid = null;
		m_axes = null;
		updateViewAids();
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_OBJECTS_CHANGED);
	}

	@Override
	public void select(Selectable changed) {
		// Replaces the whole selection with changed; the notice goes out through the dispatcher,
		// not to the change listeners.
		m_selectionManager.setSelected(changed);
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
	}

	@Override
	public void setSelected(Selectable sel, boolean toggle) {
		m_selectionManager.setSelected(sel, toggle);
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
	}

	@Override
	public void selectAll() {
		m_selectionManager.selectAll();
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
	}

	@Override
	public void deselect() {
		m_selectionManager.clearSelected();
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
	}

	@Override
	public Selectable[] getSelectables() {
		return m_selectionManager.getSelectables();
	}

	@Override
	public Selectable[] getSelected() {
		return m_selectionManager.getSelected();
	}

	@Override
	public Selectable[] getSelected(Class c) {
		return m_selectionManager.getSelected(c);
	}

	// ------------------------------------------------------------------ listeners and events

	@Override
	public void addChangeListener(ChangeListener cl) {
		// A listener added twice is kept once, so it is notified once per event.
		if (!m_changeListeners.contains(cl)) {
			m_changeListeners.add(cl);
		}
	}

	@Override
	public void removeChangeListener(ChangeListener cl) {
		m_changeListeners.remove(cl);
	}

	/**
	 * Sends an EditorEvent of the given type (EditorEvent.GEOMETRY_CHANGED, ...) to the change
	 * listeners.
	 */
	public void fireChangeEvent(int iType) {
		EditorEvent event = new EditorEvent(this, iType);
		// A copy is walked, so a listener may add or remove listeners while it is being notified.
		for (ChangeListener cl : new ArrayList<ChangeListener>(m_changeListeners)) {
			cl.stateChanged(event);
		}
	}

	public void addViewerListener(ViewerListener listener) {
		if (!m_viewerListeners.contains(listener)) {
			m_viewerListeners.add(listener);
		}
	}

	public void removeViewerListener(ViewerListener listener) {
		m_viewerListeners.remove(listener);
	}

	/**
	 * Sends a ViewerEvent of the given type (ViewerEvent.EDITOR, ...) with source as its source.
	 */
	public void fireViewerEvent(Object source, int iType) {
		ViewerEvent event = new ViewerEvent(source, iType);
		for (ViewerListener listener : new ArrayList<ViewerListener>(m_viewerListeners)) {
			listener.viewerChanged(event);
		}
	}

	public boolean isOldJob() {
		return m_fOldJob;
	}

	public void setOldJob(boolean fOldJob) {
		m_fOldJob = fOldJob;
	}

	// ------------------------------------------------------------------ view

	/**
	 * Frames the content of the view.
	 */
	public abstract void fitCamera();

	/**
	 * Starts the redraw loop of the active panel and stops it for the others.
	 */
	public void setRendering(boolean fRendering) {
		if (fRendering) {
			// The isStarted checks make repeated calls with the same value leave the animator as
			// it is.
			if (!m_animator.isStarted()) {
				m_animator.start();
			}
		} else if (m_animator.isStarted()) {
			m_animator.stop();
		}
		// One repaint, so a panel whose loop was just stopped still shows its current state.
		m_glCanvas.repaint();
	}

	/**
	 * Returns the world point under the last mouse position at the window depth flDepth (0 near
	 * plane, 1 far plane).
	 */
	public FloatBuffer getMouseInSpace(float flDepth) {
		// Uses m_iMouseX/m_iMouseY, the last position any mouse handler recorded.
		return FloatBuffer.wrap(screenToSpace(m_glCore.getCamera(), m_glCore.getFOV(), m_glCanvas.getWidth(),
				m_glCanvas.getHeight(), m_iMouseX, m_iMouseY, flDepth));
	}

	/**
	 * Inverts the projection GLCore sets up (gluPerspective with near 0.5 and far 500 and the
	 * camera's view matrix) for the pixel (iX, iY) of a iWidth x iHeight view at window depth
	 * flDepth.
	 */
	public static float[] screenToSpace(Camera camera, float flFOV, int iWidth, int iHeight, int iX, int iY, float flDepth) {
		float flNear = 0.5f, flFar = 500f;
		// Keeps the divisions below defined for a canvas of zero size.
		iWidth = Math.max(iWidth, 1);
		iHeight = Math.max(iHeight, 1);
		// Pixel to normalized device coordinates: x runs from -1 to 1 left to right, and y is
		// flipped because screen y grows downward. Example: on 800 x 600, pixel (400, 150) gives x
		// 0 and y 0.5.
		float flNdcX = 2f * iX / iWidth - 1f;
		float flNdcY = 1f - 2f * iY / iHeight;
		float flNdcZ = 2f * flDepth - 1f;
		// distance in front of the camera for this depth
		float flDist = 2f * flFar * flNear / ((flFar + flNear) - flNdcZ * (flFar - flNear));
		float flTan = (float) Math.tan(Math.toRadians(flFOV) / 2.0);
		// At distance d the half-height of the view is d times tan(fov/2), and the half-width is
		// that times the aspect ratio. Example: fov 90, d 1 and NDC y 0.5 give an eye y of 0.5.
		float flEyeX = flNdcX * flDist * flTan * iWidth / iHeight;
		float flEyeY = flNdcY * flDist * flTan;
		float[] pos = camera.getPosition(), right = camera.getRight(), up = camera.getUp(), dir = camera.getDirection();
		// the camera looks along -dir
		float[] result = new float[3];
		for (int i = 0; i < 3; i++) {
			// The eye offsets become world coordinates along the camera's right and up axes,
			// pushed flDist along the viewing direction, which is -dir.
			result[i] = pos[i] + right[i] * flEyeX + up[i] * flEyeY - dir[i] * flDist;
		}
		return result;
	}

	/**
	 * Shows or clears the R/S and E/Z labels of the molecule; the stereo centres are computed from
	 * the molecule written to tmpFilename, as in the cavity viewer.
	 */
	public void guessStereoInformation(boolean fShow, String tmpFilename) {
		if (getMolecule() == null) {
			return;
		}
		// A temporary CosmoCavity wraps the current molecule only so that its stereo guess can run
		// on it.
		CosmoCavity cavity = new CosmoCavity(getMolecule(), null, "", new float[3]);
		cavity.guessStereoInformation(fShow, tmpFilename);
		if (fShow && !cavity.isHasStereoInfo()) {
			// When no stereo information was found, the toolbar toggle is switched back off so it
			// matches what is shown.
			MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().setSelected(false);
		}
		m_glCanvas.repaint();
	}

	/**
	 * Adds or removes the grid and the axes after BuilderSettings.
	 */
	private void updateViewAids() {
		// Each aid is built only when it is enabled and missing, and removed only when it is
		// disabled and present, so repeated calls never add anything twice.
		if (BuilderSettings.GRID_ENABLED && m_grid == null) {
			float[] c = BuilderSettings.GRID_COLOR;
			// The grid lies in the y = 0 plane, centred on the origin, spanning GRID_SIZE_X by
			// GRID_SIZE_Z, with at least 2 divisions in each direction.
			m_grid = new Grid(new SolidColor(c[0], c[1], c[2], c[3]), -BuilderSettings.GRID_SIZE_X / 2, 0, -BuilderSettings.GRID_SIZE_Z / 2,
					BuilderSettings.GRID_SIZE_X / 2, 0, BuilderSettings.GRID_SIZE_Z / 2,
					Math.max(2, BuilderSettings.GRID_RESOLUTION), Math.max(2, BuilderSettings.GRID_RESOLUTION));
			m_glCore.addRenderable(m_grid);
		} else if (!BuilderSettings.GRID_ENABLED && m_grid != null) {
			m_glCore.removeRenderable(m_grid);
			m_grid = null;
		}
		if (BuilderSettings.AXES_ENABLED && m_axes == null) {
			// Unit-length red, green and blue arrows from the origin along x, y and z.
			m_axes = new Arrow[] {new Arrow(new SolidColor(1, 0, 0), 0, 0, 0, 1, 0, 0),
					new Arrow(new SolidColor(0, 1, 0), 0, 0, 0, 0, 1, 0), new Arrow(new SolidColor(0, 0, 1), 0, 0, 0, 0, 0, 1)};
			for (Arrow a : m_axes) {
				m_glCore.addRenderable(a);
			}
		} else if (!BuilderSettings.AXES_ENABLED && m_axes != null) {
			for (Arrow a : m_axes) {
				m_glCore.removeRenderable(a);
			}
			m_axes = null;
		}
	}

	// ------------------------------------------------------------------ toolbar and popups

	@Override
	public void toolbarButtonPressed(int iID) {
		if (iID == MainToolbar.ID_VIEWER3D_CAMERA) {
			fitCamera();
			m_glCanvas.repaint();
		} else if (iID == MainToolbar.ID_VIEWER3D_SCREENSHOT) {
			actionSaveScreenshot();
		}
	}

	@Override
	public void toolbarButtonToggled(int iID, boolean fStatus) {
		if (iID == MainToolbar.ID_VIEW_ROTATE || iID == MainToolbar.ID_VIEW_TRANSLATE || iID == MainToolbar.ID_VIEW_ZOOM) {
			if (fStatus) {
				// Switching a view mode on makes it the drag mode. Switching one off returns to
				// select mode only if it was the active mode, so releasing a stale button leaves
				// another active mode alone.
				m_iViewMode = iID;
			} else if (m_iViewMode == iID) {
				m_iViewMode = 0;
			}
		} else if (iID == BuildToolbar.ID_TOOL_SELECT && fStatus) {
			// Choosing the select tool ends any view mode.
			m_iViewMode = 0;
		}
	}

	/**
	 * Shows the atom, bond or multiple-selection popup for the current selection at (iX, iY) of the
	 * canvas. Popups without items are not shown.
	 */
	public void initPopupMenu(int iX, int iY) {
		Selectable[] selected = m_selectionManager.getSelected();
		JPopupMenu popup = null;
		// The atom and bond popups need exactly one selected object; two or more selected objects
		// use the multiple popup, and an empty selection shows nothing.
		if (selected.length == 1 && selected[0] instanceof Atom) {
			popup = m_popupmenuAtom;
		} else if (selected.length == 1 && selected[0] instanceof Bond) {
			popup = m_popupmenuBond;
		} else if (selected.length > 1) {
			popup = m_popupmenuMultiple;
		}
		// Empty popups are skipped because this class adds no items to them; subclasses fill them.
		if (popup != null && popup.getComponentCount() > 0) {
			popup.show(m_glCanvas, iX, iY);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// the viewer's own popups hold no items; subclasses handle theirs
	}

	@Override
	public void internalEvent(Object source, int iType) {
		if (iType == InternalEventDispatcher.EVENT_SETTINGS_CHANGED) {
			// The same conversion as in the constructor, from 0–255 colour components to 0–1
			// floats.
			m_glCore.setBackgroundColor(VisualSettingsDialog.WINDOW_BACKGROUND.getRed() / 255f,
					VisualSettingsDialog.WINDOW_BACKGROUND.getGreen() / 255f, VisualSettingsDialog.WINDOW_BACKGROUND.getBlue() / 255f);
			updateViewAids();
			m_glCanvas.repaint();
		}
	}

	// ------------------------------------------------------------------ picking

	@Override
	public void gotPick(Renderable renderable) {
		// A hit on an object the manager does not hold changes nothing but still resets the pick
		// mode and fires the event.
		if (renderable instanceof Selectable && m_selectionManager.hasSelectable((Selectable) renderable)) {
			// With Ctrl/Shift or a pending add-pick the hit object is toggled; otherwise it
			// replaces the whole selection.
			if (m_iCurrentPick == 1 || m_fAddToSelection) {
				m_selectionManager.toggleSelected((Selectable) renderable);
			} else {
				m_selectionManager.setSelected((Selectable) renderable);
			}
		} else if (renderable == null && m_iCurrentPick != 1 && !m_fAddToSelection) {
			m_selectionManager.clearSelected();
		}
		// The pick mode lasts for one result only and returns to 0 after every pick.
		m_iCurrentPick = 0;
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
	}

	@Override
	public void gotRangePick(Renderable[] renderables) {
		// Each Selectable hit is added; without the add flags, the old selection is cleared first.
		if (m_iCurrentPick != 1 && !m_fAddToSelection) {
			m_selectionManager.clearSelected();
		}
		for (Renderable r : renderables) {
			if (r instanceof Selectable) {
				m_selectionManager.addSelected((Selectable) r);
			}
		}
		m_fRangeSelect = false;
		m_iCurrentPick = 0;
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
	}

	@Override
	public void gotPick(Renderable2D renderable) {
	}

	@Override
	public void gotColor(float flR, float flG, float flB) {
	}

	// ------------------------------------------------------------------ mouse

	@Override
	public void mouseClicked(MouseEvent e) {
		m_glCanvas.requestFocusInWindow();
		if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
			// The right button opens the popup for the current selection in every view mode.
			initPopupMenu(e.getX(), e.getY());
		} else if (e.getButton() == MouseEvent.BUTTON1 && m_iViewMode == 0 && !(getSelected().length == 1 && getSelected()[0] instanceof Tool)) {
			// an active editor tool (it stands as the selection) has picked on the press already
			m_fAddToSelection = e.isControlDown() || e.isShiftDown();
			m_iMouseX = e.getX();
			m_iMouseY = e.getY();
			// GLCore answers this request through gotPick; display() draws the canvas at once
			// instead of waiting for the animator.
			m_glCore.requestPick(e.getX(), e.getY());
			m_glCanvas.display();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The press point is the start for drag deltas and, with Shift held, for a range
		// selection.
		m_iMouseX = e.getX();
		m_iMouseY = e.getY();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (m_fRangeSelect) {
			// On a range release only Ctrl adds to the selection, since Shift is what started the
			// range.
			m_fAddToSelection = e.isControlDown();
			// 2 marks a range pick in flight; gotRangePick sets it back to 0.
			m_iCurrentPick = 2;
			m_glCore.requestRangePick(m_iRangeX, m_iRangeY, e.getX(), e.getY());
			m_fRangeSelect = false;
			m_glCanvas.display();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		int iDX = e.getX() - m_iMouseX;
		int iDY = e.getY() - m_iMouseY;
		// The buttons held during the drag are read from the extended modifier mask.
		boolean fLeft = (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0;
		boolean fMiddle = (e.getModifiersEx() & MouseEvent.BUTTON2_DOWN_MASK) != 0;
		boolean fRight = (e.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0;
		Camera camera = m_glCore.getCamera();
		if (fLeft && m_iViewMode == 0) {
			// shift-drag in select mode spans a range selection from the press point
			if (e.isShiftDown() && !m_fRangeSelect) {
				m_fRangeSelect = true;
				m_iRangeX = m_iMouseX;
				m_iRangeY = m_iMouseY;
			}
			// While a range is being spanned the method returns early, so the camera stays still
			// and the corner comes from m_iRangeX/Y.
			if (m_fRangeSelect) {
				return;
			}
		} else if ((fLeft && m_iViewMode == MainToolbar.ID_VIEW_ROTATE) || fRight) {
			// A right drag rotates in every mode. Example: 100 px to the right passes 1.0 as the
			// second rotation argument.
			camera.rotate(iDY * 0.01f, iDX * 0.01f, 0f);
		} else if ((fLeft && m_iViewMode == MainToolbar.ID_VIEW_TRANSLATE) || fMiddle) {
			// A middle drag pans in every mode; x is negated, so 20 px to the right passes -1.0
			// and 20 px down passes 1.0.
			camera.move(iDX * -0.05f, iDY * 0.05f, 0f);
		} else if (fLeft && m_iViewMode == MainToolbar.ID_VIEW_ZOOM) {
			// Moves along the view axis by 0.1 per pixel of vertical drag.
			camera.move(0f, 0f, iDY * 0.1f);
		}
		// Updated after each step so that the next drag event yields only its own delta.
		m_iMouseX = e.getX();
		m_iMouseY = e.getY();
		m_glCanvas.repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		m_iMouseX = e.getX();
		m_iMouseY = e.getY();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Each wheel notch moves the camera one unit along the view axis, with the sign following
		// the wheel direction.
		m_glCore.getCamera().move(0f, 0f, e.getWheelRotation());
		m_glCanvas.repaint();
	}

	// ------------------------------------------------------------------ internal frame

	@Override
	public void internalFrameOpened(InternalFrameEvent e) {
	}

	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
	}

	@Override
	public void internalFrameClosed(InternalFrameEvent e) {
		// Closed and iconified frames stop their animator, so a hidden view runs no redraw loop.
		setRendering(false);
	}

	@Override
	public void internalFrameIconified(InternalFrameEvent e) {
		setRendering(false);
	}

	@Override
	public void internalFrameDeiconified(InternalFrameEvent e) {
	}

	@Override
	public void internalFrameActivated(InternalFrameEvent e) {
		// Gives the canvas the keyboard focus whenever the frame becomes active.
		m_glCanvas.requestFocusInWindow();
	}

	@Override
	public void internalFrameDeactivated(InternalFrameEvent e) {
	}

	@Override
	public void dispose() {
		// Stops the redraw loop and drops the settings subscription before the frame is disposed,
		// so no settings event reaches a disposed viewer.
		if (m_animator.isStarted()) {
			m_animator.stop();
		}
		InternalEventDispatcher.getInternalEventDispatcher().unsubscribe(this, InternalEventDispatcher.EVENT_SETTINGS_CHANGED);
		super.dispose();
	}

	// ------------------------------------------------------------------ export

	/**
	 * Asks for a file and writes the view as PNG, animated GIF, video or (in subclasses) POV.
	 */
	protected void actionSaveScreenshot() {
		// The canvas size is taken before anything changes it, so the cleanup can restore it
		// whether the export ran, was cancelled or failed validation.
		Dimension oldDimension = prepareSaveScreenshot();
		if (m_filechooserScreenshot.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			memorizeUserInput();
			// The extension is appended before validation, so the file that is checked and written
			// carries its final name.
			addMissingFileExtentionToFilechooserScreenshot();
			if (checkUserInputIsValid()) {
				memorizeDimensionAndPrepareM_GlCanvas();
				writeScreenshot();
				// The path and format are remembered only after a write; the size and transparency
				// inputs were stored already, even when validation failed.
				memorizeExportInfo();
			}
		}
		// Runs on every path, including a cancelled dialog.
		cleanUpSaveScreenshot(oldDimension);
	}

	/**
	 * @deprecated the molecule is taken from the panel; use actionSaveScreenshot().
	 */
	@Deprecated
	protected void actionSaveScreenshot(de.zenrinia.cosmovis.concrete.Molecule molecule) {
		actionSaveScreenshot();
	}

	/**
	 * Loads the last export settings into the chooser and returns the canvas size to restore.
	 */
	protected Dimension prepareSaveScreenshot() {
		m_filechooserScreenshot.setCurrentDirectory(COSMObuild.getLastExportPath());
		setFileFilterForFileChooserScreenshot();
		m_checkboxScreenshot_transparent.setSelected(BuilderSettings.LAST_USED_EXPORT_TRANSPARENCY);
		m_checkboxScreenshot_size.setSelected(BuilderSettings.LAST_USED_DIFFERENT_EXPORT_SIZE);
		m_spinnerScreenshot_width.setValue(BuilderSettings.LAST_USED_EXPORT_PIC_WIDTH);
		m_spinnerScreenshot_height.setValue(BuilderSettings.LAST_USED_EXPORT_PIC_HEIGHT);
		// The size returned here is the one cleanUpSaveScreenshot later restores.
		return m_glCanvas.getSize();
	}

	/**
	 * Preselects the filter of the last export, PNG otherwise.
	 */
	protected void setFileFilterForFileChooserScreenshot() {
		String strExt = BuilderSettings.LAST_USED_EXPORT_EXTENSION;
		for (javax.swing.filechooser.FileFilter filter : m_filechooserScreenshot.getChoosableFileFilters()) {
			// Filters are matched by their extension string; no match, or no stored extension,
			// falls back to PNG.
			if (filter instanceof CbFileFilter && strExt != null && !strExt.isEmpty() && strExt.equals(((CbFileFilter) filter).getExtension())) {
				m_filechooserScreenshot.setFileFilter(filter);
				return;
			}
		}
		m_filechooserScreenshot.setFileFilter(CbFileFilter.PNGFILTER);
	}

	protected void memorizeUserInput() {
		BuilderSettings.LAST_USED_EXPORT_TRANSPARENCY = m_checkboxScreenshot_transparent.isSelected();
		BuilderSettings.LAST_USED_DIFFERENT_EXPORT_SIZE = m_checkboxScreenshot_size.isSelected();
		// Spinner values come back as Number objects, so intValue turns them into ints.
		BuilderSettings.LAST_USED_EXPORT_PIC_WIDTH = ((Number) m_spinnerScreenshot_width.getValue()).intValue();
		BuilderSettings.LAST_USED_EXPORT_PIC_HEIGHT = ((Number) m_spinnerScreenshot_height.getValue()).intValue();
	}

	/**
	 * Appends the extension of the chosen filter when the file name lacks it.
	 */
	protected void addMissingFileExtentionToFilechooserScreenshot() {
		if (m_filechooserScreenshot.getFileFilter() instanceof CbFileFilter) {
			addMissingFileExtention(((CbFileFilter) m_filechooserScreenshot.getFileFilter()).getExtension());
		}
	}

	/**
	 * Appends strExt (with its dot) to the selected screenshot file unless the name ends with it.
	 */
	protected void addMissingFileExtention(String strExt) {
		File file = m_filechooserScreenshot.getSelectedFile();
		// Compared case-insensitively: 'mol.PNG' keeps its name for '.png', while 'mol' becomes
		// 'mol.png'.
		if (file != null && strExt != null && !file.getName().toLowerCase().endsWith(strExt.toLowerCase())) {
			m_filechooserScreenshot.setSelectedFile(new File(file.getAbsolutePath() + strExt));
		}
	}

	protected boolean checkUserInputIsValid() {
		File file = m_filechooserScreenshot.getSelectedFile();
		// Rejects a missing file and a parent that is not an existing directory; a bare name with
		// no parent passes.
		if (file == null || (file.getParentFile() != null && !file.getParentFile().isDirectory())) {
			JOptionPane.showMessageDialog(this, COSMObuild.resBCbasics.getString("MESS_FILE_NOT_SAVED"),
					COSMObuild.resBCbasics.getString("DT_ERROR"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * With a chosen size, the canvas is set to it for the export.
	 */
	protected void memorizeDimensionAndPrepareM_GlCanvas() {
		if (BuilderSettings.LAST_USED_DIFFERENT_EXPORT_SIZE) {
			// display() renders once at the export size before the image is taken.
			m_glCanvas.setSize(BuilderSettings.LAST_USED_EXPORT_PIC_WIDTH, BuilderSettings.LAST_USED_EXPORT_PIC_HEIGHT);
			m_glCanvas.display();
		}
	}

	protected void memorizeExportInfo() {
		File file = m_filechooserScreenshot.getSelectedFile();
		if (file != null) {
			COSMObuild.setLastExportPath(file);
		}
		if (m_filechooserScreenshot.getFileFilter() instanceof CbFileFilter) {
			BuilderSettings.LAST_USED_EXPORT_EXTENSION = ((CbFileFilter) m_filechooserScreenshot.getFileFilter()).getExtension();
		}
	}

	/**
	 * Gives the canvas its old size back.
	 */
	protected void cleanUpSaveScreenshot(Dimension oldDimension) {
		// Restores the size only when it changed; revalidate then lets the layout place the canvas
		// again.
		if (oldDimension != null && !oldDimension.equals(m_glCanvas.getSize())) {
			m_glCanvas.setSize(oldDimension);
			getContentPane().revalidate();
		}
		m_glCanvas.repaint();
	}

	/**
	 * Writes the export the chosen filter names.
	 */
	protected void writeScreenshot() {
		String strDesc = m_filechooserScreenshot.getFileFilter().getDescription();
		// Chosen by the filter's description text: MP4 first, then MultiFramePanel's type lookup
		// for animated GIF; anything else, the POV filter included, is written as PNG here.
		if (strDesc.contains(COSMObuild.resBCbasics.getString("EXT_MP4_DESC"))) {
			writeVideo();
		} else if (MultiFramePanel.getTypeOfSelectedExtension(strDesc, null, MultiFramePanel.PNG) == MultiFramePanel.ANIMATED_GIF) {
			writeAnimatedGif();
		} else {
			writePNG();
		}
	}

	protected void writePNG() {
		// Makes sure the name ends with the PNG extension, also when another filter fell through
		// to PNG.
		addMissingFileExtention(COSMObuild.resBCbasics.getString("EXT_PNG"));
		m_glCore.writeScreenshot(m_filechooserScreenshot.getSelectedFile(), m_checkboxScreenshot_transparent.isSelected());
		m_glCanvas.display();
	}

	/**
	 * Records one turn of the camera about the vertical axis and writes it as animated GIF.
	 */
	protected void writeAnimatedGif() {
		String strFile = m_filechooserScreenshot.getSelectedFile().getAbsolutePath();
		String strExt = COSMObuild.resBCbasics.getString("EXT_GIF");
		// The frames go into a folder named like the output without its extension: 'spin.gif' uses
		// the folder 'spin'.
		String rootFrameDir = strFile.substring(0, strFile.length() - strExt.length());
		// The bar covers two phases of 36 steps each: writing the frames, then building the GIF.
		JProgressBar bar = new JProgressBar(0, ROTATION_FRAMES * 2);
		JFrame frame = initProgressBar(COSMObuild.resBCbasics.getString("DT_SAVE_ANIMATED_GIF_PROGRESS"), bar);
		if (writeRotationFrames(rootFrameDir, bar)) {
			// buildAnimatedGif continues the bar from 36, where frame writing ended.
			buildAnimatedGif(strFile, ROTATION_FRAMES, bar, ROTATION_FRAMES, rootFrameDir);
		}
		// The progress window is disposed whether or not the frames could be written.
		frame.dispose();
	}

	/**
	 * Records one turn of the camera about the vertical axis and encodes it as video.
	 */
	protected void writeVideo() {
		String strFile = m_filechooserScreenshot.getSelectedFile().getAbsolutePath();
		String strExt = COSMObuild.resBCbasics.getString("EXT_MP4");
		String rootFrameDir = strFile.substring(0, strFile.length() - strExt.length());
		JProgressBar bar = new JProgressBar(0, ROTATION_FRAMES * 2);
		JFrame frame = initProgressBar(COSMObuild.resBCbasics.getString("DT_SAVE_VIDEO_PROGRESS"), bar);
		if (writeRotationFrames(rootFrameDir, bar)) {
			// 36 frames at 24 fps give 1.5 seconds of video; after encoding the bar is set to its
			// end at 72.
			buildVideo(commandListForBuildVideo(24, rootFrameDir, makeFrameNumberFormatString(ROTATION_FRAMES), strFile), bar, ROTATION_FRAMES * 2);
		}
		frame.dispose();
	}

	private boolean writeRotationFrames(String rootFrameDir, JProgressBar bar) {
		// When the folder cannot be made, the user has already been told, and nothing is written.
		if (!createProcessFolder(rootFrameDir)) {
			return false;
		}
		String format = makeFrameNumberFormatString(ROTATION_FRAMES);
		for (int i = 0; i < ROTATION_FRAMES; i++) {
			// Numbered from 1 with the padding from makeFrameNumberFormatString: frame_001.png to
			// frame_036.png.
			File frameFile = new File(rootFrameDir + File.separator + "frame_" + String.format(format, i + 1) + ".png");
			m_glCore.writeScreenshot(frameFile, m_checkboxScreenshot_transparent.isSelected());
			m_glCanvas.display();
			// 36 steps of 2π/36 add up to a full turn, so the camera ends where it started.
			m_glCore.getCamera().rotate(0f, (float) (2 * Math.PI / ROTATION_FRAMES), 0f);
			bar.setValue(i + 1);
		}
		// A final draw shows the camera back in its starting position.
		m_glCanvas.display();
		return true;
	}

	/**
	 * Zero-padded frame number format wide enough for iFrames, at least three digits: "%03d".
	 */
	protected String makeFrameNumberFormatString(int iFrames) {
		// Example: 36 frames give '%03d', and 1200 frames give '%04d'.
		return "%0" + Math.max(3, String.valueOf(iFrames).length()) + "d";
	}

	/**
	 * Creates the folder for the frames if needed; false when it cannot be made.
	 */
	protected boolean createProcessFolder(String strFolder) {
		File folder = new File(strFolder);
		if (folder.isDirectory() || folder.mkdirs()) {
			return true;
		}
		JOptionPane.showMessageDialog(this, COSMObuild.resBCbasics.getString("MESS_FILE_NOT_SAVED"),
				COSMObuild.resBCbasics.getString("DT_ERROR"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	protected JFrame initProgressBar(String strTitle, JProgressBar bar) {
		JFrame frame = new JFrame(strTitle);
		bar.setStringPainted(true);
		frame.getContentPane().add(bar);
		frame.setSize(300, 60);
		frame.setLocationRelativeTo(this);
		frame.setVisible(true);
		return frame;
	}

	/**
	 * Reads the frames frame_NNN.png (1 to iTotalFrames) of rootFrameDir and writes them as a
	 * looping GIF; the progress bar counts on from iProgressOffset.
	 */
	protected void buildAnimatedGif(String strOutputFile, int iTotalFrames, JProgressBar bar, int iProgressOffset, String rootFrameDir) {
		String format = makeFrameNumberFormatString(iTotalFrames);
		try {
			GifAnimator gif = new GifAnimator();
			gif.start(strOutputFile);
			gif.setDelay(50);
			gif.setRepeat(0);
			for (int i = 0; i < iTotalFrames; i++) {
				File frameFile = new File(rootFrameDir + File.separator + "frame_" + String.format(format, i + 1) + ".png");
				// A missing frame is skipped but still advances the bar.
				if (frameFile.isFile()) {
					gif.addFrame(ImageIO.read(frameFile));
				}
				bar.setValue(iProgressOffset + i + 1);
			}
			gif.finish();
		} catch (IOException e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			JOptionPane.showMessageDialog(this, e.getMessage(), COSMObuild.resBCbasics.getString("DT_ERROR"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The ffmpeg call that encodes the frames frame_NNN.png of rootFrameDir at iFps frames per
	 * second into strOutputFile.
	 */
	protected List<String> commandListForBuildVideo(int iFps, String rootFrameDir, String strFrameNumberFormat, String strOutputFile) {
		// -y overwrites an existing output. The input pattern uses the same padded number as the
		// frame files. The scale filter rounds width and height down to even values, which yuv420p
		// needs; for example, 801 x 600 becomes 800 x 600.
		return new ArrayList<String>(Arrays.asList(CbConfiguration.getFFMPEG_PATH(), "-y", "-framerate", String.valueOf(iFps),
				"-i", rootFrameDir + File.separator + "frame_" + strFrameNumberFormat + ".png",
				"-pix_fmt", "yuv420p", "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", strOutputFile));
	}

	/**
	 * Runs the encoder and waits for it; the bar is set to iProgressEnd afterwards.
	 */
	protected void buildVideo(List<String> commands, JProgressBar bar, int iProgressEnd) {
		try {
			// The encoder's output and errors are merged and discarded, so they cannot fill a pipe
			// and block waitFor.
			Process process = new ProcessBuilder(commands).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			// A nonzero exit becomes an IOException, so it takes the same log-and-dialog path as a
			// failed start.
			if (process.waitFor() != 0) {
				throw new IOException("ffmpeg exited with " + process.exitValue());
			}
		} catch (IOException e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			JOptionPane.showMessageDialog(this, e.getMessage(), COSMObuild.resBCbasics.getString("DT_ERROR"), JOptionPane.ERROR_MESSAGE);
		} catch (InterruptedException e) {
			// The interrupt flag is set again, and the bar is still moved to its end below.
			Thread.currentThread().interrupt();
		}
		if (bar != null) {
			bar.setValue(iProgressEnd);
		}
	}
}
