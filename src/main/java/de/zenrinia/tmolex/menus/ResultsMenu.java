/*
 * Builds the results menu out of five result panels and shows one of them at a time, chosen from
 * the kind of job. tabVisible holds the index of that tab: setActive and projectChanged set it,
 * setActive disables every other tab, and the TabsUI inner class gives hidden tabs zero width, so
 * only the chosen tab header is drawn. The job comparison panel is wrapped with two buttons that
 * write its table to a spreadsheet file, and one of them also opens that file. Opening a project
 * file, or a change or finish of the active job, re-selects the tab once the job has started and,
 * for job events, is no longer running.
 */
package de.zenrinia.tmolex.menus;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.ExcelFile;
import de.zenrinia.cosmobasics.util.ExcelFileListe;
import de.zenrinia.cosmobasics.util.OpenHelper;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.menus.results.ResultPanel;
import de.zenrinia.tmolex.menus.results.diffJobs.JobComparisonPanel;
import de.zenrinia.tmolex.menus.results.multiple.MultipleResultsPanel;
import de.zenrinia.tmolex.menus.results.pes.JFreeChartComparisonPanel;
import de.zenrinia.tmolex.menus.results.woelfling.ComparisonPanel_Woelfling;
import de.zenrinia.tmolex.panels.event.PanelListener;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.ScanJob;
import de.zenrinia.tmolex.projects.TemplateJob;

import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.plaf.synth.SynthTabbedPaneUI;

/**
 * This class is a menu including all GUI elements that are used to
 *  display the results of a job.
 */

