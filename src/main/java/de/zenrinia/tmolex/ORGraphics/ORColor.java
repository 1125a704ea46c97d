/*
 * Named colour constants, plus helpers that mix two colours and estimate a colour's brightness.
 */
package de.zenrinia.tmolex.ORGraphics;

import java.awt.Color;

public class ORColor
{
    public static Color lightblue = new Color(220,250,250);
    public static Color beige = new Color(163,148,128);
    public static Color brown = new Color(128,42,42);
    public static Color metallicblue = new Color(0,50,100);
    public static Color darkred = new Color(100,20,0);
    public static Color ivory = new Color(255,255,240);
    public static Color oldlace = new Color(253,245,230);
    public static Color lightgray = new Color(220,220,220);
    public static Color deeppink = new Color(255,20,147);
    public static Color turquoisedark = new Color(0,206,209);
    public static Color aquamarinemedium = new Color(102,205,170);
    public static Color cobalt = new Color(61,89,171);
    public static Color gold = new Color(255,215,0);
    public static Color mint = new Color(189,252,201);
    public static Color olive = new Color(10,130,130);
    public static Color darkgray = new Color(102,102,102);


    public static Color blend(Color color1, Color color2, double blendfactor)
    {
      int[] rgbval = new int[3];
      //calculate new color after blend
      rgbval[0] = (int)(color1.getRed()+(color2.getRed()-color1.getRed())*blendfactor);
      rgbval[1] = (int)(color1.getGreen()+(color2.getGreen()-color1.getGreen())*blendfactor);
      rgbval[2] = (int)(color1.getBlue()+(color2.getBlue()-color1.getBlue())*blendfactor);

      return new Color(rgbval[0],rgbval[1],rgbval[2]);
    }

    public static double getBrightness(Color color)
    {
        // Weights red and green double against blue and divides by the largest possible sum, so
        // white gives 1.0 and pure red gives 0.4.
        return (color.getBlue()+2*color.getGreen()+2*color.getRed())/(5.0*255.0);
    }
}
