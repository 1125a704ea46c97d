/*
 * Builds a DOM tree from a Project or from one MultipleJob and writes it to an XML file, indented
 * by three spaces. writeFile and writeJobFile each create a new Document in the shared field
 * document and store their input in a field. They then call saveSettings or saveJobSettings, which
 * hand each job to createJob. createJob fills in job-type details through createJobType and
 * recurses into the sub-jobs of a MultipleJob. Because createJob and createJobType write into
 * whatever document the last write call created, they work only inside one of those calls, and one
 * instance builds one file at a time. Nested MultipleJobs normally store their sub-job list in a
 * separate file instead of inline.
 */
package de.zenrinia.tmolex.io.xml;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.io.MachineNodeHandler;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds the document being built and the project or multiple job being written as instance state,
 * so all helpers share them without parameters; the machine node handler is static and shared by
 * all instances.
 */
public class ProjectWriter {

	/** the assigned document */
	protected Document document;

	/** the modified project */
	private Project project;

	/** the modified jobListen */
	private MultipleJob multiJob;
	/**
	 * the machine node handler
	 */
	private static MachineNodeHandler machineNodeHandler = new MachineNodeHandler();

	/**
	 * Write the settings-file (*.xml)
	 * 
	 * @param project the project to write
	 * @param fProject file of the values (may not be null)
	 * @throws Exception if any error occurs
	 */
	public void writeFile(Project project, File fProject) throws Exception {
		FileOutputStream os;
		StreamResult result;

		try {
			// Stored before the tree is built because saveSettings reads the project only from
			// this field.
			this.project = project;

			// ------------Create Transformer object---------------------
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			// INDENT and METHOD give pretty-printed XML output; INDENT alone does not fix a step
			// width.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");
			// The indent-amount key is an extension property of the Apache-derived transformer in
			// the JDK; it sets three spaces per nesting level.
			transformer.setOutputProperty(
				"{http://xml.apache.org/xslt}indent-amount",
				"3");

			// ---------------Create Document Object------------------
			DocumentBuilderFactory factory =
				DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			// 	-------rootElement = project---------
			document = builder.newDocument();
			// The root must exist before saveSettings runs, since that method fetches it with
			// getDocumentElement and appends everything below it.
			document.appendChild(document.createElement("project"));

			saveSettings();

			// ------------Output XML to a File-------------------------
			DOMSource source = new DOMSource(document);
			// The file is opened, and so created or truncated, only after the whole tree has been
			// built, so an exception while building leaves any existing file unchanged.
			os = new FileOutputStream(fProject);
			result = new StreamResult(os);

			transformer.transform(source, result);
			os.close();

		} catch (Exception e) {
			// Any failure from building, opening or transforming is logged with its stack trace
			// and shown to the user in a dialog on the main window. It is then replaced by a
			// generic Exception, so callers get only that message and the original cause is kept
			// only in the log.
			CbLog.getErrorLogger().log(
				Level.WARNING,
				e.getMessage(),
				e);
			JOptionPane.showMessageDialog(
				ErrorInformationFrame.getMainAppWindow(),
				"Error: " + e.getMessage());

			throw new Exception(
				"Someting went wrong while writing the settings-file");
		}
	}

