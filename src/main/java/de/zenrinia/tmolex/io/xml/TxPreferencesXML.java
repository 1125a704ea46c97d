/*
 * Holds the element and attribute names that the TxPreferencesHandler parsers match against the
 * preference XML. It adds names for job, memory, export, project list and favorite settings to
 * those of the base class.
 */
package de.zenrinia.tmolex.io.xml;

import de.zenrinia.cosmobasics.io.xml.CbPreferencesXML;

public class TxPreferencesXML extends CbPreferencesXML {

    //nodes
    public static final String ATNODE_CHECK = "check";

    /**
     * These names are used as switch case labels in the handler, so each must stay a compile-time
     * constant.
     */
    public static final String NODE_ENERGY_CONVERGENCE = "EnergyConvergence";
    public static final String NODE_GRADIENT_NORM = "GradientNorm";
    //get memory settings
    public static final String NODE_MAX_MEMORY = "MaxMemoryVre";
    public static final String NODE_MAX_NO_OF_CYCLES = "MaxNoOfCycles";

    public static final String NODE_PHYSICAL_MEMORY_SIZE = "PhysicalMemorySize";

    public static final String NODE_PRINT_WITH_HYDROGEN = "ExportWithHydrogen";

    public static final String NODE_PROJECT_LIST = "ProjectList";
    public static final String NODE_PROJECT_LIST_ENTRY = "ProjectListEntry";
    public static final String NODE_SHOW_MEMORY_USAGE = "ShowMemoryUsage";

    public static final String NODE_FAV_FUNCTIONAL_LIST = "FavFunctionalList";
    public static final String NODE_FUNCTIONAL = "Functional";

    public static final String NODE_FAV_GRIDSIZE = "FavGridsize";
    public static final String NODE_FAV_DISPERSION = "FavDispersion";
}
