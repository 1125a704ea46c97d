/*
 * Model-side object that an ORImage3D is tied to; the image reads and sets its active flag through
 * it.
 */
package de.zenrinia.tmolex.ORGraphics;

import de.zenrinia.tmolex.ORMath.ORVector3D;

import java.awt.Color;

public interface ORDrawable
{
  public Color getColor();
  public boolean isActive();
  public void setActive(boolean active);
  public ORVector3D getPosition();
}
