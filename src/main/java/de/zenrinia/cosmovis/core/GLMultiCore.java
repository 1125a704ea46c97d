package de.zenrinia.cosmovis.core;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.glu.GLU;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The GLMultiCore class manages the OpenGL context in a viewport based
 * view. Classes which want to provide OpenGL rendering in a viewport based view
 * have to extend this class. The difference to the GLCore class is, that you
 * can add Renderables, Renderables2D etc. to different viewports.
 */
public class GLMultiCore extends GLCore {

    private int m_iViewportsX, m_iViewportsY;
    private int m_iViewportWidth, m_iViewportHeight;
    private float m_flViewportAspectRatio;
    /**
     * Holds one list per viewport, indexed x * m_iViewportsY + y. In a 2x3 grid, viewport x=1, y=2
     * is index 5.
     */
    private List[] m_renderables;
    private List[] m_renderables2D;
    private List[] m_pickables;
    private List[] m_pickables2D;
    /**
     * Holds every renderable across all viewports. update uses it so each object is updated once
     * per frame, not once per viewport.
     */
    private List m_renderablesAll;
    private List m_renderables2DAll;

    /**
     * Initializes the viewport configuration for this class.
     *
     * @param iViewportsX The number of viewports in X direction.
     * @param iViewportsY The number of viewports in Y direction.
     */
    public GLMultiCore(int iViewportsX, int iViewportsY) {
        m_iViewportsX = iViewportsX;
        m_iViewportsY = iViewportsY;

        // create the lists for the viewports
        m_renderables = new List[iViewportsX * iViewportsY];
        m_renderables2D = new List[iViewportsX * iViewportsY];
        m_pickables = new List[iViewportsX * iViewportsY];
        m_pickables2D = new List[iViewportsX * iViewportsY];
        for (int i = 0; i < (iViewportsX * iViewportsY); i++) {
            // The lists are synchronized because adds run later from queued callables, while
            // removeRenderableV(Renderable) changes the lists directly at call time.
            m_renderables[i] = Collections.synchronizedList(new LinkedList());
            m_renderables2D[i] = Collections.synchronizedList(new LinkedList());
            m_pickables[i] = Collections.synchronizedList(new ArrayList());
            m_pickables2D[i] = Collections.synchronizedList(new ArrayList());
        }

        // create the lists for the overall renderables
        m_renderablesAll = Collections.synchronizedList(new ArrayList());
        m_renderables2DAll = Collections.synchronizedList(new ArrayList());

        // The inherited lists point at viewport 0 from the start.
        setActiveViewport(0);
    }

    /**
     * Sets the active viewport associated with its renderables.
     *
     * @param iViewport The number of the active viewport.
     */
    private void setActiveViewport(int iViewport) {
        // Only references are swapped, not contents, so the superclass works directly on this
        // viewport's lists.
        super.m_renderables = m_renderables[iViewport];
        super.m_renderables2D = m_renderables2D[iViewport];
        super.m_pickables = m_pickables[iViewport];
        super.m_pickables2D = m_pickables2D[iViewport];
    }

    /**
     * @see GLCore#reshape(GLAutoDrawable, int, int, int, int)
     */
    public void reshape(GLAutoDrawable gLDrawable, int iX, int iY, int iWidth,
                        int iHeight) {
        iWidth = minLengthAndEvenLength(iWidth);
        iHeight = minLengthAndEvenLength(iHeight);

        super.reshape(gLDrawable, iX, iY, iWidth, iHeight);

        // calculate the viewport width and height for one viewport
        m_iViewportWidth = iWidth / m_iViewportsX;
        m_iViewportHeight = iHeight / m_iViewportsY;
        m_flViewportAspectRatio = (float) m_iViewportWidth
                / (float) m_iViewportHeight;
    }

