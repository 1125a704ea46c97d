package de.zenrinia.cosmobasics.db;

/**
 * Names shared by the connection and the query builders. The default file path is relative, so it
 * resolves against the working directory.
 */
public class SQLiteDBParams {

    /**
     * Connection String for SQLite DB
     */
    public static final String JDBC_SQLITE = "jdbc:sqlite:";
    
    /**
     * Location and name of the database file.
     */
    public static final String COSMOQUICK_DATABASE_NAME = "db/name_smiles.db";

    /**
     * Table which contains the Name / INCHI matches
     */
    public static final String TBL_NAME_INCHI = "name_inchi";
    
    /**
     * Table which contains the SMILES / INCHI matches
     */
    public static final String TBL_SMILES_INCHI = "smiles_inchi";

    /**
     * columns of name_inchi
     */
    public static final String TBL_NI_ID = "id";
    /**
     * Both tables use this same InChIKey column name, and the join queries rely on that.
     */
    public static final String TBL_NI_INCHIKEY = "InChIKey";
    public static final String TBL_NI_NAME = "name";

    /**
     * columns of smiles_inchi
     */
    public static final String TBL_SI_ID = "id";
    public static final String TBL_SI_SMILES = "SMILES";
    public static final String TBL_SI_INCHIKEY = "InChIKey";
}
