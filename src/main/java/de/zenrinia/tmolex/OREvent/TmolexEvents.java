/*
 * Integer event codes that are stored in ORDataChangedEvent with setEvent and read back with
 * getEvent, telling listeners what changed.
 */
package de.zenrinia.tmolex.OREvent;

public class TmolexEvents
{
    /**
     * Listeners match on these values alone, so a new code must differ from every existing one.
     * The numbers are not in declaration order, so never derive a code from its position.
     */
    public final static int MOLECULE_CHANGED = 1,
                            COORDINATES_CHANGED = 2,
                            BOND_CHANGED = 3,
                            SHOW_MOLECULE = 4,
                            FOCUS_CHANGED = 5,
                            UNITS_CHANGED = 6,
                            NEW = 7,
                            RESETPLUGINS = 18,
                            MOLECULE_FINISHED = 9,
                            BASIS_CHANGED = 10,
                            SETTINGS_CHANGED = 11,
                            SAVE_FILES = 13,
                            RESULTS_CHANGED = 14,
                            ORBITALS_GENERATED = 15,
                            JOBLIST_CHANGED = 16,
                            ACTJOB_CHANGED = 17,
                            SYMMETRY_CHANGED = 19,
                            PROJECT_CHANGED = 20,
                            PROJECTFILE_OPENED = 21,
                            OPENGRADVIEW = 22,
                            OPENVIBVIEW = 23,
                            OPEN3DVIEW = 24;   
}
