/*
 * Rebuilds Job objects from the XML that saved a project or a multiple job. Each file is parsed
 * with the JDK DOM parser down to its root element. readJob turns one job element into a job: it
 * creates the class named in formOfJob, points the job at its folder and reads its control file,
 * then wraps it for external runs and applies the saved values through readSettings and
 * readJobType. Multiple jobs recurse through readSingleJobs, so nesting follows the element tree.
 * The helpers child, children and text only look at direct children, so a nested job's values
 * never reach its parent.
 */
package de.zenrinia.tmolex.io.xml;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.io.MachineNodeHandler;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.tmolex.projects.ExternalJob;
import de.zenrinia.tmolex.projects.ExternalMultiTemplateJob;
import de.zenrinia.tmolex.projects.ExternalMultipleTemplateJob;
import de.zenrinia.tmolex.projects.ExternalScanJob;
import de.zenrinia.tmolex.projects.ExternalTemplateJob;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.MultiTemplateJob;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ScanJob;
import de.zenrinia.tmolex.projects.TemplateJob;
import de.zenrinia.tmolex.projects.TemplateList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads what ProjectWriter writes: a project file (project/jobs/job...) or the own file of a
 * multiple job (a job element as root, its single jobs under jobs). Each job element names its
 * class in the formOfJob attribute and its folder in directory; a job's folder lies in its parent
 * job's folder, top level jobs lie in the project directory. The control file of each job is read
 * from its folder, then the saved settings are put on the job.
 */
public class ProjectReader {

    /**
     * Shared by all readers; it is used only in readSettings to fill the Machine of jobs that run
     * on another machine.
     */
    private static final MachineNodeHandler machineNodeHandler = new MachineNodeHandler();

    /** the project the jobs of a project file are added to */
    private Project project;

    public ProjectReader() {
    }

    /**
     * readFile needs this project to add the jobs to. The no-argument constructor leaves it null,
     * so such a reader is meant for readJobFile, which takes its project as an argument.
     */
    public ProjectReader(Project project) {
        this.project = project;
    }

    /**
     * Adds the saved jobs of a project file to the project of this reader. Multiple jobs read
     * their single jobs from their own file, named in jobListFile.
     */
    public void readFile(File projectFile) throws IOException, ParserConfigurationException, SAXException {
        Element root = parse(projectFile);
        // The project ID is optional; when present, its text must be an integer or parseInt throws
        // NumberFormatException and the read stops.
        String projectID = text(root, ProjectXmlNodes.NODE_PROJECT_ID);
        if (projectID != null) {
            project.setProjectID(Integer.parseInt(projectID));
        }
        // A missing jobs element gives null here, and children then returns an empty list, so the
        // project simply gets no jobs.
        Element jobs = child(root, ProjectXmlNodes.NODE_JOBS);
        for (Element jobElement : children(jobs, ProjectXmlNodes.NODE_JOB)) {
            // Top level jobs are given no folder, so readJob takes the last segment of each
            // directory element and resolves it under the project directory.
            Job job = readJob(jobElement, project.getProjectDirectory(), null);
            project.addJob(job, false, false, false);
        }
    }

    /**
     * Reads the own file of a multiple job. Without multipleJob a new job is made from the file,
     * lying in the file's folder, and returned when it is a multiple job (else null). With
     * multipleJob the file's settings and single jobs are put on that job, which is returned.
     */
    public MultipleJob readJobFile(File jobFile, Project project, MultipleJob multipleJob)
            throws IOException, ParserConfigurationException, SAXException {
        Element root = parse(jobFile);
        if (multipleJob == null) {
            // The file lies in the job's own folder, so that folder is the job directory and its
            // parent stands in for the parent directory: for /p/job1/job1.xml the job folder is
            // /p/job1 and the parent is /p.
            Job job = readJob(root, jobFile.getParentFile().getParentFile(), jobFile.getParentFile());
            if (project != null) {
                job.setProjectTitle(project.getProjectName());
            }
            // A job that is not a multiple job is still read fully, but the caller gets null.
            return job instanceof MultipleJob ? (MultipleJob) job : null;
        }
        // With a given job, the root's settings are applied before its single jobs are added; the
        // job's class and folder are not changed.
        readSettings(root, multipleJob);
        readSingleJobs(root, multipleJob);
        return multipleJob;
    }