	/**
	 * Saving the project-settings.
	 */
	private void saveSettings() {
		Node rootnode;
		Element anElement;

		// The root is the "project" element that writeFile appended just before calling this
		// method.
		rootnode = document.getDocumentElement();

		// -------------projectTitle--------------------
		anElement = document.createElement("projectTitle");
		anElement.setTextContent(project.getProjectName());
		rootnode.appendChild(anElement);

		// ---------------Directory--------------------------
		anElement = document.createElement("directory");
		// The absolute path is written here, while each job's directory element holds only a path
		// relative to its ancestors; a null project directory throws here and ends in writeFile's
		// catch block.
		anElement.setTextContent(
			project.getProjectDirectory().getAbsolutePath());
		rootnode.appendChild(anElement);

		// -------------projectId----------------------------
		anElement = document.createElement("projectID");
		anElement.setTextContent(String.valueOf(project.getProjectID()));
		rootnode.appendChild(anElement);

		// The "jobs" container is appended even when the list is empty or all jobs are skipped, so
		// a reader always finds it.
		anElement = document.createElement("jobs");
		rootnode.appendChild(anElement);
		for (int iJob = 0; iJob < project.getJobList().size(); iJob++) {
			// Temporary jobs are left out of the file. For example, with three jobs where the one
			// at index 1 is temporary, only two job elements are written, and their order no
			// longer matches the list indexes.
			if(!project.getJobList().getJob(iJob).isTemporarily()) {
				Node elemJob = document.createElement("job");
				// The formOfJob attribute records the concrete job class as a string from
				// getStringFormOfJob, so the reader can pick which class to create before reading
				// the children.
				Attr attrFormOfJob = document.createAttribute("formOfJob");
				attrFormOfJob.setTextContent(
					String.valueOf(
						this.getStringFormOfJob(
							project.getJobList().getJob(iJob))));
				elemJob.getAttributes().setNamedItem(attrFormOfJob);
				// With multipleAsFile set to true, a MultipleJob in the project writes only a file
				// reference here and saves its own job list to that file.
				createJob(project.getJobList().getJob(iJob), elemJob, true);
				anElement.appendChild(elemJob);
			}
		}

	}

	/**
	 * Write the settings-file (*.xml)
	 * 
	 * @param multiJob the multiJob to write
	 * @param fJob file of the values (may not be null)
	 * @throws Exception if any error occurs
	 */
	public void writeJobFile(MultipleJob multiJob, File fJob) throws Exception {
		FileOutputStream os;
		StreamResult result;

		try {
			// Nothing is written if the target is null or its parent directory does not exist; the
			// method then returns normally without an exception or a dialog.
			if (fJob != null
				&& fJob.getParentFile() != null
				&& fJob.getParentFile().exists()) {

				// Stored for saveJobSettings, which reads the job only from this field.
				this.multiJob = multiJob;

				// ------------Create Transformer object---------------------
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer transformer = tf.newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");
				transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");
				transformer.setOutputProperty(
					"{http://xml.apache.org/xslt}indent-amount",
					"3");

				// ---------------Create Document Object------------------
				DocumentBuilderFactory factory =
					DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();

				// 	-------rootElement = job---------
				document = builder.newDocument();
				// Unlike writeFile, the root here is a single "job" element carrying the formOfJob
				// attribute, so the file describes one multiple job instead of a whole project.
				Element elemJob = document.createElement("job");
				Attr attrFormOfJob = document.createAttribute("formOfJob");
				attrFormOfJob.setTextContent(
					String.valueOf(this.getStringFormOfJob(multiJob)));
				elemJob.getAttributes().setNamedItem(attrFormOfJob);
				document.appendChild(elemJob);

				saveJobSettings();

				// ------------Output XML to a File-------------------------
				DOMSource source = new DOMSource(document);
				// As in writeFile, the target file is opened only after the tree is complete.
				os = new FileOutputStream(fJob);
				result = new StreamResult(os);

				transformer.transform(source, result);
				os.close();
			}

		} catch (Exception e) {
			// Failures are handled the same way as in writeFile: logged, shown in a dialog and
			// rethrown as a generic Exception.
			CbLog.getErrorLogger().log(
				Level.WARNING,
				e.getMessage(),
				e);
			JOptionPane.showMessageDialog(
				ErrorInformationFrame.getMainAppWindow(),
				"Error: " + e.getMessage());

			throw new Exception(
				"Someting went wrong while writing the settings-file");
		}
	}

