package de.zenrinia.cosmovis.concrete;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmovis.core.GLCore;
import de.zenrinia.cosmovis.flat.Text2D;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.GeoVectorHelper;

import java.nio.FloatBuffer;

public class ViewerBond extends Bond {

	protected boolean bondRenderTwoColor = false;

	protected int stacks = 10;

	protected int slices = 22;

	private GeoVectorHelper geoVectorHelper;

	private FloatBuffer vertices = Buffers.newDirectFloatBuffer(6);

	private FloatBuffer movedVertices = Buffers.newDirectFloatBuffer(6);

	private FloatBuffer angles = Buffers.newDirectFloatBuffer(3);

	private FloatBuffer anglesForReflectedMoved = Buffers.newDirectFloatBuffer(2);

	private FloatBuffer directionVectorCoords = Buffers.newDirectFloatBuffer(3);

	private FloatBuffer shortVectorCoords = Buffers.newDirectFloatBuffer(3);

	public ViewerBond(BasicAtom atom0, BasicAtom atom1, int iType) {
		this(new de.zenrinia.cosmobasics.chemistry.Bond(atom0, atom1, iType));
	}

	/**
	 * Constructor especially for .gro files. Sets whether or not the bond is read from a .gro
	 * file.
	 *
	 * @param atom0 first atom of the bond
	 * @param atom1 second atom of the bond
	 * @param isGROFile whether or not the bond is read from a .gro file
	 */
	public ViewerBond(BasicAtom atom0, BasicAtom atom1, boolean isGROFile) {
		this(new de.zenrinia.cosmobasics.chemistry.Bond(atom0, atom1, 1, isGROFile));
		bond.setGroFile(isGROFile);

		// special case for bonds in .gro files: thin size and a fixed default render style
		getUsedRenderStyle().solidSize = 0.005f;
		setRenderStyleDefault(BondRenderStyle.RENDER_SOLID_ATOMCOLOR);
	}

	public ViewerBond(BasicAtom atom0, BasicAtom atom1) {
		this(atom0, atom1, 1);
	}

	//
	// Creating a new ViewerBond from a existing core bond
	//
	public ViewerBond(BasicBond bond) {
		this(bond, null, null);
	}

	public ViewerBond(BasicBond bond, Atom atom0, Atom atom1) {
		super(bond);
		this.bond = bond;
		// copy render and label styles
		m_renderStyle = s_renderStyle.clone();
		m_labelStyle = s_labelStyle.clone();

		m_fUseCustomRenderStyle = false;
		m_fUseCustomLabelStyle = false;

		m_aflDirection = new float[3];

		m_aflCenter = new float[3];

		m_aflRelativeCenter = new float[3];

		// The given atoms are used only when both are present. Otherwise the bond's own atoms are
		// kept or wrapped.
		if (atom0 != null && atom1 != null) {

			setAtom0(atom0);
			setAtom1(atom1);
		} else {
			// wrap the bond's own atoms if they are not yet viewer atoms
			if (getAtom0() != null && !(getAtom0() instanceof Atom)) {
				setAtom0(new Atom(getAtom0()));
			}
			if (getAtom1() != null && !(getAtom1() instanceof Atom)) {
				setAtom1(new Atom(getAtom1()));
			}
		}

		// atom0 is used as the start point of the bond direction
		attach(getAtom0(), getAtom1());

		// Requires both atoms to be non-null at this point. The bounding box below also reads both
		// positions.
		calcBondDirection();

		// bounding box spanning both atoms
		m_boundingBox = new BoundingBox((float) getAtom0().getPosition()[0], (float) getAtom0().getPosition()[1],
				(float) getAtom0().getPosition()[2], (float) getAtom1().getPosition()[0],
				(float) getAtom1().getPosition()[1], (float) getAtom1().getPosition()[2]);

		// initialize shaders
		m_shaderActive0 = new SolidColor(1.0f, 1.0f, 1.0f);
		m_shaderActive1 = new SolidColor(1.0f, 1.0f, 1.0f);
		m_shaderPassive0 = new SolidColor(1.0f, 1.0f, 1.0f);
		m_shaderPassive1 = new SolidColor(1.0f, 1.0f, 1.0f);
		m_shaderHighlight0 = new SolidColor(1.0f, 1.0f, 1.0f);
		m_shaderHighlight1 = new SolidColor(1.0f, 1.0f, 1.0f);

	}

