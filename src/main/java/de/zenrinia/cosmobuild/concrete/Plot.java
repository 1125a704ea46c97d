/*
 * Describes one plotted quantity: which property is shown (a code from 0 to 11), how it is drawn
 * (a type from 0 to 5) and in which color. setProperty and setType turn names into those int
 * codes, and getPropertyAsString turns a code back into a name by array index, so the properties
 * array has to stay in the same order as the property constants. Vector-valued properties
 * (gradient, second derivative, electric field, current density response) default to the ARROWS
 * type, and every other property defaults to ISOSURFACE. PlotListener objects registered here
 * receive a PlotEvent when firePlotChangeEvent is called.
 */
package de.zenrinia.cosmobuild.concrete;

import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobuild.gui.event.PlotEvent;
import de.zenrinia.cosmobuild.gui.event.PlotListener;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Property codes and type codes share the values 0 to 5, so an int means something only together
 * with the field it is stored in.
 */
public class Plot
{
	/**
	 * @uml.property  name="ISOSURFACE"
	 */
	public final static int ISOSURFACE = 0;
	/**
	 * @uml.property  name="CLOUD"
	 */
	public final static int CLOUD = 1;
	/**
	 * @uml.property  name="ISOPLOT"
	 */
	public final static int ISOPLOT = 2;
	/**
	 * @uml.property  name="ARROWS"
	 */
	public final static int ARROWS = 3;
	/**
	 * @uml.property  name="LINES"
	 */
	public final static int LINES = 4;
	/**
	 * @uml.property  name="PARTICLES"
	 */
	public final static int PARTICLES = 5;
	/**
	 * @uml.property  name="MOL_ORBITAL1"
	 */
	public final static int MOL_ORBITAL1 = 0;
	/**
	 * @uml.property  name="MOL_ORBITAL2"
	 */
	public final static int MOL_ORBITAL2 = 1;
	/**
	 * @uml.property  name="GRADIENT"
	 */
	public final static int GRADIENT = 2;
	/**
	 * @uml.property  name="SECOND_DERIVATIVE"
	 */
	public final static int SECOND_DERIVATIVE = 3;
	/**
	 * @uml.property  name="LAPLACIAN"
	 */
	public final static int LAPLACIAN = 4;
	/**
	 * @uml.property  name="KIN_ENERGY_DENSITY"
	 */
	public final static int KIN_ENERGY_DENSITY = 5;
	/**
	 * @uml.property  name="EL_POTENTIAL"
	 */
	public final static int EL_POTENTIAL = 6;
	/**
	 * @uml.property  name="EL_FIELD"
	 */
	public final static int EL_FIELD = 7;
	/**
	 * @uml.property  name="EL_FIELD_GRAD"
	 */
	public final static int EL_FIELD_GRAD = 8;
	/**
	 * @uml.property  name="DENSITY_RESPONSE"
	 */
	public final static int DENSITY_RESPONSE = 9;
	/**
	 * @uml.property  name="CURR_DENSITY_RESP"
	 */
	public final static int CURR_DENSITY_RESP = 10;
	/**
	 * @uml.property  name="TOTAL_DENSITY"
	 */
	public final static int TOTAL_DENSITY = 11;
	
	/**
	 * @uml.property  name="ISOSURFACE_VAL"
	 */
	public final static String ISOSURFACE_VAL = "isosurface";
	/**
	 * @uml.property  name="CLOUD_VAL"
	 */
	public final static String CLOUD_VAL = "cloud";
	/**
	 * @uml.property  name="ISOPLOT_VAL"
	 */
	public final static String ISOPLOT_VAL = "isoplot";
	/**
	 * @uml.property  name="ARROWS_VAL"
	 */
	public final static String ARROWS_VAL = "arrows";
	/**
	 * @uml.property  name="LINES_VAL"
	 */
	public final static String LINES_VAL = "lines";
	/**
	 * @uml.property  name="PARTICLES_VAL"
	 */
	public final static String PARTICLES_VAL = "particles";
	
