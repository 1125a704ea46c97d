package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmovis.concrete.CriticalPoints;
import de.zenrinia.cosmovis.geo.EigVals3Df;
import de.zenrinia.cosmovis.geo.Point3Df;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the coordinates, eigenvalues and further values of the selected critical point as
 * read-only HTML in a scrollable pane.
 */
public class CCPPropertiesPanel extends PropertiesPanel implements ChangeListener{
		
	private CriticalPoints m_ccp;
	private CbGbConstraints c;
	
	private JEditorPane m_info;
	
	private JScrollPane scrollPane;
	
	
	/**
	*Color for the JEditorPane's background
	*
	* <br>Default is Color.black
	*/
	public static final Color JEP_INFO_BACKGROUND = Color.black;
	
	/**
	*Color for the JEditorPane's foreground
	*
	* <br>Default is Color.green
	*/
	public static final Color JEP_INFO_FOREGROUND = Color.green;
	
	/**
	*INSETS for the JEditorPane, TOP - LEFT - BOTTOM - RIGHT
	*
	* <br>Default is new Insets(15, 5, 15, 5);
	*/
	public static final Insets JEP_INFO_INSETS = new Insets(15, 5, 15, 5);
	
	
	/**
	*JEditorPane's title for coordinates 
	*
	* <br>Default is Coordinates
	*/
	public static final String JEP_TITLE_COORDINATES = "<b><font size='5' >Coordinates</font></b>";
	/**
	*JEditorPane's title for eigenvalues 
	*
	* <br>Default is EigVals
	*/
	public static final String JEP_TITLE_EIGVALS = "<b><font size='5' '>EigVals</font></b>";
	
	/**
	*JEditorPane's title for other properties, like density
	*
	* <br>Default is Others
	*/
	public static final String JEP_TITLE_OTHERS = "<b><font size='5' >Others</font></b>";
	
	/**
	*JEditorPane's key for the color as String
	*
	* <br>Default is 'yellow'
	*/
	public static final String JEP_KEY_COLOR_AS_STRING = "'yellow'";
	
	/**
	*JEditorPane's key for the coordinate X
	*
	* <br>Default is Coord_X
	*/
	public static final String JEP_KEY_COORD_X = "<b>Coord_X : </b> ";
	
	/**
	*JEditorPane's key for the coordinate Y
	*
	* <br>Default is Coord_Y
	*/
	public static final String JEP_KEY_COORD_Y = "<b>Coord_Y : </b> ";
	
	/**
	*JEditorPane's key for the coordinate Z
	*
	* <br>Default is Coord_Z
	*/
	public static final String JEP_KEY_COORD_Z = "<b>Coord_Z : </b> ";
	
	
	/**
	*JEditorPane's key for the density
	*
	* <br>Default is Density
	*/
	public static final String JEP_KEY_DENSITY = "<b>Density : </b> ";
	
	/**
	*JEditorPane's key for the Laplacian
	*
	* <br>Default is Laplacian
	*/
	public static final String JEP_KEY_LAPLACIAN = "<b>Laplacian : </b> ";
	
	/**
	*JEditorPane's key for the Genergy
	*
	* <br>Default is Genergy
	*/
	public static final String JEP_KEY_GENERGY = "<b>Genergy : </b> ";
	
	/**
	*JEditorPane's key for the G/D
	*
	* <br>Default is G/D
	*/
	public static final String JEP_KEY_GD = "<b>G/D : </b> ";
	
	/**
	*JEditorPane's key for the K/D
	*
	* <br>Default is K/D
	*/
	public static final String JEP_KEY_KD = "<b>K/D : </b> ";
	
	/**
	*JEditorPane's key for the eigenvalue1
	*
	* <br>Default is EV(1)
	*/
	public static final String JEP_KEY_EV_1 = "<b>EV(1) : </b> ";
	
	/**
	*JEditorPane's key for the eigenvalue2
	*
	* <br>Default is EV(2)
	*/
	public static final String JEP_KEY_EV_2 = "<b>EV(2) : </b> ";
	