	@Override
	public void render(GL2 gl) {
		boolean renderStyleHidrogen = false;
		// A per-bond setting overrides the molecule-wide hydrogen flag.
		if (renderHAtomsCustomer) {
			renderStyleHidrogen = renderHAtoms;
		} else {
			renderStyleHidrogen = ViewerMolecule.RENDER_HIDROGENS;
		}
		// do not draw the bond if it involves a hydrogen and hydrogens are hidden
		if (renderStyleHidrogen
				|| (!((ViewerAtom) getAtom0()).getElement().getSymbol().equalsIgnoreCase("h")
						&& !((ViewerAtom) getAtom1()).getElement().getSymbol().equalsIgnoreCase("h"))) {

			// Style 6 hides both the bond and its label.
			if (getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_INVISIBLE) {
				// not render anything
			} else {
				// Styles 0 to 2 draw lines. All other styles draw cylinders.
				if ((getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_LINE
						|| getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_LINE_ATOMCOLOR
						|| getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE)) {
					prepareRenderLine(gl);
				} else {
					drawBond(gl);
				}
				renderBondLabel(gl);
			}
		}
	}

	private void drawBond(final GL2 gl) {
		// Always 1 here, so the divisions by atomProportion in drawBond leave values unchanged.
		int atomProportion = 1;
		// Type 4 draws one full-width centered cylinder plus a narrow one shifted up. Type 6 draws
		// only one narrow centered cylinder.
		if (bond.getType() == BasicBond.TYPE_TRIPLE) {
			drawBond(gl, this.bond, 0, 3, atomProportion);
			drawBond(gl, this.bond, 1, 3, atomProportion);
			drawBond(gl, this.bond, -1, 3, atomProportion);
		} else {
			if (bond.getType() == BasicBond.TYPE_DOUBLE) {
				drawBond(gl, this.bond, -1, 2, atomProportion);
				drawBond(gl, this.bond, 1, 2, atomProportion);
			} else {
				if (bond.getType() == BasicBond.TYPE_AROMATIC) {
					drawBond(gl, this.bond, 0, 1, atomProportion);
					drawBond(gl, this.bond, 1, 3, atomProportion);

				} else {
					if (bond.getType() == 6) {
						drawBond(gl, this.bond, 0, 3, atomProportion);
					} else {
						drawBond(gl, this.bond, 0, 1, atomProportion);
					}
				}
			}
		}
	}