    /**
     * The template file in a job folder: template.xml, else another XML file than the job's own
     * file; null when there is none.
     */
    public static File getTemplateFileByName(String jobDirectoryPath) {
        if (jobDirectoryPath == null) {
            return null;
        }
        File directory = new File(jobDirectoryPath);
        // The fixed template name wins even when other XML files lie in the folder.
        File template = new File(directory, TemplateList.DEFAULT_FILENAME);
        if (template.exists()) {
            return template;
        }
        String ext = CbConfiguration.resBCbasics.getString("EXT_XML");
        // listFiles returns null when the path is not a readable directory, and the method then
        // ends with null.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // The job's own file is named after its folder plus the XML extension, so that
                // file is skipped. When several other XML files exist, the first one listFiles
                // returns is taken, and that order is not defined.
                if (file.isFile() && file.getName().endsWith(ext) && !file.getName().equals(directory.getName() + ext)) {
                    return file;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------ jobs

    /**
     * Makes the job a job element describes. Its folder is directory when given, else the last
     * part of the directory element in parentDirectory.
     */
    private Job readJob(Element jobElement, File parentDirectory, File directory)
            throws IOException, ParserConfigurationException, SAXException {
        // A missing or unknown formOfJob makes createJob fall back to a plain Job, and
        // wrapExternal then leaves it unwrapped.
        String form = jobElement.getAttribute(ProjectXmlNodes.ATT_FORM_OF_JOB);
        Job job = createJob(form);
        if (directory == null) {
            String path = text(jobElement, ProjectXmlNodes.NODE_DIRECTORY);
            // Only the last path segment of the saved directory is kept, split at either slash
            // kind, so a moved project still finds its job folders. For example, a saved
            // C:\old\p\job2 under /new/p gives /new/p/job2. A path with no separator gives -1 + 1
            // = 0 and is used whole.
            directory = new File(parentDirectory, path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1));
        }
        job.setWorkingDirectory(directory);
        job.setWorkingDirectoryPath(directory.getAbsolutePath());
        // The control file must be read before the job type takes its control data, and before the
        // saved settings, which then override what the control file says.
        job.readControl();
        job.getJobType().setControlData(job.getControlData());
        job.getJobType().checkControldata();

        // Wrapping comes after the control file is read, so the wrapper gets an inner job with
        // loaded data. It comes before readSettings, so external values such as the machine reach
        // the wrapper.
        job = wrapExternal(form, job);
        readSettings(jobElement, job);

        // Single jobs come either from a separate file named in jobListFile inside this job's
        // folder or from a jobs element nested right here. A named file that does not exist leaves
        // the job without single jobs.
        if (job instanceof MultipleJob) {
            String jobListFile = text(jobElement, ProjectXmlNodes.NODE_JOB_LIST_FILE);
            if (jobListFile != null) {
                File file = new File(directory, jobListFile);
                if (file.exists()) {
                    readSingleJobs(parse(file), (MultipleJob) job);
                }
            } else {
                readSingleJobs(jobElement, (MultipleJob) job);
            }
        }
        return job;
    }

    /**
     * External and local forms build the same base class here, and wrapExternal adds the external
     * part afterwards. Forms not listed, including "external-job", give a plain Job.
     */
    private static Job createJob(String form) {
        switch (form) {
            case "external-multiple-template-job":
            case "multiple-template-job":
                return new MultipleTemplateJob();
            case "external-multip-template-job":
            case "multi-template-job":
                return new MultiTemplateJob();
            case "external-template-job":
            case "template-job":
                return new TemplateJob();
            case "external-scan-job":
            case "scan-job":
                return new ScanJob();
            default:
                return new Job(false);
        }
    }

    /**
     * Each external case casts the job that createJob made for the same form, so both switches
     * must list the same form strings or the cast fails.
     */
    private static Job wrapExternal(String form, Job job) {
        switch (form) {
            case "external-multiple-template-job":
                return new ExternalMultipleTemplateJob((MultipleTemplateJob) job);
            case "external-multip-template-job":
                return new ExternalMultiTemplateJob((MultiTemplateJob) job);
            case "external-template-job":
                return new ExternalTemplateJob((TemplateJob) job);
            case "external-scan-job":
                // isUnrelaxed is read before readSettings runs, so the wrapper gets the scan job's
                // value as set by its control file, not the saved one.
                return new ExternalScanJob(((ScanJob) job).isUnrelaxed(), false, job);
            case "external-job":
                return new ExternalJob(job);
            default:
                return job;
        }
    }

    private void readSingleJobs(Element jobElement, MultipleJob multipleJob)
            throws IOException, ParserConfigurationException, SAXException {
        // Each single job's folder is resolved under the multiple job's folder. Because readJob
        // recurses back here, a single job can itself be a multiple job.
        for (Element singleElement : children(child(jobElement, ProjectXmlNodes.NODE_JOBS), ProjectXmlNodes.NODE_JOB)) {
            Job single = readJob(singleElement, multipleJob.getWorkingDirectory(), null);
            // The parent link and the saved state are set after readJob returns. The job is keyed
            // in the list by the ID that readSettings gave it, so that ID must already be read.
            single.setParentJob(multipleJob);
            single.setIsTemporarily(false);
            multipleJob.getJobList().addJob(single.getJobID(), single, false, false);
        }
    }

    /**
     * Puts the saved values of a job element on job; missing elements leave the job as it is.
     */
    private void readSettings(Element e, Job job) {
        // Every job read from disk counts as saved, whatever elements follow.
        job.setIsTemporarily(false);
        String value;
        if ((value = text(e, ProjectXmlNodes.NODE_ORIGINAL_DIRECTORY)) != null) {
            job.setOriginalWorkingDirectory(new File(value));
        }
        // An empty element leaves the template file unset; jobs of neither template kind ignore
        // the value.
        if ((value = text(e, ProjectXmlNodes.NODE_TEMPLATEFILE)) != null && !value.isEmpty()) {
            if (job instanceof MultipleTemplateJob) {
                ((MultipleTemplateJob) job).setTemplateFile(value);
            } else if (job instanceof TemplateJob) {
                ((TemplateJob) job).setTemplateFile(value);
            }
        }
        // Scan settings are applied only when the job, or its wrapper, is a ScanJob.
        if (job instanceof ScanJob) {
            if ((value = text(e, ProjectXmlNodes.NODE_UNRELAXED)) != null) {
                ((ScanJob) job).setUnrelaxed(Boolean.parseBoolean(value));
            }
            if ((value = text(e, ProjectXmlNodes.NODE_NOCONSTRAINTS)) != null) {
                ((ScanJob) job).setNoConstraints(Integer.parseInt(value));
            }
        }
        // Numeric fields must parse, or NumberFormatException stops the whole read; start and stop
        // times are stored as long values.
        if ((value = text(e, ProjectXmlNodes.NODE_START)) != null) {
            job.setStartTime(Long.parseLong(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_STOP)) != null) {
            job.setStopTime(Long.parseLong(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_RUN_ERROR)) != null) {
            // Boolean.parseBoolean gives true only for "true", ignoring case, so any other text
            // gives false instead of an error.
            job.setRunError(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_START_RUN)) != null) {
            job.setStartRun(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_PROJECT_TITLE)) != null) {
            job.setProjectTitle(value);
        }
        // The jobType element is handled after the job has taken its control data, so the saved
        // values override the control file.
        Element jobType = child(e, ProjectXmlNodes.NODE_JOBTYPE);
        if (jobType != null) {
            readJobType(jobType, job.getJobType());
        }
        if ((value = text(e, ProjectXmlNodes.NODE_KILLED)) != null) {
            job.setKilled(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.LOCATED_OUT_OF_PROJECT)) != null) {
            job.setLocatedOutOfProject(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_FIRST_RUN)) != null) {
            job.setFirstRun(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_B_GRADIENT)) != null) {
            job.setBGradient(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_WRITE_ERROR)) != null) {
            job.setWriteError(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_MOS_CONVERGED)) != null) {
            job.setMosConverged(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_GEOMETRY_CONVERGED)) != null) {
            job.setConverged(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_DELETE_FILES)) != null) {
            job.setDeleteFiles(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_COPIED)) != null) {
            job.setCopied(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_NO_OF_CPUS)) != null) {
            job.setNoOfCPU(Integer.parseInt(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_JOB_ID)) != null) {
            // The job ID read here is the key readSingleJobs uses to file the job in its parent's
            // list.
            job.setJobID(Integer.parseInt(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_DISC_SPACE)) != null) {
            job.setDiscSpace(Double.parseDouble(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_TRALOOP)) != null) {
            job.setTraloop(Integer.parseInt(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_ACT_TRALOOP)) != null) {
            job.setIntTraloop(Integer.parseInt(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_EXE)) != null) {
            job.setExe(value);
        }
        if ((value = text(e, ProjectXmlNodes.NODE_EXE2)) != null) {
            job.setExe2(value);
            // Each extra executable takes its flag only when the executable element exists. A
            // missing flag element gives null, which parseBoolean turns into false.
            job.setTwo(Boolean.parseBoolean(text(e, ProjectXmlNodes.NODE_TWO)));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_EXE3)) != null) {
            job.setExe3(value);
            job.setThree(Boolean.parseBoolean(text(e, ProjectXmlNodes.NODE_THREE)));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_EXE4)) != null) {
            job.setExe4(value);
            job.setFour(Boolean.parseBoolean(text(e, ProjectXmlNodes.NODE_FOUR)));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_STR_OUT)) != null) {
            job.setStrOut(value);
        }
        if ((value = text(e, ProjectXmlNodes.NODE_PARAMETER)) != null) {
            job.setParameter(value);
        }
        if ((value = text(e, ProjectXmlNodes.NODE_NUMFORCE_PARAMETER)) != null) {
            job.setNumforceParameter(value);
        }
        // Only jobs that run on another machine take the machine and the remote save directories.
        // Since wrapExternal ran first, the external forms reach this branch.
        if (job instanceof ExternRunnable) {
            ExternRunnable external = (ExternRunnable) job;
            Element machineElement = child(e, MachineNodeHandler.NODE_MASCHINE);
            if (machineElement != null) {
                Machine machine = new Machine();
                // A fresh Machine is filled from the element and handed to the job.
                machineNodeHandler.readMachineNode(machineElement, machine);
                external.setMachine(machine);
            }
            if ((value = text(e, ProjectXmlNodes.NODE_EXTERN_SAVE_DIRECTORY)) != null) {
                external.setExternSaveDirectory(value);
            }
            if ((value = text(e, ProjectXmlNodes.NODE_CORRECTED_EXTERN_SAVE_DIRECTORY)) != null) {
                external.setCorrectedExternSaveDirectory(value);
            }
        }
        // core is read only for multiple jobs, and its text must parse as a double.
        if (job instanceof MultipleJob && (value = text(e, ProjectXmlNodes.NODE_CORE)) != null) {
            ((MultipleJob) job).setCore(Double.parseDouble(value));
        }
    }

    /**
     * The job type first takes what its control file says; the saved values then win. Settings
     * that rewrite control keywords are only set when they differ.
     */
    private void readJobType(Element e, JobType jobType) {
        String value;
        // The saved jobType values are applied one by one in this fixed order; each missing
        // element keeps what the control file set.
        if ((value = text(e, ProjectXmlNodes.NODE_GEO)) != null) {
            jobType.setGeo(Boolean.parseBoolean(value), false);
        }
        if ((value = text(e, ProjectXmlNodes.NODE_LEVEL)) != null) {
            // The job type maps the saved level text itself through getLevelFromString.
            jobType.setLevel(jobType.getLevelFromString(value), false);
        }
        // ri is compared with the current state first: if control already has ri on and the saved
        // text is "true", setRi is skipped.
        if ((value = text(e, ProjectXmlNodes.NODE_RI)) != null && jobType.isRi() != Boolean.parseBoolean(value)) {
            jobType.setRi(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_FUNCTIONAL)) != null) {
            jobType.setFunctional(value);
        }
        if ((value = text(e, ProjectXmlNodes.NODE_CHARGE)) != null) {
            // Charge is parsed as a float, so "-1" becomes -1.0.
            jobType.setCharge(Float.parseFloat(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_SYMMETRY)) != null) {
            jobType.setSymmetrie(value);
        }
        if ((value = text(e, ProjectXmlNodes.NODE_BASIS)) != null) {
            jobType.setBasis(value);
        }
        if ((value = text(e, ProjectXmlNodes.NODE_METHOD)) != null) {
            jobType.setMethodFromString(value);
        }
        if ((value = text(e, ProjectXmlNodes.NODE_SPIN)) != null) {
            jobType.setSpin(value, false);
        }
        if ((value = text(e, ProjectXmlNodes.NODE_DISP)) != null) {
            jobType.setDispFromString(value);
        }
        if ((value = text(e, ProjectXmlNodes.NODE_FREEZINGPOINT)) != null) {
            jobType.setFreezingPoint(Double.parseDouble(value));
        }
        // Uses the same element name as the job-level bGradient in readSettings, but here it is
        // looked up inside the jobType element only.
        if ((value = text(e, ProjectXmlNodes.NODE_B_GRADIENT)) != null && jobType.isGradient() != Boolean.parseBoolean(value)) {
            jobType.setGradient(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_PARAM_FOR_METHOD)) != null) {
            jobType.setParameterForMethod(Integer.parseInt(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_PARAM_GEO_CYCLES)) != null) {
            jobType.setParamGeoCycles(Integer.parseInt(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_PARAM_GEO_ENERGY)) != null) {
            jobType.setParamGeoEnergy(Integer.parseInt(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_PARAM_GEO_GRADIENT)) != null) {
            jobType.setParamGeoGradient(Integer.parseInt(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_RAMAN)) != null) {
            jobType.setRaman(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_WRITE_GASPHASE_GEOMETRY)) != null) {
            jobType.setWriteGasphaseGeometry(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_GRADIENT_CHECK)) != null) {
            jobType.setpN_gradientCheck(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_SET_ECONOMIC)) != null) {
            jobType.setpN_setEconomic(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_RECOGNIZE_FROZEN)) != null) {
            jobType.setpN_RegognizeFrozen(Boolean.parseBoolean(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_DIFF_INCREMENT)) != null) {
            // The numeric force increment is parsed as a float and the DOS width and energies as
            // doubles; the DOS point count must be an integer.
            jobType.setpN_diffIncrement(Float.parseFloat(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_DOS_WIDTH)) != null) {
            jobType.setDos_width(Double.parseDouble(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_DOS_POINTS)) != null) {
            jobType.setDos_points(Integer.parseInt(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_DOS_EMIN)) != null) {
            jobType.setDos_emin(Double.parseDouble(value));
        }
        if ((value = text(e, ProjectXmlNodes.NODE_DOS_EMAX)) != null) {
            jobType.setDos_emax(Double.parseDouble(value));
        }
    }

    // ------------------------------------------------------------------------ DOM

    private static Element parse(File file) throws IOException, ParserConfigurationException, SAXException {
        // A new factory and builder are made on each call. The default factory is not
        // namespace-aware, so element names are matched as written, prefix included.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    }

    /** the first direct child element of that name, or null */
    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        // Only direct children are searched, so a same-named element deeper down, such as a single
        // job's directory, is never returned for its parent.
        return found.isEmpty() ? null : found.get(0);
    }

    /** the direct child elements of that name; none for a null parent */
    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        if (parent != null) {
            NodeList nodes = parent.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                // The node type check skips the text, comment and whitespace nodes that lie
                // between elements.
                if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals(name)) {
                    found.add((Element) nodes.item(i));
                }
            }
        }
        return found;
    }

    /** the trimmed text of the first direct child of that name, or null */
    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        // getTextContent joins all text below the element. Trimming removes the indentation and
        // line breaks of a pretty-printed file, so "\n  true\n" parses as true.
        return element == null ? null : element.getTextContent().trim();
    }
}
