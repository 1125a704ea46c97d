/*
 * Reads a DTX text grid file into a VectorField or a ScalarField and stores it as this reader's
 * contents. One pass over the lines reacts to three markers. Grid header lines give each axis'
 * resolution, start and spacing, scaled by BOHR. The "title for this grid" line fixes the info
 * string and whether the data is vectorial. The "cartesian coordinates" line starts reading values
 * into arrays sized from the headers, so headers must come first, and "asscalar" must be set
 * through set() before read() to take effect.
 */
package de.zenrinia.cosmobuild.io;

import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobuild.concrete.ScalarField;
import de.zenrinia.cosmobuild.concrete.VectorField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;

/**
 * A reader for the DTX file format. The DTX format stores field values for
 * density, MOs, electrostatic fields and so on. Depending on the information
 * it can be turned into a scalar or vector field.
 */
public class DtxReader extends Reader {
    /**
     * When true, vector data is read as a scalar field from the fourth column instead; it defaults
     * to false and is changed only through set("asscalar", Boolean).
     */
    private boolean m_fAsScalarField;

    /**
     * {@inheritDoc}
     */
    public DtxReader(File file) {
        super(file);
    }

    /**
     * {@inheritDoc}
     *
     * @throws IOException If anything went wrong with the file, or no field can
     * be extracted.
     */
    @Override
    public Reader read(ProgressListener listener) throws IOException {
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(m_file));
            String line;

            int iResX = 0, iResY = 0, iResZ = 0;
            float flMinX = 0.0f, flMinY = 0.0f, flMinZ = 0.0f, flMaxX = 0.0f,
                  flMaxY = 0.0f, flMaxZ = 0.0f;
            boolean fVector = false;
            float[][][][] aflVField = null;
            float[] aflField = null;
            String strInfo = "";
            String[] values;
            float flMaxField = Float.NEGATIVE_INFINITY;
            float flMinField = Float.POSITIVE_INFINITY;

