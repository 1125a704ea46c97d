/*
 * Decides from a job's kind, templates and control fields whether a machine's Turbomole version is
 * new enough to run it. canRunWithMachine sets four separate flags, one per version threshold,
 * each from its own group of checks. Every flag that is set compares the machine's parsed version
 * with its threshold.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.runExternal.Machine;

/**
 * Checks whether the features used by a job are supported by the
 * Turbomole version of a machine.
 */
public class VersionChecker {
	/**
	 * Four feature groups each require a version above a threshold: 7.0, 7.1, 7.2 and 7.3. A
	 * version that parses to 0 or to no more than the threshold blocks the job. An unparseable
	 * version (null) never blocks. Example: "7.2" fails the third and fourth groups. The version
	 * is that of the given machine.
	 */
	public static boolean canRunWithMachine(Job job, Machine machine) 
	{
		// Starts true and is only ever cleared, so one failing group is enough to refuse the
		// machine.
		boolean canRun=true;
		boolean checktm71=false;
		// Periodic DFT, a template list with COSMO fine optimisation, or for other jobs an active
		// cosmo field with an active cosmo_isorad field, sets the first flag.
		if(job.getJobType().getLevel()==JobType.DFT_PERIODIC)
		{
			checktm71=true;
		}
		else if(job instanceof MultipleJob)
		{
			if(job instanceof TemplateJob)
			{
				if(((TemplateJob)job).getTemplateList().hasCOSMOFineOpt()) {
					checktm71=true;
				}
			}
			else if(job instanceof MultipleTemplateJob)
			{
				if(((MultipleTemplateJob)job).getTemplateList().hasCOSMOFineOpt()) {
					checktm71=true;
				}
			}
		}
		else
		{
			if(job.getControlData().getControlField("cosmo")!=null &&
			   job.getControlData().getControlField("cosmo").isActive() &&
			   job.getControlData().getControlField("cosmo_isorad").isActive())
			{
				checktm71=true;
			}
		}
		
		if(checktm71) 		
		{
			Double tmVersion=JHelper.getDoubleFromString(machine.getTurbomoleVersion());
			if(tmVersion!=null && (tmVersion==0 || tmVersion<=7.0)) {
				canRun=false;
			}
		}
		

		boolean checktm72=false;
		// Template jobs are judged here only by their template lists, cell optimisation, methods
		// 27 and 25 or IR with COSMO; the job-type and control-field branches below apply to other
		// jobs, and the first matching branch decides.
		if(job instanceof MultipleTemplateJob) 
		{
			if( ((MultipleTemplateJob) job).getTemplateList().hasCellOpt() ||
			    ((MultipleTemplateJob) job).getTemplateList().hasMethod(27) ||
			    ((MultipleTemplateJob) job).getTemplateList().hasIRCosmo() ||
			    ((MultipleTemplateJob) job).getTemplateList().hasMethod(25) ) 
			{
				checktm72=true;
			}
		}
		else if(job instanceof TemplateJob) 
		{
			if( ((TemplateJob) job).getTemplateList().hasCellOpt() ||
			    ((TemplateJob) job).getTemplateList().hasMethod(27) ||
			    ((TemplateJob) job).getTemplateList().hasIRCosmo() ||
			    ((TemplateJob) job).getTemplateList().hasMethod(25) ) 
			{
				checktm72=true;
			}
		}
		else if(job.getJobType().getLevel()==JobType.DFT_PERIODIC && job.getJobType().isOptimizeCell())
		{
			checktm72=true;
		}
		else if(job.getControlData().getControlField("cosmo").isActive() && job.getJobType().getMethod()==JobType.FREQ)
		{
			checktm72=true;
		}
		else if(job.getJobType().getMethod()==JobType.VCD)
		{
			checktm72=true;
		}
		else if(job.getJobType().getMethod()==JobType.PROPERTY_DOS)
		{
			checktm72=true;
		}
		else if(job.getControlData().getControlField("cosmo").isActive() && job.getControlData().getControlField("cosmo").hasSubOption("ion"))
		{
			checktm72=true;
		}
		
		if(checktm72) 		
		{
			Double tmVersion=JHelper.getDoubleFromString(machine.getTurbomoleVersion());
			if(tmVersion!=null && (tmVersion==0 || tmVersion<=7.1)) {
				canRun=false;
			}
		}
		
		
		boolean checktm73=false;
		// Method 28 or the disp4 keyword in templates, or for other jobs dispersion setting 4 at
		// DFT_DISP level, an active pnoccsd field or a Fukui property, sets the third flag.
		if(job instanceof MultipleTemplateJob) 
		{
			if(((MultipleTemplateJob)job ).getTemplateList().hasMethod(28)) 
			{
				checktm73=true;
			}
			if(((MultipleTemplateJob)job ).getTemplateList().hasKeyword("disp4")) 
			{
				checktm73=true;
			}
		}
		else if(job instanceof TemplateJob) 
		{
			if(((TemplateJob)job ).getTemplateList().hasMethod(28)) 
			{
				checktm73=true;
			}
			if(((TemplateJob)job ).getTemplateList().hasKeyword("disp4")) 
			{
				checktm73=true;
			}
		}
		else 
		{
			if(job.getJobType().getLevel()==JobType.DFT_DISP && job.getJobType().getDisp()==4) 
			{
				checktm73=true;
			}
			if(job.getControlData().getControlField("pnoccsd").isActive()) 
			{
				checktm73=true;
			}
			if(job.getJobType().getMethod()==JobType.PROPERTY_FUKUI) 
			{
				checktm73=true;
			}
		}	
		if(checktm73) 		
		{
			Double tmVersion=JHelper.getDoubleFromString(machine.getTurbomoleVersion());
			if(tmVersion!=null && (tmVersion==0 || tmVersion<=7.2)) 
			{
				canRun=false;
			}
		}
		
		
		
		boolean checktm74=false;
		// Level 14 or the "scfinstab hyperpol" keyword in templates, or for other jobs the
		// semi-empirical level or an active field of that name, sets the fourth flag.
		if(job instanceof MultipleTemplateJob) 
		{
			if(((MultipleTemplateJob)job ).getTemplateList().hasLevel(14)) 
			{
				checktm74=true;
			}
			if(((MultipleTemplateJob)job ).getTemplateList().hasKeyword("scfinstab hyperpol")) 
			{
				checktm74=true;
			}
		}
		else if(job instanceof TemplateJob) 
		{
			if(((TemplateJob)job ).getTemplateList().hasLevel(14)) 
			{
				checktm74=true;
			}
			if(((TemplateJob)job ).getTemplateList().hasKeyword("scfinstab hyperpol")) 
			{
				checktm74=true;
			}
		}
		else 
		{
			if(job.getJobType().getLevel()==JobType.SEMI_EMP) 
			{
				checktm74=true; 
			}
			if(job.getControlData().getControlField("scfinstab hyperpol").isActive())
			{
				checktm74=true; 
			}
		}	
		if(checktm74) 		
		{
			Double tmVersion=JHelper.getDoubleFromString(machine.getTurbomoleVersion());
			if(tmVersion!=null && (tmVersion==0 || tmVersion<=7.3)) 
			{
				canRun=false;
			}
		}
		return canRun;
	}
}
