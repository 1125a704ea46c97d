/*
 * CbFileFilter decides whether a file matches by its extension, optionally combined with a
 * substring of its name, and serves both Swing file choosers and java.io directory listings
 * through the same accept method. A static initializer builds a shared set of predefined filters
 * from resource bundle strings; if any lookup throws, the catch block rebuilds them from literal
 * names instead. getFileFilterByExtension maps an extension to one of three shared filters or
 * creates a new one. In accept, directories pass when allowed, a "*" extension passes every file,
 * and otherwise the extension and, if set, the name are compared.
 */
package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

/**
 * Class for filter by extensions or names and extensions
 *  
 */
public class CbFileFilter extends FileFilter implements
		java.io.FileFilter {

	/**
	 * Text shown by file choosers through getDescription.
	 */
	protected String description = null;

	/**
	 * Compared against JHelper.getExtension(f); "*" matches every file, and null only matches in
	 * the name-only mode of accept.
	 */
	protected String extension = null;

	/**
	 * Substring that the file's full name must contain, matched case-sensitively with indexOf;
	 * null disables name matching.
	 */
	protected String fileName = null;

	/**
	 * Defaults to true, so only the three-argument boolean constructor can make a filter reject
	 * directories.
	 */
	protected boolean acceptDirectories = true;

	/**
	 * Same bundle as CbConfiguration.resBCbasics; getFileFilterByExtension reads it to compare
	 * extensions.
	 */
	protected static ResourceBundle resBCbasics = CbConfiguration.resBCbasics;

	public static CbFileFilter XYZFILTER;

	public static CbFileFilter ML2FILTER;

	public static CbFileFilter PDBFILTER;

	public static CbFileFilter SDFFILTER;

	public static CbFileFilter MOLFILTER;

	public static CbFileFilter MOL2FILTER;

	public static CbFileFilter CIFFITER;

	public static CbFileFilter CHEM3FILTER;

	public static CbFileFilter CMLFILTER;

	public static CbFileFilter COSMOFILTER;

	/**
	 * The _NODIR variants pass false for acceptDirectories, so directories are judged like
	 * ordinary files and rejected unless their names match.
	 */
	public static CbFileFilter COSMOFILTER_NODIR;

	public static CbFileFilter CCFFILTER_NODIR;

	public static CbFileFilter MCOSFILTER_NODIR;

	public static CbFileFilter MICFILTER_NODIR;

	public static CbFileFilter COORDFILTER;

	public static CbFileFilter XMLFILTER;

	public static CbFileFilter PNGFILTER;

	public static CbFileFilter JPGFILTER;

	public static CbFileFilter SMIFILTER;

	public static CbFileFilter GROFILTER;

	public static CbFileFilter GIFFILTER;

	public static CbFileFilter ANIGIFFILTER;

	public static CbFileFilter POVFILTER;

	public static CbFileFilter POVSCENEFILTER;

	public static CbFileFilter MP4FILTER;

	static {
		// ResourceBundle.getString throws when a key is missing, which sends control to the catch
		// block; filters assigned before the failing key are then replaced.
		try {
			XYZFILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_XYZ_DESC"), CbConfiguration.resBCbasics.getString("EXT_XYZ"));
			XMLFILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_XML_DESC"), CbConfiguration.resBCbasics.getString("EXT_XML"));
			ML2FILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_ML2_DESC"), CbConfiguration.resBCbasics.getString("EXT_ML2"));
			PDBFILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_PDB_DESC"), CbConfiguration.resBCbasics.getString("EXT_PDB"));
			SDFFILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_SDF_DESC"), CbConfiguration.resBCbasics.getString("EXT_SDF"));
			MOLFILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_MOL_DESC"), CbConfiguration.resBCbasics.getString("EXT_MOL"));
			MOL2FILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_MOL2_DESC"), CbConfiguration.resBCbasics.getString("EXT_MOL2"));
			CHEM3FILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_CHEM3D_DESC"), CbConfiguration.resBCbasics.getString("EXT_CHEM3D"));
			CMLFILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_CML_DESC"), CbConfiguration.resBCbasics.getString("EXT_CML"));
			COSMOFILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_COSMO_DESC"), CbConfiguration.resBCbasics.getString("EXT_COSMO"));
			COSMOFILTER_NODIR = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_COSMO_DESC"), CbConfiguration.resBCbasics.getString("EXT_COSMO"), false);
			CCFFILTER_NODIR = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_CCF_DESC"), CbConfiguration.resBCbasics.getString("EXT_CCF"), false);
			MCOSFILTER_NODIR = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_MCOS_DESC"), CbConfiguration.resBCbasics.getString("EXT_MCOS"), false);
			MICFILTER_NODIR = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_MIC_DESC"), CbConfiguration.resBCbasics.getString("EXT_MIC"), false);
			// With a null extension this filter only uses the third branch of accept, so it passes
			// files whose name contains "coord" and for which JHelper reports no extension, plus
			// directories.
			COORDFILTER = new CbFileFilter("coord file", null, "coord");
			CIFFITER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_CIF_DESC"), CbConfiguration.resBCbasics.getString("EXT_CIF"), false);
			PNGFILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_PNG_DESC"), CbConfiguration.resBCbasics.getString("EXT_PNG"));
			JPGFILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_JPG_DESC"), CbConfiguration.resBCbasics.getString("EXT_JPG"));
			SMIFILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_SMI_DESC"), CbConfiguration.resBCbasics.getString("EXT_SMI"));
			GROFILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_GRO_DESC"), CbConfiguration.resBCbasics.getString("EXT_GRO"));
			GIFFILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_GIF_DESC"), CbConfiguration.resBCbasics.getString("EXT_GIF"));
			// Shares the GIF extension with GIFFILTER, so both accept the same files and differ
			// only in description.
			ANIGIFFILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_ANIMATED_GIF_DESC"), CbConfiguration.resBCbasics.getString("EXT_GIF"));
			POVFILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_POV_DESC"), CbConfiguration.resBCbasics.getString("EXT_POV"));
			POVSCENEFILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_POV_SCENE_DESC"), CbConfiguration.resBCbasics.getString("EXT_POV"));
			MP4FILTER = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_MP4_DESC"), CbConfiguration.resBCbasics.getString("EXT_MP4"));
		} catch (Exception e) {
			// Fallback filters use literal extensions with a leading dot and descriptions that
			// repeat the extension.
			XYZFILTER = new CbFileFilter(".xyz file",".xyz");
			XMLFILTER = new CbFileFilter(".xml file",".xml");
			ML2FILTER = new CbFileFilter(".ml2 file",".ml2");
			PDBFILTER = new CbFileFilter(".pdb file",".pdb");
			SDFFILTER = new CbFileFilter(".sdf file",".sdf");
			MOLFILTER = new CbFileFilter(".mol file",".mol");
			MOL2FILTER = new CbFileFilter(".mol2 file",".mol2");
			CHEM3FILTER = new CbFileFilter(".chem3d file",".chem3d");
			CMLFILTER = new CbFileFilter(".cml file",".cml");
			COSMOFILTER = new CbFileFilter(".cosmo file",".cosmo");
			COSMOFILTER_NODIR = new CbFileFilter(".cosmo file",".cosmo",false);
			CCFFILTER_NODIR = new CbFileFilter(".ccf file",".ccf",false);
			MCOSFILTER_NODIR = new CbFileFilter(".mcos file",".mcos",false);
			COORDFILTER = new CbFileFilter("coord file",null,"coord");
			PNGFILTER = new CbFileFilter(".png file",".png");
			JPGFILTER = new CbFileFilter(".jpg file",".jpg");
			SMIFILTER = new CbFileFilter(".smi file",".smi");
			GROFILTER = new CbFileFilter(".gro file",".gro");
			POVFILTER = new CbFileFilter(".pov file",".pov");
			POVSCENEFILTER = new CbFileFilter(".pov scene file",".pov");
			MP4FILTER = new CbFileFilter(".mp4 file",".mp4");
		}
	}

	/**
	 * Returns a file filter by the given extension
	 */
	public static CbFileFilter getFileFilterByExtension(String sExtension) {
		// A null sExtension throws a NullPointerException here. Only GIF, PNG and POV return a
		// shared instance.
		if (sExtension.equals(resBCbasics.getString("EXT_GIF"))) {
			return CbFileFilter.GIFFILTER;
		} else if (sExtension.equals(resBCbasics.getString("EXT_PNG"))) {
			return CbFileFilter.PNGFILTER;
		} else if (sExtension.equals(resBCbasics.getString("EXT_POV"))) {
			return CbFileFilter.POVFILTER;
		}

		// Any other extension, including one that has a predefined filter such as MP4, gets a new
		// instance on every call, described by the KEY_SEL_UNKOWN string and accepting
		// directories.
		return new CbFileFilter(CbConfiguration.resBCbasics.getString("KEY_SEL_UNKOWN"),
				sExtension);
	}

	/**
	 * Creates a generic file filter that accepts all directories and the
	 * files with the given extension.
	 *  
	 */
	public CbFileFilter(String description, String extension) {
		this.description = description;
		this.extension = extension;
	}

	/**
	 * Creates a generic file filter that can optionally specify if all
	 * directories should be accepted by the filter.
	 *  
	 */
	public CbFileFilter(String description, String extension,
						boolean acceptDirectories) {
		this.description = description;
		this.extension = extension;
		this.acceptDirectories = acceptDirectories;
	}

	/**
	 * Creates a generic file filter. It is useful when you are looking for more
	 * exotic file types eg: coord or other configuration files, say your file
	 * is named auto.cosmo then you would pass ".cosmo" to the extension param
	 * and "auto" to the fileName argument.
	 * 
	 * @param fileName
	 *            include all files that are of the correct extension and contain
	 *            this string in their filename.
	 */
	public CbFileFilter(String description, String extension, String fileName) {
		this.description = description;
		this.extension = extension;
		this.fileName = fileName;
	}

	/**
	 * Implements FileFilter.accept with new interface -compatible also with
	 * javax.swing.filechooser.FileFilter
	 *  
	 */
	public boolean accept(File f) {
		// Checked before the extension, so an allowed directory passes regardless of its name; a
		// rejected directory falls through and can still match by extension or name.
		if (f.isDirectory() && acceptDirectories) {
			return true;
		}

		String ext = JHelper.getExtension(f);

		// The wildcard accepts every file even when fileName is set.
		if (extension != null) if (extension.equals("*")) return true;

		// Extension-only mode: an exact match passes, and so does the extension padded with three
		// trailing spaces, e.g. extension ".pdb" also accepts ext ".pdb   ". A file without an
		// extension falls through to false.
		if (fileName == null && ext != null) {
			// if extension matches
			if (ext.equals(extension + "   "))
				return true;
			else if (ext.equals(extension))
				return true;
			else
				return false;
		} else if (fileName != null && ext != null) {
			// Name mode trims the file's extension before comparing, then requires the name
			// substring; with extension null this comparison is always false.
			if (ext.trim().equals(extension)
					&& f.getName().indexOf(fileName) != -1) {
				return true;
			}
		} else if (fileName != null && ext == null && extension == null) {
			// Reached only when neither the filter nor the file has an extension, so the name
			// substring alone decides.
			if (f.getName().indexOf(fileName) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The description of this filter. For example: "JPG and GIF Images"
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Hides the wildcard: a "*" filter reports null, so callers cannot tell it apart from a filter
	 * without an extension.
	 */
	public String getExtension() {
		if ("*".equals(extension))
			return null;
		else
			return extension;
	}
}
