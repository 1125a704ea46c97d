/*
 * Builds one SigmaSurface per molecule from a multi-molecule cosmo file and returns them in a
 * HashMap keyed by molecule name. read first gets the molecule geometries by handing the same file
 * to another reader from ReaderFactory. It then scans the text itself: each $cosmofile block
 * resets per-molecule state, section headers choose how the following lines become segments, radii
 * and info, and the block's end line triggers the surface build. The build samples calcPseudoDens
 * on a grid, tessellates it into an Isosurface, colours each vertex with calcColor from nearby
 * segment charge densities, and adds one oriented hexagon per segment. The gradient and weight
 * strings must be passed through set before read, and get exposes the exported molecules and info
 * lines afterwards.
 */
package de.zenrinia.cosmovis.io;

import com.jogamp.common.nio.Buffers;

import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.ClonedRenderable;
import de.zenrinia.cosmovis.geo.Isosurface;
import de.zenrinia.cosmovis.geo.MeshFactory;
import de.zenrinia.cosmovis.shader.Shader;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.DefaultSigmaGradient;
import de.zenrinia.cosmovis.util.Function1to4;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Reads a cosmo file that includes multiple molecules and creates a sigma
 * surface for each of them.
 */
public class MultipleSigmaSurfaceReader extends Reader
{
    
    /**
     * Parser state codes held in iSection by read; each selects which per-line branch of the
     * switch handles the following lines until the next header changes it.
     */
    private static final int SEC_UNKNOWN = -1;
    private static final int SEC_COSMODATA = 0;
    private static final int SEC_SEGMENTS = 2;
    private static final int SEC_DMOL_SEGMENTS = 3;
    private static final int SEC_RADII = 4;
    private static final int SEC_MOPAC_SEGMENTS = 5;
    private static final int SEC_MOPAC_ATOMS = 6;
    private static final int SEC_INFO = 7;
    
    /**
     * Per-atom-index colours for the atom shaders, shared by every reader instance and grown on
     * demand so that index n of any parsed segment is always valid.
     */
    private static final ArrayList<float[]> s_randomColors = new ArrayList<float[]>();
    /**
     * Fixed seed, so the colour assigned to a given atom index is the same on every run as long as
     * the list grows in the same order.
     */
    private static final Random s_randomGenerator = new Random(59);
    
    /**
     * Maps a charge density times 100 to an RGBA array; supplied through set("sigmagradient"). Any
     * exception from it, including it never being set, falls back to DefaultSigmaGradient.
     */
    private Function1to4 m_gradientSigma;
    private String m_strWeight; // Weight string of the current molecule, a '0' marks an atom drawn gray
    private TreeMap<String, String> m_strWeights; // Weight strings by molecule name
    private String[] m_strWeightList = null; // List of weigh strings		
    
    /**
     * One surface segment parsed from a segment section; coordinates are in the same frame as the
     * molecule's atom positions once the format's scaling is applied.
     */
    private static class Segment
    {
        public float x;
        public float y;
        public float z;
        /**
         * Segment charge; divided by A it gives the charge density that is coloured.
         */
        public float c;
        /**
         * Segment area; the DMOL branch scales it by the square of the length factor used for the
         * coordinates.
         */
        public float A;
        /**
         * Zero-based index of the atom the segment belongs to, used to look up the atom's position
         * and random colour.
         */
        public int n;
        
        /**
         * Set only while evaluating a matching weight string, when the segment's nearest atom has
         * weight zero; calcColor then greys any point whose nearest segment carries it.
         */
        public boolean disabled;
    }
    
    /**
     * Segments of the molecule currently being built; read by calcColor and the hexagon loop.
     */
    private Segment[] m_segments;
    /**
     * Scratch buffers for calcPseudoDens, allocated once per molecule so the per-voxel call does
     * not allocate; slots are kept sorted by distance.
     */
    private int[] m_nearestAtoms;
    private float[] m_atomDistances;
    /**
     * Radius per atom, indexed like the molecule's atoms; entries still zero after parsing are
     * replaced by the element's cosmo radius before the grid is sampled.
     */
    private float[] m_atomRadii;
    /**
     * Atom coordinates flattened as x, y, z triples, so atom i starts at index 3 * i.
     */
    private float[] m_atomPositions;
    
    /**
     * Scratch buffers for calcColor holding the nearest segment indices and their squared
     * distances, sorted ascending.
     */
    private int[] m_nearestSegments;
    private float[] m_colorDistances;
    /**
     * True unless the $info section mentions cf_file or fcos; switches calcColor between two
     * weightings and decides whether hexagons get averaged or per-segment colours.
     */
    private boolean m_fDoSigmaAveraging;
    
    /**
     * Geometries keyed by molecule name, produced by the delegate reader; each $cosmofile block
     * looks up its molecule here by name.
     */
    private TreeMap<String, Molecule> molecules;
    private TreeMap<String, de.zenrinia.cosmovis.concrete.Molecule> moleculesToExport; // molecules by name
    /**
     * Energy info line per molecule name; the value is null when no matching energy line appeared
     * in that block.
     */
    private TreeMap<String, String> m_strInfos;
    
    /**
     * PDVAL Isovalue of the pseudo density surface
     */
    private static final float PDVAL = 0.0f;
    /**
     * DF1 Weight of the first molecule exponential
     */
    private static final float DF1 = -15.0f;
    /**
     * DF2 Weight of the molecule border
     */
    private static final float DF2 = -9.0f;
    /**
     * C2 Decrease in linear exponential between atoms
     */
    private static final float C2 = 5.0f;
    /**
     * M2 Order of the polynome indicating the distance ratio Increasing M2 results in larger molecules
     */
    private static final int M2 = 4;
    
    /**
     * The maximum distance of surface points (and nodes) to an atom, compared to standard atomic radius.
     */
    private static final float NN_MAXDIST = 5.0f;
    
