/*
 * Groups an ordered set of renderables into one selectable, transformable unit that draws a
 * bounding box around them. It behaves like EditableFragment without name, number, colour or atom
 * data. Render, init and delete visit each child before the group's own shaders and box. The box
 * is rebuilt lazily from the children's boxes after add or rotation, while translate and scale
 * move the cached box directly.
 */
package de.zenrinia.cosmobuild.concrete;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.geo.Transformable;
import de.zenrinia.cosmovis.geo.Transformation;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.Selectable;

import java.nio.FloatBuffer;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Selectable, three dimensional renderable object.
 * Objects of this class can be transformed or rendered
 * in one step.
 */
public class EditableGroup extends TreeSet<Renderable> implements Selectable, Renderable,
        Transformable {

    /**
     * Initialised at declaration, so every constructor, including the comparator one, gets these
     * objects.
     */
    private final SolidColor m_shader = new SolidColor(0.5f, 0.5f, 0.5f);
    private final SolidColor m_shaderHighlight = new SolidColor(0.5f, 1f, 0.5f);
    private final BoundingBox m_boundingBox = new BoundingBox(0f, 0f, 0f, 0f, 0f, 0f);

    private boolean m_fSelected;
    /**
     * Stale marker for m_boundingBox; set by add and rotate, and cleared only after render or
     * getBoundingBox rebuild the box.
     */
    private boolean m_fCalculateBB;

    /**
     * GroupComparator sets iteration order and also which renderables the TreeSet treats as
     * duplicates.
     */
    public EditableGroup() {
        this(new GroupComparator());
    }

    /**
     * Construct a new group with custom comparator.
     * @param comp a custom comparator
     */
    public EditableGroup(Comparator<Renderable> comp) {
        super(comp);
    }

    /**
     * Goes through add, so the box is flagged for rebuild; of elements that compare equal, only
     * the first is kept.
     */
    public EditableGroup(Renderable[] renderables) {
        this();
        for (int i = 0; i < renderables.length; i++) {
            this.add(renderables[i]);
        }
    }

    /**
     * Add a object to this set
     * @param s the object to put into the set
     * @return if the object was added
     */
    @Override
    public boolean add(Renderable s) {
        // The flag is set even when the element is rejected as a duplicate; this add is not final,
        // so an override that skips it leaves the box stale.
        m_fCalculateBB = true;

        return super.add(s);
    }

    /**
     * Get the renderable with a specific index.
     *
     * Returns null for a negative index or an empty set;
     * an index past the end yields the last renderable.
     *
     * @param number the index
     * @return the renderable
     */
    public Renderable getRenderable(int number) {
        if (number < 0) {
            return null;
        }
        // Linear walk in comparator order, e.g. index 0 is the first element, and index 10 in a
        // four-element group returns the fourth.
        Iterator<Renderable> iter = this.iterator();
        int index = 0;
        Renderable aRenderable = null;
        while (iter.hasNext()) {
            aRenderable = iter.next();
            if (index == number) {
                break;
            }
            index++;
        }

        return aRenderable;
    }

    public void calculateBB() {
        // Six floats per child; each child's getBoundingBox is called, which rebuilds a nested
        // group's stale box first.
        FloatBuffer vertices = Buffers.newDirectFloatBuffer(6 * this.size());
        for (Renderable r: this) {
            vertices.put(r.getBoundingBox().getVertices());
        }
        // Rewind so calculate reads from the first float.
        m_boundingBox.calculate(vertices.rewind());
    }

    public void setSelected(boolean fSelected) {
        m_fSelected = fSelected;
    }

    public boolean isSelected() {
        return m_fSelected;
    }

    /**
     * Children are drawn before the selection-dependent shader is activated and the group's box is
     * drawn.
     */
    public void render(GL2 gl) {
        for (Renderable r: this) {
            r.render(gl);
        }

        if (m_fSelected) {
            m_shaderHighlight.activate(gl);
        } else {
            m_shader.activate(gl);
        }

        // Rebuilding here rather than in add means many adds cost one rebuild.
        if (m_fCalculateBB) {
            this.calculateBB();
            m_fCalculateBB = false;
        }

        m_boundingBox.render(gl);
    }

    /*
     * Updates all Renderable Objects of this group.
     */
    public void update(GL2 gl, long lIntervall) {
        // Only forwards; the group keeps no state of its own that changes over time.
        for (Renderable r: this) {
            r.update(gl, lIntervall);
        }
    }

    /**
     * Same lazy rebuild as render, for callers outside drawing.
     */
    public BoundingBox getBoundingBox() {
        if (m_fCalculateBB) {
            this.calculateBB();
            m_fCalculateBB = false;
        }
        return m_boundingBox;
    }

    /**
     * Children first, then the group's shaders and box; delete follows the same order.
     */
    public void init(GL2 gl) {
        for (Renderable r: this) {
            r.init(gl);
        }

        m_shader.init(gl);
        m_shaderHighlight.init(gl);
        m_boundingBox.init(gl);
    }

    public void delete(GL2 gl) {
        for (Renderable r: this) {
            r.delete(gl);
        }

        m_shader.delete(gl);
        m_shaderHighlight.delete(gl);
        m_boundingBox.delete(gl);
    }

    @Override
    public String toString() {
        // Counts every element in the set by copying it into an array.
        return "Group (" + this.toArray().length + " objects)";
    }

    public EditableGroup transform(Transformation transformation) {
        transformation.apply(this);
        return this;
    }

    public EditableGroup scale(float flFactor) {
        return this.scale(flFactor, flFactor, flFactor);
    }

    /**
     * Only Transformable children move; the cached box is shifted by the same amount and not
     * flagged for rebuild.
     */
    public EditableGroup translate(float flX, float flY, float flZ) {
        for (Renderable r: this) {
            if (r instanceof Transformable) {
                ((Transformable) r).translate(flX, flY, flZ);
            }
        }
        m_boundingBox.translate(flX, flY, flZ);

        return this;
    }

    /**
     * The box is scaled in step with the children, again without marking it stale.
     */
    public EditableGroup scale(float flX, float flY, float flZ) {
        for (Renderable r: this) {
            if (r instanceof Transformable) {
                ((Transformable) r).scale(flX, flY, flZ);
            }
        }

        m_boundingBox.scale(flX, flY, flZ);

        return this;
    }

    /**
     * The box is not rotated; flagging it makes render or getBoundingBox rebuild it from the
     * rotated children.
     */
    public EditableGroup rotate(float flPitch, float flYaw, float flRoll) {
        for (Renderable r: this) {
            if (r instanceof Transformable) {
                ((Transformable) r).rotate(flPitch, flYaw, flRoll);
            }
        }

        m_fCalculateBB = true;
        return this;
    }

    /**
     * Axis-angle variant with the same box handling.
     */
    public EditableGroup rotate(float flAX, float flAY, float flAZ, float flAngle) {
        for (Renderable r: this) {
            if (r instanceof Transformable) {
                ((Transformable) r).rotate(flAX, flAY, flAZ, flAngle);
            }
        }

        m_fCalculateBB = true;
        return this;
    }
}
