/*
 * Runs the uff force-field program on a job's molecule in a scratch directory and copies its
 * standard output into uff.out. The constructor prepares a directory under the temporary folder,
 * named after the job's working directory, and clears files left by an earlier run. startJob then
 * calls writeUFFiles. That method writes coord and a control file with a uff block, starts the
 * program, copies its output line by line while counting cycles into the optional dialog, and
 * waits for the program to end. With fixed set, the job's atom fix flags change only for the run
 * and are put back afterwards, and the running process is kept so stopJob can end it.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.gui.WorkingPanel;
import de.zenrinia.tmolex.ORio.ControlWriter;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.ControlField;
import de.zenrinia.tmolex.dialogs.UFFDialog;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class UFFJob implements OutListener, Serializable
{
    /**
     * Set by writeUFFiles when uff starts; transient, so it is not kept when the object is
     * serialized, and stopJob does nothing while it is still null.
     */
    private transient Process process;

    /**
     * False when the scratch directory could neither be created nor found in init.
     */
    private boolean            jobValid             = false;

    private String             fileDetailsOut;
    private File               fileOut;
    private double             energy;

    private boolean            fixed;
    private WorkingPanel       mEditor;
    private Job                mJob;
    private final boolean      deleteTempFiles = false;
    private UFFDialog          uffDialog;
    private String workDirectory;
    /**
     * Inserted without any check as the maxcycle value of the uff control block.
     */
    private String noCycles;

    /**
     * init runs here, so the scratch directory is created and old uff files are deleted as soon as
     * the object exists.
     */
    public UFFJob(WorkingPanel m_edit, Job m_job, boolean fix, String noCycles)
    {
        mEditor = m_edit;
        mJob = m_job;
        fixed = fix;
        this.noCycles=noCycles;
        init();
    }

    private void init()
    {
        String pDir = mJob.getWorkingDirectory().getName();
        // Jobs whose working directories share a name share this scratch directory.
        workDirectory = TmoleXRessources.getTmpDir() + File.separator + pDir;
        fileOut = new File(workDirectory + File.separator + "uff.out");
        File workDir=new File(workDirectory);
        // mkdir returns false when the directory already exists, so isDirectory decides whether an
        // existing folder is reused; only when both fail is the job marked invalid.
        if(!workDir.mkdir() && !workDir.isDirectory()) {
        	CbLog.getErrorLogger().log(Level.WARNING, TmoleX.resBTmoleX.getString("MESS_CANNOT_CREATE_UFF_WORKING_DIRECTORY"));
        	JOptionPane.showMessageDialog(null, TmoleX.resBTmoleX.getString("MESS_CANNOT_CREATE_UFF_WORKING_DIRECTORY"),
                                          TmoleX.resBTmoleX.getString("DT_UFF"), JOptionPane.ERROR_MESSAGE);
            jobValid = false;
	}
	else 
	{
            deleteOldUFFFiles();
            jobValid = true;
	}
    }

    public void fileChanged(OutEvent e)
    {

    }

    /**
     * The coord file name is switched to the default for the write and run, and the saved name is
     * restored in finally even when writeUFFiles throws. An IOException is logged and shown in a
     * dialog, not rethrown; other exceptions reach the caller.
     */
    public void startJob() throws Exception
    {
        String strSaveFileName = TmoleXRessources.getCoordFileName();
        TmoleXRessources.setCoordFileName(TmoleXRessources.getCoordDefaultFileName());
        try
        {
        	// Deletes uffconverged before the new run, so a file from an earlier run in this
        	// directory is not seen afterwards.
        	new File(workDirectory + File.separator + "uffconverged").delete();
            writeUFFiles(fixed);
        }
        catch (IOException e)
        {
        	CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            JOptionPane.showMessageDialog(null, TmoleX.resBTmoleX.getString("MESS_ERROR_UFF_FAILED") + e.getMessage(),
                                          TmoleX.resBTmoleX.getString("DT_UFF"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        finally
        {
            TmoleXRessources.setCoordFileName(strSaveFileName);
        }
    }

    public void stopJob()
    {
        if (process != null)
        {
            process.destroy();
        }
    }

    private void writeUFFiles(boolean fixed) throws IOException
    {
    	waitingLoop(50);


        // Hybridisation per atom, taken from the editor's molecule minus one at the same positions
        // as the job's molecule, so both must list their atoms in the same order; writeCoord
        // receives these values.
        int[] hyb = new int[mJob.getControlData().getMolecule().getAtomCount()];
        for (int i = 0; i < hyb.length; i++)
        {
            hyb[i] = ((EditableAtom) mEditor.getMolecule().getAtom(i)).getHybridisation() - 1;
        }
        boolean[] old_fixed = new boolean[mJob.getControlData().getMolecule().getAtomCount()];
        // Only selected atoms stay free: each unselected atom is fixed for the run and its earlier
        // flag is saved. Example: with three atoms and only atom 1 selected, atoms 0 and 2 are
        // fixed.
        if (fixed)
        {
            for (int i = 0; i < mJob.getControlData().getMolecule().getAtomCount(); i++)
            {
                old_fixed[i] = mJob.getControlData().getMolecule().getORAtom(i).isFixCartesian();
                mJob.getControlData().getMolecule().getORAtom(i).setFixCartesian(
                                mJob.getControlData().getMolecule().getAtom(i).isSelected() == false);
            }
        }
        // The matching finally restores the fix flags whether the run ends normally or throws.
        try
        {
        // write the change to coord
        TmoleXRessources.setWarnBeforeSave(false);
        ControlWriter writer = new ControlWriter(mJob.getControlData());
        // coord and control go to the scratch directory, not to the job's own directory.
        writer.setFile(new File(workDirectory + File.separator
                        + TmoleXRessources.getControlFileName()));
        writer.writeCoord(hyb);
        // now write the uff ControlField
        ControlField uffField = new ControlField();
        uffField.setIdentifier("uff");
        // The noCycles text fills the first slot, labelled maxcycle; every other setting in the
        // block is fixed in this text.
        uffField
                        .setContent("\n       " + noCycles + "         1          0 ! maxcycle,modus,nqeq\n        111111                      ! iterm\n"
                                        + "  0.10D-07  0.10D-04            ! econv,gconv\n"
                                        + "      0.00  1.10                ! qtot,dfac\n"
                                        + "  0.10D+03  0.10D-04       0.30 ! epssteep,epssearch,dqmax\n"
                                        + "        25      0.10       0.00 ! mxls,dhls,ahls\n"
                                        + "      1.00      0.00       0.00 ! alpha,beta,gamma\n"
                                        + "         F         F          F ! transform,lnumhess,lmd");
        ControlWriter.write(uffField, "control", workDirectory);
        writer.close("control");
        String exeString = "";
        // A '/' file separator selects the program name uff; any other separator selects uff.exe
        // and also sets TURBOWINDIR below.
        if (System.getProperty("file.separator").equals("/"))
        {
            exeString = TmoleXRessources.getTurbodir() + File.separator + "bin"
                            + File.separator + TmoleXRessources.getSysName() + File.separator
                            + "uff";
        }
        else
        {
            exeString = TmoleXRessources.getTurbodir() + File.separator + "bin"
                            + File.separator + TmoleXRessources.getSysName() + File.separator
                            + "uff.exe ";
        }
        File working = new File(workDirectory);
        ProcessBuilder pb=new ProcessBuilder(exeString);
        Map<String, String> envspec=pb.environment();
        envspec.put("TURBODIR", TmoleXRessources.getTurbodir());
        
        if (!System.getProperty("file.separator").equals("/"))
        {
            envspec.put("TURBOWINDIR", TmoleXRessources.getTurbowindir());
        }
        // uff runs in the scratch directory holding the control and coord just written; its error
        // stream goes straight to this program's error stream.
        pb.directory(working);
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        process = pb.start();
        BufferedWriter bfw = null;
        BufferedReader in = null;
        try
        {
            bfw = new BufferedWriter(new FileWriter(fileOut));
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String s;
            int cycleCnt=0;
            // Reading standard output to its end before waitFor keeps uff from stalling on a full
            // output pipe. Each line is flushed at once, so uff.out grows while uff runs.
            while ((s = in.readLine()) != null)
            {
            	// Each line containing " -cycle " counts one cycle; after the third such line the
            	// dialog label reads "3 -cycle".
            	if(s.contains(" -cycle ")) 
            	{
            		cycleCnt++;
            		if(uffDialog!=null) uffDialog.getLblProgressDescription().setText(String.valueOf(cycleCnt)+" -cycle");
            	}
                bfw.write(s + "\n");
                bfw.flush();
            }
        }
        catch (IOException ioe)
        {
        	// A read failure is only logged; the method goes on to wait for the process.
        	CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
            if (bfw != null)
            {
                bfw.flush();
                bfw.close();
            }
        }
        try
        {
            // Blocks until uff ends; an interrupt is only logged.
            process.waitFor();
        }
        catch (InterruptedException e)
        {
        	CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }

        }
        finally
        {
        // Puts back the flags saved before the run; old_fixed holds saved values only in this
        // case.
        if (fixed)
        {
            for (int i = 0; i < mJob.getControlData().getMolecule().getAtomCount(); i++)
            {
                mJob.getControlData().getMolecule().getORAtom(i).setFixCartesian(old_fixed[i]);
            }
        }
        }
        

    }

    public File getOutFile()
    {
        return fileOut;
    }

    /**
     * Deletes each file an earlier uff run could leave in the scratch directory, including control
     * and coord, so nothing from a previous run mixes into the next; File.delete simply returns
     * false for a file that is absent.
     */
    private void deleteOldUFFFiles()
    {
        new File(workDirectory + File.separator + "ufftopology").delete();
        new File(workDirectory + File.separator + "uffhessian0-0").delete();
        new File(workDirectory + File.separator + "uffgradx").delete();
        new File(workDirectory + File.separator + "uffgradient").delete();
        new File(workDirectory + File.separator + "uffconverged").delete();
        new File(workDirectory + File.separator + "uff.out").delete();
        new File(workDirectory + File.separator + "control").delete();
        new File(workDirectory + File.separator + "coord").delete();
        new File(workDirectory + File.separator + "uffenergy").delete();
        new File(workDirectory + File.separator + "ufftmp").delete();
        waitingLoop(100);
    }

    /**
     * Spins on the system clock until millisToWait milliseconds have passed, keeping the calling
     * thread busy; zero or a negative value returns at once.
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

	public boolean isJobValid() {
		return jobValid;
	}

	public void setJobValid(boolean jobValid) {
		this.jobValid = jobValid;
	}

	public String getFileDetailsOut() {
		return fileDetailsOut;
	}

	public double getEnergy() {
		return energy;
	}

	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public WorkingPanel getmEditor() {
		return mEditor;
	}

	public void setmEditor(WorkingPanel mEditor) {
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

	public UFFDialog getUffDialog() {
		return uffDialog;
	}

	public void setUffDialog(UFFDialog uffDialog) {
		this.uffDialog = uffDialog;
	}

	/**
	 * Changes the directory used by later runs; fileOut keeps the path built in init.
	 */
	public void setWorkDirectory(String workDirectory) {
		this.workDirectory = workDirectory;
	}

    
}
