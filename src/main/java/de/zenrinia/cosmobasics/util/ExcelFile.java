/*
 * Exports tabular data to an Excel workbook through Apache POI. The constructor loads an existing
 * non-empty file, or starts an empty workbook whose format follows the file name.
 * parseBinaryContent copies a Swing JTable into a sheet: its column names, its cells and optional
 * header and footer text. parseCOSMOthermXContent splits a plain-text report into lines and builds
 * one sheet for each section title it recognises. The workbook, the current sheet, row and cell,
 * the styles and a running row counter are shared fields, so state left by one call shapes the
 * next. The workbook reaches disk only through save.
 */
package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.concrete.ColoredDouble;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelFile {
	private String		fileName;
	private Workbook	wb;
	/**
	 * Starts as the number of sheets in the loaded workbook. parseCOSMOthermXContent adds one for
	 * each section and appends it to the sheet name. With two loaded sheets, the first new section
	 * is named with suffix 3.
	 */
	private int			noOfSheet	= 0;
	/**
	 * Kept between parseBinaryContent calls. In single-sheet append mode a non-null value means
	 * the sheet was already written by this instance, so the row counter is not read again from
	 * the file.
	 */
	private Sheet		sheet;
	private Row			row;
	private Cell		cell;
	/**
	 * Recreated on every parse call inside the current wb, which may just have been replaced,
	 * because POI styles and fonts belong to the workbook that created them.
	 */
	private CellStyle	styleBold;
	private CellStyle	styleNormal;
	private CellStyle	styleNormalTop;
	private Font		fontBold;
	private Font		fontNormal;
	private CellStyle	styleDouble;
	/**
	 * Index of the last row that parseBinaryContent wrote. It survives between calls, so an
	 * appended table continues below the previous one. parseCOSMOthermXContent uses its own local
	 * variable of the same name instead.
	 */
	private int			rowNumber;

	/**
	 * The format is chosen by the file name's last character: "data.xlsx" gives an XSSF (OOXML)
	 * workbook and "data.xls" gives an HSSF (binary) one.
	 */
	public ExcelFile(String fileName) {
		this.fileName = fileName;
		try {
			// A missing or zero-length file is treated as new, because WorkbookFactory cannot read
			// an empty stream. Existing content is detected by WorkbookFactory from the bytes, not
			// from the name.
			if (new File(fileName).exists() && new File(fileName).length() != 0) {
				this.wb = WorkbookFactory.create(new FileInputStream(new File(fileName)));
			} else {
				if (fileName.endsWith("x")) {
					wb = new XSSFWorkbook();
				} else {
					wb = new HSSFWorkbook();
				}
			}
			// Only set when creation succeeded. On the fallback path it keeps its initial 0.
			noOfSheet = wb.getNumberOfSheets();
		} catch (Exception e) {
			// Any read failure is logged and replaced by an empty workbook, so the constructor
			// itself does not throw for a bad file.
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			if (fileName.endsWith("x")) {
				wb = new XSSFWorkbook();
			} else {
				wb = new HSSFWorkbook();
			}
		}
	}

	/**
	 * Saves the table content in the workbook, adapted from a JTable.
	 *
	 * @param table
	 *            The JTable object.
	 * @param tabName
	 *            Tabname.
	 */
	public void parseBinaryContent(JTable table, String tabName) {
		// Uses append=false and multipleSheets=false, so the workbook is rebuilt and the table
		// lands on its single first sheet.
		parseBinaryContent(table, tabName, false, false);
	}

	/**
	 * Passes no header and no footer text.
	 */
	public void parseBinaryContent(JTable table, String tabName, boolean append, boolean multipleSheets) {
		parseBinaryContent(table, tabName, null, null, append, multipleSheets);
	}

	/**
	 * Saves the table content in the workbook, adapted from a JTable.
	 *
	 * @param table
	 *            The JTable object.
	 * @param tabName
	 *            Tabname.
	 * @param additionalHeader
	 * @param additionalInfo
	 * @param append
	 * @param multipleSheets
	 */
	public void parseBinaryContent(JTable table, String tabName, String additionalHeader, String additionalInfo,
	        boolean append, boolean multipleSheets) {
		// Without append, anything loaded by the constructor or built by earlier calls is
		// discarded. The new workbook has no sheets, so the single-sheet branch below creates one
		// at row 0.
		if (!append) {
			if (fileName.endsWith("x")) {
				wb = new XSSFWorkbook();
			} else {
				wb = new HSSFWorkbook();
			}
		}
		int cellNumber = 0;
		styleBold = wb.createCellStyle();
		styleNormal = wb.createCellStyle();
		styleNormalTop = wb.createCellStyle();
		styleDouble = wb.createCellStyle();
		DataFormat df = wb.createDataFormat();
		fontBold = wb.createFont();
		fontNormal = wb.createFont();
		fontBold.setBold(true);
		fontNormal.setBold(false);
		styleNormal.setFont(fontNormal);
		styleNormalTop.setFont(fontNormal);
		styleNormalTop.setVerticalAlignment(VerticalAlignment.TOP);
		styleBold.setFont(fontBold);
		styleBold.setWrapText(true);
		styleDouble.setFont(fontNormal);
		// Shows at least one decimal and at most eight: 2 is shown as "2.0" and 0.123456789 as
		// "0.12345679".
		styleDouble.setDataFormat(df.getFormat("0.0#######"));

		// Excel sheet names may not contain '/', and POI rejects such names, so "A/B" becomes
		// "AB".
		tabName = tabName.replaceAll("/", "");

		// Each call adds a new sheet and starts at row 0. POI refuses a duplicate sheet name, so
		// tabName must differ on every call in this mode.
		if (multipleSheets) {
			rowNumber = 0;
			sheet = wb.createSheet(tabName);
		} else {
			// In single-sheet mode the first sheet is reused and renamed to tabName.
			if (wb.getNumberOfSheets() == 0) {
				rowNumber = 0;
				sheet = wb.createSheet(tabName);
			} else {
				wb.setSheetName(0, tabName);
				if (sheet == null) {
					// A loaded file: the new table goes below its last row.
					sheet = wb.getSheetAt(0);
					// Continues after a file loaded from disk. The max keeps the result of an
					// empty sheet from going below 0.
					rowNumber = Math.max(sheet.getLastRowNum(), 0);
				}
			}
		}
		// Leaves one blank row between tables. If the last written row is 10, the next table
		// starts at row 12. In multipleSheets mode rowNumber was just reset to 0, so this never
		// fires there.
		if (rowNumber > 0) {
			if (!multipleSheets) {
				rowNumber++;
				rowNumber++;
			}
		}

		// Header of the exported table
		if (additionalHeader != null) {
			// Each " - " separated part gets its own row, and only the first is bold. "Title -
			// T=298 K" fills two rows. Each row is merged across columns A to H (0..7).
			int headRow = rowNumber;
			String[] head = additionalHeader.split(" - ");
			for (int h = 0; h < head.length; h++) {
				row = sheet.createRow(h + headRow);
				cell = row.createCell(0);
				cell.setCellValue(head[h]);
				// Sized before the merge is added, so the width follows this cell's text alone.
				sheet.autoSizeColumn(cell.getColumnIndex());
				if (h == 0) {
					cell.setCellStyle(styleBold);
				} else {
					cell.setCellStyle(styleNormal);
				}
				sheet.addMergedRegion(new CellRangeAddress(h + headRow, h + headRow, 0, 7));
				rowNumber++;
			}
		}

		// Insert data from the given table
		cellNumber = 0;
		// Width in characters, used for columns that the final auto-size pass leaves untouched.
		sheet.setDefaultColumnWidth(15);
		// Header row of column names. replaceHtml strips HTML markup that Swing headers may carry.
		row = sheet.createRow(rowNumber);
		cellNumber = 0;
		for (int v = 0; v < table.getColumnCount(); v++) {
			cell = row.createCell(cellNumber);
			cell.setCellStyle(styleBold);
			cell.setCellValue(replaceHtml(table.getColumnName(v)));
			cellNumber++;
		}
		// the current rowheight
		float rowHeight = 0;
		if (table != null) {
			// Each table row goes into the next sheet row, right below the column-name row.
			for (int u = 0; u < table.getRowCount(); u++) {
				rowNumber++;
				row = sheet.createRow(rowNumber);
				cellNumber = 0;
				for (int w = 0; w < table.getColumnCount(); w++) {
					cell = row.createCell(cellNumber);
					cell.setCellStyle(styleNormal);
					try {
						// The checks run in a fixed order. ColoredDouble and Integer become plain
						// numbers, Double uses the decimal style, String becomes text, Image is
						// embedded, and anything else uses toString. A null value matches none of
						// these, so toString throws; the catch below logs it and leaves the cell
						// empty.
						if (table.getValueAt(u, w) instanceof ColoredDouble) {
							cell.setCellValue(((ColoredDouble) table.getValueAt(u, w)).getDoubleValue().doubleValue());
						} else {
							if (table.getValueAt(u, w) instanceof Double) {
								cell.setCellStyle(styleDouble);
								cell.setCellValue(((Double) table.getValueAt(u, w)).doubleValue());
								// Double.equals treats NaN as equal to NaN, unlike ==, so NaN
								// cells end up as an empty string instead of a number.
								if (((Double) table.getValueAt(u, w)).equals(Double.NaN)) {
									cell.setCellValue("");
								}
							} else {
								if (table.getValueAt(u, w) instanceof Integer) {
									cell.setCellValue(((Integer) table.getValueAt(u, w)).intValue());
								} else {
									if (table.getValueAt(u, w) instanceof String) {
										cell.setCellValue((String) table.getValueAt(u, w));
									} else {
										if (table.getValueAt(u, w) instanceof Image) {

											Image img = (Image) table.getValueAt(u, w);
											BufferedImage bimg = null;

											// Determine the image size
											int width = img.getWidth(null);
											int h = img.getHeight(null);

											// Get the pixel data of the image
											int[] pixels = new int[width * h];
											// Copies the pixels row by row into the array, using
											// the image width as scan size. If interrupted, the
											// failure is logged and the code goes on with whatever
											// pixels were filled.
											PixelGrabber pg = new PixelGrabber(img, 0, 0, width, h, pixels, 0, width);
											try {
												pg.grabPixels();
											} catch (InterruptedException ie) {
												CbLog.getErrorLogger().log(Level.WARNING, ie.getMessage(), ie);
											}

											// Create buffered image of the image
											bimg = new BufferedImage(width, h, BufferedImage.TYPE_INT_RGB);
											bimg.setRGB(0, 0, width, h, pixels, 0, width);
											ImageIO.write(bimg, "jpg", new File(CbConfiguration.getUserHome()
											        + File.separator + "out.jpg"));

											// Increase the rows height
											if (h > rowHeight) {
												rowHeight = h;
												row.setHeightInPoints(rowHeight);
											}

											// Add picture to the workbook
											InputStream is = new FileInputStream(CbConfiguration.getUserHome()
											        + File.separator + "out.jpg");
											byte[] bytes = IOUtils.toByteArray(is);
											int pictureIdx = wb.addPicture(bytes, Workbook.PICTURE_TYPE_JPEG);
											is.close();
											// Removes the temporary file. If deletion fails, the
											// file is marked for removal when the JVM exits.
											if (new File(CbConfiguration.getUserHome() + File.separator + "out.jpg")
											        .exists()) {
												if (!new File(CbConfiguration.getUserHome() + File.separator + "out.jpg")
												        .delete()) {
													new File(CbConfiguration.getUserHome() + File.separator + "out.jpg")
													        .deleteOnExit();
												}
											}
											CreationHelper helper = wb.getCreationHelper();

											// Create the drawing patriarch. This is the top level container for all shapes.
											Drawing drawing = sheet.createDrawingPatriarch();

											// Add a picture shape
											ClientAnchor anchor = helper.createClientAnchor();
											// Anchors the picture's top-left corner at this table
											// column and the current sheet row. resize then
											// stretches it to its natural size, which may cover
											// neighbouring cells.
											anchor.setCol1(w);
											anchor.setRow1(rowNumber);
											Picture pict = drawing.createPicture(anchor, pictureIdx);
											// Auto-size pictures
											pict.resize();
										} else {
											cell.setCellValue(table.getValueAt(u, w).toString());
										}
									}
								}
							}
						}
					} catch (Exception e) {
						// A failure in one cell, such as a null value or an image I/O error, is
						// logged and the loop goes on with the next cell. The failed cell keeps
						// whatever was set before the error.
						CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
					}
					cellNumber++;
				}
			}
		}

		// footer
		if (additionalInfo != null) {
			// Two increments leave one blank row under the data. setHeight counts in twentieths of
			// a point, so 900 equals 45 points. The footer is top-aligned and merged across
			// columns A to K (0..10).
			rowNumber++;
			rowNumber++;
			row = sheet.createRow(rowNumber);
			row.setHeight((short) 900);
			cellNumber = 0;
			cell = row.createCell(cellNumber);
			cell.setCellStyle(styleNormalTop);
			cell.setCellValue(additionalInfo);
			sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber, 0, 10));
		}
		// Runs after all rows are filled, so widths fit the final content. The false argument
		// makes merged cells count for nothing when measuring.
		for (int i = 0; i < table.getColumnCount(); i++) {
			sheet.autoSizeColumn(i, false);
		}
	}

	/**
	 * Saves the instance in the excel file.
	 */
	public void save() {
		// Overwrites fileName with the whole workbook. Any failure is logged and shown to the user
		// in a dialog with a localized message.
		try {
			FileOutputStream fileOut = new FileOutputStream(this.fileName);
			wb.write(fileOut);
			fileOut.flush();
			fileOut.close();
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
			        CbConfiguration.resBCbasics.getString("MESS_EXCEL_FILE_WRITE_ERROR"));
		}
	}

	// Convert some html character to their value
	public String replaceHtml(String stringWithHtml) {
		// Tags made only of word characters are removed, so "<html>x<sub>2</sub></html>" becomes
		// "x2". Tags with attributes, such as "<font size=2>", do not match and are kept. The
		// listed numeric entities are then replaced by the names written beside them.
		if (stringWithHtml != null) {
			String x = stringWithHtml.replaceAll("\\<\\/?\\w*\\>", "");
			if (x.indexOf("&#967;") != -1) {
				x = x.replace("&#967;", "Chi");
			}
			if (x.indexOf("&#966") != -1) {
				x = x.replace("&#966;", "phi");
			}
			if (x.indexOf("&#916;") != -1) {
				x = x.replace("&#916;", "Delta");
			}
			if (x.indexOf("&#961;") != -1) {
				x = x.replace("&#961;", "rho");
			}
			return x;
		}
		// A null header name becomes the text "Value", so every column still gets a heading.
		return "Value";
	}

	/**
	 * Returns the path given to the constructor, which save writes to.
	 */
	public String getFileName() {
		return this.fileName;
	}

	/**
	 * Saves the tables in the workbook, adapted from the content txt-String.
	 *
	 * @param fileExists
	 * @param content
	 *            The content of the inputstream.
	 */
	public void parseCOSMOthermXContent(boolean fileExists, String content) {
		// With fileExists false, a fresh workbook chosen by the name's suffix is started.
		// Otherwise the sections are added as extra sheets to the current workbook.
		if (!fileExists) {
			if (fileName.endsWith("x")) {
				wb = new XSSFWorkbook();
			} else {
				wb = new HSSFWorkbook();
			}
		}
		styleBold = wb.createCellStyle();
		styleNormal = wb.createCellStyle();
		fontBold = wb.createFont();
		fontNormal = wb.createFont();
		fontBold.setBold(true);
		fontNormal.setBold(false);
		styleNormal.setFont(fontNormal);
		styleBold.setFont(fontBold);
		styleBold.setWrapText(true);

		// Character position past which the next " + " in a long first header line is turned into
		// a line break. It grows by 100 after each break.
		int lineBorder = 100;

		// Add the content to a String Array
		String[] lines = content.split("\n");
		// p matches a number that follows a space, with optional sign, decimals and exponent, such
		// as " -1.5E+03". Because of the space, digits glued to words are ignored. p1 matches a
		// leading index and a name, as in "1   water". p2 matches " + " separators. p3 matches one
		// name token.
		Pattern p = Pattern.compile(" -?\\d+\\.?\\d*(E[+-]\\d+)?");
		Pattern p1 = Pattern.compile("\\d+ +[\\w-,\\(\\)]+");
		Pattern p2 = Pattern.compile(" \\+ ");
		Pattern p3 = Pattern.compile("[\\w-,\\(\\)]+");
		// Receives the rewritten long header line built by appendReplacement and appendTail.
		StringBuffer compounds = new StringBuffer();
		// Interpreter: check every line and decide which table it starts
		for (int i = 0; i < lines.length; i++) {
			// Row counter for the sheet being built, local to each pass.
			int rowNumber = 0;
			if (lines[i].indexOf("Vapour pressures") != -1 || lines[i].indexOf("ternary mixture") != -1
			        || lines[i].indexOf("multinary mixture") != -1) {
				// The running sheet number keeps sheet names distinct when several sections of the
				// same kind occur.
				noOfSheet++;
				if (lines[i].indexOf("Vapour pressures") != -1) {
					sheet = wb.createSheet("Vapour pressures " + noOfSheet);
				} else {
					if (lines[i].indexOf("ternary mixture") != -1) {
						sheet = wb.createSheet("VLE_LLE Ternary " + noOfSheet);
					} else { // multinary mixture
						sheet = wb.createSheet("VLE_LLE Multinary" + noOfSheet);
					}
				}

							sheet.setDefaultColumnWidth(15);

							// First rows as description
							String[] head = lines[i].split(" - ");
							for (int h = 0; h < head.length; h++) {
								row = sheet.createRow(h);
								cell = row.createCell(0);
								// Only the first part of a description longer than 100 characters
								// is wrapped. Separators before lineBorder are skipped and the
								// next one becomes a newline. For a 250-character line the row
								// height is multiplied by 250/100+1 = 3.
								if (head[h].length() > 100 && h == 0) {
									Matcher m = p2.matcher(head[h]);
									while (m.find()) {
										if (m.start() <= lineBorder) {
											continue;
										}
										m.appendReplacement(compounds, "\n");
										lineBorder += 100;
										if (lineBorder > head[h].length()) {
											break;
										}
									}
									int number = (head[h].length() / 100) + 1;
									row.setHeight((short) (row.getHeight() * number));
									// Appends the text after the last replaced separator,
									// completing the wrapped header.
									m.appendTail(compounds);
									head[h] = compounds.toString();
								}
								cell.setCellValue(head[h]);
								if (h == 0) {
									cell.setCellStyle(styleBold);
								} else {
									cell.setCellStyle(styleNormal);
								}
								sheet.addMergedRegion(new CellRangeAddress(h, h, 0, 7));
								rowNumber++;
							}

							// Compound headlines
							rowNumber++;
							row = sheet.createRow(rowNumber);
							// Splitting on two or more spaces keeps headings that contain single
							// spaces in one piece.
							String[] values = lines[i + 2].trim().split(" {2,}");
							int[] icols = new int[values.length];
							int cellNumber = 0;
							for (int v = 0; v < values.length; v++) {
								cell = row.createCell(cellNumber);
								cell.setCellStyle(styleBold);
								cell.setCellValue(values[v]);
								// Records the text column where each heading ends. In "   x1
								// y1", "x1" ends at 5 and "y1" at 13. Values are placed by
								// matching these end positions.
								icols[v] = lines[i + 2].indexOf(values[v]) + values[v].length();
								cellNumber++;
							}

							// value
							int count = 0;
							int u;
							// Value lines start three lines after the title and run until a line
							// shorter than 3 characters, usually a blank one.
							for (u = (i + 3); u < lines.length; u++) {
								rowNumber++;
								row = sheet.createRow(rowNumber);
								if (lines[u].length() < 3) {
									break;
								}
								Matcher m = p.matcher(lines[u]);
								cellNumber = 0;
								int end = 0;
								while (m.find()) {
									cell = row.createCell(cellNumber);
									// A number whose end position does not line up with the
									// expected heading moves the cell and heading index forward
									// until it does, leaving blanks. With headings ending at 5, 13
									// and 21, numbers ending at 5 and 21 fill cells 0 and 2, and
									// cell 1 stays empty.
									if (m.end() != icols[count]) {
										for (int a = 1; a < (values.length - count); a++) {
											cellNumber++;
											count++;
											cell = row.createCell(cellNumber);
											if (m.end() == icols[count]) {
												break;
											}
										}
									}
									cell.setCellStyle(styleNormal);
									cell.setCellValue(Double.parseDouble(lines[u].substring(m.start(), m.end()).trim()));
									cellNumber++;
									end = m.end();
									count++;
								}
								// Resets heading alignment for the next line.
								count = 0;
							}
							// i now points at the terminating short line, which the loop's i++
							// then skips.
							i = u;
							continue;
						} else {
							// pKa block: headings are split on two or more spaces. Each data token
							// becomes a number when parseable and text otherwise, so "1 acetic
							// 4.76" fills 1.0, "acetic" and 4.76.
							if (lines[i].indexOf("pKa value ") != -1) {
								noOfSheet++;
								rowNumber = 0;
								sheet = wb.createSheet("pka Value" + noOfSheet);
								sheet.setDefaultColumnWidth(15);

								// First rows as description
								String[] head = lines[i].split(" - ");
								for (int h = 0; h < head.length; h++) {
									row = sheet.createRow(h);
									cell = row.createCell(0);
									cell.setCellValue(head[h]);
									if (h == 0) {
										cell.setCellStyle(styleBold);
									} else {
										cell.setCellStyle(styleNormal);
									}
									sheet.addMergedRegion(new CellRangeAddress(h, h, 0, 7));
									rowNumber++;
								}

								// Compound headlines
								rowNumber++;
								row = sheet.createRow(rowNumber);
								String[] values = lines[i + 2].trim().split(" {2,}");
								int cellNumber = 0;
								for (int v = 0; v < values.length; v++) {
									cell = row.createCell(cellNumber);
									cell.setCellStyle(styleBold);
									cell.setCellValue(values[v]);
									cellNumber++;
								}

								// value
								int u;
								for (u = (i + 3); u < lines.length; u++) {
									rowNumber++;
									row = sheet.createRow(rowNumber);
									if (lines[u].length() < 3) {
										break;
									}
									// Splits on any run of spaces, so a name containing spaces
									// spreads over several cells.
									String[] parts = lines[u].trim().split(" +");
									cellNumber = 0;
									for (int v = 0; v < parts.length; v++) {
										cell = row.createCell(cellNumber);
										cell.setCellStyle(styleNormal);
										try {
											cell.setCellValue(Double.parseDouble(parts[v]));
										} catch (NumberFormatException nfe) {
											cell.setCellValue(parts[v]);
										}
										cellNumber++;
									}
								}
								i = u;
								continue;
							} else {
								// Binary mixture block. Titles that contain "fine grid" get their
								// own sheet name. Headings are split on every run of spaces.
								if (lines[i].indexOf("binary mixture") != -1) {
									noOfSheet++;
									rowNumber = 0;
									if (lines[i].indexOf("fine grid") == -1) {
										sheet = wb.createSheet("binary mixture " + noOfSheet);
									} else {
										sheet = wb.createSheet("binary mixture fine grid " + noOfSheet);
									}

									sheet.setDefaultColumnWidth(15);

									// First rows as description
									String[] head = lines[i].split(" - ");
									for (int h = 0; h < head.length; h++) {
										row = sheet.createRow(h);
										cell = row.createCell(0);
										cell.setCellValue(head[h]);
										if (h == 0) {
											cell.setCellStyle(styleBold);
										} else {
											cell.setCellStyle(styleNormal);
										}
										sheet.addMergedRegion(new CellRangeAddress(h, h, 0, 7));
										rowNumber++;
									}

									// Compound headlines
									rowNumber++;
									row = sheet.createRow(rowNumber);
									String[] values = lines[i + 2].trim().split(" +");
									int cellNumber = 0;
									for (int v = 0; v < values.length; v++) {
										cell = row.createCell(cellNumber);
										cell.setCellStyle(styleBold);
										cell.setCellValue(values[v]);
										cellNumber++;
									}

									// value
									int u;
									for (u = (i + 3); u < lines.length; u++) {
										rowNumber++;
										row = sheet.createRow(rowNumber);
										if (lines[u].length() >= 3) {
											Matcher m = p.matcher(lines[u]);
											cellNumber = 0;
											int end = 0;
											while (m.find()) {
												cell = row.createCell(cellNumber);
												// A gap of more than 14 characters since the
												// previous number's end inserts one empty cell. A
												// number that ends at 10 followed by one that starts
												// at 30 leaves one blank column, however wide the
												// gap. The first number is measured from position 0.
												if ((m.start() - end) > 14) {
													cellNumber++;
													cell = row.createCell(cellNumber);
												}
												cell.setCellStyle(styleNormal);
												cell.setCellValue(
												        Double.parseDouble(lines[u].substring(m.start(), m.end()).trim()));
												cellNumber++;
												end = m.end();
											}
										} else {
											// At the first short line, the following lines up to
											// the next short line are scanned. Only those that
											// mention LLE, azeotrope or SLE are copied as merged
											// text rows, each followed by a blank row.
											int v;
											for (v = u + 1; v < lines.length; v++) {
												if (lines[v].length() < 3) {
													break;
												}
												// AZEOTROPES, LLE, SLE
												else {
													if (lines[v].indexOf("LLE") != -1
													        || lines[v].indexOf("azeotrope") != -1
													        || lines[v].indexOf("SLE") != -1) {
														rowNumber++;
														row = sheet.createRow(rowNumber);
														cell = row.createCell(0);
														cell.setCellValue(lines[v]);
														cell.setCellStyle(styleNormal);
														sheet.addMergedRegion(
														        new CellRangeAddress(rowNumber, rowNumber, 0, 7));
														rowNumber++;
													}
												}
											}
											// Continues after the second short line, since this
											// block ends at the break.
											u = v;
											break;
										}
									}
									i = u;
									continue;
								} else {
									// Plural titles start a block. The lines naming each single
									// profile or potential are listed as merged rows first.
									if (lines[i].indexOf("Sigma profiles") != -1
									        || lines[i].indexOf("Sigma potentials") != -1) {
										noOfSheet++;
										rowNumber = 0;
										if (lines[i].indexOf("Sigma profiles") != -1) {
											sheet = wb.createSheet("SigmaProf " + noOfSheet);
										} else {
											sheet = wb.createSheet("SigmaPot " + noOfSheet);
										}
										sheet.setDefaultColumnWidth(15);

										// First rows as description
										String[] head = lines[i].split(" - ");
										for (int h = 0; h < head.length; h++) {
											row = sheet.createRow(h);
											cell = row.createCell(0);
											cell.setCellValue(head[h]);
											if (h == 0) {
												cell.setCellStyle(styleBold);
											} else {
												cell.setCellStyle(styleNormal);
											}
											sheet.addMergedRegion(new CellRangeAddress(h, h, 0, 7));
											rowNumber++;
										}

										// Compound headlines
										rowNumber++;
										i = i + 2;
										while ((lines[i].indexOf("Sigma profile ") != -1)
										        || (lines[i].indexOf("Sigma potential ") != -1)) {
											row = sheet.createRow(rowNumber);
											cell = row.createCell(0);
											cell.setCellValue(lines[i]);
											sheet.addMergedRegion(new CellRangeAddress(rowNumber, rowNumber, 0, 7));
											rowNumber++;
											i++;
										}
										// One line after the name list is skipped. The column
										// headings come from the line after it.
										rowNumber++;
										i++;
										row = sheet.createRow(rowNumber);
										String[] values = lines[i].trim().split(" +");

										int cellNumber = 0;
										for (int v = 0; v < values.length; v++) {
											cell = row.createCell(cellNumber);
											cell.setCellStyle(styleBold);
											cell.setCellValue(values[v]);
											cellNumber++;
										}

										// value
										int u;
										for (u = (i + 1); u < lines.length; u++) {
											rowNumber++;
											row = sheet.createRow(rowNumber);
											if (lines[u].length() < 3) {
												break;
											} else {
												String[] parts = lines[u].trim().split(" +");
												cellNumber = 0;
												for (int v = 0; v < parts.length; v++) {
													cell = row.createCell(cellNumber);
													cell.setCellStyle(styleNormal);
													try {
														cell.setCellValue(Double.parseDouble(parts[v]));
													} catch (NumberFormatException nfe) {
														// Unlike the pKa block, text that does not parse as
														// a number is logged before being written as text.
														CbLog.getErrorLogger().log(Level.WARNING, nfe.getMessage(), nfe);
														cell.setCellValue(parts[v]);
													}
													cellNumber++;
												}
											}
										}
										i = u;
										continue;
									} else {
										// Per-compound blocks are laid side by side. Each "#"
										// header puts its compound name in row 2, one column
										// further right. The first block writes sigma in column 0
										// and its value in column 1. Later blocks reuse those rows
										// and write only the second number into their own column.
										// This loop reads to the end of the content.
										if (lines[i].indexOf("# Sigma profile") != -1
										        || lines[i].indexOf("# Sigma potential") != -1) {
											noOfSheet++;
											rowNumber = 0;
											if (lines[i].indexOf("# Sigma profile") != -1) {
												sheet = wb.createSheet("SigmaProf " + noOfSheet);
											} else {
												sheet = wb.createSheet("SigmaPot " + noOfSheet);
											}
											sheet.setDefaultColumnWidth(15);

											// First rows as description
											row = sheet.createRow(rowNumber);
											cell = row.createCell(0);
											if (lines[i].indexOf("# Sigma profile") != -1) {
												cell.setCellValue("Sigma profile (s [e/A^2], p(s)) for");
											} else {
												cell.setCellValue("Sigma potential (s [e/A^2], mu(s) [kcal/mol A^2] for");
											}
											cell.setCellStyle(styleBold);
											sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 7));

											int cellNumber = 0;
											boolean firstComp = true;
											for (; i < lines.length; i++) {
												if (lines[i].indexOf("# Sigma profile") != -1
												        || lines[i].indexOf("# Sigma potential") != -1) {
													rowNumber = 2;
													row = sheet.createRow(rowNumber);
													cellNumber++;
													cell = row.createCell(cellNumber);
													String comp;
													if (lines[i].indexOf("# Sigma profile") != -1) {
														// Profiles take the name after the last "/".
														// Potentials take the text starting at the space
														// after "for", so "for water" yields " water".
														comp = lines[i].substring(lines[i].lastIndexOf("/") + 1);
													} else {
														comp = lines[i].substring(lines[i].indexOf("for ") + 3);
													}
													cell.setCellValue(comp);
													// Only a header found after index 3 switches to the
													// later-block layout. This expects the first block's
													// header within the first four lines.
													if (i > 3) {
														firstComp = false;
													}
												} else {
													if (firstComp) {
														rowNumber++;
														row = sheet.createRow(rowNumber);
														cell = row.createCell(0);
														Matcher m = p.matcher(lines[i]);
														if (m.find()) {
															cell.setCellValue(Double
															        .parseDouble(lines[i].substring(m.start(), m.end()).trim()));
														}
														cell = row.createCell(1);
														if (m.find()) {
															cell.setCellValue(Double
															        .parseDouble(lines[i].substring(m.start(), m.end()).trim()));
														}
													} else {
														rowNumber++;
														// Reuses the row created by the first block. It
														// therefore expects every later block to have no
														// more data lines than the first.
														row = sheet.getRow(rowNumber);
														cell = row.createCell(cellNumber);
														Matcher m = p.matcher(lines[i]);
														// Skips the first number, the sigma value, which is
														// already in column 0.
														m.find();
														if (m.find()) {
															cell.setCellValue(Double
															        .parseDouble(lines[i].substring(m.start(), m.end()).trim()));
														}
													}
												}
											}
										} else {
											// Sigma-moment block. Its headings are taken from the
											// title line itself, split on three or more spaces.
											if (lines[i].indexOf("Molecule") != -1) {
												noOfSheet++;
												rowNumber = 0;
												sheet = wb.createSheet("SigmaMoments " + noOfSheet);
												sheet.setDefaultColumnWidth(15);

												row = sheet.createRow(rowNumber);
												cell = row.createCell(0);
												cell.setCellValue("Sigma-Moments");
												cell.setCellStyle(styleBold);
												sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 7));
												int cellNumber = 0;
												boolean firstComp = true;

												// Compound headlines
												rowNumber++;
												row = sheet.createRow(rowNumber);
												String[] values = lines[i].trim().split(" {3,}");
												cellNumber = 0;
												for (int v = 0; v < values.length; v++) {
													cell = row.createCell(cellNumber);
													cell.setCellStyle(styleBold);
													cell.setCellValue(values[v]);
													cellNumber++;
												}

												// value
												int u;
												for (u = (i + 1); u < lines.length; u++) {
													rowNumber++;
													row = sheet.createRow(rowNumber);
													if (lines[u].length() < 3) {
														break;
													}
													Matcher m = p3.matcher(lines[u]);
													String subCompounds = "";
													String subValues = "";
													if (m.find()) {
														// The first name token plus one following character
														// becomes the compound cell. The rest of the line is
														// scanned for numbers.
														subCompounds = lines[u].substring(0, m.end() + 1).trim();
														subValues = lines[u].substring(m.end() + 1);
													}
													cell = row.createCell(0);
													cell.setCellValue(subCompounds);
													m = p.matcher(subValues);
													cellNumber = 1;
													int end = 0;
													boolean first = true;
													while (m.find()) {
														if (first) {
															// The first number's start is the baseline, so it
															// always lands in column 1. Later gaps of more than
															// 14 characters insert one blank cell.
															end = m.start();
															first = false;
														}
														cell = row.createCell(cellNumber);
														if ((m.start() - end) > 14) {
															cellNumber++;
															cell = row.createCell(cellNumber);
														}
														cell.setCellStyle(styleNormal);
														cell.setCellValue(
														        Double.parseDouble(subValues.substring(m.start(), m.end()).trim()));
														cellNumber++;
														end = m.end();
													}
												}
												i = u;
												continue;
											} else {
												// Atomic block: the title line is copied into row 0,
												// and the headings are taken from two lines below
												// it.
												if (lines[i].indexOf(" Atomic sigma moments") != -1) {
													noOfSheet++;
													rowNumber = 0;
													sheet = wb.createSheet("AtomicSigmaMoments " + noOfSheet);
													sheet.setDefaultColumnWidth(15);

													// First rows as description
													row = sheet.createRow(rowNumber);
													cell = row.createCell(0);
													cell.setCellValue(lines[i]);
													cell.setCellStyle(styleBold);
													sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 7));

													// Compound headlines
													rowNumber++;
													row = sheet.createRow(rowNumber);
													i = i + 2;
													String[] values = lines[i].trim().split(" {3,}");
													int cellNumber = 0;

													for (int v = 0; v < values.length; v++) {
														cell = row.createCell(cellNumber);
														cell.setCellStyle(styleBold);
														cell.setCellValue(values[v]);
														cellNumber++;
													}

													// value
													int u;
													for (u = (i + 1); u < lines.length; u++) {
														rowNumber++;
														cellNumber = 0;
														row = sheet.createRow(rowNumber);
														if (lines[u].length() < 3) {
															break;
														}
														// A line containing "Total" gets that label in
														// column 0, and its numbers start in column 1. Other
														// lines start their numbers in column 0.
														if (lines[u].indexOf("Total") != -1) {
															cell = row.createCell(cellNumber);
															cell.setCellValue("Total");
															cellNumber++;
														}
														Matcher m = p.matcher(lines[u]);
														while (m.find()) {
															cell = row.createCell(cellNumber);
															cell.setCellStyle(styleNormal);
															cell.setCellValue(
															        Double.parseDouble(lines[u].substring(m.start(), m.end()).trim()));
															cellNumber++;
														}
													}
													// The extra increment, together with the loop's i++,
													// skips the line after the terminating short line as
													// well.
													i = u;
													i++;
													continue;
												} else {
													// Lines of 2 characters or fewer are passed over. A
													// longer line that matches none of the known titles
													// ends the whole parse with return, keeping the
													// sheets built so far.
													if (lines[i].length() > 2) {
														noOfSheet++;
														rowNumber = 0;
														if (lines[i].indexOf("Henry law") != -1) {
															sheet = wb.createSheet("Henry " + noOfSheet);
														} else {
															if (lines[i].indexOf("Activity coefficients") != -1) {
																sheet = wb.createSheet("Activity coeff. " + noOfSheet);
															} else {
																if (lines[i].indexOf(" Solubility") != -1) {
																	sheet = wb.createSheet("Solubility " + noOfSheet);
																} else {
																	if (lines[i].indexOf("FlatSurf") != -1) {
																		sheet = wb.createSheet("FlatSurf " + noOfSheet);
																	} else {
																		if (lines[i].indexOf("Gas-Solubity") != -1) {
																			sheet = wb.createSheet("Gas-Solubility " + noOfSheet);
																		} else {
																			if (lines[i].indexOf("Liquid density") != -1) {
																				sheet = wb.createSheet("Liquid Density " + noOfSheet);
																			} else {
																				if (lines[i].indexOf("Liquid viscosity") != -1) {
																					sheet = wb.createSheet(
																					        "Liquid viscosity " + noOfSheet);
																				} else {
																					if (lines[i].indexOf("QSPR") != -1) {
																						sheet = wb.createSheet("QSPR " + noOfSheet);
																					} else {
																						if (lines[i].indexOf("Partition coefficients") != -1) {
																							sheet = wb.createSheet("LogP " + noOfSheet);
																						} else {
																							return;
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}

														sheet.setDefaultColumnWidth(15);

														// First rows as description
														String[] head = lines[i].split(" - ");
														for (int h = 0; h < head.length; h++) {
															row = sheet.createRow(h);
															cell = row.createCell(0);
															cell.setCellValue(head[h]);
															if (h == 0) {
																cell.setCellStyle(styleBold);
															} else {
																cell.setCellStyle(styleNormal);
															}
															sheet.addMergedRegion(new CellRangeAddress(h, h, 0, 7));
															rowNumber++;
														}

														// Compound headlines
														rowNumber++;
														row = sheet.createRow(rowNumber);
														// The first heading chunk is split once more on
														// spaces. Its first word gets its own cell and its
														// second word replaces the chunk, so "Nr Compound"
														// fills two cells. The chunk must hold at least two
														// words.
														String[] values = lines[i + 2].trim().split(" {3,}");
														int cellNumber = 0;

														for (int v = 0; v < values.length; v++) {
															if (v == 0) {
																String[] parts = values[v].split(" +");
																cell = row.createCell(cellNumber);
																cell.setCellStyle(styleBold);
																cell.setCellValue(parts[0]);
																cellNumber++;
																values[0] = parts[1];
															}
															cell = row.createCell(cellNumber);
															cell.setCellStyle(styleBold);
															cell.setCellValue(values[v]);
															cellNumber++;
														}

														// value
														int u;
														for (u = (i + 3); u < lines.length; u++) {
															rowNumber++;
															row = sheet.createRow(rowNumber);
															if (lines[u].length() < 3) {
																break;
															}
															// p1 takes a leading index and a compound name. The
															// index is written as a number in column 0 and the
															// name as text in column 1.
															Matcher m = p1.matcher(lines[u]);
															String subCompounds = "";
															String subValues = "";
															if (m.find()) {
																subCompounds = lines[u].substring(0, m.end() + 1).trim();
																subValues = lines[u].substring(m.end() + 1);
															}
															String[] parts = subCompounds.split(" +");

															cell = row.createCell(0);
															cell.setCellValue(Double.parseDouble(parts[0]));
															cell = row.createCell(1);
															cell.setCellValue(parts[1]);

															m = p.matcher(subValues);
															// Values start in column 2, using the same baseline
															// and 14-character gap rule as the sigma-moment
															// block.
															cellNumber = 2;
															int end = 0;
															boolean first = true;
															while (m.find()) {
																if (first) {
																	end = m.start();
																	first = false;
																}
																cell = row.createCell(cellNumber);
																if ((m.start() - end) > 14) {
																	cellNumber++;
																	cell = row.createCell(cellNumber);
																}
																cell.setCellStyle(styleNormal);
																cell.setCellValue(
																        Double.parseDouble(subValues.substring(m.start(), m.end()).trim()));
																cellNumber++;
																end = m.end();
															}
														}
														// Resumes after this block's terminating short line.
														i = u;
														continue;
													}
												}
											}
										}
									}
								}
							}
						}
		}
	}
}
