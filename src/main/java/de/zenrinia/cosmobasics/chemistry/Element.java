package de.zenrinia.cosmobasics.chemistry;

import java.awt.Color;

/**
 * Class representing the properties of an {@link Atom}.<br>
 * <br>
 * The symbol of an Element is the Chemical Symbol of the represented Element (e.g. B for Boron).<br>
 * <br>
 * A <code>Element</code> is sortable. It is sorted due to its number of protons in its nucleus.<br>
 * <br>
 * Two <code>Element</code>s are equal, if they have the same symbol and the same number. The radius of the <code>Element</code>s does not influence this equality.<br>
 * The main purpose of an <code>Element</code> is determining the physical and chemical properties of an {@link Atom}.
 *
 */
public class Element implements Comparable<Element>, Cloneable {

	// the name of the element	
	private String name = new String();
	//symbol
	private String symbol = new String();
	// the number of protons in the element's nucleus
	private int number;

	//the relative mass
	private double mass = 1;
	// the color of the element in distinct viewers
	private Color color = new Color(100, 100, 100);
	/**
	 * Reused buffer. Every call to getColorComponents overwrites and returns this same array, so a
	 * caller holding an earlier result sees it change.
	 */
	private float[] colorComponents = new float[4];
	/**
	 * Reused buffer for getDefaultColorComponents, with the same sharing as colorComponents.
	 */
	private float[] defaultColorComponents = new float[4];
	
	// the default element color
	private Color defaultColor = new Color(100, 100, 100);
	// the radius of the element in distinct viewers
	private float radius = 0.529f;
	//GROMOS-RADII
	private float radiusGRO;
	// the default radius of the element in distinct viewers
	private float defaultRadius = 0.529f;
	// the van-der-Waals radius
	private float vdwRadius;
	//GROMOS VdW radii
	private float vdwRadiusGRO;
	// the COSMO radius for the element
	private double cosmoRadius;
	
	// indicates, if and how good the cosmo radius of an element is optimized (see SOME_GUESS, REASONABLE_GUESS, OPTIMIZED)
	private int opt;
	//density of the element
	private double density;
	
	//if the element is in same basis as the molecule
	private boolean sameBasis;
	
	//constants to indicate, which level of theory has been used for getting the cosmo radius
	public final static int SOME_GUESS = 0;
	public final static int REASONABLE_GUESS = 1;
	public final static int OPTIMIZED = 2;
	
	/**
	 * Constructs a new default <code>Element</code> with symbol Q. This Element should be used if there was some troubles with Element loading
	 */
	public Element() {
		// Number 0 sorts this placeholder before every element with a positive proton number.
		name = "dummy";
		symbol = "Q";
		number = 0;
	}

	/**
	 * Sets the element's name.
	 * @param value name of element.
	 */
	public void setName(String value) {
		name = value;
	}
	/**
	 * 
	 * @return element's name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * Sets a new Chemical Symbol for this <code>Element</code>.
	 * @param value Chemical Symbol of the Element.
	 */
	public void setSymbol(String value) {
		symbol = value;
	}

	/**
	 * Return the symbol of the Element (e.g. B for Boron)
	 * @return Chemical Symbol of the Element
	 */
	public String getSymbol() {
		return symbol;
	}
	
	/**
	 * Sets a new color for this <code>Element</code> to be used from an visualization tool.
	 * @param newColor the new color of this <code>Element</code>.
	 */
	public void setColor(Color newColor) {
		color = newColor;
	}

	/**
	 * Returns the color (for viewing tools for example) of this Element.
	 * @return the element's color
	 */
	public Color getColor() {
		return color;
	}
	
	/**
	 * RGBA scaled to 0..1; e.g. the initial grey gives 100/255 ≈ 0.392 for red, green and blue,
	 * and 1.0 for alpha. Falls back to defaultColor when color is null, so a null defaultColor as
	 * well ends in a NullPointerException.
	 */
	public float[] getColorComponents() {
		if (color != null) {
			colorComponents[0] = color.getRed()/255f;
			colorComponents[1] = color.getGreen()/255f;
			colorComponents[2] = color.getBlue()/255f;
			colorComponents[3] = color.getAlpha()/255f;
		} else {
			colorComponents[0] = defaultColor.getRed()/255f;
			colorComponents[1] = defaultColor.getGreen()/255f;
			colorComponents[2] = defaultColor.getBlue()/255f;
			colorComponents[3] = defaultColor.getAlpha()/255f;
		}
		return colorComponents;
	}
	
	/**
	 * Unlike getColorComponents there is no fallback here, so defaultColor must not be null.
	 */
	public float[] getDefaultColorComponents() {
		defaultColorComponents[0] = defaultColor.getRed()/255f;
		defaultColorComponents[1] = defaultColor.getGreen()/255f;
		defaultColorComponents[2] = defaultColor.getBlue()/255f;
		defaultColorComponents[3] = defaultColor.getAlpha()/255f;
		return defaultColorComponents;
	}
	
	public void setDefaultColor(Color newColor) {
		defaultColor = newColor;
	}

	public Color getDefaultColor() {
		return defaultColor;
	}
	
