package de.zenrinia.cosmobasics.db;

/**
 * Class which contains all queries to databases
 */
public class SQLiteQueries {

    /**
     * No results in the table
     */
    public static String NOT_FOUND = "false";

    /**
     * Return all entries from the name_inchi table
     */
    public static String QUERY_SELECT_ALL_NAMES
            = "SELECT * FROM " + SQLiteDBParams.TBL_NAME_INCHI + ";";
    /**
     * Return all entries from the table smiles_inchi
     */
    public static String QUERY_SELECT_ALL_SMILES
            = "SELECT * FROM " + SQLiteDBParams.TBL_SMILES_INCHI + ";";

    /**
     * Doubles single quotes so the value can be used inside a quoted SQL literal.
     */
    private static String escapeQuotes(String value) {
        // Doubling quotes keeps the literal closed, e.g. it's becomes it''s. A null input returns
        // null, which then concatenates as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Check if any values for this smiley = INCHIKEY are in the smiles_inchi table
     *
     * @param strSmiley
     * @return the query for this smiley
     */
    public static String querySearchSmiley(String strSmiley) {

        String qSearchQuery = "SELECT * FROM " + SQLiteDBParams.TBL_SMILES_INCHI + " WHERE SMILES = '" + escapeQuotes(strSmiley) + "';";
        return qSearchQuery;
    }

    /**
     * Search smiley with INCHIKEY
     *
     * @param strInChiKey
     * @return SMILES of INCHIKEY
     */
    public static String querySearchSmileyFromInChiKey(String strInChiKey) {

        String qSearchQuery = "SELECT * FROM " + SQLiteDBParams.TBL_SMILES_INCHI + " WHERE " + SQLiteDBParams.TBL_SI_INCHIKEY + " = '" + escapeQuotes(strInChiKey) + "';";
        return qSearchQuery;
    }

    /**
     * Search smiley and INCHIKEY to a name
     *
     * @param strName
     * @return querystring
     */
    public static String querySearchSmileyInChiKeyByName(String strName) {

        // Joins the two tables on InChIKey. Grouping by the key gives one row per InChIKey even
        // when several SMILES share it.
        String qSearchQuery = "SELECT ni." + SQLiteDBParams.TBL_NI_NAME + ", si." + SQLiteDBParams.TBL_SI_SMILES + ", ni." + SQLiteDBParams.TBL_NI_INCHIKEY
                + " FROM " + SQLiteDBParams.TBL_NAME_INCHI + " AS ni, " + SQLiteDBParams.TBL_SMILES_INCHI
                + " AS si "
                + " WHERE ni." + SQLiteDBParams.TBL_NI_NAME + " = '" + escapeQuotes(strName) + "'"
                + " AND ni." + SQLiteDBParams.TBL_NI_INCHIKEY + " = si." + SQLiteDBParams.TBL_SI_INCHIKEY
                + " GROUP BY ni." + SQLiteDBParams.TBL_NI_INCHIKEY;
        return qSearchQuery;
    }

    /**
     * Search name, smiley and inchikey by inchikey
     *
     * @param strInChiKey
     * @return querystring
     */
    public static String querySearchNameByInChiKey(String strInChiKey) {

        // Orders by name id and keeps one row, so the lowest id wins when a key has several names.
        String qSearchQuery = "SELECT ni." + SQLiteDBParams.TBL_NI_ID + ", ni." + SQLiteDBParams.TBL_NI_NAME + ", ni." + SQLiteDBParams.TBL_NI_INCHIKEY + ", si." + SQLiteDBParams.TBL_SI_SMILES
                + " FROM " + SQLiteDBParams.TBL_NAME_INCHI + " AS ni, " + SQLiteDBParams.TBL_SMILES_INCHI
                + " AS si "
                + " WHERE ni." + SQLiteDBParams.TBL_NI_INCHIKEY + " = '" + escapeQuotes(strInChiKey) + "'"
                + " AND ni." + SQLiteDBParams.TBL_NI_INCHIKEY + " = si." + SQLiteDBParams.TBL_SI_INCHIKEY
                + " ORDER BY ni." + SQLiteDBParams.TBL_NI_ID + " ASC "
                + " LIMIT 1";
        return qSearchQuery;
    }

    /**
     * Uses a ? placeholder at index 1, which the caller binds with the name on a prepared
     * statement.
     */
    public static String querySearchInChiKeyByName() {

        String qSearchQuery = "SELECT ni." + SQLiteDBParams.TBL_NI_NAME + ", ni." + SQLiteDBParams.TBL_NI_INCHIKEY
                + " FROM " + SQLiteDBParams.TBL_NAME_INCHI + " AS ni "
                + " WHERE ni." + SQLiteDBParams.TBL_NI_NAME + " =?";
        return qSearchQuery;
    }

    /**
     * The key is bound at placeholder index 1. Grouping by id gives one row per stored SMILES
     * entry.
     */
    public static String querySearchSmilesByInChiKey() {

        String qSearchQuery = "SELECT si." + SQLiteDBParams.TBL_SI_SMILES
                + " FROM " + SQLiteDBParams.TBL_SMILES_INCHI + " AS si "
                + " WHERE si." + SQLiteDBParams.TBL_SI_INCHIKEY + " =?"
                + " GROUP BY si." + SQLiteDBParams.TBL_SI_ID;
        return qSearchQuery;
    }

    public static String querySearchNameOnlyByInChiKey(String strInChiKey) {

        String qSearchQuery = "SELECT ni." + SQLiteDBParams.TBL_NI_ID + ", ni." + SQLiteDBParams.TBL_NI_NAME
                + " FROM " + SQLiteDBParams.TBL_NAME_INCHI + " AS ni"
                + " WHERE ni." + SQLiteDBParams.TBL_NI_INCHIKEY + " = '" + escapeQuotes(strInChiKey) + "'"
                + " ORDER BY ni." + SQLiteDBParams.TBL_NI_ID + " ASC "
                + " LIMIT 1";
        return qSearchQuery;
    }

    public static String queryAutocomplitionListByName(String strName, final int limit) {

        // This is a substring match, so "eth" finds any name containing it. Shortest names come
        // first, which puts exact and near-exact hits at the top. The characters % and _ in
        // strName still act as LIKE wildcards.
        String qSearchQuery = "SELECT DISTINCT name FROM " + SQLiteDBParams.TBL_NAME_INCHI + " WHERE " + SQLiteDBParams.TBL_NI_NAME + " LIKE '%" + escapeQuotes(strName) + "%'"  
                + " ORDER BY " + "length(" + SQLiteDBParams.TBL_NI_NAME + ")"
                + " ASC LIMIT " + limit
                + "";

        return qSearchQuery;
    }
}