	private void drawBond(GL2 gl, BasicBond bond, int position, int wideType, int atomProportion) {

		if (CbConfiguration.IS_VBO_AVAILABLE) {
			gl.glVertexPointer(3, GL2.GL_FLOAT, 0, GLCore.bondVertexBuffer);
			gl.glNormalPointer(GL2.GL_FLOAT, 0, GLCore.bondNormalBuffer);
		} else {
			// Without VBOs this gray is the default. Styles 4 and 5 replace it with element colors
			// below.
			gl.glColor3f(0.6f, 0.6f, 0.6f);
		}

		// Transform and scale the direction the bond
		gl.glPushMatrix();

		gl.glTranslatef((float) getAtom0().getPosition()[0] / atomProportion,
				(float) getAtom0().getPosition()[1] / atomProportion, (float) getAtom0().getPosition()[2] / atomProportion);

		// Chooses the rotation axes by the signs of the direction's x and y, because the two
		// angles are applied the same way in every quadrant and only the axis signs change. When x
		// or y is exactly 0, the first matching branch wins.
		if (getDirectionVectorCoords().get(0) >= 0.0f && getDirectionVectorCoords().get(1) >= 0.0f) {
			gl.glRotatef(getAnglesForReflectedMoved().get(0), -1.0f, 0.0f, 0.0f);
			gl.glRotatef(getAnglesForReflectedMoved().get(1), 0.0f, 1.0f, 0.0f);
		} else if (getDirectionVectorCoords().get(0) >= 0.0f && getDirectionVectorCoords().get(1) <= 0.0f) {
			gl.glRotatef(getAnglesForReflectedMoved().get(0), 1.0f, 0.0f, 0.0f);
			gl.glRotatef(getAnglesForReflectedMoved().get(1), 0.0f, 1.0f, 0.0f);
		} else if (getDirectionVectorCoords().get(0) <= 0.0f && getDirectionVectorCoords().get(1) >= 0.0f) {
			gl.glRotatef(getAnglesForReflectedMoved().get(0), -1.0f, 0.0f, 0.0f);
			gl.glRotatef(getAnglesForReflectedMoved().get(1), 0.0f, -1.0f, 0.0f);
		} else {
			gl.glRotatef(getAnglesForReflectedMoved().get(0), 1.0f, 0.0f, 0.0f);
			gl.glRotatef(getAnglesForReflectedMoved().get(1), 0.0f, -1.0f, 0.0f);
		}

		float newBondLength;
		float wideProp;
		float prop = .2f;
		// Multi-cylinder bonds use thinner cylinders. Both width and offset are chosen here
		// because they must fit together so the cylinders do not overlap.
		if (wideType == 3) {
			wideProp = 0.40f;
			prop = 0.45f;
		} else if (wideType == 2) {
			wideProp = 0.50f;
			prop = 0.15f;
		} else {
			wideProp = 1.0f;
		}

		// For .gro files the width is a fixed 0.1 and atomProportion is not used. The length is
		// always the unscaled bond length, so the cylinder spans atom0 to atom1.
		if (ViewerMolecule.isGroFile) {

			newBondLength = getM_flLength();
			gl.glScalef(0.1f * wideProp, 0.1f * wideProp, newBondLength);
		} else {
			newBondLength = getM_flLength() / atomProportion;
			gl.glScalef((1.0f / atomProportion) * wideProp, (1.0f / atomProportion) * wideProp, newBondLength);
		}
		// The offset is applied after glScalef, so it is in scaled units. A triple bond shifts by
		// 0.45 * 0.4 = 0.18 (0.018 for .gro files).
		if (position == -1) {
			gl.glTranslatef(0.0f, prop * (-1.0f), 0.0f);
		} else if (position == 1) {
			gl.glTranslatef(0.0f, prop, 0.0f);
		}

		// Draw the bond
		if (CbConfiguration.IS_VBO_AVAILABLE) {
			drawBondWithDrawArrays(gl, bond.getAtom0().getElement().getColorComponents(),
					bond.getAtom1().getElement().getColorComponents());
		} else {
			if (getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_SOLID_ATOMCOLOR
					|| getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_SOLID_ATOMCOLOR_RELATIVE) {
				// The whole length is drawn first in atom1's color.
				gl.glColor3f(bond.getAtom1().getElement().getColorComponents()[0],
						bond.getAtom1().getElement().getColorComponents()[1],
						bond.getAtom1().getElement().getColorComponents()[2]);
				gl.glCallList(GLCore.bondDisplayList);

				// Same-element bonds skip the second draw, since both halves would have the same
				// color.
				if (!bond.getAtom0().getElement().getSymbol().toLowerCase()
						.equals(bond.getAtom1().getElement().getSymbol().toLowerCase())) {
					gl.glColor3f(bond.getAtom0().getElement().getColorComponents()[0],
							bond.getAtom0().getElement().getColorComponents()[1],
							bond.getAtom0().getElement().getColorComponents()[2]);
					// draw the first half slightly wider in the color of atom0
					gl.glScalef(1.01f, 1.01f, 0.5f);
					gl.glCallList(GLCore.bondDisplayList);
				}

			} else {
				gl.glCallList(GLCore.bondDisplayList);
			}
		}
		gl.glPopMatrix();

	}

	//
	// RenderBondLabel
	//
	private void renderBondLabel(GL2 gl) {
		// render only if there's a known style
		if (getUsedLabelStyle().style != BondLabelStyle.LABEL_NONE) {

			// The label is drawn only when both atoms are active. Lighting is switched off so the
			// text color is not shaded, then switched back on.
			if (((ViewerAtom) getAtom0()).isActive() && ((ViewerAtom) getAtom1()).isActive()) {
				// disable lighting while drawing the text
				gl.glDisable(GL2.GL_LIGHTING);

				if (getUsedLabelStyle().background) {
					gl.glColor4fv(getUsedLabelStyle().colorBG, 0);

					// The background blank is sized by the label's character count and uses the
					// same font size as the text.
					if (BuilderSettings.IS_RETINA) {
						Text2D.writeBlank(gl, createLabel().length(), Text2D.TEXT2D_BIG, m_aflCenter[0],
								m_aflCenter[1], m_aflCenter[2]);
					} else {
						Text2D.writeBlank(gl, createLabel().length(), Text2D.TEXT2D_NORMAL, m_aflCenter[0],
								m_aflCenter[1], m_aflCenter[2]);
					}
				}
				gl.glColor4fv(getUsedLabelStyle().colorFG, 0);
				if (BuilderSettings.IS_RETINA) {
					Text2D.write(gl, createLabel(), Text2D.TEXT2D_BIG, m_aflCenter[0], m_aflCenter[1], m_aflCenter[2]);
				} else {
					Text2D.write(gl, createLabel(), Text2D.TEXT2D_NORMAL, m_aflCenter[0], m_aflCenter[1], m_aflCenter[2]);
				}
				// end light system
				gl.glEnable(GL2.GL_LIGHTING);
			}
		}
	}