    /**
     * @see GLCore#update(GL2)
     */
    public void update(GL2 gl) {

        // The pickable lists are not swapped. The renderable lists stay on the All lists until
        // render selects a viewport again.
        super.m_renderables = m_renderablesAll;
        super.m_renderables2D = m_renderables2DAll;
        super.update(gl);
    }

    /**
     * @see GLCore#render(GL2)
     */
    public void render(GL2 gl) {

        GLU glu = GLU.createGLU(gl);

        // for each viewport
        for (int x = 0; x < m_iViewportsX; x++) {
            for (int y = 0; y < m_iViewportsY; y++) {

                // set rendering to active viewport
                setActiveViewport(x * m_iViewportsY + y);
                // OpenGL puts the viewport origin at the bottom left, so y = 0 is the bottom row.
                gl.glViewport(m_iViewportWidth * x, m_iViewportHeight * y,
                        m_iViewportWidth, m_iViewportHeight);

                gl.glMatrixMode(GL2.GL_PROJECTION);
                gl.glLoadIdentity();
                // Each viewport gets its own projection, using its aspect ratio and near/far
                // planes of 0.5 and 500.
                glu.gluPerspective(m_flFOV, m_flViewportAspectRatio,
                        0.5f, 500.0f);
                gl.glMatrixMode(GL2.GL_MODELVIEW);
                gl.glLoadIdentity();

                // The superclass draws only the lists of the viewport made active above.
                super.render(gl);
            }
        }
    }

    /**
     * @see GLCore#requestPick(int, int)
     */
    public void requestPick(int iX, int iY) {
    }

    /**
     * @see GLCore#requestPick2D(int, int)
     */
    public void requestPick2D(int iX, int iY) {
    }

    /**
     * Adds a Renderable object to a viewport
     *
     * @param iViewport   The number of the viewport where to add the Renderable
     *                    object to.
     * @param renderable The Renderable object to add to the viewport.
     */
    public void addRenderableV(int iViewport, Renderable renderable) {
        // A null renderable is ignored, and so is a viewport number at or beyond the viewport
        // count.
        if (renderable == null || iViewport >= (m_iViewportsX * m_iViewportsY)) {
            return;
        }

        // Adding is deferred to a pre-render callable so init(gl) runs with a GL context. The
        // object appears only after the callable has run.
        addCallablePre(new Callable() {
            private int m_iViewport;
            private Renderable m_renderable;

            public Callable set(int iViewport, Renderable renderable) {
                m_iViewport = iViewport;
                m_renderable = renderable;
                return this;
            }

            public void action(GL2 gl) {
                m_renderable.init(gl);
                m_renderables[m_iViewport].add(m_renderable);
                m_renderablesAll.add(m_renderable);
            }
        }.set(iViewport, renderable));
    }

    /**
     * Adds a Renderable2D object to a viewport
     *
     * @param iViewport    The number of the viewport.
     * @param renderable2D The Renderable2D object to add to the viewport.
     */
    public void addRenderableV(int iViewport, Renderable2D renderable2D) {
        if (renderable2D == null || iViewport >= (m_iViewportsX * m_iViewportsY)) {
            return;
        }

        addCallablePre(new Callable() {
            private int m_iViewport;
            private Renderable2D m_renderable2D;

            public Callable set(int iViewport, Renderable2D renderable2D) {
                m_iViewport = iViewport;
                m_renderable2D = renderable2D;
                return this;
            }

            public void action(GL2 gl) {
                m_renderable2D.init(gl);
                m_renderables2D[m_iViewport].add(m_renderable2D);
                m_renderables2DAll.add(m_renderable2D);
            }
        }.set(iViewport, renderable2D));
    }

