/*
 * Keeps two JVMs from opening the same project directory at once by writing a lock file named
 * after the current user and process into it, then scanning the directory for any other file whose
 * name matches the lock-file pattern. getLock builds an instance and calls lock(); on failure
 * informUser shows a dialog and, when the foreign file's user and host equal the current ones,
 * lets the user delete that file, then retries recursively. The file name, message text, user and
 * process id are computed once per class load and shared by all instances, and the host name is a
 * lazily filled static cache. lock() writes its own file before calling isMyLock, which stores the
 * first foreign file and its first three lines in instance fields that informUser reads
 * afterwards.
 */
package de.zenrinia.cosmobasics.model;

import static de.zenrinia.cosmobasics.constants.CbConfiguration.isTesting;
import static de.zenrinia.cosmobasics.constants.CbConfiguration.resBCbasics;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;

import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Class which represents the lock of a project. Locks are represented by a
 * temporary file in the project directory. If another such file is found the
 * project and therefore the containing directory is considered as locked. The
 * user, host and JVM which own the lock are also written into the file. The
 * own lock file is deleted when the JVM exits.
 *
 */
public class CbProjectDirectoryLock {

    private static final String FILENAME_ORIG = resBCbasics.getString("FN_PROJECT_LOCKED_FILE"); //$NON-NLS-1$
    private static final String MESSAGE_ORIG = resBCbasics.getString("MESS_USER_HAS_ALREADY_OPENED"); //$NON-NLS-1$
    private static final String FILENAME_EXTENTION = resBCbasics.getString("EXT_TMP"); //$NON-NLS-1$
    /**
     * Text of the file-name pattern before its first '{' placeholder, used to recognise lock files
     * of any user and process; the pattern must contain a '{' or substring throws during class
     * initialisation.
     */
    private static final String FILENAME_PREFIX = FILENAME_ORIG.substring(0, FILENAME_ORIG.indexOf('{'));

    private static final String USER = System.getProperty("user.name");

    private static final String NAME_OF_JVM = ManagementFactory.getRuntimeMXBean().getName();
    /**
     * Text of the runtime name before its first '@', or the whole name if there is none.
     */
    private static final String PROCESS_ID = NAME_OF_JVM.split("@")[0];
    /**
     * Pattern filled with user as {0} and process id as {1}, so two JVMs of the same user write
     * differently named files in one directory.
     */
    private static final String FILENAME = MessageFormat.format(FILENAME_ORIG, USER, PROCESS_ID)
            + FILENAME_EXTENTION;
    /**
     * Filled with a quote character as {0}, the user as {1} and the lock-file name as {2}; written
     * as the first line of the lock file, where another session reads it back as its error
     * message.
     */
    private static final String FORMATTED_MESSAGE = MessageFormat.format(MESSAGE_ORIG, '\'', USER, FILENAME);

    /**
     * Static cache shared by all instances; it stays null when lookup fails, so each later call
     * retries the lookup.
     */
    private static String hostName = null;

    private File lockFile;
    /**
     * First other lock file found by isMyLock; informUser deletes it when the user chooses to
     * unlock.
     */
    private File foreignLock;
    /**
     * Set from the first line of a foreign lock file, and only when that file has at least three
     * lines.
     */
    private String errorMessage;
    private final String projectDirectory;
    private final String projectName;
    private String lockFileUser;
    private String lockFileHostName;

    public CbProjectDirectoryLock(File projectDirectory) {
        this(projectDirectory.getAbsolutePath(), projectDirectory.getName());
    }

    public CbProjectDirectoryLock(String projectDirectory, String projectName) {
        this.projectDirectory = projectDirectory;
        this.projectName = projectName;
    }

    /**
     * Returns the lock once acquired, or empty when the directory is null or the user does not
     * unlock; it may show modal dialogs on the way.
     */
    public static Optional<CbProjectDirectoryLock> getLock(File projectDirectory) {
        if (projectDirectory == null) {
            CbLog.getErrorLogger().log(Level.WARNING, "Illegal argument projectDirectory is null"); //$NON-NLS-1$
            return Optional.empty();
        }
        CbProjectDirectoryLock lock = new CbProjectDirectoryLock(projectDirectory);
        return tryToSetLock(lock, projectDirectory);
    }

    private static Optional<CbProjectDirectoryLock> tryToSetLock(CbProjectDirectoryLock lock, File projectDirectory) {
        // A false result can still leave this JVM's own file written, because lock() writes before
        // it scans; informUser removes it.
        if (lock.lock()) {
            return Optional.of(lock);
        }
        // Cannot create the lock, ask the user if the project should be opened
        // anyway.
        return informUser(lock, projectDirectory);
    }

