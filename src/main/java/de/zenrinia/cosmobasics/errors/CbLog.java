package de.zenrinia.cosmobasics.errors;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The program's logger. The three mains set it up with {@link #getCbLogger(String, String, String)}:
 * a log file and an error-log file in the application directory. Error records go to the error-log
 * file and to the current <code>System.err</code>, which the programs redirect into the system
 * error file that the error-log dialog shows. In test mode the output stays on the console.
 */
public class CbLog extends Logger {

    private static CbLog instance;
    private static CbLog errorLogger;
    private static final List<Handler> HANDLERS = new ArrayList<Handler>();
    private static boolean testing = false;

    private CbLog(String name) {
        super(name, null);
        setUseParentHandlers(false);
        setLevel(Level.ALL);
    }

    /**
     * Sets up the program's loggers: <code>dir/logName.log</code> for the log and
     * <code>dir/errLogName.log</code> for the error log.
     */
    public static synchronized CbLog getCbLogger(String dir, String logName, String errLogName) {
        CbLog log = getCbLogger(logName);
        Logger err = getErrorLogger();
        // The first program that sets up the files keeps them: a builder opened from TmoleX logs
        // into TmoleX's files.
        if (dir != null && HANDLERS.isEmpty()) {
            new File(dir).mkdirs();
            addFileHandler(log, dir + File.separator + logName + ".log");
            addFileHandler(err, dir + File.separator + errLogName + ".log");
        }
        return log;
    }

    /** Returns the program's logger, creating it under the given name on the first call. */
    public static synchronized CbLog getCbLogger(String name) {
        if (instance == null) {
            instance = new CbLog(name);
            instance.addHandler(new ConsoleErrHandler(Level.WARNING));
        }
        return instance;
    }

    public static synchronized CbLog getLogger() {
        return instance != null ? instance : getCbLogger(CbLog.class.getName());
    }

    public static synchronized CbLog getErrorLogger() {
        if (errorLogger == null) {
            errorLogger = new CbLog(CbLog.class.getName() + ".error");
            errorLogger.addHandler(new ConsoleErrHandler(Level.ALL));
        }
        return errorLogger;
    }

    public static String getStacktrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** Flushes and closes every log file. */
    public static synchronized void closeAll() {
        for (Handler h : HANDLERS) {
            h.flush();
            h.close();
            if (instance != null) {
                instance.removeHandler(h);
            }
            if (errorLogger != null) {
                errorLogger.removeHandler(h);
            }
        }
        HANDLERS.clear();
    }

    /** Test mode: no log files are written from now on, the output stays on the console. */
    public static synchronized void setTesting() {
        testing = true;
        closeAll();
        getLogger();
        for (Handler h : instance.getHandlers()) {
            h.setLevel(Level.ALL);
        }
    }

    private static void addFileHandler(Logger logger, String path) {
        if (testing) {
            return;
        }
        try {
            FileHandler fh = new FileHandler(path, true);
            fh.setFormatter(new SimpleFormatter());
            logger.addHandler(fh);
            HANDLERS.add(fh);
        } catch (IOException e) {
            System.err.println("Cannot open log file " + path + ": " + e.getMessage());
        }
    }

    /** Writes to whatever <code>System.err</code> is when a record is published. */
    private static class ConsoleErrHandler extends Handler {
        ConsoleErrHandler(Level level) {
            setLevel(level);
            setFormatter(new SimpleFormatter());
        }

        @Override
        public void publish(LogRecord record) {
            if (isLoggable(record)) {
                System.err.print(getFormatter().format(record));
            }
        }

        @Override
        public void flush() {
            System.err.flush();
        }

        @Override
        public void close() {
            flush();
        }
    }
}
