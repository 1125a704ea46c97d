/*
 * Draws a labelled open arc around a point, as a scene element whose position follows rotations.
 * The arc's frame is a square centred on the position's projected x,y, so only the radius and the
 * angular extent shape it.
 */
package de.zenrinia.tmolex.ORGraphics;

import de.zenrinia.tmolex.ORMath.ORMatrix3D;
import de.zenrinia.tmolex.ORMath.ORVector3D;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class Angle3D extends ORImage3D
{
  /**
   * Zero means unset. The first draw then takes the radius from the position vector's length and
   * keeps it.
   */
  private float radius = 0.0f;
  private Arc2D.Double angle = new Arc2D.Double();
  private GradientPaint gradient;
  private ORString3D label3D = new ORString3D();

  public Angle3D()
  {
    label3D.setScale(false);
    color = Color.GREEN;
  }
  public Angle3D(ORVector3D pos)
  {
    super(pos);
    label3D.setScale(false);
    color = Color.GREEN;
  }

  public void setRadius(double rad)
  {
    radius = (float)rad;
  }

  public void setExtend(double extend)
  {
    // Converts radians to the degrees Arc2D expects, so Math.PI/2 gives a 90-degree extent. The
    // start angle stays at 0.
    angle.setAngleExtent(extend*180.0/Math.PI);
  }

  public void rotate(ORMatrix3D rot)
  {
    position = rot.mult(position);
  }


  public void draw(Graphics2D gc)
  {
    if (radius==0.0f)
      if (position!=null)
      {
        radius = (float)position.length();
      }

    // Top-left corner of the bounding square: a position at (5,3) with radius 2 gives (3,1) and a
    // 4-by-4 frame.
    float[] origin = {(float)(position.getPoint()[0]-radius) ,(float)(position.getPoint()[1]-radius)};

    angle.setFrame(origin[0],origin[1],2.0f*radius,2.0f*radius);
    angle.setArcType(Arc2D.OPEN);
    float x0 = origin[0]+radius;
    float y0 = origin[1]+radius;
    float x1 = x0+1.6f*radius;
    float y1 = y0+1.6f*radius;
    Color iniColor = color;
    // Acyclic gradient from the arc colour at the centre to white 1.6 radii away along both axes.
    gradient = new GradientPaint(x0,y0,iniColor,
    x1,y1,Color.white,false);

    gc.setPaint(gradient);
    gc.draw(angle);

    label3D.setString(label);
    label3D.setPosition(getPosition());
    if (!label.equals(""))
      label3D.draw(gc);

  }

  public boolean contains(Point2D point)
  {
		return angle.contains(point);
	}

	public boolean intersects(Rectangle2D rec)
	{
		return angle.intersects(rec);
	}
}
