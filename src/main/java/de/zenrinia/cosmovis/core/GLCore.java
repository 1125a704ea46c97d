package de.zenrinia.cosmovis.core;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.util.GLBuffers;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmovis.camera.Camera;
import de.zenrinia.cosmovis.camera.CameraAtOrigin;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.CriticalPoints;
import de.zenrinia.cosmovis.util.BuilderSettings;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.JInternalFrame;

/**
 * Core OpenGL renderer implementing the JOGL GLEventListener. It queues
 * OpenGL calls and renders the registered 3D and 2D Renderables.
 * 
 */
public class GLCore implements GLEventListener {

	/**
	 * Resource bundle with the basic strings.
	 */
	private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;

	/**
	 * Color for the background of the renderer.
	 */
	private float m_aflBackgroundColor[];

	/**
	 * Width of lines in the renderer.
	 */
	private float m_flLineWidth;

	/**
	 * Size of drawn points.
	 */
	private float m_flPointSize;

	/**
	 * Last measured time of action. Important for smooth animations.
	 */
	private long m_lLastTime;

	/**
	 * For FPS Display: Current number of milli seconds passed. After one
	 * second, the frame counter is reset.
	 */
	private int m_iMillis;

	/**
	 * For FPS Display: Current frames passed this second. If the number of
	 * milliseconds reaches 1000 (=1 sec), this value is copied to the FPS
	 * value.
	 */
	private int m_iFrames;

	/**
	 * Frames per second.
	 */
	private int m_iFPS;

	/**
	 * Camera that is used to do viewing operations.
	 */
	private Camera m_camera;

	/**
	 * List of all 3D Renderables that will be rendered to the screen.
	 */
	protected List m_renderables;

	/**
	 * List of all 2D Renderables that will be rendered to the screen. These are
	 * always added after all the 3D Renderables.
	 */
	protected List m_renderables2D;

	/**
	 * List of OpenGL calls that will be called before the regular rendering is
	 * processed. This includes adding of new Renderables, deletion of
	 * Renderables, and simple OpenGL setting like anti-aliasing or wireframe
	 * drawing etc.
	 */
	protected List m_callablesPre;

	/**
	 * List of OpenGL calls that will be called after the regular rendering is
	 * processed, e.g. taking a screenshot of the current frame or reading a
	 * color.
	 */
	protected List m_callablesPost;

	/**
	 * List of 3D Renderables that are pickable, i.e. requestPick queries on
	 * their location will lead to resutls.
	 */
	protected List m_pickables;

	/**
	 * List of 2D Renderables that are pickable, i.e. requestPick queries on
	 * their location will lead to resutls.
	 */
	protected List m_pickables2D;

	/**
	 * Field-Of-View of the camera looking at the scene. Standard value: 45.
	 */
	protected float m_flFOV;

	/**
	 * Aspect ratio of the drawn scene. Depends on the width and height of the
	 * current OpenGL window.
	 */
	protected float m_flAspectRatio;

	/**
	 * Current width of the window we draw in.
	 */
	protected int m_iWidth;

	/**
	 * Current height of the window we draw in.
	 */
	protected int m_iHeight;

	/**
	 * Size of the current picking stack, i.e., the depth of results for one
	 * requested point.
	 */
	private int m_iPickDepth;

	/**
	 * Listener that is associated with this GL Renderer. This is similar to
	 * (but not identical with) the listeners for swing components: If a request
	 * is processed, this listener gets the result. The listener must implement
	 * the interface GLCoreRequestListener to work properly.
	 */
	private GLCoreRequestListener m_listener;

	/**
	 * Whether vertex buffer objects are used. Currently always false.
	 */
	private boolean vboAvailable = false;
	
	/**
	 * Compared in init against the viewer instance string; it must not be null.
	 */
	private String CALLING_OF_INSTANCE = null;

	/**
	 * Constructor. Prepares (sets up) the GLCore object. All the mandatory
	 * fields, maps, lists etc. are initialized. Can for example be called
	 * directly after creation of the parent GUI container.
	 */
	public GLCore() {
		CALLING_OF_INSTANCE = resBCbasics.getString("INSTANCE_OF_DEFAULT");
		prepareGLCoreObject();
	}
	
	/**
	 * Constructor. Prepares (sets up) the GLCore object. All the mandatory
	 * fields, maps, lists etc. are initialized. Can for example be called
	 * directly after creation of the parent GUI container.
	 */
	public GLCore(String CALLING_OF_INSTANCE) {
		this.CALLING_OF_INSTANCE = CALLING_OF_INSTANCE;
		prepareGLCoreObject();
	}
	
	private void prepareGLCoreObject() {
		// This color is also the reference for transparent screenshots.
		m_aflBackgroundColor = new float[] { 0.502F, 0.502F, 0.502F }; // BACKGROUND COLOR
		m_camera = new CameraAtOrigin();
		m_renderables = Collections.synchronizedList(new LinkedList<Renderable>());
		m_renderables2D = Collections.synchronizedList(new LinkedList<Renderable2D>());
		m_callablesPre = Collections.synchronizedList(new ArrayList<Callable>());
		m_callablesPost = Collections.synchronizedList(new ArrayList<Callable>());
		m_pickables = Collections.synchronizedList(new ArrayList<Renderable>());
		m_pickables2D = Collections.synchronizedList(new ArrayList<Renderable2D>());
		m_flFOV = 45f;
		m_flAspectRatio = 1.0f;
		m_flLineWidth = 1.0f;
		m_flPointSize = 1.0f;
		// 64 ints hold 16 hit records of four ints each, one name per record.
		m_iPickDepth = 64;
	}

	/**
	 * Method to add a GLCoreRequestListener to this class. The listener will be
	 * notified of results of requests registered with this GLCore object, e.g.
	 * the creation of screenshots, results of picking and color-picking
	 * operations.
	 * 
	 * @param listener
	 *            Listener to be set.
	 */
	public void addGLRequestListener(GLCoreRequestListener listener) {
		m_listener = listener;
	}

	/**
	 * Method to reset the GL environment, e.g. to setup OpenGL to a defined
	 * state. This is called from init(). Goal should be to make sure the
	 * remaining methods do not have to check for several states of the OpenGL
	 * environment.
	 * 
	 * @param gl
	 *            OpenGL handler.
	 */
	public void reset(GL2 gl) {
		// basics
		gl.glClearColor(
				m_aflBackgroundColor[0],
				m_aflBackgroundColor[1],
				m_aflBackgroundColor[2], 1f);
		gl.glClearDepth(1.0f);
		gl.glEnable(GL2.GL_DEPTH_TEST);
		// LEQUAL lets a later draw at the same depth as an earlier one pass, unlike the default
		// GL_LESS.
		gl.glDepthFunc(GL2.GL_LEQUAL);
		// Both client arrays stay enabled for the whole context, so every array draw call reads
		// vertex and normal pointers.
		gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
		gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL2.GL_NICEST);

		// face culling
		gl.glCullFace(GL2.GL_BACK);
		// Back faces are culled, so setWireframe only needs to switch front faces.
		gl.glEnable(GL2.GL_CULL_FACE);