    /**
     * Maximum number of neighbouring atoms to the surface points (!not nodes) that will be used to compute the implicit
     * surface function.
     */
    private static final int NN_MAXNUM = 5;
    /**
     * The minimum free space between any atom and the implicit surface border. A low number will result in a surface
     * border that comes very close to the molecule.
     */
    private static final float BORDERSIZE = 2.5f;
    /**
     * The voxel edge length of the surface grid in Angstroms. This is the default value.
     */
    private static float RESOLUTION = 0.4f;
    /**
     * The maximum number of nearest segments to a surface point that will be used to calculate the associated sigma
     * value.
     */
    private static final int COLORSEGMENTS_MAXNUM = 20;
    /**
     * Colorizing only uses segments within this distance of a surface point.
     */
    private static final float COLORSEGMENTS_MAXDIST = 5f;
    
    /**
     * The default influence radius of a segment in Angstroms. This is a parameter that should be optimized for
     * individual surfaces or for a set of surfaces.
     */
    private static final float R_AV = 0.5f;
    
    /**
     * The cutoff distance for determining segments in the vicinity of an atom.
     */
    private static final float SEGMENTS_CUTOFF_DISTANCE = 1.0f;
    
    /**
     * Changes the grid spacing for every reader, because the field is static; only grids built
     * after the call use it. The value must be positive, as it divides the box extent.
     */
    public static void setRESOLUTION(float resolution)
    {
        RESOLUTION = resolution;
    }
    
    public static float getRESOLUTION()
    {
        return RESOLUTION;
    }
    
