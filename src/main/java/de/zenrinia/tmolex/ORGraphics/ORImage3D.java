package de.zenrinia.tmolex.ORGraphics;

import de.zenrinia.tmolex.ORMath.ORMatrix3D;
import de.zenrinia.tmolex.ORMath.ORVector3D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public abstract class ORImage3D implements Comparable
{
  protected ORVector3D position=new ORVector3D();	// position of the objects in 3D space
	protected ORVector3D iniPosition=new ORVector3D();
	protected boolean show=true;
	protected boolean yMirror=false;//this boolean indicates, that the y-axis of the image is not the same as the axis of the JPanel where it will be drawn. This is for instance the case using the Graphics.drawImage method, that takes also Images with a different origin in the upper left corner
	protected Color color=Color.black;	// standard color of the objects
	protected Color activeColor=Color.red;

	protected String label=new String();
  protected ORDrawable associatedObject;       // to indicate that, for instance, the image belongs to an atom for displaying the atomNumber etc.

  protected ORMatrix3D rotationMatrix=new ORMatrix3D();

	public ORImage3D()
	{
		rotationMatrix.setUnit();
	}

	/**
	 * Unlike the no-argument constructor, this one does not call setUnit on rotationMatrix.
	 */
	public ORImage3D(ORVector3D pos)
	{
		position=pos;
	}


	public void setColor(Color col)
	{
		color=col;
	}


  public void setActiveColor(Color col)
	{
		activeColor=col;
	}


	public void setPosition(ORVector3D pos)
	{
		position=pos;
	}


	public ORVector3D getPosition()
	{
		return position;
	}


	public void setLabel(String str)
	{
		label=str;
	}


	public String getLabel()
	{
		return label;
	}


  public void setAssociatedObject(ORDrawable obj)
  {
	    associatedObject = obj;
  }


  public ORDrawable getAssociatedObject()
  {
	    return associatedObject;
  }


  /**
   * Delegates to associatedObject, which must be set before this or isActive is called.
   */
  public void setActive(boolean activ) 
	{
	  associatedObject.setActive(activ);
	}


	public boolean isActive()
	{
		  return associatedObject.isActive();
	}


	public void setShow(boolean bool)
	{
		show=bool;
	}

	public void setYMirror(boolean bool)
	{
		yMirror=bool;
	}

	public boolean isShown()
	{
		return show;
	}

  
  public void setRotationMatrix(ORMatrix3D rot)
  {
    rotationMatrix = rot;
  }


	public abstract void rotate(ORMatrix3D rot);

	public abstract void draw(Graphics2D gc);


	public boolean contains(Point2D point)
	{
		return false;
	}


	public boolean intersects(Rectangle2D rec)
	{
		return false;
	}


	/**
	 * Orders images by z coordinate, ascending, so sorting gives a depth order. Equal z returns 0.
	 */
	public int compareTo(ORImage3D object2)
	{
		if (position.getPoint()[2]<object2.getPosition().getPoint()[2])
			return -1;
		else if (position.getPoint()[2]>object2.getPosition().getPoint()[2])
			return 1;
		else
			return 0;
	}

  /**
   * Needed for the raw Comparable interface. Anything that is not an ORImage3D causes a
   * ClassCastException.
   */
  public int compareTo(Object object)
  {
	  return compareTo((ORImage3D) object);
  }

}