		// default drawing modes
		gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL2.GL_BLEND);

		// default illumination

		gl.glEnable(GL2.GL_LIGHTING);
		gl.glEnable(GL2.GL_LIGHT0);
		// A w of 0 makes LIGHT0 directional. The position is transformed by the modelview matrix
		// current at this call.
		gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, new float[] { 1.0f, 1.0f,
				5.0f, 0.0f }, 0);
		gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_AMBIENT, new float[] { 0.1f, 0.1f,
				0.1f }, 0);
		// With GL_COLOR_MATERIAL the current glColor sets the ambient and diffuse material, so
		// renderables color themselves with glColor.
		gl.glEnable(GL2.GL_COLOR_MATERIAL);
		gl.glMaterialfv(GL2.GL_FRONT, GL2.GL_SHININESS,
				FloatBuffer.wrap(new float[] { 75f }));

		// more advanced parameters
		gl.glTexGeni(GL2.GL_R, GL2.GL_TEXTURE_GEN_MODE, GL2.GL_REFLECTION_MAP);
		gl.glTexGeni(GL2.GL_S, GL2.GL_TEXTURE_GEN_MODE, GL2.GL_REFLECTION_MAP);
		gl.glTexGeni(GL2.GL_T, GL2.GL_TEXTURE_GEN_MODE, GL2.GL_REFLECTION_MAP);
		// Keeps lighting right when the modelview scales geometry, since scaling changes normal
		// lengths.
		gl.glEnable(GL2.GL_NORMALIZE);
		gl.glLineWidth(m_flLineWidth);
		gl.glPointSize(m_flPointSize);
		// Only takes effect where GL_LINE_STIPPLE is enabled; each bit of the pattern covers 4
		// pixels.
		gl.glLineStipple(4, (short) 0xAAAA);
		gl.glEnable(GL2.GL_MULTISAMPLE);
	}

	/**
	 * Method to update the renderer. In detail, all the Renderables are
	 * instructed to update themselves, e.g. deliver new positions. All calls
	 * will be done assuming the time that has passed since the last call to
	 * update.
	 * 
	 * @param gl
	 *            OpenGL handler.
	 */
	public void update(GL2 gl) {
		// store time difference
		long lNow = System.currentTimeMillis();
		long lTimePassed = m_lLastTime == 0 ? 0 : lNow - m_lLastTime;
		m_lLastTime = lNow;

		// for FPS display
		m_iMillis += lTimePassed;
		// Strictly more than 1000 ms must pass. m_iFPS then holds the frames counted over that
		// window, which is slightly longer than one second.
		if (m_iMillis > 1000) {
			m_iFPS = m_iFrames;
			m_iMillis = 0;
			m_iFrames = 0;
		}
		// Counted after the reset, so the current frame opens the new window.
		m_iFrames++;

		// update camera
		m_camera.update(gl, lTimePassed);

		// do the actual update
		for (int i = 0; i < m_renderables.size(); i++) {
			((Renderable) m_renderables.get(i)).update(gl, lTimePassed);
		}
		for (int i = 0; i < m_renderables2D.size(); i++) {
			((Renderable2D) m_renderables2D.get(i)).update(gl, lTimePassed);
		}
	}

	/**
	 * Method to render all Renderables of this renderer. At first the camera is
	 * applied, then all the 3D renderables are renderer, and the 2D renderables
	 * after setting the viewport to ortho (projection).
	 * 
	 * @param gl
	 *            OpenGL handler.
	 */
	public void render(GL2 gl) {
		// apply camera
		m_camera.apply(gl);
		// render all the 3D Renderables
		for (int i = 0; i < m_renderables.size(); i++) {
			((Renderable) m_renderables.get(i)).render(gl);
		}
		// if 2D Renderables are existent, render them
		if (m_renderables2D.size() > 0) {
			// change sace to orthogonal projection
			gl.glMatrixMode(GL2.GL_PROJECTION);
			// Both matrices are pushed here and popped in reverse order below, so the 3D
			// projection set in reshape or setFOV survives the 2D pass.
			gl.glPushMatrix();
			gl.glLoadIdentity();
			// In pixel coordinates, (0,0) is the bottom-left and (m_iWidth, m_iHeight) the
			// top-right; the visible z range is -1 to 0.
			gl.glOrtho(0, m_iWidth, 0, m_iHeight, 0, 1);
			gl.glMatrixMode(GL2.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			// draw them all
			gl.glDepthMask(false);
			// Saves the enable flags so blending and lighting return to their 3D values after the
			// 2D pass.
			gl.glPushAttrib(GL2.GL_ENABLE_BIT);
			gl.glEnable(GL2.GL_BLEND);
			gl.glDisable(GL2.GL_LIGHTING);
			for (int i = 0; i < m_renderables2D.size(); i++) {
				((Renderable2D) m_renderables2D.get(i)).render(gl);
			}
			gl.glPopAttrib();
			// Depth writes must be back on before the next frame, because glClear leaves the depth
			// buffer untouched while the mask is false. GL_ENABLE_BIT does not cover the mask, so
			// it is restored by hand.
			gl.glDepthMask(true);
			// change space to perspective view
			gl.glPopMatrix();
			gl.glMatrixMode(GL2.GL_PROJECTION);
			gl.glPopMatrix();
			gl.glMatrixMode(GL2.GL_MODELVIEW);
		}
	}

	/**
	 * Delivers the list of Renderables this GLCore object renders.
	 * 
	 * @return The list of Renderables.
	 */
	public List<Renderable> getRenderables() {
		return m_renderables;
	}

	/**
	 * Method to add a Renderable to this GLCore. In the end, the collection is
	 * a list, so the order of adding them is identical to the final rendering
	 * order.
	 * 
	 * @param renderable
	 *            Renderable to add, will lead to a queued Callable that
	 *            includes the initialization of the renderable, and its
	 *            addition afterwards.
	 */
	public void addRenderable(Renderable renderable) {
		if (renderable == null) {
			return;
		}
		// Everything touching GL or the render lists is queued and runs on the OpenGL thread at
		// the start of the next display, in call order.
		addCallablePre(new Callable() {
			private Renderable m_renderable;

			// set(...) stores the argument in the anonymous instance and returns it, so the value
			// is fixed when the call is queued.
			public Callable set(Renderable renderable) {
				m_renderable = renderable;
				return this;
			}

			public void action(GL2 gl) {
				// The contains check makes re-adding a registered renderable a no-op, so init runs
				// only once per registration.
				if (!m_renderables.contains(m_renderable)) {
					m_renderable.init(gl);
					m_renderables.add(m_renderable);
				}
			}
		}.set(renderable));
	}

	/**
	 * Method to add a Renderable2D to this GLCore. In the end, the collection
	 * is a list, so the order of adding them is identical to the final
	 * rendering order. Note again that all 3D Renderables are drawn before all
	 * 2D Renderables.
	 * 
	 * @param renderable2D
	 *            Renderable2D to add, will lead to a queued Callable that
	 *            includes the initialization of the renderable, and its
	 *            addition afterwards.
	 */
	public void addRenderable(Renderable2D renderable2D) {
		if (renderable2D == null) {
			return;
		}
		addCallablePre(new Callable() {
			private Renderable2D m_renderable2D;

			public Callable set(Renderable2D renderable2D) {
				m_renderable2D = renderable2D;
				return this;
			}

			public void action(GL2 gl) {
				if (!m_renderables2D.contains(m_renderable2D)) {
					m_renderable2D.init(gl);
					m_renderables2D.add(m_renderable2D);
				}
			}
		}.set(renderable2D));
	}

	/**
	 * Method to add a Renderable to this GLCore. In the end, the collection is
	 * a list, so the order of adding them is identical to the final rendering
	 * order. Furthermore, you can choose the position in the list, e.g. to
	 * rendered some Renderables before others.
	 * 
	 * @param iPosition
	 *            Position of addition.
	 * @param renderable
	 *            Renderable to add, will lead to a queued Callable that
	 *            includes the initialization of the renderable, and its
	 *            addition afterwards.
	 */
	public void addRenderable(int iPosition, Renderable renderable) {
		if (renderable == null) {
			return;
		}
		addCallablePre(new Callable() {
			private int m_iPosition;
			private Renderable m_renderable;

			public Callable set(int iPosition, Renderable renderable) {
				m_iPosition = iPosition;
				m_renderable = renderable;
				return this;
			}

			public void action(GL2 gl) {
				// This variant has no duplicate check. An index outside 0..size throws inside
				// display, which logs it and drops the rest of that frame's queue.
				m_renderable.init(gl);
				m_renderables.add(m_iPosition, m_renderable);
			}
		}.set(iPosition, renderable));
	}

	/**
	 * Method to add a Renderable2D to this GLCore. In the end, the collection
	 * is a list, so the order of adding them is identical to the final
	 * rendering order. Furthermore, you can choose the position in the list,
	 * e.g. to rendered some Renderables before others. Note again that all 3D
	 * Renderables are drawn before all 2D Renderables.
	 * 
	 * @param iPosition
	 *            Position of addition.
	 * @param renderable2D
	 *            Renderable2D to add, will lead to a queued Callable that
	 *            includes the initialization of the renderable, and its
	 *            addition afterwards.
	 */
	public void addRenderable(int iPosition, Renderable2D renderable2D) {
		if (renderable2D == null) {
			return;
		}
		addCallablePre(new Callable() {
			private int m_iPosition;
			private Renderable2D m_renderable2D;

			public Callable set(int iPosition, Renderable2D renderable2D) {
				m_iPosition = iPosition;
				m_renderable2D = renderable2D;
				return this;
			}

			public void action(GL2 gl) {
				m_renderable2D.init(gl);
				m_renderables2D.add(m_iPosition, m_renderable2D);
			}
		}.set(iPosition, renderable2D));
	}

	/**
	 * Method to remove a 3D Renderable from this GLCore. Note: The call to
	 * remove() is done via a queued Callable to make sure it is set up later
	 * than any adding call. This supports threaded adding and removing, and
	 * ensures the finally generated order is as desired.
	 * 
	 * @param renderable
	 *            3D Renderable to be removed.
	 */
	public void removeRenderable(Renderable renderable) {
		if (renderable == null) {
			return;
		}
		addCallablePre(new Callable() {
			private Renderable m_renderable;

			public Callable set(Renderable renderable) {
				m_renderable = renderable;
				return this;
			}

			public void action(GL2 gl) {
				// Only unlinks the renderable; its GL resources stay allocated until delete is
				// called.
				m_renderables.remove(m_renderable);
			}
		}.set(renderable));
	}

	/**
	 * Method to remove a 2D Renderable from this GLCore. Note: The call to
	 * remove() is done via a queued Callable to make sure it is set up later
	 * than any adding call. This supports threaded adding and removing, and
	 * ensures the finally generated order is as desired.
	 * 
	 * @param renderable2D
	 *            2D Renderable to be removed.
	 */
	public void removeRenderable(Renderable2D renderable2D) {
		if (renderable2D == null) {
			return;
		}
		addCallablePre(new Callable() {
			private Renderable2D m_renderable2D;

			public Callable set(Renderable2D renderable2D) {
				m_renderable2D = renderable2D;
				return this;
			}

			public void action(GL2 gl) {
				m_renderables2D.remove(m_renderable2D);
			}
		}.set(renderable2D));
	}

	/**
	 * Method to clear all 3D and 2D Renderables from this GLCore.
	 * Note: The clear operation is directly queued (via addCallablePre) to
	 * ensure it is done before processing of any additions of Renderables.
	 */
	public void clearRenderables() {
		addCallablePre(new Callable() {
			public void action(GL2 gl) {
				// Unlike the purge methods, no delete(gl) is called, so GPU resources of the
				// cleared renderables stay allocated.
				m_renderables.clear();
				m_renderables2D.clear();
			}
		});
	}

	/**
	 * Method to really clear all 3D Renderables from this GLCore. The OpenGL
	 * buffers of each Renderable are freed, and the internal list is cleared
	 * afterwards. Note: The clear operation is directly queued (via
	 * addCallablePre) to ensure it is done before processing of any additions
	 * of Renderables.
	 */
	public void purgeRenderables() {
		addCallablePre(new Callable() {
			public void action(GL2 gl) {
				// Freed before the list is cleared, while the references are still reachable.
				for (int i = 0; i < m_renderables.size(); i++) {
					((Renderable) m_renderables.get(i)).delete(gl);
				}
				m_renderables.clear();
			}
		});
	}

	/**
	 * Method to really clear all 2D Renderables from this GLCore. The OpenGL
	 * buffers of each Renderable2D are freed, and the internal list is cleared
	 * afterwards. Note: The clear operation is directly queued (via
	 * addCallablePre) to ensure it is done before processing of any additions
	 * of Renderables.
	 */
	public void purgeRenderable2Ds() {
		addCallablePre(new Callable() {
			public void action(GL2 gl) {
				for (int i = 0; i < m_renderables2D.size(); i++) {
					((Renderable2D) m_renderables2D.get(i)).delete(gl);
				}
				m_renderables2D.clear();
			}
		});
	}

	/**
	 * Drops all queued pre-rendering Callables.
	 */
	public void deleteRest() {
		// Also drops queued additions, removals and pick requests that have not run yet, so their
		// listeners get no answer.
		m_callablesPre.clear();
	}

	/**
	 * Method to free all openGL resources of one Renderable. The renderer list
	 * is not updated (use removeRenderable for that). The destruction is just
	 * done to free memory of the GPU and nothing more.
	 */
	public void deleteRenderable(Renderable renderable) {
		if (renderable == null) {
			return;
		}
		addCallablePre(new Callable() {
			private Renderable m_renderable;

			public Callable set(Renderable renderable) {
				m_renderable = renderable;
				return this;
			}

			public void action(GL2 gl) {
				m_renderable.delete(gl);
			}
		}.set(renderable));
	}

	/**
	 * Method to check if any pre-rendering callbacks are to be processed.
	 * 
	 * @return true only if more than one callback (queued via
	 *         addCallablePre()) is existent, false else.
	 */
	public boolean hasSthToPaint() {
		return m_callablesPre.size() > 1;
	}

	/**
	 * Method to check if any 3D Renderables are registered with this renderer.
	 * 
	 * @return true if and only if at least one 3D Renderable is registered,
	 *         false else.
	 */
	public boolean hasRenderables() {
		return m_renderables.size() > 0;
	}

	/**
	 * Method to add a Callable to the list of pre-rendering Callables. These
	 * will be called before most of the regular rendering, even before the
	 * update() step.
	 * 
	 * @param callable
	 *            Callable to be added.
	 */
	public void addCallablePre(Callable callable) {
		if (callable != null) {
			m_callablesPre.add(callable);
		}
	}

	/**
	 * Method to add a Callable to the list of post-rendering Callables. These
	 * will be called after all renderering steps.
	 * 
	 * @param callable
	 *            Callable to be added.
	 */
	public void addCallablePost(Callable callable) {
		if (callable != null) {
			m_callablesPost.add(callable);
		}
	}

	/**
	 * Method to add a 3D Renderable to the list of pickables. These are
	 * probably a proper subset of the global list of Renderables.
	 * 
	 * @param pickable
	 *            Renderable to be added.
	 */
	public void addPickable(Renderable pickable) {
		// Pickables change immediately, not through the queue; picking reads them on the OpenGL
		// thread.
		if (pickable != null && !m_pickables.contains(pickable)) {
			m_pickables.add(pickable);
		}
	}

	/**
	 * Method to add a 2D Renderable to the list of pickables. These are
	 * probably a proper subset of the global list of Renderables.
	 * 
	 * @param pickable2D
	 *            Renderable2D to be added.
	 */
	public void addPickable(Renderable2D pickable2D) {
		if (pickable2D != null && !m_pickables2D.contains(pickable2D)) {
			m_pickables2D.add(pickable2D);
		}
	}

	/**
	 * Method to remove a 3D Renderable to the list of pickables.
	 * 
	 * @param pickable
	 *            Renderable to be removed.
	 * @return The same as remove() of a List, i.e. true is element was in list,
	 *         false else.
	 */
	public boolean removePickable(Renderable pickable) {
		return m_pickables.remove(pickable);
	}

	/**
	 * Method to remove a 2D Renderable to the list of pickables.
	 * 
	 * @param pickable2D
	 *            Renderable2D to be removed.
	 * @return The same as remove() of a List, i.e. true is element was in list,
	 *         false else.
	 */
	public boolean removePickable(Renderable2D pickable2D) {
		return m_pickables2D.remove(pickable2D);
	}

	/**
	 * Method to clear all Renderables from the lists of pickables. Removes all
	 * entries of the pickables list.
	 */
	public void clearPickables() {
		m_pickables.clear();
		m_pickables2D.clear();
	}

	/**
	 * Method to rebuild all the 3D Renderables. The Renderables delete their
	 * data, and initialize it again.
	 */
	public void rebuildRenderables() {
		addCallablePre(new Callable() {
			public void action(GL2 gl) {
				// Each renderable is deleted and re-initialized in list order within one frame.
				for (int i = 0; i < m_renderables.size(); i++) {
					((Renderable) m_renderables.get(i)).delete(gl);
					((Renderable) m_renderables.get(i)).init(gl);
				}
			}
		});
	}

	/**
	 * Method to set the background color of the renderer. The OpenGL call is
	 * done via a queued Callable to ensure this is done in the OpenGL thread.
	 * It also returns immediately.
	 * 
	 * @param flR
	 *            Red value of background color. Range: Between 0 and 1.
	 * @param flG
	 *            Green value of background color. Range: Between 0 and 1.
	 * @param flB
	 *            Blue value of background color. Range: Between 0 and 1.
	 */
	public void setBackgroundColor(float flR, float flG, float flB) {
		// The array changes at once, and display reapplies it as the clear color every frame
		// except in fragment mode.
		m_aflBackgroundColor[0] = flR;
		m_aflBackgroundColor[1] = flG;
		m_aflBackgroundColor[2] = flB;
		addCallablePre(new Callable() {
			public void action(GL2 gl) {
				gl.glClearColor(m_aflBackgroundColor[0],
						m_aflBackgroundColor[1], m_aflBackgroundColor[2], 1.0f);
			}
		});
	}

	/**
	 * Method to receive the background color of the renderer. As the color is
	 * stored in an array, a copy of it is returned instead of just the
	 * reference.
	 * 
	 * @return The current backgound color as a float[3]. Range of each value is
	 *         in the range from 0 to 1.
	 */
	public float[] getBackgroundColor() {
		return new float[] { m_aflBackgroundColor[0], m_aflBackgroundColor[1],
				m_aflBackgroundColor[2] };
	}

	/**
	 * Get the current framerate.
	 * 
	 * @return Frames per second, i.e. frames drawn at last second.
	 */
	public int getFPS() {
		return m_iFPS;
	}

	/**
	 * Get the current field-of-view. Mainly important for zooming effects, i.e.
	 * a change of this value via setFOV().
	 * 
	 * @return The current field-of-view in degree. Standard value: 45.
	 */
	public float getFOV() {
		return m_flFOV;
	}

	/**
	 * Set a new field-of-view. The projection is updated via a queued
	 * Callable to ensure this is done in the OpenGL thread. It also returns
	 * immediately. Careful: This can be dangerous as < 0 can lead to trouble in
	 * GLU.
	 * 
	 * @param flFOV
	 *            Degree of field-of-view. Needs to be > 0.
	 */
	public void setFOV(float flFOV) {
		m_flFOV = flFOV;
		addCallablePre(new Callable() {
			public void action(GL2 gl) {
				gl.glMatrixMode(GL2.GL_PROJECTION);
				gl.glLoadIdentity();
				// Uses the same near 0.5 and far 500 as reshape and the pick requests.
				GLU.createGLU(gl).gluPerspective(m_flFOV, m_flAspectRatio,
						0.5f, 500f);
				gl.glMatrixMode(GL2.GL_MODELVIEW);
				// Also resets the modelview; render re-applies the camera every frame.
				gl.glLoadIdentity();
			}
		});
	}

	/**
	 * Get the ratio between width and height of the current OpenGL canvas. It
	 * is needed to have a real 1:1 mapping between pixels and two-dimensional
	 * position in configuration space. Note that on so-called "retina
	 * displays" this method might not give a real 1:1 mapping to real pixels
	 * of the display.
	 * 
	 * @return The current aspect ratio.
	 */
	public float getAspectRatio() {
		return m_flAspectRatio;
	}

	/**
	 * Returns the current width.
	 */
	public int getWidth() {
		if (BuilderSettings.IS_RETINA) {
			return m_iWidth;
		} else
			return m_iWidth;
	}

	/**
	 * Returns the current height.
	 */
	public int getHeight() {
		if (BuilderSettings.IS_RETINA) {
			return m_iHeight;
		} else
			return m_iHeight;
	}

	/**
	 * Set the current width.
	 */
	public void setWidth(int m_iWidth) {
		this.m_iWidth = m_iWidth;
	}

	/**
	 * Set the current height.
	 */
	public void setHeight(int m_iHeight) {
		this.m_iHeight = m_iHeight;
	}

	/**
	 * Method to set a new camera. This is not synchronized and thus may result
	 * in errors if not done at a good time in the workflow.
	 * 
	 * @param camera
	 *            New camera to be set.
	 */
	public void setCamera(Camera camera) {
		if (camera != null) {
			m_camera = camera;
		}
	}

	/**
	 * Method to switch between 3D and Wireframe view. Internally, the method
	 * changes the glPolygonMode(...) of the front faces to be GL2.GL_LINE or
	 * GL2.GL_FILL, respectively.
	 * 
	 * @param fWireframe
	 *            if true, fWireframe is switched to true, and 3D is switched
	 *            to false. If false, inverse.
	 */
	public void setWireframe(boolean fWireframe) {
		addCallablePre(new Callable() {
			private boolean m_fWireframe;

			public Callable set(boolean fWireframe) {
				m_fWireframe = fWireframe;
				return this;
			}

			public void action(GL2 gl) {
				if (m_fWireframe) {
					// Only front faces change, since reset culls back faces.
					gl.glPolygonMode(GL2.GL_FRONT, GL2.GL_LINE);
				} else {
					gl.glPolygonMode(GL2.GL_FRONT, GL2.GL_FILL);
				}
			}
		}.set(fWireframe));
	}

	/**
	 * Method to switch on and off the blending of colors depending on alpha
	 * value, i.e. to activate it.
	 * 
	 * @param fBlending
	 *            if true, blending is enabled, else disabled.
	 */
	public void setBlending(boolean fBlending) {
		addCallablePre(new Callable() {
			private boolean m_fBlending;

			public Callable set(boolean fBlending) {
				m_fBlending = fBlending;
				return this;
			}

			public void action(GL2 gl) {
				if (m_fBlending) {
					gl.glEnable(GL2.GL_BLEND);
				} else {
					gl.glDisable(GL2.GL_BLEND);
				}
			}
		}.set(fBlending));
	}

	/**
	 * Method to switch on and off the lighting in the scene, i.e. to activate
	 * it.
	 * 
	 * @param fLighting
	 *            if true, lighting is enabled, else disabled.
	 */
	public void setLighting(boolean fLighting) {
		addCallablePre(new Callable() {
			private boolean m_fLighting;

			public Callable set(boolean fLighting) {
				m_fLighting = fLighting;
				return this;
			}

			public void action(GL2 gl) {
				if (m_fLighting) {
					gl.glEnable(GL2.GL_LIGHTING);
				} else {
					gl.glDisable(GL2.GL_LIGHTING);
				}
			}
		}.set(fLighting));
	}

	/**
	 * Get the current camera object.
	 * 
	 * @return The camera used by this renderer.
	 */
	public Camera getCamera() {
		return m_camera;
	}

	/**
	 * Changes the point size used to actually draw all parts rendered as
	 * points. Changes are done via a queued Callable.
	 * 
	 * @param flSize
	 *            New size of points. Should be >= 1.
	 */
	public void setPointSize(float flSize) {
		m_flPointSize = flSize;
		addCallablePre(new Callable() {
			public void action(GL2 gl) {
				gl.glPointSize(m_flPointSize);
			}
		});
	}

	/**
	 * Getter method to request the currently set point size.
	 * 
	 * @return Current point size.
	 */
	public float getPointSize() {
		return m_flPointSize;
	}

	/**
	 * Method to request the color at a specific pixel location of the (on
	 * screen) scene. A call to this method will only deliver the result after
	 * it is really done, thus this method queues the request for color-picking.
	 * The result will be delivered to the stored GLCoreRequestListener object vial
	 * gotColor(...).
	 * 
	 * @param iX
	 *            For x-coordinate.
	 * @param iY
	 *            For y-coordinate.
	 */
	public void requestColor(int iX, int iY) {
		// Without a listener the request is dropped and nothing is queued.
		if (m_listener == null) {
			return;
		}
		addCallablePost(new Callable() {
			private int m_iX;
			private int m_iY;

			public Callable set(int iX, int iY) {
				m_iX = iX;
				m_iY = iY;
				return this;
			}

			public void action(GL2 gl) {
				FloatBuffer color = Buffers.newDirectFloatBuffer(3);
				// glReadPixels counts rows from the bottom, so the window y is flipped: with
				// height 600, y=0 reads row 599. This runs as a post callable, so it reads the
				// frame just rendered.
				gl.glReadPixels(m_iX, m_iHeight - m_iY - 1, 1, 1, GL2.GL_RGB,
						GL2.GL_FLOAT, color);

				m_listener.gotColor(color.get(0), color.get(1), color.get(2));
			}
		}.set(iX, iY));
	}

	/**
	 * Method to request the Renderable that is active at a specific pixel
	 * location of the (on screen) scene. A call to this method will only
	 * deliver the result after it is really done, thus this method queues the
	 * request for picking. The result will be delivered to the stored
	 * GLCoreRequestListener object vial gotPick(...).
	 * 
	 * @param iX
	 *            For x-coordinate.
	 * @param iY
	 *            For y-coordinate.
	 */
	public void requestPick(int iX, int iY) {
		if (m_listener == null) {
			return;
		}
		try {
			addCallablePre(new Callable() {
				private int m_iX;
				private int m_iY;

				public Callable set(int iX, int iY) {
					if (BuilderSettings.IS_RETINA) {
						// With retina scaling, window coordinates are doubled to framebuffer
						// pixels, e.g. (100,50) becomes (200,100). requestColor and requestPick2D
						// use their coordinates as given.
						m_iX = iX * 2;
						m_iY = iY * 2;
					} else {
						m_iX = iX;
						m_iY = iY;
					}
					return this;
				}

				public void action(GL2 gl) {
					// init picking
					IntBuffer selected = Buffers.newDirectIntBuffer(m_iPickDepth);
					int[] aiViewport = new int[] { 0, 0, getWidth(),
							getHeight() };
					GLU glu = GLU.createGLU(gl);
					gl.glSelectBuffer(m_iPickDepth, selected);

					// In GL_SELECT mode nothing reaches the framebuffer; hits go into the
					// selection buffer instead. Switching back to GL_RENDER returns the hit count.
					// It returns a negative value when the m_iPickDepth ints overflowed, and then
					// the loop below runs zero times and null is reported.
					gl.glRenderMode(GL2.GL_SELECT);
					gl.glInitNames();
					// glLoadName needs a non-empty name stack, so one placeholder name is pushed
					// first.
					gl.glPushName(0);
					// draw everything to a small area

					gl.glPushAttrib(GL2.GL_ENABLE_BIT);
					gl.glDisable(GL2.GL_LIGHTING);
					gl.glDisable(GL2.GL_BLEND);

					gl.glMatrixMode(GL2.GL_PROJECTION);
					gl.glPushMatrix();
					gl.glLoadIdentity();

					// This is a 3x3 pixel region around the cursor. y is flipped because window y
					// grows downward and OpenGL's grows upward, e.g. y=0 on a 600-pixel view is
					// row 599.
					glu.gluPickMatrix(m_iX, getHeight() - 1 - m_iY, 3, 3,
							aiViewport, 0);
					// Near 0.5 and far 500 match the projection set in reshape and setFOV, so
					// picking tests the same frustum that is drawn.
					glu.gluPerspective(m_flFOV, m_flAspectRatio, 0.5f, 500f);
					gl.glMatrixMode(GL2.GL_MODELVIEW);

					for (int i = 0; i < m_pickables.size(); i++) {
						// glLoadName replaces the placeholder pushed above, so each pickable is
						// reported under its own list index.
						gl.glLoadName(i);
						((Renderable) m_pickables.get(i)).render(gl);
					}

					gl.glMatrixMode(GL2.GL_PROJECTION);
					gl.glPopMatrix();
					gl.glMatrixMode(GL2.GL_MODELVIEW);
					gl.glPopAttrib();

					// now, get the result
					int iPicked = gl.glRenderMode(GL2.GL_RENDER);
					// check all Renderables
					int iMinimum = -1;
					float flDistMinimum = Float.POSITIVE_INFINITY;
					for (int i = 0; i < iPicked; i++) {
						// Each hit record is four ints because exactly one name is on the stack:
						// the name count, the minimum depth, the maximum depth, then the name. The
						// stride of 4 and the reads at offsets 1 and 3 hold only while that count
						// is 1. A record with more names shifts every later record.
						if (selected.get(i * 4 + 0) != 1) {
							CbLog.getErrorLogger().log(
									Level.WARNING,
									"Error - picking stack should always contain exactly 1 element!");
						}
						// a closer hit wins; at equal distance, a later hit
						// replaces a minimum that is neither an Atom nor a Bond
						float flDistCurrent = (selected.get(i * 4 + 1) / (float) 0x7fffffff);
						if (flDistCurrent < flDistMinimum
								|| iMinimum != -1
								&& !(m_pickables.get(iMinimum) instanceof Atom)
								&& !(m_pickables.get(iMinimum) instanceof Bond)
								&& flDistCurrent <= flDistMinimum) {
							flDistMinimum = flDistCurrent;
							// The hit name is the loop index given to glLoadName, so it is used
							// directly as an index into m_pickables. This holds only while
							// m_pickables is unchanged between the selection pass and this lookup.
							iMinimum = selected.get(i * 4 + 3);
						}
						// at equal distance, a later hit also replaces a
						// minimum that is no CriticalPoints object
						else if (flDistCurrent < flDistMinimum
								|| iMinimum != -1
								&& !(m_pickables.get(iMinimum) instanceof CriticalPoints)
								&& flDistCurrent <= flDistMinimum) {
							flDistMinimum = flDistCurrent;
							iMinimum = selected.get(i * 4 + 3);
						} else
							selected.get();
					}
					// send the result, if at least one Renderable found
					if (iMinimum >= 0) {
						// The listener always gets a call, with null when nothing was hit.
						m_listener.gotPick((Renderable) m_pickables.get(iMinimum));
					} else {
						m_listener.gotPick((Renderable) null);
					}
				}
			}.set(iX, iY));
		} catch (Exception e) {
			// Only exceptions raised while queuing reach this catch. Failures inside action()
			// happen later in display and are logged there.
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * Method to request a bunch of Renderable objects within a small
	 * rectangular area specified by two diagonal points. The picking stack is
	 * enlarged for the request and shrunk afterwards. The result will be
	 * delivered to the stored GLCoreRequestListener object vial
	 * gotRangePick(...).
	 * 
	 * @param iX0
	 *            For x-coordinate of first point.
	 * @param iY0
	 *            For y-coordinate of first point.
	 * @param iX1
	 *            For x-coordinate of second point.
	 * @param iY1
	 *            For y-coordinate of second point.
	 */
	public void requestRangePick(int iX0, int iY0, int iX1, int iY1) {
		if (m_listener == null) {
			return;
		}
		// A zero-width or zero-height rectangle is answered at once on the caller's thread with an
		// empty array, without queuing anything.
		if (iX0 == iX1 || iY0 == iY1) {
			m_listener.gotRangePick(new Renderable[0]);
			return;
		}

		addCallablePre(new Callable() {
			private int m_iX0;
			private int m_iY0;
			private int m_iX1;
			private int m_iY1;

			public Callable set(int iX0, int iY0, int iX1, int iY1) {
				if (BuilderSettings.IS_RETINA) {
					m_iX0 = iX0 * 2;
					m_iY0 = iY0 * 2;
					m_iX1 = iX1 * 2;
					m_iY1 = iY1 * 2;
				} else {
					m_iX0 = iX0;
					m_iY0 = iY0;
					m_iX1 = iX1;
					m_iY1 = iY1;
				}
				return this;
			}

			public void action(GL2 gl) {
				// enlarge picking stack
				m_iPickDepth = m_pickables.size() * 4;

				// init picking
				IntBuffer selected = Buffers.newDirectIntBuffer(m_iPickDepth);
				int[] aiViewport = new int[] { 0, 0, getWidth(), getHeight() };
				GLU glu = GLU.createGLU(gl);
				gl.glSelectBuffer(m_iPickDepth, selected);
				gl.glRenderMode(GL2.GL_SELECT);
				gl.glInitNames();
				gl.glPushName(0);

				// draw everything to a small area
				gl.glPushAttrib(GL2.GL_ENABLE_BIT);
				gl.glDisable(GL2.GL_LIGHTING);
				gl.glDisable(GL2.GL_BLEND);
				gl.glMatrixMode(GL2.GL_PROJECTION);
				gl.glPushMatrix();
				gl.glLoadIdentity();
				// The pick region is the rectangle's center and size in window pixels, with y
				// flipped to OpenGL's bottom-left origin. E.g. (10,20)-(30,60) on a 600-pixel-high
				// view gives center (20, 559) and size 20x40. The sizes are taken as absolute
				// values, so the order of the two points does not matter.
				glu.gluPickMatrix((m_iX0 + m_iX1) / 2, getHeight() - 1
						- (m_iY0 + m_iY1) / 2, Math.abs(m_iX1 - m_iX0), Math.abs(m_iY1 - m_iY0),
						aiViewport, 0);
				glu.gluPerspective(m_flFOV, m_flAspectRatio, 0.5f, 500f);
				gl.glMatrixMode(GL2.GL_MODELVIEW);
				for (int i = 0; i < m_pickables.size(); i++) {
					gl.glLoadName(i);
					((Renderable) m_pickables.get(i)).render(gl);
				}
				gl.glMatrixMode(GL2.GL_PROJECTION);
				gl.glPopMatrix();
				gl.glFlush();
				gl.glMatrixMode(GL2.GL_MODELVIEW);
				gl.glPopAttrib();

				// now, get the result
				int iPicked = gl.glRenderMode(GL2.GL_RENDER);
				// check all Renderables
				Renderable[] aRenderable = new Renderable[iPicked];
				for (int i = 0; i < iPicked; i++) {
					if (selected.get(i * 4 + 0) != 1) {
						// normally, each stack has one element, but we stay
						// with the for-loop and just report a warning
						CbLog.getErrorLogger().log(
								Level.WARNING,
								"Error - picking stack should always contain exactly 1 element!");
					}
					// Each name is an index into m_pickables.
					aRenderable[i] = (Renderable) m_pickables.get(selected.get(i * 4 + 3));
				}
				m_listener.gotRangePick(aRenderable);

				// shrink picking stack
				m_iPickDepth = 1024;
			}
		}.set(iX0, iY0, iX1, iY1));
	}

	/**
	 * Method to request the 2D Renderable that is active at a specific pixel
	 * location of the (on screen) scene. A call to this method will only
	 * deliver the result after it is really done, thus this method queues the
	 * request for picking. The result will be delivered to the stored
	 * GLCoreRequestListener object vial gotPick(...).
	 * 
	 * @param iX
	 *            For x-coordinate.
	 * @param iY
	 *            For y-coordinate.
	 */
	public void requestPick2D(int iX, int iY) {
		if (m_listener == null) {
			return;
		}
		addCallablePre(new Callable() {
			private int m_iX;
			private int m_iY;

			public Callable set(int iX, int iY) {
				m_iX = iX;
				m_iY = iY;
				return this;
			}

			public void action(GL2 gl) {
				// init picking
				IntBuffer selected = Buffers.newDirectIntBuffer(m_iPickDepth);
				// The viewport and the coordinates use m_iWidth, m_iHeight, iX and iY without
				// retina scaling.
				int[] aiViewport = new int[] { 0, 0, m_iWidth, m_iHeight };
				GLU glu = GLU.createGLU(gl);
				gl.glSelectBuffer(m_iPickDepth, selected);
				gl.glRenderMode(GL2.GL_SELECT);
				gl.glInitNames();
				gl.glPushName(0);
				// draw everything to a small area
				gl.glPushAttrib(GL2.GL_ENABLE_BIT);
				gl.glDisable(GL2.GL_LIGHTING);
				gl.glDisable(GL2.GL_BLEND);
				gl.glMatrixMode(GL2.GL_PROJECTION);
				gl.glPushMatrix();
				gl.glLoadIdentity();
				glu.gluPickMatrix(m_iX, m_iHeight - 1 - m_iY, 3, 3, aiViewport, 0);
				// The visible z range here is -2 to 2, which contains the -1 to 0 range used when
				// 2D renderables are drawn in render().
				gl.glOrtho(0, m_iWidth, 0, m_iHeight, 2, -2);
				gl.glMatrixMode(GL2.GL_MODELVIEW);
				gl.glPushMatrix();
				gl.glLoadIdentity();
				for (int i = 0; i < m_pickables2D.size(); i++) {
					gl.glLoadName(i);
					((Renderable2D) m_pickables2D.get(i)).render(gl);
				}
				gl.glPopMatrix();
				gl.glMatrixMode(GL2.GL_PROJECTION);
				gl.glPopMatrix();
				gl.glMatrixMode(GL2.GL_MODELVIEW);
				gl.glPopAttrib();
				// now, get the result
				int iPicked = gl.glRenderMode(GL2.GL_RENDER);
				// check all Renderables
				int iMinimum = -1;
				float flDistMinimum = Float.POSITIVE_INFINITY;
				for (int i = 0; i < iPicked; i++) {
					if (selected.get(i * 4 + 0) != 1) {
						// normaly, each stack has one element, but we stay with
						// the for-loop and just report a warning
						CbLog.getErrorLogger().log(
								Level.WARNING,
								"Error - picking stack should always contain exactly 1 element!");
					}
					// if the new Renderable is closer, take it. I case of
					// identical positions, use the first element.
					float flDistCurrent = (selected.get(i * 4 + 1) / (float) 0x7fffffff);
					// The strict comparison keeps the first hit when two depths are equal.
					if (flDistCurrent < flDistMinimum) {
						flDistMinimum = flDistCurrent;
						iMinimum = selected.get(i * 4 + 3);
					} else {
						selected.get();
					}
				}

				// send the result, if at least one Renderable found
				if (iMinimum >= 0) {
					m_listener.gotPick((Renderable2D) m_pickables2D
							.get(iMinimum));
				} else {
					m_listener
							.gotPick((Renderable2D) null);
				}
			}
		}.set(iX, iY));
	}

	/**
	 * Request a screenshot of the current frame. The result will be stored in a
	 * PNG file.
	 * 
	 * @param file
	 *            File the screenshot will be stored into.
	 * @param fTransparency
	 *            Is transparency activated for this call?
	 */
	public void writeScreenshot(File file, boolean fTransparency) {
		addCallablePost(new Callable() {
			private File m_file;
			private boolean m_fTransparency;

			public Callable set(File file, boolean fTransparency) {
				m_file = file;
				m_fTransparency = fTransparency;
				return this;
			}

			public void action(GL2 gl) {
				FloatBuffer rgb = Buffers.newDirectFloatBuffer(m_iWidth
						* m_iHeight * 3);
				FloatBuffer alpha = Buffers.newDirectFloatBuffer(m_iWidth
						* m_iHeight);
				int[] aiImage = new int[m_iWidth * m_iHeight];
				// Both reads cover the whole viewport: 3 floats per pixel for color and one float
				// per pixel for depth, e.g. 800x600 gives 1,440,000 and 480,000 floats.
				gl.glReadPixels(0, 0, m_iWidth, m_iHeight, GL2.GL_RGB,
						GL2.GL_FLOAT, rgb);
				// depth values; a depth of 1 marks pixels showing the background
				gl.glReadPixels(0, 0, m_iWidth, m_iHeight, GL2.GL_DEPTH_COMPONENT,
						GL2.GL_FLOAT, alpha);

				// Row r = i / m_iWidth counts from the bottom in OpenGL and is written to row
				// m_iHeight - r - 1 of the image; e.g. with width 4 and height 3, i = 0 lands at
				// index 8. A pixel gets alpha 0 only when all of these hold: transparency is
				// requested, its depth is exactly 1 (nothing drawn over the cleared value), and
				// each channel is within 0.00001 of the background color. All other pixels are
				// opaque.
				for (int i = 0; i < aiImage.length; i++) {
					// turn the image vertically as the image starts in the LOWER left corner!
					aiImage[i % m_iWidth
							+ (m_iHeight - i / m_iWidth - 1) * m_iWidth] = new Color(
							rgb.get(i * 3), rgb.get(i * 3 + 1), rgb.get(i * 3 + 2),
							m_fTransparency
									&& alpha.get(i) == 1
									&& Math.abs(rgb.get(i * 3) - m_aflBackgroundColor[0]) < 0.00001f
									&& Math.abs(rgb.get(i * 3 + 1) - m_aflBackgroundColor[1]) < 0.00001f
									&& Math.abs(rgb.get(i * 3 + 2) - m_aflBackgroundColor[2]) < 0.00001f ? 0f
									: 1f).getRGB();
				}

				// TYPE_4BYTE_ABGR keeps the alpha values set above.
				BufferedImage b = new BufferedImage(m_iWidth, m_iHeight,
						BufferedImage.TYPE_4BYTE_ABGR);
				b.setRGB(0, 0, m_iWidth, m_iHeight, aiImage, 0, m_iWidth);
				try {
					ImageIO.write(b, "png", m_file);
				} catch (FileNotFoundException e) {
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				} catch (IOException e) {
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
		}.set(file, fTransparency));
	}

	/**
	 * Builds a BufferedImage of the current width and height.
	 */
	public BufferedImage getBufImgForFrame(boolean fTransparency) {
		FloatBuffer rgb = Buffers.newDirectFloatBuffer(m_iWidth * m_iHeight
				* 3);
		FloatBuffer alpha = Buffers.newDirectFloatBuffer(m_iWidth * m_iHeight);
		int[] aiImage = new int[m_iWidth * m_iHeight];
		GLContext context = GLContext.getCurrent();
		if (context != null) {
			GL2 gl = context.getGL().getGL2();
			gl.glReadPixels(0, 0, m_iWidth, m_iHeight, GL2.GL_RGB,
					GL2.GL_FLOAT, rgb);
			gl.glReadPixels(0, 0, m_iWidth, m_iHeight, GL2.GL_DEPTH_COMPONENT,
					GL2.GL_FLOAT, alpha);
		}

		for (int i = 0; i < aiImage.length; i++) {
			// turn the image vertically as the image starts in the LOWER left corner!
			aiImage[i % m_iWidth + (m_iHeight - i / m_iWidth - 1) * m_iWidth] = new Color(
					rgb.get(i * 3), rgb.get(i * 3 + 1), rgb.get(i * 3 + 2),
					fTransparency
							&& alpha.get(i) == 1
							&& Math.abs(rgb.get(i * 3) - m_aflBackgroundColor[0]) < 0.00001f
							&& Math.abs(rgb.get(i * 3 + 1) - m_aflBackgroundColor[1]) < 0.00001f
							&& Math.abs(rgb.get(i * 3 + 2) - m_aflBackgroundColor[2]) < 0.00001f ? 0f
							: 1f).getRGB();
		}
		BufferedImage bimg = new BufferedImage(m_iWidth, m_iHeight,
				BufferedImage.TYPE_4BYTE_ABGR);
		bimg.setRGB(0, 0, m_iWidth, m_iHeight, aiImage, 0, m_iWidth);
		return bimg;
	}

	/**
	 * Request a screenshot of the current frame. The result will be stored in a
	 * GIF file.
	 * 
	 * @param file
	 *            File the screenshot will be stored into.
	 * @param fTransparency
	 *            Is transparency activated for this call?
	 */
	public void writeGIFFile(File file, boolean fTransparency) {
		addCallablePost(new Callable() {
			private File m_file;
			private boolean m_fTransparency;

			public Callable set(File file, boolean fTransparency) {
				m_file = file;
				m_fTransparency = fTransparency;
				return this;
			}

			public void action(GL2 gl) {
				FloatBuffer rgb = Buffers.newDirectFloatBuffer(m_iWidth
						* m_iHeight * 3);
				FloatBuffer alpha = Buffers.newDirectFloatBuffer(m_iWidth
						* m_iHeight);
				int[] aiImage = new int[m_iWidth * m_iHeight];
				gl.glReadPixels(0, 0, m_iWidth, m_iHeight, GL2.GL_RGB,
						GL2.GL_FLOAT, rgb);
				// depth values; a depth of 1 marks pixels showing the background
				gl.glReadPixels(0, 0, m_iWidth, m_iHeight, GL2.GL_DEPTH_COMPONENT,
						GL2.GL_FLOAT, alpha);
				// This uses the same row flip and transparency rule as writeScreenshot.
				for (int i = 0; i < aiImage.length; i++) {
					// turn the image vertically as the image starts in the LOWER left corner!
					aiImage[i % m_iWidth + (m_iHeight - i / m_iWidth - 1) * m_iWidth] = new Color(
							rgb.get(i * 3), rgb.get(i * 3 + 1), rgb.get(i * 3 + 2),
							m_fTransparency
									&& alpha.get(i) == 1
									&& Math.abs(rgb.get(i * 3) - m_aflBackgroundColor[0]) < 0.00001f
									&& Math.abs(rgb.get(i * 3 + 1) - m_aflBackgroundColor[1]) < 0.00001f
									&& Math.abs(rgb.get(i * 3 + 2) - m_aflBackgroundColor[2]) < 0.00001f ? 0f
									: 1f).getRGB();
				}

				BufferedImage b = new BufferedImage(m_iWidth, m_iHeight,
						BufferedImage.TYPE_4BYTE_ABGR);
				b.setRGB(0, 0, m_iWidth, m_iHeight, aiImage, 0, m_iWidth);
				try {
					ImageIO.write(b, "gif", m_file);
				} catch (IOException e) {
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
		}.set(file, fTransparency));
	}

	/**
	 * Method to set the size of the picking stack. Can be used in the rare case
	 * that more Renderables are loaded than before.
	 * 
	 * @param iPickDepth
	 *            Pick depth (size of the picking stack).
	 */
	public void setPickDepth(int iPickDepth) {
		m_iPickDepth = iPickDepth;
	}

	/**
	 * JOGL calls this when the context is created and again when it is recreated. Renderables
	 * already registered get their GL objects rebuilt through delete and init.
	 */
	public void init(GLAutoDrawable glAutoDrawable) {
		GL2 gl = glAutoDrawable.getGL().getGL2();

		// Beinhaltet boolean, welches angibt ob die Grafikkarte VertexArrays unterstuetzt.
		boolean VBOsupported = gl.isFunctionAvailable("glGenBuffersARB")
		&& gl.isFunctionAvailable("glBindBufferARB")
		&& gl.isFunctionAvailable("glBufferDataARB")
		&& gl.isFunctionAvailable("glDeleteBuffersARB");

		if (VBOsupported)
		{
			this.vboAvailable = false;
			CbConfiguration.IS_VBO_AVAILABLE = false;
		}
		else
		{
			this.vboAvailable = false;
			CbConfiguration.IS_VBO_AVAILABLE = false;
		}

		// general reset
		
		reset(gl);
		
		// add predefined renderables
		for (int i = 0; i < m_renderables.size(); i++) {
			((Renderable) m_renderables.get(i)).delete(gl);
			((Renderable) m_renderables.get(i)).init(gl);
		}
		
		// CALLING_OF_INSTANCE must be non-null here. Only the viewer instance builds the atom and
		// bond display lists.
		if (CALLING_OF_INSTANCE.equals(resBCbasics.getString("INSTANCE_OF_CLASS_VIEWER")))
		{
			// The display lists and buffers are static and shared by all GLCore instances. The
			// lists are built only while both static vertex buffers are null, and those buffers
			// are filled only by the VBO builders below.
			if ((atomVertexBuffer == null) && (bondVertexBuffer == null))
			{
				atomDisplayList = gl.glGenLists(1);
				bondDisplayList = gl.glGenLists(2);
				gl.glNewList(atomDisplayList, GL2.GL_COMPILE);
				ViewerTexturedShapes.uvSphere(gl, radius, slices, stacks, false);
				gl.glEndList();

				bondRadius = 0.10D;
				bondHeight = 1.0D;
				bondRings = 20;
				gl.glNewList(bondDisplayList, GL2.GL_COMPILE);
				ViewerTexturedShapes.uvCylinder(gl, bondRadius, bondHeight, slices, stacks, bondRings, false);
				gl.glEndList();

				if (vboAvailable) {
					createAtomArraysAndVBOs(gl);
					createBondArraysAndVBOs(gl);
				}
			}
		}
	}
	
	private float[] atomVertexArray;
	private float[] atomNormalArray;
	private float[] bondVertexArray;
	private float[] bondNormalArray;
	private int vertexVboId;
	private int normalVboId;
	private int vertexVboIdBond;
	private int normalVboIdBond;	
    public double radius = 1.0D;
    public int stacks = 10;	 
    public int slices = 22;
    protected double bondRadius = 0.1D;
    protected double bondHeight = 1.0D;
    protected int bondRings = 20;
    public static int atomDisplayList;
    public static int bondDisplayList;
    public static FloatBuffer atomVertexBuffer = null;
    public static FloatBuffer atomNormalBuffer = null;
    public static FloatBuffer bondVertexBuffer = null;
    public static FloatBuffer bondNormalBuffer = null;  
    private int[] bufferAtomIDs;
    private IntBuffer atomVertexBufferObject;
    private int[] bufferBondIDs;
    private IntBuffer bondVertexBufferObject;
    
	private void createAtomArraysAndVBOs(GL2 gl)
	{
		// Per stack, slices + 1 longitudes each emit two vertices (upper and lower latitude) of 3
		// floats each, forming one strip per stack. With the defaults this is 10 * 23 * 2 * 3 =
		// 1380 floats.
		int size = this.stacks * (this.slices + 1) * 2 * 3;
		atomVertexBuffer = GLBuffers.newDirectFloatBuffer(size);
		atomNormalBuffer = GLBuffers.newDirectFloatBuffer(size);
		this.atomVertexArray = new float[size];
		this.atomNormalArray = new float[size];

		for (int j = 0; j < this.stacks; j++)
		{
			// Latitude runs from -π/2 at j = 0 up to π/2 at the upper edge of the last stack.
			double latitude1 = Math.PI / this.stacks * j - Math.PI / 2;
			double latitude2 = Math.PI / this.stacks * (j + 1) - Math.PI / 2;

			double sinLat1 = Math.sin(latitude1);
			double cosLat1 = Math.cos(latitude1);
			double sinLat2 = Math.sin(latitude2);
			double cosLat2 = Math.cos(latitude2);

			for (int i = 0; i <= this.slices; i++)
			{
				// i = slices repeats longitude 0 as 2π, so each strip closes.
				double longitude = 2 * Math.PI / this.slices * i;

				double sinLong = Math.sin(longitude);
				double cosLong = Math.cos(longitude);

				double x1 = cosLong * cosLat1;
				double y1 = sinLong * cosLat1;
				double z1 = sinLat1;

				double x2 = cosLong * cosLat2;
				double y2 = sinLong * cosLat2;
				double z2 = sinLat2;

				atomNormalBuffer.put((float)x2);
				atomNormalBuffer.put((float)y2);
				atomNormalBuffer.put((float)z2);

				atomVertexBuffer.put(((float)(this.radius * x2)));
				atomVertexBuffer.put((float) (this.radius * y2));
				atomVertexBuffer.put((float) (this.radius * z2));

				atomNormalBuffer.put((float)x1);
				atomNormalBuffer.put((float)y1);
				atomNormalBuffer.put((float)z1);

				atomVertexBuffer.put((float) (this.radius * x1));
				atomVertexBuffer.put((float) (this.radius * y1));
				atomVertexBuffer.put((float) (this.radius * z1));
			}
		}
		for (int i = 0; i < size; i++)
		{
			this.atomVertexArray[i] = atomVertexBuffer.get(i);
			this.atomNormalArray[i] = atomNormalBuffer.get(i);
		}
		// Rewound so glBufferData reads from the start; put() left the position at the end.
		atomVertexBuffer.rewind();
		atomNormalBuffer.rewind();
		
		bufferAtomIDs = new int[2];
		gl.glGenBuffers(2, bufferAtomIDs, 0); // Get Buffer IDs
		
		atomVertexBufferObject = GLBuffers.newDirectIntBuffer(bufferAtomIDs);
		
		this.vertexVboId = bufferAtomIDs[0];
		this.normalVboId = bufferAtomIDs[1];
		gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, this.vertexVboId);
		// The size is in bytes at 4 bytes per float: 1380 floats are 5520 bytes.
		gl.glBufferData(GL2.GL_ARRAY_BUFFER, size * 4, atomVertexBuffer,
				GL2.GL_STATIC_DRAW);
		gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, this.normalVboId);
		gl.glBufferData(GL2.GL_ARRAY_BUFFER, size * 4, atomNormalBuffer,
				GL2.GL_STATIC_DRAW);
		// Unbinding makes later gl*Pointer calls take client memory again instead of offsets into
		// this buffer.
		gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, 0);		
	}

	private void createBondArraysAndVBOs(GL2 gl) 
	{
		int cntVertexBuffer = 0;
		int cntNormalBuffer = 0;

		int sizeNormal = this.stacks * (this.slices + 1) * 3 * 3 + 6;
		// With the defaults, sizeNormal is 10 * 23 * 9 + 6 = 2076 and sizeVertex is 10 * 23 * 6 +
		// 20 * 23 * 12 = 6900. The loop writes 10 * 23 * 6 = 1380 floats into each, and the
		// remaining entries stay zero.
		int sizeVertex = this.stacks * (this.slices + 1) * 6 + this.bondRings * (this.slices + 1) * 6 * 2;
		bondVertexBuffer = GLBuffers.newDirectFloatBuffer(sizeVertex);
		bondNormalBuffer = GLBuffers.newDirectFloatBuffer(sizeNormal);
		this.bondVertexArray = new float[sizeVertex];
		this.bondNormalArray = new float[sizeNormal];

		for (int j = 0; j < this.stacks; j++)
		{
			// The side runs from z = 0 to bondHeight in equal steps, 0.1 with the defaults.
			double z1 = 1.0D * this.bondHeight / this.stacks * j;
			double z2 = 1.0D * this.bondHeight / this.stacks * (j + 1);

			for (int i = 0; i <= this.slices; i++)
			{
				cntVertexBuffer += 6;
				cntNormalBuffer += 3;

				double longitude = 2 * Math.PI / this.slices * i;
				double sinLong = Math.sin(longitude);
				double cosLong = Math.cos(longitude);
				double x = cosLong;
				double y = sinLong;

				// The side normal is radial and has no z part.
				bondNormalBuffer.put((float)x);
				bondNormalBuffer.put((float)y);
				bondNormalBuffer.put(0.0f);

				bondVertexBuffer.put(((float)(this.bondRadius * x)));
				bondVertexBuffer.put((float) (this.bondRadius * y));
				bondVertexBuffer.put((float) z2);

				bondNormalBuffer.put((float)x);
				bondNormalBuffer.put((float)y);
				bondNormalBuffer.put(0.0f);

				bondVertexBuffer.put((float) (this.bondRadius * x));
				bondVertexBuffer.put((float) (this.bondRadius * y));
				bondVertexBuffer.put((float) z1);
			}
		}
		for (int i = 0; i < sizeVertex; i++)
		{
			this.bondVertexArray[i] = bondVertexBuffer.get(i);
		}
		for (int i = 0; i < sizeNormal; i++)
		{
			this.bondNormalArray[i] = bondNormalBuffer.get(i);
		}
		bondVertexBuffer.rewind();
		bondNormalBuffer.rewind();

		bufferBondIDs = new int[2];
		gl.glGenBuffers(2, bufferBondIDs, 0); // Get Buffer IDs		
	
		bondVertexBufferObject = GLBuffers.newDirectIntBuffer(bufferBondIDs);
		
		this.vertexVboIdBond = bufferBondIDs[0];
		this.normalVboIdBond = bufferBondIDs[1];

		gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, this.vertexVboIdBond);
		gl.glBufferData(GL2.GL_ARRAY_BUFFER, sizeVertex * 6, bondVertexBuffer,
				GL2.GL_STATIC_DRAW);

		gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, this.normalVboIdBond);
		gl.glBufferData(GL2.GL_ARRAY_BUFFER, sizeNormal * 4, bondNormalBuffer,
				GL2.GL_STATIC_DRAW);
		gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, 0);
	}	
	
	public void display(GLAutoDrawable glAutoDrawable) {
		// Without a listener, or while the listener is a closed internal frame, the frame is
		// skipped and both queues stay untouched until a later frame.
		if (m_listener != null
				&& (!(m_listener instanceof JInternalFrame) || !((JInternalFrame) m_listener)
						.isClosed())) {
			GL2 gl = glAutoDrawable.getGL().getGL2();
			// In this mode the clear color is a fixed gray of 0.75, not m_aflBackgroundColor. The
			// screenshot transparency test compares against m_aflBackgroundColor, so background
			// pixels match it only when that color is also 0.75.
			if(CbConfiguration.isFragmentModi)
			{				
				float fragColor = 0.75f;
				gl.glClearColor(fragColor, fragColor, fragColor, 1.0f);
			}
			else
				gl.glClearColor(m_aflBackgroundColor[0],
					m_aflBackgroundColor[1], m_aflBackgroundColor[2], 1.0f);
			gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
			int iRun = 0;
			try {
				// Callables run in queue order on the OpenGL thread. The size is re-read on each
				// pass, so callables queued while the loop runs also run this frame. An exception
				// ends the loop, and the removal below discards the callables that had not run yet.
				for (; iRun < m_callablesPre.size(); iRun++) {
					((Callable) m_callablesPre.get(iRun)).action(gl);
				}
			} catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				iRun = m_callablesPre.size();
			}
			synchronized (m_callablesPre) {
				m_callablesPre.subList(0, Math.min(iRun, m_callablesPre.size())).clear();
			}
			update(gl);
			// render
			try {
				if (m_listener == null
						|| m_listener instanceof JInternalFrame
						&& ((JInternalFrame) m_listener).isClosed()) {
					return;
				}
				if (gl.getContext() != null) {
					render(gl);
					// Post callables run after render and before the buffers are shown, so
					// glReadPixels in them sees the completed frame. They only run while a context
					// is present.
					int iRunPost = 0;
					for (; iRunPost < m_callablesPost.size(); iRunPost++) {
						((Callable) m_callablesPost.get(iRunPost)).action(gl);
					}
					synchronized (m_callablesPost) {
						m_callablesPost.subList(0, iRunPost).clear();
					}
				}
			} catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			}
			gl.glFlush();
		}
	}

	public void reshape(GLAutoDrawable glAutoDrawable, int iX, int iY,
			int iWidth, int iHeight) {
		// prevents the error of having a zero size viewport
		iWidth = minLengthAndEvenLength(iWidth);
		iHeight = minLengthAndEvenLength(iHeight);
		GL2 gl = glAutoDrawable.getGL().getGL2();
		// An 801x600 window becomes 800x600, giving an aspect of 1.3333.
		m_flAspectRatio = (float) iWidth / (float) iHeight;
		m_iWidth = iWidth;
		m_iHeight = iHeight;
		// The viewport uses the adjusted size, so an odd-sized window keeps its last column or row
		// outside the viewport.
		gl.glViewport(0, 0, iWidth, iHeight);
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.createGLU(gl).gluPerspective(m_flFOV,
				m_flAspectRatio, 0.5f, 500f);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
	
	/**
	 * Clamps to at least 2 and rounds odd sizes down to even: 0, 1 or a negative value becomes 2,
	 * 801 becomes 800, and 800 stays.
	 */
	public int minLengthAndEvenLength(int iSideLength) {
		if (iSideLength < 2) {
			iSideLength = 2;
		} else if (iSideLength % 2 != 0) {
			iSideLength--;
		}
		return iSideLength;
	}
	
	public void dispose(GLAutoDrawable glAutoDrawable) {
	}
	

}