	/**
	 * Saving the settings of the multiple job.
	 */
	private void saveJobSettings() {
		Node rootnode;

		rootnode = document.getDocumentElement();
		// multipleAsFile is false, so this job's sub-jobs are written inline under a "jobs"
		// element. Each inline child is written with true, so only this one level is inlined and
		// any deeper MultipleJob still goes to its own file.
		createJob(multiJob, rootnode, false);

	}

	
	/**
	 * creates the dom-element for a job
	 * 
	 * @param actJob the job with the information
	 * @param node parent node
	 * @param multipleAsFile if multiple jobs should saved as single xml-file flag
	 */
	protected void createJob(
		Job actJob,
		Node node,
		boolean multipleAsFile) {
		// Appends all of actJob's fields as child elements of node, in a fixed order. The
		// directory element holds a path built from working directory names: only the job's own
		// name for a MultipleTemplateJob or a job without a parent, "parent/own" for a job whose
		// parent has no parent, and "grandparent/parent/own" otherwise. For example, job "opt"
		// under top-level parent "set1" gives "set1" + File.separator + "opt".
		Element anElement =
			document.createElement("directory");

		// ---Work-Directory-----------------------------------------

		if (actJob instanceof MultipleTemplateJob ||
			actJob.getParentJob() == null) {
			anElement.setTextContent(actJob.getWorkingDirectory().getName());
		} else if (
			actJob.getParentJob() != null
				&& actJob.getParentJob().getParentJob() == null) {
			anElement.setTextContent(
				actJob.getParentJob().getWorkingDirectory().getName()
					+ File.separator
					+ actJob.getWorkingDirectory().getName());
		} else if (
			actJob.getParentJob() != null
				&& actJob.getParentJob().getParentJob() != null) {
			// Only the parent and grandparent are included; ancestors above the grandparent do not
			// appear in the path.
			anElement.setTextContent(
				actJob
					.getParentJob()
					.getParentJob()
					.getWorkingDirectory()
					.getName()
					+ File.separator
					+ actJob.getParentJob().getWorkingDirectory().getName()
					+ File.separator
					+ actJob.getWorkingDirectory().getName());
		}

		node.appendChild(anElement);
		
		// Written as an absolute path and only when set, so a reader must treat a missing element
		// as "no original directory".
		if (actJob.getOriginalWorkingDirectory() != null) {
			anElement =
				document.createElement("originalDirectory");
			anElement.setTextContent(
				actJob.getOriginalWorkingDirectory().getAbsolutePath());

			node.appendChild(anElement);
		}

		// ---templatefile or unrelaxed-----------------------------
		if (actJob instanceof MultipleTemplateJob) {
			// In this if-else chain only the first matching type adds elements; a job matching
			// none of these types gets neither a template file nor scan flags.
			anElement = document.createElement(ProjectXmlNodes.NODE_TEMPLATEFILE);
			anElement.setTextContent(
				((MultipleTemplateJob) actJob).getTemplateFile());

			node.appendChild(anElement);
		} else if (actJob instanceof TemplateJob) {
			anElement = document.createElement(ProjectXmlNodes.NODE_TEMPLATEFILE);
			anElement.setTextContent(((TemplateJob) actJob).getTemplateFile());

			node.appendChild(anElement);
		} else if (actJob instanceof ScanJob) {
			// A scan job writes both of its flags, unrelaxed and noConstraints, as their
			// String.valueOf text.
			Element childElement =
				document.createElement(ProjectXmlNodes.NODE_UNRELAXED);
			childElement.setTextContent(
				String.valueOf(((ScanJob) actJob).isUnrelaxed()));
			node.appendChild(childElement);
			
			childElement =
				document.createElement(ProjectXmlNodes.NODE_NOCONSTRAINTS);
			childElement.setTextContent(
				String.valueOf(((ScanJob) actJob).getNoConstraints()));
			node.appendChild(childElement);
		}

		// ---start--------------------------------------------------
		Element childElement =
			document.createElement("start");
		// From here on, every job gets these elements in the same order, whatever its type.
		childElement.setTextContent(String.valueOf(actJob.getStartTime()));
		node.appendChild(childElement);

		// ---stop---------------------------------------------------
		childElement = document.createElement("stop");
		childElement.setTextContent(String.valueOf(actJob.getStopTime()));
		node.appendChild(childElement);

		// ---runError-----------------------------------------------
		childElement = document.createElement("runError");
		childElement.setTextContent(String.valueOf(actJob.isRunError()));
		node.appendChild(childElement);

		// ---startRun-----------------------------------------------
		childElement = document.createElement("startRun");
		childElement.setTextContent(String.valueOf(actJob.isStartRun()));
		node.appendChild(childElement);

		// ---projectTitle-------------------------------------------
		childElement = document.createElement("projectTitle");
		childElement.setTextContent(actJob.getProjectTitle());
		node.appendChild(childElement);

		// ---jobType------------------------------------------------
		childElement = document.createElement(ProjectXmlNodes.NODE_JOBTYPE);
		// The jobtype element is filled by createJobType before it is attached, so its children
		// sit one level below the job's own fields.
		createJobType(actJob.getJobType(), childElement);
		node.appendChild(childElement);

		// ---killed-------------------------------------------------
		childElement = document.createElement("killed");
		childElement.setTextContent(String.valueOf(actJob.isKilled()));
		node.appendChild(childElement);

		// ---locatedOutOfProject-------------------------------------
		childElement = document.createElement("locatedOutOfProject");
		childElement.setTextContent(String.valueOf(actJob.isLocatedOutOfProject()));
		node.appendChild(childElement);

		// ---firstRun-----------------------------------------------
		childElement =
			document.createElement(ProjectXmlNodes.NODE_FIRST_RUN);
		childElement.setTextContent(String.valueOf(actJob.isFirstRun()));
		node.appendChild(childElement);

		//	 ---isGradient-------------------------------------------
		childElement = document.createElement(ProjectXmlNodes.NODE_B_GRADIENT);
		childElement.setTextContent(String.valueOf(actJob.isBGradient()));
		node.appendChild(childElement);

		// ---Write-Error-------------------------------------------
		childElement = document.createElement("writeError");
		childElement.setTextContent(String.valueOf(actJob.isWriteError()));
		node.appendChild(childElement);

		// ---MosConverged-------------------------------------------
		childElement = document.createElement(ProjectXmlNodes.NODE_MOS_CONVERGED);
		childElement.setTextContent(String.valueOf(actJob.getMosConverged()));
		node.appendChild(childElement);
		
		// ---geometryConverged-------------------------------------
		childElement = document.createElement(ProjectXmlNodes.NODE_GEOMETRY_CONVERGED);
		childElement.setTextContent(String.valueOf(actJob.getConverged()));
		node.appendChild(childElement);
		
		// ---deleteFiles--------------------------------------------
		childElement = document.createElement("deleteFiles");
		childElement.setTextContent(String.valueOf(actJob.isDeleteFiles()));
		node.appendChild(childElement);

		// ---copied-------------------------------------------------
		childElement = document.createElement("copied");
		childElement.setTextContent(String.valueOf(actJob.isCopied()));
		node.appendChild(childElement);
		
		// ---noOfCPUs-----------------------------------------------
		childElement = document.createElement("noOfCPUs");
		childElement.setTextContent(String.valueOf(actJob.getNoOfCPU()));
		node.appendChild(childElement);

		// ---jobID --------------------------------------------------
		childElement = document.createElement("jobID");
		childElement.setTextContent(String.valueOf(actJob.getJobID()));
		node.appendChild(childElement);

		// Disc space is written only for NMR methods; the two traloop elements follow only when
		// the traloop count is positive, so a count of zero or less writes neither element.
		if (actJob.getJobType().getMethod() == JobType.NMR) {
			// ---discSpace --------------------------------------------------
			childElement = document.createElement(ProjectXmlNodes.NODE_DISC_SPACE);
			childElement.setTextContent(String.valueOf(actJob.getDiscSpace()));
			node.appendChild(childElement);

			if (actJob.getTraloop() > 0) {
				// ---traloop --------------------------------------------------
				childElement = document.createElement(ProjectXmlNodes.NODE_TRALOOP);
				childElement.setTextContent(String.valueOf(actJob.getTraloop()));
				node.appendChild(childElement);

				// ---act-traloop --------------------------------------------------
				childElement = document.createElement(ProjectXmlNodes.NODE_ACT_TRALOOP);
				childElement.setTextContent(String.valueOf(actJob.getIntTraloop()));
				node.appendChild(childElement);
			}
		}

		// Each exe string is written only when it is non-null and non-empty.
		if (actJob.getExe() != null && actJob.getExe().length() != 0) {
			// ---exe --------------------------------------------------
			childElement = document.createElement(ProjectXmlNodes.NODE_EXE);
			childElement.setTextContent(actJob.getExe());
			node.appendChild(childElement);
		}

		// The two flag is written only together with exe2; three and four below follow the same
		// pattern with exe3 and exe4.
		if (actJob.getExe2() != null && actJob.getExe2().length() != 0) {
			// ---exe2 -------------------------------------------------
			childElement = document.createElement(ProjectXmlNodes.NODE_EXE2);
			childElement.setTextContent(actJob.getExe2());
			node.appendChild(childElement);

			// ---two --------------------------------------------------
			childElement = document.createElement(ProjectXmlNodes.NODE_TWO);
			childElement.setTextContent(String.valueOf(actJob.isTwo()));
			node.appendChild(childElement);
		}

		if (actJob.getExe3() != null && actJob.getExe3().length() != 0) {
			// ---exe3 -------------------------------------------------
			childElement = document.createElement(ProjectXmlNodes.NODE_EXE3);
			childElement.setTextContent(actJob.getExe3());
			node.appendChild(childElement);

			// ---three ------------------------------------------------
			childElement = document.createElement(ProjectXmlNodes.NODE_THREE);
			childElement.setTextContent(String.valueOf(actJob.isThree()));
			node.appendChild(childElement);
		}

		if (actJob.getExe4() != null && actJob.getExe4().length() != 0) {
			// ---exe4 -------------------------------------------------
			childElement = document.createElement(ProjectXmlNodes.NODE_EXE4);
			childElement.setTextContent(actJob.getExe4());
			node.appendChild(childElement);

			// ---four ------------------------------------------------
			childElement = document.createElement(ProjectXmlNodes.NODE_FOUR);
			childElement.setTextContent(String.valueOf(actJob.isFour()));
			node.appendChild(childElement);
		}

		if (actJob.getStrOut() != null && actJob.getStrOut().length() != 0) {
			// ---strOut -------------------------------------------------
			childElement = document.createElement(ProjectXmlNodes.NODE_STR_OUT);
			childElement.setTextContent(actJob.getStrOut());
			node.appendChild(childElement);
		}

		// The free-text parameter is stored only for geometry job types, and only when it is not
		// null.
		if (actJob.getJobType().isGeo() && actJob.getParameter() != null) {
			// ---Parameter ---------------------------------------------
			childElement = document.createElement(ProjectXmlNodes.NODE_PARAMETER);
			childElement.setTextContent(actJob.getParameter());
			node.appendChild(childElement);
		}

		// The numforce parameter is stored only for numerical frequency jobs and only when it is
		// not null.
		if (actJob.getJobType().getMethod() == JobType.FREQ_NUMERICALLY  && actJob.getNumforceParameter() != null) {
			// ---numforceParameter ---------------------------------------------
			childElement = document.createElement(ProjectXmlNodes.NODE_NUMFORCE_PARAMETER);
			childElement.setTextContent(actJob.getNumforceParameter());
			node.appendChild(childElement);
		}

		if (actJob instanceof ExternRunnable) {
			// ---Machine ---------------------------------------------
			childElement = document.createElement("Machine");
			// The machine description is written into its own "Machine" element by the shared
			// static handler, using this document to create the nodes.
			machineNodeHandler.writeNewMachineNode(
				childElement,
				((ExternRunnable) actJob).getMachine(),
				document,
				true);
			node.appendChild(childElement);
			
			// ---externSaveDirectory ---------------------------------
			childElement = document.createElement("externSaveDirectory");
			childElement.setTextContent(
				((ExternRunnable) actJob).getExternSaveDirectory());
			node.appendChild(childElement);

			// ---correctedExternSaveDirectory ------------------------
			childElement =
				document.createElement("correctedExternSaveDirectory");
			childElement.setTextContent(
				((ExternRunnable) actJob).getCorrectedExternSaveDirectory());
			node.appendChild(childElement);
		}

		if (actJob instanceof MultipleJob) {
			// A core value of 0 is not written, so a reader that finds no core element should
			// treat it as 0.
			if (((MultipleJob) actJob).getCore() != 0) {
				// ---Core --------------------------------------------------
				childElement = document.createElement(ProjectXmlNodes.NODE_CORE);
				childElement.setTextContent(String.valueOf(((MultipleJob) actJob).getCore()));
				node.appendChild(childElement);
			}

			if(multipleAsFile)	{
				// ---jobListeFile 								-------------------------
				childElement =
					document.createElement("jobListFile");
				// The element holds only a file name: the job's name followed by the text stored
				// under EXT_XML in the resource bundle.
				childElement.setTextContent(
					actJob.getName() + CbConfiguration.resBCbasics.getString("EXT_XML"));
				node.appendChild(childElement);
				
				((MultipleJob) actJob).saveJobListFile();
			}
			else	{
				// ---jobListe									-------------------------
				Node jobListeElement =
					document.createElement("jobs");
				// Inline branch: each sub-job gets a formOfJob-tagged job element, built in the
				// same way as in saveSettings.
				node.appendChild(jobListeElement);
					for (int iJob = 0;
						iJob < ((MultipleJob) actJob).getJobList().size();
						iJob++) {
					Node childJob =
						document.createElement("job");
					Attr attrFormOfJob = document.createAttribute("formOfJob");
					attrFormOfJob.setTextContent(
						String.valueOf(
							this.getStringFormOfJob(
								((MultipleJob) actJob).getJobList().getJob(
									iJob))));
					childJob.getAttributes().setNamedItem(attrFormOfJob);
					// The recursion uses true, so a MultipleJob nested in this list is saved to
					// its own file and not inlined again.
					createJob(
						((MultipleJob) actJob).getJobList().getJob(iJob),
						childJob,
						true);
					jobListeElement.appendChild(childJob);
				}
			}
		}
	}
	
