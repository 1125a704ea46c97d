/*
 * Draws one atom as a unit sphere that is translated to the atom's position and scaled to a radius
 * chosen by its render style, plus an optional text label above it. The radius is a fixed size, or
 * the element's covalent or van der Waals radius times a relative size, using the GRO radii when
 * the molecule came from a GRO file. update sets the active, selected and passive shader colours
 * from the element colour whenever the shaders are invalidated, and render activates one of them
 * by selection and activity. The sphere comes either from shared GLCore vertex and normal buffers
 * drawn as quad strips, or from a shared display list.
 */
package de.zenrinia.cosmovis.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmovis.core.GLCore;
import de.zenrinia.cosmovis.flat.Text2D;
import de.zenrinia.cosmovis.util.BuilderSettings;

public class ViewerAtom extends Atom{

	/**
	 * drawAtomWithDrawArrays derives strip offsets from these two counts, so they must describe
	 * the layout of GLCore.atomVertexBuffer.
	 */
	private int stacks = 10;
	private int slices = 22;
	private float relativeSize = 0.2f;
	/**
	 * Set in render and used both as the sphere scale and for the label's height offset.
	 */
	private float relativeRadius; 
	
	public ViewerAtom(String idChar, double x, double y, double z, float p_charge, int id, int buddy) {
		this(new de.zenrinia.cosmobasics.chemistry.Atom(idChar,x,y,z,id,p_charge, buddy));
	}

	public ViewerAtom(String idChar, double x, double y, double z, float p_charge, int id) {
		this(idChar,x,y,z,p_charge,id,1);
	}
	
	public ViewerAtom(String idChar, double x, double y, double z, float p_charge) {
		// The id defaults to the size of s_atoms plus one, e.g. 5 when four atoms are held.
		this(idChar,x,y,z,p_charge,s_atoms.size()+1);
	}
	
	public ViewerAtom(String idChar, double x, double y, double z) {
		this(idChar,x,y,z,0);
	}
	
	public ViewerAtom(Atom atom) {
		super(atom.getElement().getSymbol(),
				atom.getPosition()[0],
				atom.getPosition()[1],
				atom.getPosition()[2],
				atom.getCharge(),
				atom.getID(),
				atom.getHybridisation());
	}
	
	public ViewerAtom(BasicAtom atom) {
		super(atom);
	}
	
	public ViewerAtom(BasicAtom atom, boolean isGroFile) {
		super(atom);
	}


	@Override
	public void render(GL2 gl) {

			// activate shader
			if(isSelected())
				m_shaderSelected.activate(gl);
			else
				if(active)
					m_shaderActive.activate(gl);
				else
					m_shaderPassive.activate(gl);
			
		
		// Hydrogens are only rendered when enabled and not using a GRO file
		boolean renderStyleHidrogen = false;
		// The per-atom hydrogen setting wins when renderHAtomsCustomer is set; otherwise the
		// molecule-wide one applies.
		if (renderHAtomsCustomer)
			renderStyleHidrogen = renderHAtoms;
		else
			renderStyleHidrogen = ViewerMolecule.RENDER_HIDROGENS;

		// Because && binds tighter than ||, non-hydrogens always pass, and hydrogens pass only
		// when enabled and the molecule is not from a GRO file.
		if(renderStyleHidrogen && !ViewerMolecule.isGroFile || !getElement().getSymbol().equalsIgnoreCase("h")) {
		
			AtomRenderStyle ars = getUsedRenderStyle();
			
			if(ars.renderStyle != AtomRenderStyle.RENDER_INVISIBLE) {
				
				// Set the radius according to the element
				float xaRadius;
				float xaVdwRadius;
				if (ViewerMolecule.isGroFile) {
					xaRadius = atom.getElement().getRadiusGRO();
					xaVdwRadius = atom.getElement().getVdwRadiusGRO();
				}else{
					xaRadius = atom.getElement().getRadius();
					xaVdwRadius = atom.getElement().getVDWRadius(); 
				}	
				
				// Set the bounding box
				m_flRenderRadius = ars.renderStyle == AtomRenderStyle.RENDER_FIXED_SIZE ? ars.fixedSize :
					 ars.renderStyle == AtomRenderStyle.RENDER_RELATIVE_COVALENT_SIZE ? xaRadius * ars.relativeSize :
					 ars.renderStyle == AtomRenderStyle.RENDER_RELATIVE_VDW_SIZE	? xaVdwRadius * ars.relativeSize : 0;
				
				// The box is a cube of half-edge m_flRenderRadius centred on the atom.
				m_boundingBox.setBounds((float)atom.getPosition()[0] - m_flRenderRadius,
										(float)atom.getPosition()[1] - m_flRenderRadius,
										(float)atom.getPosition()[2] - m_flRenderRadius,
										(float)atom.getPosition()[0] + m_flRenderRadius,
										(float)atom.getPosition()[1] + m_flRenderRadius, 
										(float)atom.getPosition()[2] + m_flRenderRadius);
				 
	        	// An unknown style leaves relativeRadius at its previous value, although the
	        	// bounding box uses 0.
	        	switch (ars.renderStyle) {
				
				case AtomRenderStyle.RENDER_FIXED_SIZE:
					relativeRadius = ars.fixedSize;
					break;
					
				case AtomRenderStyle.RENDER_RELATIVE_COVALENT_SIZE:
					relativeRadius = xaRadius * ars.relativeSize;
					break;
					
				case AtomRenderStyle.RENDER_RELATIVE_VDW_SIZE:
					relativeRadius = xaVdwRadius * ars.relativeSize;
					break;

				}
	        	
				// Render the atoms
	        	m_fGeoInvalidated = false;
	        	
				if (CbConfiguration.IS_VBO_AVAILABLE) {
					renderAtomDrawArraysWithVBOs(gl);
				}else{
					renderAtomDisplayList(gl);
				}
				
				// render the label
				renderAtomLabel(gl);
			}			
		}
	}
		
