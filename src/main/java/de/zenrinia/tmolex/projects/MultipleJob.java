package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.cosmobasics.util.Dos2UnixHandler;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.Zip;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.RunHelper;
import de.zenrinia.tmolex.ORio.TemplateReader;
import de.zenrinia.tmolex.ORio.TemplateWriter;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.handler.TemplateHandler;
import de.zenrinia.tmolex.io.xml.ProjectReader;
import de.zenrinia.tmolex.io.xml.ProjectWriter;
import de.zenrinia.tmolex.projects.event.OutEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import de.zenrinia.cosmobasics.model.LocalRunnable;

/**
 * MultipleJob: extends Job to have more than one job in one job
 * directory
 **/

public abstract class MultipleJob extends Job implements CbProjectListener {
	
	
	// list of (one or more) jobs
	protected JobListe aJobList;
	// number of job which is running
	protected int actJobId;
	// if the job is written directly
	protected boolean directly;
	// number of cores
	protected double core=500;

	// format for numbers (coordinate steps or conformers)
	protected final static DecimalFormat decimalFormat  = new DecimalFormat("0000");

	private static final long serialVersionUID = 39L;

	// constants for finding out the status of the calculations
	protected final static String GEO_OPT_RUNNING = "GEO_OPT_RUNNING";
	protected final static String GEO_OPT_CONVERGED = "GEO_OPT_CONVERGED";
	protected final static String GEO_OPT_FAILED = "GEO_OPT_FAILED";
	
	protected final static String FUKUI_RUNNING = "FUKUI_RUNNING";
	protected final static String FUKUI_CONVERGED = "FUKUI_CONVERGED";
	protected final static String FUKUI_FAILED = "FUKUI_FAILED";


	// the template handler
	protected transient TemplateHandler templateHandler;
	
	/**
	 * MultipleJob: creates this object
	 **/
	public MultipleJob() {
		aJobList = new JobListe();
		aJobList.addProjectListener(this);
	}
	

	/**
	 * saveDirectly: for some jobs it has to be decided, if the parameter are saved directly 
	 **/

	abstract public boolean saveDirectly() throws Exception;
	
	
	public void copyJobListTo( final MultipleJob job ) {
	    for ( int i=0; i < getJobList().size(); i++ ) {
		final CbJob singleJob = getJobList().getJob( i ).getSimpleCopy();
		job.getJobList().addJob( singleJob.getJobID(), singleJob, true );
		singleJob.setProjectTitle( job.getProjectTitle() );
		( ( Job ) singleJob ).setParentJob( job );
	    }
	}
	
	/**
	 * saveJobListFile: saves the parameters of all jobs of the JobListe and
	 * saves them together with some general parameters in a xml-file
	 * 
	 * @return boolean, true if all was ok, else false
	 */

