/*
 * Loads and saves plot colors in an XML settings file through the PSESettingsHandler superclass.
 * parseDocument turns each Plot element of the loaded document into a Plot keyed by property plus
 * type, and hands the map to PlotList. writeDoc walks the same elements and overwrites their color
 * entries with the colors PlotList currently holds. The document and the color helpers come from
 * the superclass, so a document must be loaded before either method runs.
 */
package de.zenrinia.cosmobuild.io;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.PSESettingsHandler;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.Plot;
import de.zenrinia.cosmobuild.concrete.PlotList;

import java.awt.Color;
import java.io.File;
import java.util.TreeMap;
import java.util.logging.Level;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlotSettingsHandler extends PSESettingsHandler
{
	public static String TYPE_PLOT = "plot";
// /////////////////////////////////////////////////////////////////////////////
// //////// Data Members
	private final String elemPlot 	 	= "Plot";
	private final String elemProperty 	= "property";
	private final String elemType 	 	= "type";
// /////////////////////////////////////////////////////////////////////////////
// //////// Constructor
	public PlotSettingsHandler(String fileName)
	{
		super();
		// The given name serves both as the stored settings name and as the file to read.
		settingsFileName 	= fileName;
		xmlFile				= new File(settingsFileName);
	}

// /////////////////////////////////////////////////////////////////////////////
// //////// Protected Methods

	protected void getDefaultXMLSettings()
	{
		// Default settings come from the program configuration directory.
		xmlFile = new File(CbConfiguration.getProgConfigPath() + COSMObuild.PLOT_SETTINGS_XML);
	}

	/**
	 * Set the plots
	 */
	protected void parseDocument()
	{
		PlotList.setPlots(readPlotSettings());
	}


	/**
	 * Get the elements from the XML-Document
	 * @return the plots with their colors
	 */
	private TreeMap<String, Plot> readPlotSettings()
	{
		//initialize
		NodeList elemlist 								= xmlDoc.getElementsByTagName(elemPlot);
		TreeMap<String, Plot> colorsForPlotProp 		= new TreeMap<String, Plot>();

		//iterate throw all elements
		for(int i=0; i < elemlist.getLength(); i++)
		{
			//initialize
			NodeList elemItems 		= elemlist.item(i).getChildNodes();
			// Red is the color kept when the element has no valid color child.
			Plot plotPropColor		= new Plot(Color.red);
			String type             = null;
			String property 		= "";

			//iterate throw all elements
			for(int item=0; item < elemItems.getLength(); item++)
			{
				// Child order does not matter when reading, since property and type are applied
				// only after this loop; a color that fails to parse is logged, and the previous
				// color stays.
				Node elemItem = elemItems.item(item);
				//no color-tag
				if    (elemItem.getNodeName().equals(elemProperty))
					property = elemItem.getTextContent();
                else if	(elemItem.getNodeName().equals(elemType))
                    type = elemItem.getTextContent();
				//get color
				else if(elemItem.getNodeName().equals(elemColor))
					try { plotPropColor  = new Plot(getColor(elemItem));}
                    catch (Exception e) {CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);}
			}

			// The map key is property followed by type, so two Plot elements with the same pair
			// keep only the later one; a missing property becomes the empty string.
			plotPropColor.setProperty(property);
            plotPropColor.setType(type);

			// store plot
			colorsForPlotProp.put(property + plotPropColor.getType(), plotPropColor);
		}

		return colorsForPlotProp;
	}

	protected void writeDoc()
	{
		// Saving always targets the plot settings file in the working directory.
		settingsFileName = WORKING_DIRECTORY + COSMObuild.PLOT_SETTINGS_XML;
		// Only the color entries of existing Plot elements are rewritten; no elements are added or
		// removed.
		writePlotSettings();
	}

	private void writePlotSettings()
	{
		//initialize
		NodeList elemlist 	 = xmlDoc.getElementsByTagName(elemPlot);

		//iterate throw all elements
		for(int i=0; i<elemlist.getLength(); i++)
		{
			//initialize
			NodeList elemItems 	= elemlist.item(i).getChildNodes();
			int type            = 0;
            String property 	= "";

			//iterate throw all elements
			for(int item=0; item < elemItems.getLength(); item++)
			{
				// Order matters here: the color lookup uses the property and int type seen so far,
				// so a color element placed before them is looked up with "" and 0; lookup
				// failures are logged and skipped.
				Node elemItem = elemItems.item(item);
				//no color-tag
				if    (elemItem.getNodeName().equals(elemProperty))
					property = elemItem.getTextContent();
				else if (elemItem.getNodeName().equals(elemType))
					type = Plot.getTypeAsInt(elemItem.getTextContent());
				//set color
				else if(elemItem.getNodeName().equals(elemColor))
					try { setColor(elemItem, PlotList.getColorForProperty(property + type));
					}
                    catch (Exception e) {CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);}
			}
		}
	}

	public static String getSettingsXMLPath()
	{
		String path = "";
		// An empty working directory, or one equal to the user home, falls back to the
		// configuration directory; the file name comes from the resource bundle.
		if (WORKING_DIRECTORY.equals("") || WORKING_DIRECTORY.equals(CbConfiguration.getUserHome()))
			path = CbConfiguration.getConfigPath() 	+ COSMObuild.resBCbasics.getString("FN_PLOT_SETTINGS_XML");
		else
			path = WORKING_DIRECTORY 				+ COSMObuild.resBCbasics.getString("FN_PLOT_SETTINGS_XML");
		return path;
	}
}