	/**
	 * creates the dom-element for a jobtype
	 * 
	 * @param actJobType the jobtype with the information
	 * @param node parent node
	 */
	protected void createJobType(JobType actJobType, Node node) {
		// Writes the job type's settings as children of node. Which optional elements appear
		// depends on getLevel and getMethod, so a reader must accept each optional element as
		// missing.
		Element childElement, anElement;

		// ---jGeo------------------------------------------------
		childElement = document.createElement(ProjectXmlNodes.NODE_GEO);
		// ---Adding-------------------------------
		childElement.setTextContent(String.valueOf(actJobType.isGeo()));
		node.appendChild(childElement);

		// ---Ri-------------------------------------------------
		anElement = document.createElement(ProjectXmlNodes.NODE_RI);
		// ---Adding-------------------------------
		anElement.setTextContent(String.valueOf(actJobType.isRi()));
		node.appendChild(anElement);

		// ---level----------------------------------------------
		childElement = document.createElement(ProjectXmlNodes.NODE_LEVEL);
		// ---Adding-------------------------------
		childElement.setTextContent(actJobType.getLevelAsString());
		node.appendChild(childElement);

		// ---functional-----------------------------------------
		if (actJobType.getLevel() == JobType.DFT
			|| actJobType.getLevel() == JobType.DFT_DISP
			|| actJobType.getLevel() == JobType.DFT_PERIODIC
			|| actJobType.getLevel() == JobType.RI_RPA) {
			// The functional is written only for the DFT, DFT_DISP, DFT_PERIODIC and RI_RPA
			// levels.
			childElement = document.createElement(ProjectXmlNodes.NODE_FUNCTIONAL);
			// ---Adding-------------------------------
			childElement.setTextContent(actJobType.getFunctional());

			node.appendChild(childElement);
		}

		// ---charge--------------------------------------------
		childElement = document.createElement(ProjectXmlNodes.NODE_CHARGE);
		// ---Adding-------------------------------
		childElement.setTextContent(String.valueOf(actJobType.getCharge()));

		node.appendChild(childElement);

		// ---symmetrie-----------------------------------------
		childElement = document.createElement(ProjectXmlNodes.NODE_SYMMETRY);
		// ---Adding-------------------------------
		childElement.setTextContent(actJobType.getSymmetrie());

		node.appendChild(childElement);

		// ---basis------------------------------------------
		childElement = document.createElement(ProjectXmlNodes.NODE_BASIS);
		// ---Adding-------------------------------
		childElement.setTextContent(actJobType.getBasis());

		node.appendChild(childElement);

		// ---method-(Geo/Frequ/etc.)----------------------------------
		childElement = document.createElement(ProjectXmlNodes.NODE_METHOD);
		// ---Adding-------------------------------
		childElement.setTextContent(actJobType.getMethodAsString());
		node.appendChild(childElement);

		// ---spin----------------------------------------------
		if (actJobType.getLevel() == JobType.MP2
			|| actJobType.getLevel() == JobType.CC2
			|| actJobType.getLevel() == JobType.ADC2) {
			// Spin is written only for the MP2, CC2 and ADC2 levels.
			childElement = document.createElement(ProjectXmlNodes.NODE_SPIN);
			// ---Adding-------------------------------
			childElement.setTextContent(actJobType.getSpinAsString());

			node.appendChild(childElement);
		}

		// ---disp-----------------------------------------------
		if (actJobType.getLevel() == JobType.DFT_DISP
			|| actJobType.getLevel() == JobType.DFT_PERIODIC) {
			// The dispersion setting is written only for DFT_DISP and DFT_PERIODIC, which are a
			// subset of the levels that also get a functional.
			childElement = document.createElement(ProjectXmlNodes.NODE_DISP);
			// ---Adding-------------------------------
			childElement.setTextContent(actJobType.getDispAsString());

			node.appendChild(childElement);
		}

		// ---freezing Point--------------------------------------------
		childElement = document.createElement(ProjectXmlNodes.NODE_FREEZINGPOINT);
		// ---Adding-------------------------------
		childElement.setTextContent(
			String.valueOf(actJobType.getFreezingPoint()));

		node.appendChild(childElement);

		// ---isGradient-------------------------------------------
		childElement = document.createElement(ProjectXmlNodes.NODE_B_GRADIENT);
		// ---Adding-------------------------------
		childElement.setTextContent(String.valueOf(actJobType.isGradient()));

		node.appendChild(childElement);

		// ---parameterForMethod-----------------------------------
		childElement = document.createElement(ProjectXmlNodes.NODE_PARAM_FOR_METHOD);
		// ---Adding-------------------------------
		childElement.setTextContent(
			String.valueOf(actJobType.getParameterForMethod()));

		node.appendChild(childElement); 

		// Geometry types get the three convergence parameters; every other type instead gets raman
		// and writeGasphaseGeometry, plus extra elements for some methods.
		if (actJobType.isGeo()) {
			// ---geoCycles--------------------------------------------
			childElement = document.createElement(ProjectXmlNodes.NODE_PARAM_GEO_CYCLES);
			// ---Adding-------------------------------
			childElement.setTextContent(
				String.valueOf(actJobType.getParamGeoCycles()));
			node.appendChild(childElement);

			// ---geoEnergy--------------------------------------------
			childElement = document.createElement(ProjectXmlNodes.NODE_PARAM_GEO_ENERGY);
			// ---Adding-------------------------------
			childElement.setTextContent(
				String.valueOf(actJobType.getParamGeoEnergy()));
			node.appendChild(childElement);

			// ---geoGradient------------------------------------------
			childElement = document.createElement(ProjectXmlNodes.NODE_PARAM_GEO_GRADIENT);
			// ---Adding-------------------------------
			childElement.setTextContent(
				String.valueOf(actJobType.getParamGeoGradient()));
			node.appendChild(childElement);

		} else {
			// ---raman------------------------------------------------
			childElement = document.createElement(ProjectXmlNodes.NODE_RAMAN);
			// ---Adding-------------------------------
			childElement.setTextContent(String.valueOf(actJobType.isRaman()));

			node.appendChild(childElement);

			// ---writeGasphaseGeometry ------------------------------
			childElement =
				document.createElement(ProjectXmlNodes.NODE_WRITE_GASPHASE_GEOMETRY);
			// ---Adding-------------------------------
			childElement.setTextContent(
				String.valueOf(actJobType.isWriteGasphaseGeometry()));
			node.appendChild(childElement);

			// The four pN_ settings are written only for numerical frequency methods.
			if (actJobType.getMethod() == JobType.FREQ_NUMERICALLY) {
				// ---pn_gradientCheck     ----------------------------
				childElement =
					document.createElement(ProjectXmlNodes.NODE_GRADIENT_CHECK);
				// ---Adding-------------------------------
				childElement.setTextContent(
					String.valueOf(actJobType.ispN_gradientCheck()));

				node.appendChild(childElement);

				// ---pn_setEconomic  ----------------------------
				childElement =
					document.createElement(ProjectXmlNodes.NODE_SET_ECONOMIC);
				// ---Adding-------------------------------
				childElement.setTextContent(
					String.valueOf(actJobType.ispN_setEconomic()));

				node.appendChild(childElement);

				// ---pn_RegognizeFrozen ----------------------------
				childElement =
					document.createElement(ProjectXmlNodes.NODE_RECOGNIZE_FROZEN);
				// ---Adding-------------------------------
				childElement.setTextContent(
					String.valueOf(actJobType.ispN_RegognizeFrozen()));

				node.appendChild(childElement);

				// ---pn_diffIncrement ----------------------------
				childElement =
					document.createElement(ProjectXmlNodes.NODE_DIFF_INCREMENT);
				// ---Adding-------------------------------
				childElement.setTextContent(
					String.valueOf(actJobType.getpN_diffIncrement()));

				node.appendChild(childElement);

			}

			// Each DOS value is written only when it is nonzero, so in the file a zero value
			// cannot be told apart from a missing value.
			if (actJobType.getMethod() == JobType.PROPERTY_DOS) {
				// ---dos_width --------------------------------------
				if (actJobType.getDos_width() != 0)	{
					// Width is the first of the four DOS values, each tested on its own, so any
					// subset of them may appear.
					childElement =
						document.createElement(ProjectXmlNodes.NODE_DOS_WIDTH);
					// ---Adding-------------------------------
					childElement.setTextContent(
						String.valueOf(actJobType.getDos_width()));

					node.appendChild(childElement);}
				if (actJobType.getDos_points() != 0)	{
					// ---dos_points------------------------------------
					childElement =
						document.createElement(ProjectXmlNodes.NODE_DOS_POINTS);
					// ---Adding-------------------------------
					childElement.setTextContent(
						String.valueOf(actJobType.getDos_points()));

					node.appendChild(childElement);}
				if (actJobType.getDos_emin() != 0)	{
					// ---dos_emin -------------------------------------
					childElement =
						document.createElement(ProjectXmlNodes.NODE_DOS_EMIN);
					// ---Adding-------------------------------
					childElement.setTextContent(
						String.valueOf(actJobType.getDos_emin()));

					node.appendChild(childElement);}
				if (actJobType.getDos_emax() != 0)	{
					// ---dos_emax -------------------------------------
					childElement =
						document.createElement(ProjectXmlNodes.NODE_DOS_EMAX);
					// ---Adding-------------------------------
					childElement.setTextContent(
						String.valueOf(actJobType.getDos_emax()));

					node.appendChild(childElement);}
			}
		}
	}

