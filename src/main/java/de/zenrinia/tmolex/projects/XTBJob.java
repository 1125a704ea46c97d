/*
 * Runs a semi-empirical geometry optimisation of another job's molecule as a job of its own in a
 * scratch directory and returns the resulting coordinates. init creates the directory, and
 * saveAndRunJob drives the rest. saveXTBJob copies the source molecule with the given charge into
 * this job's control data, sets method and cycle limit, and writes the control file. runXTBJob
 * then starts the inherited job, waits for its process and reloads the control data. The coord
 * field's content is returned only when the status ends as converged.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobuild.gui.WorkingPanel;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.projects.event.OutEvent;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import de.zenrinia.cosmobasics.model.LocalRunnable;

public class XTBJob extends Job
{

    private boolean            jobValid             = false;

    private File               fileOut;
    private boolean            fixed;
    private WorkingPanel       mEditor;
    private Job                mJob;
    private final int          noCycles;
    private final int          charge;
    /**
     * Source fix flags saved by saveXTBJob and allocated there, so runXTBJob must follow it when
     * fixed is true.
     */
    boolean[] old_fixed;
    
    public XTBJob(WorkingPanel m_edit, Job m_job, boolean fix, int noCycles, int charge)
    {
        mEditor = m_edit;
        mJob = m_job;
        fixed = fix;
        this.noCycles = noCycles;
        this.charge = charge;
        init();
    }

    private void init()
    {
        String pDir = mJob.getWorkingDirectory().getName();
        // Same naming as UFFJob: temporary folder plus the source job's working directory name;
        // unlike UFFJob, no old files are deleted.
        workingDirectoryPath = TmoleXRessources.getTmpDir() + File.separator + pDir;
        workingDirectory=new File(workingDirectoryPath);
        fileOut = new File(workingDirectoryPath + File.separator + "job.last");
        if (!workingDirectory.mkdir() && !workingDirectory.isDirectory()) 
        {
            CbLog.getErrorLogger().log(Level.WARNING,
                            TmoleX.resBTmoleX.getString("MESS_CANNOT_CREATE_UFF_WORKING_DIRECTORY"));
            JOptionPane.showMessageDialog(
                            null,
                            TmoleX.resBTmoleX.getString("MESS_CANNOT_CREATE_UFF_WORKING_DIRECTORY"),
                            TmoleX.resBTmoleX.getString("DT_UFF"), JOptionPane.ERROR_MESSAGE);
            jobValid = false;
        }
        else
        {
        	jobValid = true;
        }
    }
    
    @Override
    public void fileChanged(OutEvent e)
    {
    	super.fileChanged(e);
    }

    /**
     * The coord file name is the default while saving and running and is restored in finally.
     * Status is polled every 500 ms while it is RUN, so the call blocks until the job leaves that
     * state. An IOException is logged and shown, and null is returned; other exceptions propagate.
     */
    public String saveAndRunJob() throws Exception
    {
		boolean ok=true;
		String coord=null;
		String strSaveFileName = TmoleXRessources.getCoordFileName();
		TmoleXRessources.setCoordFileName(TmoleXRessources
				.getCoordDefaultFileName());
		try 
		{
			if(!saveXTBJob(fixed)) ok=false;
			if(!runXTBJob()) ok=false;
			while(getStatus()==LocalRunnable.RUN) 
			{
				Thread.sleep(500);
			}
			if(getStatus()==LocalRunnable.CONVERGED) 
			{
				// Only CONVERGED yields coordinates; any other end state returns null.
				coord=getControlData().getControlField("coord").getContent();
			}
		} 
		catch (IOException e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			JOptionPane.showMessageDialog(null,
					TmoleX.resBTmoleX.getString("MESS_ERROR_XTB_FAILED")
							+ e.getMessage(), TmoleX.resBTmoleX
							.getString("DT_XTB"),
							JOptionPane.ERROR_MESSAGE);
		} 
		finally 
		{
			TmoleXRessources.setCoordFileName(strSaveFileName);
		}
		return coord;
	}

	public void stopJob() 
	{
		killJob(false);
	}

	private boolean saveXTBJob(boolean fixed) throws Exception 
	{
		waitingLoop(50);
		// The source molecule comes in through clone() and then takes the charge given to the
		// constructor.
		controldata.copyToMolecule(mJob.getControlData().getMolecule().clone());
		controldata.getMolecule().setCharge(charge);
		getJobType().setLevel(JobType.SEMI_EMP);
		getJobType().setSemiEmpFunctional(TmoleX.resBTmoleX.getString("DEF_FUNCTIONAL_GFN2"));
		getJobType().setGeo(true,true);
		getJobType().setGradient(true);
		// Cycle limit from the constructor; energy and gradient thresholds come from the global
		// settings.
		setParameter(getJobType().createParameter(noCycles, TmoleXRessources.getEnergyConvergence(),TmoleXRessources.getGradientNorm()));
		// kept in the field so runXTBJob can restore the fix flags
		old_fixed = new boolean[mJob.getControlData()
				.getMolecule().getAtomCount()];
		// Each unselected atom is fixed in this job's molecule, leaving only selected atoms free;
		// the saved flags are read from the source molecule.
		if (fixed) 
		{
			for (int i = 0; i < mJob.getControlData().getMolecule()
					.getAtomCount(); i++) 
			{
				old_fixed[i] = mJob.getControlData().getMolecule()
						.getORAtom(i).isFixCartesian();
				getControlData().getMolecule().getORAtom(i)
						.setFixCartesian(
								mJob.getControlData().getMolecule()
										.getAtom(i).isSelected() == false);
			}
		}
		
		getControlData().getControlField("coord").setActive(true);
		TmoleXRessources.setWarnBeforeSave(false);
		TmoleXRessources.setSaveOptionsForRun();
		// Written into the scratch directory set up in init.
		controldata.writeControl(new File(workingDirectoryPath
				+ File.separator + TmoleXRessources.getControlFileName()),
				                 false,null,"",true);
		return true;
	}

	/**
	 * The result of startJob, or false when it throws, is returned; either way the method waits on
	 * the process and restores the flags.
	 */
	public boolean runXTBJob() 
	{
		boolean ok=true;
		try {
			ok=startJob();
		} catch (Exception e) {
			ok=false;
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		if (fixed) 
		{
			for (int i = 0; i < mJob.getControlData().getMolecule()
					.getAtomCount(); i++) 
			{
				mJob.getControlData().getMolecule().getORAtom(i)
						.setFixCartesian(old_fixed[i]);
			}
		}
		// Called after the process ends and before saveAndRunJob reads the coord field.
		readControl(true);
		return ok;
	}

	public File getOutFile() 
	{
		return fileOut;
	}

	/**
	 * Spins on the clock for millisToWait milliseconds, as in UFFJob.
	 */
	private void waitingLoop(long millisToWait)
    {
    	long millis=System.currentTimeMillis();
        while(true) {
        	if (System.currentTimeMillis()-millis<millisToWait) 
        	{
                	continue;
        	}
        	break;
        }
    }

	public boolean isJobValid() 
	{
		return jobValid;
	}

	public void setJobValid(boolean jobValid) 
	{
		this.jobValid = jobValid;
	}

	public boolean isFixed() 
	{
		return fixed;
	}

	public void setFixed(boolean fixed) 
	{
		this.fixed = fixed;
	}

	public WorkingPanel getmEditor() 
	{
		return mEditor;
	}

	public void setmEditor(WorkingPanel mEditor) 
	{
		this.mEditor = mEditor;
	}

	public Job getmJob() {
		return mJob;
	}

	public void setmJob(Job mJob) {
		this.mJob = mJob;
	}

	public File getOutputFile() 
	{
		return fileOut;
	}

}
