package de.zenrinia.cosmobuild.io;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobuild.concrete.ScalarField;
import de.zenrinia.cosmobuild.concrete.VectorField;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.logging.Level;

/**
 * Reads a cube file (.PLT or .PLV).
 */
public class PlxReader extends Reader {
  /** read cube as scalar field? */
  private boolean m_fAsScalarField;

  public PlxReader(File file) {
    super(file);
  } // constructor

  /**
   * Reads the .plt/.plv file into a scalar field or, if it holds vector data and no projection was requested, into a vector field.
   * @param listener Progress listener of action.
   * @return Reader instance
   * @throws java.io.IOException When the data could not be read correctly.
   */
  @Override
  public Reader read(ProgressListener listener) throws IOException {
    FileInputStream fisStream;
    FileChannel fcFile;
    ByteBuffer bufData;
    int iMagic;
    int iType;
    int iResZ, iResY, iResX;
    float flMinX, flMinY, flMinZ, flMaxX, flMaxY, flMaxZ;
    int iPosX, iPosY, iPosZ;
    float[] aflField;
    float[][][][] aflVField;
    String strInfo;
    double flMaxField, flMinField;
    boolean fVector;

    fisStream = new FileInputStream(m_file);
    fcFile = fisStream.getChannel();
    try {
      // The whole file is loaded into one heap buffer, so its size must fit in an int.
      bufData = ByteBuffer.allocate((int)fcFile.size());
      // All header ints and grid doubles are decoded in the platform's native byte order.
      bufData.order(ByteOrder.nativeOrder());
      fcFile.read(bufData);
      bufData.rewind();
    } finally {
      //Close stream
      fcFile.close();
      fisStream.close();
    }

    try {
      //Read initial infos
      iMagic = bufData.getInt();
      if (iMagic != 3) {
        throw new IOException("No valid plx file.");
      }
      iType = bufData.getInt();

      strInfo = PlxReader.getInfo(m_file);
      // Vector or scalar is decided from the text produced by getInfoString, so renaming those
      // strings changes how the data block is parsed.
      fVector = strInfo.toLowerCase().contains("electric field") || strInfo.contains("gradient") || strInfo.contains("derivative") || strInfo.contains("current") ||
        strInfo.contains("vector field");

      // Header order is magic, type, then the three resolutions with Z first and X last.
      iResZ = bufData.getInt();
      iResY = bufData.getInt();
      iResX = bufData.getInt();
      // Six header doubles follow the resolutions: the grid bounds, in the same z-first order as
      // the resolutions, min before max.
      flMinZ = (float)bufData.getDouble();
      flMaxZ = (float)bufData.getDouble();
      flMinY = (float)bufData.getDouble();
      flMaxY = (float)bufData.getDouble();
      flMinX = (float)bufData.getDouble();
      flMaxX = (float)bufData.getDouble();

      // Checked before allocating the grid so that header sizes larger than the file fail here
      // instead of allocating huge arrays.
      if (!fitsInBuffer(iResX, iResY, iResZ, fVector ? 4 : 1, bufData)) {
        throw new IOException("Invalid .plv file.");
      }

      flMaxField = Double.NEGATIVE_INFINITY;
      flMinField = Double.POSITIVE_INFINITY;

      if (listener != null) {
        listener.progress("Reading file", 0);
      }

      // Vector data is kept as a vector field only when asScalar was not set; otherwise the scalar
      // branch below is used.
      if (fVector && !m_fAsScalarField) {
        aflVField = new float[iResX][iResY][iResZ][4];
        for (iPosZ = 0; iPosZ < iResZ; iPosZ++) {
          for (iPosY = 0; iPosY < iResY; iPosY++) {
            for (iPosX = 0; iPosX < iResX; iPosX++) {

              // Each cell holds four doubles; the first three fill components 2, 1, 0 in that
              // order, and the fourth goes to index 3 and alone sets the min/max range.
              aflVField[iPosX][iPosY][iPosZ][2] = (float)bufData.getDouble();
              aflVField[iPosX][iPosY][iPosZ][1] = (float)bufData.getDouble();
              aflVField[iPosX][iPosY][iPosZ][0] = (float)bufData.getDouble();
              aflVField[iPosX][iPosY][iPosZ][3] = (float)bufData.getDouble();

              if (aflVField[iPosX][iPosY][iPosZ][3] > flMaxField) {
                flMaxField = aflVField[iPosX][iPosY][iPosZ][3];
              }

              if (aflVField[iPosX][iPosY][iPosZ][3] < flMinField) {
                flMinField = aflVField[iPosX][iPosY][iPosZ][3];
              }
            } // for
          } // for

          if (listener != null) {
            // Reported after a Z slice finishes, so with ResZ = 4 the values are 0, 25, 50, 75;
            // with ResZ = 0 the loop never runs, so there is no division by zero.
            listener.progress(null, 100*iPosZ/iResZ);
          }
        } // for

        if (listener != null) {
          listener.progress("Creating geometry", -1);
        }

        m_contents = new VectorField(strInfo.split("\\n")[0], m_file.getAbsolutePath(), aflVField, iResX, iResY, iResZ,
          flMinX, flMinY, flMinZ, flMaxX, flMaxY, flMaxZ, (float)flMinField, (float)flMaxField);

        ((VectorField)m_contents).setRangeMax(1.0f);
        ((VectorField)m_contents).setRangeMin(0.1f);

        //Cleanup
        aflVField = null;
        bufData.clear();
        bufData = null;
      } else {
        // The file stores X fastest, while this array stores Z fastest.
        aflField = new float[iResX*iResY*iResZ];

        for (iPosZ = 0; iPosZ < iResZ; iPosZ++) {
          for (iPosY = 0; iPosY < iResY; iPosY++) {
            for (iPosX = 0; iPosX < iResX; iPosX++) {
              if (fVector && m_fAsScalarField) {
                // In the projection case the first three doubles of each cell are skipped and only
                // the fourth is kept.
                bufData.getDouble();
                bufData.getDouble();
                bufData.getDouble();
              }

              // Index is x*ResY*ResZ + y*ResZ + z; with ResX=2, ResY=3, ResZ=4, cell (1,2,3) lands
              // at 12+8+3 = 23.
              aflField[iPosX*iResY*iResZ + iPosY*iResZ + iPosZ] = (float)bufData.getDouble();

              if (aflField[iPosX*iResY*iResZ + iPosY*iResZ + iPosZ] < flMinField) {
                flMinField = aflField[iPosX*iResY*iResZ + iPosY*iResZ + iPosZ];
              }

              if (aflField[iPosX*iResY*iResZ + iPosY*iResZ + iPosZ] > flMaxField) {
                flMaxField = aflField[iPosX*iResY*iResZ + iPosY*iResZ + iPosZ];
              }
            } // for
          } // for

          if (listener != null) {
            listener.progress(null, 100*iPosZ/iResZ);
          }
        } // for

        bufData.clear();
        bufData = null;

        if (listener != null) {
          listener.progress("Creating geometry", -1);
        }

        m_contents = new ScalarField(strInfo.split("\\n")[0], m_file.getAbsolutePath(), aflField, iResX, iResY, iResZ,
          flMinX, flMinY, flMinZ, flMaxX, flMaxY, flMaxZ, (float)flMinField, (float)flMaxField);
        if (strInfo.contains("total density")) {
          ((ScalarField)m_contents).setRangeMin(0.0f);
          ((ScalarField)m_contents).setRangeMax(0.01f);
        }

        //Cleanup
        aflField = null;
      } // else
    } catch (BufferOverflowException e) {
      // Buffer under- or overflow means the file is shorter than its header claims; both are
      // reported as an invalid file.
      CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
      if (bufData != null) {
        bufData.clear();
        bufData = null;
      }
      throw new IOException("Invalid .plv file.");
    } catch (BufferUnderflowException e) {
      CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
      if (bufData != null) {
        bufData.clear();
        bufData = null;
      }
      throw new IOException("Invalid .plv file.");
    } catch (Exception e) {
      CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
      if (bufData != null) {
        bufData.clear();
        bufData = null;
      }
      throw new IOException(e.getMessage());
    }

    System.gc();
    if (listener != null) {
      listener.progress("Done", 0);
    }

    return this;
  } // read

