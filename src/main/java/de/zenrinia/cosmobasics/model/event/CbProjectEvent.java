/*
 * Event passed to CbProjectListener implementations, carrying a source object, an integer type
 * code and optional project and job references. The source and its null check come from
 * EventObject; the type is fixed by the constructor, while project and job may be attached later
 * through setters. The int constants form the catalogue of type codes, grouped by blank lines, and
 * getTypeAsString turns a code back into the matching constant name through a switch on literal
 * values. A code with no case, including the default 0, yields an empty string.
 */
package de.zenrinia.cosmobasics.model.event;

import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.model.CbProject;

import java.util.EventObject;

public class CbProjectEvent extends EventObject {

    /**
     * Type code; it holds 0 when the one-argument constructor is used, and no constant has that
     * value. Because it is protected, subclasses may read or change it directly.
     */
    protected int eventType;

    /**
     * Codes must stay unique across every group, because listeners receive only this int from
     * getType and tell events apart by it alone.
     */
    public static final int NEW_PROJECT = 1;
    public static final int CHANGE_PROJECT = 2;
    public static final int PROJECT_ACTIVATED = 3;
    public static final int PROJECT_DELETED = 4;
    public static final int PROJECTFILE_OPEN_SUCCESS = 5;// after successful read of project file
    public static final int ALL_PROJECTS_REMOVED = 6;
    public static final int PROJECT_REPLACED = 7;
    public static final int ALL_PROJECT_POSITIONS_CHANGED = 8;
    public static final int ALL_JOB_POSITIONS_CHANGED = 9;

    public static final int NEW_JOB = 10;
    public static final int CHANGE_JOB = 11;
    public static final int DELETE_JOB = 12;
    public static final int JOB_START = 13; // after job startet
    public static final int JOB_KILLED = 14; // after job killed
    public static final int JOB_FINISHED = 15; // after job run ready
    public static final int JOB_REPLACED = 16;
    public static final int SHOW_JOB_STATUS = 17;
    public static final int SAVE_JOB = 18;
    /**
     * Value 19 is not used, so the numbering jumps from 18 to 20.
     */
    public static final int COPYING_JOB = 20;
    public static final int RENAME_JOB = 21;
    public static final int STATUS_CHANGED = 22;
    public static final int CHILD_JOB_START = 23;

    public static final int BATCH_JOB_FINISHED = 24; // after all single jobs from Batchjob are finished
    public static final int REPLACE_MULTIPLE_JOB = 25;
    public static final int PROGRESS_CHANGED = 26;
    public static final int NO_OF_CPUS_REDUCED = 27;
    /**
     * Values 28 to 30 and 33 are skipped here.
     */
    public static final int CONTROLFILE_OPEN_SUCCESS = 31;
    public static final int COORDFILE_OPEN_SUCCESS = 32;
    public static final int READY_TO_RUN = 34;

    /**
     * Value 35 is skipped.
     */
    public static final int CREATE_NEW_TEMP_JOB = 36;
    public static final int ACTIVATED_CHANGED = 37;

    /**
     * Values 38 and 39 are skipped.
     */
    public static final int NEW_JOBDEFINITION = 40;
    public static final int NEW_MOLECULESET = 41;
    public static final int CHANGE_MOLCULESET = 42;
    public static final int MOLECULESET_DELETED = 43;
    public static final int NEW_MOLECULE = 44;
    public static final int ALL_MOLECULESETS_DELETED = 45;
    public static final int NEW_STEP = 46;
    public static final int STEP_CHANGED = 47;
    public static final int STEP_DELETED = 48;

    /**
     * Values 49 to 55 follow on without gaps.
     */
    public static final int ACTIVATE_JOBDEFINITION = 49;
    public static final int ACTIVATE_MOLECULESET = 50;
    public static final int ACTIVATE_BATCH_MOLECULES_TABLE = 51;
    public static final int ACTIVATE_RESULTSUMMARY = 52;
    public static final int ACTIVATE_IMAGE = 53;
    public static final int ACTIVATE_SINGLE_JOB = 54;
    public static final int ACTIVATE_BATCH_JOB = 55;

    /**
     * Values 56 to 59 are skipped.
     */
    public static final int JOB_ADDED = 60;
    public static final int JOB_REMOVED = 61;
    public static final int JOB_SEL_CHANGED = 62;

