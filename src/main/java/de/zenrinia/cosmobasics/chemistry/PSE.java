package de.zenrinia.cosmobasics.chemistry;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * The periodic system of elements. The index of an {@link Element} is its atomic number; index 0
 * holds the dummy atom. The element data is read once from the class path resource
 * <code>elements.csv</code> next to this class; the user's colours and radii are applied later by
 * {@link de.zenrinia.cosmobasics.io.PSESettingsHandler}.
 */
public class PSE {

	/** Indexes into the array returned by {@link Element#getColorComponents()}. */
	public static final int COLOR_RED = 0;
	public static final int COLOR_GREEN = 1;
	public static final int COLOR_BLUE = 2;
	public static final int COLOR_ALPHA = 3;

	private static final String DATA_FILE = "elements.csv";

	private static final Element[] ELEMENTS = loadElements();

	/**
	 * Static use only.
	 */
	private PSE() {
	}

	/**
	 * @param number the atomic number (0 for the dummy atom)
	 * @return the element with this atomic number
	 */
	public static Element getElement(int number) {
		return ELEMENTS[number];
	}

	/**
	 * @param symbol the chemical symbol, in any case (e.g. "cl", "CL" or "Cl")
	 * @return the element with this symbol, or null if there is none
	 */
	public static Element getElement(String symbol) {
		if (symbol == null) {
			return null;
		}
		for (Element element : ELEMENTS) {
			if (element.getSymbol().equalsIgnoreCase(symbol)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * @return the number of elements, the dummy atom at index 0 included
	 */
	public static int getNumberOfElements() {
		return ELEMENTS.length;
	}

	private static Element[] loadElements() {
		List<Element> elements = new ArrayList<Element>();
		elements.add(new Element());
		try (InputStream in = PSE.class.getResourceAsStream(DATA_FILE)) {
			if (in == null) {
				throw new IOException("Missing resource " + DATA_FILE);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				// number;symbol;name;mass;covalent radius;vdW radius;COSMO radius;COSMO quality;colour
				String[] f = line.split(";");
				Element element = new Element();
				element.setNumber(Integer.parseInt(f[0]));
				element.setSymbol(f[1]);
				element.setName(f[2]);
				element.setMass(Double.parseDouble(f[3]));
				element.setRadius(Float.parseFloat(f[4]));
				element.setDefaultRadius(Float.parseFloat(f[4]));
				element.setVDWRadius(Float.parseFloat(f[5]));
				element.setCosmoRadius(Double.parseDouble(f[6]));
				element.setOpt(Integer.parseInt(f[7]));
				Color color = new Color(Integer.parseInt(f[8], 16));
				element.setColor(color);
				element.setDefaultColor(color);
				elements.add(element);
			}
		} catch (IOException | RuntimeException e) {
			CbLog.getErrorLogger().log(Level.SEVERE, "Cannot read the element data: " + e.getMessage(), e);
		}
		return elements.toArray(new Element[0]);
	}
}