  /**
   * Checks that the grid dimensions are non-negative and that the grid data fits into the remaining buffer.
   */
  private static boolean fitsInBuffer(int iResX, int iResY, int iResZ, int iValuesPerCell, ByteBuffer buf) {
    // Negative resolutions can only come from a corrupt header.
    if (iResX < 0 || iResY < 0 || iResZ < 0) {
      return false;
    }
    // Any zero dimension means no grid data, which always fits; returning here also keeps the
    // divisions below from dividing by zero.
    if (iResX == 0 || iResY == 0 || iResZ == 0) {
      return true;
    }
    // Cell capacity is computed by division to avoid overflowing the product of the resolutions;
    // 8000 bytes with one value per cell gives 1000 cells, so 10x10x10 fits and 10x10x11 fails.
    long lMaxCells = buf.remaining() / (8L * iValuesPerCell);
    return iResX <= lMaxCells / iResY / iResZ;
  } // fitsInBuffer

  /**
   * Information on cube data.
   * @param file Cube file.
   * @return Infos.
   * @throws java.io.IOException Thrown if file could not be read.
   */
  public static String getInfo(File file) throws IOException {
    ByteBuffer bufData;
    FileInputStream fisStream;
    FileChannel fcFile;
    String strInfo = null;
    int iMagic;
    int iType;
    int x, y, z;

    //Load data from file
    fisStream = new FileInputStream(file);
    fcFile = fisStream.getChannel();

    try {
      // Only the 20-byte header is needed: magic, type and three resolution ints.
      bufData = ByteBuffer.allocate(5*4);
      bufData.order(ByteOrder.nativeOrder());
      fcFile.read(bufData);
      bufData.rewind();
    } finally {
      //Close stream
      fcFile.close();
      fisStream.close();
    }

    //Read number
    iMagic = bufData.getInt();
    if (iMagic != 3) {
      throw new IOException("No valid plt file.");
    }
    iType = bufData.getInt();
    strInfo = getInfoString(iType, file);

    x = bufData.getInt();
    y = bufData.getInt();
    z = bufData.getInt();
    strInfo = strInfo + "\n\rX: " + x + " cells";
    strInfo = strInfo + "\n\rY: " + y + " cells";
    strInfo = strInfo + "\n\rZ: " + z + " cells";

    if (strInfo.contains("second derivative") || strInfo.contains("field gradient")) {
      strInfo = strInfo + "\nWill be reduced to vector field";
    }

    // An 80x80x80 grid (512000 cells) already triggers the warning.
    if (x*y*z > 500000) {
      strInfo = strInfo + "\n\nWarning:\nresource-intensive.";
    }
    bufData.clear();
    bufData = null;

    return strInfo;
  } // getInfo

