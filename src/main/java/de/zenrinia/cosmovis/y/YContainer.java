/*
 * Holds child components at positions relative to its own centre, draws and updates them after
 * itself, and routes mouse events to the topmost visible, enabled child under the pointer in that
 * child's local coordinates. Whenever children are added, removed or resized, arrange lets the
 * optional layout reposition them and then sizes the container to the bounding box of its
 * children. The container registers itself as a listener on each child, so a child's size change
 * re-arranges it, and the container's own resulting resize is passed on to its listeners.
 */
package de.zenrinia.cosmovis.y;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class YContainer extends YComponent implements YListener {
	/**
	 * Pairs a child with its centre position and an options value; equality is by component
	 * identity, so a temporary YChild can find the stored entry.
	 */
	class YChild {
		public YComponent	component;
		public int 						iPosX;
		public int 						iPosY;
		public int 						iOptions;

		public YChild(YComponent component0) {
			component	= component0;
		}
		
		public YChild(YComponent component0, int iOptions0, int iPosX0, int iPosY0) {
			component = component0;
			iOptions = iOptions0;
			iPosX = iPosX0;
			iPosY = iPosY0;
		}

		public boolean equals(Object o) {
			return !(o instanceof YChild) ? false : ((YChild)o).component == component;
		}
	}
	
	/**
	 * Entries are YChild objects; layouts read and write their positions directly.
	 */
	protected List m_children = Collections.synchronizedList(new ArrayList());
	
	/**
	 * Child that received the last click, so the release reaches it even if the pointer has since
	 * moved off it.
	 */
	private YChild 														m_clickedLast;
	/**
	 * Child currently under the pointer, used to send entered and left events when that changes.
	 */
	private YChild 														m_enteredLast;
	private YLayout 													m_layout;
	private YContainer 												m_parentContainer;
	
	public YContainer() {
		super(0, 0);
	}
	
	public void setLayout(YLayout layout) {
		m_layout = layout;
	}
	
	public void add(YComponent component) throws IllegalArgumentException {
		add(component, 0, 0, 0);
	}
	
	public void add(YComponent component, int iOptions) throws IllegalArgumentException {
		add(component, iOptions, 0, 0);
	}
	
	public void add(YComponent component, int iPosX, int iPosY) throws IllegalArgumentException {
		add(component, 0, iPosX, iPosY);
	}
	
	public void add(YComponent component, int iOptions, int iPosX, int iPosY) throws IllegalArgumentException {
		if(component == this) {
			throw new IllegalArgumentException("Containers may not be self-containing.");
		}
		
		// Cleared so the next mouseMoved sends a fresh entered event.
		m_enteredLast = null;
		
		// Lets resized() re-arrange this container when the child's size changes.
		component.addListener(this);
		m_children.add(new YChild(component, iOptions, iPosX, iPosY));
		arrange();
	}
	
	public void remove(YComponent component) {
		// Lookup key only; List.remove matches the stored entry through YChild.equals.
		YChild removed = new YChild(component);
		m_children.remove(removed);
		// equals returns false for null, so these checks leave the fields alone when nothing is
		// tracked.
		if(removed.equals(m_clickedLast)) {
			m_clickedLast = null;
		}
		if(removed.equals(m_enteredLast)) {
			m_enteredLast = null;
		}
		arrange();
	}
	
	private void setParentContainer(YContainer container) {
		m_parentContainer = container;
	}
	
	public void render(GL2 gl) {
		// Applies this container's zoom scale and colour first, so the children are drawn inside
		// the scaled frame.
		super.render(gl);
		
		for(int i = 0; i < m_children.size(); i++) {
			YChild child = (YChild)m_children.get(i);
			// Push and pop keep one child's translation from adding onto the next child's.
			gl.glPushMatrix();
			gl.glTranslatef(child.iPosX, child.iPosY, 0);
			// E.g. a container with alpha 0.5 and factor 1 makes a child of alpha 1 draw at 0.5.
			child.component.setAlphaFactor(getAlpha() * getAlphaFactor());
			child.component.render(gl);
			gl.glPopMatrix();
		}
	}
	
	public void update(GL2 gl, long lIntervall) {
		super.update(gl, lIntervall);
		
		for(int i = 0; i < m_children.size(); i++) {
			((YChild)m_children.get(i)).component.update(gl, lIntervall);
		}
	}
	
	public void mouseClicked(int iX, int iY) {
		super.mouseClicked(iX, iY);

		// A click on empty space sets this to null, so the following release reaches no child.
		m_clickedLast = getChildAt(iX, iY);
		if(m_clickedLast != null) {
			// Coordinates are made relative to the child's centre, e.g. a click at (50, 10) on a
			// child at (40, 0) arrives as (10, 10).
			m_clickedLast.component.mouseClicked(iX - m_clickedLast.iPosX, iY - m_clickedLast.iPosY);
		}
	}
	
	public void mouseReleased(int iX, int iY) {
		super.mouseReleased(iX, iY);
		
		if(m_clickedLast != null) {
			m_clickedLast.component.mouseReleased(iX - m_clickedLast.iPosX, iY - m_clickedLast.iPosY);
		}
		m_clickedLast = null;
	}
	
	public void mouseLeft(int iX, int iY) {
		super.mouseLeft(iX, iY);
		
		if(m_enteredLast != null) {
			m_enteredLast.component.mouseLeft(iX - m_enteredLast.iPosX, iY - m_enteredLast.iPosY);
		}
		m_enteredLast = null;
	}
	
	public void mouseMoved(int iX, int iY) {
		super.mouseMoved(iX, iY);
		
		// Moving onto a different child sends left to the old one and entered to the new one
		// before the move event; moving onto empty space sends only left.
		YChild moveIn = getChildAt(iX, iY);
		if(moveIn == null) {
			if(m_enteredLast != null) {
				m_enteredLast.component.mouseLeft(iX - m_enteredLast.iPosX, iY - m_enteredLast.iPosY);
				m_enteredLast = null;
			}
			return;
		}

		if(m_enteredLast != moveIn) {
			if(m_enteredLast != null) {
				m_enteredLast.component.mouseLeft(iX - m_enteredLast.iPosX, iY - m_enteredLast.iPosY);
				m_enteredLast = null;
			}
			m_enteredLast = moveIn;
			moveIn.component.mouseEntered(iX - moveIn.iPosX, iY - moveIn.iPosY);
		}
		moveIn.component.mouseMoved(iX - moveIn.iPosX, iY - moveIn.iPosY);
	}
	
	private YChild getChildAt(int iX, int iY) {
		//go backwards through the list since later children are rendered on top
		for(int i = m_children.size() - 1; i >= 0; i--) {
			YChild child = (YChild)m_children.get(i);
			// The bounds use strict inequalities, so a point exactly on an edge misses; hidden
			// (alpha 0) and disabled children are skipped.
			if(child.component.isVisible() && child.component.isEnabled() && iX > child.iPosX - child.component.getWidth() / 2 &&
					iX < child.iPosX + child.component.getWidth() / 2 &&
					iY > child.iPosY - child.component.getHeight() / 2 &&
					iY < child.iPosY + child.component.getHeight() / 2) {

				return child;
			}
		}
		return null;
	}
	
	public void delete(GL2 gl) {
		super.delete(gl);
		
		for(int i = 0; i < m_children.size(); i++) {
			((YChild)m_children.get(i)).component.delete(gl);
		}
	}
	
	public void init(GL2 gl) {
		super.init(gl);
		
		for(int i = 0; i < m_children.size(); i++) {
			((YChild)m_children.get(i)).component.init(gl);
		}
	}
	
	protected void arrange() {
		// With no children the container shrinks to 0 by 0 and the layout is not called.
		if(m_children.size() == 0) {
			setDimension(0, 0);
			return;
		}
		
		int iMinX = Integer.MAX_VALUE;
		int iMinY = Integer.MAX_VALUE;
		int iMaxX = Integer.MIN_VALUE;
		int iMaxY = Integer.MIN_VALUE;
		
		// The layout runs first so the bounding box is measured from the new positions.
		if(m_layout != null) {
			m_layout.arrange(this, m_children);
		}
		
		for(int i = 0; i < m_children.size(); i++) {
			// Each child spans its centre plus or minus half its outer size (integer division);
			// e.g. two children of width 40 at x = -30 and x = 30 give -50 to 50, a width of 100.
			if(((YChild)m_children.get(i)).iPosX - ((YChild)m_children.get(i)).component.getWidth() / 2 < iMinX) {
				iMinX = ((YChild)m_children.get(i)).iPosX - ((YChild)m_children.get(i)).component.getWidth() / 2;
			}
			if(((YChild)m_children.get(i)).iPosY - ((YChild)m_children.get(i)).component.getHeight() / 2 < iMinY) {
				iMinY = ((YChild)m_children.get(i)).iPosY - ((YChild)m_children.get(i)).component.getHeight() / 2;
			}
			if(((YChild)m_children.get(i)).iPosX + ((YChild)m_children.get(i)).component.getWidth() / 2 > iMaxX) {
				iMaxX = ((YChild)m_children.get(i)).iPosX + ((YChild)m_children.get(i)).component.getWidth() / 2;
			}
			if(((YChild)m_children.get(i)).iPosY + ((YChild)m_children.get(i)).component.getHeight() / 2 > iMaxY) {
				iMaxY = ((YChild)m_children.get(i)).iPosY + ((YChild)m_children.get(i)).component.getHeight() / 2;
			}
		}

		// Only the size is kept, not the box's offset from the origin.
		setDimension(iMaxX - iMinX, iMaxY - iMinY);
	}
	
	public void resized(YComponent source, int iWidth, int iHeight) {
		// Re-arranges only for events that come from this container's own children.
		if(m_children.contains(new YChild(source))) {
			arrange();
		}
	}
	
	/**
	 * Does nothing here; subclasses override it to react to child actions.
	 */
	public void action(YComponent source) {
		
	}
}