	public boolean saveJobListFile() {
		boolean ok = true;
		final ProjectWriter projectWriter = new ProjectWriter();
		try {
			if(getWorkingDirectory()!=null)
				projectWriter
				.writeJobFile(this, new File(getWorkingDirectory()
						+ File.separator
						+ getWorkingDirectory().getName()
						+ TmoleXRessources.resBCbasics.getString("EXT_XML")));
		} catch (Exception e) {
			ok = false;
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		return ok;
	}

	/**
	 * saveTemplateFile: saves the tamplate file which has to be associated with the job.
	 * if nothing is given, a default template is saved.
	 * 
	 * 
	 */

	public void saveTemplateFile() {
            
	  if (this instanceof TemplateJob || this instanceof MultipleTemplateJob) {
            
            String filename;
                TemplateList templateList;

		if (this instanceof TemplateJob && ((TemplateJob) this).getTemplateFile() != null && new File(((TemplateJob) this).getTemplateFile()).exists()) {
                        // use the template of the individual job
			if (((TemplateJob) this).getTemplateList().getCountJobTemplates() > 0
			    && ((Template)((TemplateJob) this).getTemplateList().getJobTemplate(0))
			          .getControlData() == null) {
				try {
					new TemplateReader().readTemplate(((TemplateJob) this).getTemplateList(), new File(((TemplateJob) this).getTemplateFile()));
				} catch (Exception e) {
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}

			filename = new File(((TemplateJob) this).getTemplateFile()).getName();
			templateList = ((TemplateJob) this).getTemplateList();

		} else if (this instanceof MultipleTemplateJob && ((MultipleTemplateJob) this).getTemplateFileName() != null) {

			if (((MultipleTemplateJob) this).getTemplateList().getCountJobTemplates() > 0
			    && ((Template)((MultipleTemplateJob) this).getTemplateList().getJobTemplate(0))
			          .getControlData() == null) {
			  try {
			    new TemplateReader().readTemplate(((MultipleTemplateJob)
			                    this).getTemplateList(),
			                                      new File(((MultipleTemplateJob) this).getTemplateFile()));
			  } catch (Exception e) {
			    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			  }
			}

		 filename = ((MultipleTemplateJob) this).getTemplateFileName();
		 templateList = ((MultipleTemplateJob) this).getTemplateList();

		} else {

		 if (this instanceof TemplateJob) {
		   filename = "template.xml";
		   templateList = ((TemplateJob) this).getTemplateList();

		 } else if (this instanceof MultipleTemplateJob) {
		   filename = "template.xml";
		   templateList = ((MultipleTemplateJob) this).getTemplateList();

		 } else {
		   filename = "template.xml";
		   templateList = new TemplateList();
		 }
        }
		final TemplateWriter templateWriter = new TemplateWriter();

		try {
                        // save everything
			final File templateFile = new File(getWorkingDirectory() + File.separator + filename);
			templateWriter.writeSettings(templateFile, templateList);

			if (this instanceof TemplateJob) {
				((TemplateJob) this).setTemplateFile(templateFile.getAbsolutePath(), true);
			} else if (this instanceof MultipleTemplateJob) {
				((MultipleTemplateJob) this).setTemplateFile(templateFile.getAbsolutePath(), true);
			}
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	  } // end of if templateJob or multipleTemplatejob
	}

	/**
	 * readAllSettings: reads all parameter (from the xml-file and the
	 * different TmoleX files) for every job
	 * 
	 * @param newJobDirectory
	 *            File
	 */
	public void readAllSettings(File newJobDirectory) {
		final ProjectReader projectReader = new ProjectReader();

                // read everything
		try {
			projectReader
					.readJobFile(new File(getWorkingDirectory() +
					        File.separator + getWorkingDirectory().getName()
							+ TmoleXRessources.resBCbasics.getString("EXT_XML")), null, this);
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * countJobs: returns the number of jobs associated with this object
	 * 
	 * @return int
	 */

	public int countJobs() {
		if (getJobList() != null)
			return getJobList().size();
		return 0;
	}

	public int getIndexOf(Job job) {
		return getJobList().indexOf(job);
	}

	/**
	 * getJobList: returns the jobliste associated with this object
	 * 
	 * @return JobListe
	 */

	public JobListe getJobList() {
		return aJobList;
	}

	/**
	 * setJobListe: set the joblist
	 * 
	 * @param jobList
	 *            JobListe
	 */

	public void setJobList(JobListe jobList) {
		aJobList = jobList;
	}

	/**
	 * getSingleJob: returns one(indexed) job from the list
	 * 
	 * @param index
	 *            int
	 * @return Job
	 */

	public Job getSingleJob(int index) {
		return getJobList().getJob(index);
	}

	/**
	 * setActJobId: sets the id of the running job
	 * 
	 * @param actJobId
	 *            int
	 */

	public void setActJobId(int actJobId) {
		this.actJobId = actJobId;
	}

	/**
	 * getActJobId: returns the id of the running job
	 * 
	 * @return int
	 */

	public int getActJobId() {
		return actJobId;
	}

	/**
	 * getCore: returns the available number of core
	 * 
	 * @return double
	 */

	public double getCore() {
		return core;
	}

	/**
	 * setCore: sets the available number of core
	 * 
	 * @param core
	 *            double
	 */

	public void setCore(double core) {
		this.core = core;
	}


	/**
	 * getStatus: evaluates the status of a job and returns the corresponding integer
	 * 
	 * @return integer
	 */

	public int getStatus() {
		int status = super.getStatus();

		if (status == LocalRunnable.CONVERGED || status == LocalRunnable.NOTCONVERGED) {

			boolean converged = true;

                        // parent job was started, but not finished
			if (getParentJob() != null && getParentJob() instanceof ExternRunnable
			    && getParentJob().getStartTime() > 0 && getParentJob().getStopTime() == 0
			    && !isCopied()) {

                                // status 2: job is running
			  if (this.getStartTime() > 0) {
			    if (this.getStopTime() == 0) {
			      status = LocalRunnable.RUN;
			    } else if (this.getStopTime() != 0) {
                                // status 8: job was started and stopped, but is
                                // not copied back yet
			      status = LocalRunnable.WAIT_FOR_COPY;
			    } else if (this.getStartTime() == this.getStopTime()) {
			      status = LocalRunnable.STOPPED;
			    }
			  }

			} else if (getParentJob() == null && this instanceof ExternRunnable
			           && this.getStartTime() > 0 && this.getStopTime() == 0) {
                                // status 2: job is running
			  if (this.getStartTime() != 0 && this.getStopTime() == 0) {
			    status = LocalRunnable.RUN;
			  }

			} else if (getStartTime() > 0 && getStopTime() > 0 &&
			           getStartTime() != getStopTime()) {

			  for (int i = 0; i < getJobList().size(); i++) {
			    if (getJobList().getJob(i).getStatus() != LocalRunnable.CONVERGED)
			      converged = false;
			  }

			  if (!converged) {
                                // not all jobs of the list are converged
                          status = LocalRunnable.NOTCONVERGED;
			  } else {
                          // status 7: job is converged
			    status = LocalRunnable.CONVERGED;
			  }
			}
		}
		return status;
	}


	/**
	 * getRunningJob: returns the Job which is currently running
	 * 
	 * @return Job
	 */

	public Job getRunningJob() {
		if (getJobList().getJob(actJobId) != null &&
		    getJobList().getJob(actJobId).getStatus() == LocalRunnable.RUN)

			return getJobList().getJob(actJobId);
		return null;
	}

	/**
	 * isDirectly: if this job is writted directly (no waiting until started manually)
	 * 
	 * @return boolean
	 */

	public boolean isDirectly() {
		return directly;
	}

	/**
	 * setDirectly: sets if this job is writted directly (no waiting until started manually)
	 * 
	 * @param directly
	 *            boolean
	 */

	public void setDirectly(boolean directly) {
		this.directly = directly;
	}

        
        
        // methods from interface
	public void projectChanged(CbProjectEvent je) {
                // throw this CbProjectEvents that are for the projecttree
                // or other listeners that will be interested in this node change
		fireProjectEvent(je.getSource(), je.getType());
	}


	public void setWorkingDirectory(File workingDirectory) {

	    // set this working directory
	    super.setWorkingDirectory( workingDirectory );

	    if (workingDirectory != null) {
                
                // set the subjobs working directory
		for (int i = 0; i < getJobList().size(); i++) {
		  if (getJobList().getJob(i).getWorkingDirectory() != null) {
		    this.getJobList().getJob(i).setWorkingDirectory(
		            new File(workingDirectory + File.separator +
		                               this.getJobList().getJob(i).getWorkingDirectory().getName()));

		  } else if (getJobList().getJob(i).getWorkingDirectoryPath() != null) {
		    this.getJobList().getJob(i).setWorkingDirectory(
		            new File(workingDirectory + File.separator +
		                               this.getJobList().getJob(i).getWorkingDirectoryPath().substring(
				this.getJobList().getJob(i).getWorkingDirectoryPath().lastIndexOf(
				        File.separator))));

		  } else {
		    this.getJobList().getJob(i).setWorkingDirectory(
		            new File( workingDirectory + File.separator +
		                      this.getJobList().getJob(i).getControlData().getMolecule().getName()));
		  }
		}
	    }
	}

	/**
	 * setWorkingDirectoryPath: sets the path to the working directory
	 * of a job
	 * 
	 * @param saveDirectory
	 *            String(the path to the working directory)
	 */


	public void setWorkingDirectoryPath(String saveDirectory) {
	  // set this working directory
	  super.setWorkingDirectoryPath(saveDirectory);

            
                // and set the subjob working directories
		for (int i = 0; i < getJobList().size(); i++) {
		  if (getJobList().getJob(i).getWorkingDirectoryPath() != null) {
		    getJobList().getJob(i).setWorkingDirectoryPath(
                        saveDirectory + File.separator +
		                aJobList.getJob(i).getWorkingDirectoryPath().substring(
		                        aJobList.getJob(i).getWorkingDirectoryPath().lastIndexOf(File.separator)));

		  } else {
		    getJobList().getJob(i).setWorkingDirectoryPath(
                        saveDirectory + File.separator + aJobList.getJob(i).getControlData().getMolecule().getName());
		  }
		}
	}

	/**
	 * readControl: reads the control datas of job
	 * 
	 * @param keepOldAtoms
	 *            boolean if the information of the molecule are deleted on
	 *            loading
	 * @return boolean if the control file exists
	 */

	public boolean readControl(boolean keepOldAtoms) {
		boolean existsControl = true;

		final File controlFile = new File(getWorkingDirectory()
				+ File.separator + "control");

		if (controldata == null) {
			controldata = new ControlData();
		}
		if (controlFile.exists()) {
			try {
				if (keepOldAtoms) {
					controldata.readControl(controlFile, true, true);
				} else {
					controldata.readControl(controlFile);
				}
			} catch (Throwable te) {
				String text = "Error in reading the file \n"
						+ controlFile.getAbsolutePath() + "\n";
				text += te.getMessage();
				CbLog.getErrorLogger().log(Level.WARNING, text, te);
				JOptionPane.showMessageDialog(null, text, "Warning!",
				        JOptionPane.ERROR_MESSAGE);
			}
			for (int i = 0; i < countJobs(); i++) {
				if (new File(getSingleJob(i).getWorkingDirectoryPath()).exists()
						&& ((isDirectly() || getSingleJob(i).getStartTime() != 0)
								|| this instanceof MultipleTemplateJob)) {
					existsControl = getSingleJob(i).readControl();
				}
			}

            controldata.getMolecule().readConstraints(controldata.getControlField("constraints").getContent());

		} else {
			existsControl = false;
		}
		return existsControl;
	}

	public void refreshJob() {
	  for (int i=0; i < getJobList().size(); i++) {
	    (getJobList().getJob(i)).refreshJob();
	  }
	  super.refreshJob();
	}


	/**
	 * ckeckForConvergence: checks if the job was finished normal and checks
	 * the convergence
	 * 
	 * @return boolean: if the job got convergent.
	 */

	public boolean ckeckForConvergence() {
		boolean isConverged = true;

		for (int i = 0; i < getJobList().size(); i++) {
			if (!getJobList().getJob(i).ckeckForConvergence()) {
				isConverged = false;
			}
		}

		return isConverged;
	}

	/**
	 * readAndCheckJobContents: nothing has to be read for this job
	 * 
	 * @param controlFile
	 *            File
	 * @return boolean, always true
	 */

	public boolean readAndCheckJobContents(File controlFile) {
		return true;
	}

        // this is called meanwhile loading. Also after loading a project
        public void initAfterSave(boolean onlyListener ) {

            super.initAfterSave( true );

            aJobList.initAfterSaveInScanJob();
            
            aJobList.addProjectListener(this);
            
            for (int i=0;i<aJobList.size();i++) {
                Job actJob = aJobList.getJob(i);
                actJob.initAfterSave(true);
                actJob.addProjectListener(aJobList);
            }

            // start at this point the already running job
            if (!(this instanceof ExternRunnable) 
                    && startTime != 0
                    && stopTime == 0
                    && !isRunError()) {
                
                // after loading a project with running jobs, 
                // this job is started new
                
                resetForContinue();
                
                setIsRestart( true );
                
		ProcessHandler.getInstance().startJob(this);

            } else if (!(this instanceof ExternRunnable) && isStartRun()) {
            	ProcessHandler.getInstance().startJob(this);            	
            }
	}




	/**
	 * resetForContinue: removes all information on a started calculation
	 */

	public void resetForContinue() {
	  resetForContinue( true );
	}


	/**
	 * hasOneStartable: if one of the liste is RUNABLE
	 * 
	 * @return true if it has one RUNABLE
	 */

	protected boolean hasOneStartable() {
	    
          boolean ok = false;
      		for (int i = 0; i < getJobList().size(); i++) {
	    		if (getJobList().getJob(i).isStartable()) {
	    			ok = true;
	    			break;
	    		}
	    	}
          return ok;
	}

	/**
	 * hasOneNotStartable: if one of the liste is not RUNABLE
	 * 
	 * @return true if it has one not RUNABLE
	 */

	@SuppressWarnings("unused")
        protected boolean hasOneNotStartable() {
	    
          boolean notOk = false;
      		for (int i = 0; i < getJobList().size(); i++) {
	    		if (!getJobList().getJob(i).isStartable()) {
	    			notOk = true;
	    			break;
	    		}
	    	}
          return notOk;
	}


        public void resetForContinue( final boolean restarted ) {
          
            setStartTime( 0 );
            setStopTime( 0 );
            setRunError( false );
            setWriteError( false );
            setKilled( false );
            if ( restarted ) {
                setRestarted( true );
            }
        }
        
        /**
	 * getTemplateHandler: returns the template handler
	 * @return templateHandler
	 */
	public TemplateHandler getTemplateHandler() {
		return templateHandler;
	}

	/**
	 * setTemplateHandler: sets the template handler
	 * @param templateHandler the template handler
	 */
	public void setTemplateHandler(TemplateHandler templateHandler) {
		this.templateHandler = templateHandler;
	}


	/**
	 * Restarts the job that was running
         * @return true if restart was successfull
	 */

	public boolean restartJob() {
	        
                boolean doIt = true;
		
	  	if (this instanceof ExternRunnable)

	  		return false;

	  	else {
	    		
	  		try {
	    			int i = 0;

	    			while (i < aJobList.size()) {
	    				Job actJob = aJobList.getJob(i);
	    				
	    				if (actJob.getStatus() == LocalRunnable.RUN ||
	    						actJob.getStatus() == LocalRunnable.NOTSTARTED ||
	    						actJob.getStatus() == LocalRunnable.STOPPED ||
	    						actJob.getStatus() == LocalRunnable.NOTCONVERGED) {

	    					if (actJob.getStatus() == LocalRunnable.RUN ||
	    							actJob.getStatus() == LocalRunnable.STOPPED ||
	    							actJob.getStatus() == LocalRunnable.NOTCONVERGED) {

	    						actJob.resetForContinue();
	    						actJob.setRestarted(false);
	    						actJobId = aJobList.indexOf(actJob);

	    					} else if ( actJob.getStatus() == LocalRunnable.NOTSTARTED) {

	    						actJobId = aJobList.indexOf(actJob);

	    						if ( (aJobList.getJob(actJobId).getControlData()) == null) {
	    							
	    							doIt = false;
	    							
	    							aJobList.getJob(actJobId).setControlData(new ControlData());
	    							fileChanged(new OutEvent(aJobList.getJob(actJobId - 1), OutEvent.OUT_CHANGED));
	    						}

	    					}

	    					if (doIt) {

	    						if (aJobList.getJob(actJobId).getExe2() == null) {
	    							aJobList.getJob(actJobId).startSingle(
	    									aJobList.getJob(actJobId).getExe());
	    						} else {
	    							aJobList.getJob(actJobId).firstRun = true;
	    							aJobList.getJob(actJobId).startDouble(
	    									aJobList.getJob(actJobId).getExe(),
	    									aJobList.getJob(actJobId).getExe2());
	    						}

	    						ProcessHandler.getInstance().addRunningJob(this);
	    					}
	    					
	    					return true;
	    				}

	    				i++;

	    			}

	    		} catch (Exception e) {
	    	  		CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
	    	  		JOptionPane.showMessageDialog(null,
	    	  				TmoleX.resBTmoleX.getString("MESS_CANNOT_RESTART") +
	    	  				aJobList.getJob(actJobId).getWorkingDirectoryPath());
	    	  		
	    	  		return false;
	    		}
	    	} // end hes external

        	return true;
	}


	/**
	 * checkGeoJobConverged: checks, based on the files written out,
	 * whether the job class has converged
	 * 
	 * @param job Job job to check
	 */

	protected void checkGeoJobConverged(final Job job) {

	    final File jobRunning = new File( job.getWorkingDirectory().getPath() + File.separator + GEO_OPT_RUNNING );
	    final File converged = new File( job.getWorkingDirectory().getPath() + File.separator + GEO_OPT_CONVERGED );
	    final File notConverged = new File( job.getWorkingDirectory().getPath() + File.separator + GEO_OPT_FAILED );

	    if ( !jobRunning.exists() && converged.exists() || !jobRunning.exists() && notConverged.exists()) {
		if ( converged.exists()) {
		    job.setConverged( true );
		} else if ( notConverged.exists()) {
		    job.setConverged( false );
		}
	    }
	}

	/**
	 * checkFukuiConverged: checks, based on the files written out,
	 * whether the job class has converged
	 * 
	 * @param job Job job to check
	 */

	protected void checkFukuiConverged(final Job job) {

	    final File jobRunning = new File( job.getWorkingDirectory().getPath() + File.separator + FUKUI_RUNNING );
	    final File converged = new File( job.getWorkingDirectory().getPath() + File.separator + FUKUI_CONVERGED );
	    final File notConverged = new File( job.getWorkingDirectory().getPath() + File.separator + FUKUI_FAILED );

	    if ( !jobRunning.exists() && converged.exists() || !jobRunning.exists() && notConverged.exists()) {
		if ( converged.exists()) {
		    job.setConverged( true );
		} else if ( notConverged.exists()) {
		    job.setConverged( false );
		}
	    }
	}

	/**
	 * checkSPConverged: checks, based on the files written out,
	 * whether the job has not converged
	 * 
	 * @param job Job job to check
	 */

	protected void checkSPConverged(final Job job) {

	    if ( new File( job.getWorkingDirectory() + File.separator + job.getStrOut() ).exists() ) {
                
                job.setConverged( true );

		try {
		    final BufferedReader br = new BufferedReader( new FileReader( new File( job.getWorkingDirectory() + File.separator
			    + job.getStrOut() ) ) );
		    
		    String line;
		    while (( line = br.readLine()) != null) {
			if ( line.indexOf( "did not converge" ) != -1 ) {
			    job.setConverged( false );
			    break;
			}
		    }
                
		    br.close();

		} catch ( final IOException ioe ) {
		}
	    }
	}
	
	/**
	 * checkSPError: checks, based on the files written out,
	 * whether the job has errors
	 * 
	 * @param job Job job to check
	 */

	protected void checkSPError(final Job job) {

	    if ( new File( job.getWorkingDirectory() + File.separator + "start-job.out" ).exists() ) {
                
		try {
		    final BufferedReader br = new BufferedReader( new FileReader( new File( job.getWorkingDirectory() + File.separator + "start-job.out" ) ) );
		    
		    String line;
		    while (( line = br.readLine()) != null) {
			if ( line.indexOf( "ended abnormally" ) != -1 ) {
			    job.setRunError( true );
			    break;
			}
		    }
                
		    br.close();

		} catch ( final IOException ioe ) {
		}
	    }
	}

	// gets a String array with keywords and copy these
	// control fields from the last to this job
	protected void copyKeywords(String[] controlkeywords) {
		for (String keyword : controlkeywords) {
			if (getJobList()
					.getJob(actJobId - 1)
					.getControlData()
					.getControlField(keyword).isActive()) {
				getJobList().getJob(actJobId).controldata
						.getControlField(keyword).setActive(true);

                getJobList().getJob(actJobId).controldata.getControlField(keyword).setContent(
						getJobList().getJob(actJobId - 1).getControlData()
								.getControlField(
										keyword).getContent());
			} else {
				getJobList().getJob(actJobId).controldata
						.getControlField(keyword).setActive(false);
			}
		}
	}


	protected boolean copyMultipleJobs(String externSaveDirectory, Machine machine,
			String saveDirForLinux, File linuxFiles, boolean allOk,
			Job singleJob) {

		// info for the progressBar
		copyingProgress = 1;
		fireProjectEvent(this, CbProjectEvent.COPYING_JOB);

		//		 line to execute the commands
		String execString;
		String execStringLs;
		String execStringDel;
		String execStringDel2;
		String execPack;
		String execString2;
		boolean networkError = false;

		String externSaveDirectory2 = RunHelper.getCorrectedExternalDirectory(externSaveDirectory);
		String newdir = externSaveDirectory2
				.substring(0, externSaveDirectory2.lastIndexOf("/"));
		String newdirectory = externSaveDirectory2
				.substring(externSaveDirectory2.lastIndexOf("/") + 1);
		String newdirectory2 = null;
		if (singleJob != null) {
		    newdirectory2 = singleJob.getWorkingDirectory().getName();
		    // as one or more files may contain these delimiters, these must be escaped to not deliver 
		    // problems in the commands send to the cluster
		    newdirectory2 = newdirectory2.replace("'", "\\'");
		    newdirectory2 = newdirectory2.replace("[", "\\[");
		    newdirectory2 = newdirectory2.replace("]", "\\]");
		    newdirectory2 = newdirectory2.replace("(", "\\(");
		    newdirectory2 = newdirectory2.replace(")", "\\)");
		}

		if (System.getProperty("file.separator").equals("/")) {

			execPack = TmoleXRessources.getPuttyPath() + File.separator
					+ "pssh "
					+ machine.getLoginWithPasswordssh()
					+ " /bin/sh -c \"cd " + newdir + "/ ;tar czf " + newdirectory
					+ ".tar.gz " + newdirectory + "/\"";

			if (singleJob != null) {

				execString = TmoleXRessources.getPuttyPath() + File.separator + "pscp -r "
						+ machine.getLoginWithPasswordscp() + ":" + newdir + "/"
						+ newdirectory2 + ".tar.gz " + saveDirForLinux + "/";

				execString2 = TmoleXRessources.getPuttyPath() + File.separator + "pscp -r "
						+ machine.getLoginWithPasswordscp() + ":"
						+ externSaveDirectory2 + "/*  " + saveDirForLinux + "/"
						+ singleJob.getWorkingDirectory().getName() + "/";


				execStringDel2 = TmoleXRessources.getPuttyPath() + File.separator
						+ "pssh "
						+ machine.getLoginWithPasswordssh()
						+ " /bin/sh -c 'rm -rf " + externSaveDirectory + "'";

				execStringDel = TmoleXRessources.getPuttyPath() + File.separator
						+ "pssh "
						+ machine.getLoginWithPasswordssh()
						+ " /bin/sh -c \"rm -f " + newdir + "/" + newdirectory
						+ ".tar.gz\"";

			} else {

				execString = TmoleXRessources.getPuttyPath() + File.separator + "pscp -r "
						+ machine.getLoginWithPasswordscp() + ":" + newdir + "/"
						+ newdirectory + ".tar.gz " + saveDirForLinux + "/";

				execString2 = TmoleXRessources.getPuttyPath() + File.separator + "pscp -r "
						+ machine.getLoginWithPasswordscp() + ":"
						+ externSaveDirectory2 + "/*  " + saveDirForLinux + "/";

				execStringDel2 = TmoleXRessources.getPuttyPath() + File.separator
						+ "pssh "
						+ machine.getLoginWithPasswordssh()
						+ " /bin/sh -c 'rm -rf " + externSaveDirectory2 + "'";

				execStringDel = TmoleXRessources.getPuttyPath() + File.separator
						+ "pssh "
						+ machine.getLoginWithPasswordssh()
						+ " /bin/sh -c \"rm -f " + newdir + "/" + newdirectory
						+ ".tar.gz\"";

			}
		} else {
			
			if (singleJob != null && newdirectory2 != null) {

					execPack = TmoleXRessources.getPuttyPath() + File.separator + "pssh "
							+ machine.getLoginWithPasswordssh() + " \"/bin/sh -c 'cd " + newdir + "/ ;tar czf "
							+ newdirectory2 + ".tar.gz " + newdirectory2
							+ "/'\"";
					
					execString = TmoleXRessources.getPuttyPath() + File.separator + "pscp -r "
							+ machine.getLoginWithPasswordscp() + ":" + newdir + "/"
							+ newdirectory2 + ".tar.gz  \"" + saveDirForLinux
							+ "/\"";

					execString2 = TmoleXRessources.getPuttyPath() + File.separator + "pscp -r "
							+ machine.getLoginWithPasswordscp() + ":"
							+ externSaveDirectory2 + "/*  \"" + saveDirForLinux
							+ "/" + newdirectory2 + "/\"";

					execStringDel = TmoleXRessources.getPuttyPath() + File.separator
							+ "pssh "
							+ machine.getLoginWithPasswordssh()
							+ " \"/bin/sh -c 'rm -f " + newdir + "/" + newdirectory2
							+ ".tar.gz'\"";

					execStringDel2 = TmoleXRessources.getPuttyPath() + File.separator
							+ "pssh "
							+ machine.getLoginWithPasswordssh()
							+ " \"/bin/sh -c 'rm -rf " + externSaveDirectory2 + "'\"";
					

			} else {

					execPack = TmoleXRessources.getPuttyPath() + File.separator + "pssh "
							+ machine.getLoginWithPasswordssh() + " \"/bin/sh -c 'cd " + newdir + "/ ;tar czf "
							+ newdirectory + ".tar.gz " + newdirectory
							+ "/'\"";

					execString = TmoleXRessources.getPuttyPath() + File.separator + "pscp -r "
							+ machine.getLoginWithPasswordscp() + ":" + newdir + "/"
							+ newdirectory + ".tar.gz  \"" + saveDirForLinux
							+ "/\"";

					execString2 = TmoleXRessources.getPuttyPath() + File.separator + "pscp -r "
							+ machine.getLoginWithPasswordscp() + ":"
							+ externSaveDirectory2 + "/*  \"" + saveDirForLinux
							+ "/\"";

					execStringDel = TmoleXRessources.getPuttyPath() + File.separator
							+ "pssh "
							+ machine.getLoginWithPasswordssh()
							+ " \"/bin/sh -c 'rm -f " + newdir + "/" + newdirectory
							+ ".tar.gz'\"";

					execStringDel2 = TmoleXRessources.getPuttyPath() + File.separator
							+ "pssh "
							+ machine.getLoginWithPasswordssh()
							+ " \"/bin/sh -c 'rm -rf " + externSaveDirectory2 + "'\"";
			}

		}

		// info for the progressBar
		if (singleJob == null) {
			copyingProgress = 5;
			fireProjectEvent(this, CbProjectEvent.COPYING_JOB);
		} else {
			singleJob.setCopyingProgress(5);
			singleJob.fireProjectEvent(this, CbProjectEvent.COPYING_JOB);
		}


		boolean packOk = true;
		if (!isKillAndDelete()) {

			// pack the directory
			try {
				Process pPackDir = Runtime.getRuntime()
						.exec(Machine.getPuttyCommand(execPack));
                                setProcessReader(pPackDir,false);

				pPackDir.waitFor();

				if ((pPackDir.exitValue()) != 0) {
					packOk = false;
				}
			} catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				packOk = false;
			}

			// info for the progressBar
			if (singleJob == null) {
				copyingProgress = 15;
				fireProjectEvent(this, CbProjectEvent.COPYING_JOB);
			} else {
				singleJob.setCopyingProgress(15);
				singleJob.fireProjectEvent(this, CbProjectEvent.COPYING_JOB);
			}

			// if there is some error, the directory has to be checked
			if (!packOk) {
				if (System.getProperty("file.separator").equals("/")) {
					execStringLs = new File(CbConfiguration.getPuttyDirectory())
						.getAbsolutePath()
						+ File.separator
						+ "pssh "
						+ machine.getLoginWithPasswordssh()
						+ " cd "
						+ newdir + "/;ls";
				} else {
					execStringLs = new File(CbConfiguration.getPuttyDirectory())
						.getAbsolutePath()
						+ File.separator
						+ "pssh "
						+ machine.getLoginWithPasswordssh()
						+ " \"cd " + newdir + "/;ls\"";
				}
				try {
					Process plsDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execStringLs));

                    setProcessReader(plsDir,false);
					plsDir.waitFor();

				} catch (Exception e) {
					networkError = true;
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				}

				if ((sbOutput.indexOf(newdirectory + ".tar.gz")) != -1) {
					packOk = true;
				}
			}

			if (packOk && networkError)
				networkError = false;

		}

		// info for the progressBar
		if (singleJob == null) {
			copyingProgress = 20;
			fireProjectEvent(this, CbProjectEvent.COPYING_JOB);
		} else {
			singleJob.setCopyingProgress(20);
			singleJob.fireProjectEvent(this, CbProjectEvent.COPYING_JOB);
		}

		// copy the directory back
		try {

			if (!isKillAndDelete()) {
				Process pcpDir;

				if (packOk) {
					pcpDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
					setProcessReader(pcpDir, false, true, singleJob);

				} else {
					pcpDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString2));
                                        setProcessReader(pcpDir,false);
				}
				pcpDir.waitFor();


				if (pcpDir.exitValue() != 0 && singleJob == null) {
					JOptionPane
							.showMessageDialog(
									null,
									TmoleXRessources.resBCbasics.getString("MESS_ERROR_WHILE_COPYING_BACK")
											+ sbError.toString()
											+ TmoleXRessources.resBCbasics.getString("MESS_PLEASE_COPY_THE_FILES_FROM_MACHINE")
											+ machine.getLoginString()
											+ TmoleXRessources.resBCbasics.getString("MESS_IN_DIRECTORY")
											+ externSaveDirectory
											+ TmoleXRessources.resBCbasics.getString("MESS_MANUALLY"));
					allOk = false;
					networkError = true;
				} else if (pcpDir.exitValue() != 0) {
					allOk = false;
				}
			}

			if (allOk && !networkError) {

				Process pDelDir2 = Runtime.getRuntime().exec(Machine.getPuttyCommand(execStringDel2));

                setProcessReader(pDelDir2, false);

				pDelDir2.waitFor();


				if ((pDelDir2.exitValue()) != 0) {
					JOptionPane
							.showMessageDialog(
									null,
									TmoleXRessources.resBCbasics.getString("MESS_ERROR_WHILE_DELETING_FILES_ON_MACHINE")
											+ sbError.toString()
											+ TmoleXRessources.resBCbasics.getString("MESS_PLEASE_DELETE_THE_FILES_ON_MACHINE")
											+ machine.getLoginString()
											+ TmoleXRessources.resBCbasics.getString("MESS_IN_DIRECTORY")
											+ externSaveDirectory
											+ TmoleXRessources.resBCbasics.getString("MESS_MANUALLY"));
				}
			}

		} catch (Exception e) {
			CbLog.getErrorLogger()
					.log(Level.WARNING,
							TmoleXRessources.resBCbasics.getString("MESS_ERROR_WHILE_COPYING_DELETING_FILES_ON_MACHINE")
									+ e.getMessage(), e);
			if (singleJob == null) {
				JOptionPane
						.showMessageDialog(
								null,
								TmoleXRessources.resBCbasics.getString("MESS_ERROR_WHILE_COPYING_DELETING_FILES_ON_MACHINE")
										+ e.getMessage()
										+ TmoleXRessources.resBCbasics.getString("MESS_PLEASE_COPY_DELETE_THE_FILES_ON_MACHINE")
										+ machine.getLoginString()
										+ TmoleXRessources.resBCbasics.getString("MESS_IN_DIRECTORY")
										+ externSaveDirectory
										+ TmoleXRessources.resBCbasics.getString("MESS_MANUALLY"));
				allOk = false;
				networkError = true;
			}
			allOk = false;
		}

		// info for the progressBar
		if (singleJob == null) {
			copyingProgress = 80;
			fireProjectEvent(this, CbProjectEvent.COPYING_JOB);
		} else {
			singleJob.setCopyingProgress(80);
			singleJob.fireProjectEvent(this, CbProjectEvent.COPYING_JOB);
		}

		

		// delete the packed file on the machine
		if (!isKillAndDelete()) {

			if (packOk) {
				try {
					Process pDelDir = Runtime.getRuntime().exec(
							Machine.getPuttyCommand(execStringDel));

					setProcessReader(pDelDir, false);

					pDelDir.waitFor();

					if ((pDelDir.exitValue()) != 0) {
						JOptionPane
								.showMessageDialog(
										null,
										TmoleXRessources.resBCbasics.getString("MESS_ERROR_WHILE_DELETING_FILES_ON_MACHINE")
												+ sbError.toString()
												+ TmoleXRessources.resBCbasics.getString("MESS_PLEASE_DELETE_THE_FILES_ON_MACHINE")
												+ machine.getLoginString()
												+ TmoleXRessources.resBCbasics.getString("MESS_IN_DIRECTORY")
												+ externSaveDirectory
												+ TmoleXRessources.resBCbasics.getString("MESS_MANUALLY"));
					}
				} catch (Exception e) {
					CbLog.getErrorLogger()
							.log(
									Level.WARNING,
									TmoleXRessources.resBCbasics.getString("MESS_ERROR_WHILE_DELETING_FILES_ON_MACHINE")
											+ e.getMessage(), e);
					if (singleJob == null) {
						JOptionPane
								.showMessageDialog(
										null,
										TmoleXRessources.resBCbasics.getString("MESS_ERROR_WHILE_DELETING_FILES_ON_MACHINE")
												+ e.getMessage()
												+ TmoleXRessources.resBCbasics.getString("MESS_PLEASE_DELETE_THE_FILES_ON_MACHINE")
												+ machine.getLoginString()
												+ "\n : "
												+ externSaveDirectory
												+ ".tar.gz"
												+ TmoleXRessources.resBCbasics.getString("MESS_MANUALLY"));
					}
				}
			}

			Zip zip = new Zip();
			// unzip the file
			File fileToUnzip = null;
			if (singleJob != null && singleJob.getWorkingDirectory() != null
			    && singleJob.getWorkingDirectory().getName() != null) {
				fileToUnzip = new File(saveDirForLinux + File.separator
                        + singleJob.getWorkingDirectory().getName()
                        + ".tar.gz");
				
			} else {
				fileToUnzip = new File(saveDirForLinux + File.separator
				        + getWorkingDirectory().getName() + ".tar.gz");
			}
			try {

		      if (packOk && !fileToUnzip.canRead()) {

					// wait at most 5s for fileToUnzip to become readable
					long waittime = System.currentTimeMillis();
					while (!fileToUnzip.canRead()
					       && (System.currentTimeMillis() - waittime < 5000)) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
						}
					}

				}

		      if (packOk && fileToUnzip.exists()) {

			      if (singleJob != null
			          && singleJob.getWorkingDirectory() != null
			          && singleJob.getWorkingDirectory().getName() != null) {
					// because we only copied a compressed directory
					// we have to copy in one directory up
			        if (System.getProperty("file.separator").equals("/")) {
							zip.unZipAndTar(fileToUnzip, fileToUnzip.getParentFile());
					} else {
						JHelper.deleteDirRecursive(new File(linuxFiles
					    		            + File.separator
					    		            + singleJob.getWorkingDirectory().getName()), false);
				        zip.unZipAndTar(fileToUnzip, linuxFiles.getParentFile());
					}
				} else {
				  if (System.getProperty("file.separator").equals("/")) {

					zip.unZipAndTar(fileToUnzip,
							new File(saveDirForLinux).getParentFile());
				} else {

					zip.unZipAndTar(fileToUnzip, new File(saveDirForLinux), true);
				}
				}
				boolean ok = fileToUnzip.delete();
				if (!ok)
					fileToUnzip.deleteOnExit();
		      }
			} catch (IOException ioe) {
				CbLog.getErrorLogger().log(
						Level.WARNING,
						TmoleXRessources.resBCbasics.getString("ERROR_WHILE_UNZIPPING_FILES"), ioe);
				if (singleJob == null) {
					JOptionPane.showMessageDialog(null,
							TmoleXRessources.resBCbasics.getString("ERROR_WHILE_UNZIPPING_FILES")
									+ ioe.getMessage());
					allOk = false;
				}
			}


