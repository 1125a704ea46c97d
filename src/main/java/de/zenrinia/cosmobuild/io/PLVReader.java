/*
 * Loads a binary .plv/.plt grid file into a ScalarField or VectorField and describes such files
 * from their header. read pulls the whole file into a native-order buffer and checks the leading
 * int. It then decides whether the file holds vector data by searching for keywords in the text
 * that getInfo builds from the type code. Vector data becomes a VectorField with four floats per
 * point, unless the "asscalar" property, passed to set beforehand, asks for a ScalarField of the
 * fourth float. canReadTo uses the same description to tell callers which field classes the file
 * can fill.
 */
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
 * A class for reading .plv and .plt files into scalar or vector fields.
 */
public class PLVReader extends Reader {

	/**
	 * When true, vector files are loaded as a ScalarField of their fourth values; only set changes
	 * it, and read consults it.
	 */
	private boolean m_fAsScalarField;

	public PLVReader(File file) {
		super(file);
	}

	@Override
	public Reader read(ProgressListener listener) throws IOException {

		ByteBuffer data = null;

		FileInputStream stream = new FileInputStream(m_file);
		FileChannel	channel = stream.getChannel();

		try {
			// The buffer is sized to the whole file, so the grid is parsed from memory after both
			// the channel and the stream are closed.
			data = ByteBuffer.allocate((int) channel.size());
			// Header and data are decoded in the byte order of the running machine.
			data.order(ByteOrder.nativeOrder());
			channel.read(data);
			// rewind moves the position back to zero so parsing starts at the header int.
			data.rewind();
		}
		finally {
			channel.close();
			stream.close();
		}

		try {
			// Any leading int other than 3 rejects the file; the generic catch below rethrows it
			// as an IOException with the same message.
			if (data.getInt() != 3)
				throw new IOException("No valid plv/plt file.");

			// The type int is skipped here because getInfo reopens the file and reads it again to
			// build the description.
			data.getInt(); // type, evaluated by getInfo

			String strInfo = getInfo(m_file);
			// Only the "electric field" test lowercases the text; the other keywords must match
			// case exactly as getInfoString spells them.
			boolean fVector = strInfo.toLowerCase().contains("electric field") || strInfo.contains("gradient") || strInfo.contains("derivative")
				|| strInfo.contains("current") || strInfo.contains("vector field");

			// Resolutions come in z, y, x order, followed by a minimum and maximum per axis in the
			// same z, y, x order.
			int iResZ = data.getInt();
			int iResY = data.getInt();
			int iResX = data.getInt();

			float flMinZ = data.getFloat();
			float flMaxZ = data.getFloat();
			float flMinY = data.getFloat();
			float flMaxY = data.getFloat();
			float flMinX = data.getFloat();
			float flMaxX = data.getFloat();
			// Starting at opposite infinities lets the first value read set both the minimum and
			// the maximum.
			float flMaxField = Float.NEGATIVE_INFINITY;
			float flMinField = Float.POSITIVE_INFINITY;

			if (listener != null)
				listener.progress("Reading file", 0);

			if (!fVector || m_fAsScalarField) {

				// The file runs x-fastest but values are stored z-fastest: with iResX=2, iResY=3
				// and iResZ=4, the point x=1, y=2, z=3 lands at 1*12 + 2*4 + 3 = 23.
				float[] aflField = new float[iResX*iResY*iResZ];

				for (int z = 0; z < iResZ; z++) {
					for (int y = 0; y < iResY; y++) {
						for (int x = 0; x < iResX; x++) {

							// vector data read as scalar: skip the components, keep the magnitude
							if (fVector && m_fAsScalarField) {
								data.getFloat();
								data.getFloat();
								data.getFloat();
							}

							aflField[x*iResY*iResZ + y*iResZ + z] = data.getFloat();

							if (aflField[x*iResY*iResZ + y*iResZ + z] < flMinField)
								flMinField = aflField[x*iResY*iResZ + y*iResZ + z];
							if (aflField[x*iResY*iResZ + y*iResZ + z] > flMaxField)
								flMaxField = aflField[x*iResY*iResZ + y*iResZ + z];
						}
					}
					// Progress is reported after each z-plane as a percentage; z=25 of iResZ=50
					// gives 50, so the last report stays below 100.
					if (listener != null)
						listener.progress(null, z*100/iResZ);
				}

				// clear only resets position and limit; dropping the reference is what lets the
				// file buffer be collected before the field is built.
				data.clear();
				data = null;

				if (listener != null)
					listener.progress("Creating geometry", -1);

				// The field name is the first line of the description, which is the getInfoString
				// text without the appended cell counts.
				m_contents = new ScalarField(strInfo.split("\\n")[0], m_file.getAbsolutePath(),
					aflField, iResX, iResY, iResZ, flMinX, flMinY, flMinZ, flMaxX, flMaxY, flMaxZ, flMinField, flMaxField);

				// Only total density fields get a fixed display range here, from 0 to 0.01.
				if (strInfo.contains("total density")) {
					((ScalarField)m_contents).setRangeMin(0.000f);
					((ScalarField)m_contents).setRangeMax(0.010f);
				}

				aflField = null;
			}

			else /* vector field */ {
				// Each point holds four floats; the file order fills slots 2, 1, 0 and then 3, so
				// slot 3 holds the fourth value, which drives the range.
				float[][][][] aflVField = new float[iResX][iResY][iResZ][4];

				for (int z = 0; z < iResZ; z++) {
					for (int y = 0; y < iResY; y++) {
						for (int x = 0; x < iResX; x++) {

							aflVField[x][y][z][2] = data.getFloat();
							aflVField[x][y][z][1] = data.getFloat();
							aflVField[x][y][z][0] = data.getFloat();
							aflVField[x][y][z][3] = data.getFloat();

							// store range of field
							float flMagnitude = aflVField[x][y][z][3];
							if (flMagnitude > flMaxField)
								flMaxField = flMagnitude;
							if (flMagnitude < flMinField)
								flMinField = flMagnitude;
						}
					}
					if (listener != null)
						listener.progress(null, z*100/iResZ);
				}

				if (listener != null)
					listener.progress("Creating geometry", -1);

				m_contents = new VectorField(strInfo.split("\\n")[0], m_file.getAbsolutePath(),
					aflVField, iResX, iResY, iResZ, flMinX, flMinY, flMinZ, flMaxX, flMaxY, flMaxZ, flMinField, flMaxField);


				((VectorField)m_contents).setRangeMax(1.0f);
				((VectorField)m_contents).setRangeMin(0.1f);


				aflVField = null;
				data.clear();
				data = null;
			}

		}
		catch (BufferOverflowException e) {
			// Each catch logs the cause, drops the buffer and rethrows an IOException, so callers
			// handle only that type; a file shorter than its header claims ends up in the
			// underflow branch.
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			if (data != null) {
				data.clear();
				data = null;
			}
			throw new IOException("Invalid .plv file.");
		}
		catch (BufferUnderflowException e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			if (data != null) {
				data.clear();
				data = null;
			}
			throw new IOException("Invalid .plv file.");
		}
		catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			if (data != null) {
				data.clear();
				data = null;
			}
			// Other failures, such as the header check above, keep their message in the new
			// IOException.
			throw new IOException(e.getMessage());
		}