	//
	// PrepareRenderLine
	//
	private void prepareRenderLine(GL2 gl) {
		// the first line is always drawn
		renderLine(gl);

		// Stipple is enabled after the first line, so only the second line is dashed. It is
		// switched off before any third line.
		if (bond.getType() == BasicBond.TYPE_AROMATIC) {
			gl.glEnable(GL2.GL_LINE_STIPPLE);
		}

		// if we have a triple bond, or a double, do second
		if (bond.getType() == BasicBond.TYPE_DOUBLE || bond.getType() == BasicBond.TYPE_TRIPLE
				|| bond.getType() == BasicBond.TYPE_AROMATIC) {
			// calc offset
			if (m_aflDirection[0] > 0.1f) {
				// translate in direction "up" and render again
				gl.glTranslatef(0, getUsedRenderStyle().solidSize, 0);
				renderLine(gl);
				gl.glTranslatef(0, -(getUsedRenderStyle().solidSize), 0);
			} else {
				// translate in direction "right" and render again
				gl.glTranslatef(getUsedRenderStyle().solidSize, 0, 0);
				renderLine(gl);
				gl.glTranslatef(-(getUsedRenderStyle().solidSize), 0, 0);
			}
		}
		if (bond.getType() == BasicBond.TYPE_AROMATIC) {
			gl.glDisable(GL2.GL_LINE_STIPPLE);
		}

		// only in case its a triple bond, render the third one
		if (bond.getType() == BasicBond.TYPE_TRIPLE) {
			// calc offset
			if (m_aflDirection[0] > 0.1f) {
				// translate in direction "down" and render again
				gl.glTranslatef(0, -(getUsedRenderStyle().solidSize), 0);
				renderLine(gl);
				// dont forget to reverse translate always
				gl.glTranslatef(0, getUsedRenderStyle().solidSize, 0);
			} else {
				// translate in direction "left" and render again
				gl.glTranslatef(-(getUsedRenderStyle().solidSize), 0, 0);
				renderLine(gl);
				// dont forget to reverse translate always
				gl.glTranslatef(getUsedRenderStyle().solidSize, 0, 0);
			}
		}
	}

	/**
	 * Draws the cylinders that form a bond by using glDrawArrays().
	 *
	 * @param gl
	 * @param colorComponents0
	 * @param colorComponents1
	 */
	private void drawBondWithDrawArrays(final GL2 gl, final float[] colorComponents0,
			final float[] colorComponents1) {

		// Each stack is one quad strip of (slices + 1) * 2 vertices (46 with 22 slices). Strip i
		// starts at i * 46, so GLCore.bondVertexBuffer must hold stacks * 46 = 460 vertices,
		// stored stack after stack.
		int vertices = (slices + 1) * 2;
		for (int i = 0; i < stacks; i++) {

			if (getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_SOLID_ATOMCOLOR) {
				// Integer halving, so with 10 stacks, stacks 0 to 4 take atom0's color. With an
				// odd count, atom1 gets the extra stack.
				if (i < stacks / 2) {
					gl.glColor3f(colorComponents0[0], colorComponents0[1], colorComponents0[2]);
				} else {
					gl.glColor3f(colorComponents1[0], colorComponents1[1], colorComponents1[2]);
				}
			} else if (getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_SOLID_ATOMCOLOR_RELATIVE) {
				// calculate ratio for color
				float flRelation = getAtom0().getElement().getRadius()
						/ (getAtom0().getElement().getRadius() + getAtom1().getElement().getRadius());

				// The color boundary follows the radius ratio. With radii 0.3 and 0.6 the ratio is
				// 1/3, so with 10 stacks, stacks 0 to 3 get atom0's color. If both radii are 0 the
				// ratio is NaN, the comparison is always false, and the whole bond takes atom1's
				// color.
				if (i < (stacks) * flRelation) {
					gl.glColor3f(colorComponents0[0], colorComponents0[1], colorComponents0[2]);
				} else {
					gl.glColor3f(colorComponents1[0], colorComponents1[1], colorComponents1[2]);
				}
			} else {
				gl.glColor3f(0.6f, 0.6f, 0.6f);

			}
			int pos = i * (slices + 1) * 2;
			gl.glDrawArrays(GL2.GL_QUAD_STRIP, pos, vertices);
		}
	}

