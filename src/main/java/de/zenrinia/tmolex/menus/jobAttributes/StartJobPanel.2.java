package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.tmolex.ORGui.CMenuItem;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.FunctionalList;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ScanJob;
import de.zenrinia.tmolex.projects.TemplateJob;
import java.awt.event.ActionListener;
import java.util.TreeMap;

/**
 * Panel that offers job types as menu items, each keyed by its resource string, and shows the
 * chosen type in lblChosenJobType.
 */
public class StartJobPanel extends TmolexPanel implements ActionListener
{
	/**
	 * Keyed by the localized resource string of each item. Every lookup below assumes the key is
	 * present; a missing key returns null, and the setEnabled call then throws.
	 */
	private final TreeMap<String, CMenuItem> menuitems;
	private Job job;
	private CbRadioButton rbRelaxedScan;
	private LabelJobType lblChosenJobType;
	/**
	 * Compared case-insensitively against both functional sources in hasFunctionalNoExicted.
	 */
	private static final String[] functionalsNoExcited = new String[] { "tpss", "tpssh", "m06", "m062x", "pw6b95" };
	
	/**
	 * enable or disable the menu items according to the given job type
	 */
	private void enableMenuItemsForJobType()
	{
		// The blocks after this if/else chain run in order and overwrite its result. cosmo
		// re-enables VCD and NMR, then the symmetry/uhf test and the functional checks can disable
		// them again, so moving a block changes what is offered. Most branches only disable the
		// items they name, and every other item keeps its previous enabled state.
		if(job.getJobType().getLevel() == 8 || job.getJobType().getLevel() == 9
				|| (job.getJobType().getLevel() == 3 && job.getControlData().getControlField("pnoccsd").isActive()))
		{
			// For levels 8 and 9, or level 3 with pnoccsd active, only the single-point
			// ground-state energy item and the ground-state PES item stay enabled. Every other
			// item under every header is disabled.
			for(int i = 0; i < JobTypeItemValue.HEADER.length; i++)
			{
				for(int j = 0; j < JobTypeItemValue.ALL[i].length; j++)
				{
					if(i == JobTypeItemValue.getHeaderIndexOfItem(TmoleX.getResBString("MI_JOB_TYPE_SINGLE_POINT"))
							|| i == JobTypeItemValue.getHeaderIndexOfItem(TmoleX
									.getResBString("MI_JOB_TYPE_PES")))
					{
						if(i == JobTypeItemValue.getHeaderIndexOfItem(TmoleX
								.getResBString("MI_JOB_TYPE_SINGLE_POINT"))
								&& j == JobTypeItemValue.getIndexOfMenuItem(TmoleX
										.getResBString("MI_JOB_ITEM_ENERGY_GROUND_STATE")))
						{
							menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(true);
						}
						else if(i == JobTypeItemValue.getHeaderIndexOfItem(TmoleX.getResBString("MI_JOB_TYPE_PES"))
								&& j == JobTypeItemValue.getIndexOfMenuItem(TmoleX
										.getResBString("MI_JOB_ITEM_GROUND_STATE_PES"))
								&& job.getJobType().getLevel() != 14)
						{
							menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(true);
						}
						else
						{
							menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(false);
						}
					}
					else
					{
						menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(false);
					}
				}
			}
		}
		else if(job.getJobType().getLevel() != 4
				&& job.getJobType().getLevel() != 12
				&& job.getJobType().getLevel() != 3)
		{
			if(job.getJobType().getLevel() != 5 && job.getJobType().getLevel() != 2)
			{
				if(job.getJobType().getLevel() == 11 || job.getJobType().getLevel() == 13
						|| job.getJobType().getLevel() == 14)
				{
					// Everything is disabled first, so levels 11, 13 and 14 offer only the items
					// enabled below.
					enableMenuItemsAll(false);
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE"))
							.setEnabled(true);
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GROUND_STATE"))
							.setEnabled(true);
					
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES"))
							.setEnabled(true);
					// Level 14 gets no energy gradient, IR or density of states. Of the extras it
					// gets only the reaction path item.
					if(job.getJobType().getLevel() != 14)
					{
						menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GRADIENT"))
								.setEnabled(true);
					}
					if(job.getJobType().getLevel() == 11)
					{
						menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_DENSITY_OF_STATES"))
								.setEnabled(true);
					}
					else if(job.getJobType().getLevel() != 14)
					{
						menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_REACTION_PS"))
								.setEnabled(true);
						menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_IR"))
								.setEnabled(true);
					}
					else
					{
						menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_REACTION_PS"))
								.setEnabled(true);
					}
				}
				
				else if(job.getJobType().getLevel() == 1)
				{
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_MOMENTS"))
							.setEnabled(false);
				}
			}
			else
			{
				// Only levels 5 and 2 reach this branch.
				if(hasFunctionalNoExicted(job))
				{
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE"))
							.setEnabled(false);
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES"))
							.setEnabled(false);
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD"))
							.setEnabled(false);
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD"))
							.setEnabled(false);
				}
				if(job.getJobType().getLevel() == 5)
				{
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_NMR")).setEnabled(false);
				}
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_MOMENTS")).setEnabled(false);
			}
		}
		else
		{
			// Levels 4, 12 and 3 reach this branch. These items are disabled, and all others keep
			// their earlier state.
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_RAMAN")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_OPTICAL")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_STATIC_POLAR")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_WIBERG")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_LOCAL_OPT")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_DYNAMIC_HYPERPOLARIZABILITY")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_STATIC_HYPERPOLARIZABILITY")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_FUKUI")).setEnabled(false);
			if(job.getJobType().getLevel() == 3)
			{
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_UV_VIS")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD")).setEnabled(false);
			}
			// && binds tighter than ||, so the spin test applies only to level 3. Levels 4 and 12
			// always lose NMR.
			if(job.getJobType().getLevel() == 4 || job.getJobType().getLevel() == 12
					|| job.getJobType().getLevel() == 3 && job.getJobType().getSpin() != 0)
			{
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_NMR")).setEnabled(false);
			}
		}
		if(controldata.getControlField("cosmo").isActive())
		{
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD")).setEnabled(true);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_NMR")).setEnabled(true);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_RAMAN")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD")).setEnabled(false);
		}
		// VCD stays enabled only with C1 symmetry, no uhf and a functional outside
		// functionalsNoExcited. This runs after the cosmo block, so it can undo the VCD enable
		// made there.
		if(!controldata.getControlField("symmetry").getContent().equalsIgnoreCase("C1")
				|| controldata.getControlField("uhf").isActive() || hasFunctionalNoExicted(job))
		{
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD")).setEnabled(false);
		}
		// soghf rewrites every item. The ground-state item and the single-point items are enabled.
		// UV-Vis is enabled only without uhf. Excited-state VE and GD and all other items are
		// disabled. After this, only the functional checks below can still change anything.
		if(controldata.getControlField("soghf").isActive())
		{
			for(int i = 0; i < JobTypeItemValue.HEADER.length; i++)
			{
				for(int j = 0; j < JobTypeItemValue.ALL[i].length; j++)
				{
					if(JobTypeItemValue.ALL[i][j].equals(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")))
					{
						menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(true);
					}
					else if(!JobTypeItemValue.ALL[i][j].equals(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE"))
							&& !JobTypeItemValue.ALL[i][j].equals(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD")))
					{
						if(i == JobTypeItemValue.getHeaderIndexOfItem(TmoleX.getResBString("MI_JOB_TYPE_SINGLE_POINT")))
						{
							menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(true);
						}
						else if(i == JobTypeItemValue.getHeaderIndexOfItem(TmoleX
								.getResBString("MI_JOB_TYPE_SPECTRA_EXCITED_STATES")))
						{
							if(JobTypeItemValue.ALL[i][j].equals(TmoleX.getResBString("MI_JOB_ITEM_UV_VIS"))
									&& !controldata.getControlField("uhf").isActive())
							{
								menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(true);
							}
							else
							{
								menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(false);
							}
						}
						else
						{
							menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(false);
						}
					}
					else
					{
						menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(false);
					}
				}
			}
		}
		// This runs last and only disables, so a functional that lacks a feature overrides every
		// earlier enable. A functional that is null or not found in FunctionalList leaves the
		// items as they are.
		if(job.getJobType() != null && (job.getJobType().getLevel() == 2 || job.getJobType().getLevel() == 5)
				&& job.getJobType().getFunctional() != null
				&& FunctionalList.getInstance().get(job.getJobType().getFunctional()) != null)
		{
			if(!FunctionalList.getInstance().get(job.getJobType().getFunctional()).isFeaturePossible("GEO"))
			{
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE")).setEnabled(false);
			}
			if(!FunctionalList.getInstance().get(job.getJobType().getFunctional()).isFeaturePossible("FREQ"))
			{
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_RAMAN")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_LOCAL_OPT")).setEnabled(false);
			}
			if(!FunctionalList.getInstance().get(job.getJobType().getFunctional()).isFeaturePossible("UVVIS"))
			{
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_UV_VIS")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_OPTICAL")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_STATIC_POLAR")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_DYNAMIC_HYPERPOLARIZABILITY")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_STATIC_HYPERPOLARIZABILITY")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE")).setEnabled(false);
			}
			if(!FunctionalList.getInstance().get(job.getJobType().getFunctional()).isFeaturePossible("EXGRAD"))
			{
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES")).setEnabled(false);
			}
			if(!FunctionalList.getInstance().get(job.getJobType().getFunctional()).isFeaturePossible("NMR"))
			{
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_NMR")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD")).setEnabled(false);
			}
		}
	}
	
	/**
	 * check if no excited jobs are possible with the given job
	 * 
	 * @param job
	 *            the job to be checked
	 * @return true if there is no excited job possible
	 */
	private boolean hasFunctionalNoExicted(Job job)
	{
		// Returns true on the first entry that equals, ignoring case, either the job type's
		// functional or the dft functional sub-option. A null functional simply does not match.
		boolean noExcited = false;
		for(int i = 0; i < functionalsNoExcited.length; i++)
		{
			if(functionalsNoExcited[i].equalsIgnoreCase(job.getJobType().getFunctional()) ||
					functionalsNoExcited[i].equalsIgnoreCase(job.getControlData().getControlField("dft")
							.getSubOption("functional").getContent()))
			{
				noExcited = true;
				break;
			}
		}
		return noExcited;
	}
	
	/**
	 * Show the type of job as string and set the values in the panel according to the actual job
	 */
	private void setSelectedJobTypeAndPanelValues()
	{
		// The order of these tests decides the label. Defaults come first. MultipleTemplateJob is
		// tested before TemplateJob, so a job that is both is handled as multiple. Methods 5 and
		// 6/24 are tested before ScanJob. The constrained-scan test at the end only runs once no
		// method code has matched.
		if(job.isDefaults())
		{
			setDefaultJobValues();
		}
		else if(job instanceof MultipleTemplateJob)
		{
			setMultipleTemplateJobValues();
		}
		else if(job instanceof TemplateJob)
		{
			setTemplateJobValues();
		}
		else if(job.getJobType().getMethod() == 5)
		{
			setNmrJobValues();
		}
		else if(job.getJobType().getMethod() == 6 || job.getJobType().getMethod() == 24)
		{
			setFreqJobValues();
		}
		else if(job instanceof ScanJob)
		{
			setScanJobValues();
		}
		else if(job.getJobType().getMethod() == 7 || job.getJobType().getMethod() == 61
				|| job.getJobType().getMethod() == 60)
		{
			setExStateJobValues();
		}
		else if(job.getJobType().getMethod() == 8)
		{
			setTransJobValues();
		}
		else if(job.getJobType().getMethod() == 30)
		{
			setWoelflingJobValues();
		}
		else if(job.getJobType().isGeo())
		{
			// The PES item is chosen only when constraints exist, their count is non-zero and
			// isScan() holds. Otherwise the plain ground-state geometry item is shown.
			if(job.getControlData().getMolecule()
					.getConstraints() != null
					&& job.getControlData().getMolecule().getConstraintCount() != 0
					&& isScan())
			{
				lblChosenJobType		.setJobTypeItemValue(menuitems.get(TmoleX
						.getResBString("MI_JOB_ITEM_GROUND_STATE_PES")).getJobTypeItemValue());
			}
			else
			{
				lblChosenJobType.setJobTypeItemValue(menuitems
						.get(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")).getJobTypeItemValue());
			}
		}
		else if(job.getJobType().getMethod() == 28)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX
					.getResBString("MI_JOB_ITEM_FUKUI")).getJobTypeItemValue());
			setFukuiValues();
		}
		else if(job.getJobType().getMethod() == 11)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_MULLIKEN"))
					.getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == 12)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_PABOON"))
					.getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == 13)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX
					.getResBString("MI_JOB_ITEM_WIBERG")).getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == 14)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems
					.get(TmoleX.getResBString("MI_JOB_ITEM_LOEWDIN")).getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == 15)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems
					.get(TmoleX.getResBString("MI_JOB_ITEM_NBO")).getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == 16)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_MOMENTS"))
					.getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == 21)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_ESP_FIT"))
					.getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == 22)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems
					.get(TmoleX.getResBString("MI_JOB_ITEM_ESP_FIT_KOLLMAN")).getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == 23)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems
					.get(TmoleX.getResBString("MI_JOB_ITEM_EPN")).getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == 25)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD"))
					.getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == 26)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_PLOT_ORBITALS"))
					.getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == 27)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX
					.getResBString("MI_JOB_ITEM_DENSITY_OF_STATES")).getJobTypeItemValue());
			setDOSValues();
		}
		else if(job.getControlData().getMolecule().getConstraints() != null
				&& job.getControlData().getMolecule().getConstraintCount() != 0
				&& isScan())
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX
					.getResBString("MI_JOB_ITEM_GROUND_STATE_PES")).getJobTypeItemValue());
		}
		else if(projectList.getActJob().isBGradient())
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX
					.getResBString("MI_JOB_ITEM_ENERGY_GRADIENT")).getJobTypeItemValue());
		}
		else
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX
					.getResBString("MI_JOB_ITEM_ENERGY_GROUND_STATE")).getJobTypeItemValue());
		}
	}
	
	/**
	 * start the job type panel with the values of a default job
	 */
	private void setDefaultJobValues()
	{
		// Same constrained-scan test as in setSelectedJobTypeAndPanelValues. Here the item comes
		// from JobTypeItemValue.getItem instead of menuitems.
		if(job.getControlData().getMolecule().getConstraints() != null
				&& job.getControlData().getMolecule().getConstraintCount() != 0
				&& isScan())
		{
			lblChosenJobType.setJobTypeItemValue(JobTypeItemValue.getItem(TmoleX
					.getResBString("MI_JOB_ITEM_GROUND_STATE_PES")));
			// doClick fires the radio button's action listeners just as a user click would.
			rbRelaxedScan.doClick();
		}
		else if(job.getJobType().getLevel() == 8 || job.getJobType().getLevel() == 9
				|| (job.getJobType().getLevel() == 3 && job.getControlData().getControlField("pnoccsd").isActive()))
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(
					TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GROUND_STATE")).getJobTypeItemValue());
		}
		else
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(
					TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")).getJobTypeItemValue());
			rbRelaxedScan.doClick();
		}
	}
}
