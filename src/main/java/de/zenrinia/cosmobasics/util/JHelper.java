/*
 * Static helpers used across the program. They copy and append files at byte level, copy and
 * delete directories, and check numeric text fields, reporting failures in Swing dialogs. They
 * also pull key/value text out of lines, format numbers, convert units, check CAS numbers and
 * clean names of characters unwanted in file names. All members are static and two pieces of
 * mutable state are shared by every caller: errorMessage, written only by checkCas and read
 * through getErrorMessage, and startTime/stopTime, written by the setStartTime variants and read
 * by the printTotalTime variants. Dialog texts come from CbConfiguration.resBCbasics, and several
 * dialogs use getFirstVisableWindow as their parent.
 */
package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class JHelper {

    /**
     * Each constant has two jobs: checkDoubleValueWithParam and checkIntValueWithParam choose
     * their range test by comparing param with these strings via equals, and the same text is
     * appended to the warning. A caller must therefore pass one of them exactly, leading space
     * included. They are not final, so reassigning one changes both the test selection and the
     * message.
     */
    public static String GT_0 = " > 0";
    public static String GT_0_LT_1 = " 0 < x < 1";
    public static String GE_0_LE_1 = " 0 <= kx <= 1";
    public static String GE_0 = " >= 0";
    public static String GT_1 = " > 1";
    public static String LT_0 = " < 0";
    public static String LE_0 = " <= 0";
    public static String LE_V = " <= ";
    public static String NE_0 = " != 0";

    /**
     * Result text of the latest checkCas call. It is reset to "" once a check gets past the null
     * test and set to a reason when the check fails; a null candidate leaves it unchanged. Being
     * static, concurrent callers overwrite each other's value.
     */
    private static String errorMessage = "";

    /**
     * Whole-string CAS shape: one to seven digits, a dash, exactly two digits, a dash and one
     * check digit. "7732-18-5" matches; "7732-1-5" and "12345678-12-3" do not.
     */
    private static final Pattern cas_format = Pattern.compile("^[\\d]{1,7}-[\\d]{2}-\\d\\z");
    /**
     * First run of ASCII digits with no sign, so getFirstIntegerFromString("x-42") only sees "42".
     */
    private static final Pattern pNumber = Pattern.compile("\\d+");
    /**
     * Loose number shape for getFirstDoubleFromString: optional minus, digits, optional dot and
     * fraction, then an optional E or e, optional sign and exponent digits. A digit is needed
     * before any dot, so in ".5" the match is "5". In "T= -12.5e+3 K" it matches "-12.5e+3".
     */
    public static Pattern P_DOUBLE = Pattern.compile("-?\\d+\\.?\\d*E?e?\\+?-?\\d*");
    /**
     * Longest string cas_format accepts: 7 digits + dash + 2 digits + dash + 1 check digit = 12
     * characters. completeCas pads with zeros up to this length.
     */
    public static int CAS_LENGTH = 12;

    /**
     * Both the positive and the negative subpattern carry an explicit sign, so 2 formats as "+2"
     * and -1 as "-1".
     */
    private static final NumberFormat dfCharge = new DecimalFormat("+0;-0");

    /**
     * Shared by all timing helpers. The millisecond and nanosecond variants write the same field,
     * so a start taken with one clock must be read by the print method of the same clock.
     */
    private static long startTime = 0L;
    private static long stopTime = 0L;

    /**
     * Detected by hasForbiddenChars and replaced by "_" in replaceForbiddenChars. A double quote
     * is handled separately, and only where the file separator is not "/".
     */
    private static final String[] forbiddenChars = new String[]{" ", "!", "§", "&", "$", "`", "´", "/", "\\", "{", "}", "?", "*", "~", "^", "°", "%", "<", ">", ":", "|"};
    /**
     * Used where the file separator is "/". These characters are removed, not replaced, by
     * replaceForbiddenCharsExternal.
     */
    private static final String[] forbiddenCharsExternal = new String[]{"'", "ä", "ö", "ü"};
    /**
     * Used by hasForbiddenCharsExternal where the separator is not "/". On such systems the
     * replacement does not use this list; it keeps only ASCII letters and digits.
     */
    private static final String[] forbiddenCharsExternalWindows = new String[]{"(", ")", "[", "]", ",", "'", "ä", "ö", "ü"};

    /**
     * Read after checkCas to learn why it returned false; it is empty after a successful check.
     */
    public static String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Copies with the same-file warning dialog enabled.
     */
    public static void copyFile(File input, File output) throws IOException {
        JHelper.copyFile(input, output, true);
    }

    /**
     * copy file input to File output and ignore if file has same names
     *
     * @param input
     * @param output
     * @param showErrorOnSameFile
     * @throws IOException by file I/O
     */
    public static void copyFile(File input, File output, boolean showErrorOnSameFile) throws IOException {
        // Absolute path strings are compared, so only identical spellings count as one file. In
        // that case nothing is copied and the method returns normally, showing the path in a
        // dialog if asked to.
        if (input.getAbsolutePath().equals(output.getAbsolutePath())) {
            if (showErrorOnSameFile) {
                JOptionPane.showMessageDialog(getFirstVisableWindow(), CbConfiguration.resBCbasics.getString("MESS_ERROR_COPY_TO_SAME_FILE") + input.getPath());
            }
            return;
        }
        // These stay null until opened, so the finally block closes exactly the resources that
        // were created, even when opening the output fails after the input was opened.
        FileInputStream fin = null;
        FileChannel fcin = null;
        FileOutputStream fout = null;
        FileChannel fcout = null;
        try {
            fin = new FileInputStream(input);
            fcin = fin.getChannel();
            // FileOutputStream without append truncates an existing output, so the result holds
            // only the input's bytes.
            fout = new FileOutputStream(output);
            fcout = fout.getChannel();

            // One 1 KB buffer is reused for every pass. clear readies it for the next read, read
            // returns -1 only at end of input, and flip limits the write to the bytes just read.
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            for (;;) {
                buffer.clear();
                int r = fcin.read(buffer);
                if (r == -1) {
                    break;
                }
                buffer.flip();
                fcout.write(buffer);
            }

        } catch (IOException e) {
            throw e;
        } finally {
            if (fcin != null) {
                fcin.close();
            }
            if (fcout != null) {
                fcout.close();
            }
            if (fin != null) {
                fin.close();
            }
            if (fout != null) {
                fout.close();
            }
        }
    }

    /**
     * append file input to File output at position and ignore if file has same
     * names
     *
     * @param input
     * @param output
     * @param position
     * @param showErrorOnSameFile
     * @return position in output after append
     * @throws IOException by file I/O
     */
    public static long appendFile(File input, File output, long position, boolean showErrorOnSameFile) throws IOException {
        // Returns 0 when both paths are equal, so a caller chaining appends gets 0 back rather
        // than its previous position.
        if (input.getAbsolutePath().equals(output.getAbsolutePath())) {
            if (showErrorOnSameFile) {
                JOptionPane.showMessageDialog(getFirstVisableWindow(), CbConfiguration.resBCbasics.getString("MESS_ERROR_COPY_TO_SAME_FILE") + input.getPath());
            }
            return 0;
        }

        FileInputStream fin = null;
        FileChannel fcin = null;
        FileChannel fcout = null;
        RandomAccessFile raf = null;
        try {
            fin = new FileInputStream(input);
            fcin = fin.getChannel();
            // Mode "rw" creates the output if it is missing and keeps its existing content, unlike
            // copyFile.
            raf = new RandomAccessFile(output, "rw");
            fcout = raf.getChannel();
            // Writing starts at position and overwrites bytes already there rather than inserting.
            // Example: a 200-byte output, position 100 and a 50-byte input replace bytes 100–149,
            // keep bytes 150–199 and return 150.
            fcout = fcout.position(position);

            ByteBuffer buffer = ByteBuffer.allocate(1024);
            for (;;) {
                buffer.clear();
                int r = fcin.read(buffer);
                if (r == -1) {
                    break;
                }
                buffer.flip();
                fcout.write(buffer);
            }
            // Position after the last write. Passing it to the next call places the next input
            // directly after this one.
            position = fcout.position();

        } catch (IOException e) {
            throw e;
        } finally {
            if (fcin != null) {
                fcin.close();
            }
            if (fcout != null) {
                fcout.close();
            }
            if (fin != null) {
                fin.close();
            }
            if (raf != null) {
                raf.close();
            }
        }
        return position;
    }

    /**
     * Rewrites a line-based molecule file into output through parseMoleculeName, overwriting
     * output. Read and write failures are logged as warnings and not passed on to the caller.
     */
    public static void prepareSmiFilesAndCopy(File input, File output) {
        try {
            FileReader fr = new FileReader(input.getAbsolutePath());
            BufferedReader br = new BufferedReader(fr);

            FileWriter fw = new FileWriter(output.getAbsolutePath(), false);
            BufferedWriter bw = new BufferedWriter(fw);

            JHelper.parseMoleculeName(br, bw);

            br.close();
            bw.close();
        } catch (FileNotFoundException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Copies each non-empty line. When the trimmed line has no inner space, " Molecule_<n>" is
     * appended, and every written line ends with a space. n counts written lines, so lines that
     * already have a name also advance it. Example: "CCO", "", "CCC propane", "CC" become "CCO
     * Molecule_1 ", "CCC propane ", "CC Molecule_3 ".
     */
    private static void parseMoleculeName(BufferedReader br, BufferedWriter bw) throws IOException {
        ArrayList<Double> listProperties = new ArrayList<>();
        int cnt = 1;
        String line = null;
        StringBuffer buffer = null;
        boolean flag = false;
        while (true) {
            if (!flag) {
                line = br.readLine();
            }
            if (line == null) {
                break;
            }
            buffer = new StringBuffer();
            // Empty lines are dropped without advancing the counter. A line of only blanks is not
            // empty, so it gets a generated name.
            if (line.isEmpty()) {
                flag = false;
                continue;
            }
            if (!line.trim().contains(" ")) {
                line += " Molecule_" + cnt;
            }

            buffer.append(line);
            buffer.append(" ");
            bw.write(buffer.toString());
            bw.newLine();
            cnt++;
        }

    }

    /**
     * copy directory dirSource to dirTarget
     *
     * @param dirSource
     * @param dirTarget
     * @throws IOException by file I/O
     */
    public static void copyDir(File dirSource, File dirTarget) throws IOException {
        // Both directories must already exist. Only subdirectories below the target are created
        // here.
        if (!dirSource.isDirectory()) {
            throw new IOException(dirSource.getPath() + "\nSource file is not a directory!");
        }
        if (!dirTarget.isDirectory()) {
            throw new IOException(dirTarget.getPath() + "\nTarget file is not a directory!");
        }
        // Recurses depth-first. Missing subdirectories are created under the target and copied in
        // turn. Files go through copyFile, which overwrites same-named target files and shows a
        // dialog if both paths coincide.
        File[] sourceFiles = dirSource.listFiles();
        for (int i = 0; i < sourceFiles.length; i++) {
            if (sourceFiles[i].isDirectory()) {
                File newTargetDir = new File(dirTarget.getPath() + File.separator + sourceFiles[i].getName());
                if (!newTargetDir.exists()) {
                    if (!newTargetDir.mkdir()) {
                        throw new IOException("Can't create directory " + newTargetDir.getPath());
                    }
                }
                copyDir(sourceFiles[i], newTargetDir);
            } else {
                copyFile(sourceFiles[i], new File(dirTarget.getPath() + File.separator + sourceFiles[i].getName()));
            }
        }
    }

    /**
     * delete files and sub-directories in a directory
     *
     * @param dir
     * @param deleteParentDir
     * @return boolean
     */
    public static boolean deleteDirRecursive(File dir, boolean deleteParentDir) {
        // Keeps going after a failed delete and folds every result into allOk, so one failure
        // yields false while the rest is still removed. When dir is not a directory, listFiles
        // returns null and only the optional delete of dir itself runs.
        boolean allOk = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    allOk &= deleteDirRecursive(files[i], true);
                } else {
                    allOk &= files[i].delete();
                }
            }
        }
        // The result of deleting dir itself is not part of the return value. A directory still
        // holding a file that could not be deleted stays on disk.
        if (deleteParentDir) {
            dir.delete();
        }
        return allOk;
    }

    /**
     * get disk space used by the files in the directory of file3D
     *
     * @param file3D
     * @return String
     */
    public static String getDiskSpace(File file3D) {
        // Sums File.length of each entry directly inside file3D's parent, without descending into
        // subdirectories. The thresholds are decimal (1e3, 1e6, 1e9) while the division uses 1024.
        // Example: 2,500,000 bytes passes 1e6 and shows as about "2.38 MB", with separators from
        // the default locale. Totals up to 1000 are shown as whole numbers with " Byte".
        DecimalFormat dn = new DecimalFormat("###,##0.00");
        double diskSpace = 0;
        String unit = " Byte";
        File[] files = file3D.getParentFile().listFiles();
        for (int i = 0; i < files.length; i++) {
            diskSpace += files[i].length();
        }
        if (diskSpace > 1e9) {
            diskSpace = diskSpace / 1024 / 1024 / 1024;
            unit = " GB";
        } else if (diskSpace > 1e6) {
            diskSpace = diskSpace / 1024 / 1024;
            unit = " MB";
        } else if (diskSpace > 1e3) {
            diskSpace = diskSpace / 1024;
            unit = " KB";
        } else {
            return new DecimalFormat("###,##0").format(diskSpace) + unit;
        }
        return dn.format(diskSpace) + unit;
    }

    /**
     * delete the directory of the parsed file if it is named like the job,
     * otherwise delete all files and directories in it named like the job
     *
     * @param file
     */
    public static void deleteJobFiles(File file) {
        if (file != null) {
            // The job name is the file name up to its last dot, so "run1.cosmo" gives "run1". The
            // name must contain a dot: otherwise lastIndexOf returns -1 and substring throws.
            String jobName = file.getName().substring(0, file.getName().lastIndexOf("."));
            File dir = file.getParentFile();
            // If the parent directory carries the job name, the whole directory is removed,
            // including the file itself. Otherwise only matching siblings are removed.
            if (dir.getName().equals(jobName)) {
                deleteDirRecursive(dir, true);
            } else {
                File[] fileList = dir.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    File fileToDel = fileList[i];
                    if (fileToDel.isDirectory()) {
                        if (jobName.equals(fileToDel.getName())) {
                            deleteDirRecursive(fileToDel, true);
                        }
                    } else if (fileToDel.getName().contains(".") && jobName.equals(fileToDel.getName().substring(0, fileToDel.getName().indexOf(".")))) {
                        // A sibling file matches when the part before its first dot equals the job
                        // name; for job "run1" that includes "run1.out" and "run1.cosmo.bak".
                        // Directories must match the job name exactly and are deleted recursively.
                        fileToDel.delete();
                    }
                }
            }

        }
    }

    /**
     * Moves each file directly inside dir into a subfolder named after the lowercased first
     * character of its name. Digits and a–z give their own folder; any other first character goes
     * to folder "0". Example: "Benzene.cos" moves to "b/Benzene.cos", "#tmp" to "0/#tmp".
     * Subdirectories stay where they are.
     */
    public static void createDbStructureForVersion2011(File dir) {
        File[] fileList = dir.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            File file = fileList[i];
            if (file.isFile()) {
                // 48–57 are the char codes of '0'–'9' and 97–122 those of 'a'–'z'. char0 is a
                // char, so concatenating it below yields the character itself, not its number.
                char char0 = file.getName().toLowerCase().charAt(0);
                if (char0 < 48 || char0 > 57) {
                    if (char0 < 97 || char0 > 122) {
                        char0 = 48;
                    }
                }
                File newDir = new File(dir.getPath() + File.separator + char0);
                if (!newDir.exists()) {
                    newDir.mkdir();
                }
                // A move is a copy followed by deleting the source. The first copy failure logs,
                // shows a dialog and stops; files moved so far stay in their new folders and the
                // rest are untouched.
                try {
                    copyFile(file, new File(newDir + File.separator + file.getName()));
                    file.delete();
                } catch (IOException e) {
                    CbLog.getErrorLogger().log(Level.WARNING, CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_COPYING_FILE") + e.getMessage(), e);
                    JOptionPane.showMessageDialog(JHelper.getFirstVisableWindow(), CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_COPYING_FILE"));
                    return;
                }
            }
        }
    }

    // find integer numbers
    public static String getNumberOf(String s) {
        // Returns the first run of digits as text, or "" when there is none; "abc123def45" gives
        // "123".
        Matcher m = pNumber.matcher(s);
        if (m.find()) {
            return s.substring(m.start(), m.end());
        }
        return "";
    }

    /**
     * Empty text counts as valid, so an optional field may stay blank. Anything else must parse as
     * a double, or a warning dialog appears over component.
     */
    public static boolean checkNumValue(String numCheck, String fieldLabel, JComponent component) {
        boolean result = true;
        if (!"".equals(numCheck)) {
            result = JHelper.checkDoubleValueShowWarning(numCheck, fieldLabel, true, component);
        }
        return result;
    }

    public static boolean checkDoubleValue(String sValue, String field) {
        return JHelper.checkDoubleValueShowWarning(sValue, field, true);
    }

    public static boolean checkDoubleValueShowWarning(String sValue, String field, boolean showWarning) {
        return JHelper.checkDoubleValueShowWarning(sValue, field, showWarning, null);
    }

    /**
     * check if query parsed string sValue is a double value
     *
     * @param sValue double string as query
     * @param field
     * @param showWarning
     * @param component
     * @return
     */
    public static boolean checkDoubleValueShowWarning(String sValue, String field, boolean showWarning, JComponent component) {
        // Double.parseDouble accepts Java's double syntax, so surrounding whitespace, "NaN",
        // "Infinity" and a trailing "d" or "f" all pass as valid.
        boolean isDouble = true;
        try {
            Double.parseDouble(sValue);
        } catch (NumberFormatException e) {
            if (showWarning) {
                // The dialog parent is the ErrorInformationFrame instance when no component is
                // given and that instance exists. Otherwise it is component, which may be null.
                if (component == null && ErrorInformationFrame.getInstance() != null) {
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_ONLY_DOUBLE_VALUES_ALLOWED_IN") + field);
                } else {
                    JOptionPane.showMessageDialog(component, CbConfiguration.resBCbasics.getString("MESS_ONLY_DOUBLE_VALUES_ALLOWED_IN") + field);
                }
            }
            isDouble = false;
        } catch (Exception e) {
            // Other exceptions, such as the NullPointerException Double.parseDouble throws for
            // null, are logged rather than shown, and only when showWarning is set.
            if (showWarning) {
                CbLog.getErrorLogger().log(Level.WARNING, CbConfiguration.resBCbasics.getString("MESS_ONLY_DOUBLE_VALUES_ALLOWED_IN") + e.getMessage(), e);
            }
            isDouble = false;
        }
        return isDouble;
    }

    /**
     * check double value with param e.g. " > 0"
     *
     * @param sValue
     * @param field
     * @param param
     * @param parent
     * @return if values is double ant of param
     */
    public static boolean checkDoubleValueWithParam(String sValue, String field, String param, JComponent parent) {
        // Only the class constants select a range test; any other param lets every parsable number
        // pass. GT_0_LT_1 excludes 0 and 1, while GE_0_LE_1 includes both. Example: "0" with GT_0
        // fails and the message ends in " > 0".
        boolean isDouble = true;
        try {
            double dVal = Double.parseDouble(sValue);
            if (param.equals(GT_0) && dVal <= 0) {
                isDouble = false;
            } else if (param.equals(GE_0) && dVal < 0) {
                isDouble = false;
            } else if (param.equals(LT_0) && dVal >= 0) {
                isDouble = false;
            } else if (param.equals(LE_0) && dVal > 0) {
                isDouble = false;
            } else if (param.equals(GT_0_LT_1) && (dVal <= 0 || dVal >= 1)) {
                isDouble = false;
            } else if (param.equals(GE_0_LE_1) && (dVal < 0 || dVal > 1)) {
                isDouble = false;
            }
            if (!isDouble) {
                JOptionPane.showMessageDialog(parent, field + CbConfiguration.resBCbasics.getString("MESS_VALUE_IS_NOT_2") + param);
            }
        } catch (HeadlessException | NumberFormatException e) {
            JOptionPane.showMessageDialog(parent, CbConfiguration.resBCbasics.getString("MESS_ONLY_DOUBLE_VALUES_ALLOWED_IN") + field);
            isDouble = false;
        }
        return isDouble;
    }

    /**
     * Parses the text that getStringFromKey finds after keyword. If the keyword is missing, that
     * text is the whole search string, which then usually fails to parse and gives null. Example:
     * ("temp", "Temp = 298.15") gives 298.15.
     */
    public static Double getDoubleFromKey(String keyword, String searchString) {
        Double dVal = null;
        String stringFromKey = JHelper.getStringFromKey(keyword, searchString);
        try {
            dVal = Double.parseDouble(stringFromKey);
        } catch (NumberFormatException e) {
            dVal = null;
        }
        return dVal;
    }

    /**
     * Only searchString is lowercased, so keyword must be given in lower case to be found. The
     * value is everything after "keyword=" or "keyword =" up to the end of the string, trimmed,
     * not just the next word.
     */
    public static String getStringFromKey(String keyword, String searchString) {
        String sVal = "";
        if (searchString != null && !"".equals(searchString)) {
            int i = searchString.toLowerCase().indexOf(keyword + "=");
            if (i == -1) {
                i = searchString.toLowerCase().indexOf(keyword + " =");
                if (i == -1) {
                    // Keyword not found: the whole search string is returned, trimmed.
                    i = 0;
                } else {
                    i = i + keyword.length() + 2;
                }
            } else {
                // Skips the keyword and its "="; the " =" form above skips one character more.
                // Example: "temp" in "Temp = 298.15" is found at 0, so i = 0 + 4 + 2 = 6 and the
                // result is "298.15".
                i = i + keyword.length() + 1;
            }
            try {
                sVal = searchString.substring(i);
            } catch (Exception e) {
                sVal = "";
            }
        }
        return sVal.trim();
    }

    public static String getStringValueFromKeyInLine(String keyword, String searchString) {
        return JHelper.getStringValueFromKeyInLine(keyword, searchString, false);
    }

    /**
     * Unlike getStringFromKey, this lowercases the keyword, and a missing keyword yields "". The
     * value ends at the first space; with valueInBrackets it is the text between the first
     * character and the first "}". Examples: "method={a b} x=1" with "method" gives "a b", and
     * "a=1 b=2" with "b" gives "2".
     */
    public static String getStringValueFromKeyInLine(String keyword, String searchString, boolean valueInBrackets) {
        String sKey = keyword.toLowerCase();
        String sVal = "";
        int ik = 0;
        int iv = 0;
        int ie = 0;
        if (searchString != null && !"".equals(searchString)) {
            String sSearch = searchString.toLowerCase();
            ik = sSearch.indexOf(sKey + "=");
            if (ik == -1) {
                ik = sSearch.indexOf(sKey + " =");
                if (ik == -1) {
                    iv = 0;
                } else {
                    iv = ik + keyword.length() + 2;
                }
            } else {
                iv = ik + keyword.length() + 1;
            }
            try {
                // iv stays 0 when no form of the keyword was found. A keyword at the very start
                // still gives iv > 0, because the keyword and "=" are skipped.
                if (iv > 0) {
                    sVal = searchString.substring(iv).trim();
                    // The first character is dropped as the opening "{". If "}" is missing, or is
                    // that first character, the value is "".
                    if (valueInBrackets) {
                        ie = sVal.indexOf("}");
                        if (ie > 0) {
                            sVal = sVal.substring(1, ie);
                        } else {
                            sVal = "";
                        }
                    } else {
                        ie = sVal.indexOf(" ");
                        if (ie > 0) {
                            sVal = sVal.substring(0, ie);
                        }
                    }
                }
            } catch (Exception e) {
                sVal = "";
            }
        }
        return sVal.trim();
    }

    /**
     * Returns the key's index in searchString, or -1; searchString must not be null. Padding both
     * ends with a space lets a key at the start or end match as a whole word. " key=", " key ="
     * and " key " are tried in that order. The hit points at the leading space, which equals the
     * key's index in the unpadded text: "a b=1" with "b" gives 2.
     */
    public static int keyExistsInLine(String key, String searchString) {
        int pos = -1;
        String searchLine = " " + searchString.toLowerCase() + " ";
        // Empty lines, and lines that are shorter than the key after trimming, return -1 without a
        // search.
        if (!searchString.isEmpty() && searchString.trim().length() >= key.length()) {
            pos = searchLine.indexOf(" " + key.toLowerCase() + "=");
            if (pos == -1) {
                pos = searchLine.indexOf(" " + key.toLowerCase() + " =");
                if (pos == -1) {
                    pos = searchLine.indexOf(" " + key.toLowerCase() + " ");
                }
            }
        }
        return pos;
    }

    /**
     * False for null, empty, non-numeric and out-of-range text, since Integer.parseInt throws
     * NumberFormatException for all of them.
     */
    public static boolean checkIntValue(String sValue) {
        boolean retValue = false;
        try {
            Integer.parseInt(sValue);
            retValue = true;
        } catch (NumberFormatException e) {
        }
        return retValue;
    }

    /**
     * Same as checkIntValue with the 64-bit range, so "3000000000" passes here but fails there.
     */
    public static boolean checkLongValue(String sValue) {
        boolean retValue = false;
        try {
            Long.parseLong(sValue);
            retValue = true;
        } catch (NumberFormatException e) {
        }
        return retValue;
    }

    /**
     * check integer value with param e.g. " > 0"
     *
     * @param sValue
     * @param field
     * @param param
     * @param component
     * @return check if values is integer ant of param
     */
    public static boolean checkIntValueWithParam(String sValue, String field, String param, JComponent component) {
        return JHelper.checkIntValueWithParam(sValue, field, param, 0, component);
    }

    /**
     * paramValue is used only by LE_V, which also appends it to the message: " <= " with 10 gives
     * " <= 10". Numbers outside the int range fail to parse and show the integer-only message.
     */
    public static boolean checkIntValueWithParam(String sValue, String field, String param, int paramValue, JComponent component) {
        boolean isInt = true;
        try {
            Integer dVal = Integer.parseInt(sValue);
            if (param.equals(GT_0) && dVal <= 0) {
                isInt = false;
            } else if (param.equals(GT_1) && dVal <= 1) {
                isInt = false;
            } else if (param.equals(GE_0) && dVal < 0) {
                isInt = false;
            } else if (param.equals(LT_0) && dVal >= 0) {
                isInt = false;
            } else if (param.equals(LE_0) && dVal > 0) {
                isInt = false;
            } else if (param.equals(NE_0) && dVal == 0) {
                isInt = false;
            } else if (param.equals(LE_V) && dVal > paramValue) {
                isInt = false;
                param = param + String.valueOf(paramValue);
            }
            if (!isInt) {
                JOptionPane.showMessageDialog(component, field + CbConfiguration.resBCbasics.getString("MESS_VALUE_IS_NOT") + param);
            }
        } catch (HeadlessException | NumberFormatException e) {
            JOptionPane.showMessageDialog(component, CbConfiguration.resBCbasics.getString("MESS_ONLY_INTEGER_VALUES_ALLOWED_IN") + field);
            isInt = false;
        }
        return isInt;
    }

    // get string with fixed length
    private static String SPACES = "                                                                                               ";
    /**
     * Padding sources for getStringFixedLength. A padding longer than these strings makes
     * substring throw.
     */
    private static String POINTS = "...............................................................................................";

    public static String getStringFixedLength(String s, int maxLength, int adjust) {
        return getStringFixedLength(s, maxLength, adjust, false);
    }

    /**
     * Pads s up to maxLength with spaces or dots, on the right for LEFT and on the left for RIGHT.
     * It never shortens s, and any other adjust value returns s unpadded. Example: ("ab", 5,
     * SwingConstants.LEFT) gives "ab   ", while "abcdef" stays as it is.
     */
    public static String getStringFixedLength(String s, int maxLength, int adjust, boolean usePoints) {
        int sLen = s.length();
        int iFill = maxLength - sLen;
        if (iFill < 0) {
            iFill = 0;
        }
        String fill = "";
        if (usePoints) {
            fill = POINTS.substring(0, iFill);
        } else {
            fill = SPACES.substring(0, iFill);
        }
        if (adjust == SwingConstants.LEFT) {
            s = s + fill;
        } else if (adjust == SwingConstants.RIGHT) {
            s = fill + s;
        }
        return s;
    }

    // conversion from kelvin (k) to celsius (c) and fahrenheit (f)
    public static double convertTempCtoK(double tc) {
        // Kelvin is Celsius shifted by 273.15, so 0 °C is 273.15 K.
        return tc + 273.15;
    }

    public static double convertTempKtoC(double tk) {
        return tk - 273.15;
    }

    /**
     * Adding 459.67 gives degrees Rankine, and dividing by 1.8 gives kelvin: 32 °F becomes 491.67
     * / 1.8 = 273.15 K.
     */
    public static double convertTempFtoK(double tf) {
        return (tf + 459.67) / 1.8;
    }

    /**
     * Inverse of convertTempFtoK: 273.15 K × 1.8 − 459.67 = 32 °F.
     */
    public static double convertTempKtoF(double tk) {
        return tk * 1.8 - 459.67;
    }

    public static String convertToHtml(String s) {
        return "<html>" + s + "</html>";
    }

    /**
     * 27.211385 is the hartree energy in electronvolts, the atomic unit of energy, so 54.42277 eV
     * gives 2.0 au.
     */
    public static double convertEvToAu(double ev) {
        return ev / 27.211385D;
    }

    public static double convertAuToEv(double au) {
        return au * 27.211385D;
    }

    /**
     * 0.5291772083 Å is the bohr radius, the atomic unit of length, so 2 au gives about 1.0584 Å.
     */
    public static double convertAuToAngstroem(double au) {
        return au * 0.5291772083;
    }

    public static double convertAngstroemToAu(double a) {
        return a / 0.5291772083;
    }

    /**
     * 1 pm = 0.01 Å, so 150 pm gives 1.5 Å.
     */
    public static double convertPmToAngstroem(double pm) {
        return pm * 0.01;
    }

    public static double convertAngstroemToPm(double a) {
        return a * 100.0;
    }

    /**
     * Returns x_i·w_i / Σ x_j·w_j. Example: x = {0.5, 0.5} and w = {2, 6} give a sum of 4, so
     * index 0 gives 1/4 = 0.25. dWeightOrArea must be at least as long as dMoleFrac and hold no
     * null.
     */
    public static double convertMoleFractionToOtherFraction(double[] dMoleFrac, Double[] dWeightOrArea, int indexToConvert) {
        return dMoleFrac[indexToConvert] * dWeightOrArea[indexToConvert] / multiplySummary(dMoleFrac, dWeightOrArea);
    }

    /**
     * Inverse of the above: y_i/w_i / Σ y_j/w_j, where dMoleFrac here holds the other fractions.
     * With y = {0.25, 0.75} and w = {2, 6} the quotients are 0.125 each and sum to 0.25, so index
     * 0 returns to 0.5.
     */
    public static double convertOtherFractionToMoleFraction(double[] dMoleFrac, Double[] dWeightOrArea, int indexToConvert) {
        return (dMoleFrac[indexToConvert] / dWeightOrArea[indexToConvert]) / quotientSummary(dMoleFrac, dWeightOrArea);
    }

    /**
     * Dot product over d1's length; d2 must be at least as long.
     */
    public static double multiplySummary(double[] d1, Double[] d2) {
        Double divSum = 0D;
        for (int i = 0; i < d1.length; i++) {
            divSum = divSum + d1[i] * d2[i];
        }
        return divSum;
    }

    /**
     * Sum of d1[i]/d2[i] over d1's length. A zero in d2 gives Infinity or NaN rather than an
     * exception.
     */
    public static double quotientSummary(double[] d1, Double[] d2) {
        Double divSum = 0D;
        for (int i = 0; i < d1.length; i++) {
            divSum = divSum + d1[i] / d2[i];
        }
        return divSum;
    }

    // return the last extension of a file in lower case, e.g. .cosmo
    public static String getExtension(File f) {
        return getExtension(f.getName());
    }

    // return the last extension of a file name in lower case, e.g. .cosmo
    public static String getExtension(String fileName) {
        // Last extension with its dot, lowercased: "Job.COSMO" gives ".cosmo". Null when there is
        // no dot, when the dot is the first character (".profile") or when it is the last
        // ("job.").
        String ext = null;
        int i = fileName.lastIndexOf('.');
        if (i > 0 && i < fileName.length() - 1) {
            ext = fileName.substring(i).toLowerCase();
        }
        return ext;
    }

    // return file name without extension
    public static String getFileNameWithoutExtension(File f) {
        // Same dot rules as getExtension: "job.cosmo" gives "job", while ".profile" and "job."
        // come back unchanged.
        String s = f.getName();
        int i = s.lastIndexOf('.');
        String name;
        if (i > 0 && i < s.length() - 1) {
            name = s.substring(0, i);
        } else {
            name = s;
        }
        return name;
    }

    /**
     * create a path like c:\test\example.cosmo with extension check; if
     * selFile is a directory (folder in Windows) the job title is used as
     * file name inside it
     *
     * @param selFile
     * @param selFileFilterExt
     * @param JobTitle
     * @return c:\test\example.cosmo
     */
    public static File createPathToSave(File selFile, String selFileFilterExt, String JobTitle) {
        // Extensions are compared after getExtension lowercases them, so selFileFilterExt must be
        // lowercase with its dot, such as ".cosmo". A directory gets JobTitle as its file name,
        // plus the extension unless the title already ends with it. A plain file gets the
        // extension appended unless it already has it: "/tmp/run" becomes "/tmp/run.cosmo" and
        // "/tmp/run.txt" becomes "/tmp/run.txt.cosmo".
        File file = selFile;
        String fileExt = JHelper.getExtension(file);
        String titleExt = JHelper.getExtension(JobTitle);
        if (file.isDirectory()) {
            if (titleExt != null && titleExt.equals(selFileFilterExt)) {
                file = new File(selFile.getAbsolutePath() + File.separator + JobTitle);
            } else {
                file = new File(selFile.getAbsolutePath() + File.separator + JobTitle + selFileFilterExt);
            }
        } else {
            if (fileExt == null || !fileExt.equals(selFileFilterExt)) {
                file = new File(selFile.getAbsolutePath() + selFileFilterExt);
            }
        }
        return file;
    }

    // return file name starting at the last path separator and without extension
    public static String getFileNameWithoutExtension(String f) {
        // The result starts at the last separator itself, so the separator is kept: on a "/"
        // system "/a/b/job.txt" gives "/job", while "job.txt" gives "job".
        String s = f;
        int is = s.lastIndexOf(File.separatorChar);
        if (is < 0) {
            is = 0;
        }
        int ie = s.lastIndexOf('.');
        String name;
        // A dot before the last separator, or at the very end, is not an extension: "/a.b/job"
        // gives "/job".
        if (ie > is && ie < s.length() - 1) {
            name = s.substring(is, ie);
        } else {
            name = s.substring(is);
        }
        return name;
    }

    public static String getChargeFromDoubleString(String strValue) {
        return JHelper.getChargeFromDoubleString(strValue, false);
    }

    /**
     * Rounds half up with floor(x + 0.5), then flips the sign. Example: "-1.6" gives floor(-1.1) =
     * -2, flipped to 2, shown as "+2" with the formatter or "2" without. A zero charge, null or
     * empty input and unparsable text all give "0".
     */
    public static String getChargeFromDoubleString(String strValue, boolean useFormatter) {
        String value = "0";
        if (strValue != null && !"".equals(strValue)) {
            try {
                Double dcharge = Double.parseDouble(strValue);
                dcharge = Math.floor(dcharge + 0.5);
                if (useFormatter) {
                    if (dcharge.intValue() != 0) {
                        value = dfCharge.format(dcharge.intValue() * -1);
                    }
                } else {
                    value = String.valueOf(dcharge.intValue() * -1);
                }
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * return double value from string or null
     *
     * @param strValue
     * @return Double
     */
    public static Double getDoubleFromString(String strValue) {
        // Null for null, empty or unparsable text, so callers can tell a missing value from zero.
        Double d = null;
        if (strValue != null && !"".equals(strValue)) {
            try {
                d = Double.parseDouble(strValue);
            } catch (NumberFormatException e) {
            }
        }
        return d;
    }

    /**
     * return double value from string or NaN
     *
     * @param strValue
     * @return double
     */
    public static double getDoubleValueFromString(String strValue) {
        // Same rules as getDoubleFromString, with NaN instead of null as the missing-value marker.
        double d = Double.NaN;
        if (strValue != null && !"".equals(strValue)) {
            try {
                d = Double.parseDouble(strValue);
            } catch (NumberFormatException e) {
            }
        }
        return d;
    }

    /**
     * fetch a double value from string
     *
     * @param strValue
     * @return double or null
     */
    public static Double getFirstDoubleFromString(String strValue) {
        // strValue must not be null. The matched text goes to Double.parseDouble unchanged. A
        // match that is not a complete number, such as "5E", throws NumberFormatException instead
        // of returning null.
        Matcher m = P_DOUBLE.matcher(strValue);
        if (m.find()) {
            return Double.parseDouble(strValue.substring(m.start(), m.end()));
        }
        return null;
    }

    /**
     * return double value from string or null or set between min max
     *
     * @param strValue
     * @param min
     * @param max
     * @param defaultValue
     * @return double or default
     */
    public static Double getDoubleFromString(String strValue, Double min, Double max, Double defaultValue) {
        // Out-of-range values are replaced by defaultValue, not clamped, and the bounds themselves
        // are allowed. Example: min 0, max 1, default 0.5 turn "1.2" into 0.5 and leave "1" as
        // 1.0. Unparsable text stays null. min and max must not be null because they are unboxed.
        Double d = JHelper.getDoubleFromString(strValue);
        if (d != null) {
            if (d < min) {
                d = defaultValue;
            } else if (d > max) {
                d = defaultValue;
            }
        }
        return d;
    }

    public static String getDoubleFormated(double d, int frac) {
        return JHelper.getDoubleFormated(d, frac, false);
    }

    /**
     * NaN gives "". For frac 1–8 the output has at least one and at most frac decimals, "." as
     * separator, rounded half-even. With showExp, magnitudes below 10^-frac, zero included, switch
     * to scientific notation with frac decimals and an uppercase E. Examples: (3.14159, 3) gives
     * "3.142"; (0.004, 2, true) gives "4.00E-03" but (0.004, 2, false) gives "0.0".
     */
    public static String getDoubleFormated(double d, int frac, boolean showExp) {
        if (d == Double.NaN || "NaN".equals(Double.toString(d))) {
            return "";
        }
        if (frac == 1) {
            DecimalFormat df = new DecimalFormat("#0.0");
            df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            if (showExp && Math.abs(d) < 0.1) {
                return String.format("%1.1e", d).toUpperCase();
            } else {
                return df.format(d);
            }
        } else if (frac == 2) {
            DecimalFormat df = new DecimalFormat("#0.0#");
            df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            if (showExp && Math.abs(d) < 0.01) {
                return String.format("%1.2e", d).toUpperCase();
            } else {
                return df.format(d);
            }
        } else if (frac == 3) {
            DecimalFormat df = new DecimalFormat("#0.0##");
            df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            if (showExp && Math.abs(d) < 0.001) {
                return String.format("%1.3e", d).toUpperCase();
            } else {
                return df.format(d);
            }
        } else if (frac == 4) {
            DecimalFormat df = new DecimalFormat("#0.0###");
            df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            if (showExp && Math.abs(d) < 0.0001) {
                return String.format("%1.4e", d).toUpperCase();
            } else {
                return df.format(d);
            }
        } else if (frac == 5) {
            DecimalFormat df = new DecimalFormat("#0.0####");
            df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            if (showExp && Math.abs(d) < 0.00001) {
                return String.format("%1.5e", d).toUpperCase();
            } else {
                return df.format(d);
            }
        } else if (frac == 6) {
            DecimalFormat df = new DecimalFormat("#0.0#####");
            df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            if (showExp && Math.abs(d) < 0.000001) {
                return String.format("%1.6e", d).toUpperCase();
            } else {
                return df.format(d);
            }
        } else if (frac == 7) {
            DecimalFormat df = new DecimalFormat("#0.0######");
            df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            if (showExp && Math.abs(d) < 0.0000001) {
                return String.format("%1.7e", d).toUpperCase();
            } else {
                return df.format(d);
            }
        } else if (frac == 8) {
            DecimalFormat df = new DecimalFormat("#0.0#######");
            df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            if (showExp && Math.abs(d) < 0.00000001) {
                return String.format("%1.8e", d).toUpperCase();
            } else {
                return df.format(d);
            }
        }
        // Any other frac, including 0 and negatives, falls back to %e with six decimals: 3.14159
        // gives "3.141590E+00".
        return String.format("%e", d).toUpperCase();
    }

    /**
     * return integer value from string or null
     *
     * @param strValue
     * @return Integer
     */
    public static Integer getIntegerFromString(String strValue) {
        // Null for null, empty, non-integer or out-of-range text.
        Integer vi = null;
        if (strValue != null && !"".equals(strValue)) {
            try {
                vi = Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
            }
        }
        return vi;
    }

    /**
     * fetch first integer value from string
     *
     * @param strValue
     * @return
     */
    public static Integer getFirstIntegerFromString(String strValue) {
        // Takes the first digit run and ignores any sign: "x-42y7" gives 42. strValue must not be
        // null, and a run beyond the int range makes Integer.parseInt throw NumberFormatException.
        Matcher m = JHelper.pNumber.matcher(strValue);
        if (m.find()) {
            return Integer.parseInt(strValue.substring(m.start(), m.end()));
        }
        return null;
    }

    /**
     * search keyword in line with start of line or space
     *
     * @param key
     * @param line
     * @return start index
     */
    public static int containsKeyWord(String key, String line) {
        return JHelper.containsKeyWord(key, line, 0);
    }

    /**
     * search keyword in line
     *
     * @param key
     * @param line
     * @param iStart
     * @return start index
     */
    public static int containsKeyWord(String key, String line, int iStart) {
        // key goes into the regular expression as it is, so characters such as "." or "(" act as
        // regex syntax. Before the key there must be the start of the line, a non-word character
        // or a space. After it there must be one or more of space, "=", "|" or "$", all literal
        // inside the brackets. The pattern is compiled on every call.
        Pattern pKeyWord = Pattern.compile("(^|\\W|\\s)+" + key + "[ =|$]+");
        // The appended space lets a key at the very end of the line satisfy the trailing character
        // class.
        Matcher m = pKeyWord.matcher(line + " ");
        if (m.find(iStart)) {
            // Start of the whole match, which includes the separator before the key: "a key=1"
            // gives 1 (the space), "key=1" gives 0.
            return m.start();
        }
        return -1;
    }

    /**
     * check if cas is in format dddddd-dd-d, check a valid checksum
     *
     * @param casCandidate
     * @return Boolean
     */
    public static boolean checkCas(String casCandidate) {
        // A null candidate returns false without touching errorMessage. A string that fails
        // cas_format sets "no cas". Otherwise the weighted digit sum decides.
        String cas = casCandidate;

        if (null == cas) {
            return false;
        }

        boolean ok = true;
        String digit = "";

        JHelper.errorMessage = "";
        if (JHelper.casMatcher(cas)) {
            // Leading zeros add 0 to the sum, and dropping them leaves the weights of the other
            // digits unchanged, so a padded number from completeCas checks the same as its short
            // form.
            cas = JHelper.trimLeadingZeros(cas);

            // test checksum
            int checkSum = 0;
            // factor starts at the number of digits before the check digit (length minus two
            // dashes minus one) and drops by one per digit, so the last digit before the check
            // digit has weight 1. Example "7732-18-5": 7·6 + 7·5 + 3·4 + 2·3 + 1·2 + 8·1 = 105,
            // and 105 mod 10 = 5 equals the check digit.
            int factor = cas.length() - 3;
            for (int i = 0; i < cas.length(); i++) {
                digit = cas.substring(i, i + 1);
                if (i == cas.length() - 1) {
                    // digit already holds the last character when the loop breaks, and the code
                    // below reads it as the check digit.
                    break; //do not sum up last character
                }
                if (!"-".equals(digit)) {
                    try {
                        int parsedChecksum = Integer.parseInt(digit);
                        checkSum += factor * parsedChecksum;
                        factor--;
                    } catch (NumberFormatException e) {
                        JHelper.errorMessage = "no valid cas number, " + digit + " is not a numerical digit";
                        return false;
                    }
                }
            }
            //check last digit
            int parsedChecksum;
            try {
                parsedChecksum = Integer.parseInt(digit);
            } catch (NumberFormatException e) {
                JHelper.errorMessage = "no valid cas number, " + digit + " is not a numerical digit";
                return false;
            }
            int genCheckSum = checkSum % 10;
            if (genCheckSum != parsedChecksum) {
                ok = false;
                JHelper.errorMessage = "no valid cas number";
            }
        } else {
            JHelper.errorMessage = "no cas";
            ok = false;
        }

        return ok;
    }

    public static boolean casMatcher(String cas) {
        // Returns false for null; otherwise the whole string must match cas_format.
        return (null == cas) ? false : JHelper.cas_format.matcher(cas).matches();
    }

    /**
     * Strips leading '0' characters only. Null and "" come back as given, and a string of only
     * zeros becomes "". Example: "0007732-18-5" gives "7732-18-5".
     */
    public static String trimLeadingZeros(String stringToTrim) {
        String localString = stringToTrim;
        if (null == localString || localString.isEmpty()) {
            return localString;
        }
        char[] value = localString.toCharArray();

        int start, length = value.length;
        for (start = 0; start < length; start++) {
            if ('0' != value[start]) {
                break;
            }
        }

        return (start > 0) ? localString.substring(start, length) : localString;
    }

    @Deprecated
    public static String removeLeadingZeroFromCas(String cas) {
        // Strips zeros only from strings that already have the CAS shape; anything else, null
        // included, is returned untouched.
        if (JHelper.casMatcher(cas)) {
            return trimLeadingZeros(cas);
        } else {
            return cas;
        }
    }

    public static String completeCas(String cas) {
        // Left-pads with zeros up to CAS_LENGTH: "7732-18-5" (9 characters) gets three zeros and
        // becomes "0007732-18-5". Strings of 12 or more characters come back unchanged. cas must
        // not be null.
        int countZero = JHelper.CAS_LENGTH - cas.length();
        String newCas = "";
        for (int i = 0; i < countZero; i++) {
            newCas += "0";
        }
        newCas += cas;
        return newCas;
    }

    /**
     * returns a fixed placeholder text
     *
     * @param e
     * @return String
     */
    @Deprecated
    public static String setErrorMessage(StackTraceElement[] e) {
        return "nnn";
    }

    /**
     * Pair with printTotalTime. setStartTimeNanoTime pairs with printTotalTimeNanoTime, because
     * both clocks write the same startTime.
     */
    public static void setStartTime() {
        JHelper.startTime = System.currentTimeMillis();
    }

    public static void setStartTimeNanoTime() {
        JHelper.startTime = System.nanoTime();
    }

    public static void setStartTime(long startTimeSet) {
        JHelper.startTime = startTimeSet;
    }

    /**
     * Prints the time since the last start to standard output and stores the stop time. The start
     * is not reset, so repeated calls measure from the same start.
     */
    public static void printTotalTime() {
        JHelper.stopTime = System.currentTimeMillis();
        long totalTime = JHelper.stopTime - JHelper.startTime;
        System.out.println("JHelper say: measured time is " + totalTime + " ms...");
    }

    public static void printTotalTimeNanoTime() {
        JHelper.stopTime = System.nanoTime();
        long totalTime = JHelper.stopTime - JHelper.startTime;
        System.out.println("JHelper say: measured time is " + totalTime + " ns...");
    }

    /**
     * Waits without sleeping, re-reading the clock until at least ms milliseconds have passed. The
     * loop counter never changes, so the break is the only exit; ms of zero or less returns after
     * the first check.
     */
    public static void waitForMillis(long ms) {
        long starttime = System.currentTimeMillis();
        long endtime;
        for (int i = 0; i < 1;) {
            endtime = System.currentTimeMillis();
            long totalTime = endtime - starttime;
            if (totalTime >= ms) {
                break;
            }
        }
    }

    /**
     * set synthetica font to all compontens
     *
     * @param comp
     */
    public static void setFonts(Component[] comp) {
        // Walks the component tree depth-first, so a container's children get the font before the
        // container itself. A failure on one component is logged and the walk moves on.
        for (int x = 0; x < comp.length; x++) {
            if (comp[x] instanceof Container) {
                JHelper.setFonts(((Container) comp[x]).getComponents());
            }
            try {
                comp[x].setFont(SyntheticaLookAndFeel.getFont());
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * Takes the first run of four digits, integer-divided by 100: "xyz_1601" gives 16. If no such
     * run exists, or the result is 0 (as for "0099"), the first two-digit run is used as it is:
     * "abc12" gives 12. No digits at all gives 0.
     */
    public static int getVersionOfParametization(String parametrization) {
        Matcher m;
        Pattern px = Pattern.compile("[0-9]{4}");
        int ix = 0;
        m = px.matcher(parametrization);
        if (m.find()) {
            String f = parametrization.substring(m.start(), m.end());
            ix = Integer.parseInt(f);
            ix /= 100;
        }
        if (ix == 0) {
            px = Pattern.compile("[0-9]{2}");
            ix = 0;
            m = px.matcher(parametrization);
            if (m.find()) {
                String f = parametrization.substring(m.start(), m.end());
                ix = Integer.parseInt(f);
            }
        }
        return ix;
    }

    /**
     * Index of the frame's screen in the local device array, found via equals, or -1 when absent.
     */
    public static int getDeviceAsInt(JFrame window) {
        GraphicsConfiguration gConfig = window.getGraphicsConfiguration();
        GraphicsDevice myScreen = gConfig.getDevice();
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] allScreens = env.getScreenDevices();
        int currScreen = -1;
        for (int i = 0; i < allScreens.length; i++) {
            if (allScreens[i].equals(myScreen)) {
                currScreen = i;
                break;
            }
        }
        return currScreen;
    }

    /**
     * A double quote counts as forbidden only where the file separator is not "/". Null never
     * counts as forbidden.
     */
    public static boolean hasForbiddenChars(String stringToReplace) {
        boolean hasForbiddenChars = false;
        boolean hasMarks = false;
        if (stringToReplace != null) {
            if (!System.getProperty("file.separator").equals("/")) {
                if (stringToReplace.contains("\"")) {
                    hasMarks = true;
                }
            }
            for (String forbiddenChar : JHelper.forbiddenChars) {
                if (stringToReplace.contains(forbiddenChar)) {
                    hasForbiddenChars = true;
                    break;
                }
            }
        }
        return hasForbiddenChars || hasMarks;
    }

    /**
     * Text without forbidden characters comes back unchanged, with no dialog. Otherwise the user
     * is asked in an OK/Cancel dialog: OK returns the cleaned name ("my job/1" becomes
     * "my_job_1"), while Cancel or closing the dialog returns null.
     */
    public static String checkForForbiddenChars(String stringToReplace, Window window) {
        if (JHelper.hasForbiddenChars(stringToReplace)) {
            int renameTo = JOptionPane.showConfirmDialog(window, CbConfiguration.resBCbasics.getString("MESS_WARNING_SPACES") + " (" + stringToReplace + " )",
                    CbConfiguration.resBCbasics.getString("DT_WARNING"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // JOptionPane.OK_OPTION has the same value as YES_OPTION, so this test is true for OK.
            if (renameTo != JOptionPane.YES_OPTION) {
                return null;
            } else {
                stringToReplace = JHelper.replaceForbiddenChars(stringToReplace);
            }
        }
        return stringToReplace;
    }

    /**
     * Each forbidden character becomes "_" one for one, so the length is kept: "a b?c" gives
     * "a_b_c".
     */
    public static String replaceForbiddenChars(String stringToReplace) {
        if (stringToReplace != null) {
            for (String forbiddenChar : JHelper.forbiddenChars) {
                if (stringToReplace.contains(forbiddenChar)) {
                    stringToReplace = stringToReplace.replace(forbiddenChar, "_");
                }
            }
            // Double quotes are replaced only where the separator is not "/", matching
            // hasForbiddenChars.
            if (!System.getProperty("file.separator").equals("/")) {
                stringToReplace = stringToReplace.replace("\"", "_");
            }
        }
        return stringToReplace;
    }

    public static boolean hasForbiddenCharsExternal(String stringToReplace) {
        boolean hasForbiddenChars = false;
        if (stringToReplace != null) {
            // The list depends on the file separator: forbiddenCharsExternal where it is "/",
            // forbiddenCharsExternalWindows otherwise.
            if (System.getProperty("file.separator").equals("/")) {
                for (String forbiddenChar : JHelper.forbiddenCharsExternal) {
                    if (stringToReplace.contains(forbiddenChar)) {
                        hasForbiddenChars = true;
                        break;
                    }
                }
            } else {
                for (String forbiddenChar : JHelper.forbiddenCharsExternalWindows) {
                    if (stringToReplace.contains(forbiddenChar)) {
                        hasForbiddenChars = true;
                        break;
                    }
                }
            }
        }
        return hasForbiddenChars;
    }

    /**
     * Same dialog flow as checkForForbiddenChars under the external rules; Cancel returns null.
     */
    public static String checkForForbiddenCharsExternal(String stringToReplace, Window window) {
        if (JHelper.hasForbiddenCharsExternal(stringToReplace)) {
            int renameTo = JOptionPane.showConfirmDialog(window, CbConfiguration.resBCbasics.getString("MESS_WARNING_SPACES") + " (" + stringToReplace + " )",
                    CbConfiguration.resBCbasics.getString("DT_WARNING"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (renameTo != JOptionPane.YES_OPTION) {
                return null;
            } else {
                stringToReplace = JHelper.replaceForbiddenCharsExternal(stringToReplace);
            }
        }
        return stringToReplace;
    }

    /**
     * Characters are removed, not replaced. Where the separator is "/", only the
     * forbiddenCharsExternal characters go. Elsewhere every character except ASCII letters and
     * digits is dropped, so "a-b_c.1" becomes "abc1", even for characters
     * hasForbiddenCharsExternal does not flag.
     */
    public static String replaceForbiddenCharsExternal(String stringToReplace) {
        if (stringToReplace != null) {
            if (System.getProperty("file.separator").equals("/")) {
                for (String forbiddenChar : JHelper.forbiddenCharsExternal) {
                    if (stringToReplace.contains(forbiddenChar)) {
                        stringToReplace = stringToReplace.replace(forbiddenChar, "");
                    }
                }
            } else {
                String newStringToReplace = "";
                for (char i : stringToReplace.toCharArray()) {
                    // 48–57, 65–90 and 97–122 are the char codes of '0'–'9', 'A'–'Z' and 'a'–'z'.
                    if ((i > 47 && i < 58) || (i > 64 && i < 91) || (i > 96 && i < 123)) {
                        newStringToReplace = newStringToReplace + String.valueOf(i);
                    }
                }
                stringToReplace = newStringToReplace;
            }
        }
        return stringToReplace;
    }

    /**
     * check if location lies on one of the screens
     *
     * @param xPos
     * @param yPos
     * @return
     */
    public static boolean isLocationInScreenBounds(int xPos, int yPos) {
        return JHelper.isLocationInScreenBounds(new Point(xPos, yPos));
    }

    /**
     * True when location lies in any screen's default-configuration bounds, in virtual desktop
     * coordinates, so points on a second monitor count. Rectangle.contains treats the right and
     * bottom edges as outside.
     */
    public static boolean isLocationInScreenBounds(Point location) {
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] graphicsDevices = graphicsEnvironment.getScreenDevices();
        Rectangle graphicsConfigurationBounds = new Rectangle();

        for (int j = 0; j < graphicsDevices.length; j++) {
            GraphicsDevice graphicsDevice = graphicsDevices[j];
            graphicsConfigurationBounds.setRect(graphicsDevice.getDefaultConfiguration().getBounds());
            graphicsConfigurationBounds.setRect(graphicsConfigurationBounds.x, graphicsConfigurationBounds.y, graphicsConfigurationBounds.width, graphicsConfigurationBounds.height);
            if (graphicsConfigurationBounds.contains(location.x, location.y)) {
                return true;
            }
        }

        return false;
    }

    /**
     * return the first visible window, return null if no window is visible
     *
     * @return
     */
    public static Window getFirstVisableWindow() {
        // Returns the first visible entry of Window.getWindows, or null; several dialogs in this
        // class use it as their parent.
        for (int i = 0; i < Window.getWindows().length; i++) {
            if (Window.getWindows()[i].isVisible()) {
                return Window.getWindows()[i];
            }
        }
        return null;
    }

    /**
     * Draws nLength characters, at least 4, from the letters alphabet. With special, one symbol is
     * inserted, for nLength + 1 characters in total. Each index is Math.round(nextDouble() *
     * length); its top value equals length and is mapped to the last character.
     */
    public static String createPassword(int nLength, boolean special) {
        if (nLength < 4) {
            nLength = 4;
        }
        SecureRandom random = new SecureRandom();
        String letters = "qw8er4MtzNuB5iV0oXpY1LaKsJ6HdGfgFhDjkSlA2yPxOcIvU7ZbT9RnEmW3Q";
        String symbols = "_-@+*!";
        String pass = "";
        String spass = "";

        int lenLetter = letters.length();
        int lenSymbols = symbols.length();
        int iChar = 0;
        // Insertion point for the symbol: round(r·(nLength−3)) + 1 lies in 1…nLength−2, so the
        // symbol is never first and has at least two characters after it. For nLength 4 the point
        // is 1 or 2.
        int iPos = (int) Math.round(random.nextDouble() * (nLength - 3)) + 1;

        int isChar = (int) Math.round(random.nextDouble() * lenSymbols);
        if (isChar == lenSymbols) {
            spass = symbols.substring(isChar - 1);
        } else {
            spass = symbols.substring(isChar, isChar + 1);
        }

        for (int i = 0; i < nLength; i++) {
            iChar = (int) Math.round(random.nextDouble() * lenLetter);
            if (iChar == lenLetter) {
                pass += letters.substring(iChar - 1);
            } else {
                pass += letters.substring(iChar, iChar + 1);
            }
        }
        // The symbol is drawn even when special is false, but inserted only when it is true.
        if (special) {
            pass = pass.substring(0, iPos) + spass + pass.substring(iPos);
        }
        return pass;
    }

    /**
     * Scales each 0–255 channel to 0…1 in RGBA order: Color(255, 128, 0) gives {1.0, about 0.502,
     * 0.0, 1.0}.
     */
    public static float[] getColorAsFloat(Color color) {
        float arr[] = new float[4];
        arr[0] = color.getRed() / 255f;
        arr[1] = color.getGreen() / 255f;
        arr[2] = color.getBlue() / 255f;
        arr[3] = color.getAlpha() / 255f;
        return arr;
    }

    /**
     * First strips leading zeros, then removes literal "_" and "%". Only after that do "?" and "*"
     * become "_" and "%", the wildcards of SQL LIKE, so only the user's "?" and "*" end up as
     * wildcards. Finally dots, dashes, brackets, backslashes, quotes, whitespace and the listed
     * symbols are deleted. Example: "Ethyl-acetate?*" gives "Ethylacetate_%".
     */
    public static String getFuzzySearchString(String searchString) {
        int i = 0;
        // The counter grows while the string shrinks: "007" gives "7", while "0000" gives "00".
        while (i < searchString.length() && searchString.charAt(0) == '0') {
            searchString = searchString.substring(1);
            i++;
        }
        searchString = searchString.replaceAll("\\_", "");
        searchString = searchString.replaceAll("\\%", "");
        searchString = searchString.replaceAll("\\?", "_");
        searchString = searchString.replaceAll("\\*", "%");
        String strReplace = "";
        searchString = searchString.replaceAll("\\.", strReplace);
        searchString = searchString.replaceAll("\\-", strReplace);
        searchString = searchString.replaceAll("\\]", strReplace);
        searchString = searchString.replaceAll("\\[", strReplace);
        searchString = searchString.replaceAll("\\\\", strReplace);
        searchString = searchString.replaceAll("\"", strReplace);
        searchString = searchString.replaceAll("[\\s,+(){}`´'$/<>~|€@#=]+", strReplace);
        return searchString;
    }

    /**
     * Splits on "|" and keeps each entry, plus its fuzzy form when that differs, joined with a
     * trailing "|". HashMap keys remove duplicates, so the order follows hash iteration, not the
     * input. Example: "a-b|ab" gives "a-b|ab|" or "ab|a-b|", and an empty string gives "|".
     */
    public static String getFuzzySynonymaList(String synonymaString) {
        String resultSynonyma = "";
        String[] synonymaList = synonymaString.split("\\|");
        HashMap<String, String> mergeMap = new HashMap<>();
        for (int i = 0; i < synonymaList.length; i++) {
            mergeMap.put(synonymaList[i], synonymaList[i]);
            String fuzzyString = JHelper.getFuzzySearchString(synonymaList[i]);
            if (!fuzzyString.equals(synonymaList[i])) {
                mergeMap.put(fuzzyString, fuzzyString);
            }
        }

        for (String s : mergeMap.keySet()) {
            resultSynonyma += s + "|";
        }
        return resultSynonyma;
    }

    public static double parseDouble(String valueStr) {
        return new NumberFromString(valueStr).parseDouble();
    }

}
