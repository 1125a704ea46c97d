/*
 * Reads surface segment files (.cosmo, .fcos, .cos) into a SigmaSurface. The molecule is first
 * read from the same file by a separate molecule reader; a second pass over the text then collects
 * segments, atom radii and flags, section by section. read() samples a pseudo density on a grid
 * around the molecule, tessellates its zero level into an isosurface, colours each vertex from
 * nearby segment charges, and turns every segment into an oriented hexagon carrying a sigma colour
 * and a per-atom colour. calcPseudoDens and calcColor work on arrays that read() fills in fields,
 * so they only run after that setup. set() supplies the sigma gradient and an optional weight
 * string, and it must be called before read() to take effect.
 */
package de.zenrinia.cosmovis.io;

import com.jogamp.common.nio.Buffers;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmovis.concrete.Molecule;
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
import java.util.Random;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class SigmaSurfaceReader extends Reader {
    /**
     * Parser states for read(). A '$' header or a recognised marker line selects one state, and
     * every following data line is read under it until the next header; in SEC_UNKNOWN data lines
     * are ignored.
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
     * Per-atom colours shared by all readers in the process. The list only grows, and entries are
     * appended in order from a generator with a fixed seed, so entry k is always the k-th random
     * triple and an atom index gets the same colour in every file.
     */
    private static ArrayList<float[]> s_randomColors = new ArrayList<float[]>();
    private static Random s_randomGenerator = new Random(59);
    private Function1to4 m_gradientSigma;
    private String m_strWeight;
    /**
     * Set only when the weight string contains spaces, holding one token per atom; otherwise
     * m_strWeight is read as one character per atom.
     */
    private String[] m_strWeightList = null;
    private Segment[] m_segments;
    /**
     * Scratch arrays for calcPseudoDens (five slots) and calcColor (twenty slots), allocated in
     * read() and overwritten by every call.
     */
    private int[] m_nearestAtoms;
    private float[] m_atomDistances;
    private float[] m_atomRadii;
    /**
     * Flat atom coordinates: atom i occupies indices 3i, 3i+1 and 3i+2.
     */
    private float[] m_atomPositions;
    private int[] m_nearestSegments;
    private float[] m_colorDistances;
    /**
     * Cleared for .fcos files or when an $info line mentions cf_file or fcos. When it is false, a
     * vertex is only coloured if a segment lies within 1 Å, and each segment hexagon shows its own
     * charge per area instead of an average.
     */
    private boolean m_fDoSigmaAveraging;
    private static final float PDVAL = 0.00f;
    private static final float DF1 = -15.0f;
    private static final float DF2 = -9.0f;
    private static final float C2 = 5.00f;
    private static final int M2 = 4;
    private static final float NN_MAXDIST = 5.0f;
    private static final int NN_MAXNUM = 5;
    private static final float BORDERSIZE = 2.5f;
    /**
     * Target grid spacing in Å, shared by all instances; read() uses the value current at the time
     * the grid is built.
     */
    private static float RESOLUTION = 0.4f;
    private static final int COLORSEGMENTS_MAXNUM = 20;
    private static final float COLORSEGMENTS_MAXDIST = 5.0f;
    private static final float R_AV = 0.5f;
    private static final float SEGMENTS_CUTOFF_DISTANCE = 1.0f;

    /**
     * One surface segment: position (converted to Å for the '$' layouts), charge c, area A,
     * zero-based atom index n, and disabled, which is set when the nearest atom carries weight
     * "0".
     */
    private static class Segment {
        public float x, y, z, c, A;
        public int n;
        public boolean disabled;
    }

    public SigmaSurfaceReader(File file) {
        super(file);
    }

    /**
     * Static, so the new spacing applies to every later read by any instance.
     */
    public static void setRESOLUTION(float RESOLUTION) {
        SigmaSurfaceReader.RESOLUTION = RESOLUTION;
    }

    public static float getRESOLUTION() {
        return RESOLUTION;
    }

    @Override
    public Reader read(ProgressListener listener) throws IOException {
        if (listener != null) listener.progress("Reading file...", -1);
        // Atoms, positions and the bounding box come from the molecule reader; this method then
        // opens the file again itself to read the segment data.
        Molecule molecule = new Molecule((de.zenrinia.cosmobasics.chemistry.Molecule) ReaderFactory.getReaderFor(m_file, de.zenrinia.cosmobasics.chemistry.Molecule.class).read(null).getContents());
        FileInputStream stream = new FileInputStream(m_file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String[] strTokens;
        Segment s;
        ArrayList<Segment> segments = new ArrayList<Segment>();
        int iAtomSegments = 0, iSection = SEC_UNKNOWN;
        String strLine = reader.readLine();
        int atomCounter = 0;
        // Radii start at zero. Atoms that get no radius line keep zero here and are given element
        // radii after parsing.
        m_atomRadii = new float[molecule.getAtomCount()];
        m_fDoSigmaAveraging = !m_file.getName().toLowerCase().endsWith(".fcos");
        try {
            while (strLine != null) {
                strLine = strLine.trim();
                if (strLine.length() != 0 && strLine.charAt(0) != '#') {
                    if (strLine.charAt(0) == '$') {
                        // Header names must match exactly after the '$'. "segment_information" and
                        // "segment information" select different column layouts, and any other
                        // header switches to SEC_UNKNOWN so its lines are skipped.
                        if (strLine.substring(1).equals("cosmo_data")) iSection = SEC_COSMODATA; else if (strLine.substring(1).equals("segment_information")) iSection = SEC_SEGMENTS; else if (strLine.substring(1).equals("segment information")) iSection = SEC_DMOL_SEGMENTS; else if (strLine.substring(1).equals("coord_rad")) iSection = SEC_RADII; else if (strLine.substring(1).equals("info")) iSection = SEC_INFO; else iSection = SEC_UNKNOWN;
                    } else if (strLine.contains("SEGMENT DATA: NPS=")) iSection = SEC_MOPAC_SEGMENTS; else if (strLine.contains("ATOMIC DATA")) iSection = SEC_MOPAC_ATOMS; else {
                        switch (iSection) {
                            case SEC_COSMODATA: {
                                // npspher is the number of leading segments that belong to atoms;
                                // the remaining segments become ring segments. For "npspher=
                                // 120" the split at '=' gives "npspher" and "   120" (the lazy
                                // \s*? consumes no whitespace), and trimming the last token yields
                                // 120.
                                if (strLine.startsWith("npspher=") || strLine.startsWith("npspher ")) {
                                    strTokens = strLine.split("=\\s*?");
                                    iAtomSegments = Integer.parseInt(strTokens[strTokens.length - 1].trim());
                                }
                                break;
                            }
                            case SEC_SEGMENTS: {
                                // The line was trimmed, so field 0 is the first column. Nine-field
                                // lines carry the 1-based atom number in field 1, coordinates in
                                // 2-4, charge in 5 and area in 6; lines with any other field count
                                // are skipped.
                                strTokens = strLine.split("\\s+");
                                if (strTokens.length == 9) {
                                    s = new Segment();
                                    // coordinates are given in Bohr, converted to Angstrom
                                    s.x = Float.parseFloat(strTokens[2]) * 0.5291772f;
                                    s.y = Float.parseFloat(strTokens[3]) * 0.5291772f;
                                    s.z = Float.parseFloat(strTokens[4]) * 0.5291772f;
                                    s.c = Float.parseFloat(strTokens[5]);
                                    s.A = Float.parseFloat(strTokens[6]);
                                    // Turns the 1-based atom number into a zero-based index,
                                    // rejecting numbers outside the molecule.
                                    s.n = parseAtomIndex(strTokens[1], molecule.getAtomCount());
                                    segments.add(s);
                                    while (s.n >= s_randomColors.size()) s_randomColors.add(new float[]{s_randomGenerator.nextFloat(), s_randomGenerator.nextFloat(), s_randomGenerator.nextFloat()});
                                }
                                break;
                            }
                            case SEC_DMOL_SEGMENTS: {
                                strTokens = strLine.split("\\s+");
                                // This layout accepts nine or ten fields.
                                if (strTokens.length != 9 && strTokens.length != 10) break;
                                s = new Segment();
                                s.x = Float.parseFloat(strTokens[2]) * 0.5291772f;
                                s.y = Float.parseFloat(strTokens[3]) * 0.5291772f;
                                s.z = Float.parseFloat(strTokens[4]) * 0.5291772f;
                                s.c = Float.parseFloat(strTokens[5]);
                                // Here the area is given in Bohr², so it is converted to Å² with
                                // the squared length factor.
                                s.A = Float.parseFloat(strTokens[6]) * 0.5291772f * 0.5291772f;
                                s.n = parseAtomIndex(strTokens[1], molecule.getAtomCount());
                                segments.add(s);
                                while (s.n >= s_randomColors.size()) s_randomColors.add(new float[]{s_randomGenerator.nextFloat(), s_randomGenerator.nextFloat(), s_randomGenerator.nextFloat()});
                                break;
                            }
                            case SEC_RADII: {
                                strTokens = strLine.split("\\s+");
                                if (strTokens.length > 6) {
                                    // Field 5 holds the radius. atomCounter fills the array in
                                    // file order, so more radius lines than atoms overflow it, and
                                    // the catch below reports that as a malformed file.
                                    m_atomRadii[atomCounter] = Float.parseFloat(strTokens[5]);
                                    ++atomCounter;
                                }
                                break;
                            }
                            case SEC_MOPAC_SEGMENTS: {
                                strTokens = strLine.split("\\s+");
                                // Ten-field layout: coordinates in fields 3-5, charge in 6 and
                                // area in 7, all taken without unit conversion.
                                if (strTokens.length == 10) {
                                    s = new Segment();
                                    s.x = Float.parseFloat(strTokens[3]);
                                    s.y = Float.parseFloat(strTokens[4]);
                                    s.z = Float.parseFloat(strTokens[5]);
                                    s.c = Float.parseFloat(strTokens[6]);
                                    s.A = Float.parseFloat(strTokens[7]);
                                    s.n = parseAtomIndex(strTokens[1], molecule.getAtomCount());
                                    segments.add(s);
                                    while (s.n >= s_randomColors.size()) s_randomColors.add(new float[]{s_randomGenerator.nextFloat(), s_randomGenerator.nextFloat(), s_randomGenerator.nextFloat()});
                                }
                                break;
                            }
                            case SEC_MOPAC_ATOMS: {
                                strTokens = strLine.split("\\s+");
                                // The atom block of the ten-field layout stores radii in field 5
                                // of nine-field lines.
                                if (strTokens.length == 9) {
                                    m_atomRadii[atomCounter] = Float.parseFloat(strTokens[5]);
                                    ++atomCounter;
                                }
                                break;
                            }
                            case SEC_INFO: {
                                // Only info lines mentioning cf_file or fcos matter; they turn
                                // sigma averaging off. Reaching the end of the switch after the
                                // assignment has no effect because this is the last case.
                                if (!strLine.toLowerCase().contains("cf_file") && !strLine.toLowerCase().contains("fcos")) {
                                    break;
                                }
                                m_fDoSigmaAveraging = false;
                            }
                        }
                    }
                }
                strLine = reader.readLine();
            }
        }
        catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            stream.close();
            throw new IOException("Malformed cosmo file.");
        }
        stream.close();
        // A file without a single recognised segment line is rejected.
        if (segments.isEmpty()) throw new IOException("Malformed cosmo file.");
        // Weights apply only when their count equals the atom count: characters for a plain
        // string, tokens for a spaced one. Each segment is then disabled when its nearest atom has
        // weight "0". On equal distances the lower atom index wins, because only a strictly
        // smaller distance replaces the current one.
        if ((m_strWeightList == null && m_strWeight != null && m_strWeight.length() == molecule.getAtomCount()) || (m_strWeightList != null && m_strWeightList.length == molecule.getAtomCount())) for (int i = 0; i < segments.size(); ++i) {
            float flDist2;
            float flMinDist2 = Float.POSITIVE_INFINITY;
            int iNearestAtom = 0;
            for (int j = 0; j < molecule.getAtomCount(); ++j) {
                flDist2 = (float) ((molecule.getAtom(j).getPosition()[0] - segments.get(i).x) * (molecule.getAtom(j).getPosition()[0] - segments.get(i).x) + (molecule.getAtom(j).getPosition()[1] - segments.get(i).y) * (molecule.getAtom(j).getPosition()[1] - segments.get(i).y) + (molecule.getAtom(j).getPosition()[2] - segments.get(i).z) * (molecule.getAtom(j).getPosition()[2] - segments.get(i).z));
                if (!(flDist2 < flMinDist2)) continue;
                iNearestAtom = j;
                flMinDist2 = flDist2;
            }
            segments.get(i).disabled = this.isWeightsChildZero(iNearestAtom);
            if (listener != null) listener.progress("Evaluating weight string", i * 100 / segments.size());
        }
        m_segments = segments.toArray(new Segment[segments.size()]);
        // The array sizes match the slot counts that calcColor (20) and calcPseudoDens (5) expect.
        m_nearestSegments = new int[20];
        m_colorDistances = new float[20];
        m_nearestAtoms = new int[5];
        m_atomDistances = new float[5];
        int nAtoms = molecule.getAtomCount();
        m_atomPositions = new float[3 * nAtoms];
        for (int i = 0; i < nAtoms; ++i) {
            // A zero radius means no radius line was given for this atom, so the element's default
            // radius is used instead.
            if (m_atomRadii[i] == 0.0f) m_atomRadii[i] = (float) molecule.getAtom(i).getElement().getCosmoRadius();
            double[] position = molecule.getAtom(i).getPosition();
            m_atomPositions[3 * i + 0] = (float) position[0];
            m_atomPositions[3 * i + 1] = (float) position[1];
            m_atomPositions[3 * i + 2] = (float) position[2];
        }
        // Bounding box vertices 0-2 are used as the minimum corner and 3-5 as the maximum corner.
        // Each is padded by 2.5 Å so that the zero level lies inside the grid.
        float flMinX = molecule.getBoundingBox().getVertices()[0] - 2.5f;
        float flMinY = molecule.getBoundingBox().getVertices()[1] - 2.5f;
        float flMinZ = molecule.getBoundingBox().getVertices()[2] - 2.5f;
        float flMaxX = molecule.getBoundingBox().getVertices()[3] + 2.5f;
        float flMaxY = molecule.getBoundingBox().getVertices()[4] + 2.5f;
        float flMaxZ = molecule.getBoundingBox().getVertices()[5] + 2.5f;
        // Points per axis are floor(extent / RESOLUTION) + 1 and spacing is extent / (points − 1),
        // so the spacing is never below RESOLUTION. Example: extent 10.1 at 0.4 gives 25.25, hence
        // 26 points and a spacing of 0.404.
        int iResX = (int) ((flMaxX - flMinX) / RESOLUTION) + 1;
        int iResY = (int) ((flMaxY - flMinY) / RESOLUTION) + 1;
        int iResZ = (int) ((flMaxZ - flMinZ) / RESOLUTION) + 1;
        float flSpacingX = (flMaxX - flMinX) / (float) (iResX - 1);
        float flSpacingY = (flMaxY - flMinY) / (float) (iResY - 1);
        float flSpacingZ = (flMaxZ - flMinZ) / (float) (iResZ - 1);
        int ok = JOptionPane.OK_OPTION;
        // very large grids need the user's confirmation
        if (iResX * iResY * iResZ > 10000000) ok = JOptionPane.showConfirmDialog(ErrorInformationFrame.getInstance(), resBCbasics.getString("MESS_THE_SIGMA_SURFACE_YOU_WANT_TO_OPEN"), resBCbasics.getString("DT_WARNING"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        // If the user cancels, m_contents is not set and the reader is returned without content.
        if (ok == JOptionPane.OK_OPTION) {
            // x varies slowest and z fastest, at index x·iResY·iResZ + y·iResZ + z; Isosurface
            // receives the dimensions in the same order.
            float[] aflPseudoDensity = new float[iResX * iResY * iResZ];
            for (int x = 0; x < iResX; ++x) {
                for (int y = 0; y < iResY; ++y) {
                    for (int z = 0; z < iResZ; ++z) aflPseudoDensity[x * iResY * iResZ + y * iResZ + z] = this.calcPseudoDens(flMinX + (float) x * flSpacingX, flMinY + (float) y * flSpacingY, flMinZ + (float) z * flSpacingZ);
                }
                if (listener != null) listener.progress("Creating surface...", x * 100 / iResX);
            }
            if (listener != null) listener.progress("Tesselating surface...", -1);
            // The surface is taken at level 0 of calcPseudoDens, where the summed density pd
            // equals 1.
            Isosurface sigma = new Isosurface(null, aflPseudoDensity, 0.0f, iResX, iResY, iResZ, flMinX, flMinY, flMinZ, flMaxX, flMaxY, flMaxZ);
            if (listener != null) listener.progress("Colorizing surface...", -1);
            FloatBuffer vertices = sigma.getVertices();
            // Vertices take 3 floats each and colours take 4 (RGBA), hence capacity / 3 · 4.
            // Colours are put in vertex order so that colour n belongs to vertex n.
            FloatBuffer colors = Buffers.newDirectFloatBuffer(vertices.capacity() / 3 * 4);
            for (int i = 0; i < vertices.capacity(); i += 3) {
                // This is the same weight test as for segments. Vertices whose nearest atom has
                // weight "0" are grey; the others go through calcColor, which also greys vertices
                // whose nearest segment is disabled.
                if ((m_strWeightList == null && m_strWeight != null && m_strWeight.length() == molecule.getAtomCount()) || (m_strWeightList != null && m_strWeightList.length == molecule.getAtomCount())) {
                    float flDist2;
                    float flMinDist2 = Float.POSITIVE_INFINITY;
                    int iNearestAtom = 0;
                    for (int j = 0; j < molecule.getAtomCount(); ++j) {
                        flDist2 = (float) ((molecule.getAtom(j).getPosition()[0] - vertices.get(i + 0)) * (molecule.getAtom(j).getPosition()[0] - vertices.get(i + 0)) + (molecule.getAtom(j).getPosition()[1] - vertices.get(i + 1)) * (molecule.getAtom(j).getPosition()[1] - vertices.get(i + 1)) + (molecule.getAtom(j).getPosition()[2] - vertices.get(i + 2)) * (molecule.getAtom(j).getPosition()[2] - vertices.get(i + 2)));
                        if (!(flDist2 < flMinDist2)) continue;
                        iNearestAtom = j;
                        flMinDist2 = flDist2;
                    }
                    if (this.isWeightsChildZero(iNearestAtom)) {
                        colors.put(new float[]{0.5f, 0.5f, 0.5f, SigmaSurface.getAlpha()});
                    } else {
                        colors.put(this.calcColor(vertices.get(i + 0), vertices.get(i + 1), vertices.get(i + 2)));
                    }
                } else {
                    colors.put(this.calcColor(vertices.get(i + 0), vertices.get(i + 1), vertices.get(i + 2)));
                }
                // Reports progress every 600 floats, that is every 200 vertices.
                if (listener != null && i % 600 == 0) listener.progress("Colorizing surface...", i * 100 / vertices.capacity());
            }
            sigma.setColors(colors);
            // Without an npspher line every segment counts as an atom segment, and the ring array
            // is empty.
            if (iAtomSegments == 0) iAtomSegments = m_segments.length;
            Renderable[] segmentsAtom = new Renderable[iAtomSegments];
            Renderable[] segmentsRing = new Renderable[m_segments.length - iAtomSegments];
            Shader[] shadersSigma = new Shader[m_segments.length];
            Shader[] shadersAtom = new Shader[m_segments.length];
            if (listener != null) listener.progress("Creating segments...", -1);
            ArrayList<Integer> neighbours = new ArrayList<Integer>();
            for (int i = 0; i < m_segments.length; ++i) {
                float A0;
                float x0 = m_segments[i].x;
                float y0 = m_segments[i].y;
                float z0 = m_segments[i].z;
                // A0 is the area divided by π and multiplied by 1.21. Its square root sets the
                // hexagon size, and it also enters the neighbour test.
                A0 = m_segments[i].A / (float) Math.PI * 1.21f;
                neighbours.clear();
                int k = i;
                // visit the other segments alternating around index i, nearest indices first
                for (int j = 1; j < m_segments.length; ++j) {
                    float x1;
                    float y1;
                    float z1;
                    float A1;
                    // In the lower half k runs i+1, i−1, i+2, i−2 … past index 0 and then climbs
                    // to the end: n=6, i=1 gives 2, 0, 3, 4, 5. The upper half mirrors this: n=6,
                    // i=4 gives 3, 5, 2, 1, 0. In both cases every other index is visited exactly
                    // once.
                    if (i < m_segments.length / 2) {
                        if (j < 2 * i + 2) k += j % 2 == 1 ? j : -j; else ++k;
                    } else if (j < 2 * (m_segments.length - i) + 0) k += j % 2 == 0 ? j : -j; else --k;
                    x1 = m_segments[k].x;
                    y1 = m_segments[k].y;
                    z1 = m_segments[k].z;
                    A1 = m_segments[k].A / (float) Math.PI * 1.21f;
                    // The box test cheaply rejects segments more than 2 Å apart along any axis,
                    // before the squared distance is computed.
                    if (!(x1 - x0 > 2.0f || y1 - y0 > 2.0f || z1 - z0 > 2.0f || x1 - x0 < -2.0f || y1 - y0 < -2.0f || z1 - z0 < -2.0f)) {
                        // A segment is a neighbour if the squared distance is below a constant
                        // times (√A0 + √A1)², written out as A0 + A1 + 2√(A0·A1). The search stops
                        // once six neighbours are found.
                        if ((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1) + (z0 - z1) * (z0 - z1) < 1.2732394933700562 * ((double) A0 + (double) A1 + 2.0 * Math.sqrt(A0 * A1))) {
                            neighbours.add(k);
                        }
                        if (neighbours.size() >= 6) break;
                    }
                }
                float nx = 0.0f;
                float ny = 0.0f;
                float nz = 0.0f;
                // average the normals of the planes spanned by pairs of neighbours, oriented away from the atom
                for (int j = 0; j < neighbours.size(); ++j) {
                    for (int z = 0; z < neighbours.size(); ++z) {
                        if (j == z) continue;
                        // Cross product of the vectors from neighbour j and from neighbour z to
                        // the segment. Collinear pairs give a zero vector and are skipped below,
                        // which avoids dividing by zero.
                        float x1 = (y0 - m_segments[neighbours.get(j)].y) * (z0 - m_segments[neighbours.get(z)].z) - (y0 - m_segments[neighbours.get(z)].y) * (z0 - m_segments[neighbours.get(j)].z);
                        float y1 = (z0 - m_segments[neighbours.get(j)].z) * (x0 - m_segments[neighbours.get(z)].x) - (z0 - m_segments[neighbours.get(z)].z) * (x0 - m_segments[neighbours.get(j)].x);
                        float z1 = (x0 - m_segments[neighbours.get(j)].x) * (y0 - m_segments[neighbours.get(z)].y) - (x0 - m_segments[neighbours.get(z)].x) * (y0 - m_segments[neighbours.get(j)].y);
                        if (x1 == 0.0f && y1 == 0.0f && z1 == 0.0f) continue;
                        // Flips the product so that it points toward neighbour j's atom;
                        // subtracting the unit vectors afterwards makes the sum point the other
                        // way.
                        if (x1 * (molecule.getAtom(m_segments[neighbours.get(j)].n).getPosition()[0] - (double) x0) + y1 * (molecule.getAtom(m_segments[neighbours.get(j)].n).getPosition()[1] - (double) y0) + z1 * (molecule.getAtom(m_segments[neighbours.get(j)].n).getPosition()[2] - (double) z0) < 0.0) {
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
                // With fewer than two neighbours, or only collinear pairs, no normal results, so
                // +x is used and mag becomes 1.
                if (nx == 0.0f && ny == 0.0f && nz == 0.0f) nx = 1.0f;
                float mag = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                float[] color;
                // In averaging mode the segment is coloured like a surface point at its centre.
                // Otherwise its own charge per area × 100 goes through the gradient, and any
                // failure there, including a gradient that was never set, falls back to
                // DefaultSigmaGradient.
                if (m_fDoSigmaAveraging) color = this.calcColor(m_segments[i].x, m_segments[i].y, m_segments[i].z); else {
                    try {
                        color = this.m_gradientSigma.function(m_segments[i].c / m_segments[i].A * 100.0f);
                    } catch (Exception e) {
                        color = DefaultSigmaGradient.gradient(m_segments[i].c / m_segments[i].A * 100.0f);
                    }
                }
                shadersSigma[i] = new SolidColor(color[0], color[1], color[2], color[3]);
                // The second shader uses the random colour of the segment's atom with the surface
                // alpha.
                shadersAtom[i] = new SolidColor(s_randomColors.get(m_segments[i].n)[0], s_randomColors.get(m_segments[i].n)[1], s_randomColors.get(m_segments[i].n)[2], SigmaSurface.getAlpha());
                ClonedRenderable renderable = MeshFactory.newHexagon(null);
                renderable.scale((float) Math.sqrt(A0));
                // The axis (nz, 0, −nx) is the y axis crossed with the normal, and the angle is
                // the one between y and the normal, so the hexagon's y direction is turned onto
                // the normal. Clamping keeps the acos argument within [−1, 1] despite rounding.
                renderable.rotate(nz / mag, 0.0f, -nx / mag, (float) Math.acos(Math.min(1.0f, Math.max(-1.0f, ny / mag))));
                renderable.translate(x0, y0, z0);
                // The first iAtomSegments segments fill the atom array; later ones go into the
                // ring array at offset i − iAtomSegments.
                if (i < iAtomSegments) segmentsAtom[i] = renderable; else segmentsRing[i - iAtomSegments] = renderable;
                if (listener == null) continue;
                listener.progress("Creating segments...", i * 100 / m_segments.length);
            }
            if (listener != null) listener.progress("Done", 0);
            m_contents = new SigmaSurface(sigma, segmentsAtom, segmentsRing, shadersSigma, shadersAtom);
        }
        return this;
    }

    /**
     * Example: "1" becomes 0, while "0" or a number above the atom count throws IOException.
     * Non-numeric text throws NumberFormatException, which read() also catches.
     */
    private static int parseAtomIndex(String token, int nAtoms) throws IOException {
        int n = Integer.parseInt(token) - 1;
        if (n < 0 || n >= nAtoms) throw new IOException("Malformed cosmo file.");
        return n;
    }

    /**
     * Weight "0" marks an atom as disabled. The caller must make sure the index is within the
     * string or list; read() does this by requiring its length to equal the atom count.
     */
    private boolean isWeightsChildZero(int index) {
        boolean isZero = false;
        if (m_strWeightList == null) isZero = m_strWeight.charAt(index) == '0';
        else isZero = m_strWeightList[index].equals("0");
        return isZero;
    }

    @Override
    public SigmaSurfaceReader set(String strProperty, Object value) {
        // Property names are compared case-insensitively, and values of the wrong type are
        // ignored. A weight string with inner spaces is split on single spaces, so "1 0 1" gives
        // three tokens, while "101" is read per character.
        if (strProperty.toLowerCase().equals("sigmagradient") && value instanceof Function1to4) this.m_gradientSigma = (Function1to4) value; else if (strProperty.toLowerCase().equals("weightstring") && value instanceof String) {
            m_strWeight = (String) value;
            if (m_strWeight.trim().indexOf(" ") != -1) m_strWeightList = m_strWeight.split(" "); else m_strWeightList = null;
        }
        return this;
    }

    // pseudo density from the nearest atoms, scaled by their radii; its zero level is the cavity surface
    private float calcPseudoDens(float flX, float flY, float flZ) {
        // Keeps up to five atoms sorted by distance divided by radius. Slot 4 starts at 5.0 as the
        // cutoff and, once written, holds the fifth-smallest value, so the cutoff shrinks. Because
        // iPos stops at 4, slot 4 serves as the insertion slot, and only the four nearest atoms
        // enter the sum.
        int iPos = 0;
        m_atomDistances[4] = 5.0f;
        for (int i = 0; i < m_atomRadii.length; ++i) {
            float dmax2;
            float d2 = 0.0f;
            float d;
            float r = m_atomRadii[i];
            // The scaled cutoff times the radius gives a cutoff in Å. Per-axis and partial-sum
            // checks reject distant atoms before any square root is taken.
            float dmax = m_atomDistances[4] * r;
            dmax2 = dmax * dmax;
            if ((d = Math.abs(m_atomPositions[3 * i + 0] - flX)) > dmax) continue;
            if ((d2 += d * d) > dmax2) continue;
            d = Math.abs(m_atomPositions[3 * i + 1] - flY);
            if (!(d > dmax) && !((d2 += d * d) > dmax2)) {
                d = Math.abs(m_atomPositions[3 * i + 2] - flZ);
                if (!(d > dmax) && !((d2 += d * d) > dmax2)) {
                    m_atomDistances[iPos] = (float) Math.sqrt(d2) / r;
                    m_nearestAtoms[iPos] = i;
                    // Insertion sort: the new entry moves left while it is smaller than its
                    // predecessor.
                    for (int j = iPos; j > 0; --j) {
                        if (!(m_atomDistances[j] < m_atomDistances[j - 1])) continue;
                        d = m_atomDistances[j - 1];
                        int t = m_nearestAtoms[j - 1];
                        m_atomDistances[j - 1] = m_atomDistances[j];
                        m_nearestAtoms[j - 1] = m_nearestAtoms[j];
                        m_atomDistances[j] = d;
                        m_nearestAtoms[j] = t;
                    }
                    if (iPos >= 4) continue;
                    ++iPos;
                }
            }
        }
        float pd = 0.0f;
        for (int i = 0; i < iPos; ++i) {
            // Only the two nearest atoms add exp(−15(d − 1)), where d is distance over radius. For
            // a single atom: d = 1 gives pd = 1 and a result of 0, on the surface; d = 0.9 gives
            // e^1.5 ≈ 4.48 and about −1.5 (inside); d = 1.1 gives about +1.5 (outside).
            if (i < 2) pd += (float) Math.exp(-15.0f * (m_atomDistances[i] - 1.0f));
            // For each pair among the kept atoms this adds 5·(1 − a_i·a_j/(r_i·r_j))⁴·exp(−9(d_i +
            // d_j − 2)), where a_i and a_j point from the sample point to the two atoms.
            for (int j = i + 1; j < iPos; ++j) pd = (float) ((double) pd + 5.0 * Math.pow(1.0f - ((m_atomPositions[3 * m_nearestAtoms[i] + 0] - flX) * (m_atomPositions[3 * m_nearestAtoms[j] + 0] - flX) + (m_atomPositions[3 * m_nearestAtoms[i] + 1] - flY) * (m_atomPositions[3 * m_nearestAtoms[j] + 1] - flY) + (m_atomPositions[3 * m_nearestAtoms[i] + 2] - flZ) * (m_atomPositions[3 * m_nearestAtoms[j] + 2] - flZ)) / (m_atomRadii[m_nearestAtoms[i]] * m_atomRadii[m_nearestAtoms[j]]), 4.0) * Math.exp(-9.0f * (m_atomDistances[i] + m_atomDistances[j] - 2.0f)));
        }
        // When no atom lies within the cutoff, pd is 0, the log is −∞, and the result is +∞, which
        // counts as outside.
        return 0.0f - (float) Math.log(pd);
    }

    // color from the sigma values of the nearest segments, weighted by distance
    private float[] calcColor(float flX, float flY, float flZ) {
        int iPos = 0;
        // Same scheme as calcPseudoDens with 20 slots: slot 19 is the insertion slot and cutoff,
        // starting at 25 because distances here are squared (5 Å). At most 19 segments are used.
        m_colorDistances[19] = 25.0f;
        for (int i = 0; i < m_segments.length; ++i) {
            float d = 0.0f;
            if ((d += (m_segments[i].x - flX) * (m_segments[i].x - flX)) > m_colorDistances[19]) continue;
            if ((d += (m_segments[i].y - flY) * (m_segments[i].y - flY)) > m_colorDistances[19]) continue;
            if ((d += (m_segments[i].z - flZ) * (m_segments[i].z - flZ)) > m_colorDistances[19]) continue;
            m_colorDistances[iPos] = d;
            m_nearestSegments[iPos] = i;
            for (int j = iPos; j > 0; --j) {
                if (!(m_colorDistances[j] < m_colorDistances[j - 1])) continue;
                d = m_colorDistances[j - 1];
                int t = m_nearestSegments[j - 1];
                m_colorDistances[j - 1] = m_colorDistances[j];
                m_nearestSegments[j - 1] = m_nearestSegments[j];
                m_colorDistances[j] = d;
                m_nearestSegments[j] = t;
            }
            if (iPos >= 19) continue;
            ++iPos;
        }
        // Without averaging, the point is grey if no segment lies within 5 Å or the nearest one is
        // 1 Å or farther away (squared distance ≥ 1).
        if (!this.m_fDoSigmaAveraging && (iPos == 0 || m_colorDistances[0] >= 1.0f)) return new float[]{0.5f, 0.5f, 0.5f, SigmaSurface.getAlpha()};
        // The point is also grey when its nearest segment was disabled by the weights.
        if (m_segments[m_nearestSegments[0]].disabled) return new float[]{0.5f, 0.5f, 0.5f, SigmaSurface.getAlpha()};
        float c = 0.0f;
        if (m_fDoSigmaAveraging) {
            float f = 0.0f, w = 0.0f;
            for (int i = 0; i < iPos; ++i) {
                // Weight exp(−d²/0.25) on the squared distance, so at 0.5 Å it falls to e^−1 ≈
                // 0.37, divided by the area plus a constant. Dividing Σf·c by Σf·A gives a charge
                // per area.
                f = (float) (Math.exp(-m_colorDistances[i] / 0.25f) / ((double) m_segments[m_nearestSegments[i]].A + 0.7853981633974483));
                w += f * m_segments[m_nearestSegments[i]].A;
                c += f * m_segments[m_nearestSegments[i]].c;
            }
            c /= w;
        } else {
            float f = 0.0f, w = 0.0f;
            for (int i = 0; i < iPos; ++i) {
                // Here each segment's weight is A·exp(−d²/0.25), and the per-segment c/A values
                // are averaged, giving a charge per area as well.
                f = (float) ((double) m_segments[m_nearestSegments[i]].A * Math.exp(-m_colorDistances[i] / 0.25f));
                w += f;
                c += f * m_segments[m_nearestSegments[i]].c / m_segments[m_nearestSegments[i]].A;
            }
            c /= w;
        }
        float[] color;
        try {
            // The charge per area is scaled by 100, as for the segment shaders. A missing or
            // failing gradient falls back to the default, and the alpha is always replaced by the
            // surface alpha.
            color = this.m_gradientSigma.function(c * 100.0f);
        } catch (Exception e) {
            color = DefaultSigmaGradient.gradient(c * 100.0f);
        }
        color[3] = SigmaSurface.getAlpha();
        return color;
    }

    /**
     * Accepts only a SigmaSurface target, for the three extensions in any letter case.
     */
    public boolean canReadTo(Class objectClass) {
        return (m_file.getName().toLowerCase().endsWith(".cosmo") || m_file.getName().toLowerCase().endsWith(".fcos") || m_file.getName().toLowerCase().endsWith(".cos")) && objectClass == SigmaSurface.class;
    }

    public String getExtensions(Class objectClass) {
        // The list ends with ", ", and other classes get an empty string.
        return objectClass == SigmaSurface.class ? "*.cosmo, *.fcos, *.cos, " : "";
    }
}
