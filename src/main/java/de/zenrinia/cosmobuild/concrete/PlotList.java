/*
 * Holds one process-wide TreeMap from a key to its Plot, sorted by key, where a key is a property
 * name followed by one plot-type digit, for example "electric field3". Lookups never return null:
 * getColorForProp falls back to Color.yellow, and getPlot builds a new yellow Plot from the key.
 * setPlots overwrites entries and notifies the plots it replaces. Settings are loaded and saved
 * through PlotSettingsHandler.
 */
package de.zenrinia.cosmobuild.concrete;

import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.gui.event.PlotEvent;
import de.zenrinia.cosmobuild.io.PlotSettingsHandler;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PlotList
{
	/**
	 * @uml.property  name="colors"
	 */
	private static TreeMap<String, Plot> colors = new TreeMap<String, Plot>();
	/**
	 * @uml.property  name="properties"
	 */
	private String[] properties =  { "molecular orbital1", "molecular orbital2", "gradient of", 
		"second derivative", "laplacian of", "kinetic energy density", "electrostatic potential", 
		"electric field", "electric field gradient", "density response", "current density response" };
	
	public static int countProperties()
	{
		// Counts stored keys, that is property and type pairs, not distinct properties.
		return colors.size();
	}
	
	/**
	 * 
	 * @param prop
	 * @param plot
	 * @uml.property  name="colors"
	 */
	public static void setPlot(String prop, Plot plot)
	{
		colors.put(prop, plot);
	}
	
	public static void setPlots(Map<String,Plot> newColors)
	{
		Iterator<String> iter = newColors.keySet().iterator();
		while(iter.hasNext())
		{
			String key = iter.next();
			// The old plot is fetched before it is overwritten so that its own listeners get the
			// event. For a key with no stored plot, getPlot builds a fresh plot with no listeners,
			// so that event reaches no one.
			Plot oldPlot = getPlot(key);
			setPlot(key, newColors.get(key));
			oldPlot.firePlotChangeEvent(PlotEvent.COLORCHANGED);
		}
	}

	/**
	 * 
	 * @param property
	 * @return the color stored for the property, yellow if there is none
	 * @uml.property  name="colors"
	 */
	public static Color getColorForProp(String property)
	{
		// The key must match exactly, trailing type digit included.
		if (colors.get(property) != null)
		{
			return colors.get(property).getColor();
		}
		else 
		{
			return Color.yellow;
		}
	}
	
	// The last character of the key is the plot type digit.
	public static Plot getPlot(String propertyAndType)
	{
		// A fallback Plot is not put into the map, so every miss returns a new object. Example:
		// "electric field3" gives property "electric field" with type 3 (ARROWS). A last character
		// that is not a digit throws NumberFormatException, and an empty key throws
		// StringIndexOutOfBoundsException.
		if (colors.get(propertyAndType) != null)
		{
			return colors.get(propertyAndType);
		}
		else return new Plot(propertyAndType.substring(0, propertyAndType.length()-1), Integer.parseInt(propertyAndType.substring(propertyAndType.length()-1)), Color.yellow);
	}

	/**
	 * 
	 * @param allColors
	 * @uml.property  name="colors"
	 */
	public static void setAllColors(TreeMap<String, Plot> allColors)
	{
		// The caller's map replaces the stored one as is, not as a copy, so later changes through
		// either reference affect both.
		colors = allColors;
	}
	
	/**
	 * 
	 * @param i
	 * @return
	 */
	public static String getProperty(int i)
	{	
		// Walks the keys in sorted order and returns the i-th one. An index with no match, whether
		// negative or too large, returns the last key, and an empty map returns the empty string.
		Iterator<String> iter = colors.keySet().iterator(); 
		String actKey = "";
		int n = 0;
		while (iter.hasNext())
		{
			actKey = iter.next();
			if (i == n) 
				return actKey;
			n++;
		}	
	
		return actKey;
	}
	
	/**
	 * 
	 * @param oNo int
	 * @return float[] RGBA components
	 */
	public static float[] getColorForOrbital(int oNo) 
	{
		// Appends type digit 0 (ISOSURFACE) to the orbital key, so oNo 2 looks up "molecular
		// orbital20".
		return getColorForProperty("molecular orbital" + oNo + "0");
	} 
	
	public static float[] getColorForProperty(String property) 
	{
		Color color = getColorForProp(property);
		float[] newColor = new float[4];
		// All four values come from getRGBComponents, so alpha comes from the stored color, and a
		// missing key gives opaque yellow {1, 1, 0, 1}.
		newColor[0] = color.getRGBComponents(null)[0];  
		newColor[1] = color.getRGBComponents(null)[1];  
		newColor[2] = color.getRGBComponents(null)[2];  
		newColor[3] = color.getRGBComponents(null)[3];

		return newColor;
	} 

	/**
	 * 
	 * @uml.property  name="colors"
	 */
	public static void setDefaults()
	{
		// Reloads the settings through the shared handler held by COSMObuild instead of changing
		// the map directly.
		COSMObuild.getPlotSettingsHandler().readSettingsXML(true);
	}

	/**
	 * 
	 * @throws Exception
	 */
	public static void saveColors() throws Exception 
	{
		// Builds a new handler for the settings file path, whereas the overload below uses the
		// shared one.
		PlotSettingsHandler setHandler = new PlotSettingsHandler(COSMObuild.getPlotSettingsXMLPath());
		setHandler.writeSettingsXML();
	}

	/**
	 * 
	 * @param userColors
	 * @throws Exception
	 * @uml.property  name="colors"
	 */
	public static void saveColors(TreeMap<String, Plot> userColors) throws Exception
	{
		COSMObuild.getPlotSettingsHandler().writeSettingsXML();
	}

}
