/*
 * Draws a shaded segment between two 3D points, projected onto x,y, with an optional open V
 * arrowhead at the end point. rotate applies an incremental rotation to the current points and
 * accumulates it into rotationMatrix. setRotationMatrix instead rebuilds the current points from
 * the unrotated reference copies.
 */
package de.zenrinia.tmolex.ORGraphics;

import de.zenrinia.tmolex.ORMath.ORMatrix3D;
import de.zenrinia.tmolex.ORMath.ORVector3D;

import java.awt.BasicStroke;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

public class ORArrow3D extends ORImage3D
{
    private ORVector3D start=new ORVector3D(); // positions of endpoints
    private ORVector3D end=new ORVector3D();

    /**
     * Unrotated reference geometry. The two-point constructor, setStart and setEnd overwrite it
     * together with iniPosition.
     */
    private ORVector3D iniStart=new ORVector3D();
    private ORVector3D iniEnd=new ORVector3D();

    Line2D.Double line;
    private float width=0.1f;  // displayed width of the rod

    private boolean isArrow;



    public ORArrow3D()
    {
    }

    public ORArrow3D(ORVector3D startPoint, ORVector3D endPoint)
    {
      start = startPoint;
      end = endPoint;
      // Midpoint of the segment: start (0,0,0) and end (2,4,0) give (1,2,0).
      position = start.add_new(end.sub_new(start).mult_new(0.5)); 

      //store initial geometry
      iniStart = startPoint;
      iniEnd = endPoint;
      iniPosition = position;

      rotationMatrix.setUnit();

      isArrow = true;
    }


    /**
     * Uses the current end to find the midpoint. After the default constructor, end is the zero
     * vector.
     */
    public void setStart(ORVector3D coord)
    {
      start=coord;
      position = start.add_new(end.sub_new(start).mult_new(0.5));

      //store initial geometry
      iniStart = coord;
      iniPosition = position;
    }

    public ORVector3D getStart()
    {
        return start;
    }

    public void setEnd(ORVector3D coord)
    {
      end=coord;
      position = start.add_new(end.sub_new(start).mult_new(0.5));

      //store initial geometry
      iniEnd = coord;
      iniPosition = position;
    }

    public ORVector3D getEnd()
    {
        return end;
    }


    public void setWidth(float w)
    {
        width = w;
    }

    public void setArrow(boolean arrow)
    {
        isArrow = arrow;
    }

    public ORVector3D[] getPoints()
    {
      return new ORVector3D[] {start, end};
    }

    public void rotate(ORMatrix3D rot)
    {
      start = rot.mult(start);
      end = rot.mult(end);
      position = rot.mult(position);

      rotationMatrix = rot.mult(rotationMatrix);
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
      ORVector3D distVec = start.distance(end);
      double x0 = distVec.getPoint()[0];
      double y0 = distVec.getPoint()[1];
      double len = Math.sqrt(x0*x0+y0*y0);

      double x1 = start.getPoint()[0];
      double y1 = start.getPoint()[1];

      AffineTransform rotTrafo = new AffineTransform();
      // The arguments are m00,m10,m01,m11,m02,m12. They build a rotation whose cosine and sine
      // come from the normalised projected direction, then a shift to start, so local x runs along
      // the arrow. The endpoints must differ in x or y, or len is zero.
      rotTrafo.setTransform(x0/len,y0/len,-y0/len,x0/len,x1,y1);

      float[] startXY = {(float)start.getPoint()[0],(float)start.getPoint()[1]};
      float[] endXY = {(float)end.getPoint()[0],(float)end.getPoint()[1]};

      line = new Line2D.Double(startXY[0],startXY[1],endXY[0],endXY[1]);
      // Unit normal to the projected segment: start (0,0) and end (3,4) give (4,-3)/5 =
      // (0.8,-0.6).
      float x = -startXY[1]+endXY[1];
      float y = startXY[0]-endXY[0];
      float pp = (float)Math.sqrt(x*x+y*y);
      x /= pp;
      y /= pp;

      BasicStroke stroke = new BasicStroke(width,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
      gc.setStroke(stroke);

      // Cyclic gradient from color to its darker shade over 0.4 of the width along that normal,
      // repeating across the round-capped stroke.
      GradientPaint gradient = new GradientPaint(startXY[0],startXY[1],color,
      startXY[0]+0.4f*width*x,startXY[1]+0.4f*width*y, color.darker(),true);
      gc.setPaint(gradient);
      gc.draw(line);

      
      GeneralPath path = new GeneralPath();

      if (isArrow)
      {
          //create arrow head
          path.moveTo((float)(0.8f*len),-0.3f);
          path.lineTo((float)(1.0*len),0.0f);
          path.lineTo((float)(0.8f*len),0.3f);
      }

      // rotate and translate arrow end
      java.awt.Shape newPath = rotTrafo.createTransformedShape(path);
      gc.draw(newPath);

    }
}
