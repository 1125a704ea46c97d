/*
 * Draws a point in space as a disc shaded diagonally from the object's color toward white, with a
 * darker thin outline while active and an optional text label. Each draw call rebuilds the disc's
 * frame from the current position and radius. contains and intersects test that stored disc, so
 * hit tests follow the geometry of the most recent draw and see an empty frame before the first
 * one. rotate only moves the centre, and the label is drawn at the same position.
 */
package de.zenrinia.tmolex.ORGraphics;

import de.zenrinia.tmolex.ORMath.ORMatrix3D;
import de.zenrinia.tmolex.ORMath.ORVector3D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class ORSphere3D extends ORImage3D{

	/**
	 * Kept as float because the frame and gradient math in draw is done in float; setRadius
	 * narrows the double it receives.
	 */
	float radius=0;
	/**
	 * Reused across draws and also serves hit testing, so it must only be reset from draw.
	 */
	Ellipse2D.Double sphere = new Ellipse2D.Double();
	GradientPaint gradient;
	//general variables
	ORString3D label3D;
	
	public ORSphere3D(){
		label3D = new ORString3D();
		label3D.setScale(false);
	}
	public ORSphere3D(ORVector3D pos){
		super(pos);
		label3D = new ORString3D();
		label3D.setScale(false);
	}
	
	public void setRadius(double rad){
		radius = (float)rad;
	}
	
	@Override
	public void rotate(ORMatrix3D rot){
		// A sphere has no orientation, so rotating only carries its centre through the matrix.
		position=rot.mult(position);
	}
	
	@Override
	public void draw(Graphics2D gc){
		//update geometry
		float x = (float)(position.getPoint()[0]-radius);
		float y = (float)(position.getPoint()[1]-radius);
		// The bounding square starts one radius up and left of the centre, so its width and height
		// are the diameter.
		sphere.setFrame(x,
				                 y,
				                 2*radius,2*radius);
		
		// create color gradient
		float x0 = x + radius;
		float y0 = y + radius;
		// The gradient runs from the centre toward a point 1.6 radii right and down. With radius
		// 10 at the origin, white is reached only at (16,16), about 22.6 units away, while the
		// disc's edge along that diagonal is 10 units out. The disc therefore never turns fully
		// white.
		float x1 = x0 + radius * 1.6f;
		float y1 = y0 + radius * 1.6f;
		Color iniColor = this.color;
		gradient = new GradientPaint(x0, y0,
				iniColor, 
                                x1, y1, Color.white ,false);
		
		// set gradient as paint and fill the ellipse
		gc.setPaint(gradient);
		// The fill must come before the outline so the outline stays on top.
		gc.fill(sphere);
		
		//draw outline of sphere in active state
		if(isActive()){
			gc.setColor(iniColor.darker());
			//create outline stroke
			BasicStroke stroke = new BasicStroke( 0.2f );
			gc.setStroke(stroke);
			gc.draw(sphere);
		}
		// The label object is reused and refreshed on every draw, so changes to label or position
		// show up without extra bookkeeping.
		label3D.setString(label);
		label3D.setPosition(getPosition());
		if(!label.equals("")) label3D.draw(gc);
	}
	
	@Override
	public boolean contains(Point2D point){
		return sphere.contains(point);
	}
	
	@Override
	public boolean intersects(Rectangle2D rec){
		return sphere.intersects(rec);
	}
}
