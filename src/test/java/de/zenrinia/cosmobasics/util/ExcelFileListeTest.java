/*
 * Writes a small Swing table to an xlsx file through ExcelFileListe and reads it back with Apache
 * POI, then drives ExcelAdapter's copy and paste on the same kind of table. The table helper makes
 * a fresh two-row model on every call, so the tests never share cell values.
 */
package de.zenrinia.cosmobasics.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelFileListeTest {

    @TempDir
    Path dir;

    private static JTable table() {
        return new JTable(new DefaultTableModel(new Object[][]{{"h2o", -76.4}, {"nh3", -56.5}},
                new Object[]{"Job", "Energy"}));
    }

    @Test
    void tableIsWrittenToAnXlsxThatPoiReadsBack() throws Exception {
        // One title serves as both the file name and the sheet name.
        ExcelFile file = ExcelFileListe.getInstance().createFile(dir.toFile(), "Energies/Jobs", table());

        // the slash can't stand in a file name nor in a sheet name
        assertEquals(new File(dir.toFile(), "Energies_Jobs.xlsx").getPath(), file.getFileName());
        try (Workbook wb = WorkbookFactory.create(new File(file.getFileName()))) {
            Sheet sheet = wb.getSheetAt(0);
            // In the sheet name the slash is removed, not replaced.
            assertEquals("EnergiesJobs", sheet.getSheetName());
            // Sheet row 0 holds the column names, so table row 1 is sheet row 2.
            assertEquals("Energy", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("nh3", sheet.getRow(2).getCell(0).getStringCellValue());
            // The energy is written as a numeric cell, not as text.
            assertEquals(-56.5, sheet.getRow(2).getCell(1).getNumericCellValue());
        }
    }

    @Test
    void adapterCopiesTheSelectionAndPastesFromTheSelectedCell() {
        JTable table = table();
        ExcelAdapter adapter = new ExcelAdapter(table);
        table.setRowSelectionInterval(0, 1);
        table.setColumnSelectionInterval(0, 1);
        // Cells are joined by tabs, and every row ends with a newline, including the last.
        assertEquals("h2o\t-76.4\nnh3\t-56.5\n", adapter.copy());

        table.setRowSelectionInterval(1, 1);
        table.setColumnSelectionInterval(1, 1);
        // Pasting starts at the selected cell (1,1). "-1.5" lands there, while "dropped" would
        // fall in a third column and "-2.5" in a third row, and neither exists.
        adapter.paste("-1.5\tdropped\n-2.5\n");
        // The pasted value stays a string and is not parsed to a number.
        assertEquals("-1.5", table.getValueAt(1, 1));
        assertEquals("h2o", table.getValueAt(0, 0));
        // Surplus pasted rows do not grow the table.
        assertEquals(2, table.getRowCount());
    }
}
