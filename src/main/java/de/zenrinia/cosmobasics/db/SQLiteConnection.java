package de.zenrinia.cosmobasics.db;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Holds one SQLite JDBC connection. The connection field is static, so every instance shares it,
 * and getCon returns whichever connection was opened or switched most recently.
 */
public class SQLiteConnection {

    // the connection to the database
    private static Connection con = null;

    // the path to the database
    private String dbFilePath = "";

    // the path the shared connection is currently open on
    private static String conFilePath = "";

    // auto commit mode for the connection
    private boolean autoCommit = true;

    public SQLiteConnection(String dbPath) {
        // A null or empty path falls back to the default database file.
        if (dbPath == null || dbPath.equals("")) {
            dbPath = SQLiteDBParams.COSMOQUICK_DATABASE_NAME;
        }
        this.dbFilePath = dbPath;

        // set up the con to the database
        init();
    }

    /**
     * Basic setup: will be executed when a new instance of the class is created
     */
    public void init() {
        // build connection path
        String conPath = SQLiteDBParams.JDBC_SQLITE + dbFilePath;
        //create a connection to the database and set auto commit
        try {
            // Loads the SQLite driver class before DriverManager is asked for the connection URL.
            Class.forName("org.sqlite.JDBC");
            con = DriverManager.getConnection(conPath);
            conFilePath = dbFilePath;
            con.setAutoCommit(this.autoCommit);
        } catch (Exception e) {
            System.out.println("JDBC Problem: Database is NOT open!");
            System.err.println(e.getClass().getName() + ": " + e.getMessage());
            // Any failure to open ends the process, so code after this point runs only with an
            // open connection.
            System.exit(0);
        }
        CbLog.getCbLogger("JDBC: Opened database successfully...");
    }

    /**
     * Reopens the shared connection only when the path differs from the current one. Passing the
     * same path does nothing while the shared connection is open on it. The path is stored only
     * after the new connection opens, so after a failed open the old connection and path remain.
     */
    public void checkConnectionByDBPath(String dbPath) {
        if (!dbFilePath.equals(dbPath) || !conFilePath.equals(dbPath)) {
            try {
                // build connection path
                String conPath = SQLiteDBParams.JDBC_SQLITE + dbPath;
                // create a connection to the database and set auto commit
                Connection c = DriverManager.getConnection(conPath);
                c.setAutoCommit(this.autoCommit);
                // close old connection once the new one is open
                Connection old = con;
                con = c;
                conFilePath = dbPath;
                this.dbFilePath = dbPath;
                old.close();
            } catch (SQLException ex) {
                CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
            }
        }
    }

    public Connection getCon() {
        return con;
    }
}
