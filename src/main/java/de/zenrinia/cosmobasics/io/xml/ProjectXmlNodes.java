/*
 * String constants naming the elements and attributes of project XML files and project template
 * XML files; the class has no behaviour of its own.
 */
package de.zenrinia.cosmobasics.io.xml;

/**
 * This class contains all constants which will be used in project-template and
 * in project-xml files.
 * 
 *
 */
public class ProjectXmlNodes
{
    /**
     * These values are the literal tag names. Changing one changes what is written and what
     * existing project files are matched against.
     */
    public static final String NODE_PROJECT = "project";
    public static final String NODE_PROJECT_TITLE = "projectTitle";
    public static final String NODE_PROJECT_ID = "projectID";
    public static final String NODE_DIRECTORY = "directory";
    public static final String NODE_ORIGINAL_DIRECTORY = "originalDirectory";
    public static final String NODE_JOB_LIST_FILE = "jobListFile";
    public static final String NODE_JOB_LIST = "jobList";
    public static final String NODE_JOBS = "jobs";
    public static final String NODE_JOB = "job";
    /**
     * Constants prefixed ATT_ name attributes, and those prefixed NODE_ name elements.
     */
    public static final String ATT_TYPE = "type";
    public static final String ATT_LOCATION = "location";
    public static final String NODE_NAME = "name";
    public static final String NODE_STATUS = "status";
    public static final String NODE_START = "start";
    public static final String NODE_STOP = "stop";
    public static final String NODE_RUN_ERROR = "runError";
    public static final String NODE_START_RUN = "startRun";
    public static final String NODE_KILLED = "killed";
    public static final String NODE_NO_OF_CPUS = "noOfCPUs";
    public static final String ATT_KIND_OF_JOB = "kindOfJob";
    public static final String ATT_FORM_OF_JOB = "formOfJob";
    /**
     * This constant has neither prefix, so this class does not fix whether it is used as an
     * element or as an attribute.
     */
    public static final String LOCATED_OUT_OF_PROJECT = "locatedOutOfProject";
    public static final String NODE_WRITE_ERROR = "writeError";
    public static final String NODE_JOB_ID = "jobID";
    public static final String NODE_DELETE_FILES = "deleteFiles";
    public static final String NODE_COPIED = "copied";
    public static final String NODE_EXTERN_SAVE_DIRECTORY = "externSaveDirectory";
    /**
     * Kept separate from NODE_EXTERN_SAVE_DIRECTORY, so a file can hold both a stored directory
     * and a corrected one under different tags.
     */
    public static final String NODE_CORRECTED_EXTERN_SAVE_DIRECTORY = "correctedExternSaveDirectory";
}