	/**
	 * @uml.property  name="MOL_ORBITAL_VAL"
	 */
	public final static String MOL_ORBITAL_VAL = "molecular orbital";
	/**
	 * @uml.property  name="MOL_ORBITAL1_VAL"
	 */
	public final static String MOL_ORBITAL1_VAL = "molecular orbital1";
	/**
	 * @uml.property  name="MOL_ORBITAL2_VAL"
	 */
	public final static String MOL_ORBITAL2_VAL = "molecular orbital2";
	
	/**
	 * @uml.property  name="GRADIENT_VAL"
	 */
	public final static String GRADIENT_VAL = "gradient of";
	/**
	 * @uml.property  name="SECOND_DERIVATIVE_VAL"
	 */
	public final static String SECOND_DERIVATIVE_VAL = "second derivative";
	/**
	 * @uml.property  name="LAPLACIAN_VAL"
	 */
	public final static String LAPLACIAN_VAL = "laplacian of";
	/**
	 * @uml.property  name="KIN_ENERGY_DENSITY_VAL"
	 */
	public final static String KIN_ENERGY_DENSITY_VAL = "kinetic energy density";
	/**
	 * @uml.property  name="EL_POTENTIAL_VAL"
	 */
	public final static String EL_POTENTIAL_VAL = "electrostatic potential";
	/**
	 * @uml.property  name="EL_FIELD_VAL"
	 */
	public final static String EL_FIELD_VAL = "electric field";
	/**
	 * @uml.property  name="EL_FIELD_GRAD_VAL"
	 */
	public final static String EL_FIELD_GRAD_VAL = "electric field gradient";
	/**
	 * @uml.property  name="DENSITY_RESPONSE_VAL"
	 */
	public final static String DENSITY_RESPONSE_VAL = "density response";
	/**
	 * @uml.property  name="CURR_DENSITY_RESP_VAL"
	 */
	public final static String CURR_DENSITY_RESP_VAL = "current density response";	
	/**
	 * @uml.property  name="TOTAL_DENSITY_VAL"
	 */
	public final static String TOTAL_DENSITY_VAL = "total density";
	/**
	 * @uml.property  name="ELF"
	 */
	public final static String ELF = "ELF";
	
	/**
	 * @uml.property  name="properties"
	 */
	private static final String[] properties = { MOL_ORBITAL1_VAL, MOL_ORBITAL2_VAL, 
		GRADIENT_VAL, SECOND_DERIVATIVE_VAL, LAPLACIAN_VAL, KIN_ENERGY_DENSITY_VAL,
		EL_POTENTIAL_VAL, EL_FIELD_VAL, EL_FIELD_GRAD_VAL, DENSITY_RESPONSE_VAL, 
		CURR_DENSITY_RESP_VAL, TOTAL_DENSITY_VAL };
	
	/**
	 * @uml.property  name="types"
	 */
	private static final String[] types = { ISOSURFACE_VAL, CLOUD_VAL, 
		ISOPLOT_VAL, ARROWS_VAL, LINES_VAL, PARTICLES_VAL };
	
	/**
	 * @uml.property  name="property"
	 */
	private int property;
	/**
	 * @uml.property  name="type"
	 */
	private int type;
	/**
	 * @uml.property  name="color"
	 */
	private Color color;
	/**
	 * @uml.property  name="plotListener"
	 * @uml.associationEnd  multiplicity="(0 -1)"
	 */
	private ArrayList<PlotListener> plotListener = new ArrayList<PlotListener>();
	
	/**
	 * java.awt.Color expects each component in 0.0 to 1.0 and throws IllegalArgumentException
	 * outside that range. Property and type keep their default 0, which means MOL_ORBITAL1 drawn
	 * as ISOSURFACE.
	 */
	public Plot(float r, float g, float b)
	{
		color = new Color(r, g, b);
	}
	
	/**
	 * Only the reference is stored, and property and type stay 0.
	 */
	public Plot(Color color)
	{
		this.color = color;
	}
	
	public Plot(float[] arrColor)
	{
		// The array is read only at the three PSE color indices, so it must be long enough to hold
		// them, and any other entries are ignored.
		color = new Color(arrColor[PSE.COLOR_RED], arrColor[PSE.COLOR_GREEN], arrColor[PSE.COLOR_BLUE]);
	}
	
