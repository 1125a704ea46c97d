/*
 * Runs a UFF geometry optimization for a molecule from a small dialog and hands the result back
 * through an Optimization object. Pressing start disables the button and launches UFFThread, which
 * builds a UFFJob from the editor, the job and the cycle text, runs it and reads the resulting
 * coord data. A daemon Timer runs UFFWatcher every 100 ms; it polls that thread and, once the
 * thread has ended, calls terminateUFFProgress to fill the Optimization and close the dialog. The
 * stopped flag, set by stopCalculation, is shared by all three: it silences the thread's error
 * message and makes terminateUFFProgress mark the result as stopped instead of storing
 * coordinates.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbScrollPane;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.Optimization;
import de.zenrinia.cosmobuild.gui.WorkingPanel;
import de.zenrinia.tmolex.ORio.ORFileString;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.UFFJob;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@Deprecated
public class UFFDialog extends JDialog implements ActionListener, DocumentListener
{
	private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
	
	private final TmoleXMolecule molecule;	
	private final String jobname;
	
	private CbPanel pAll;
	
	private CbButton btnStartCalculation;
	private CbButton btnStopCalculation;
	
	private JProgressBar pbOptimizationProgress;
	private Optimization optimization;
	private CbLabel lblProgress;
	private CbLabel lblProgressDescription;
	private CbTextArea taStatus;
	private CbScrollPane spStatus;
	private CbTextField tfCycle;
	
	private Timer timer;
	
	private String coords;
	
	/**
	 * Set only by stopCalculation and read by UFFThread's error handler and terminateUFFProgress,
	 * which run on other threads than the button handler.
	 */
	private boolean stopped = false;
	/**
	 * Created inside UFFThread, so it stays null until that thread has built it; stopCalculation
	 * only stops a job when it exists.
	 */
	private UFFJob uffJob;
	private Thread threadUFF;
		
	/**
	 * Editor and job arrive only through their setters; UFFThread reads both, so they are set
	 * before start is pressed.
	 */
	private WorkingPanel m_editor;
	
	private Job m_job;
	 	
	public UFFDialog ( TmoleXMolecule molecule, String jobName, Window parent)
    {
	    super (parent);
	    this.molecule = molecule;
	    this.jobname = jobName;	    
	    
	    init ();	   
	    setSize (450, 250);
	    // The parent is cast to COSMObuild, so any other Window type throws ClassCastException
	    // here; the dialog is centred on the parent's component at point (600, 20).
	    setLocationRelativeTo(((COSMObuild)parent).getComponentAt(600, 20));
    }	
	
	private void init()
	{
		pAll = new CbPanel(new GridBagLayout ());
        
        CbGbConstraints gbc = new CbGbConstraints ();
        gbc.insets = new Insets (2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // These values replace the width and weight set just above, so the label takes one cell
        // and the text field with REMAINDER closes the row.
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        pAll.add (new CbLabel(CbConfiguration.resBCbasics.getString("LAB_MAX_NR_OF_CYCLES"), 17), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
		// The default cycle count comes from the resource bundle, and the field text is passed
		// unchanged to UFFJob when the thread starts.
		tfCycle = new CbTextField(resBTmoleX.getString("DEF_VALUE_100"));
		pAll.add(tfCycle, gbc);
		tfCycle.addActionListener(this);
		tfCycle.getDocument().addDocumentListener(this);
		gbc.gridwidth = 4;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// A blank label acts as a spacer row between the cycle field and the buttons.
		pAll.add(new CbLabel(" ", 17), gbc);
		
		gbc.gridwidth = 1;
        gbc.weightx = 1.0;
		btnStartCalculation = new CbButton (resBTmoleX.getString("BTN_START_CALCULATION" ) );
		btnStartCalculation.addActionListener(this);
		pAll.add(btnStartCalculation, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		
		btnStopCalculation = new CbButton (resBTmoleX.getString("BTN_CANCEL" ) );
		btnStopCalculation.addActionListener(this);
		pAll.add(btnStopCalculation, gbc);
		
		gbc.gridwidth = 4;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		lblProgressDescription = new CbLabel (" ");
		pAll.add (lblProgressDescription, gbc);
		
        
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
		pbOptimizationProgress = new JProgressBar ();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pAll.add (pbOptimizationProgress, gbc);        
        
		lblProgress = new CbLabel(resBTmoleX.getString("LAB_UFF_NOT_RUNNING"));
		pAll.add(lblProgress, gbc);
		
		taStatus = new CbTextArea(20, 20);
		spStatus = new CbScrollPane (taStatus);
		gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        pAll.add (spStatus, gbc);
        // The status area starts hidden, and UFFWatcher reads the output file only while it is
        // visible.
        spStatus.setVisible(false);
        add (pAll);
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == btnStartCalculation)
		{	
			// Disabling start blocks a second run while one is active; terminateUFFProgress or a
			// failed start re-enables it.
			btnStartCalculation.setEnabled(false);
			lblProgress.setText("RUNNING");
			lblProgress.setText(resBTmoleX.getString("LAB_UFF_RUNNING"));
			pbOptimizationProgress.setIndeterminate(true);
			
			pAll.revalidate();
			this.repaint();
			startCalculation();
		}
		else if (ae.getSource() == btnStopCalculation)
		{
			lblProgress.setText(resBTmoleX.getString("LAB_UFF_STOPPED"));		
			pAll.revalidate();
			this.repaint();
			// Cancel sets the stop state before the dialog closes; pressed before any job exists,
			// it only sets the flag and closes.
			stopCalculation();
			dispose();
		}
	}	
	
		
	/**
	 * The document events are ignored; the cycle text is read only once, when UFFThread builds the
	 * job.
	 */
	public void changedUpdate(DocumentEvent e) {}
	
	public void insertUpdate(DocumentEvent e) {}
	
	public void removeUpdate(DocumentEvent e) {}
	
	private void startCalculation()
	{
		try
		{
			pbOptimizationProgress.setIndeterminate(true);
			lblProgress.setText(resBTmoleX.getString("LAB_UFF_RUNNING"));
			threadUFF = new Thread (new UFFThread ());			
			threadUFF.start();
			// A daemon timer does not keep the JVM alive; the watcher first runs after 10 ms and
			// then every 100 ms.
			timer = new Timer(true);
			timer.scheduleAtFixedRate(new UFFWatcher(), 10, 100);
		}
		catch (Exception e)
		{
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_RUNNING_UFF_X") + e.getMessage());
			btnStartCalculation.setEnabled(true);
		}
	}

		
	public void stopCalculation()
	{
		// The flag is set before the job is stopped so that the thread's exception handler and
		// terminateUFFProgress already see it when the interrupted run ends.
		stopped = true;
		if(uffJob != null)
		{
			uffJob.stopJob();
			threadUFF.interrupt();
			dispose();
		}
	}
		
	/**
	 * Polls the calculation thread on the timer thread: a finished thread triggers the wrap-up,
	 * and a live one refreshes the visible status area with the output file.
	 */
	class UFFWatcher extends java.util.TimerTask
	{
		public void run()
		{
			if(!threadUFF.isAlive())
			{
				terminateUFFProgress();
			}
			else
			{
				// show the current contents of the uff output
				if (spStatus.isVisible())
				{
					String contents;
					try 
					{
						contents = readUFFOut();
						taStatus.setText(contents);
						spStatus.revalidate();
						spStatus.repaint();
					} 
					catch (Exception e) 
					{
						// Any failure in reading or closing the output file replaces the area's
						// text with this fixed message.
						taStatus.setText("MESS_CANNOT_UFF_OUTPUT_FIND_READ");
					}
				}
			}
		}
	}
	
	public Optimization getOptimization()
	{
		return optimization;
	}


	public void setOptimization(Optimization uffOptimization)
	{
		this.optimization = uffOptimization;
	}


	public WorkingPanel getM_editor()
    {
    	return m_editor;
    }

	public void setM_editor(WorkingPanel m_editor)
    {
    	this.m_editor = m_editor;
    }

	public Job getM_job()
    {
    	return m_job;
    }

	public void setM_job(Job m_job)
    {
    	this.m_job = m_job;
    }	
	
	public CbLabel getLblProgressDescription()
	{
		return lblProgressDescription;
	}
	
	public void setLblProgressDescription(CbLabel lblProgressDescription)
	{
		this.lblProgressDescription = lblProgressDescription;
	}
	
	public CbTextField getTfCycle()
	{
		return tfCycle;
	}
	
	public void setTfCycle(CbTextField tfCycle)
	{
		this.tfCycle = tfCycle;
	}
	
	/**
	 * Builds and runs the UFFJob off the event thread; its end is the signal UFFWatcher waits for.
	 */
	class UFFThread implements Runnable
	{
		public void run()
		{
			try 
			{
				if(molecule.hasSelectedAtoms())
				{
					boolean fixed = false;
					// The fixed/free question is asked only when the editor also has selected
					// atoms; a Yes answer passes true to UFFJob, and every other path passes
					// false.
					if (m_editor.getSelected().length > 0)
					{
						// ask user what kind of optimization is wanted, <fixed> or <free>
						if (JOptionPane.showConfirmDialog(UFFDialog.this, resBTmoleX.getString("MESS_UFF_FIXED"), resBTmoleX.getString("DT_UFF"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
						{
							fixed = true;
						}
						else
						{
							fixed = false;
						}
					}
					uffJob = new UFFJob(m_editor, m_job, fixed, tfCycle.getText());
				}
				else
				{
					uffJob = new UFFJob(m_editor, m_job, false, tfCycle.getText());
				}
				// When the job is not valid nothing is started, the thread simply ends, and the
				// watcher then runs terminateUFFProgress.
				if (uffJob.isJobValid())								
				{
					optimization = new Optimization();
					uffJob.setUffDialog(UFFDialog.this);
					uffJob.startJob();
					// uff leaves the optimized geometry in the coord file of its working directory.
					coords = new ORFileString(new File(uffJob.getOutputFile().getParent() + File.separator
							+ TmoleXRessources.getCoordDefaultFileName())).extractControl("coord");
					// Coordinates are read in this thread right after startJob returns, before the
					// thread ends and the watcher collects them.
					btnStopCalculation.setEnabled(true);
				}
			}
			catch (Exception ioe) 
			{
				// After a cancel no message is shown; otherwise it names the job's output file
				// when a job exists, else the exception text.
				if (!stopped)
				{
					JOptionPane.showMessageDialog(UFFDialog.this, resBTmoleX.getString("MESS_CANNOT_UFF_OUTPUT_FIND_READ") + (uffJob != null ? uffJob.getOutputFile().getAbsolutePath() : ioe.getMessage()));
				}
			}
		}
	}
		
	/**
	 * Runs on the timer thread once UFFThread has ended; the timer is cancelled first so that no
	 * later tick repeats this work. A normal end copies coords, output path and energy into the
	 * Optimization and marks it ready, while a cancelled run marks it stopped with null coords.
	 */
	private void terminateUFFProgress()
	{
		timer.cancel();		
		btnStartCalculation.setEnabled(true);
		if ( !stopped )
		{
			optimization.setCoords(coords);
			optimization.setOutFilePath(uffJob.getOutputFile().getAbsolutePath());
			optimization.setEnergy(uffJob.getEnergy());
			optimization.setReady(true);
		}
		else
		{
			optimization.setStopped(true);
			optimization.setCoords(null);
		}
		pbOptimizationProgress.setIndeterminate(false);
		lblProgress.setText(resBTmoleX.getString("LAB_UFF_NOT_RUNNING"));
		dispose();
	}
	
	/**
	 * Returns the whole current output file as text, or an empty string when the job has no output
	 * file yet.
	 */
	private String readUFFOut() throws Exception
	{
		StringBuilder strBuilder = new StringBuilder();
		String line;
		BufferedReader br = null;
		
		if (uffJob.getOutputFile() != null)
		{
			try
			{
				// The file is read from the start on each call, so every 100 ms tick shows the
				// complete output so far.
				br = new BufferedReader(new FileReader(new File (uffJob.getOutputFile().getAbsolutePath())));
				while ((line = br.readLine()) != null)
				{
					strBuilder.append(line).append(System.getProperty("line.separator"));
				}
			}
			catch (Exception e) 
			{
				// Read errors are only logged, so the caller gets whatever lines were read before
				// the failure.
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			}
			finally
			{
				if (br != null)
				{
					// An exception from close is not caught here and reaches UFFWatcher, which
					// then shows its fixed message.
					br.close();
				}
			}
			return strBuilder.toString();
		}
		else 
		{
			return "";
		}		
	}
}
