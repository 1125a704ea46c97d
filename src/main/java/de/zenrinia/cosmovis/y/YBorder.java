package de.zenrinia.cosmovis.y;

import com.jogamp.opengl.GL2;

/** YBorder is used to define a rectangular/round border around a component */
public abstract class YBorder
{
	// the component containing this border
	protected YComponent m_parent;
	/**
	 * Both sizes are set only in the constructor of this class, so they keep the values computed
	 * from the parent at that time.
	 */
	protected int m_iHSize;
	protected int m_iVSize;

	/**
	 * Creates the border
	 *
	 * @param iHSize
	 *            Horizontal size of the border
	 * @param iVSize
	 *            Vertical size of the border
	 */
	public YBorder(YComponent parent, int iHSize, int iVSize)
	{
		m_parent = parent;
		m_iHSize = iHSize;
		m_iVSize = iVSize;
	}

	/**
	 * Gets the horizontal size of border
	 *
	 * @return horizontal border size
	 */
	int getHSize()
	{
		return m_iHSize;
	}

	/**
	 * Gets the vertical size of the border
	 *
	 * @return vertical border size
	 */
	int getVSize()
	{
		return m_iVSize;
	}

	/**
	 * Renders the border
	 */
	abstract void render(GL2 gl);

	/**
	 * init, update and delete do nothing by default. Subclasses that hold GL resources override
	 * init and delete.
	 */
	void init(GL2 gl)
	{
	}

	void update(GL2 gl, long lIntervall)
	{
	}

	void delete(GL2 gl)
	{
	}
}