            while((line = br.readLine()) != null) {
                // Excluding "title" lets the "title for this grid" line, which also contains
                // "grid", fall through to the branch below.
                if(line.indexOf("grid") != -1 &&
                   line.indexOf("title") == -1) {
                    // Each header line is expected to hold "start", "delta" and "points" in that
                    // order; the count follows "points" (6 is its length), and start and delta lie
                    // between the keywords.
                    iResX = Integer.parseInt(line.substring(line.indexOf("points") + 6).trim());

                    flMinX = Float.parseFloat(line.substring(line.indexOf("start") + 5,
                                                             line.indexOf("delta")).trim());
                    flMinX *= CbPhysicalConstants.BOHR;
                    float flDeltaX = Float.parseFloat(line.substring(line.indexOf("delta") + 5,
                                                                     line.indexOf("points")).trim());
                    flDeltaX *= CbPhysicalConstants.BOHR;
                    // The maximum is the coordinate of the last point, start + delta * (points -
                    // 1); for example start 1, delta 0.5 and 21 points give 1 + 0.5 * 20 = 11, all
                    // scaled by BOHR.
                    flMaxX = flMinX + flDeltaX * (iResX - 1);

                    // The Y and Z header lines are assumed to follow directly; a missing line
                    // leads to an exception that the outer catch turns into an IOException.
                    line = br.readLine();
                    iResY = Integer.parseInt(line.substring(line.indexOf("points") + 6).trim());

                    flMinY = Float.parseFloat(line.substring(line.indexOf("start") + 5,
                                                             line.indexOf("delta")).trim());
                    flMinY *= CbPhysicalConstants.BOHR;
                    float flDeltaY = Float.parseFloat(line.substring(line.indexOf("delta") + 5,
                                                                     line.indexOf("points")).trim());
                    flDeltaY *= CbPhysicalConstants.BOHR;
                    flMaxY = flMinY + flDeltaY * (iResY - 1);

                    line = br.readLine();
                    iResZ = Integer.parseInt(line.substring(line.indexOf("points") + 6).trim());

                    flMinZ = Float.parseFloat(line.substring(line.indexOf("start") + 5,
                                                             line.indexOf("delta")).trim());
                    flMinZ *= CbPhysicalConstants.BOHR;
                    float flDeltaZ = Float.parseFloat(line.substring(line.indexOf("delta") + 5,
                                                                     line.indexOf("points")).trim());
                    flDeltaZ *= CbPhysicalConstants.BOHR;
                    flMaxZ = flMinZ + flDeltaZ * (iResZ - 1);
                } else if(line.indexOf("title for this grid") != -1) {
                    //look up the info string; if that fails, fall back to the title line below
                    try {
                        // The number after column 20 is looked up with PLVReader.getInfoString; a
                        // parse or lookup failure is only logged, so an empty result falls back to
                        // the next line's title.
                        if(line.length() > 20) {
                            int iInfo = Integer.parseInt(line.substring(20).trim());
                            strInfo = PLVReader.getInfoString(iInfo, m_file);
                        }
                    } catch (Exception e) {
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                    if(strInfo.length() == 0) {
                        // The title text sits on the following line, minus its first character.
                        // The more specific density phrases are tested before plain "density",
                        // otherwise "gradient of density" would become "total density". Titles
                        // matching nothing keep their raw text.
                        strInfo = br.readLine().substring(1);

                        if(strInfo.indexOf("electrostatic fld. grd.") != -1) {
                            strInfo = "electric field gradient";
                        } else
                        if(strInfo.indexOf("electrostatic field") != -1) {
                            strInfo = "electric field";
                        } else
                        if(strInfo.indexOf("electrostatic potential") != -1) {
                            strInfo = "electrostatic potential";
                        } else
                        if(strInfo.indexOf("gradient of density") != -1) {
                            strInfo = "gradient of total density";
                        } else
                        if(strInfo.indexOf("2nd derivative of density") != -1) {
                            strInfo = "second derivative total density";
                        } else
                        if(strInfo.indexOf("laplacian of density") != -1) {
                            strInfo = "laplacian of total density";
                        } else
                        if(strInfo.indexOf("kinetic energy density") != -1) {
                            strInfo = "kinetic energy density";
                        } else
                        if(strInfo.indexOf("density") != -1) {
                            strInfo = "total density";
                        } else
                        if(strInfo.indexOf("amplitude of MO") != -1) {
                            strInfo = "molecular orbital";
                        }
                    }

                    // Vector data is detected from the final info string; "gradient of total
                    // density" contains "gradient" and is vectorial, while "total density" is
                    // scalar. Only "electric field" is matched case-insensitively.
                    fVector = strInfo.toLowerCase().contains("electric field") ||
                        strInfo.contains("gradient") ||
                        strInfo.contains("derivative") ||
                        strInfo.contains("current") ||
                        strInfo.contains("vector field");
                } else if(line.indexOf("cartesian coordinates") != -1) {
                    if(fVector && !m_fAsScalarField) {
                        // Each point has four components: indices 0 to 2 take columns 5, 4 and 3
                        // in reverse order, and index 3 takes the value that also drives the
                        // min/max range.
                        aflVField = new float[iResX][iResY][iResZ][4];

                        for(int z = 0; z < iResZ; z++) {
                            for(int y = 0; y < iResY; y++) {
                                for(int x = 0; x < iResX; x++) {
                                    // Rows arrive with x varying fastest, then y, then z. A row
                                    // with fewer than four tokens, such as a blank separator, is
                                    // replaced by the next line once; a null line then breaks only
                                    // the x loop.
                                    values = br.readLine().trim().split(" +");

                                    if(values.length < 4) {
                                        line = br.readLine();
                                        if(line == null) break;

                                        values = line.trim().split(" +");
                                    }

                                    // Rows with more than nine tokens take the last component from
                                    // column 9, rows with seven to nine from column 6; shorter
                                    // rows leave the point at zero and outside the range.
                                    if(values.length > 9) {
                                        aflVField[x][y][z][2] = Float.parseFloat(values[3]);
                                        aflVField[x][y][z][1] = Float.parseFloat(values[4]);
                                        aflVField[x][y][z][0] = Float.parseFloat(values[5]);
                                        aflVField[x][y][z][3] = Float.parseFloat(values[9]);

                                        float flMagnitude = aflVField[x][y][z][3];
                                        if(flMagnitude > flMaxField) flMaxField = flMagnitude;
                                        if(flMagnitude < flMinField) flMinField = flMagnitude;
                                    } else if(values.length > 6) {
                                        aflVField[x][y][z][2] = Float.parseFloat(values[3]);
                                        aflVField[x][y][z][1] = Float.parseFloat(values[4]);
                                        aflVField[x][y][z][0] = Float.parseFloat(values[5]);
                                        aflVField[x][y][z][3] = Float.parseFloat(values[6]);

                                        float flMagnitude = aflVField[x][y][z][3];
                                        if(flMagnitude > flMaxField) flMaxField = flMagnitude;
                                        if(flMagnitude < flMinField) flMinField = flMagnitude;
                                    }
                                }
                            }

                            if(listener != null) {
                                // Progress is reported once per z slice as a percentage; slice 5
                                // of 20 gives 25, and the last slice gives 95 rather than 100.
                                listener.progress(null, (z * 100) / iResZ);
                            }
                        }

                        if(listener != null) {
                            listener.progress("Creating geometry", -1);
                        }

                        // After construction the vector field's display range is fixed to 0.1 to
                        // 1.0, whatever the data's min and max are.
                        m_contents = new VectorField(strInfo, m_file.getAbsolutePath(), aflVField, iResX, iResY, iResZ, flMinX, flMinY, flMinZ, flMaxX, flMaxY, flMaxZ, flMinField, flMaxField);
                        ((VectorField)m_contents).setRangeMax(1.0f);
                        ((VectorField)m_contents).setRangeMin(0.1f);

                        aflVField = null;
                    } else { //Scalar field
                        // Scalar values are stored flat with z varying fastest, index =
                        // x*iResZ*iResY + y*iResZ + z, although the file lists x fastest; in a
                        // 10x10x10 grid point (1,2,3) lands at 100 + 20 + 3 = 123.
                        aflField = new float[iResX * iResY * iResZ];

                        for(int z = 0; z < iResZ; z++) {
                            for(int y = 0; y < iResY; y++) {
                                for(int x = 0; x < iResX; x++) {
                                    line = br.readLine();
                                    if(line != null) {
                                        line = line.trim();
                                        values = line.split(" +");

                                        if(values.length < 4) {
                                            line = br.readLine();
                                            if(line == null) break;

                                            values = line.trim().split(" +");
                                        }

                                        // Only the fourth column is used; a row still too short
                                        // after one retry leaves the value at 0 and out of the
                                        // min/max.
                                        if(values.length > 3) {
                                            aflField[x * iResZ * iResY + y * iResZ + z] = Float.parseFloat(values[3]);

                                            if(aflField[x * iResZ * iResY + y * iResZ + z] < flMinField) flMinField = aflField[x * iResZ * iResY + y * iResZ + z];
                                            if(aflField[x * iResZ * iResY + y * iResZ + z] > flMaxField) flMaxField = aflField[x * iResZ * iResY + y * iResZ + z];
                                        }
                                    }
                                }
                            }

                            if(listener != null) {
                                listener.progress(null, (z * 100) / iResZ);
                            }
                        }

                        if(listener != null) {
                            listener.progress("Creating geometry", -1);
                        }

                        m_contents = new ScalarField(strInfo, m_file.getAbsolutePath(), aflField, iResX, iResY, iResZ, flMinX, flMinY, flMinZ, flMaxX, flMaxY, flMaxZ, flMinField, flMaxField);
                        // Only fields whose info string contains "total density" get the display
                        // range 0 to 0.01; other scalar fields keep what ScalarField sets.
                        if(strInfo.contains("total density")) {
                            ((ScalarField)m_contents).setRangeMin(0.0f);
                            ((ScalarField)m_contents).setRangeMax(0.01f);
                        }

                        aflField = null;
                    }
                }
            }
        } catch(IOException ioe) {
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            // Any IOException is rethrown with a generic message, while other exceptions, such as
            // number parsing or null line errors, are wrapped keeping their own message; the
            // reader is closed in finally in both cases.
            throw new IOException("Invalid .plv file.");
        } catch(Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            throw new IOException(e.getMessage());
        } finally {
            if(br != null) br.close();
        }

        System.gc();

        // A last progress call labeled "Done" signals completion, and returning this lets callers
        // chain getContents() onto read().
        if(listener != null) listener.progress("Done", 0);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DtxReader set(String strProperty, Object value) {
        // The property name is matched case-insensitively; other names and non-Boolean values are
        // ignored without error.
        if(strProperty.toLowerCase().equals("asscalar") && value instanceof Boolean)
            m_fAsScalarField = (Boolean)value;

        return this;
    }

    /**
     * {@inheritDoc}
     *
     * @param objectClass Only vector and scalar fields are accepted.
     * @return See method description.
     */
    public boolean canReadTo(Class objectClass) {
        // Acceptance depends only on the ".dtx" extension; which of the two field types is
        // produced is decided later by the file content and the asscalar flag, not by objectClass.
        return m_file.getName().toLowerCase().endsWith(".dtx") &&
            (objectClass == VectorField.class || objectClass == ScalarField.class);
    }

    /**
     * {@inheritDoc}
     *
     * @param objectClass Only vector and scalar fields are accepted.
     * @return See method description.
     */
    public String getExtensions(Class objectClass) {
        return (objectClass == VectorField.class || objectClass == ScalarField.class) ? "*.dtx, " : "";
    }
}
