package de.zenrinia.cosmovis.y;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import de.zenrinia.cosmovis.shader.Texture2D;

/** Stylish (rounded) button. Makes use of actionPerformed events
  */
public class YButton extends YContainer
{
	/** Default YButton border
	  */
	public static class YButtonBorder extends YBorder
	{
        private static GLUT m_glut = new GLUT(); // glut
		// is the button pressed?
		private boolean m_fInverted;
		// display image of the button
		private Texture2D m_textureCap;
                private Texture2D m_textureMid;

		/**
		 * Creates a button border
		 *
		 * @param parent The component to which this border belongs. The
		 * component's width and height determine the size of the border.
		 */
		public YButtonBorder(YComponent parent)
		{
			// Sizes come from the parent's insets at construction time. Example: an inset width of
			// 100 and height of 40 give a horizontal size of 25 + 25 = 50 and a vertical size of
			// 10.
			super(parent, (int) (parent.getInsetWidth() * 0.25F + parent.getInsetHeight() * 0.625F), (int) (parent
					.getInsetHeight() * 0.25F));

			m_textureCap = new Texture2D(YButton.class.getResource("resources/button_line_cap_round.png"));
			m_textureMid = new Texture2D(YButton.class.getResource("resources/button_line_mid.png"));
		}

		@Override
		public void init(GL2 gl)
		{
			m_textureCap.init(gl);
			m_textureMid.init(gl);
		}

		@Override
		public void delete(GL2 gl)
		{
			m_textureCap.delete(gl);
			m_textureMid.delete(gl);
		}

        @Override
        public void render(GL2 gl)
        {
            // The middle quad spans ±0.75 of the inset width and height around the origin. With
            // width 100 and height 40 that is x ±75 and y ±30.
            m_textureMid.activate(gl);

            if(m_fInverted)
            {
                // GL_CURRENT_BIT saves the current color, so glPopAttrib at the end undoes the
                // pressed tint. The negative scale mirrors the geometry through the origin.
                gl.glPushAttrib(GL2.GL_CURRENT_BIT);
            	gl.glColor4f(0.6f, 0.6f, 1.0f, 1.0f);
                gl.glScaled(-1, -1, -1);
            }
            gl.glBegin(GL2.GL_QUADS);
                gl.glTexCoord2f(0.0f, 0.0f);
                gl.glVertex2f(-m_parent.getInsetWidth() * 0.75f,  m_parent.getInsetHeight() * 0.75f);
                gl.glTexCoord2f(0.0f, 1.0f);
                gl.glVertex2f(-m_parent.getInsetWidth() * 0.75f, -m_parent.getInsetHeight() * 0.75f);
                gl.glTexCoord2f(1.0f, 1.0f);
                gl.glVertex2f( m_parent.getInsetWidth() * 0.75f, -m_parent.getInsetHeight() * 0.75f);
                gl.glTexCoord2f(1.0f, 0.0f);
                gl.glVertex2f( m_parent.getInsetWidth() * 0.75f,  m_parent.getInsetHeight() * 0.75f);
            gl.glEnd();

            m_textureCap.activate(gl);

            if(m_fInverted)
            {
                gl.glColor4f(0.6f, 0.6f, 1.0f, 1.0f);
            }

            gl.glBegin(GL2.GL_QUADS);
            //left cap
                gl.glTexCoord2f(0.95f, 0.0f);
                // Each cap extends 0.75 * 0.625 of the inset height beyond the middle quad. For
                // height 40 that is 18.75, reaching x = ±93.75.
                gl.glVertex2f(
                        -m_parent.getInsetWidth() * 0.75f - m_parent.getInsetHeight() * 0.75f * 0.625f,
                         m_parent.getInsetHeight() * 0.75f);
                gl.glTexCoord2f(0.95f, 1.0f);
                gl.glVertex2f(
                        -m_parent.getInsetWidth() * 0.75f - m_parent.getInsetHeight() * 0.75f * 0.625f,
                        -m_parent.getInsetHeight() * 0.75f);
                gl.glTexCoord2f(0.15f, 1.0f);
                gl.glVertex2f(-m_parent.getInsetWidth() * 0.75f, -m_parent.getInsetHeight() * 0.75f);
                gl.glTexCoord2f(0.15f, 0.0f);
                gl.glVertex2f(-m_parent.getInsetWidth() * 0.75f,  m_parent.getInsetHeight() * 0.75f);

            //right cap
                gl.glTexCoord2f(0.15f, 0.0f);
                // The right cap uses the texture columns in reverse order, so it mirrors the left
                // cap. Both caps use only columns 0.15 to 0.95.
                gl.glVertex2f( m_parent.getInsetWidth() * 0.75f,  m_parent.getInsetHeight() * 0.75f);
                gl.glTexCoord2f(0.15f, 1.0f);
                gl.glVertex2f( m_parent.getInsetWidth() * 0.75f, -m_parent.getInsetHeight() * 0.75f);
                gl.glTexCoord2f(0.95f, 1.0f);
                gl.glVertex2f(
                         m_parent.getInsetWidth() * 0.75f + m_parent.getInsetHeight() * 0.75f * 0.625f,
                        -m_parent.getInsetHeight() * 0.75f);
                gl.glTexCoord2f(0.95f, 0.0f);
                gl.glVertex2f(
                         m_parent.getInsetWidth() * 0.75f + m_parent.getInsetHeight() * 0.75f * 0.625f,
                         m_parent.getInsetHeight() * 0.75f);
            gl.glEnd();
            if(m_fInverted)
            {
            	gl.glPopAttrib();
                // Scaling by -1 a second time restores the matrix. It must stay paired with the
                // scale applied when pressed, or each pressed frame would leave the matrix
                // flipped.
                gl.glScaled(-1, -1, -1);
            }
        }