	@Override
	public void update(GL2 gl, long lIntervall) {
		// generate shaders
		if (m_fShaderInvalidated) {
			// Styles 0 and 3 color both halves with the style color. All other styles use the
			// colors of the two elements.
			if (getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_LINE
					|| getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_SOLID) {
				m_shaderActive0.setColor(getUsedRenderStyle().color[0], getUsedRenderStyle().color[1],
						getUsedRenderStyle().color[2], 1.0f);
				m_shaderActive1.setColor(getUsedRenderStyle().color[0], getUsedRenderStyle().color[1],
						getUsedRenderStyle().color[2], 1.0f);
			} else {
				m_shaderActive0.setColor(getAtom0().getElement().getColorComponents()[0],
						getAtom0().getElement().getColorComponents()[1], getAtom0().getElement().getColorComponents()[2],
						1.0f);
				m_shaderActive1.setColor(getAtom1().getElement().getColorComponents()[0],
						getAtom1().getElement().getColorComponents()[1], getAtom1().getElement().getColorComponents()[2],
						1.0f);
			}
			m_shaderPassive0.setColor(0.0f, 0.0f, 0.0f, 1.0f);
			m_shaderPassive1.setColor(0.0f, 0.0f, 0.0f, 1.0f);
			// Each highlight channel is active * mask[even] + mask[odd]. For example, with mask
			// 0.5 and 0.5, a channel of 0.2 becomes 0.6. This reads the active colors, so it must
			// run after they are set.
			m_shaderHighlight0.setColor(
					m_shaderActive0.getColor()[0] * getUsedRenderStyle().selectionColorMask[0]
							+ getUsedRenderStyle().selectionColorMask[1],
					m_shaderActive0.getColor()[1] * getUsedRenderStyle().selectionColorMask[2]
							+ getUsedRenderStyle().selectionColorMask[3],
					m_shaderActive0.getColor()[2] * getUsedRenderStyle().selectionColorMask[4]
							+ getUsedRenderStyle().selectionColorMask[5],
					1.0f);
			m_shaderHighlight1.setColor(
					m_shaderActive1.getColor()[0] * getUsedRenderStyle().selectionColorMask[0]
							+ getUsedRenderStyle().selectionColorMask[1],
					m_shaderActive1.getColor()[1] * getUsedRenderStyle().selectionColorMask[2]
							+ getUsedRenderStyle().selectionColorMask[3],
					m_shaderActive1.getColor()[2] * getUsedRenderStyle().selectionColorMask[4]
							+ getUsedRenderStyle().selectionColorMask[5],
					1.0f);
			m_shaderActive0.setSpecular(getUsedRenderStyle().specular);
			m_shaderActive1.setSpecular(getUsedRenderStyle().specular);
			m_shaderPassive0.setSpecular(getUsedRenderStyle().specular);
			m_shaderPassive1.setSpecular(getUsedRenderStyle().specular);
			m_shaderHighlight0.setSpecular(getUsedRenderStyle().specular);
			m_shaderHighlight1.setSpecular(getUsedRenderStyle().specular);
			// finish shader generation
			m_fShaderInvalidated = false;
		}

		// check if geometry has been invalidated
		if (m_fGeoInvalidated) {
			// bond renderables
			if (m_renderable0 != null) {
				m_renderable0.delete(gl);
			}
			if (m_renderable1 != null) {
				m_renderable1.delete(gl);
			}
			// mark as done
			m_fGeoInvalidated = false;
		}

		// update renderables, no mather what they represent
		if (m_renderable0 != null) {
			m_renderable0.update(gl, lIntervall);
		}
		if (m_renderable1 != null) {
			m_renderable1.update(gl, lIntervall);
		}
	}