  /**
   * Additional information about the read scalar filed according to its type.
   * @param iType Type of scalar field.
   * @param file File to read.
   * @return Info for the scalar field.
   */
  static public String getInfoString(int iType, File file) {
    String strInfo = null;

    // The hundreds part of the type selects the base quantity; for example 102 gives base 1,
    // "total density".
    switch (iType/100) {
      case 1:  strInfo = "total density";
               break;
      case 2:  strInfo = "spin-density";
               break;
      case 3:  strInfo = "correlated density";
               break;
      case 4:  strInfo = "correlated spin-density";
               break;
      case 5:  strInfo = "exited state diff. density";
               break;
      case 6:  strInfo = "exited state diff. spin density";
               break;
      case 7:  strInfo = "density from file";
               break;
      case 9:  strInfo = "molecular orbital";
               break;
      case 17: strInfo = "Excited state density";
               break;
      case 27: strInfo = "Current excited state density";
    } // switch

    // The remainder selects a modifier, so 102 becomes "gradient of total density"; files named
    // sd.plt or sd.plv keep the base name.
    if (strInfo != null && !"sd.plt".equals(file.getName()) && !"sd.plv".equals(file.getName())) {
      switch (iType%100) {
        case 2:  strInfo = "gradient of " + strInfo;
                 break;
        case 3:  strInfo = "second derivative " + strInfo;
                 break;
        case 4:  strInfo = "laplacian of " + strInfo;
                 break;
        // Cases 5 and 11 to 13 replace the base name instead of prefixing it.
        case 5:  strInfo = "kinetic energy density (tau)";
                 break;
        //Electric potential
        case 11: strInfo = "electrostatic potential";
                 break;
        //Electric field
        case 12: strInfo = "electric field ";
                 break;
        //Electric field gradient
        case 13: strInfo = "electric field gradient ";
      } // switch
    } // if

    // Exact codes are checked after both switches so that they override any derived name.
    if (iType == 200) { strInfo = "deprecated format"; }

    //Add properties related to excited state
    if (iType == 706) { strInfo = "density response"; } else
    if (iType == 1700) { strInfo = "density response"; }

    if (iType == 707) { strInfo = "current density response"; } else
    if (iType == 2700) { strInfo = "current density response"; }

    // Unmatched base codes fall back to a generic name; the result is never null.
    if (strInfo == null) {
      strInfo = "unknown scalar field";
    }

    return strInfo;
  } // getInfoString

  /**
   * Setup data for reading (e.g. projection of vector filed on scalar field). Supported: <tt>asScalar = Boolean</tt> indicates whether a vector field should get projected
   * onto a scalar field.
   * @param strProperty Property name.
   * @param value Property value.
   * @return Reader.
   */
  @Override
  public PlxReader set(String strProperty, Object value) {
    // The property name is case-insensitive; a non-Boolean value or another name is silently
    // ignored.
    if (strProperty.toLowerCase().equals("asscalar") && value instanceof Boolean) {
      m_fAsScalarField = (Boolean)value;
    }

    return this;
  } // set

  /**
   * Indicates whether a vector field can be read from file (.plx using magic number 3).
   * @param objectClass Object.
   * @return True if file contains retrieved data object.
   */
  public boolean canReadTo(Class objectClass) {
    String strInfo;
    boolean fVector;

    try {
      strInfo = PLVReader.getInfo(m_file);
      fVector =  strInfo.toLowerCase().contains("electric field") || strInfo.contains("gradient") ||
        strInfo.contains("derivative") || strInfo.contains("current") || strInfo.contains("vector field");

      // Vector data may be read as either field class, but scalar data only as ScalarField; any
      // read error yields false.
      return (m_file.getName().toLowerCase().endsWith(".plv") || m_file.getName().toLowerCase().endsWith(".plt")) &&
        ((!fVector && objectClass == ScalarField.class) || (fVector && (objectClass == VectorField.class || objectClass == ScalarField.class)));
    } catch (IOException ioe) {
      return false;
    }
  } // canReadTo

  /**
   * File name extension for certain object classes.
   * @param objectClass Object class.
   * @return File name extensions.
   */
  public String getExtensions(Class objectClass) {
    return (objectClass == VectorField.class || objectClass == ScalarField.class) ? "*.plt, *.plv, " : "";
  } // getExtensions
} // PlxReader