    public static final int OPEN_RESULTS = 63;
    public static final int JOBS_CLEAR = 64;
    public static final int COMPOUNDLIST_CHANGED = 65;
    public static final int SPECIAL_COMPOUNDLIST_CHANGED = 66;
    public static final int GENERAL_SETTINGS_CHANGED = 67;
    public static final int ACTIVE_NEW_JOB = 68;
    public static final int ACTIVE_FILE_REMOVED = 69;
    public static final int SCREENING_JOB_CHANGED = 70;
    public static final int ADD_FILE_WINDOW = 71;

    /**
     * Values 72 to 99 are skipped, so this last group starts at 100.
     */
    public static final int JOBTEMPLATES_CHANGED = 100;
    public static final int BATCH_JOB_RESET = 101;
    public static final int JOB_COPYING = 102;

    /**
     * Optional context: the project is set by the three-argument constructor or setProject, and
     * the job only by setJob, so either may be null when a listener reads it.
     */
    protected CbProject project;
    protected CbJob job;

    /**
     * Creates a new instance of CbProjectEvent
     */
    public CbProjectEvent(Object object) {
        // eventType keeps its default 0, so getType returns 0 and getTypeAsString returns an empty
        // string for events built this way.
        super(object);
    }

    /**
     * EventObject throws IllegalArgumentException for a null source, so every constructor here
     * needs a non-null object.
     */
    public CbProjectEvent(Object object, int type) {
        super(object);
        this.eventType = type;
    }

    /**
     * Delegates to the two-argument constructor, which sets source and type, then stores the
     * project; the job still stays null.
     */
    public CbProjectEvent(CbProject project, Object object, int type) {
        this(object, type);
        this.project = project;
    }

    /**
     * Returns the raw code; compare it with the constants above rather than with the output of
     * getTypeAsString.
     */
    public int getType() {
        return eventType;
    }

    public CbProject getProject() {
        return project;
    }

    /**
     * Replaces the project reference on an existing event, so any listener holding the same event
     * object sees the change.
     */
    public void setProject(CbProject project) {
        this.project = project;
    }

    public CbJob getJob() {
        return job;
    }

    /**
     * No constructor takes a job, so this setter is the only way to attach one.
     */
    public void setJob(CbJob job) {
        this.job = job;
    }

