package de.zenrinia.tmolex.ORGraphics;

import de.zenrinia.tmolex.ORMath.ORMatrix3D;
import de.zenrinia.tmolex.ORMath.ORVector3D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Text at a 3D position. With scaling off it keeps the same on-screen size whatever the view's
 * zoom.
 */
public class ORString3D extends ORImage3D {

	//character strings in 3D need to be special scaled (down), or they will look really big!
	String string = new String();
	boolean scale = true;
	/**
	 * Shared by all instances, so setLabelColor recolours every label.
	 */
	private static Color labelColor = Color.white;
	
	public ORString3D(){}
	
	public ORString3D(String str){
		string = str;
	}
	
	public void setString(String str){
		string = str;
	}
	
	public String getString(){
		return string;
	}
	
	/**
	 * Both fields get the same reference. setRotationMatrix later rotates from this starting
	 * point.
	 */
	@Override
	public void setPosition(ORVector3D vec){
		position = vec;
		iniPosition = vec;
	}
	
	/**
	 * Every labels color.
	 * @param newColor The new color of every label.
	 */
	public static void setLabelColor(Color newColor){
		labelColor = newColor;
	}
	
	/**
	 * The color vor every label.
	 * @return color of the labels.
	 */
	public static Color getLabelColor(){
		return labelColor;
	}
	
	public void setScale(boolean bool){
		scale=bool;
	}
	
	@Override
	public void rotate(ORMatrix3D rot){
		position=rot.mult(position);
	}
	
	/**
	 * Rotates from iniPosition, so repeated calls do not add up, unlike rotate.
	 */
	@Override
	public void setRotationMatrix(ORMatrix3D rot){
		super.setRotationMatrix(rot);
		position=rot.mult(iniPosition);
	}
	
	@Override
	public void draw(Graphics2D gc) {
		
		//save old transform
		AffineTransform trafo = gc.getTransform();
		//manually aqcuire scaling factors
		final float scaleFactor = 0.07f;
		float scx = (float)trafo.getScaleX() * scaleFactor;
		// Negated, so a view with a negative y scale gives a positive factor and the text is not
		// drawn upside down.
		float scy = (float)trafo.getScaleY() *-scaleFactor;

		//create source and destination point
		Point2D.Float src = new Point2D.Float();
		src.setLocation((float)position.getPoint()[0], 
                (float)position.getPoint()[1]);
		Point2D.Float dst = new Point2D.Float();
		
		//actual transformation
		trafo.transform(src, dst);
		
		//start from the identity matrix and apply only the label scaling
		AffineTransform newTrafo = new AffineTransform();
		newTrafo.setToIdentity();
		newTrafo.scale(scx, scy);
		
		if(!scale){
			gc.setColor(ORString3D.labelColor);
			gc.setTransform(newTrafo);
			//set better font
			gc.setFont(gc.getFont().deriveFont(8.0f));
			// Dividing by the scale cancels newTrafo. With scaleX 50, scx is 3.5, and dst.x 350 is
			// drawn at 100, which the scale maps back to 350.
			gc.drawString(string, dst.x/scx, dst.y/scy);
			// Restores the caller's transform, but the 8 pt font stays set on gc.
			gc.setTransform(trafo);
		}
		else{
			gc.drawString(string, (float)position.getPoint()[0],
                (float)position.getPoint()[1]);
		}
	}
}