			// info for the progressBar
			if (singleJob == null) {
				copyingProgress = 90;
				fireProjectEvent(this, CbProjectEvent.COPYING_JOB);
			} else {
				singleJob.setCopyingProgress(90);
				singleJob.fireProjectEvent(this, CbProjectEvent.COPYING_JOB);
			}

			
			// release the object for the garbage collector
			zip = null;

			// delete the scratch files
			if (deleteFiles)
			    deleteScratchFiles();

			if (!System.getProperty("file.separator").equals("/")) {
				// windows; Dos2Unix => unix2dos
				try {

					if (singleJob == null) {
						Dos2UnixHandler.writeDos(linuxFiles, getWorkingDirectory());
					} else {
						Dos2UnixHandler.writeDos(linuxFiles, new File(
						        getWorkingDirectory() + File.separator + singleJob
								.getWorkingDirectory().getName()));
					}

				} catch (Exception e) {
					if (singleJob == null) {
						JOptionPane.showMessageDialog(null, TmoleX.resBTmoleX.getString("MESS_ERROR_WHILE_CONVERTING_FILE"));
					}
				}
			}

			// info for the progressBar
			
			if (singleJob == null) {
				copyingProgress = 100;
				fireProjectEvent(this, CbProjectEvent.COPYING_JOB);
			} else {
				singleJob.setCopyingProgress(100);
				singleJob.fireProjectEvent(this, CbProjectEvent.COPYING_JOB);
			}

		}
		
		return networkError;
	}
	
	
}