	/**
	 * Calculates the length of the bond and the vectors and angles used to orient it.
	 */
	protected void calcBondDirection() {
		if (getAtom0() != null && getAtom1() != null) {
			float flX0 = (float) getAtom0().getPosition()[0];
			float flY0 = (float) getAtom0().getPosition()[1];
			float flZ0 = (float) getAtom0().getPosition()[2];
			float flX1 = (float) getAtom1().getPosition()[0];
			float flY1 = (float) getAtom1().getPosition()[1];
			float flZ1 = (float) getAtom1().getPosition()[2];

			// Distance is computed in float from the double positions.
			m_flLength = (float) Math.sqrt((flX0 - flX1) * (flX0 - flX1) + (flY0 - flY1) * (flY0 - flY1)
					+ (flZ0 - flZ1) * (flZ0 - flZ1));

			// calculate Angles and rotations
			vertices.clear();
			vertices.put(flX0);
			vertices.put(flY0);
			vertices.put(flZ0);
			vertices.put(flX1);
			vertices.put(flY1);
			vertices.put(flZ1);
			// The buffer was filled by relative puts, so it is rewound for GeoVectorHelper to read
			// from index 0.
			vertices.rewind();

			geoVectorHelper = new GeoVectorHelper(vertices);

			// These helper buffers replace the ones allocated at construction. Only vertices is
			// reused between calls.
			movedVertices = geoVectorHelper.getMovedVertices();
			movedVertices.rewind();

			angles = geoVectorHelper.getAngles();
			angles.rewind();

			anglesForReflectedMoved = geoVectorHelper.getAnglesForReflectedToMovedVector();
			anglesForReflectedMoved.rewind();

			// This is not rewound. drawBond reads it only by absolute index, so its position does
			// not matter.
			directionVectorCoords = geoVectorHelper.getVectorCoords();

			shortVectorCoords = geoVectorHelper.getBasisBondCoords(m_flLength);
			shortVectorCoords.rewind();

		}
	}

	/**
	 * Gets the rotation angles to reflect a vector to a previously selected moved vector (geoVectorHelper.getAnglesForReflectedToMovedVector())
	 */
	public FloatBuffer getAnglesForReflectedMoved() {
		return anglesForReflectedMoved;
	}

	/**
	 * Sets the rotation angles to reflect a vector to a previously selected moved vector (geoVectorHelper.getAnglesForReflectedToMovedVector())
	 *
	 * @param anglesForReflectedMoved
	 */
	public void setAnglesForReflectedMoved(FloatBuffer anglesForReflectedMoved) {
		this.anglesForReflectedMoved = anglesForReflectedMoved;
	}

	/**
	 * Get the direction vector between two atoms that constitute a bond.
	 */
	public FloatBuffer getDirectionVectorCoords() {
		return directionVectorCoords;
	}

	/**
	 * Set the direction vector between two atoms that constitute a bond.
	 *
	 * @param directionVectorCoords
	 */
	public void setDirectionVectorCoords(FloatBuffer directionVectorCoords) {
		this.directionVectorCoords = directionVectorCoords;
	}

	/**
	 * A simple (atomic unit) vector oriented in same direction than the direction vector between two atoms
	 */
	public FloatBuffer getShortVectorCoords() {
		return shortVectorCoords;
	}

	/**
	 * Sets a simple (atomic unit) vector oriented in same direction than the direction vector between two atoms
	 *
	 * @param shortVectorCoords
	 */
	public void setShortVectorCoords(FloatBuffer shortVectorCoords) {
		this.shortVectorCoords = shortVectorCoords;
	}

	/**
	 * Get the bond's direction
	 */
	public float[] getM_aflDirection() {
		return m_aflDirection;
	}

	/**
	 * Sets the bond's direction
	 *
	 * @param m_aflDirection
	 */
	public void setM_aflDirection(float[] m_aflDirection) {
		this.m_aflDirection = m_aflDirection;
	}

	/**
	 * Get the bond's length
	 */
	public float getM_flLength() {
		return m_flLength;
	}

	/**
	 * Sets the bond's length
	 *
	 * @param m_flLength
	 */
	public void setM_flLength(float m_flLength) {
		this.m_flLength = m_flLength;
	}

	/**
	 * Free all resources
	 */
	@Override
	public void clean() {
		super.clean();

		// clean shaders
		m_shaderActive0.clean();
		m_shaderActive1.clean();
		m_shaderPassive0.clean();
		m_shaderPassive1.clean();
		m_shaderHighlight0.clean();
		m_shaderPassive0.clean();
		m_shaderHighlight1.clean();
	}
}
