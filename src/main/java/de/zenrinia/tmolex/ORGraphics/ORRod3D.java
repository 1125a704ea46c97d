/*
 * Draws a rod between two 3D points, projected onto x,y, as a filled rectangle whose fill blends
 * from one end colour to the other. The label sits at the midpoint, and the long sides get a red
 * outline when the rod is active. draw rebuilds the rod shape on every call and keeps it, so
 * contains tests against the most recent draw.
 */
package de.zenrinia.tmolex.ORGraphics;

import de.zenrinia.tmolex.ORMath.ORMatrix3D;
import de.zenrinia.tmolex.ORMath.ORVector3D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class ORRod3D extends ORImage3D
{
	private ORVector3D start=new ORVector3D();	// positions of rod in 3D space
	private ORVector3D end=new ORVector3D();

	/**
	 * End colours for the gradient. setAtomColors must run before draw, since GradientPaint
	 * rejects null colours.
	 */
	private Color cAtom1; // colors at the two ends of the rod gradient
	private Color cAtom2;

	private Shape rod;
	private ORString3D label3D=new ORString3D();

	Line2D.Double line;
	/**
	 * Static, so setWidth changes the thickness of every rod, including rods already built.
	 */
	private static float width=0.3f;


	public ORRod3D()
	{
      label3D.setScale(false);
	}


	public ORRod3D(ORVector3D startPoint, ORVector3D endPoint)
	{
		start=startPoint;
		end=endPoint;
		position=start.add_new(end.sub_new(start).mult_new(0.5));

		label3D.setScale(false);
	}


	/**
	 * Does not recompute position, so the label and depth ordering keep the old midpoint until
	 * setOffsets runs.
	 */
	public void setStart(ORVector3D coord)
	{
		start=coord;
	}


	public void setEnd(ORVector3D coord)
	{
		end=coord;
	}

  public void setOffsets(double startValue, double endValue)
  {
      // Moves start along distVec by startValue and moves end against it by endValue, both as 3D
      // lengths, then re-centres position. With a distVec of length 4 and offsets 1 and 0.5, start
      // shifts by a quarter of distVec and end by an eighth. Each call works from the current
      // ends, so repeated calls keep shortening the rod.
      ORVector3D distVec = start.distance(end);
      double len = distVec.length();

      start = start.add_new(distVec.mult_new(startValue/len));

      end = end.sub_new(distVec.mult_new(endValue/len));

      position = start.add_new(end.sub_new(start).mult_new(0.5));

  }


	public static void setWidth(float w)
	{
			width = w;
	}

    public static float getWidth()
    {
        return width;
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
	}


    public void setAtomColors(Color cAtom1, Color cAtom2)
    {
        this.cAtom1 = cAtom1;
        this.cAtom2 = cAtom2;
    }


	//OBSOLETE
	public void draw_old(Graphics2D gc)
	{
		float[] startXY = {(float)start.getPoint()[0],(float)start.getPoint()[1]};
		float[] endXY = {(float)end.getPoint()[0],(float)end.getPoint()[1]};

		line = new Line2D.Double(startXY[0],startXY[1],endXY[0],endXY[1]);
		float x = -startXY[1]+endXY[1];
		float y = startXY[0]-endXY[0];
		float pp = (float)Math.sqrt(x*x+y*y);
		x /= pp;
		y /= pp;

		BasicStroke stroke = new BasicStroke(width);
		gc.setStroke(stroke);

		GradientPaint gradient = new GradientPaint(startXY[0],startXY[1],Color.blue.brighter(),
			startXY[0]+0.4f*width*x,startXY[1]+0.4f*width*y, Color.blue, true);
		gc.setPaint(gradient);
		gc.draw(line);

		//draw label of the bond
		{
      AffineTransform trafo = gc.getTransform();
      Point2D.Float pf0 = new Point2D.Float(startXY[0]+0.5f*width,startXY[1]);
      Point2D.Float pf1 = new Point2D.Float();
      trafo.transform(pf0,pf1);

      //alter the transformnation matrix
      AffineTransform newTrafo = new AffineTransform();
      newTrafo.setToIdentity();
      newTrafo.scale(2.0,2.0);

      gc.setColor(Color.black);
      gc.setTransform(newTrafo);

			gc.drawString(label,pf1.x/2.0f,pf1.y/2.0f);
			gc.setTransform(trafo);
		}
	}


    public void draw(Graphics2D gc)
    {
        ORVector3D distVec = start.distance(end);
        double x = distVec.getPoint()[0];
        double y = distVec.getPoint()[1];
        double len = Math.sqrt(x*x+y*y);

        double x0 = start.getPoint()[0];
        double y0 = start.getPoint()[1];

        AffineTransform rotTrafo = new AffineTransform();
        // Rotation by the normalised projected direction, then a shift to start, so local x points
        // from start toward the projected end. The endpoints must differ in x or y.
        rotTrafo.setTransform(x/len,y/len,-y/len,x/len,x0,y0);

        // Local rectangle, len long and width wide, centred on the axis.
        Rectangle2D.Double rect = new Rectangle2D.Double(0.0,-0.5*width,len,width);

        // rotate and translate rectangle
        rod = rotTrafo.createTransformedShape(rect);

        // Both gradient anchors lie on the same long edge, at 0 and at len, so colour changes
        // along the rod rather than across it. Cyclic mode repeats the blend past the ends.
        Point2D.Double startEdge = new Point2D.Double(0.0,+0.5*width);
        Point2D.Double startEdgeT = new Point2D.Double();
        rotTrafo.transform(startEdge,startEdgeT);

        Point2D.Double endEdge = new Point2D.Double(len, 0.5*width);
        Point2D.Double endEdgeT = new Point2D.Double();
        rotTrafo.transform(endEdge,endEdgeT);

        GradientPaint gradient = new GradientPaint(startEdgeT, cAtom1, endEdgeT, cAtom2, true);
        gc.setPaint(gradient);
        gc.fill(rod);

        // isActive delegates to the associated object, which must be set before draw.
        if (isActive())
        {
            gc.setColor(Color.red);
            BasicStroke stroke = new BasicStroke(0.1f);
            gc.setStroke(stroke);

            // Outlines the two long sides in red. The thin stroke stays set on gc after draw
            // returns.
            Line2D.Double line1 = new Line2D.Double(0.0,-0.5*width,len,-0.5*width);
            Line2D.Double line2 = new Line2D.Double(0.0,0.5*width,len,0.5*width);
            // rotate and translate outline
            gc.draw(rotTrafo.createTransformedShape(line1));
            gc.draw(rotTrafo.createTransformedShape(line2));
        }

        //set label3D position and string and draw it
        label3D.setString(label);
        label3D.setPosition(getPosition());
        if (!label.equals(""))
            label3D.draw(gc);
    }


	/**
	 * Tests against the shape from the last draw, so draw must have run first.
	 */
	public boolean contains(Point2D point)
	{
		return rod.contains(point);
	}

}