	/**
	*JEditorPane's key for the eigenvalue3
	*
	* <br>Default is EV(3)
	*/
	public static final String JEP_KEY_EV_3 = "<b>EV(3) : </b> ";
	
		
	public CCPPropertiesPanel() {
		super(CriticalPoints.class);
		setLayout(new GridBagLayout());
		c = new CbGbConstraints(CbGbConstraints.STANDARD);
		init();
		
	}
	
	private void init() {
		
		m_info = new JEditorPane("text/html", "");
		m_info.setEditable(false);
		//create an instance of JScrollPane and add the JEditorPane to it
		scrollPane = new JScrollPane(m_info);
		
		// Full weights and BOTH fill let the scroll pane take all free space of this panel.
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;
		//add the JScrollPane (instead of the JEditorPane) to this panel
		this.add(scrollPane, c);
	}

	public void setSelectables(Selectable[] selectables) {
		
		
		m_ccp = null;
		// Only the first entry is read. An empty array throws, and the element must be a
		// CriticalPoints. Its coordinate and eigenvalues must not be null, because the text
		// builder dereferences both.
		m_ccp = (CriticalPoints)selectables[0];
		
		//set new text for m_info to display the properties of the selected critical point
		m_info.setText(getPropertiesForInfoField(m_ccp.getCoordinate(), m_ccp.getEigvals(), m_ccp.getGenergy(), m_ccp.getDensity(), m_ccp.getLaplacian(), m_ccp.getGD(), m_ccp.getKD()));
	}
	

	public void stateChanged(ChangeEvent e) {
		// No Action 
	}
	
	/**
	*build the HTML text listing the given critical point parameters
	*
	**/
	public String getPropertiesForInfoField(Point3Df coords, EigVals3Df eigVals, float genergy, float density, float laplacian
			, float gd, float kd){
			
			//create new String 
			String txtProp = new String();
			
			/*Sample Text:
			Coordinates
			Coord_X : ...
			Coord_Y : ...
			Coord_Z : ...
			EigVals
			EV(1) : ...
			EV(2) : ...
			EV(3) : ...
			Others
			Genergy : ...
			Density : ...
			Laplacian : ...
			G/D : ...
			K/D : ...*/
			
			//static Value : Coordinates
			txtProp += JEP_TITLE_COORDINATES;
			
			// Two breaks leave one blank line between a section title and its entries.
			txtProp += "<br>";
			txtProp += "<br>";
			
			//The three coordinates as important critical points information
			txtProp += JEP_KEY_COORD_X + coords.getX() + "<br>";
			txtProp += JEP_KEY_COORD_Y + coords.getY() + "<br>";
			txtProp += JEP_KEY_COORD_Z + coords.getZ() + "<br>";
			
			// A single break plus the entry's own break gives one blank line before the next
			// section.
			txtProp += "<br>";
			
			//static Value : EigVals
			txtProp += JEP_TITLE_EIGVALS;
			
			txtProp += "<br>";
			txtProp += "<br>";
			
			//The three EigenValues as important critical points information
			txtProp += JEP_KEY_EV_1 + eigVals.getEv1() + "<br>";
			// A null eigVals has already thrown at the EV(1) line above.
			txtProp += JEP_KEY_EV_2 + eigVals.getEv2() + "<br>";
			txtProp += JEP_KEY_EV_3 + eigVals.getEv3() + "<br>";
			
			txtProp += "<br>";
			
			//static Value : Others
			txtProp += JEP_TITLE_OTHERS;
			
			txtProp += "<br>";
			txtProp += "<br>";
			
			//The remaining properties as important critical points information
			txtProp += JEP_KEY_GENERGY + genergy + "<br>";
			txtProp += JEP_KEY_DENSITY + density + "<br>";
			txtProp += JEP_KEY_LAPLACIAN + laplacian + "<br>";
			txtProp += JEP_KEY_GD + gd + "<br>";
			// The section order is fixed: coordinates, eigenvalues, then the remaining values in
			// parameter order.
			txtProp += JEP_KEY_KD + kd + "<br>";		
			
			return txtProp;
	}
	
}
