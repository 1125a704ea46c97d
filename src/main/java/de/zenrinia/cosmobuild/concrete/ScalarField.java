/*
 * Holds a 3-D scalar grid as one flat float array, indexed x*resY*resZ + y*resZ + z, together with
 * a coarser preview copy, and draws it in one of several display modes: a single isosurface, two
 * isosurfaces at +rangeMax and -rangeMax, a point cloud, or an isoplot. The isoplot is an
 * isosurface taken from a second field (read from a file or computed from an expression), and its
 * vertices are coloured by this field's values. Setters never touch GL objects directly; they
 * raise per-mode flags in m_afDelete or m_fRecolorPlot. The next update(gl) then frees the stale
 * renderables and rebuilds the ones the current mode needs, and only after that can render(gl)
 * draw them. Colour changes from the registered Plot entries set colorChanged, and update copies
 * those colours into the isosurface shaders.
 */
package de.zenrinia.cosmobuild.concrete;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmobuild.gui.event.FieldEvent;
import de.zenrinia.cosmobuild.gui.event.PlotEvent;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.geo.Cloud;
import de.zenrinia.cosmovis.geo.Isosurface;
import de.zenrinia.cosmovis.geo.Mesh;
import de.zenrinia.cosmovis.shader.Shader;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.DefaultSigmaGradient;
import de.zenrinia.cosmovis.util.Function1to4;
import de.zenrinia.cosmovis.util.GradientFunction;
import de.zenrinia.cosmovis.util.LinearColorGradient;
import de.zenrinia.cosmovis.util.StringFunction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.text.ParseException;
import java.util.logging.Level;

/**
 * 3-dimensionales skalares Feld.
 */
public class ScalarField extends Field {
	/**
	 * Shared by every instance and read by createPreviewField only when it runs, so a change
	 * affects only previews built afterwards; the preview holds resolution^3 values, e.g. 40 gives
	 * 64000.
	 */
	private static int m_iPreviewResolution = 40;
	
	/** Werte des skalaren Feldes */
	private final float[] m_aflField;
	/** Voransicht des skalaren Feldes */
	private float[] m_aflPreviewField;
	
	/** Renderable der Isosurface */
	private Renderable m_renderableIso;
	/**
	 * Second surface, used only in DM_ISOSURFACE_DOUBLE and built at the negated threshold
	 * -m_flRangeMax.
	 */
	private Renderable m_renderableIso2;
	/**
	 * Both shaders start with random colours at alpha 0.75; update overwrites them from the plot
	 * entries whenever colorChanged is set.
	 */
	private final SolidColor m_shaderIso;
	private final SolidColor m_shaderIso2;
	/**
	 * Encloses both surfaces in double mode; update recomputes it each frame from the two
	 * surfaces' boxes.
	 */
	private final BoundingBox m_boundingBoxDouble;
	private Renderable m_renderableCloud;
	private Renderable m_renderablePlot;
	/**
	 * Kept apart from m_renderablePlot so its vertices can be read for colouring and by
	 * writePoints before it is handed over as the renderable.
	 */
	private Mesh m_meshPlot;
	/** Isoplot-Funktion */
	private String m_strIsoplotFunction;
	/** Flags fuer zu loeschende Grafikdaten */
	private boolean[] m_afDelete;
	/** true, wenn die Isoplot-Farbinformation neu berechnet werden muss. */
	private boolean m_fRecolorPlot;
	/** Isoplot-Funktionswerte */
	private float[] m_aflIsoplotField;
	/** Bereichsgrenzen */
	private float m_flIsoplotMinX;
	/**
	 * The isoplot bounds and resolution come either from the loaded file's field or from this
	 * field's own grid, so the isoplot grid may differ from m_aflField's grid.
	 */
	private float m_flIsoplotMinY;
	private float m_flIsoplotMinZ;
	private float m_flIsoplotMaxX;
	private float m_flIsoplotMaxY;
	private float m_flIsoplotMaxZ;
	/**
	 * Threshold of the isoplot surface: the number after '#' in a "file:" function, otherwise 0.
	 */
	private float m_flIsoplotRangeMax;
	private int	m_iIsoplotResX;
	private int	m_iIsoplotResY;
	private int m_iIsoplotResZ;
	/**
	 * When true, isosurfaces are built from the preview grid instead of the full field.
	 */
	boolean m_fPreviewIso;
	
	
	/**
	 * Liefert die derzeitige Aufloesung fuer Voransichtsberechnungen.
	 * 
	 * @return Aufloesung
	 */
	public static int getPreviewResolution() {
		// Static, so the value is the same for all scalar fields.
		return m_iPreviewResolution;
	}
	
	/**
	 * Setzt die Aufloesung fuer Voransichtsberechnungen.
	 * 
	 * @param iResolution Aufloesung
	 */
	public static void setPreviewResolution(int iResolution) {
		// Negative values are ignored; zero is accepted and yields an empty preview array.
		if (iResolution >= 0)
			m_iPreviewResolution = iResolution;
	}
	
	/**
	 * Plot entry whose colour goes to the second surface in double mode; it is looked up under the
	 * key "molecular orbital20".
	 */
	private Plot plot_MolOrb2 = null;
	/**
	 * Alpha applied to the computed isoplot colours; it is refreshed from the plot mesh whenever
	 * that mesh has a nonzero alpha.
	 */
	private float actAlpha = 0.5f;
	
	// Darstellungsmethode fuer das skalare Feld
	/** versteckt */
	public static final int DM_HIDE					= -1;
	/** durch Isosurface */
	public static final int DM_ISOSURFACE			=  0;
	/** durch Punktwolke */
	public static final int DM_CLOUD				=  1;
	/** durch Diagramm */
	public static final int DM_ISOPLOT				=  2;
	
	/**
	 * Its value 3 also indexes m_afDelete, like DM_ISOSURFACE, DM_CLOUD and DM_ISOPLOT.
	 */
	public static final int DM_ISOSURFACE_DOUBLE	=  3;