    /**
     * Maps eventType to the name of its constant, so 13 gives "JOB_START" and 62 gives
     * "JOB_SEL_CHANGED"; any code without a case leaves name as the empty string it starts with.
     */
    public String getTypeAsString() {
        String name = "";
        if (name.isEmpty()){
            // The cases use literal numbers instead of the constants, so adding or renumbering a
            // constant needs a matching case edited here by hand, or the new code maps to an empty
            // string.
            switch (eventType){
                // Each case block sets name, and the break after the block ends the switch, so
                // exactly one name is chosen.
                case 1: {
                    name = "NEW_PROJECT";
                }
                break;
                case 2: {
                    name = "CHANGE_PROJECT";
                }
                break;
                case 3: {
                    name = "PROJECT_ACTIVATED";
                }
                break;
                case 4: {
                    name = "PROJECT_DELETED";
                }
                break;
                case 5: {
                    name = "PROJECTFILE_OPEN_SUCCESS";
                }
                break;
                case 6: {
                    name = "ALL_PROJECTS_REMOVED";
                }
                break;
                case 7: {
                    name = "PROJECT_REPLACED";
                }
                break;
                case 8: {
                    name =  "ALL_PROJECT_POSITIONS_CHANGED";
                }
                break;
                case 9: {
                    name =  "ALL_JOB_POSITIONS_CHANGED";
                }
                break;
                case 10: {
                    name =  "NEW_JOB";
                }
                break;
                case 11: {
                    name =  "CHANGE_JOB";
                }
                break;
                case 12: {
                    name =  "DELETE_JOB";
                }
                break;
                case 13: {
                    name =  "JOB_START";
                }
                break;
                case 14: {
                    name =  "JOB_KILLED";
                }
                break;
                case 15: {
                    name =  "JOB_FINISHED";
                }
                break;
                case 16: {
                    name =  "JOB_REPLACED";
                }
                break;
                case 17: {
                    name =  "SHOW_JOB_STATUS";
                }
                break;
                case 18: {
                    name =  "SAVE_JOB";
                }
                break;
                // There is no case 19, matching the gap in the constants.
                case 20: {
                    name = "COPYING_JOB";
                }
                break;
                case 21: {
                    name = "RENAME_JOB";
                }
                break;
                case 22: {
                    name = "STATUS_CHANGED";
                }
                break;
                case 23: {
                    name = "CHILD_JOB_START";
                }
                break;
                case 24: {
                    name = "BATCH_JOB_FINISHED";
                }
                break;
                case 25: {
                    name = "REPLACE_MULTIPLE_JOB";
                }
                break;
                case 26: {
                    name = "PROGRESS_CHANGED";
                }
                break;
                case 27: {
                    name = "NO_OF_CPUS_REDUCED";
                }
                break;
                // The cases jump from 27 to 31, as the constants do.
                case 31: {
                    name =  "CONTROLFILE_OPEN_SUCCESS";
                }
                break;
                case 32: {
                    name =  "COORDFILE_OPEN_SUCCESS";
                }
                break;
                case 34: {
                    name =  "READY_TO_RUN";
                }
                break;
                case 36: {
                    name =  "CREATE_NEW_TEMP_JOB";
                }
                break;
                case 37: {
                    name =  "ACTIVATED_CHANGED";
                }
                break;
                case 40: {
                    name =  "NEW_JOBDEFINITION";
                }
                break;
                case 41: {
                    name =  "NEW_MOLECULESET";
                }
                break;
                case 42: {
                    name =  "CHANGE_MOLCULESET";
                }
                break;
                case 43: {
                    name =  "MOLECULESET_DELETED";
                }
                break;
                case 44: {
                    name =  "NEW_MOLECULE";
                }
                break;
                case 45: {
                    name =  "ALL_MOLECULESETS_DELETED";
                }
                break;
                case 46: {
                    name =  "NEW_STEP";
                }
                break;
                case 47: {
                    name =  "STEP_CHANGED";
                }
                break;
                case 48: {
                    name =  "STEP_DELETED";
                }
                break;
                case 49: {
                    name =  "ACTIVATE_JOBDEFINITION";
                }
                break;
                case 50: {
                    name =  "ACTIVATE_MOLECULESET";
                }
                break;
                case 51: {
                    name =  "ACTIVATE_BATCH_MOLECULES_TABLE";
                }
                break;
                case 52: {
                    name =  "ACTIVATE_RESULTSUMMARY";
                }
                break;
                case 53: {
                    name =  "ACTIVATE_IMAGE";
                }
                break;
                case 54: {
                    name =  "ACTIVATE_SINGLE_JOB";
                }
                break;
                case 55: {
                    name =  "ACTIVATE_BATCH_JOB";
                }
                break;
                case 60: {
                    name =  "JOB_ADDED";
                }
                break;
                case 61: {
                    name =  "JOB_REMOVED";
                }
                break;
                case 62: {
                    name =  "JOB_SEL_CHANGED";
                }
                break;
                case 63: {
                    name =  "OPEN_RESULTS";
                }
                break;
                case 64: {
                    name =  "JOBS_CLEAR ";
                }
                break;
                case 65: {
                    name =  "COMPOUNDLIST_CHANGED";
                }
                break;
                case 66: {
                    name =  "SPECIAL_COMPOUNDLIST_CHANGED";
                }
                break;
                case 67: {
                    name =  "GENERAL_SETTINGS_CHANGED";
                }
                break;
                case 68: {
                    name =  "ACTIVE_NEW_JOB";
                }
                break;
                case 69: {
                    name =  "ACTIVE_FILE_REMOVED";
                }
                break;
                case 70: {
                    name =  "SCREENING_JOB_CHANGED";
                }
                break;
                case 71: {
                    name =  "ADD_FILE_WINDOW";
                }
                break;
                // The switch has no default branch; codes 72 to 99, and any value above 102 or
                // below 1, skip every case.
                case 100: {
                    name =  "JOBTEMPLATES_CHANGED";
                }
                break;
                case 101: {
                    name =  "BATCH_JOB_RESET";
                }
                break;
                case 102: {
                    name =  "JOB_COPYING";
                }
                break;
            }
        }
        // Never returns null: the result is either one of the names above or the empty string,
        // such as "" for an event built with the one-argument constructor.
        return name;
    }

}