	public Plot(Color color, String property)
	{
		this.color = color;
		// If the name is not recognized, property keeps its default 0 (MOL_ORBITAL1), and the test
		// below then picks ISOSURFACE.
		setProperty(property);
		// Example: "electric field" gives property 7, which is in the vector list, so type becomes
		// ARROWS (3); "laplacian of" gives 4 and ISOSURFACE (0).
		if(this.property != GRADIENT && this.property != SECOND_DERIVATIVE && this.property != EL_FIELD && this.property != CURR_DENSITY_RESP)
			type = ISOSURFACE;
		else 
			type = ARROWS;
	}
	
	public Plot(String property, int type, Color color)
	{
		this.color = color;
		setProperty(property);
		// Unlike the constructor above, this one takes the type as given, with no range check and
		// no default from the property.
		this.type = type; 
	}
	
	public Plot(int property, Color color)
	{
		// Stored unchecked; getPropertyAsString throws ArrayIndexOutOfBoundsException unless the
		// value is from 0 to 11.
		this.property = property;
		this.type  = ISOSURFACE;
		this.color = color;
	}

	/**
	 * 
	 * @return
	 * @uml.property  name="color"
	 */
	public Color getColor()
	{
		return color;
	}
	
	public float[] getColorAsArray()
	{
		float[] newColor = new float[4];
		// getRGBColorComponents leaves out alpha, so alpha is read separately from index 3 of
		// getRGBComponents. All four values lie in 0.0 to 1.0, so opaque red gives {1, 0, 0, 1}.
		// Each call returns a new array.
		newColor[0] = color.getRGBColorComponents(null)[0];  
		newColor[1] = color.getRGBColorComponents(null)[1];  
		newColor[2] = color.getRGBColorComponents(null)[2];  
		newColor[3] = color.getRGBComponents(null)[3];
		return newColor;
	}

	/**
	 * 
	 * @param color
	 * @uml.property  name="color"
	 */
	public void setColor(Color color)
	{
		this.color = color;
	}
	
	/**
	 * 
	 * @return
	 * @uml.property  name="property"
	 */
	public int getProperty()
	{
		return property;
	}

	/**
	 * 
	 * @param property
	 * @uml.property  name="property"
	 */
	public void setProperty(String property)
	{
		// Matching is exact and case-sensitive against the twelve names in the properties array.
		// Any other name leaves property unchanged, and a null name throws NullPointerException.
		if(property.equals(CURR_DENSITY_RESP_VAL))
			 this.property = CURR_DENSITY_RESP;
		 else if(property.equals(LAPLACIAN_VAL))
			 this.property = LAPLACIAN;
		 else if(property.equals(DENSITY_RESPONSE_VAL))
			 this.property = DENSITY_RESPONSE;
		 else if(property.equals(EL_FIELD_VAL))
			 this.property = EL_FIELD;
		 else if(property.equals(EL_FIELD_GRAD_VAL))
			 this.property = EL_FIELD_GRAD;
		 else if(property.equals(EL_POTENTIAL_VAL))
			 this.property = EL_POTENTIAL;
		 else if(property.equals(GRADIENT_VAL))
			 this.property = GRADIENT;
		 else if(property.equals(KIN_ENERGY_DENSITY_VAL))
			 this.property = KIN_ENERGY_DENSITY;
		 else if(property.equals(SECOND_DERIVATIVE_VAL))
			 this.property = SECOND_DERIVATIVE;
		 else if(property.equals(MOL_ORBITAL1_VAL))
			 this.property = MOL_ORBITAL1;
		 else if(property.equals(MOL_ORBITAL2_VAL))
			 this.property = MOL_ORBITAL2;
		 else if(property.equals(TOTAL_DENSITY_VAL))
			 this.property = TOTAL_DENSITY;			
	}
	
	public void setProperty(int property)
	{
		// No range check is made here; see getPropertyAsString.
		this.property = property;
	}
	
