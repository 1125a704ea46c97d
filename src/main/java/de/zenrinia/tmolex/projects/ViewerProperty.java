/*
 * Plain data holder for a label, a file name, an optional second file name, a keyword, a content
 * kind, a resolution sum and two calculation flags.
 */
package de.zenrinia.tmolex.projects;

public class ViewerProperty {
	private String filename;
	private String compFilename;
	private String labelText;
	private String keyword;
	private int contentType; // 0 standard, 1 binary data, 2: ASCII representation, escf
	private boolean calculated;
	private boolean goCalculate;
	
	private int resolution=0;
	
	/**
	 * Values for contentType, matching the codes in that field's comment.
	 */
	public static final int STD_CONTENT=0;
	public static final int BIN_CONTENT=1;
	public static final int ESCF_CONTENT=2;
	
	/**
	 * Flags combined through setResolution's addition: RED_RESOLUTION plus NORMAL_RESOLUTION gives
	 * RED_AND_NORMAL_RESOLUTION, 3 + 4 = 7.
	 */
	public static final int RED_RESOLUTION=3;
	public static final int NORMAL_RESOLUTION=4;
	public static final int RED_AND_NORMAL_RESOLUTION=7;
	
	
	
	
	/**
	 * Both calculation flags start false, resolution starts at 0, and compFilename stays null
	 * until it is set.
	 */
	public ViewerProperty(final String name,final String filename, final String keyword, final int content)  {
		this.labelText=name;
		this.filename=filename;
		this.keyword=keyword;
		this.contentType=content;
		this.calculated=false;
		this.goCalculate=false;	
	}



	public boolean isCalculated() {
		return calculated;
	}



	public void setCalculated(boolean calculated) {
		this.calculated = calculated;
	}



	public String getFilename() {
		return filename;
	}



	public void setFilename(String filename) {
		this.filename = filename;
	}



	public String getLabelText() {
		return labelText;
	}



	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}



	public String getKeyword() {
		return keyword;
	}



	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}



	public boolean isGoCalculate() {
		return goCalculate;
	}



	public void setGoCalculate(boolean goCalculate) {
		this.goCalculate = goCalculate;
	}



	public String getCompFilename() {
		return compFilename;
	}



	public void setCompFilename(String compFilename) {
		this.compFilename = compFilename;
	}
	
	public int getContentType() {
		return contentType;
	}



	public void setContentType(int contentType) {
		this.contentType = contentType;
	}


	public int getResolution() {
		return resolution;
	}


	/**
	 * Zero resets the value; any other value is added, not stored. Example: 0, then 3, then 4
	 * leaves 7, while 3 twice leaves 6, which matches no constant.
	 */
	public void setResolution(int resolution) {
		if(resolution==0) this.resolution = resolution;
		else this.resolution+=resolution;
	}
	
}
