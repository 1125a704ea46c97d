/*
 * Builds a TemplateJob from a template directory and, optionally, a set of sub-job directories,
 * and leaves it in m_contents for the caller of read. The template's own control file is read
 * first. If that read fails, the error is swallowed and the template keeps no working directory.
 * Each sub-job directory then yields a Job: its control data is read, it is linked to the template
 * as its parent, and it is added to the template's job list under consecutive numbers.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ScanJob;
import de.zenrinia.tmolex.projects.TemplateJob;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

public class TemplateJobReader extends Reader
{

	/**
	 * Sub-job directories. This is null when the one-argument constructor is used, so read then
	 * produces a template job without sub-jobs.
	 */
	private File[] directories;

	public TemplateJobReader(File jobDirectory)
	{
		super(jobDirectory);
	}

	public TemplateJobReader(File jobDirectory, File[] directories)
	{
		super(jobDirectory);
		this.directories = directories;
	}

	/* (non-Javadoc)
	 * @see de.zenrinia.cosmobasics.io.Reader#read(de.zenrinia.cosmobasics.io.ProgressListener)
	 */
	@Override
	public Reader read(ProgressListener listener) throws IOException
	{

		TemplateJob templateJob = new TemplateJob();

		// A null or missing directory is not an error: an empty TemplateJob is still stored and
		// returned.
		if ((m_file != null) && m_file.exists()) {

			File controlFileTemplatJob = new File(m_file.getAbsolutePath() + File.separator + TmoleXRessources.getControlFileName());
			if (controlFileTemplatJob.exists()) {
				boolean readControl = false;
				try {
					templateJob.getControlData().readControl(controlFileTemplatJob);
					readControl = true;

					// Reached only once readControl returned normally, so the working directory is
					// set only for a template whose control file parsed.
					templateJob.setWorkingDirectoryPath(m_file.getAbsolutePath());
					templateJob.setWorkingDirectory(m_file);
				}
				catch (Exception e) {
					// do nothing...
				}
			}
		}
		// With a single directory, or none, no sub-jobs are read at all.
		if ((directories != null) && (directories.length > 1)) {
			int jobnumber = 0;
			for (File aDirectory : directories) {
				File controlFileJob = new File(aDirectory.getAbsolutePath() + File.separator + TmoleXRessources.getControlFileName());
				Job aJob = new Job();
				try {
					aJob.getControlData().readControl(controlFileJob);
					aJob.setWorkingDirectory(aDirectory);
					aJob.setWorkingDirectoryPath(aDirectory.getAbsolutePath());
					aJob.setParentJob(templateJob);
					templateJob.getJobList().addJob(jobnumber, aJob);
					aJob.readAndCheckJobContents(controlFileJob); // read basis etc.
					// The number advances only after every step above has succeeded. A directory
					// whose control file fails before addJob is logged and skipped without using a
					// number.
					jobnumber++;
				}
				catch (Exception e) {
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
		m_contents = templateJob;
		return this;
	}

	/* (non-Javadoc)
	 * @see de.zenrinia.cosmobasics.io.Reader#canReadTo(java.lang.Class)
	 */
	@Override
	public boolean canReadTo(@SuppressWarnings("rawtypes") Class objectClass)
	{
		// Answers true for TemplateJob.class only.
		return objectClass == TemplateJob.class;
	}

	/* (non-Javadoc)
	 * @see de.zenrinia.cosmobasics.io.Reader#getExtensions(java.lang.Class)
	 */
	@Override
	public String getExtensions(@SuppressWarnings("rawtypes") Class objectClass)
	{
		return (objectClass == ScanJob.class ? "ScanDirectory(ies)" : "");
	}

}