    /**
     * Creates a new reader.
     * 
     * @param file
     *            the file to read from
     */
    public MultipleSigmaSurfaceReader(File file)
    {
        super(file);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see de.zenrinia.cosmobasics.io.Reader#read()
     */
    @Override
    public Reader read(ProgressListener listener) throws IOException
    {
        
        // Progress -1 is passed for steps that report no percentage.
        if (listener != null)
        {
            listener.progress("Reading file...", -1);
        }
        
        // The same file is read twice: here for the molecule geometries, and below as plain text
        // for the segments. The delegate's contents are cast to a map keyed by molecule name, and
        // each $cosmofile name must match one of its keys.
        molecules = (TreeMap<String, Molecule>) ReaderFactory.getReaderFor(m_file, TreeMap.class).read(null)
                .getContents();
        
        // The container of the final result
        moleculesToExport = new TreeMap<String, de.zenrinia.cosmovis.concrete.Molecule>();
        m_strInfos = new TreeMap<String, String>();
        
        // Per-molecule results; replaced at the start and end of each $cosmofile block.
        de.zenrinia.cosmovis.concrete.Molecule molecule = null;
        Isosurface sigma = null;
        Renderable[] segmentsAtom = null;
        Renderable[] segmentsRing = null;
        Shader[] shadersSigma = null;
        Shader[] shadersAtom = null;
        
        FileInputStream stream = new FileInputStream(m_file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        
        ArrayList<Segment> segments = new ArrayList<Segment>();
        
        // Number of segments belonging to atoms rather than rings, taken from npspher; zero means
        // all segments count as atom segments.
        int iAtomSegments = 0;
        int iSection = SEC_UNKNOWN;
        String strLine = reader.readLine();
        int atomCounter = 0;
        m_fDoSigmaAveraging = true;
        // Final result; a later block with the same name replaces the earlier surface.
        HashMap<String, SigmaSurface> sigmaSurfaces = new HashMap<>();
        String moleculeName = "";
        
        int iWeight = 0;
        String strInfo = null;
        try
        {
            
            // One pass over all lines; blank lines and lines starting with '#' skip parsing but
            // still reach the end-of-block check.
            while (strLine != null)
            {
                
                strLine = strLine.trim();
                if (strLine.length() != 0 && strLine.charAt(0) != '#')
                {
                    
                    // A line containing "$cosmofile" without "end" opens a new molecule block. It
                    // then also falls into the '$' branch below, which sets SEC_UNKNOWN because
                    // its text matches no section name.
                    if (strLine.toLowerCase().indexOf("$cosmofile") != -1 && strLine.toLowerCase().indexOf("end") == -1)
                    {
                        // prepare cosmofile
                        String[] defs = strLine.trim().split(";");
                        if (defs.length > 1)
                        {
                            // The name is the second ';'-separated field, so "$cosmofile;water"
                            // names the molecule "water"; without one it is numbered from the
                            // count of surfaces already built, e.g. "molecule3" after two.
                            moleculeName = defs[1];
                        }
                        else
                        {
                            moleculeName = "molecule" + (sigmaSurfaces.size() + 1);
                        }
                        
                        // A copy of the parsed geometry is exported and used for all distance
                        // checks; the radius array is sized to its atom count so SEC_RADII lines
                        // index it by atom.
                        molecule = new de.zenrinia.cosmovis.concrete.Molecule(molecules.get(moleculeName));
                        moleculesToExport.put(moleculeName, molecule);
                        m_atomRadii = new float[molecule.getAtomCount()];
                        
                        segments = segments = new ArrayList<Segment>();
                        // Every per-molecule counter and flag is reset so nothing from the
                        // previous block leaks in.
                        iSection = SEC_UNKNOWN;
                        iAtomSegments = 0;
                        atomCounter = 0;
                        strInfo = null;
                        m_fDoSigmaAveraging = true;
                        
                        // Get the String that defines who is child zero
                        m_strWeight = m_strWeights.get(moleculeName);
                        // Requires set("weightstrings") to have supplied a map before read, since
                        // the map is queried just above. In normal mode the string has one
                        // character per atom; a leading "r" or an inner space switches to a
                        // space-separated list with one token per atom. replace removes every "r"
                        // in the string, not only the first one.
                        m_strWeightList = null; // reset as this List is used advanced mode
                        // are we on advanced mode regarding the weight
                        if (m_strWeight != null
                                && (m_strWeight.startsWith("r") || m_strWeight.trim().indexOf(" ") != -1))
                        {
                            // Remove the leading r
                            m_strWeight = m_strWeight.replace("r", "");
                            // In return split by words
                            m_strWeightList = m_strWeight.split(" ");
                        }
                    }
                    
                    // Any other '$' line ends the current section; the four names are compared
                    // exactly after the '$', so case and spacing must match.
                    if (strLine.charAt(0) == '$')
                    {
                        
                        if (strLine.substring(1).equals("cosmo_data"))
                        {
                            iSection = SEC_COSMODATA;
                        }
                        else if (strLine.substring(1).equals("segment_information"))
                        {
                            iSection = SEC_SEGMENTS;
                        }
                        else if (strLine.substring(1).equals("segment information"))
                        {
                            iSection = SEC_DMOL_SEGMENTS;
                        }
                        else if (strLine.substring(1).equals("coord_rad"))
                        {
                            iSection = SEC_RADII;
                        }
                        else if (strLine.substring(1).equals("info"))
                        {
                            iSection = SEC_INFO;
                        }
                        else
                        {
                            iSection = SEC_UNKNOWN;
                        }
                    }
                    else if (strLine.contains("SEGMENT DATA: NPS="))
                    {
                        // MOPAC headers are recognised anywhere in the line rather than by a
                        // leading '$'.
                        iSection = SEC_MOPAC_SEGMENTS;
                    }
                    else if (strLine.contains("ATOMIC DATA"))
                    {
                        iSection = SEC_MOPAC_ATOMS;
                    }
                    else if (strLine.indexOf("Total energy + OC corr.") != -1 && iSection == SEC_UNKNOWN)
                    {
                        // Energy lines are taken only outside a section. A line with "Total energy
                        // + OC corr." always replaces the stored info, while "Total energy
                        // corrected" is kept only if nothing was stored yet, so the first form
                        // wins whichever order they appear in.
                        strInfo = strLine;
                        iSection = SEC_UNKNOWN;
                    }
                    else if (strLine.indexOf("Total energy corrected") != -1 && iSection == SEC_UNKNOWN)
                    {
                        if (strInfo == null || strInfo.length() == 0)
                        {
                            strInfo = strLine;
                        }
                        iSection = SEC_UNKNOWN;
                    }
                    else
                    {
                        switch (iSection)
                        {
                        
                        // npspher must be in one line !
                            case SEC_COSMODATA:
                            {
                                // Only a line starting with "npspher" carries the count; it must
                                // be on one line.
                                if (strLine.startsWith("npspher=") || strLine.startsWith("npspher "))
                                {
                                    // The reluctant \s*? matches no whitespace, so this splits on
                                    // '=' alone and trim removes the spaces: "npspher= 120" yields
                                    // tokens "npspher" and " 120", giving 120.
                                    String[] strTokens = strLine.split("=\\s*?");
                                    iAtomSegments = Integer
                                            .parseInt(strTokens[strTokens.length - 1].trim());
                                }
                                break;
                            }
                            case SEC_SEGMENTS:
                            {
                                String[] strTokens = strLine.split("\\s+");
                                // Lines with any other token count, such as column headers, are
                                // skipped silently. Token 1 is the one-based atom number, tokens 2
                                // to 4 the position, 5 the charge and 6 the area; token 0 is not
                                // read.
                                if (strTokens.length == 9)
                                {
                                    Segment s = new Segment();
                                    // Coordinates are multiplied by the same length factor so that
                                    // they share units with the atom positions used later.
                                    s.x = Float.parseFloat(strTokens[2]) * 0.5291772f;
                                    s.y = Float.parseFloat(strTokens[3]) * 0.5291772f;
                                    s.z = Float.parseFloat(strTokens[4]) * 0.5291772f;
                                    s.c = Float.parseFloat(strTokens[5]);
                                    s.A = Float.parseFloat(strTokens[6]);
                                    s.n = Integer.parseInt(strTokens[1]) - 1;
                                    
                                    segments.add(s);
                                    
                                    // Extends the shared colour list up to index n so the atom
                                    // shader lookup later cannot go out of range.
                                    while (s.n >= s_randomColors.size())
                                    {
                                        s_randomColors.add(new float[] { s_randomGenerator.nextFloat(),
                                                                        s_randomGenerator.nextFloat(),
                                                                        s_randomGenerator.nextFloat() });
                                    }
                                }
                                break;
                            }
                            case SEC_DMOL_SEGMENTS:
                            {
                                String[] strTokens = strLine.split("\\s+");
                                // This variant accepts 9 or 10 tokens with the same column layout.
                                if (strTokens.length == 9 || strTokens.length == 10)
                                {
                                    Segment s = new Segment();
                                    s.x = Float.parseFloat(strTokens[2]) * 0.5291772f;
                                    s.y = Float.parseFloat(strTokens[3]) * 0.5291772f;
                                    s.z = Float.parseFloat(strTokens[4]) * 0.5291772f;
                                    s.c = Float.parseFloat(strTokens[5]);
                                    // Area is scaled by the square of the coordinate factor, since
                                    // area has units of length squared.
                                    s.A = Float.parseFloat(strTokens[6]) * 0.5291772f
                                            * 0.5291772f;
                                    s.n = Integer.parseInt(strTokens[1]) - 1;
                                    
                                    segments.add(s);
                                    
                                    while (s.n >= s_randomColors.size())
                                    {
                                        s_randomColors.add(new float[] { s_randomGenerator.nextFloat(),
                                                                        s_randomGenerator.nextFloat(),
                                                                        s_randomGenerator.nextFloat() });
                                    }
                                }
                                break;
                            }
                            case SEC_RADII:
                            {
                                String[] strTokens = strLine.split("\\s+");
                                // Token 5 is the radius. Radii are assigned to atoms in line
                                // order, so the section must list atoms in molecule order; more
                                // lines than atoms throw, which surfaces as "Malformed cosmo
                                // file."
                                if (strTokens.length > 6)
                                {
                                    m_atomRadii[atomCounter] = Float.parseFloat(strTokens[5]);
                                    atomCounter++;
                                }
                                break;
                            }
                            case SEC_MOPAC_SEGMENTS:
                            {
                                String[] strTokens = strLine.split("\\s+");
                                // MOPAC rows have one extra leading column, so every field shifts
                                // by one index; values are used unscaled.
                                if (strTokens.length == 10)
                                {
                                    Segment s = new Segment();
                                    s.x = Float.parseFloat(strTokens[3]);
                                    s.y = Float.parseFloat(strTokens[4]);
                                    s.z = Float.parseFloat(strTokens[5]);
                                    s.c = Float.parseFloat(strTokens[6]);
                                    s.A = Float.parseFloat(strTokens[7]);
                                    s.n = Integer.parseInt(strTokens[1]) - 1;
                                    
                                    segments.add(s);
                                    
                                    while (s.n >= s_randomColors.size())
                                    {
                                        s_randomColors.add(new float[] { s_randomGenerator.nextFloat(),
                                                                        s_randomGenerator.nextFloat(),
                                                                        s_randomGenerator.nextFloat() });
                                    }
                                }
                                break;
                            }
                            case SEC_MOPAC_ATOMS:
                            {
                                String[] strTokens = strLine.split("\\s+");
                                // Same sequential radius assignment as SEC_RADII, but only on rows
                                // of exactly 9 tokens.
                                if (strTokens.length == 9)
                                {
                                    m_atomRadii[atomCounter] = Float.parseFloat(strTokens[5]);
                                    atomCounter++;
                                }
                                break;
                            }
                            case SEC_INFO:
                            {
                                // Either keyword turns off sigma averaging for this molecule,
                                // which changes both the vertex colour weighting and the hexagon
                                // colours.
                                if (strLine.toLowerCase().contains("cf_file")
                                        || strLine.toLowerCase().contains("fcos"))
                                {
                                    m_fDoSigmaAveraging = false;
                                }
                                
                                break;
                            }
                            default:
                            {
                                break;
                            }
                        }
                    }
                }
                // The line with "$cosmofile" and "end" closes the block and builds everything for
                // the current molecule from the segments and radii gathered since its start.
                if (strLine.toLowerCase().indexOf("$cosmofile") != -1
                        && strLine.toLowerCase().indexOf("end") != -1
                        || strLine == null)
                {
                    
                    // If the weights string if correct for this molecule then evaluate it in segments
                    if (m_strWeightList == null && m_strWeight != null && m_strWeight.length() == molecule.getAtomCount()
                            || (m_strWeightList != null && m_strWeightList.length == molecule.getAtomCount()))
                    {
                        // Weights are applied only when their count equals the atom count, because
                        // the string or list is indexed by atom; otherwise every segment keeps
                        // disabled false.
                        for (int i = 0; i < segments.size(); i++)
                        {
                            float flMinDist2 = Float.POSITIVE_INFINITY;
                            int iNearestAtom = 0;
                            for (int j = 0; j < molecule.getAtomCount(); j++)
                            {
                                // Squared distance is enough to pick the closest atom, so no
                                // square root is taken; on ties the lower atom index wins because
                                // only strictly smaller values replace it.
                                float flDist2 = (float) ((molecule.getAtom(j).getPosition()[0] - segments.get(i).x)
                                        * (molecule.getAtom(j).getPosition()[0] - segments.get(i).x)
                                        + (molecule.getAtom(j).getPosition()[1] - segments.get(i).y)
                                                * (molecule.getAtom(j).getPosition()[1] - segments.get(i).y)
                                        + (molecule.getAtom(j).getPosition()[2] - segments.get(i).z)
                                                * (molecule.getAtom(j).getPosition()[2] - segments.get(i).z));
                                if (flDist2 < flMinDist2)
                                {
                                    iNearestAtom = j;
                                    flMinDist2 = flDist2;
                                }
                            }
                            
                            segments.get(i).disabled = isWeightsChildZero(iNearestAtom);
                            
                            if (listener != null)
                            {
                                listener.progress("Evaluating weight string", i * 100 / segments.size());
                            }
                        }
                    }
                    
                    // setup segments for the current molecule
                    m_segments = segments.toArray(new Segment[segments.size()]);
                    
                    // setup tempraries for the sake of speed
                    m_nearestSegments = new int[COLORSEGMENTS_MAXNUM];
                    // Scratch buffers are allocated once per molecule and reused by every
                    // calcColor and calcPseudoDens call.
                    m_colorDistances = new float[COLORSEGMENTS_MAXNUM];
                    m_nearestAtoms = new int[NN_MAXNUM];
                    m_atomDistances = new float[NN_MAXNUM];
                    
                    // Atom positions of the current molecule
                    int nAtoms = molecule.getAtomCount();
                    // Flattened positions let calcPseudoDens read coordinates straight from an
                    // array in its inner loop.
                    m_atomPositions = new float[3 * nAtoms];
                    for (int i = 0; i < nAtoms; i++)
                    {
                        // if there is no radius set use the standard
                        if (m_atomRadii[i] == 0f)
                        {
                            // Zero means no radius line was read for this atom, since the array
                            // starts filled with zeros.
                            m_atomRadii[i] = (float) molecule.getAtom(i).getElement().getCosmoRadius();
                        }
                        double[] position = molecule.getAtom(i).getPosition();
                        m_atomPositions[3 * i + 0] = (float) position[0];
                        m_atomPositions[3 * i + 1] = (float) position[1];
                        m_atomPositions[3 * i + 2] = (float) position[2];
                    }
                    
                    // Grid around the molecule that holds the pseudo density
                    float flMinX = molecule.getBoundingBox().getVertices()[0] - BORDERSIZE;
                    // The vertices array is read as min x, y, z followed by max x, y, z; every
                    // side is padded by BORDERSIZE so the surface does not touch the grid edge.
                    float flMinY = molecule.getBoundingBox().getVertices()[1] - BORDERSIZE;
                    float flMinZ = molecule.getBoundingBox().getVertices()[2] - BORDERSIZE;
                    float flMaxX = molecule.getBoundingBox().getVertices()[3] + BORDERSIZE;
                    float flMaxY = molecule.getBoundingBox().getVertices()[4] + BORDERSIZE;
                    float flMaxZ = molecule.getBoundingBox().getVertices()[5] + BORDERSIZE;
                    // The point count is floored and then the spacing is recomputed so the grid
                    // spans the box exactly. Example: extent 10.1 at resolution 0.4 gives 10.1 /
                    // 0.4 = 25.25, so 26 points and spacing 10.1 / 25 = 0.404.
                    int iResX = (int) ((flMaxX - flMinX) / RESOLUTION) + 1;
                    int iResY = (int) ((flMaxY - flMinY) / RESOLUTION) + 1;
                    int iResZ = (int) ((flMaxZ - flMinZ) / RESOLUTION) + 1;
                    float flSpacingX = (flMaxX - flMinX) / (iResX - 1);
                    float flSpacingY = (flMaxY - flMinY) / (iResY - 1);
                    float flSpacingZ = (flMaxZ - flMinZ) / (iResZ - 1);
                    // Flat x-major layout: the point (x, y, z) is stored at x * iResY * iResZ + y
                    // * iResZ + z, which the Isosurface constructor receives together with the
                    // three counts.
                    float[] aflPseudoDensity = new float[iResX * iResY * iResZ];
                    
                    for (int x = 0; x < iResX; x++)
                    {
                        for (int y = 0; y < iResY; y++)
                        {
                            for (int z = 0; z < iResZ; z++)
                            {
                                aflPseudoDensity[x * iResY * iResZ + y * iResZ + z] = calcPseudoDens(flMinX + x
                                        * flSpacingX, flMinY + y * flSpacingY, flMinZ + z * flSpacingZ);
                            }
                        }
                        if (listener != null)
                        {
                            // Progress is reported once per x slab, as the percentage of slabs
                            // done.
                            listener.progress("Creating surface...", x * 100 / iResX);
                        }
                    }
                    
                    if (listener != null)
                    {
                        listener.progress("Tesselating surface...", -1);
                    }
                    // The surface is extracted where the pseudo density equals PDVAL;
                    // calcPseudoDens returns negative values inside the molecule and positive
                    // outside.
                    sigma = new Isosurface(null, aflPseudoDensity, PDVAL, iResX, iResY, iResZ, flMinX, flMinY,
                            flMinZ, flMaxX, flMaxY, flMaxZ);
                    if (listener != null)
                    {
                        listener.progress("Colorizing surface...", -1);
                    }
                    FloatBuffer vertices = sigma.getVertices();
                    // Vertices come as x, y, z triples and colours need RGBA, so the colour buffer
                    // holds four floats for every three vertex floats.
                    FloatBuffer colors = Buffers.newDirectFloatBuffer((vertices.capacity() / 3) * 4);
                    for (int i = 0; i < vertices.capacity(); i += 3)
                    {
                        
                        // When the weight string applies, vertices nearest to a zero-weight atom
                        // are painted flat grey with the surface alpha; otherwise calcColor
                        // decides, and it may still grey them through a disabled segment.
                        if (m_strWeightList == null && m_strWeight != null && m_strWeight.length() == molecule.getAtomCount()
                                || (m_strWeightList != null && m_strWeightList.length == molecule.getAtomCount()))
                        {
                            // Find nearest atom
                            float flMinDist2 = Float.POSITIVE_INFINITY;
                            int iNearestAtom = 0;
                            for (int j = 0; j < molecule.getAtomCount(); j++)
                            {
                                float flDist2 = (float) ((molecule.getAtom(j).getPosition()[0] - vertices.get(i + 0))
                                        * (molecule.getAtom(j).getPosition()[0] - vertices.get(i + 0))
                                        + (molecule.getAtom(j).getPosition()[1] - vertices.get(i + 1))
                                                * (molecule.getAtom(j).getPosition()[1] - vertices.get(i + 1))
                                        + (molecule.getAtom(j).getPosition()[2] - vertices.get(i + 2))
                                                * (molecule.getAtom(j).getPosition()[2] - vertices.get(i + 2)));
                                if (flDist2 < flMinDist2)
                                {
                                    iNearestAtom = j;
                                    flMinDist2 = flDist2;
                                }
                            }
                            
                            if (isWeightsChildZero(iNearestAtom))
                            {
                                colors.put(new float[] { 0.5f, 0.5f, 0.5f, SigmaSurface.getAlpha() });
                            }
                            else
                            {
                                colors.put(calcColor(vertices.get(i + 0), vertices.get(i + 1), vertices.get(i + 2)));
                            }
                        }
                        else
                        {
                            colors.put(calcColor(vertices.get(i + 0), vertices.get(i + 1), vertices.get(i + 2)));
                        }
                        
                        if (listener != null)
                        {
                            // i steps by three, so a progress update is sent every 200 vertices.
                            if (i % 600 == 0)
                            {
                                listener.progress("Colorizing surface...", i * 100 / vertices.capacity());
                            }
                        }
                    }
                    sigma.setColors(colors);
                    
                    // Without an npspher value every segment is treated as an atom segment and the
                    // ring array is empty. An npspher larger than the segment count gives a
                    // negative array size and ends as "Malformed cosmo file."
                    if (iAtomSegments == 0)
                    {
                        iAtomSegments = m_segments.length;
                    }
                    
                    segmentsAtom = new Renderable[iAtomSegments];
                    segmentsRing = new Renderable[m_segments.length - iAtomSegments];
                    // Each segment gets two shaders: one coloured by sigma and one by its atom's
                    // random colour, both indexed like m_segments.
                    shadersSigma = new Shader[m_segments.length];
                    shadersAtom = new Shader[m_segments.length];
                    
                    if (listener != null)
                    {
                        listener.progress("Creating segments...", -1);
                    }
                    
                    ArrayList<Integer> neighbours = new ArrayList<Integer>();
                    
                    for (int i = 0; i < m_segments.length; i++)
                    {
                        float x0 = m_segments[i].x;
                        float y0 = m_segments[i].y;
                        float z0 = m_segments[i].z;
                        // A / pi is the squared radius of a disc of the segment's area, and 1.1
                        // squared enlarges it, so sqrt(A0) is 1.1 times that disc radius.
                        float A0 = m_segments[i].A / (float) Math.PI * (1.1f * 1.1f);
                        
                        neighbours.clear();
                        // Visits every other segment once, nearest index first, alternating sides.
                        // For i = 2 of 10 the order is 3, 1, 4, 0, 5, then 6 to 9 upward. For i =
                        // 8 of 10 it is 7, 9, 6, then 5 down to 0.
                        for (int j = 1, k = i; j < m_segments.length; j++)
                        {
                            if (i < m_segments.length / 2)
                            {
                                if (j < 2 * i + 2)
                                {
                                    k += (j % 2) == 1 ? j : -j;
                                }
                                else
                                {
                                    k++;
                                }
                            }
                            else
                            {
                                if (j < 2 * (m_segments.length - i) + 0)
                                {
                                    k += (j % 2) == 0 ? j : -j;
                                }
                                else
                                {
                                    k--;
                                }
                            }
                            
                            float x1 = m_segments[k].x;
                            float y1 = m_segments[k].y;
                            float z1 = m_segments[k].z;
                            float A1 = m_segments[k].A / (float) Math.PI * (1.1f * 1.1f);
                            // A cheap per-axis rejection of segments more than 2 apart on any
                            // axis, before the squared distance is computed.
                            if (x1 - x0 > 2.0f || y1 - y0 > 2.0f || z1 - z0 > 2.0f || x1 - x0 < -2.0f
                                    || y1 - y0 < -2.0f || z1 - z0 < -2.0f)
                            {
                                continue;
                            }
                            
                            float d2 = (x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1) + (z0 - z1) * (z0 - z1);
                            
                            // Accepts k as a neighbour when the distance is below 2 / sqrt(pi)
                            // times (sqrt(A0) + sqrt(A1)), written in squared form, so larger
                            // segments reach farther.
                            if (d2 < 4.0f / (float) Math.PI * (A0 + A1 + 2 * Math.sqrt(A0 * A1)))
                            {
                                neighbours.add(k);
                            }
                            
                            // At most six neighbours are used for the normal; the loop stops early
                            // once six are found.
                            if (neighbours.size() >= 6)
                            {
                                break;
                            }
                        }
                        
                        float nx = 0;
                        float ny = 0;
                        float nz = 0;
                        
                        // Sums unit cross products of the vectors to every ordered pair of
                        // neighbours. Each one is first flipped to point toward neighbour j's atom
                        // and then subtracted, so the summed normal points away from the atoms.
                        // Collinear pairs give a zero cross product and are skipped.
                        for (int j = 0; j < neighbours.size(); j++)
                        {
                            for (int z = 0; z < neighbours.size(); z++)
                            {
                                if (j != z)
                                {
                                    float x1 = (y0 - m_segments[neighbours.get(j)].y)
                                            * (z0 - m_segments[neighbours.get(z)].z)
                                            - (y0 - m_segments[neighbours.get(z)].y)
                                                    * (z0 - m_segments[neighbours.get(j)].z);
                                    float y1 = (z0 - m_segments[neighbours.get(j)].z)
                                            * (x0 - m_segments[neighbours.get(z)].x)
                                            - (z0 - m_segments[neighbours.get(z)].z)
                                                    * (x0 - m_segments[neighbours.get(j)].x);
                                    float z1 = (x0 - m_segments[neighbours.get(j)].x)
                                            * (y0 - m_segments[neighbours.get(z)].y)
                                            - (x0 - m_segments[neighbours.get(z)].x)
                                                    * (y0 - m_segments[neighbours.get(j)].y);
                                    
                                    if (x1 == 0 && y1 == 0 && z1 == 0)
                                    {
                                        continue;
                                    }
                                    
                                    if (x1
                                            * (molecule.getAtom(m_segments[neighbours.get(j)].n).getPosition()[0] - x0)
                                            + y1
                                                    * (molecule.getAtom(m_segments[neighbours.get(j)].n)
                                                            .getPosition()[1] - y0)
                                            + z1
                                                    * (molecule.getAtom(m_segments[neighbours.get(j)].n)
                                                            .getPosition()[2] - z0) < 0d)
                                    {
                                        x1 = -x1;
                                        y1 = -y1;
                                        z1 = -z1;
                                    }
                                    
                                    float mag = 1.0f / (float) Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1);
                                    nx -= x1 * mag;
                                    ny -= y1 * mag;
                                    nz -= z1 * mag;
                                }
                            }
                        }
                        // With fewer than two usable neighbours the sum stays zero, so the hexagon
                        // falls back to facing +x.
                        if (nx == 0 && ny == 0 && nz == 0)
                        {
                            nx = 1.0f;
                        }
                        float mag = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                        
                        float[] color;
                        
                        // In averaging mode the hexagon takes the same smoothed colour as the
                        // surface; otherwise it shows its own charge density c / A times 100.
                        if (m_fDoSigmaAveraging)
                        {
                            color = calcColor(m_segments[i].x, m_segments[i].y, m_segments[i].z);
                        }
                        else
                        {
                            try
                            {
                                color = m_gradientSigma.function(m_segments[i].c / m_segments[i].A * 100f);
                            }
                            catch (Exception e)
                            {
                                color = DefaultSigmaGradient.gradient(m_segments[i].c / m_segments[i].A * 100f);
                            }
                        }
                        
                        shadersSigma[i] = new SolidColor(color[0], color[1], color[2], color[3]);
                        shadersAtom[i] = new SolidColor(s_randomColors.get(m_segments[i].n)[0],
                                s_randomColors.get(m_segments[i].n)[1], s_randomColors.get(m_segments[i].n)[2],
                                SigmaSurface.getAlpha());
                        
                        // Scaled to the enlarged disc radius, rotated about y cross n (which is
                        // (nz, 0, -nx)) by the angle between +y and n so +y ends up along the
                        // normal, then moved to the segment. The clamp keeps acos inside its
                        // domain when rounding pushes ny / mag past 1.
                        ClonedRenderable renderable = MeshFactory.newHexagon(null);
                        renderable.scale((float) Math.sqrt(A0));
                        renderable.rotate(nz / mag, 0, -nx / mag, (float) Math.acos(Math.min(1, Math.max(-1, ny / mag))));
                        renderable.translate(x0, y0, z0);
                        
                        // The first iAtomSegments segments are atom segments and the rest ring
                        // segments, so the file must list them in that order.
                        if (i < iAtomSegments)
                        {
                            segmentsAtom[i] = renderable;
                        }
                        else
                        {
                            segmentsRing[i - iAtomSegments] = renderable;
                        }
                        
                        if (listener != null)
                        {
                            listener.progress("Creating segments...", i * 100 / m_segments.length);
                        }
                    }
                    
                    /*
                     * Here we create the surface for the current molecule.
                     */
                    SigmaSurface sigmaSurface = new SigmaSurface(sigma, segmentsAtom, segmentsRing, shadersSigma,
                            shadersAtom);
                    
                    // Stored under the block's name, so a later block with the same name replaces
                    // the earlier info and surface.
                    m_strInfos.put(moleculeName, strInfo);
                    sigmaSurfaces.put(moleculeName, sigmaSurface);
                    iWeight++;
                    
                }
                
                // Reading the next line only here makes every line, including the block's end
                // line, pass through both the parsing and the end-of-block check once.
                strLine = reader.readLine();
            }
        }
        catch (Exception e)
        {
            // Any parse or geometry failure, such as a bad number, too many radius lines or an
            // unknown molecule name, is logged with its cause and reported as a generic
            // malformed-file IOException after the stream is closed.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            stream.close();
            throw new IOException("Malformed cosmo file.");
        }
        
        stream.close();
        
        // Checks only the segment list of the last block, or the initial empty list when no block
        // was found.
        if (segments.isEmpty())
        {
            throw new IOException("Malformed cosmo file.");
        }
        
        if (listener != null)
        {
            listener.progress("Done", 0);
        }
        
        // Contents are the name-to-SigmaSurface map, matching canReadTo's HashMap target.
        m_contents = sigmaSurfaces;
        
        return this;
    }
    
    /**
     * Returns whether the atom at index has weight zero: in normal mode the character at that
     * position is '0', in list mode the token equals "0". The caller must first check that the
     * string or list length equals the atom count.
     */
    private boolean isWeightsChildZero(int index)
    {
        boolean isZero;
        if (m_strWeightList == null)// true = normal mode
        {
            isZero = m_strWeight.charAt(index) == '0';
        }
        else
        {
            isZero = m_strWeightList[index].equals("0");
            
        }
        
        return isZero;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see de.zenrinia.cosmobasics.io.Reader#set(java.lang.String, java.lang.Object)
     */
    @Override
    public MultipleSigmaSurfaceReader set(String strProperty, Object value)
    {
        // Property names are compared case-insensitively; a value of the wrong type is ignored
        // without error, and this is returned for chaining.
        if (strProperty.toLowerCase().equals("sigmagradient") && (value instanceof Function1to4))
        {
            m_gradientSigma = (Function1to4) value;
        }
        else if (strProperty.toLowerCase().equals("weightstrings") && (value instanceof TreeMap))
        {
            // store the given strings
            m_strWeights = (TreeMap) value;
        }
        return this;
    }
    
    /**
     * Both maps are null until read has run; any unknown property yields null.
     */
    @Override
    public Object get(String strProperty)
    {
        if (strProperty.toLowerCase().equals("molecules"))
        {
            return moleculesToExport;
        }
        else if (strProperty.toLowerCase().equals("infostrings"))
        {
            return m_strInfos;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Returns PDVAL minus the log of a summed density built from up to four nearest atoms, each
     * scaled by its radius. The result is negative inside the molecule and positive outside.
     * Example with one atom at distance 0.9 r: exp(-15 * -0.1) = 4.48, giving -1.5; at 1.1 r it
     * gives +1.5; at exactly r the sum is 1 and the value is 0.
     */
    private float calcPseudoDens(float flX, float flY, float flZ)
    {
        
        int iPos = 0;
        // The last slot starts as the cutoff of NN_MAXDIST radii and later holds the fifth-nearest
        // ratio, so the cutoff tightens as closer atoms are found.
        m_atomDistances[NN_MAXNUM - 1] = NN_MAXDIST;
        
        for (int i = 0; i < m_atomRadii.length; i++)
        {
            float r = m_atomRadii[i];
            // The cutoff is a ratio, so it is multiplied by this atom's radius; each axis check
            // and partial sum lets far atoms be rejected before all three axes are added.
            float dmax = m_atomDistances[NN_MAXNUM - 1] * r;
            float dmax2 = dmax * dmax;
            float d2 = 0;
            float d;
            
            d = Math.abs(m_atomPositions[3 * i + 0] - flX);
            if (d > dmax)
            {
                continue;
            }
            
            d2 += d * d;
            if (d2 > dmax2)
            {
                continue;
            }
            
            d = Math.abs(m_atomPositions[3 * i + 1] - flY);
            if (d > dmax)
            {
                continue;
            }
            
            d2 += d * d;
            if (d2 > dmax2)
            {
                continue;
            }
            
            d = Math.abs(m_atomPositions[3 * i + 2] - flZ);
            if (d > dmax)
            {
                continue;
            }
            
            d2 += d * d;
            if (d2 > dmax2)
            {
                continue;
            }
            
            // Distances are stored as a fraction of the atom radius. Insertion sort keeps the
            // slots ascending, with ties staying in atom order.
            m_atomDistances[iPos] = (float) Math.sqrt(d2) / r;
            m_nearestAtoms[iPos] = i;
            for (int j = iPos; j > 0; j--)
            {
                if (m_atomDistances[j] < m_atomDistances[j - 1])
                {
                    int t;
                    d = m_atomDistances[j - 1];
                    t = m_nearestAtoms[j - 1];
                    m_atomDistances[j - 1] = m_atomDistances[j];
                    m_nearestAtoms[j - 1] = m_nearestAtoms[j];
                    m_atomDistances[j] = d;
                    m_nearestAtoms[j] = t;
                }
            }
            // iPos stops at NN_MAXNUM - 1, so each later candidate overwrites the last slot before
            // sorting. The sums below read only slots under iPos, at most four atoms, and the last
            // slot just bounds the search.
            if (iPos < NN_MAXNUM - 1)
            {
                iPos++;
            }
        }
        
        // With no atom in range pd stays 0, log gives negative infinity and the point is far
        // outside.
        float pd = 0.0f;
        for (int i = 0; i < iPos; i++)
        {
            // Only the two nearest atoms add a single-atom term; each term equals 1 when the point
            // lies exactly at that atom's radius.
            if (i < 2)
            {
                pd += (float) Math.exp(DF1 * (m_atomDistances[i] - 1f));
            }
            
            for (int j = i + 1; j < iPos; j++)
            {
                // Pair term: the dot product of the vectors from the point to both atoms, divided
                // by the product of their radii, taken from 1 and raised to M2, then damped by how
                // far both ratios lie beyond 1. For a point between two atoms the vectors point in
                // opposite directions, so the dot product is negative and the term grows.
                pd += C2
                        * Math.pow(
                                1
                                        - ((m_atomPositions[3 * m_nearestAtoms[i] + 0] - flX)
                                                * (m_atomPositions[3 * m_nearestAtoms[j] + 0] - flX)
                                                + (m_atomPositions[3 * m_nearestAtoms[i] + 1] - flY)
                                                        * (m_atomPositions[3 * m_nearestAtoms[j] + 1] - flY) + (m_atomPositions[3 * m_nearestAtoms[i] + 2] - flZ)
                                            * (m_atomPositions[3 * m_nearestAtoms[j] + 2] - flZ))
                                        / (m_atomRadii[m_nearestAtoms[i]] * m_atomRadii[m_nearestAtoms[j]]),
                                M2)
                        * Math.exp(DF2 * (m_atomDistances[i] + m_atomDistances[j] - 2f));
            }
        }
        return PDVAL - (float) Math.log(pd);
    }
    
    /**
     * Returns RGBA for a point from the charge densities of nearby segments, or flat grey with the
     * surface alpha when the nearest segment is disabled or, outside averaging mode, when no
     * segment lies close enough.
     */
    private float[] calcColor(float flX, float flY, float flZ)
    {
        
        int iPos = 0;
        // The same nearest-list scheme as calcPseudoDens, but on squared distances: the last slot
        // starts at 5 squared = 25 and tightens to the 20th-nearest as segments are found, and at
        // most 19 segments are averaged.
        m_colorDistances[COLORSEGMENTS_MAXNUM - 1] = COLORSEGMENTS_MAXDIST * COLORSEGMENTS_MAXDIST;
        
        for (int i = 0; i < m_segments.length; i++)
        {
            float d = 0;
            d += (m_segments[i].x - flX) * (m_segments[i].x - flX);
            if (d > m_colorDistances[COLORSEGMENTS_MAXNUM - 1])
            {
                continue;
            }
            d += (m_segments[i].y - flY) * (m_segments[i].y - flY);
            if (d > m_colorDistances[COLORSEGMENTS_MAXNUM - 1])
            {
                continue;
            }
            d += (m_segments[i].z - flZ) * (m_segments[i].z - flZ);
            if (d > m_colorDistances[COLORSEGMENTS_MAXNUM - 1])
            {
                continue;
            }
            
            m_colorDistances[iPos] = d;
            m_nearestSegments[iPos] = i;
            
            for (int j = iPos; j > 0; j--)
            {
                if (m_colorDistances[j] < m_colorDistances[j - 1])
                {
                    int t;
                    d = m_colorDistances[j - 1];
                    t = m_nearestSegments[j - 1];
                    m_colorDistances[j - 1] = m_colorDistances[j];
                    m_nearestSegments[j - 1] = m_nearestSegments[j];
                    m_colorDistances[j] = d;
                    m_nearestSegments[j] = t;
                }
            }
            
            if (iPos < COLORSEGMENTS_MAXNUM - 1)
            {
                iPos++;
            }
        }
        
        if (!m_fDoSigmaAveraging)
        {
            // The cutoff is compared with the squared distance; at 1.0 this equals a distance of
            // 1.
            if ((iPos == 0 || m_colorDistances[0] >= SEGMENTS_CUTOFF_DISTANCE))
            {
                return new float[] { 0.5f, 0.5f, 0.5f, SigmaSurface.getAlpha() };
            }
        }
        // If there is a weight string for this segment do something
        if (m_segments[m_nearestSegments[0]].disabled) // contains now the weight information
        {
            // The nearest segment's weight flag wins over any averaging.
            return new float[] { 0.5f, 0.5f, 0.5f, SigmaSurface.getAlpha() };
        }
        
        float c = 0.0f;
        if (m_fDoSigmaAveraging)
        {
            // Weights fall off with the squared distance as exp(-d2 / 0.25), divided by area plus
            // pi / 4. The result is sum(f * c) / sum(f * A), a charge per area; a segment at
            // distance 0.5 gets exp(-1) = 0.368 of the weight of one at the point.
            float w = 0.0f;
            for (int i = 0; i < iPos; i++)
            {
                float f = (float) (Math.exp(-m_colorDistances[i] / (R_AV * R_AV)) / (m_segments[m_nearestSegments[i]].A + Math.PI / 4f));
                w += f * m_segments[m_nearestSegments[i]].A;
                c += f * m_segments[m_nearestSegments[i]].c;
            }
            c /= w;
        }
        else
        {
            // Here each segment contributes its own density c / A, weighted by area times the same
            // Gaussian, so the result is an area-weighted mean of densities.
            float w = 0.0f;
            for (int i = 0; i < iPos; i++)
            {
                float f = (float) (m_segments[m_nearestSegments[i]].A * Math.exp(-m_colorDistances[i]
                        / (R_AV * R_AV)));
                w += f;
                c += f * m_segments[m_nearestSegments[i]].c / m_segments[m_nearestSegments[i]].A;
            }
            c /= w;
        }
        
        float[] color;
        try
        {
            // Charge density is multiplied by 100 before the gradient lookup; on any exception,
            // including no gradient set, the default gradient is used.
            color = m_gradientSigma.function(c * 100f);
        }
        catch (Exception e)
        {
            color = DefaultSigmaGradient.gradient(c * 100f);
        }
        
        // The alpha slot of the returned array is set to the surface alpha whichever gradient
        // produced it.
        color[3] = SigmaSurface.getAlpha();
        
        return color;
    }
    
    /**
     * @see de.zenrinia.cosmobasics.io.Reader#canReadTo(java.lang.Class)
     */
    public boolean canReadTo(Class objectClass)
    {
        // The extension comes from the resource bundle key EXT_MCOS and is compared against the
        // lower-cased file name; only a HashMap target is supported.
        return m_file.getName().toLowerCase().endsWith(resBCbasics.getString("EXT_MCOS"))
                && (objectClass == HashMap.class);
    }
    
    public String getExtensions(Class objectClass)
    {
        // Only the HashMap target has a file filter; every other class gets an empty string.
        if (objectClass == HashMap.class)
        {
            return "*.mcos";
        }
        else
        {
            return "";
        }
    }

}