	/**
	 * Sets a new radius for this <code>Element</code> to be used from an visualization tool.
	 * @param newRadius the new radius
	 */
	public void setRadius(float newRadius) {
		radius = newRadius;
	}

	/**
	 * Returns the radius (for viewing tools for example) of this Element.
	 * @return the radius
	 */
	public float getRadius() {
		return radius;
	}

	public float getRadiusGRO() {
		return radiusGRO;
	}

	public void setRadiusGRO(float radiusGRO) {
		this.radiusGRO = radiusGRO;
	}
	
	public float getVdwRadiusGRO() {
		return vdwRadiusGRO;
	}

	public void setVdwRadiusGRO(float vdwRadiusGRO) {
		this.vdwRadiusGRO = vdwRadiusGRO;
	}
	

	/**
	 * Sets a new default radius for this <code>Element</code> to be used from an visualization tool.
	 * The default radius is the radius, which should be used in distinct viewing tools as standard radius
	 * @param newRadius the new default radius
	 */
	public void setDefaultRadius(float newRadius) {
		defaultRadius = newRadius;
	}

	/**
	 * Returns the default radius (for viewing tools for example) of this Element.
	 * The default radius is the radius, which should be used in distinct viewing tools as standard radius
	 * @return the default radius
	 */
	public double getDefaultRadius() {
		// The stored value is a float and is widened to double on return.
		return defaultRadius;
	}

	/**
	 * Sets a new COSMO radius of the Element. Note: This is <b>not</b>
	 * the sigma-profile, which is calculated in COSMO calculations,
	 * this radius is used for setting up the cavity around the molecule.
	 * @param newRadius the new COSMO radius
	 */
	public void setCosmoRadius(double newRadius) {
		cosmoRadius = newRadius;
	}

	public float getVDWRadius() {
		return vdwRadius;
	}
	
	public void setVDWRadius(float newRadius) {
		vdwRadius = newRadius;
	}

	/**
	 * Returns the COSMO radius for the Element. Note: This is <b>not</b>
	 * the sigma-profile, which is calculated in COSMO calculations,
	 * but the radius, which is used for setting up COSMO cavity around a molecule.
	 * @return the COSMO radius
	 */
	public double getCosmoRadius() {
		return cosmoRadius;
	}

	/**
	 * Sets the standard atomic mass of the element.
	 * @param newMass atomic mass of the element.
	 */
	public void setMass(double newMass) {
		mass = newMass;
	}
	
	/**
	 * Return the standard atomic mass of the element.
	 * @return The standard atomic mass (or relative atomic mass) of the element.
	 */
	public double getMass() {
		return mass;
	}
	
	/**
	 * Sets the number of the Element. This number can be used instead of the Symbol (C, Cl, H for example) for storing Element Types.
	 * @param newNumber a number of the Element.
	 */
	public void setNumber(int newNumber) {
		number = newNumber;
	}	
	
	/**
	 * Returns the number of the Element. This number can be used instead of the Symbol (C, Cl, H for example) for storing Element Types.
	 * @return The number of the element.
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * @return the opt
	 */
	public int getOpt() {
		return opt;
	}

	/**
	 * @param opt the opt to set
	 */
	public void setOpt(int opt) {
		this.opt = opt;
	}

	/**
	 * Return the density of an element (used for the setup of the molecular cavity)
	 * @return density of the element
	 */
	public double getDensity() {
		return density;
	}

	/**
	 * Set the density of an element
	 * @param density density of an element
	 */
	public void setDensity(double density) {
		this.density = density;
	}
	
	
	@Override
	public int hashCode() {
		// Uses only symbol and number, the same fields as equals, so equal elements hash alike. A
		// null symbol adds 0.
		int hash = 3;
		hash = 23 * hash + (this.symbol != null ? this.symbol.hashCode() : 0);
		hash = 23 * hash + this.number;
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Exact class match: an instance of a subclass is never equal to a plain Element with the
		// same symbol and number.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Element other = (Element) obj;
		if ((this.symbol == null) ? (other.symbol != null) : !this.symbol.equals(other.symbol)) {
			return false;
		}
		if (this.number != other.number) {
			return false;
		}
		return true;
	}

	/**
	 * Compare the number of protons in an element's nucleus
	 * @param other the element to work against
	 * @return -1 if this element has a lower number than the other, 0 if both have the same number and 1, if this element has a higher number than the other
	 */
	@Override
	public int compareTo(Element other) {
		// Orders by number only. Two elements with the same number but different symbols compare
		// as 0 while equals is false, so a sorted set or map keeps only one of them.
		int value = 0;
		if (this.getNumber() < other.getNumber()) {
			value = -1;
		} else if (this.getNumber() == other.getNumber()) {
			value = 0;
		} else if (this.getNumber() > other.getNumber()) {
			value = 1;
		}
		return value;
	}

	public boolean isSameBasis() {
		return sameBasis;
	}

	public void setSameBasis(boolean sameBasis) {
		this.sameBasis = sameBasis;
	}

	/**
	 * No copy is made, this instance itself is returned.
	 * @return this instance
	 */
	@Override
	public Object clone() {
		// Mutating the returned object mutates this element, because both are the same instance.
		return this;
	}
	
}