	/**
	 * Getting the string to write to file identifying the form of a job
	 * 
	 * @param job the considered job
	 * @return the string for writing to file 
	 */
	protected String getStringFormOfJob(Job job) {
		// The instanceof tests run from top to bottom and the first match wins, so moving a branch
		// could change which string is written for a given class. A null job matches no test and
		// yields the default "job".
		String retvalue = "job";
		if(job instanceof ExternalMultipleTemplateJob)	{
			retvalue = "external-multiple-template-job";
		}
		else if (job instanceof MultipleTemplateJob) {
			retvalue = "multiple-template-job";
		} else if (job instanceof ExternalMultiTemplateJob) {
			retvalue = "external-multip-template-job";
		} else if (job instanceof MultiTemplateJob) {
			retvalue = "multi-template-job";
		} else if (job instanceof ExternalTemplateJob) {
			retvalue = "external-template-job";
		} else if (job instanceof TemplateJob) {
			retvalue = "template-job";
		} else if (job instanceof ExternalScanJob) {
			retvalue = "external-scan-job";
		} else if (job instanceof ScanJob) {
			retvalue = "scan-job";
		} else if (job instanceof ExternalJob) {
			retvalue = "external-job";
		} else if (job instanceof Job) {
			retvalue = "job";
		}

		// The returned string goes into the formOfJob attribute of each job element.
		return retvalue;
	}
}