public class ResultsMenu
  extends TmolexMenu
  implements ActionListener
{
  //---------------------------------------------------------------------------

  private final ArrayList<PanelListener> panelChangeListener;
  /**
   * Created once in the constructor; the order of the addSubMenu calls below matches the numbers 0
   * to 4 that the code assigns to tabVisible.
   */
  private final ResultPanel resultPanel;
  private final JFreeChartComparisonPanel comparisonPanelScan;
  private final JobComparisonPanel jobComparisonPanel;
  private final TmolexPanel comparisonPanelWithButtons;
  private final MultipleResultsPanel multipleResultsPanel;
  private final ComparisonPanel_Woelfling comparisonPanel_Woelfling;
  /**
   * Index of the only tab left enabled and given a width; it starts at 0, the plain result panel.
   */
  private int tabVisible = 0;
  
  /**
   * Created in createComparisonPanelWithButtons and compared against ActionEvent sources in
   * actionPerformed.
   */
  private CbButton btnOpenAsXls, btnSaveAsExcel;

  //----------------------------------------------------------------------------
  /**
   * Constructor
   *
   * @param projectList the list of projects associated with this frame
   */

  public ResultsMenu(ProjectList projectList)   {
    super(projectList);
    setName(GuiParameter.RESULTS);

    resultPanel = new ResultPanel(projectList);
    comparisonPanelScan = new JFreeChartComparisonPanel(projectList);
    jobComparisonPanel = new JobComparisonPanel(projectList, null);
    multipleResultsPanel = new MultipleResultsPanel(projectList);
    comparisonPanel_Woelfling = new ComparisonPanel_Woelfling(projectList);
    comparisonPanelWithButtons = new TmolexPanel(projectList);
    // Runs before the addSubMenu calls, so the wrapper already holds the comparison panel and
    // carries its tab name when it is added.
    createComparisonPanelWithButtons();

    addSubMenu(resultPanel);
    addSubMenu(comparisonPanelScan);
    addSubMenu(comparisonPanelWithButtons);
    addSubMenu(multipleResultsPanel);
    addSubMenu(comparisonPanel_Woelfling);
    panelChangeListener = new ArrayList<PanelListener>();

    // Installs TabsUI so that tabs other than tabVisible take no header space.
    tabbedPane.setUI(new TabsUI());
  }

  //----------------------------------------------------------------------------
  
  private void createComparisonPanelWithButtons() {
      CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
      comparisonPanelWithButtons.setLayout(new GridBagLayout());
      
      // The buttons keep their preferred size; save goes to column 0 and open to column 1, so save
      // appears on the left although it is added second.
      gbc.fill = GridBagConstraints.NONE;
      btnOpenAsXls = new CbButton(TmoleX.resBTmoleX.getString("BTN_OPEN_AS_XLS"),Resources.ICON_DOCUMENT_TABLE_24);
      btnOpenAsXls.addActionListener(this);
      gbc.gridx = 1;
      comparisonPanelWithButtons.add(btnOpenAsXls, gbc);
      
      btnSaveAsExcel = new CbButton(TmoleX.resBTmoleX.getString("BTN_SAVE_AS_EXCEL"),Resources.ICON_SAVE_24);
      btnSaveAsExcel.addActionListener(this);
      gbc.gridx = 0;
      comparisonPanelWithButtons.add(btnSaveAsExcel, gbc);

      // The comparison panel spans both button columns and, with fill BOTH and weights of 1, takes
      // all spare space.
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 1;
      gbc.weighty = 1;
      gbc.gridwidth = 2;
      comparisonPanelWithButtons.add(jobComparisonPanel,gbc);
      // Named as the job comparison tab so that setActive(TAB_JOB_COMPARISON) finds this wrapper
      // by its name.
      comparisonPanelWithButtons.setName(GuiParameter.TAB_JOB_COMPARISON);
  }
  
  //----------------------------------------------------------------------------
  
    @Override
  public void actionPerformed(ActionEvent e) {
      // Save writes the comparison table into a new file in the temporary working directory; any
      // exception is only logged as a warning, and the user sees nothing.
      if (e.getSource() == btnSaveAsExcel) {
	  try {
	      ExcelFileListe.getInstance().createFile(new File(TmoleXRessources.getTmoleXTmpWorkingDirName()), 
		      TmoleX.resBTmoleX.getString("LAB_JOB_COMPARISON"), jobComparisonPanel.getJobTable());
	  } catch (Exception ex) {
	      CbLog.getErrorLogger().log(Level.WARNING,ex.getMessage(), ex);
	  }
      }
      else if (e.getSource() == btnOpenAsXls) {
	  try {
	      // Open writes the same kind of file, then opens it only when a file object with a file
	      // name came back.
	      ExcelFile excelFile = ExcelFileListe.getInstance().createFile(new File(TmoleXRessources.getTmoleXTmpWorkingDirName()), 
		      TmoleX.resBTmoleX.getString("LAB_JOB_COMPARISON"), jobComparisonPanel.getJobTable());
	      if (excelFile != null && excelFile.getFileName() != null) {
		  OpenHelper.openExcelWithFile(new File(excelFile.getFileName()));
	      }
	  } catch (Exception ex) {
	      CbLog.getErrorLogger().log(Level.WARNING,ex.getMessage(), ex);
	  }
      }
  }
  
  //----------------------------------------------------------------------------
  @Override
  public void setActive(String activeSubMenu) {
	  // An empty name picks the tab from the active job, checked in this order:
	  // MultipleTemplateJob, ScanJob, TemplateJob, a Woelfling method, otherwise plain results;
	  // the first match wins. A null name throws NullPointerException.
	  if (activeSubMenu.equals("")) {	  
		  if (projectList.getActJob() instanceof MultipleTemplateJob){    
	          tabVisible = 3;
	  		  super.setActive(GuiParameter.TAB_MULTIPLE_JOB_COMPARISON);
	      } 
		  else if (projectList.getActJob() instanceof ScanJob)  {
	          tabVisible = 1;
	          super.setActive(GuiParameter.TAB_SCAN_JOB_RESULT); 
	      } 
		  else if (projectList.getActJob() instanceof TemplateJob) {
	          // For template jobs the comparison panel is loaded with the job's sub jobs and the
	          // text from getMopacError before the tab is shown.
	          jobComparisonPanel.setJobList(((MultipleJob) projectList.getActJob()).getJobList().getListOfJobs());
	          jobComparisonPanel.setAdditionalOutput(TmoleX.resBTmoleX.getString("LAB_MOPAC_ERROR"), ((TemplateJob) projectList.getActJob()).getMopacError());
	          tabVisible = 2;
	          super.setActive(GuiParameter.TAB_JOB_COMPARISON);
		  } 
		  else if ((projectList.getActJob().getJobType() != null) && (projectList.getActJob().getJobType().getMethod() == JobType.WOELFLING)) {
	          tabVisible = 4;
	          super.setActive(GuiParameter.TAB_JOB_COMPARISON_MOVIE);
	      }
	      else {
	          tabVisible = 0;
	          super.setActive(GuiParameter.TAB_JOB_RESULTS);
	      }
	  }
	  else {
	      // Any other name selects the sub menu whose name equals it; with several matches the
	      // last one wins, and with none the selection and tabVisible stay as they were.
	      for (int ii = 0; ii < subMenuList.size(); ii++)  {
	          TmolexPanel panel = (TmolexPanel)subMenuList.get(ii);
	          if (panel.getName().equals(activeSubMenu)) {
	            tabbedPane.setSelectedComponent(panel);       
	            tabVisible = ii;
	            panel.repaint();
	          }
	      }
	  }
	  // Enables only the chosen tab, so the user cannot click over to the others.
	  for (int ii = 0; ii < tabbedPane.getTabCount(); ii++)  {
	      if (tabVisible == ii)  
	          	tabbedPane.setEnabledAt(ii,true);
	      else
	          	tabbedPane.setEnabledAt(ii,false); 
	  }
  }

  //----------------------------------------------------------------------------

  public void projectChanged( CbProjectEvent pe ) {
    // The base class handles the event first; the tab selection below runs after it.
    super.projectChanged(pe);
    // CHANGE_JOB events, and JOB_FINISHED events coming from the active job, go to the else
    // branch, where the event source is the job. All other events act only for
    // PROJECTFILE_OPEN_SUCCESS.
    if ( (pe.getType() != CbProjectEvent.CHANGE_JOB ) && (pe.getType() != CbProjectEvent.JOB_FINISHED || pe.getSource() != projectList.getActJob())) {
      if (pe.getType() == CbProjectEvent.PROJECTFILE_OPEN_SUCCESS) {
        Job actJob = ((Project)pe.getProject()).getJobList().getActJob();
        try {
        // Jobs with status NOTSTARTED leave the tab unchanged. Exceptions are logged as warnings
        // and never passed on.
        if ( (actJob.getStatus() != LocalRunnable.NOTSTARTED) ) {
          if ( actJob instanceof MultipleTemplateJob ) {    
            // Setting tabVisible before setActive keeps the intended tab enabled even when
            // setActive finds no sub menu of that name, because its loop overwrites the value only
            // on a match.
            tabVisible = 3;
        	  setActive(GuiParameter.TAB_MULTIPLE_JOB_COMPARISON);
        	} 
          else if (actJob instanceof ScanJob) {
            tabVisible = 1;
            setActive(GuiParameter.TAB_SCAN_JOB_RESULT); 
          } 
          else if (actJob instanceof TemplateJob) {
            jobComparisonPanel.setJobList(((MultipleJob) actJob).getJobList().getListOfJobs());
            jobComparisonPanel.setAdditionalOutput(TmoleX.resBTmoleX.getString("LAB_MOPAC_ERROR"), ((TemplateJob) actJob).getMopacError());
            tabVisible = 2;
            setActive(GuiParameter.TAB_JOB_COMPARISON);
          } 
          else if ((actJob instanceof Job) && (actJob.getJobType() != null) && (actJob.getJobType().getMethod() == JobType.WOELFLING)) {
            tabVisible = 4;
            setActive(GuiParameter.TAB_JOB_COMPARISON_MOVIE);
          } 
          else {
            tabVisible = 0;
            setActive(GuiParameter.TAB_JOB_RESULTS);
          }	 
          // Revalidating and repainting makes TabsUI recompute the tab widths for the new
          // tabVisible.
          tabbedPane.revalidate();
          tabbedPane.repaint();
        }
        } catch (Exception e) {CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(), e);}
      }
    }
    else {
      try {
        // The source must be a Job; any other source ends in the catch and is logged. Status
        // NOTSTARTED or RUN leaves the tab unchanged.
        if ( (((Job)pe.getSource()).getStatus() != LocalRunnable.RUN) && ( ((Job)pe.getSource()).getStatus() != LocalRunnable.NOTSTARTED) ) {
          // Same type order as setActive with an empty name, but keyed on the job that sent the
          // event rather than on the project's active job.
          if (pe.getSource() instanceof MultipleTemplateJob) {    
            tabVisible = 3;
  	  		  setActive(GuiParameter.TAB_MULTIPLE_JOB_COMPARISON);
          } 
          else if (pe.getSource() instanceof ScanJob) {
            tabVisible = 1;
            setActive(GuiParameter.TAB_SCAN_JOB_RESULT); 
          } 
          else if (pe.getSource() instanceof TemplateJob) {
            jobComparisonPanel.setJobList(((MultipleJob) pe.getSource()).getJobList().getListOfJobs());
            jobComparisonPanel.setAdditionalOutput(TmoleX.resBTmoleX.getString("LAB_MOPAC_ERROR"), ((TemplateJob) pe.getSource()).getMopacError());
            tabVisible = 2;
            setActive(GuiParameter.TAB_JOB_COMPARISON);
          } 
          else if ((pe.getSource() instanceof Job) && (((Job)pe.getSource()).getJobType() != null) && (((Job)pe.getSource()).getJobType().getMethod() == JobType.WOELFLING)) {
            tabVisible = 4;
            setActive(GuiParameter.TAB_JOB_COMPARISON_MOVIE);
          } 
          else {
            tabVisible = 0;
            setActive(GuiParameter.TAB_JOB_RESULTS);
          }
          tabbedPane.revalidate();
          tabbedPane.repaint();
        }
      } catch (Exception e) {CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(), e);}	
    }
  }
  
  //----------------------------------------------------------------------------
  
  class TabsUI extends SynthTabbedPaneUI {
	  
	  public TabsUI() {}
	  
	  @Override
	  protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics){
		  int width;
		  if (tabVisible == tabIndex) {
			  width = 0;
			  tabbedPane.setEnabledAt(tabIndex, true);
			  width = super.calculateTabWidth(tabPlacement, tabIndex, metrics);
		  }
		  else {
			  width = 0;
			  tabbedPane.setEnabledAt(tabIndex, false);
		  }
		  return width;
	  }
	}
}
