package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

/** File writers must subclass this class and implement the
 * <code>write()</code> method as well as make sure that the
 * constructor <code>MyWriter(File)</code> is available. This
 * constructor is used by {@link WriterFactory} to create a writer
 * for the appropriate file format.
 */
public abstract class Writer {

    /** The file to write to */
    protected File m_file;
    /** Normalized line separator string */
    public static final String ls = System.getProperty("line.separator");
    /** This is the Bohr radius in &Aring;ngstroms. */
    public static final double bohr = 0.5291772083;

    /* Possible output formats
     Currently supported
     <code>XYZ</code>, <code>PDB</code>,
     <code>SDF</code>,
     <code>ML2</code>, <code>CHEM3D</code>,
     <code>COORD</code>, <code>DIST_CSV</code>, <code>CML</code>, <code>MOL2</code>
     */
    /** XYZ file format */
    public static final int XYZ = 0;
    /** PDB file format */
    public static final int PDB = 1;
    /** SDF file format */
    public static final int SDF = 2;
    /** ML2 file format */
    public static final int ML2 = 3;
    /** CHEM3D file format */
    public static final int CHEM3D = 4;
    /** Coordinate file format */
    public static final int COORD = 5;
    /** distance file format */
    public static final int DIST_CSV = 6;
    /** CML file format. */
    public static final int CML = 7;
    /** Tripos MOL2  file format. */
    public static final int MOL2 = 8;
    /** ALL file format. */
    public static final int ALL = -1;
    /**
     * Read once at class load; all the extension and file-name keys used below come from it.
     */
    private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;

    /** Abstract class constructor */
    public Writer(File file) {
        // WriterFactory.getExtensions calls this constructor with a null file, so subclass
        // constructors must accept null.
        m_file = file;
    }

    /** Set a special property.
     * @param strProperty name of the property
     * @param value object to set the property to
     * @return itself (so that multiple set ops can be linked)
     */
    public Writer set(String strProperty, Object value) {
        // The default ignores the property; subclasses that support properties override it.
        return this;
    }

    /** Get a special property.
     * @param strProperty name of the property */
    public Object get(String strProperty) {
        // The default knows no properties and returns null for every name.
        return null;
    }

    /** Returns the used file format (see Writer.XYZ, Writer.SDF, Writer.ML2)
     * depending on the given fileName (supported extensions are:xyz, ml2, mol2, pdb, sdf, cml, chem3d).
     * If no usable format can be found, Writer.ALL is returned*/
    public static int getFileFormat(String fileName) {
        // The first match wins, so a longer extension must be tested before any shorter one that
        // is its suffix. COORD and DIST_CSV need the whole name to be equal, not just its ending.
        // A null name throws NullPointerException.
        int retValue = ALL;
        if (fileName.endsWith(resBCbasics.getString("EXT_XYZ"))) {
            retValue = XYZ;
        } else if (fileName.endsWith(resBCbasics.getString("EXT_ML2"))) {
            retValue = ML2;
        } else if (fileName.endsWith(resBCbasics.getString("EXT_MOL2"))) {
            retValue = MOL2;
        } else if (fileName.endsWith(resBCbasics.getString("EXT_PDB"))) {
            retValue = PDB;
        } else if (fileName.endsWith(resBCbasics.getString("EXT_SDF"))) {
            retValue = SDF;
        } else if (fileName.endsWith(resBCbasics.getString("EXT_CML"))) {
            retValue = CML;
        } else if (fileName.endsWith(resBCbasics.getString("EXT_CHEM3D"))) {
            retValue = CHEM3D;
        } else if (fileName.equals(resBCbasics.getString("FN_COORD"))) {
            retValue = COORD;
        } else if (fileName.equals(resBCbasics.getString("MI_DISTANCE_AS_CSV"))) {
            retValue = DIST_CSV;
        }
        return retValue;
    }

    /** Write the given object to the file.
     * @param obj the object to be written
     * @throws IOException if some I/O errors occur during the writing process
     */
    public abstract void write(Object obj, ProgressListener listener) throws IOException;

    /** Returns true if this writer can read from the supplied object.
     * @param objectClass get the type of object to write to
     * @return if this writer can read from the given object type */
    public abstract boolean canWriteFrom(Class objectClass);

    /** Return the filename extensions that are supported for this document, in a format suitable for Java's file filters */
    public abstract String getExtensions(Class objectClass);
}
