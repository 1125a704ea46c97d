/*
 * Draws a shaded straight line between two 3D points, projected onto x,y. rotate moves the current
 * endpoints step by step, while setRotationMatrix rebuilds them from the stored reference
 * endpoints and midpoint.
 */
package de.zenrinia.tmolex.ORGraphics;

import de.zenrinia.tmolex.ORMath.ORMatrix3D;
import de.zenrinia.tmolex.ORMath.ORVector3D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public class ORLine3D extends ORImage3D
{
    private ORVector3D start=new ORVector3D(); // positions of endpoints
    private ORVector3D end=new ORVector3D();

    /**
     * Unrotated reference endpoints. The setters and the two-point constructor refresh them
     * together with iniPosition.
     */
    private ORVector3D iniStart=new ORVector3D();
    private ORVector3D iniEnd=new ORVector3D();

    Line2D.Double line;
    private float width=0.3f;  // displayed width of the line


    public ORLine3D()
    {
    }

    public ORLine3D(ORVector3D startPoint, ORVector3D endPoint)
    {
      start = startPoint;
      end = endPoint;
      position = start.add_new(end.sub_new(start).mult_new(0.5)); 

      //store initial geometry
      iniStart = startPoint;
      iniEnd = endPoint;
      iniPosition = position;
    }


    /**
     * The midpoint uses the current end, which stays the zero vector until setEnd or the
     * constructor supplies one.
     */
    public void setStart(ORVector3D coord)
    {
      start=coord;
      position = start.add_new(end.sub_new(start).mult_new(0.5));

      //store initial geometry
      iniStart = start;
      iniPosition = position;
    }


    public void setEnd(ORVector3D coord)
    {
      end=coord;
      position = start.add_new(end.sub_new(start).mult_new(0.5));

      //store initial geometry
      iniEnd = end;
      iniPosition = position;
    }


    public void setWidth(float w)
    {
        width = w;
    }

    
    public ORVector3D[] getPoints()
    {
      return new ORVector3D[] {start, end};
    }

    /**
     * Unlike setRotationMatrix, this leaves rotationMatrix and the reference copies unchanged.
     */
    public void rotate(ORMatrix3D rot)
    {
      start = rot.mult(start);
      end = rot.mult(end);
      position = rot.mult(position);
    }


    public void setRotationMatrix(ORMatrix3D rot)
    {
        super.setRotationMatrix(rot);
        start = rot.mult(iniStart);
        end = rot.mult(iniEnd);
        position = rot.mult(iniPosition);
    }


    public void draw(Graphics2D gc)
    {
      float[] startXY = {(float)start.getPoint()[0],(float)start.getPoint()[1]};
      float[] endXY = {(float)end.getPoint()[0],(float)end.getPoint()[1]};
      
      line = new Line2D.Double(startXY[0],startXY[1],endXY[0],endXY[1]);
      // Unit normal of the projected segment: start (0,0) and end (0,2) give (2,0)/2 = (1,0).
      float x = -startXY[1]+endXY[1];
      float y = startXY[0]-endXY[0];
      float pp = (float)Math.sqrt(x*x+y*y);
      x /= pp;
      y /= pp;

      BasicStroke stroke = new BasicStroke(width);
      gc.setStroke(stroke);

      // Cyclic gradient from color to black over 0.4 of the width along that normal, shading
      // across the square-capped stroke.
      GradientPaint gradient = new GradientPaint(startXY[0],startXY[1],color,
      startXY[0]+0.4f*width*x,startXY[1]+0.4f*width*y, Color.black,true);
      gc.setPaint(gradient);
      gc.draw(line);   
    }
}