	private void renderAtomLabel(GL2 gl){
		
		// Render the label if a label style is set or the atom is active
		gl.glDepthMask(false);
		if (getUsedLabelStyle().style != AtomLabelStyle.LABEL_NONE
				|| active) {
			gl.glDisable(GL2.GL_LIGHTING);

			// Draw a background box
			if (getUsedLabelStyle().background) {
				gl.glColor4fv(getUsedLabelStyle().colorBG, 0);

				// Retina displays use the big font; the label sits 1.3 radii above the centre
				// along z, e.g. 0.39 for radius 0.3.
				if (BuilderSettings.IS_RETINA)
					Text2D.writeBlank(gl, createLabel().length(),
							Text2D.TEXT2D_BIG, (float) atom.getPosition()[0], (float) atom
									.getPosition()[1], (float) atom.getPosition()[2]
									+ relativeRadius * 1.3f);
				else
					Text2D.writeBlank(gl, createLabel().length(),
							Text2D.TEXT2D_NORMAL, (float) atom.getPosition()[0], (float) atom
									.getPosition()[1], (float) atom.getPosition()[2]
									+ relativeRadius * 1.3f);
			}

			gl.glColor4fv(getUsedLabelStyle().colorFG, 0);

			if (BuilderSettings.IS_RETINA)
				Text2D.write(gl, createLabel(), Text2D.TEXT2D_BIG, (float) atom
						.getPosition()[0], (float) atom.getPosition()[1], (float) atom
						.getPosition()[2] + relativeRadius * 1.3f);
			else
				Text2D.write(gl, createLabel(), Text2D.TEXT2D_NORMAL, (float) atom
						.getPosition()[0], (float) atom.getPosition()[1], (float) atom
						.getPosition()[2] + relativeRadius * 1.3f);

			gl.glEnable(GL2.GL_LIGHTING);

		}
		gl.glDepthMask(true);
	}

	private void drawAtomWithDrawArrays(GL2 gl){
		// Each stack is one quad strip of (slices+1)*2 vertices, stored back to back; with 22
		// slices every strip has 46 vertices and stack i starts at 46i.
		int vertices = (slices + 1) * 2;
		for (int i = 0; i < stacks; i++) {
			int pos = i * (slices + 1) * 2;
			gl.glDrawArrays(GL2.GL_QUAD_STRIP, pos, vertices);
		}
	}
	
	@Override
	public void update(GL2 gl, long lIntervall) {
		AtomRenderStyle ars = getUsedRenderStyle();
		
		// The selected colour is each element colour channel times mask[2k] plus mask[2k+1], e.g.
		// 0.5*0.8+0.1 = 0.5; the passive shader is always black.
		if (m_fShaderInvalidated) {
			m_shaderActive.setColor(atom.getElement().getColorComponents()[0],
									atom.getElement().getColorComponents()[1],
									atom.getElement().getColorComponents()[2],
									1.0f);
			
			m_shaderSelected.setColor(  atom.getElement().getColorComponents()[0] * ars.selectionColorMask[0] + ars.selectionColorMask[1],
										atom.getElement().getColorComponents()[1] * ars.selectionColorMask[2] + ars.selectionColorMask[3],
										atom.getElement().getColorComponents()[2] * ars.selectionColorMask[4] + ars.selectionColorMask[5],
										1f);
			
			m_shaderPassive.setColor(0f, 0f, 0f, 1.0f);
			
			m_shaderActive.setSpecular(ars.specular);
			m_shaderSelected.setSpecular(ars.specular);
			m_shaderPassive.setSpecular(ars.specular);
			m_fShaderInvalidated = false;
		}
	}
	
	private void renderAtomDisplayList(GL2 gl){
		gl.glColor3f(atom.getElement().getColorComponents()[0], atom.getElement().getColorComponents()[1], atom.getElement().getColorComponents()[2]);
		// Push and pop keep the translation and scale local to this atom.
		gl.glPushMatrix();
		gl.glTranslated(atom.getPosition()[0], atom.getPosition()[1], atom.getPosition()[2]);
		gl.glScalef(relativeRadius, relativeRadius, relativeRadius);
		gl.glCallList(GLCore.atomDisplayList);
		gl.glPopMatrix();
		
	}
	private void renderAtomDrawArraysWithVBOs(GL2 gl){
					           	
	    // The pointers to the shared GLCore buffers are set again on every call before the strips
	    // are drawn.
	    gl.glVertexPointer(3, GL2.GL_FLOAT, 0, GLCore.atomVertexBuffer);
	    
	    gl.glNormalPointer(GL2.GL_FLOAT, 0, GLCore.atomNormalBuffer);

	    gl.glColor3f(atom.getElement().getColorComponents()[0], atom.getElement().getColorComponents()[1], atom.getElement().getColorComponents()[2]);
	    gl.glPushMatrix();
	    gl.glTranslated(atom.getPosition()[0], atom.getPosition()[1], atom.getPosition()[2]);
	    gl.glScalef(relativeRadius, relativeRadius, relativeRadius);
	    
									
	    drawAtomWithDrawArrays(gl);
	    gl.glPopMatrix();

	}
				
	@Override
	public void clean() {
		super.clean();
		
		// Releases the three shaders after the superclass cleanup.
		m_shaderActive.clean();
		m_shaderPassive.clean();
		m_shaderSelected.clean();
	}
}
