/*
 * Opens URLs, files, PDFs, spreadsheets and directories in outside applications. Each public
 * method first tries the shared java.awt.Desktop, creating it on first use. If that throws, a
 * fallback is chosen from the os.name property: a reflective or `open` call on Mac, the rundll32
 * FileProtocolHandler on Windows, or on other systems the first program from a fixed candidate
 * list that `which` can find. Failures are written to the error logger, and most paths also show a
 * message dialog. Only openPdf passes an exception back to its caller.
 */
package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class OpenHelper {

    /**
     * Shared by every method and created lazily. Desktop.getDesktop throws where the desktop is
     * unsupported or headless, and that sends the call into the method's fallback branch.
     */
    private static Desktop desktop;
    /**
     * Candidates are tried in array order and the first one `which` finds is started. Both
     * openBrowserWithUrl and openGIfWithFile use this list.
     */
    final static String[] browsers = {"konqueror", "google-chrome", "firefox",
        "opera", "epiphany", "konqueror", "conkeror",
        "midori", "kazehakase", "mozilla"};
    /**
     * PDF viewer candidates, searched in this order by openPdfNoDesktop on non-Mac, non-Windows
     * systems.
     */
    final static String[] allpdfViewer = {"acroread", "kpdf", "okular",
        "evince", "kghostview", "konqueror", "gv"};
    /**
     * Directory viewer candidates, searched in this order by showDirectoryNoDesktop.
     */
    final static String[] allfileViewer = {"dolphin", "konqueror", "nautilus"};
    /**
     * Spreadsheet opener candidates, searched in this order by openExcelWithFile.
     */
    final static String[] allExcelOpener = {
        "libreoffice",
        "oocalc",
        "gnumeric", "dolphin", "konqueror", "kspread"};

    /**
     * A malformed url makes the URI constructor throw URISyntaxException. That is caught like any
     * Desktop failure, so it also leads into the OS fallback.
     */
    public static void openBrowserWithUrl(String url) {
        try {
            if (desktop == null) {
                desktop = Desktop.getDesktop();
            }
            desktop.browse(new URI(url));
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);

            // The match is on a prefix, so values such as "Mac OS X" or "Windows 10" select these
            // branches.
            String osName = System.getProperty("os.name");
            try {
                if (osName.startsWith("Mac OS")) {
                    // Called through reflection so the class compiles without the Mac-only class.
                    // If the class or method is absent, the exception reaches the inner catch.
                    Class.forName("com.apple.eio.FileManager").getDeclaredMethod(
                            "openURL", new Class[]{String.class}).invoke(null,
                            new Object[]{url});
                } else if (osName.startsWith("Windows")) {
                    // Runtime.exec(String) splits this single command line on whitespace before
                    // starting rundll32.
                    Runtime.getRuntime().exec(
                            "rundll32 url.dll,FileProtocolHandler " + url);
                } else { //assume Unix or Linux
                    String browser = null;
                    // The `browser == null` guard runs `which` only until one candidate is found,
                    // so at most one browser is launched. `which` prints a path only for a program
                    // it finds, so reading any byte means the candidate exists.
                    for (String b : browsers) {
                        if (browser == null
                                && Runtime.getRuntime()
                                .exec(new String[]{"which", b})
                                .getInputStream().read() != -1) {
                            // The assignment inside the array records the chosen name, which also
                            // stops the later guard checks.
                            Runtime.getRuntime().exec(new String[]{browser = b, url});
                        }
                    }
                    // Throwing here routes "no candidate found" into the same catch as launch
                    // failures. The message lists every name that was tried.
                    if (browser == null) {
                        throw new Exception(Arrays.toString(browsers));
                    }
                }
            } catch (Exception es) {
                // When both Desktop and the fallback fail, the failure is logged and the user sees
                // the localized message followed by the url.
                CbLog.getErrorLogger().log(Level.WARNING, CbConfiguration.resBCbasics.getString("MESS_CANNOT_OPEN_WEBSITE") + "\n" + url, es.getMessage());
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_CANNOT_OPEN_WEBSITE") + "\n" + url);
            }
        }
    }

    /**
     * Uses the same Desktop-then-OS fallback and the browser list as openBrowserWithUrl. On
     * Unix-like systems it passes the file's absolute path. A fallback failure is only logged, and
     * no dialog is shown.
     */
    public static void openGIfWithFile(File file) {
        try {
            if (desktop == null) {
                desktop = Desktop.getDesktop();
            }
            desktop.open(file);
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);

            String osName = System.getProperty("os.name");
            try {
                if (osName.startsWith("Mac OS")) {
                    Class.forName("com.apple.eio.FileManager").getDeclaredMethod(
                            "openURL", new Class[]{String.class}).invoke(null,
                            new Object[]{file});
                } else if (osName.startsWith("Windows")) {
                    // The File is appended by its toString, which is its path as constructed.
                    Runtime.getRuntime().exec(
                            "rundll32 url.dll,FileProtocolHandler " + file);
                } else { //assume Unix or Linux
                    String browser = null;
                    for (String b : browsers) {
                        if (browser == null
                                && Runtime.getRuntime()
                                .exec(new String[]{"which", b})
                                .getInputStream().read() != -1) {
                            Runtime.getRuntime().exec(
                                    new String[]{browser = b, file.getAbsolutePath()});
                        }
                    }
                    if (browser == null) {
                        throw new Exception(Arrays.toString(browsers));
                    }
                }
            } catch (Exception es) {
                CbLog.getErrorLogger().log(Level.WARNING, es.getMessage(), es);
            }
        }
    }

    /**
     * open an Excel file.
     *
     * @param excelFile
     */
    public static void openExcelWithFile(File excelFile) {
        // A file that does not exist is skipped silently, with no message. Desktop.getDesktop
        // still runs first and can still throw into the fallback.
        try {
            if (desktop == null) {
                desktop = Desktop.getDesktop();
            }
            if (excelFile.exists()) {
                desktop.open(excelFile);
            }
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            String osName = System.getProperty("os.name");
            try {
                if (osName.startsWith("Mac OS")) {
                    // On Mac the `open` command receives the absolute path as a separate argument,
                    // so the path is not split on spaces.
                    Runtime.getRuntime().exec(new String[]{"open", excelFile.getAbsolutePath()});
                } else if (osName.startsWith("Windows")) {
                    // The absolute path is wrapped in quotes inside this single command string.
                    Runtime.getRuntime().exec(
                            "rundll32 url.dll,FileProtocolHandler \"" + excelFile.getAbsolutePath() + "\"");
                } else {
                    String excelOpen = null;
                    for (String b : allExcelOpener) {
                        if (excelOpen == null
                                && Runtime.getRuntime()
                                .exec(new String[]{"which", b})
                                .getInputStream().read() != -1) {
                            Runtime.getRuntime().exec(new String[]{excelOpen = b, excelFile.getAbsolutePath()});
                        }
                    }
                    if (excelOpen == null) {
                        throw new Exception(Arrays.toString(allExcelOpener));
                    }
                }
            } catch (Exception es) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                // The dialog reuses the MESS_CANNOT_OPEN_WEBSITE text, followed by the file's
                // absolute path.
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_CANNOT_OPEN_WEBSITE") + "\n" + excelFile.getAbsolutePath());
            }
        }
    }

    /**
     * A configured ADOBE path takes priority when it is non-blank and exists. Otherwise Desktop
     * opens the file, but only if it is a regular file. Any exception is logged, openPdfNoDesktop
     * is tried, and then the original exception is rethrown even if the fallback worked. If the
     * fallback fails, its own exception is thrown instead.
     */
    public static void openPdf(File file) throws Exception {
        try {
            // trim() rejects a path made only of spaces before the existence check runs.
            if (CbConfiguration.getADOBE_PATH() != null && CbConfiguration.getADOBE_PATH().trim().length() > 0 && new File(CbConfiguration.getADOBE_PATH()).exists()) {
                final String execString = CbConfiguration.getADOBE_PATH();
                List<String> myParams = new ArrayList<String>();
                myParams.add(execString);
                myParams.add(file.getAbsolutePath());
                // The executable and the PDF path are separate list entries, so neither is split
                // on spaces. start() returns without waiting for the viewer.
                ProcessBuilder pb = new ProcessBuilder(myParams);
                pb.start();
            } else {
                if (desktop == null) {
                    desktop = Desktop.getDesktop();
                }
                if (file.isFile()) {
                    desktop.open(file);
                } else {
                    // A missing file or a directory is reported here without any exception, so
                    // neither the fallback nor the rethrow happens.
                    CbLog.getErrorLogger().log(Level.WARNING, OpenHelper.class.getName() + ": " + CbConfiguration.resBCbasics.getString("MESS_FILE_NOT_FOUND") + " " + file.getPath());
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_FILE_NOT_FOUND") + "\n" + file.getPath());
                }
            }

        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            openPdfNoDesktop(file);
            throw e;
        }
    }

    private static void openPdfNoDesktop(File file) throws Exception {
        String osName = System.getProperty("os.name");
        try {
            String url = file.getAbsolutePath();
            // On Mac the path is passed as given, which may be relative. The other branches use
            // the absolute path.
            if (osName.startsWith("Mac OS")) {
                Runtime.getRuntime().exec(new String[]{"open", file.getPath()});
            } else if (osName.startsWith("Windows")) {
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
            } else {
                String pdfViewer = null;
                for (String b : allpdfViewer) {
                    if (pdfViewer == null
                            && Runtime.getRuntime()
                            .exec(new String[]{"which", b})
                            .getInputStream().read() != -1) {
                        Runtime.getRuntime().exec(new String[]{pdfViewer = b, url});
                    }
                }
                // Having no viewer is logged here and thrown, so the catch below shows the dialog
                // and rethrows.
                if (pdfViewer == null) {
                    CbLog.getErrorLogger().log(Level.WARNING, OpenHelper.class.getName() + ": " + Arrays.toString(allpdfViewer));
                    throw new Exception(Arrays.toString(allpdfViewer));
                }
            }
        } catch (Exception es) {
            CbLog.getErrorLogger().log(Level.WARNING, CbConfiguration.resBCbasics.getString("MESS_CANNOT_OPEN_PDF") + "\n" + file.getPath(), es.getMessage());
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_CANNOT_OPEN_PDF") + "\n" + file.getPath());
            // Rethrown so that openPdf's caller learns the fallback failed as well.
            throw es;
        }
    }

    /**
     * Only a directory is opened. A plain file or a missing path gives the file-not-found message.
     * No exception leaves this method.
     */
    public static void showDirectory(File file) {
        try {
            if (desktop == null) {
                desktop = Desktop.getDesktop();
            }
            if (file.isDirectory()) {
                desktop.open(file);
            } else {
                CbLog.getErrorLogger().log(Level.WARNING, OpenHelper.class.getName() + ": " + CbConfiguration.resBCbasics.getString("MESS_FILE_NOT_FOUND") + " " + file.getPath());
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_FILE_NOT_FOUND") + "\n" + file.getPath());
            }
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            // Falls back to the OS-specific viewer whenever Desktop creation or opening throws.
            showDirectoryNoDesktop(file);
        }
    }

    private static void showDirectoryNoDesktop(File file) {
        // A null file skips every launch attempt and only logs and shows the generic message.
        if (file != null) {
            String osName = System.getProperty("os.name");
            try {
                String url = file.getAbsolutePath();

                if (osName.startsWith("Mac OS")) {
                    Runtime.getRuntime().exec(new String[]{"open", file.getPath()});
                } else if (osName.startsWith("Windows")) {
                    Runtime.getRuntime().exec("rundll32 url.dll, FileProtocolHandler " + file.getPath());
                } else {
                    String fileViewer = null;
                    for (String b : allfileViewer) {
                        if (fileViewer == null
                                && Runtime.getRuntime()
                                .exec(new String[]{"which", b})
                                .getInputStream().read() != -1) {
                            // As with the other candidate loops, only the first viewer found by
                            // `which` is started, with the absolute path.
                            Runtime.getRuntime().exec(new String[]{fileViewer = b, url});
                        }
                    }
                    if (fileViewer == null) {
                        CbLog.getErrorLogger().log(Level.WARNING, OpenHelper.class.getName() + ": " + Arrays.toString(allfileViewer));
                        throw new Exception(Arrays.toString(allfileViewer));
                    }
                }
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_CANNOT_OPEN_FILEVIEWER") + "\n" + file.getPath());
            }
        } else {
            CbLog.getErrorLogger().log(Level.WARNING, OpenHelper.class.getName() + ": " + CbConfiguration.resBCbasics.getString("MESS_CANNOT_OPEN_FILEVIEWER"));
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_CANNOT_OPEN_FILEVIEWER") + "\n");
        }
    }
}
