/*
 * Holds an ordered set of renderables and treats them as one selectable, transformable object with
 * a bounding box drawn around them, plus a display name, number, colour and atom array. Render,
 * init and delete visit every child before the fragment's own shaders and box are handled, while
 * update only forwards to the children. The box is rebuilt lazily from the children's boxes: add
 * and both rotations mark it stale, and the next render or getBoundingBox recomputes it. Translate
 * and scale move the cached box directly instead.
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

import java.awt.Color;
import java.nio.FloatBuffer;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Selectable, three dimensional renderable fragment.
 * Objects of this class can be transformed or rendered
 * together with all renderables they contain.
 */
public class EditableFragment extends TreeSet<Renderable> implements Selectable, Renderable,
        Transformable {

    /**
     * Activated just before the bounding box is drawn while the fragment is not selected.
     */
    private final SolidColor m_shader;
    /**
     * Takes the place of m_shader while m_fSelected is true.
     */
    private final SolidColor m_shaderHighlight;
    /**
     * Starts with all six bounds at zero and is overwritten by calculateBB.
     */
    private final BoundingBox m_boundingBox;

    private boolean m_fSelected;
    /**
     * Marks m_boundingBox as stale; set by add and both rotate methods, and cleared by render and
     * getBoundingBox after they recompute; a direct calculateBB call leaves it set.
     */
    private boolean m_fCalculateBB;

    /**
     * Stored and returned as given; nothing else in this class reads it, and it is separate from
     * the renderables held in the set.
     */
    private EditableAtom[] editableAtoms;

    /**
     * Display name, number and colour of this fragment.
     */
    private String fragmentName = "F";
    /**
     * Stays -1 until setFragmentNumber is called, which also rewrites fragmentName.
     */
    private Integer fragmentNumber = -1;
    /**
     * Only stored and returned; render does not use it.
     */
    private Color fragmentColor;

    /**
     * The comparator decides both iteration order and which renderables count as duplicates, since
     * a TreeSet drops an element that compares equal to one it already holds.
     */
    public EditableFragment() {
        this(new GroupComparator());
    }

    /**
     * The given name stays only until setFragmentNumber is called, which replaces it.
     */
    public EditableFragment(String fName) {
        this(new GroupComparator());
        setFragmentName(fName);
    }

    /**
     * Construct a new fragment with custom comparator.
     * @param comp a custom comparator
     */
    public EditableFragment(Comparator<Renderable> comp) {
        super(comp);
        // These are set up on the GL side only when init is called.
        m_shader = new SolidColor(0.5f, 0.5f, 0.5f);
        m_shaderHighlight = new SolidColor(0.5f, 1f, 0.5f);
        m_boundingBox = new BoundingBox(0f, 0f, 0f, 0f, 0f, 0f);
    }

    /**
     * Each element goes through the overridden add, so the box is marked stale; elements the
     * comparator treats as equal collapse to the first one, and a null array throws
     * NullPointerException.
     */
    public EditableFragment(Renderable[] renderables) {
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
    public final boolean add(Renderable s) {
        // Set before the insert and even when the set rejects a duplicate; the method is final, so
        // a subclass cannot skip setting this flag.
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
        // Walks in comparator order: with three elements, number 1 stops on the second, while
        // number 7 runs off the end and returns the third, the last one assigned.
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
        // Sized for six floats per child; an empty set gives a zero-length buffer.
        FloatBuffer vertices = Buffers.newDirectFloatBuffer(6 * this.size());
        for (Renderable r: this) {
            // Uses each child's own getBoundingBox, so a nested EditableFragment or EditableGroup
            // rebuilds its own stale box here first.
            vertices.put(r.getBoundingBox().getVertices());
        }
        // Rewind so calculate reads from the first float.
        m_boundingBox.calculate(vertices.rewind());
    }

    @Override
    public void setSelected(boolean fSelected) {
        m_fSelected = fSelected;
    }

    @Override
    public boolean isSelected() {
        return m_fSelected;
    }

    /**
     * Children are drawn first; the shader picked by selection state is activated afterwards,
     * right before the box is drawn.
     */
    @Override
    public void render(GL2 gl) {
        for (Renderable r: this) {
            r.render(gl);
        }

        if (m_fSelected) {
            m_shaderHighlight.activate(gl);
        } else {
            m_shader.activate(gl);
        }

        // Rebuilding here instead of in add folds a series of adds or rotations into one rebuild
        // at the next render or getBoundingBox.
        if (m_fCalculateBB) {
            this.calculateBB();
            m_fCalculateBB = false;
        }

        m_boundingBox.render(gl);
    }

    /*
     * Updates all Renderable Objects of this fragment.
     */
    @Override
    public void update(GL2 gl, long lIntervall) {
        // Only children are updated; the fragment itself keeps no time-based state.
        for (Renderable r: this) {
            r.update(gl, lIntervall);
        }
    }

    /**
     * Same lazy rebuild as render, so callers outside drawing also see a box covering all current
     * children.
     */
    @Override
    public BoundingBox getBoundingBox() {
        if (m_fCalculateBB) {
            this.calculateBB();
            m_fCalculateBB = false;
        }
        return m_boundingBox;
    }

    /**
     * Children are initialised before the fragment's own shaders and box; delete follows the same
     * order.
     */
    @Override
    public void init(GL2 gl) {
        for (Renderable r: this) {
            r.init(gl);
        }

        m_shader.init(gl);
        m_shaderHighlight.init(gl);
        m_boundingBox.init(gl);
    }

    @Override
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
        // toArray copies the set only to count it, so the count covers every element, whatever
        // kind of renderable it is.
        return "Fragment " + this.getFragmentName() + " " + this.getFragmentNumber() + " (" + this.toArray().length + " atoms)";
    }

    /**
     * Hands the fragment to the Transformation and returns it for chaining.
     */
    @Override
    public EditableFragment transform(Transformation transformation) {
        transformation.apply(this);
        return this;
    }

    @Override
    public EditableFragment scale(float flFactor) {
        // One factor is applied to all three axes, e.g. 2 becomes scale(2, 2, 2).
        return this.scale(flFactor, flFactor, flFactor);
    }

    /**
     * Only Transformable children move; the cached box is shifted by the same offset instead of
     * being rebuilt.
     */
    @Override
    public EditableFragment translate(float flX, float flY, float flZ) {
        for (Renderable r: this) {
            if (r instanceof Transformable) {
                ((Transformable) r).translate(flX, flY, flZ);
            }
        }
        m_boundingBox.translate(flX, flY, flZ);

        return this;
    }

    /**
     * The cached box is scaled alongside the children rather than recomputed, and the stale flag
     * is not set.
     */
    @Override
    public EditableFragment scale(float flX, float flY, float flZ) {
        for (Renderable r: this) {
            if (r instanceof Transformable) {
                ((Transformable) r).scale(flX, flY, flZ);
            }
        }

        m_boundingBox.scale(flX, flY, flZ);

        return this;
    }

    /**
     * The box itself is not rotated; it is marked stale so it is rebuilt from the rotated
     * children's boxes on next use.
     */
    @Override
    public EditableFragment rotate(float flPitch, float flYaw, float flRoll) {
        for (Renderable r: this) {
            if (r instanceof Transformable) {
                ((Transformable) r).rotate(flPitch, flYaw, flRoll);
            }
        }
        
        m_fCalculateBB = true;
        return this;
    }

    /**
     * Axis-angle form, with the same box handling as the three-angle rotate.
     */
    @Override
    public EditableFragment rotate(float flAX, float flAY, float flAZ, float flAngle) {
        for (Renderable r: this) {
            if (r instanceof Transformable) {
                ((Transformable) r).rotate(flAX, flAY, flAZ, flAngle);
            }
        }
        
        m_fCalculateBB = true;
        return this;
    }

    public EditableAtom[] getEditableAtoms() {
        return editableAtoms;
    }

    /**
     * Keeps the caller's array itself, so later changes to it show through getEditableAtoms.
     */
    public void setEditableAtoms(EditableAtom[] editableAtoms) {
        this.editableAtoms = editableAtoms;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public Integer getFragmentNumber() {
        return fragmentNumber;
    }

    /**
     * Overwrites any name set earlier; a null number throws NullPointerException when
     * resetFragmentName unboxes it.
     */
    public void setFragmentNumber(Integer fragmentNumber) {
        this.fragmentNumber = fragmentNumber;
        
        resetFragmentName(fragmentNumber);
    }

    public Color getFragmentColor() {
        return fragmentColor;
    }

    public void setFragmentColor(Color fragmentColor) {
        this.fragmentColor = fragmentColor;
    }

    /**
     * Pads to two digits behind an F: 7 gives F07 and 42 gives F42, while 150 gives 150 with no
     * prefix; -1 falls into the first branch and gives F0-1.
     */
    private void resetFragmentName(Integer fragmentNumber) {
        String newName = new String("F");
        
        if (fragmentNumber.intValue() < 10){
            fragmentName = newName + "0" + this.fragmentNumber;
        } else if((fragmentNumber.intValue() > 9) && (fragmentNumber.intValue() <100)) {
            fragmentName = newName + this.fragmentNumber;
        } else if(fragmentNumber.intValue() > 99) {
            fragmentName = String.valueOf(this.fragmentNumber);
        }
    }
}
