/*
 * Offers one shared instance that turns a JTable into a single-sheet .xlsx workbook in a given
 * directory. The ExcelFile it returns has already been saved once.
 */
package de.zenrinia.cosmobasics.util;

import java.io.File;

import javax.swing.JTable;

/**
 * Writes tables of the results views into Excel workbooks (.xlsx).
 */
public class ExcelFileListe {

    private static final ExcelFileListe INSTANCE = new ExcelFileListe();

    private ExcelFileListe() {
    }

    public static ExcelFileListe getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the table as the only sheet of the workbook dir/name.xlsx, named after name, and
     * saves it. Characters that a file name can't hold become '_'; an existing file is replaced.
     * The returned file can take further sheets before it is saved again.
     */
    public ExcelFile createFile(File dir, String name, JTable table) {
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        // For example, "a/b" becomes a_b.xlsx, while the sheet still gets the unchanged name
        // "a/b".
        ExcelFile excelFile = new ExcelFile(new File(dir, name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".xlsx").getPath());
        excelFile.parseBinaryContent(table, name);
        excelFile.save();
        return excelFile;
    }
}