	/**
	 * Konstruktor.
	 * 
	 * @param strName			Name des skalaren Feldes
	 * @param strFile			Datei des skalaren Feldes
	 * @param aflField			Daten des skalaren Feldes
	 * @param iResX				Aufloesung in x-Richtung
	 * @param iResY				Aufloesung in y-Richtung
	 * @param iResZ				Aufloesung in z-Richtung
	 * @param flMinX			kleinste x-Koordinate
	 * @param flMinY			kleinste y-Koordinate
	 * @param flMinZ			kleinste z-Koordinate
	 * @param flMaxX			groesste x-Koordinate
	 * @param flMaxY			groesste y-Koordinate
	 * @param flMaxZ			groesste z-Koordinate
	 * @param flFieldMin		minimaler skalarer Wert
	 * @param flFieldMax		maximaler skalarer Wert
	 */
	public ScalarField(String strName, String strFile, float[] aflField, int iResX, int iResY, int iResZ, float flMinX, float flMinY, float flMinZ, float flMaxX, float flMaxY, float flMaxZ, float flFieldMin, float flFieldMax) {
		
		// Sets name, resolution, bounds and value range first; createPreviewField reads
		// m_iResX..m_iResZ from them.
		init(strName, strFile, iResX, iResY, iResZ, flMinX, flMinY, flMinZ, flMaxX, flMaxY, flMaxZ, flFieldMin, flFieldMax);
		
		// Must be assigned before createPreviewField, which samples this array.
		m_aflField = aflField;
		
		// Voransicht
		createPreviewField();
		
		// One flag per display mode 0..3; DM_HIDE has no slot.
		m_afDelete = new boolean[4];
		m_iDisplayMode = DM_ISOSURFACE;
		m_strIsoplotFunction = "";
		
		m_shaderIso = new SolidColor((float)Math.random(), (float)Math.random(), (float)Math.random(), 0.75f, true);
		m_shaderIso2 = new SolidColor((float)Math.random(), (float)Math.random(), (float)Math.random(), 0.75f, true);
		m_boundingBoxDouble = new BoundingBox();
		
		// The first substring that matches picks the property key, so the order of the tests
		// decides overlapping names. If nothing matches, propName stays null and the key becomes
		// "null" followed by Plot.ISOSURFACE.
		String propName = null;
		if(strName.indexOf("molecular orbital") != -1){
			propName = "molecular orbital1";
			// Molecular orbitals also subscribe to the second orbital entry, which colours the
			// negative surface in double mode.
			plot_MolOrb2 = PlotList.getPlot("molecular orbital20");
			plot_MolOrb2.addPlotListener(this);
		}
		else if(strName.indexOf("laplacian of") != -1)
			propName = "laplacian of";
		else if(strName.indexOf("kinetic energy density") != -1)
			propName = "kinetic energy density";
		else if(strName.indexOf("electrostatic potential") != -1)
			propName = "electrostatic potential";
		else if(strName.indexOf("electric field gradient") != -1)
			propName = "electric field gradient";
		else if(strName.indexOf("density response") != -1)
			propName = "density response";
		else if(strName.indexOf("total density") != -1)
			propName = "total density";
		// Registers for colour events on the isosurface entry of this property; the colorChanged
		// flag set below makes the next update copy that colour into m_shaderIso.
		plot = PlotList.getPlot(propName + Plot.ISOSURFACE);
		plot.addPlotListener(this);
		
		colorChanged = true;
	}
	