		/**
		 * Change button's "pressed" state
		 *
		 * @param fInverted
		 *            Is button pressed?
		 */
		public void setInverted(boolean fInverted)
		{
			m_fInverted = fInverted;
		}
	}

	// label for the text of this button
	private final YLabel m_label;
	// is the button currently pressed?
	private boolean m_fPressed;

	/** Creates a button with center alignment, border and given text
	 *
	 * @param strLabel The text that will be shown on this button
	 */
	public YButton(String strLabel)
	{
		m_label = new YLabel(strLabel);
		setLayout(new YLineLayout(0));
		add(m_label);
		// The border is created last; its size uses this button's insets as they are at that
		// moment.
		setBorder(new YButtonBorder(this));
	}

	/** Changes the label's text
	 *
	 * @param strText New label text
	 */
	public void setText(String strText)
	{
		m_label.setText(strText);
	}

	/** Gets the label's text
	 *
	 * @return Current label text
	 */
	public String getText()
	{
		return m_label.getText();
	}

	/** Changes the button pressed state
	 *
	 * @param fPressed Pressed state: is the button currently pressed?
	 */
	public void setPressed(boolean fPressed)
	{
		m_fPressed = fPressed;
		// The border draws the pressed state, so both are kept in step here.
		getBorder().setInverted(fPressed);
	}

	/** Gets the button pressed state
	 * @return Is the button pressed?
	 */
	public boolean isPressed()
	{
		return m_fPressed;
	}

	/** Sets the border of this button
	 * @param border New border
	 */
	@Override
	public void setBorder(YBorder border)
	{
		// Any other border type is ignored, which keeps the cast in getBorder valid.
		if(!(border instanceof YButtonBorder))
		{
			return;
		}
		super.setBorder(border);
	}

	/** Returns the border of this button
	 * @return Currently set border
	 */
	@Override
	public YButtonBorder getBorder()
	{
		// The cast relies on setBorder accepting only YButtonBorder.
		return (YButtonBorder) super.getBorder();
	}

	/** Called whenever the mouse is clicked on this button
	 */
	@Override
	public void mouseClicked(int iX, int iY)
	{
		super.mouseClicked(iX, iY);
		setPressed(true);
	}

	/** Called whenever the mouse is relased from this button
	 */
	@Override
	public void mouseReleased(int iX, int iY)
	{
		super.mouseReleased(iX, iY);
		setPressed(false);

		// clicked?
		if(iX > -this.getWidth() / 2 && iX < this.getWidth() / 2 && iY > -this.getHeight() / 2 && iY < this.getHeight() / 2)
		{
			signal();
			fireActionEvent();
		}
	}

	/** Called whenever the mouse enters this button
	 */
	@Override
	public void mouseEntered(int iX, int iY)
	{
		super.mouseEntered(iX, iY);
		// The highlight fades in over 150 and out over 500, so it appears faster than it
		// disappears.
		fadeHighlight(0.3f, 150);
	}

	/** Called whenever the mouse leaves this button
	 */
	@Override
	public void mouseLeft(int iX, int iY)
	{
		super.mouseLeft(iX, iY);
		fadeHighlight(0.0f, 500);
	}

	/** Initializes this button (transfered to its child components)
	  * @param gl OpenGL context
	  */
	@Override
	public void init(GL2 gl)
	{
		super.init(gl);
		// The label is initialised here explicitly, after the container itself.
		m_label.init(gl);
	}

	/** Deletes this button (transfered to its child components)
	  * @param gl OpenGL context
	  */
	@Override
	public void delete(GL2 gl)
	{
		super.delete(gl);
		m_label.delete(gl);
	}

	/** toString method for debugging purposes
	 */
	@Override
	public String toString()
	{
		// The hash code tells apart buttons that show the same text.
		return "YButton '" + m_label.getText() + "' (" + hashCode() + ")";
	}
}