	/**
	 * 
	 * @return
	 * @uml.property  name="type"
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * @return the name of this plot's property
	 */
	public String getPropertyAsString()
	{
		// The index lookup works because properties lists the names in the order of the int
		// constants: property 6 gives "electrostatic potential".
		return properties[property];
	}
	
	public void setType(String type)
	{
		// The default for a null or unmatched name is chosen from the current property, so the
		// property has to be set first for that default to fit. Example: with property EL_FIELD,
		// an unmatched name gives ARROWS.
		if(type != null)
		{
			// Matching ignores case and covers five of the names in types; any other name falls
			// through to the property-based default below.
			if(type.equalsIgnoreCase(ISOSURFACE_VAL))
				this.type = ISOSURFACE;
			else if(type.equalsIgnoreCase(CLOUD_VAL))
				this.type = CLOUD;
			else if(type.equalsIgnoreCase(ISOPLOT_VAL))
				this.type = ISOPLOT;
			else if(type.equalsIgnoreCase(ARROWS_VAL))
				this.type = ARROWS;
			else if(type.equalsIgnoreCase(LINES_VAL))
				this.type = LINES;
			else if(property == GRADIENT || property == SECOND_DERIVATIVE || property == EL_FIELD || property == CURR_DENSITY_RESP)
				this.type = ARROWS;
			else
				this.type = ISOSURFACE;
		} 
		else if(property == GRADIENT || property == SECOND_DERIVATIVE || property == EL_FIELD || property == CURR_DENSITY_RESP)
		{
			this.type = ARROWS; 
		}
		else
			this.type = ISOSURFACE;
	}
	
	/**
	 * Maps a type name to its type constant; unknown or null names give ISOSURFACE.
	 * 
	 * @param type
	 */
	public static int getTypeAsInt(String type)
	{
		// Because this method is static, its fallback cannot depend on a property. Both "Cloud"
		// and "cloud" give 1.
		if(type != null)
		{
			if(type.equalsIgnoreCase(ISOSURFACE_VAL))
				return ISOSURFACE;
			else if(type.equalsIgnoreCase(CLOUD_VAL))
				return CLOUD;
			else if(type.equalsIgnoreCase(ISOPLOT_VAL))
				return ISOPLOT;
			else if(type.equalsIgnoreCase(ARROWS_VAL))
				return ARROWS;
			else if(type.equalsIgnoreCase(LINES_VAL))
				return LINES;
			else 
				return ISOSURFACE;
		} 
		else 
			return ISOSURFACE;
	}
	
	/**
	 * @return   the properties
	 * @uml.property  name="properties"
	 */
	public static String[] getProperties()
	{
		// The shared array itself is returned, not a copy, so changes made through it are seen by
		// every caller.
		return properties;
	}
	
	/**
	 * @return   the types
	 * @uml.property  name="types"
	 */
	public static String[] getTypes()
	{
		return types;
	}

	/**
	 * 
	 * @param type
	 * @uml.property  name="type"
	 */
	public void setType(int type)
	{
		// Stored unchecked, like setType(String) does not do.
		this.type = type;
	}
	
	public void addPlotListener( PlotListener listener )
	{
		if( listener != null )
		{
			// A null listener is skipped, and so is one equal to a listener already registered, so
			// each listener is notified at most once per event.
			if( !plotListener.contains( listener ) ) 
				plotListener.add( listener );
		}			
	}
		
	public void removePlotListener( PlotListener listener )
	{
		if( listener != null )
		{
			// Removes the first equal entry; a listener that was never registered leaves the list
			// unchanged.
			plotListener.remove( listener );					
		}			
	}
	
	public void firePlotChanged( PlotEvent evt )
	{
		// Listeners are called one after another in registration order, on the caller's thread.
		for( PlotListener l : plotListener )
		{
			l.plotChanged( evt );
		}
	}
	
	public synchronized void firePlotChangeEvent( int type )
	{
		// The int is an event code such as PlotEvent.COLORCHANGED, not a plot type; the event is
		// built from this plot and that code.
		PlotEvent pe = new PlotEvent( this, type );
		firePlotChanged( pe );
		
	}

}