	/**
	 * Konstruktor. Kopie.
	 * 
	 * @param original
	 */
	public ScalarField(ScalarField original) {
		
		// Copies the geometry and value range from the original.
		init(original);
		
		m_afDelete = new boolean[4];
		
		// Shares the original's value and preview arrays by reference, because the getters return
		// the internal arrays.
		m_aflField = original.getField();
		m_aflPreviewField = original.getPreviewField();
		
		m_iDisplayMode = original.getDisplayMode();
		// Set to "" before the call, because setIsoplotFunction begins with
		// m_strIsoplotFunction.equals(...) and needs a non-null value.
		m_strIsoplotFunction = "";
		try {
			// Re-parses the original's function and so recomputes the isoplot data; a failure is
			// only logged.
			setIsoplotFunction(original.getIsoplotFunction());
		} catch (ParseException e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		
		m_shaderIso = new SolidColor((float)Math.random(), (float)Math.random(), (float)Math.random(), 0.75f, true);
		m_shaderIso2 = new SolidColor((float)Math.random(), (float)Math.random(), (float)Math.random(), 0.75f, true);
		m_boundingBoxDouble = new BoundingBox();
	}
	
	/**
	 * Konstruktor.
	 * Skalares Feld wird aus vektoriellen Feld abgeleitet.
	 * 
	 * @param field	vektorielles Feld
	 */
	public ScalarField(VectorField field) {
		
		// Takes resolution and bounds from the vector field, so the array below can be sized from
		// them.
		init(field);
		
		m_aflField = new float[m_iResX*m_iResY*m_iResZ];
		
		createPreviewField();
		
		// Copies component 3 of each vector into the flat layout; e.g. with resY=4 and resZ=5,
		// cell (1,2,3) goes to index 1*20+2*5+3=33.
		for (int x = 0; x < m_iResX; x++)
			for (int y = 0; y < m_iResY; y++)
				for (int z = 0; z < m_iResZ; z++)
					m_aflField[x*m_iResY*m_iResZ + y*m_iResZ + z] = field.getField()[x][y][z][3];
		
		m_afDelete = new boolean[4];
		m_iDisplayMode = DM_ISOSURFACE;
		m_strIsoplotFunction = "";
		try {
			// Default isoplot expression.
			setIsoplotFunction("y");
		} catch (ParseException e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		
		m_shaderIso = new SolidColor((float)Math.random(), (float)Math.random(), (float)Math.random(), 0.75f, true);
		m_shaderIso2 = new SolidColor((float)Math.random(), (float)Math.random(), (float)Math.random(), 0.75f, true);
		m_boundingBoxDouble = new BoundingBox();
	}
	
	/**
	 * Erzeugt ein Voransichtsfeld.
	 */
	public void createPreviewField() {
		// Nearest-lower sampling: preview index p reads source index p*res/previewRes with integer
		// division. E.g. res 100 and preview 40 map x=39 to 97; res 20 maps x=1 to 0 and x=2 to 1,
		// so source cells repeat when res is smaller than the preview.
		m_aflPreviewField = new float[m_iPreviewResolution*m_iPreviewResolution*m_iPreviewResolution];
		
		// Elemente fuer Voransichtsfeld setzen
		for (int x = 0; x < m_iPreviewResolution; x++)
			for (int y = 0; y < m_iPreviewResolution; y++)
				for (int z = 0; z < m_iPreviewResolution; z++)
					m_aflPreviewField[x*m_iPreviewResolution*m_iPreviewResolution + y*m_iPreviewResolution + z] = m_aflField[(x*m_iResX/m_iPreviewResolution)*m_iResY*m_iResZ + (y*m_iResY/m_iPreviewResolution)*m_iResZ + (z*m_iResZ/m_iPreviewResolution)];
	}
	
	/**
	 * @return Werte des skalaren Feldes
	 */
	public float[] getField() {
		// Returns the internal array, not a copy; changes made through it reach this field and
		// every copy that shares it.
		return m_aflField;
	}
	
	/**
	 * @return Voransicht des skalaren Feldes
	 */
	public float[] getPreviewField() {
		return m_aflPreviewField;
	}
	
	/**
	 * {@inheritDoc}
	 * Abgeleitet fuer "gleichzeitige" Neuberechnung der Isoplot-Farbinformation.
	 * Aktivierung der Neuberechnung von Renderables.
	 */
	public void setRangeMax(float flRangeMax) {
		// Falls keine tatsaechliche Aenderung vorliegt, brich ab
		if (flRangeMax == getRangeMax())
			return;
		
		// Equal values return early above, so no rebuild is queued and no event fires. Below, each
		// renderable that depends on the upper bound is marked: the surfaces use it as their
		// threshold, and the cloud and isoplot use it for colouring.
		super.setRangeMax(flRangeMax);
		
		// A lone surface is freed through the single-surface slot; when both surfaces exist they
		// are freed together through the double slot.
		if (m_renderableIso != null && m_renderableIso2 == null)
			m_afDelete[DM_ISOSURFACE] = true;
		
		if (m_renderableIso != null && m_renderableIso2 != null)
			m_afDelete[DM_ISOSURFACE_DOUBLE] = true;
		
		if (m_renderableCloud != null)
			m_afDelete[DM_CLOUD] = true;
		
		// The isoplot geometry does not depend on the range, so only its colours are recomputed.
		if (m_renderablePlot != null)
			m_fRecolorPlot = true;
		
		fireFieldChangeEvent(FieldEvent.RANGEMAX);
	}
	
	/**
	 * {@inheritDoc}
	 * Abgeleitet fuer "gleichzeitige" Neuberechnung der Isoplot-Farbinformation.
	 */
	public void setRangeMin(float flRangeMin) {
		// Falls keine tatsaechliche Aenderung vorliegt, brich ab
		if (flRangeMin == getRangeMin())
			return;
		
		// The lower bound affects only colouring, so the isosurfaces are left as they are.
		super.setRangeMin(flRangeMin);
		
		if (m_renderableCloud != null)
			m_afDelete[DM_CLOUD] = true;
		
		if (m_renderablePlot != null)
			m_fRecolorPlot = true;
		
		fireFieldChangeEvent(FieldEvent.RANGEMIN);
	}
	
	/**
	 * Liefert die Isoplot-Funktion.
	 * 
	 * @return Isoplot-Funktion
	 */
	public String getIsoplotFunction() {
		return m_strIsoplotFunction;
	}
	
	/**
	 * Setzt die Isoplot-Funktion.
	 * 
	 * @param function Funktion oder Datei in der Form "file:XX" bzw. "file:XX#Threshold"
	 * @throws ParseException Wenn fehlerhafte Eingaben vorliegen oder wenn das Parsen fehlschlaegt
	 */
	public void setIsoplotFunction(String function) throws ParseException {
		// Falls keine tatsaechliche Aenderung vorliegt, brich ab
		if (m_strIsoplotFunction.equals(function))
			return;
		
		m_strIsoplotFunction = function;
		try {
			// Requires more than five characters, so "file:" on its own is treated as an
			// expression.
			if (function.length() > 5 && function.substring(0, 5).equals("file:")) {
				
				// Uses the first '#'. E.g. "file:a.dat#0.05" gives file "a.dat" and threshold
				// 0.05, while "file:a.dat#" gives file "a.dat#" and threshold 0.
				if(function.indexOf('#') != -1 && function.indexOf('#') != function.length()-1){ // Threshold angegeben
					isoplotfunctionFile = function.substring(5, function.indexOf('#'));
					try{
						m_flIsoplotRangeMax = Float.parseFloat(function.substring(function.indexOf('#') + 1));
					} catch (NumberFormatException e) {
						// This ParseException, like any other exception in the outer try, is
						// caught below, logged and rethrown as a new ParseException with offset 0
						// and the same message.
						throw new ParseException("Illegal threshold definition", 0);
					}
				} else{ // kein Threshold angegeben
					isoplotfunctionFile = function.substring(5);
					m_flIsoplotRangeMax = 0;
				}
				
				ScalarField f;
				try {
					// Reads the file through the reader registered for ScalarField, reporting
					// progress on the status bar; a result of another type fails at the cast.
					f = (ScalarField)ReaderFactory.getReaderFor(new File(isoplotfunctionFile), ScalarField.class).read(MainStatusbar.getStatusbar()).getContents();
				} catch (ClassCastException e) { // Falsches Daten-Format
					CbLog.getErrorLogger().log(Level.INFO, e.getMessage(), e);
					MainStatusbar.getStatusbar().progress("Failed", 0);
					throw new ParseException("No scalar plot file", 0);
				}
				// Einlesen erfolgreich; Daten uebernehmen
				m_flIsoplotMinX = f.getBoundary()[0];
				m_flIsoplotMinY = f.getBoundary()[1];
				m_flIsoplotMinZ = f.getBoundary()[2];
				m_flIsoplotMaxX = f.getBoundary()[3];
				m_flIsoplotMaxY = f.getBoundary()[4];
				m_flIsoplotMaxZ = f.getBoundary()[5];
				m_iIsoplotResX = f.getResolution()[0];
				m_iIsoplotResY = f.getResolution()[1];
				m_iIsoplotResZ = f.getResolution()[2];
				m_aflIsoplotField = f.getField();
				
			} else { // Funktion
				// An expression is sampled on this field's own grid and bounds, with threshold 0.
				m_flIsoplotMinX = getBoundary()[0];
				m_flIsoplotMinY = getBoundary()[1];
				m_flIsoplotMinZ = getBoundary()[2];
				m_flIsoplotMaxX = getBoundary()[3];
				m_flIsoplotMaxY = getBoundary()[4];
				m_flIsoplotMaxZ = getBoundary()[5];
				m_iIsoplotResX = getResolution()[0];
				m_iIsoplotResY = getResolution()[1];
				m_iIsoplotResZ = getResolution()[2];
				
				m_flIsoplotRangeMax = 0;
				
				StringFunction fun = new StringFunction(function);
				m_aflIsoplotField = fun.getField(m_iIsoplotResX, m_iIsoplotResY, m_iIsoplotResZ, m_flIsoplotMinX, m_flIsoplotMinY, m_flIsoplotMinZ, m_flIsoplotMaxX, m_flIsoplotMaxY, m_flIsoplotMaxZ);
			}
			
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			throw new ParseException(e.getMessage(), 0);
		}
		
		// If no plot exists yet, nothing is marked; update builds it the next time the mode is
		// DM_ISOPLOT.
		if (m_renderablePlot != null)
			m_afDelete[DM_ISOPLOT] = true;
	}
	
	/**
	 * @return RGBA-Farbe der Isosurface
	 */
	public float[] getIsosurfaceColor() {
		return m_shaderIso.getColor();
	}
	
	public float[] getIsosurfaceColor2() {
		return m_shaderIso2.getColor();
	}
	
	/**
	 * Setzt die Farbe der Isosurface.
	 * 
	 * @param red Farbkomponente Rot
	 * @param green Farbkomponente Gruen
	 * @param blue Farbkomponente Blau
	 * @param alpha Farbkomponente Alpha
	 */
	public void setIsosurfaceColor(float red, float green, float blue, float alpha) {
		m_shaderIso.setColor(red, green, blue, alpha);
	}
	
	public void setIsosurfaceColor2(float red, float green, float blue, float alpha) {
		m_shaderIso2.setColor(red, green, blue, alpha);
	}
	
	/**
	 * @return Mesh des Plots
	 */
	public Mesh getMeshPlot() {
		return m_meshPlot;
	}
	
	/**
	 * Setzt die Darstellungsmethode des skalaren Feldes.
	 * 
	 * @param iMode Methode (DM_HIDE, DM_ISOSURFACE, DM_CLOUD, DM_ISOPLOT oder DM_ISOSURFACE_DOUBLE)
	 */
	public void setDisplayMode(int iMode) {
		// Geloeschte Grafikdaten der aktuellen Darstellungsmethode sammeln
		if (m_iDisplayMode != DM_HIDE)
			m_afDelete[m_iDisplayMode] = true;
		
		// Double mode draws at +rangeMax and -rangeMax, so a negative threshold is flipped; e.g.
		// -0.02 becomes 0.02.
		if (iMode == DM_ISOSURFACE_DOUBLE && m_flRangeMax < 0)
			m_flRangeMax *= -1;
		
		// Richtige Isoplot-Funktion fuer Isoplot-Darstellungsart
		if (iMode == DM_ISOPLOT) {
			try {
				// Entering isoplot mode always resets the function to "y", replacing any
				// file-based function.
				setIsoplotFunction("y");
			} catch (ParseException e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		
		super.setDisplayMode(iMode);
		
		// Switches plot to the entry of the same property for the new mode's type; for DM_HIDE the
		// current entry is kept.
		if(plot != null){
			if(iMode == DM_CLOUD) plot = PlotList.getPlot(plot.getPropertyAsString() + Plot.CLOUD);
			else if(iMode == DM_ISOPLOT) plot = PlotList.getPlot(plot.getPropertyAsString() + Plot.ISOPLOT);
			else if(iMode == DM_ISOSURFACE) plot = PlotList.getPlot(plot.getPropertyAsString() + Plot.ISOSURFACE);
			else if(iMode == DM_ISOSURFACE_DOUBLE){
				plot = PlotList.getPlot(plot.getPropertyAsString() + Plot.ISOSURFACE);
				plot_MolOrb2 = PlotList.getPlot("molecular orbital20");
				plot_MolOrb2.addPlotListener(this);
			}
		}
		// Registers with the (possibly new) entry and forces the next update to take its colour.
		if(plot != null){
			plot.addPlotListener(this);
			colorChanged = true;
		}
	}
	
	/**
	 * In double mode the range starts at 0, since both surfaces use the magnitude of the
	 * threshold.
	 */
	public float getFieldMin(){
		if(m_iDisplayMode==DM_ISOSURFACE_DOUBLE) return 0;
		else return m_flFieldMin;
	}
	
	/**
	 * Maps a value to an integer on a 0..100000 scale between the minimum and the maximum; e.g.
	 * min -1, max 1 and range 0 give 50000. In double mode the minimum is 0.
	 */
	public int getRangePercent(float range){
		if(m_iDisplayMode==DM_ISOSURFACE_DOUBLE){
			return (int)(((range-0)/(m_flFieldMax-0)) * 100000f);
		} else{
			return (int)(((range-m_flFieldMin)/(m_flFieldMax-m_flFieldMin)) * 100000f);
		}
	}
	
	/**
	 * Inverse of getRangePercent; e.g. percent 25000 with min -1 and max 1 gives -0.5, and in
	 * double mode percent 50000 with max 2 gives 1.0.
	 */
	public float getRange(int percent) {
		if(m_iDisplayMode==DM_ISOSURFACE_DOUBLE){
			return (((float)percent / 100000f) * (m_flFieldMax-0)) + 0;
		}
		else{
			return (((float)percent / 100000f) * (m_flFieldMax-m_flFieldMin)) + m_flFieldMin;
		}
	}
	
	/**
	 * Rebuilds the preview, which picks up the current static resolution, and marks the
	 * single-surface slot so update rebuilds that surface from the chosen grid.
	 */
	public void setPreviewIso(boolean b){
		if(m_fPreviewIso == b) return;
		m_fPreviewIso = b;
			
		createPreviewField();
		
		m_afDelete[DM_ISOSURFACE] = true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void render(GL2 gl) {
		// Draws whatever update built for the current mode; update must have run first, because
		// the renderables are created there.
		switch (m_iDisplayMode) {
			case DM_CLOUD:
				// Deaktivierung des z-Puffers - "Alpha-Blending"
				gl.glDepthMask(false);
				m_renderableCloud.render(gl);
				gl.glDepthMask(true);
				if (m_fSelected)
					m_renderableCloud.getBoundingBox().render(gl);
				break;
			case DM_ISOSURFACE:
				// The shader is activated first so the surface, built without its own shader,
				// draws in this colour.
				m_shaderIso.activate(gl);
				m_renderableIso.render(gl);
				if (m_fSelected)
					m_renderableIso.getBoundingBox().render(gl);
				break;
			case DM_ISOPLOT:
				m_renderablePlot.render(gl);
				if (m_fSelected)
					m_renderablePlot.getBoundingBox().render(gl);
				break;
			// Each surface is drawn with its own shader; when the field is selected, the box
			// around both is shown.
			case DM_ISOSURFACE_DOUBLE:
				m_shaderIso.activate(gl);
				m_renderableIso.render(gl);
				m_shaderIso2.activate(gl);
				m_renderableIso2.render(gl);
				if (m_fSelected)
					m_boundingBoxDouble.render(gl);
				
			default:
				break;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void update(GL2 gl, long lIntervall) {
		// Loeschen veralteter Grafikdaten
		if (m_afDelete[DM_ISOSURFACE] && m_renderableIso != null) {
			m_renderableIso.delete(gl);
			m_afDelete[DM_ISOSURFACE] = false;
			m_renderableIso = null;
		}
		if (m_afDelete[DM_CLOUD] && m_renderableCloud != null) {
			m_renderableCloud.delete(gl);
			m_afDelete[DM_CLOUD] = false;
			m_renderableCloud = null;
		}
		if (m_afDelete[DM_ISOPLOT] && m_renderablePlot != null) {
			// Keeps the mesh's nonzero alpha in actAlpha before the mesh is freed, so the rebuilt
			// plot is coloured with the same transparency.
			if(m_renderablePlot instanceof Mesh) 
				if(((Mesh) m_renderablePlot).getAlpha() != 0)
					actAlpha = ((Mesh) m_renderablePlot).getAlpha();
			
			m_renderablePlot.delete(gl);
			m_afDelete[DM_ISOPLOT] = false;
			m_renderablePlot = null;
		}
		// m_renderableIso is shared between single and double mode; this slot frees both surfaces
		// together.
		if (m_afDelete[DM_ISOSURFACE_DOUBLE] && m_renderableIso != null && m_renderableIso2 != null) {
			m_renderableIso.delete(gl);
			m_renderableIso2.delete(gl);
			m_renderableIso = m_renderableIso2 = null;
			m_afDelete[DM_ISOSURFACE_DOUBLE] = false;
		}
		
		// Eventuelle Neuberechnung von Grafikdaten
		switch (m_iDisplayMode) {
			case DM_CLOUD:
				if (m_renderableCloud == null) {
					// Cloud points are coloured by a linear gradient over the current [rangeMin,
					// rangeMax].
					m_renderableCloud = new Cloud(new LinearColorGradient(false), m_aflField, m_flRangeMin, m_flRangeMax, m_iResX, m_iResY, m_iResZ, m_flMinX, m_flMinY, m_flMinZ, m_flMaxX, m_flMaxY, m_flMaxZ);
					m_renderableCloud.init(gl);
				}
				// Update
				m_renderableCloud.update(gl, lIntervall);
				break;
			case DM_ISOSURFACE:
				if (m_renderableIso == null) {
					// createIso chooses the full grid or the preview grid according to
					// m_fPreviewIso.
					createIso();
					m_renderableIso.init(gl);
				}
				
				// Copies the plot entry's RGBA into the shader once per change; plot must be
				// non-null here.
				if(colorChanged){
					m_shaderIso.setColor(plot.getColorAsArray()[0], plot.getColorAsArray()[1], plot.getColorAsArray()[2], plot.getColorAsArray()[3]);
					colorChanged = false;
				}
				
				// Update
				m_renderableIso.update(gl, lIntervall);
				break;
			case DM_ISOPLOT:
				// Erzeugen oder Neuberechnen?
				if (m_renderablePlot == null) {
					// Plot erzeugen und anschliessend neu faerben
					m_meshPlot =  new Isosurface(new SolidColor(1.0f, 1.0f, 1.0f),  m_aflIsoplotField, m_flIsoplotRangeMax, m_iIsoplotResX, m_iIsoplotResY, m_iIsoplotResZ, 
																m_flIsoplotMinX, m_flIsoplotMinY, m_flIsoplotMinZ, m_flIsoplotMaxX, m_flIsoplotMaxY, m_flIsoplotMaxZ);
					m_fRecolorPlot = true;
					
				} else{
					// For an existing plot, refreshes actAlpha from its current nonzero alpha.
					if(((Mesh) m_renderablePlot).getAlpha() != 0)
						actAlpha = ((Mesh) m_renderablePlot).getAlpha();
				}
				if (m_fRecolorPlot) {
					// "Gewichts-freie Dichte"
					float div = (getRangeMax()-getRangeMin());
					float[] potential = new float[m_aflField.length];
					for(int i = 0; i < m_aflField.length; i++){
							potential[i] = (m_aflField[i] - getRangeMin())/div;
					}
					
					// Work arrays for calcColor's sorted neighbour list, one slot per point of a
					// 3x3x3 neighbourhood.
					m_nearestPoints = new int[COLORPOINTS_MAXNUM];
					m_colorDistances = new float[COLORPOINTS_MAXNUM];
					
					// Laden des richtigen Gradienten
					
					File ctTMgra = new File(CbConfiguration.getConfigPath() + File.separator + "ctTM.gra");
					
					m_sigmaGradient = null;
					try{
						m_sigmaGradient	 = (GradientFunction) ReaderFactory.getReaderFor(ctTMgra, GradientFunction.class).read(null).getContents();
					}
					catch(Exception e){
						CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
					}
					
					FloatBuffer vertices = m_meshPlot.getVertices();
					// Four colour floats for every three vertex coordinates.
					FloatBuffer colors = Buffers.newDirectFloatBuffer((vertices.capacity()/3)*4);
					
					int xAll[] = new int[3];
					int yAll[] = new int[3];
					int zAll[] = new int[3];
					
					// Grid spacing per axis; e.g. an extent of 10 with resolution 11 gives 1.0.
					float stepX = (m_flMaxX - m_flMinX)/(m_iResX - 1);
					float stepY = (m_flMaxY - m_flMinY)/(m_iResY - 1);
					float stepZ = (m_flMaxZ - m_flMinZ)/(m_iResZ - 1);
					
					// The 27 points are allocated once per recolour and refilled for each vertex.
					s_points = new ScalarPoint[27];
					int iPoint = 0;
					
					for(int c = 0; c < s_points.length; c++)
						s_points[c] = new ScalarPoint();
		            
		            for(int i = 0; i < vertices.capacity(); i+=3) {
		            	// Nearest grid index of the vertex on each axis plus its two neighbours. A
		            	// neighbour outside the grid is replaced by the centre index, so edge
		            	// vertices repeat samples instead of indexing out of range. E.g. x=0.04 on
		            	// [0,1] with 11 points gives centre 0, left -1 replaced by 0, right 1.
		            	xAll[0] = Math.round((vertices.get(i+0)-m_flMinX)/(m_flMaxX-m_flMinX)*(m_iResX-1));
		            	xAll[1] = Math.round((vertices.get(i+0)-m_flMinX)/(m_flMaxX-m_flMinX)*(m_iResX-1))-1;
		            	xAll[2] = Math.round((vertices.get(i+0)-m_flMinX)/(m_flMaxX-m_flMinX)*(m_iResX-1))+1;
		            	
		            	if(xAll[1] < 0) xAll[1] = xAll[0];
		            	if(xAll[2] > (m_iResX - 1)) xAll[2] = xAll[0];
		            	
		            	yAll[0] = Math.round((vertices.get(i+1)-m_flMinY)/(m_flMaxY-m_flMinY)*(m_iResY-1));
		            	yAll[1] = Math.round((vertices.get(i+1)-m_flMinY)/(m_flMaxY-m_flMinY)*(m_iResY-1))-1;
		            	yAll[2] = Math.round((vertices.get(i+1)-m_flMinY)/(m_flMaxY-m_flMinY)*(m_iResY-1))+1;
		            	
		            	if(yAll[1] < 0) yAll[1] = yAll[0];
		            	if(yAll[2] > (m_iResY - 1)) yAll[2] = yAll[0];
		            	
		            	zAll[0] = Math.round((vertices.get(i+2)-m_flMinZ)/(m_flMaxZ-m_flMinZ)*(m_iResZ-1));
		            	zAll[1] = Math.round((vertices.get(i+2)-m_flMinZ)/(m_flMaxZ-m_flMinZ)*(m_iResZ-1))-1;
		            	zAll[2] = Math.round((vertices.get(i+2)-m_flMinZ)/(m_flMaxZ-m_flMinZ)*(m_iResZ-1))+1;
		            	
		            	if(zAll[1] < 0) zAll[1] = zAll[0];
		            	if(zAll[2] > (m_iResZ - 1)) zAll[2] = zAll[0];
		            	
		            	iPoint = 0;
		            	// The isoplot grid can extend beyond this field, so a vertex whose centre
		            	// cell lies outside this grid gets transparent black.
		            	if(xAll[0] >= 0 && xAll[0] < m_iResX && yAll[0] >= 0 && yAll[0] < m_iResY && zAll[0] >= 0 && zAll[0] < m_iResZ){
		            		for(int ix = 0; ix < xAll.length; ix++){
		            			for(int iy = 0; iy < yAll.length; iy++){
		            				for(int iz = 0; iz < zAll.length; iz++){
		            					// Each neighbour gets its world position rebuilt from its
		            					// grid index, plus its normalised value.
		            					s_points[iPoint].x = m_flMinX + (xAll[ix])*stepX;
		            					s_points[iPoint].y = m_flMinY + (yAll[iy])*stepY;
		            					s_points[iPoint].z = m_flMinZ + (zAll[iz])*stepZ;
		            					s_points[iPoint].d = potential[xAll[ix]*m_iResY*m_iResZ + yAll[iy]*m_iResZ + zAll[iz]];
		            					iPoint++;
		            				}
		            			}
		            		}
		            	
		            		// calcColor reads the s_points filled just above, so the two steps
		            		// must stay in this order.
		            		float actColor[] = calcColor(vertices.get(i+0), vertices.get(i+1), vertices.get(i+2));
		            		colors.put(actColor);
		            	}
		            	else{
		            		colors.put(new float[]{0f, 0f, 0f, 0f});
		            	}
		            }
					
					// Fertig mit Faerben
					m_meshPlot.setColors(colors);
					m_renderablePlot = m_meshPlot;
					m_renderablePlot.init(gl);
					m_fRecolorPlot = false;
				}
				// Update
				m_renderablePlot.update(gl, lIntervall);
				break;
			case DM_ISOSURFACE_DOUBLE:
				// Both surfaces are built from the same grid, at +rangeMax and -rangeMax, using
				// the full field or the preview as selected.
				if (m_renderableIso == null){
					if(!m_fPreviewIso){
						m_renderableIso = new Isosurface(null, m_aflField, m_flRangeMax, m_iResX, m_iResY, m_iResZ, m_flMinX, m_flMinY, m_flMinZ, m_flMaxX, m_flMaxY, m_flMaxZ);
						m_renderableIso2 = new Isosurface(null, m_aflField, -m_flRangeMax, m_iResX, m_iResY, m_iResZ, m_flMinX, m_flMinY, m_flMinZ, m_flMaxX, m_flMaxY, m_flMaxZ);
					}
					else{
						m_renderableIso = new Isosurface(null, m_aflPreviewField, m_flRangeMax, m_iPreviewResolution, m_iPreviewResolution, m_iPreviewResolution, m_flMinX, m_flMinY, m_flMinZ, m_flMaxX, m_flMaxY, m_flMaxZ);
						m_renderableIso2 = new Isosurface(null, m_aflPreviewField, -m_flRangeMax, m_iPreviewResolution, m_iPreviewResolution, m_iPreviewResolution, m_flMinX, m_flMinY, m_flMinZ, m_flMaxX, m_flMaxY, m_flMaxZ);
					}
					
					m_renderableIso.init(gl);
					m_renderableIso2.init(gl);
				}
				
				// Update
				m_renderableIso.update(gl, lIntervall);
				m_renderableIso2.update(gl, lIntervall);
				
				if(colorChanged){
					m_shaderIso.setColor(plot.getColorAsArray()[0], plot.getColorAsArray()[1], plot.getColorAsArray()[2], plot.getColorAsArray()[3]);
					m_shaderIso2.setColor(plot_MolOrb2.getColorAsArray()[0], plot_MolOrb2.getColorAsArray()[1], plot_MolOrb2.getColorAsArray()[2], plot_MolOrb2.getColorAsArray()[3]);
					colorChanged = false;
				}
				
				// Combines the two boxes by taking the minimum of vertex entries 0..2 and the
				// maximum of entries 3..5.
				m_boundingBoxDouble.setBounds(Math.min(m_renderableIso.getBoundingBox().getVertices()[0], m_renderableIso2.getBoundingBox().getVertices()[0]),
											  Math.min(m_renderableIso.getBoundingBox().getVertices()[1], m_renderableIso2.getBoundingBox().getVertices()[1]),
											  Math.min(m_renderableIso.getBoundingBox().getVertices()[2], m_renderableIso2.getBoundingBox().getVertices()[2]),
											  Math.max(m_renderableIso.getBoundingBox().getVertices()[3], m_renderableIso2.getBoundingBox().getVertices()[3]),
											  Math.max(m_renderableIso.getBoundingBox().getVertices()[4], m_renderableIso2.getBoundingBox().getVertices()[4]),
											  Math.max(m_renderableIso.getBoundingBox().getVertices()[5], m_renderableIso2.getBoundingBox().getVertices()[5]));
				
				
			default:
				break;
		}
	}
	
	/**
	 * Writes each plot mesh vertex as "x y  z" to field.sxyz in the folder of the isoplot file; it
	 * needs a file-based isoplot function and a built mesh.
	 */
	public void writePoints() throws IOException{
		BufferedWriter bf = null;
		try{
			bf = new BufferedWriter(new FileWriter(new File(new File(isoplotfunctionFile).getParent() + File.separator + "field.sxyz")));
			
			FloatBuffer vertices = m_meshPlot.getVertices();
			
			float x, y, z;
			
			// One line per vertex, in buffer order, including repeated vertices.
			for(int i = 0; i < vertices.capacity(); i+=3){
				x = vertices.get(i+0);
				y = vertices.get(i+1);
				z = vertices.get(i+2);
				
				bf.write(x + " " + y + "  " + z + "\n");
			}
			
		} catch (IOException ioe){
			// The failure is logged and rethrown, and the finally block still closes the writer.
			CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
			throw ioe;
		} finally{
			if(bf != null)
				bf.close();
		}
	}
	
	/**
	 * Builds the single surface at m_flRangeMax from the full field or from the preview grid; an
	 * exception from the full-grid build is only logged.
	 */
	private synchronized void createIso(){
		if(!m_fPreviewIso){
			try{
				m_renderableIso = new Isosurface(null, m_aflField, m_flRangeMax, m_iResX, m_iResY, m_iResZ, m_flMinX, m_flMinY, m_flMinZ, m_flMaxX, m_flMaxY, m_flMaxZ);
			} catch(Exception e){
				CbLog.getErrorLogger().log(Level.INFO, e.getMessage(), e);
			}
		}
		else{
			m_renderableIso = new Isosurface(null, m_aflPreviewField, m_flRangeMax, m_iPreviewResolution, m_iPreviewResolution, m_iPreviewResolution, m_flMinX, m_flMinY, m_flMinZ, m_flMaxX, m_flMaxY, m_flMaxZ);
		}
		
	}
	
	/**
	 * One grid sample near a vertex: its world position and its normalised field value.
	 */
	private static class ScalarPoint{
		public float x;
		public float y;
		public float z;
		public float d;
	}
	
	/**
	 * Equals the size of a 3x3x3 neighbourhood.
	 */
	private static final int COLORPOINTS_MAXNUM = 27;
	/**
	 * Neighbours farther than this are ignored; the comparisons use the square, 25.
	 */
	private static final float COLORPOINTS_MAXDIST = 5f;
	private static final float R_AV = 0.5f;
	/**
	 * Parallel arrays kept in ascending order of squared distance: the distances and the indices
	 * into s_points.
	 */
	private float[] m_colorDistances;
	private int[] m_nearestPoints;
	private ScalarPoint s_points[];
	
	private Function1to4 m_sigmaGradient = null;
	private String isoplotfunctionFile;
	
	/**
	 * Averages the normalised values of the nearby samples, weighting them by rank, and maps the
	 * average to RGBA.
	 */
	private float[] calcColor(float x, float y, float z){
		int iPos = 0;
		// Slot 26 starts as the squared cutoff and serves as the rejection bound. Once 26 entries
		// are kept, new entries are written there, so it then holds the largest kept distance.
		m_colorDistances[26] = (float) Math.pow(COLORPOINTS_MAXDIST, 2);
		for(int i = 0; i < s_points.length; i++){
			float d = 0;
			
			// The sum is checked after each axis so that far points are skipped early.
			d += (s_points[i].x-x) * (s_points[i].x-x);
			if(d > m_colorDistances[26])
				continue;
			
			d += (s_points[i].y-y) * (s_points[i].y-y);
			if(d > m_colorDistances[26])
				continue;
			
			d += (s_points[i].z-z) * (s_points[i].z-z);
			if(d > m_colorDistances[26])
				continue;
			
			m_colorDistances[iPos] = d;
			m_nearestPoints[iPos] = i;
			int j = iPos;
			// Moves the new entry down until the distances are ascending again.
			for(j = iPos; j > 0; j--){
				if(m_colorDistances[j] < m_colorDistances[j-1]){
					float td = m_colorDistances[j-1];
					int ti = m_nearestPoints[j-1];
					m_colorDistances[j-1] = m_colorDistances[j];
					m_nearestPoints[j-1] = m_nearestPoints[j];
					m_colorDistances[j] = td;
					m_nearestPoints[j] = ti;
				}
			}
			// iPos stops at 26, so at most 26 neighbours are averaged and later candidates compete
			// for the last slot.
			if(iPos < (COLORPOINTS_MAXNUM - 1))
				iPos++;
		}
		
		float c = 0;
		int w = 0;
		float f;
		
		for(int i = 0; i < iPos; i++){
			// Nearest gets weight iPos, farthest gets 1; e.g. values 0.2, 0.4 and 0.6 at
			// increasing distance give weights 3, 2, 1 and c=(0.6+0.8+0.6)/6≈0.333.
			f = iPos - i;
			
			w += f;
			c += f*s_points[m_nearestPoints[i]].d;
		}
		
		c /= w;
		
		float[] color;
		try{
			// Prefers the loaded gradient, with its alpha overridden by a nonzero actAlpha;
			// otherwise the linear gradient with or without actAlpha. Any exception falls back to
			// DefaultSigmaGradient.
			if(m_sigmaGradient != null){
				color = m_sigmaGradient.function(c);
				if(actAlpha != 0)
					color[3] = actAlpha;
			} else if(actAlpha != 0){
				color = LinearColorGradient.gradient(c, false, actAlpha);
			} else{
				color = LinearColorGradient.gradient(c, false);
			}
		} catch(Exception e) {
			color = DefaultSigmaGradient.gradient(c);
		}
		return color;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public BoundingBox getBoundingBox() {
		// Returns the box of the current mode's renderable once it exists; DM_HIDE and DM_ISOPLOT
		// use the plot box. Otherwise the field's own m_boundingBox is returned.
		switch (m_iDisplayMode) {
			case DM_CLOUD:
				if (m_renderableCloud != null)
					return m_renderableCloud.getBoundingBox();
				break;
			case DM_ISOSURFACE:
				if (m_renderableIso != null)
					return m_renderableIso.getBoundingBox();
				break;
			case DM_ISOSURFACE_DOUBLE:
				if (m_renderableIso != null && m_renderableIso2 != null)
					return m_boundingBoxDouble;
				break;
			case DM_ISOPLOT:
			default:
				if (m_renderablePlot != null)
					return m_renderablePlot.getBoundingBox();
		}
		return m_boundingBox;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void init(GL2 gl) {
		// Initialises every renderable that currently exists, plus the field's own box.
		if (m_renderableIso != null)
			m_renderableIso.init(gl);
		if (m_renderableIso2 != null)
			m_renderableIso2.init(gl);
		if(m_renderableCloud != null)
			m_renderableCloud.init(gl);
		if (m_renderablePlot != null)
			m_renderablePlot.init(gl);
		m_boundingBox.init(gl);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void delete(GL2 gl) {
		// Frees all existing renderables and clears them, so the next update rebuilds those needed
		// by the current mode; m_meshPlot keeps its reference.
		if (m_renderableIso != null)
			m_renderableIso.delete(gl);
		if (m_renderableIso2 != null)
			m_renderableIso2.delete(gl);
		if (m_renderableCloud != null)
			m_renderableCloud.delete(gl);
		if (m_renderablePlot != null)
			m_renderablePlot.delete(gl);
		m_boundingBox.delete(gl);
		
		m_renderableIso = m_renderableIso2 = null;
		m_renderableCloud = null;
		m_renderablePlot = null;
	}
	
	@Override
	public void plotChanged(PlotEvent pe) {
		// Reacts only to colour changes. In double mode, events from the second-orbital entry
		// refresh plot_MolOrb2; every other source replaces plot with the entry found by its
		// property and type. Either way, the next update applies the colour.
		if(pe.getType() == PlotEvent.COLORCHANGED){
			if(m_iDisplayMode == DM_ISOSURFACE_DOUBLE && ((Plot)pe.getSource()).getPropertyAsString().equals(Plot.MOL_ORBITAL2_VAL)){
				plot_MolOrb2 = PlotList.getPlot(((Plot)pe.getSource()).getPropertyAsString() + ((Plot)pe.getSource()).getType());
				plot_MolOrb2.addPlotListener(this);
				colorChanged = true;
			}
			else{
				plot = PlotList.getPlot(((Plot)pe.getSource()).getPropertyAsString() + ((Plot)pe.getSource()).getType());
				plot.addPlotListener(this);
				colorChanged = true;
			}
		}
	}
	
	public Renderable getRenderableIso(){
		return m_renderableIso;
	}
	
	public Shader getShaderIso(){
		return m_shaderIso;
	}
	
	public Renderable getRenderableIso2(){
		return m_renderableIso2;
	}
	
	public Shader getShaderIso2(){
		return m_shaderIso2;
	}
	
	public Renderable getRenderablePlot(){
		return m_renderablePlot;
	}
}