    /**
     * Adds a Renderable object to the lists of a certain viewport.
     *
     * @param iViewport     The viewport to add the Renderable to.
     * @param iPosition The index in the list where the Renderable is
     *                      inserted.
     * @param renderable    The Renderable object.
     */
    public void addRenderableV(int iViewport, int iPosition, Renderable renderable) {
        if (renderable == null || iViewport >= (m_iViewportsX * m_iViewportsY)) {
            return;
        }

        addCallablePre(new Callable() {
            private int m_iViewport;
            private int m_iPosition;
            private Renderable m_renderable;

            public Callable set(int iViewport, int iPosition, Renderable renderable) {
                m_iViewport = iViewport;
                m_iPosition = iPosition;
                m_renderable = renderable;
                return this;
            }

            public void action(GL2 gl) {
                m_renderable.init(gl);
                // If m_iPosition exceeds the list size when the callable runs, List.add throws.
                m_renderables[m_iViewport].add(m_iPosition, m_renderable);
                m_renderablesAll.add(m_renderable);
            }
        }.set(iViewport, iPosition, renderable));
    }

    /**
     * Adds a Renderable object to the lists of a certain Viewport.
     *
     * @param iViewport     The viewport to add the Renderable to.
     * @param iPosition The index in the list where the Renderable is
     *                      inserted.
     * @param renderable2D  The Renderable2D object.
     */
    public void addRenderableV(int iViewport, int iPosition, Renderable2D renderable2D) {
        if (renderable2D == null || iViewport >= (m_iViewportsX * m_iViewportsY)) {
            return;
        }

        {
            addCallablePre(new Callable() {
                private int m_iViewport;
                private int m_iPosition;
                private Renderable2D m_renderable2D;

                public Callable set(int iViewport, int iPosition, Renderable2D renderable2D) {
                    m_iViewport = iViewport;
                    m_iPosition = iPosition;
                    m_renderable2D = renderable2D;
                    return this;
                }

                public void action(GL2 gl) {
                    m_renderable2D.init(gl);
                    m_renderables2D[m_iViewport].add(m_iPosition, m_renderable2D);
                    m_renderables2DAll.add(m_renderable2D);
                }
            }.set(iViewport, iPosition, renderable2D));
        }
    }

    /**
     * Removes a Renderable object from a viewport.
     *
     * @param iViewport     The viewport from where to remove to Renderable.
     * @param renderable    The Renderable to remove.
     */
    public boolean removeRenderableV(int iViewport, Renderable renderable) {
        if (renderable == null || iViewport >= (m_iViewportsX * m_iViewportsY)) {
            return false;
        }

        // Unlike the 2D removal, this one runs immediately and calls no delete(gl). The return
        // value reflects only the viewport list.
        m_renderablesAll.remove(renderable);
        return m_renderables[iViewport].remove(renderable);
    }

    /**
     * Removes a Renderable2D object from a viewport.
     *
     * @param iViewport     The viewport from where to remove to Renderable2D.
     * @param renderable2D  The Renderable2D to remove.
     */
    public void removeRenderableV(int iViewport, Renderable2D renderable2D) {
        if (renderable2D == null || iViewport >= (m_iViewportsX * m_iViewportsY)) {
            return;
        }

        // The removal is queued as a post callable, so the object is still drawn in the current
        // frame.
        addCallablePost(new Callable() {
            private int m_iViewport;
            private Renderable2D m_renderable2D;

            public Callable set(int iViewport, Renderable2D renderable2D) {
                m_iViewport = iViewport;
                m_renderable2D = renderable2D;
                return this;
            }

            public void action(GL2 gl) {
                m_renderables2D[m_iViewport].remove(m_renderable2D);
                m_renderables2DAll.remove(m_renderable2D);
            }
        }.set(iViewport, renderable2D));
    }

    /**
     * Deletes the Renderable object in the OpenGL context.
     *
     * @param iViewport     The viewport of the Renderable.
     * @param renderable    The Renderable to delete in the OpenGL context.
     */
    public void deleteRenderableV(int iViewport, Renderable renderable) {
        if (renderable == null || iViewport >= (m_iViewportsX * m_iViewportsY)) {
            return;
        }

        // Frees only GL resources. The object stays in every list, and iViewport is only
        // range-checked.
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
}