    private static Optional<CbProjectDirectoryLock> informUser(CbProjectDirectoryLock lock, File projectDirectory) {
        // Must run while the fields read from the foreign file are still set; a foreign file with
        // fewer than three lines leaves user and host null, so the comparison fails and the unlock
        // button stays disabled.
        boolean sameUser = lock.sameUserAndHostName(lock);
        // Removes this JVM's own file so that a declined open leaves nothing behind; a retry
        // writes it again.
        lock.unLock();

        String project = createProjectString(projectDirectory);
        CbLog.getErrorLogger().log(Level.WARNING, "{0}{1}", new Object[] { project, lock.getErrorMessage() }); //$NON-NLS-1$

        // Wrapped in HTML with a fixed body width so the option pane wraps the long text instead
        // of widening.
        Object message = "<html><body style='width: 400px;'><p>" + project + "</p><br/>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "<p style='font-weight: bold'>" + lock.getErrorMessage() + "</p><br/>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        message = message + "<p>" + resBCbasics.getString("MESS_ADDITIONAL_INFO") + "</p>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Both texts show the user and host read from the foreign file; the other-user text also
        // names the current user and the current machine's host name.
        if (sameUser) {
            message = message + "<p> <span style='font-weight: bold'>" + lock.getLockFileUser() + "</span> " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + resBCbasics.getString("MESS_MATCHES_YOUR") + "</p>" + "<p> <span style='font-weight: bold'>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
                    + lock.getLockFileHostName() + "</span> " + resBCbasics.getString("MESS_MATCHES_YOUR_MACHINE") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + "</p><br/>" + "<p>" + resBCbasics.getString("MESS_IF_YOU_HAVE_LOCKED") + "</p><br/>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            message = message + "<p> <span style='font-weight: bold'>" + lock.getLockFileUser() + "</span> " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + MessageFormat.format(resBCbasics.getString("MESS_LOCKED_THIS_PROJECT"), USER) + "</p>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + "<p> <span style='font-weight: bold'>" + lock.getLockFileHostName() + "</span> " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                    + MessageFormat.format(resBCbasics.getString("MESS_WAS_USED_AND"), lock.getHostName()) + "</p>" //$NON-NLS-1$ //$NON-NLS-2$
                    + "<br/>" + "<p>" + MessageFormat.format(resBCbasics.getString("MESS_PLEASE_ASK"), lock.getLockFileUser()) //$NON-NLS-1$ //$NON-NLS-2$
                    + "</p><br/>"; //$NON-NLS-1$
        }
        message = message + "</body></html>"; //$NON-NLS-1$
        // default button title
        final CbButton yesOption = new CbButton(resBCbasics.getString("BTN_CLOSE")); //$NON-NLS-1$
        // Assumes the button's grandparent is the JOptionPane; setting the button as the pane's
        // value makes showOptionDialog return its index in the options array, 0 for close and 1
        // for unlock.
        yesOption.addActionListener(event -> {
            JOptionPane pane = (JOptionPane) ((CbButton) event.getSource()).getParent().getParent();
            pane.setValue(yesOption);
        });
        // unlock project
        final String noOption = resBCbasics.getString("BTN_UNLOCK_PROJECT"); //$NON-NLS-1$
        final CbButton noButton = new CbButton(noOption);
        noButton.addActionListener(event -> {
            JOptionPane pane = (JOptionPane) ((CbButton) event.getSource()).getParent().getParent();
            pane.setValue(noButton);
        });
        // Unlocking is offered only when both user and host of the foreign file match this
        // session.
        noButton.setEnabled(sameUser);
        // Stays 0 if the dialog cannot be shown, and closing the dialog returns -1, so both end in
        // an empty result.
        int userOption = 0;

        // option index 1 is the unlock button
        if (isTesting && sameUser) {
            // In test runs with matching user and host, the dialog is skipped and unlocking is
            // taken as chosen.
            userOption = 1;
        } else {
            try {
                userOption = JOptionPane.showOptionDialog(ErrorInformationFrame.getInstance(), message,
                        resBCbasics.getString("DT_WARNING"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, //$NON-NLS-1$
                        null, new Object[] { yesOption, noButton }, yesOption);
            } catch (HeadlessException e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }

        if (userOption == 1) {
            try {
                if (lock.foreignLock != null) {
                    if (lock.foreignLock.exists()) {
                        // File.delete gives only a boolean, so on failure Files.delete is tried to
                        // get an exception with a reason; NoSuchFileException means the file
                        // vanished meanwhile and is only logged.
                        if (!lock.foreignLock.delete()) {
                            CbLog.getErrorLogger().log(Level.WARNING,
                                    resBCbasics.getString("MESS_UNABLE_TO_DELETE"), lock.foreignLock.getParent()); //$NON-NLS-1$
                            try {
                                Files.delete(lock.foreignLock.toPath());
                            } catch (NoSuchFileException e) {
                                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                            } catch (IOException | SecurityException e) {
                                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                                try {
                                    JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
                                            MessageFormat.format(resBCbasics.getString("MESS_UNABLE_TO_DELETE"), //$NON-NLS-1$
                                                    lock.foreignLock.getParent()),
                                            resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
                                } catch (HeadlessException he) {
                                    CbLog.getErrorLogger().log(Level.WARNING, he.getMessage(), he);
                                }
                            }
                        }
                    }
                }
            } catch (SecurityException e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
            // Writes the own file again and rescans; if the foreign file is still there, the
            // dialog reappears, so this repeats as long as the user keeps choosing unlock.
            return tryToSetLock(lock, projectDirectory);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Falls back to the bare directory name when the absolute path is refused by a security
     * manager, and to an empty string on null.
     */
    private static String createProjectString(File projectDirectory) {
        String project;
        try {
            project = projectDirectory.getAbsolutePath();
        } catch (SecurityException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            project = projectDirectory.getName();
        }
        if (project == null) {
            project = ""; //$NON-NLS-1$
        }
        return project;
    }

    /**
     * Default text used when no foreign file was read, for example when writing failed or the
     * foreign file had fewer than three lines.
     */
    private String getErrorMessage() {
        if (errorMessage == null) {
            return MessageFormat.format(resBCbasics.getString("MESS_USER_HAS_ALREADY_OPENED_DEFAULT"), FILENAME_PREFIX); //$NON-NLS-1$
        }
        return errorMessage;
    }

    /**
     * If a lock was set by the current JVM true is returned otherwise false
     *
     * @return true if lock was created
     */
    public boolean lock() {
        // Starts as the write outcome and, after a successful write, is replaced by the result of
        // scanning for foreign locks.
        boolean result;
        List<String> lines = createLockFileContent();
        try {
            if (projectDirectory != null) {
                // Default write options create or truncate the file, so a retry overwrites this
                // JVM's own earlier file.
                Path lockPath = Files.write(Paths.get(projectDirectory, FILENAME), lines);
                lockFile = lockPath.toFile();
                // Removes the file at normal JVM exit even when unLock is never called.
                lockFile.deleteOnExit();
                result = true;
            } else {
                result = false;
                try {
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
                            resBCbasics.getString("MESS_PROJECT_DIRECTORY_DOES_NOT_EXIST"), //$NON-NLS-1$
                            resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
                } catch (HeadlessException e) {
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                }
                CbLog.getErrorLogger().log(Level.WARNING,
                        resBCbasics.getString("MESS_PROJECT_DIRECTORY_DOES_NOT_EXIST")); //$NON-NLS-1$
            }
        } catch (NoSuchFileException e) {
            try {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
                        resBCbasics.getString("MESS_PROJECT_DIRECTORY_DOES_NOT_EXIST"), //$NON-NLS-1$
                        resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
            } catch (HeadlessException he) {
                CbLog.getErrorLogger().log(Level.WARNING, he.getMessage(), he);
            }
            result = false;
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage() + " " //$NON-NLS-1$
                    + resBCbasics.getString("MESS_PROJECT_DIRECTORY_DOES_NOT_EXIST"), e); //$NON-NLS-1$
        } catch (IOException | InvalidPathException | SecurityException | UnsupportedOperationException e) {
            result = false;
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
        if (!result) {
            CbLog.getErrorLogger().log(Level.WARNING, resBCbasics.getString("MESS_UNABLE_TO_CREATE"), //$NON-NLS-1$
                    projectDirectory == null ? projectName : projectDirectory);
            try {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
                        "<html><body style='width: 400px;'><p>" //$NON-NLS-1$
                                + MessageFormat.format(resBCbasics.getString("MESS_UNABLE_TO_CREATE"), //$NON-NLS-1$
                                        projectDirectory == null ? projectName : projectDirectory)
                                + "</p></body></html>", //$NON-NLS-1$
                        resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
            } catch (HeadlessException e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        } else {
            // Own file is in place; false here means another lock file was found, with its details
            // stored in the fields.
            result = isMyLock(lockFile);
        }
        return result;
    }

    /**
     * isMyLock reads message, user and host by index 0 to 2, so this order must stay.
     */
    private List<String> createLockFileContent() {
        List<String> lines = new ArrayList<>();
        lines.add(FORMATTED_MESSAGE);
        lines.add(USER);
        // The second getHostName call reads the cache when the first lookup succeeded.
        lines.add(getHostName() == null ? resBCbasics.getString("MESS_UNKNOWN") : getHostName()); //$NON-NLS-1$
        lines.add(PROCESS_ID);
        lines.add(NAME_OF_JVM);
        return lines;
    }

    private String getHostName() {
        if (hostName == null) {
            InetAddress localHost = getAddressOfLocalHost();
            hostName = localHost == null ? null : localHost.getHostName();
        }
        return hostName;
    }

    private InetAddress getAddressOfLocalHost() {
        InetAddress localMachine = null;
        try {
            localMachine = InetAddress.getLocalHost();
        } catch (UnknownHostException | SecurityException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return localMachine;
    }

    /**
     * Returns null instead of throwing when the name cannot be resolved or lookup is refused.
     */
    private InetAddress[] getAllIPAresses(String hostName) {
        InetAddress[] IPAddresses = null;
        try {
            IPAddresses = InetAddress.getAllByName(hostName);
        } catch (UnknownHostException | SecurityException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return IPAddresses;
    }

    /**
     * Returns true when the file is gone afterwards or never existed, false on an I/O error or if
     * it is still present.
     */
    public boolean unLock() {
        boolean result = false;
        Path lockFilePath;
        if (lockFile == null) {
            if (projectDirectory == null) {
                CbLog.getErrorLogger().log(Level.WARNING, resBCbasics.getString("MESS_UNABLE_TO_DELETE"), projectName); //$NON-NLS-1$
                return result;
            } else {
                // Same path lock() writes to, so an instance whose lock() failed before setting
                // lockFile can still remove its file.
                lockFilePath = Paths.get(projectDirectory, FILENAME);
            }
        } else {
            lockFilePath = lockFile.toPath();
        }
        try {
            Files.deleteIfExists(lockFilePath);
            result = true;
            // Checked again after deletion, because a file that still exists after deleteIfExists
            // counts as a failed unlock.
            if (Files.exists(lockFilePath)) {
                CbLog.getErrorLogger().log(Level.WARNING, resBCbasics.getString("MESS_UNABLE_TO_DELETE"), //$NON-NLS-1$
                        lockFilePath.getParent());
                result = false;
            }
        } catch (NoSuchFileException e) {
            result = true;
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        } catch (DirectoryNotEmptyException e) {
            result = false;
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        } catch (IOException | SecurityException e) {
            result = false;
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Any matching file in the same directory other than the own file counts as a foreign lock.
     * Names are lowercased before comparison with the unchanged prefix and extension. Example: two
     * JVMs of one user with process ids 100 and 200; the second writes its file, finds the first
     * one's file and returns false.
     */
    private boolean isMyLock(File lockFile) {
        boolean result = true;
        if (lockFile == null) {
            result = false;
        } else {
            try {
                for (File fileEntry : lockFile.getParentFile()
                        .listFiles((dir, name) -> (dir.equals(lockFile.getParentFile())
                                && name.toLowerCase().endsWith(FILENAME_EXTENTION)
                                && name.toLowerCase().startsWith(FILENAME_PREFIX)))) {
                    // The first foreign entry ends the scan; which one comes first depends on
                    // listFiles, whose order is not specified.
                    if (!lockFile.equals(fileEntry)) {
                        List<String> lines = Files.readAllLines(fileEntry.toPath());
                        // A shorter file still counts as foreign, but leaves the text fields
                        // unchanged.
                        if (lines.size() >= 3) {
                            errorMessage = lines.get(0);
                            lockFileUser = lines.get(1);
                            lockFileHostName = lines.get(2);
                        }
                        foreignLock = fileEntry;
                        result = false;
                        break;
                    }
                }
            } catch (IOException | IndexOutOfBoundsException e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                result = false;
            }
        }
        return result;
    }

    private String getLockFileUser() {
        return lockFileUser;
    }

    private String getLockFileHostName() {
        return lockFileHostName;
    }

    /**
     * Appending "" turns a null user or host into the text "null", while a null field from the
     * foreign file never matches; the only caller passes this same instance.
     */
    private boolean sameUserAndHostName(CbProjectDirectoryLock lock) {
        return (USER + "").equals(lock.lockFileUser) && ((lock.getHostName() + "")).equals(lock.lockFileHostName); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