		// Requests a collection to reclaim the large buffer and arrays just released.
		System.gc();

		if (listener != null)
			listener.progress("Done", 0);

		return this;
	}

	/**
	 * Reads some information from a .plt file (or a file in the same format as .plt).
	 *
	 * @param file .plt file as {@link File}
	 * @return information as {@link String}
	 * @throws IOException if the file couldn't be read
	 */
	public static String getInfo(File file) throws IOException {

		String strInfo = null;

		// open file
		ByteBuffer data = null;
		FileInputStream stream = new FileInputStream(file);
		FileChannel	channel	= stream.getChannel();

		try {
			// Twenty bytes cover the five header ints: the check value, the type code and three
			// resolutions.
			data = ByteBuffer.allocate(20);
			data.order(ByteOrder.nativeOrder());

			channel.read(data);
			data.rewind();
		} finally {
			channel.close();
			stream.close();
		}

		if (data.getInt() != 3)
			throw new IOException("No valid plt file.");

		int iType = data.getInt();

		strInfo = getInfoString(iType, file);

		int x = data.getInt();
		int y = data.getInt();
		int z = data.getInt();

		// Each count goes on its own line, so read can take the first line as the plain field
		// name.
		strInfo += "\n\rX: " + x + " cells";
		strInfo += "\n\rY: " + y + " cells";
		strInfo += "\n\rZ: " + z + " cells";

		if (strInfo.contains("second derivative") || strInfo.contains("field gradient"))
			strInfo += "\nWill be reduced to vector field";

		// Grids above 500000 cells, such as 80*80*80 = 512000, get a warning that loading them is
		// costly.
		if (x*y*z > 500000)
			strInfo += "\n\nWarning:\nresource-intensive.";

		data.clear();
		data = null;

		return strInfo;
	}

	public static String getInfoString(int iType, File file) {

		String strInfo = null;

		// The hundreds part of the type code picks the base quantity and the remainder picks a
		// modifier: 102 gives "gradient of total density", while 112 replaces the base with
		// "electric field ".
		switch (iType/100) {
			case 1: strInfo = "total density"; break;
			case 2: strInfo = "spin-density"; break;
			case 3: strInfo = "correlated density"; break;
			case 4: strInfo = "correlated spin-density"; break;
			case 5: strInfo = "exited state diff. density"; break;
			case 6: strInfo = "exited state diff. spin density"; break;
			case 7: strInfo = "density from file"; break;
			case 9: strInfo = "molecular orbital"; break;
			case 17: strInfo = "Excited state density"; break;
			case 27: strInfo = "Current excited state density"; break;
			case 30: strInfo = "isosurface"; break;
			case 40: strInfo = "isosurface +/-"; break;
			case 50: strInfo = "vector field"; break;
			default: break;
		}

		if (strInfo != null) {
			// Files named exactly sd.plt or sd.plv keep the base name, and their remainder is
			// ignored.
			if (!"sd.plt".equals(file.getName()) && !"sd.plv".equals(file.getName())) {
				switch(iType%100) {
					case 2: strInfo = "gradient of " + strInfo; break;
					case 3: strInfo = "second derivative " + strInfo; break;
					case 4: strInfo = "laplacian of " + strInfo; break;
					case 11: strInfo = "electrostatic potential"; break;
					case 12: strInfo = "electric field "; break;
					case 13: strInfo = "electric field gradient "; break;
					case  5: strInfo = "kinetic energy density (tau)"; break;
					case  6: strInfo = "ELF " + strInfo ; break;
					default: break;
				}
			}
		}

		// These exact codes override whatever the two switches produced; 706 would otherwise read
		// "ELF density from file".
		if (iType == 200)
			strInfo = "deprecated format";

		if (iType == 706)
			strInfo = "density response";
		else if	(iType == 1700)
			strInfo = "density response";

		if (iType == 707)
			strInfo = "current density response";
		else if	(iType == 2700)
			strInfo = "current density response";

		// An unknown hundreds part ends here, since the modifier switch runs only on a known base.
		if (strInfo == null)
			strInfo = "unknown scalar field";
		return strInfo;
	}

	@Override
	public PLVReader set(String strProperty, Object value) {
		// The key is matched case-insensitively; a non-Boolean value leaves the flag unchanged,
		// and this is returned for chaining.
		if (strProperty.toLowerCase().equals("asscalar") && value instanceof Boolean)
			m_fAsScalarField = (Boolean) value;

		return this;
	}

	public boolean canReadTo(Class objectClass) {

		try {
			String strInfo = getInfo(m_file);
			boolean	fVector = strInfo.toLowerCase().contains("electric field") || strInfo.contains("gradient") || strInfo.contains("derivative")
			|| strInfo.contains("current") || strInfo.contains("vector field");

			// A scalar target is accepted for any .plv/.plt file, and a vector target only when
			// the description marks vector data; the extension test ignores case.
			return (	m_file.getName().toLowerCase().endsWith(".plv")
					||  m_file.getName().toLowerCase().endsWith(".plt"))
					&& ((!fVector 	&& objectClass == ScalarField.class)
					|| (fVector 	&& (objectClass == VectorField.class || objectClass == ScalarField.class)));
		} catch (IOException e) {
			// Unreadable files and a failed header check both yield false instead of an exception.
			return false;
		}
	}

	public String getExtensions(Class objectClass) {
		// The returned list keeps a trailing separator.
		return (objectClass == VectorField.class || objectClass == ScalarField.class) ? "*.plt, *.plv, " : "";
	}
}
