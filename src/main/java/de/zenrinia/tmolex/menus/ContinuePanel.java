/*
 * Builds a bar of previous and continue buttons for one step of the job workflow and, on a click,
 * moves the main tab view to the neighbouring step. The constructor uses the numeric panel id to
 * decide which buttons exist, and actionPerformed switches on the same id. To move, it finds the
 * enclosing TmolexTabsPanel by climbing the component tree, activates the target menu and tab,
 * then calls setParentPanels so the main window's button panel highlights the new menu. Some steps
 * first update or check state through the button panel (visited marks, start checks) and stay put
 * when a check fails.
 */
package de.zenrinia.tmolex.menus;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.ORGui.TmoleXColor;
import de.zenrinia.tmolex.TxMainFrame;
import de.zenrinia.tmolex.menus.Occupation.MOPanel;
import de.zenrinia.tmolex.panels.TmolexButtonPanel;
import de.zenrinia.tmolex.panels.TmolexTabsPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JOptionPane;

/**
 * This class is a panel containing the previous and continue buttons that
 *  switch to the neighbouring menu of the panel identified by parentPanelId.
 */

public class ContinuePanel
  extends TmolexPanel
  implements ActionListener
{
  /**
   * Each button is created only when the constructor decides to display it, so the field stays
   * null otherwise; actionPerformed tells the buttons apart by comparing the event source with
   * these references.
   */
  public CbButton btnContinue, btnPrevious;
  //---------------------------------------------------------------------------
  private static final long serialVersionUID = 1122;
  //---------------------------------------------------------------------------

  private boolean displayPrevious, displayContinue;
  
  // numeric id of the panel this ContinuePanel belongs to
  private int parentPanelId;
  
  /**
   * Caches filled on use: getTabsPanel and setParentPanels refresh them, and one continue branch
   * reads mainWindow right after setParentPanels has assigned it.
   */
  private TmolexTabsPanel tabsPanel = null;
  private TmolexButtonPanel buttonPanel = null;
  private TxMainFrame mainWindow = null;
  
  public ContinuePanel(ProjectList projectList, int guiPanelId) {
    super(projectList);
    setName("ContinuePanel");
    // Kept for actionPerformed, which switches on the same id to pick the destination step.
    parentPanelId = guiPanelId;
    this.tabsPanel = null;
    this.buttonPanel = null;
    this.mainWindow = null;

    //---------------------------------------------------------------------------
    // erzeuge neues GridBagLayout
    //---------------------------------------------------------------------------
    setLayout ( new GridBagLayout() );
    setBorderWithTitle("");
    CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

    //---------------------------------------------------------------------------
    // choose which buttons are displayed
    //---------------------------------------------------------------------------
    
    switch (guiPanelId) {
	    // Id 1 is the first step, so it has no previous button; ids 8, 9 and 11 show only
	    // previous, 10 only continue, and any id not listed gets both.
	    case 1 : {
	        displayPrevious = false;
	        displayContinue = true;
	        break;
	    }
	    case 7 : {
	    	displayPrevious = true;
	    	if ( (projectList.getActJob().isKilled() ) || (projectList.getActJob().getStartTime()==projectList.getActJob().getStopTime())) {
	          displayContinue = false;
	          displayPrevious = true;
	          displayContinue = false;
	    	}
	    	else {
	          displayContinue = true;
	          displayPrevious = true;
	          displayContinue = false;
	    	}
            break;
	    }
	    case 8:
	    case 9: {
	        displayPrevious = true;
	        displayContinue = false;
	        break;
	    }
	    case 10 : {
	        displayPrevious = false;
	        displayContinue = true;
	        break;
	    }
	    case 11 :{
	        displayPrevious = true;
	        displayContinue = false;
	        break;
	    }
	    default : {
	        displayPrevious = true;
	        displayContinue = true;
	        break;
	    }
    }
    
    if (displayPrevious) {
        btnPrevious = new CbButton(resBTmoleX.getString("BTN_PREVIOUS"),
           Color.white,TmoleXColor.blue_light, 0, 1);
        btnPrevious.setSize(200, 30);
        btnPrevious.addActionListener(this);
        // ipady adds 5 pixels to each button's height inside its grid cell.
        gbc.ipady=5;
        gbc.weightx=0.1;
        add(btnPrevious, gbc);
    }
    
    // The empty horizontal box gets weightx 1 against 0.1 for each button, so most spare width
    // goes to the box rather than to the buttons.
    gbc.weightx=1;
    add(Box.createHorizontalBox(), gbc);

    if (displayContinue) {
        btnContinue = new CbButton(resBTmoleX.getString("BTN_CONTINUE"),
           Color.white,TmoleXColor.blue_light, 0, 1);
        btnContinue.setSize(200,30);
        btnContinue.addActionListener(this);
        gbc.ipady=5;
        gbc.weightx=0.1;
        add(btnContinue, gbc);
    }
  }

  //---------------------------------------------------------------------------

  public void setContinueButtonText(String text) {
      // Only valid when the constructor created the continue button; for ids 8, 9 and 11
      // btnContinue is null and this call throws NullPointerException.
      btnContinue.setText(text);
  }
  
  //---------------------------------------------------------------------------
  
  public void setContinueButtonVisible(boolean visible) {
      // Same precondition as setContinueButtonText: the continue button must have been created.
      btnContinue.setVisible(visible);
  }
  
  //----------------------------------------------------------------------------
  /**
   *  <CODE>actionPerformed</CODE> Changes to the given tab.
   *
   * @param	ev 
   */

  public void actionPerformed(ActionEvent ev) {

	// Read once up front; cases 2 and 4 to 6 of the continue branch record a visited panel on this
	// job.
	Job job = projectList.getActJob();
	
    // Continue moves forward one step; each case names the step after the one identified by
    // parentPanelId.
    if (ev.getSource() == btnContinue) {
  
        switch (parentPanelId) {
        case 1 : {
          // Moving on from id 1 needs at least one atom in the active job's molecule; with none,
          // the click does nothing. Pending molecule edits are finished before the tab switch.
          if (projectList.getActProject().getJobList().getActJob().getControlData().getMolecule().getAtoms().isEmpty() == false){
            if (molecule.hasMoleculeChanged() == true )
              molecule.moleculeFinished(this);
            tabsPanel = getTabsPanel();
            tabsPanel.setActive(GuiParameter.ATOMIC_ATTRIBUTES, GuiParameter.TAB_BASIS_SETS);
            
            setParentPanels(GuiParameter.ATOMIC_ATTRIBUTES);
         }
          break;
	    }
        case 2: {
          tabsPanel = getTabsPanel();
          tabsPanel.setActive(GuiParameter.MOLECULAR_ATTRIBUTES, GuiParameter.TAB_MOLECULAR_ORBITALS);
          // This call assigns mainWindow, which the line after next reads, so it must stay ahead
          // of that line.
          setParentPanels(GuiParameter.MOLECULAR_ATTRIBUTES);
          // ATOMIC_ATTRIBUTES is marked visited before simpleCheck re-evaluates the button panel,
          // so the check sees the new mark.
          job.addPanelWasVisited(GuiParameter.ATOMIC_ATTRIBUTES);
          mainWindow.getTmoleXButtonPanel().simpleCheck();
          break;
        }
        case 3: {
          tabsPanel = getTabsPanel();
  	  mainWindow  = getMainWindow();
  	  buttonPanel = mainWindow.getTmoleXButtonPanel();
          // An orange end colour on the molecular attributes button blocks the move: the code
          // clicks the button returned by getEhtButton on the TmolexOccMenu, then re-reads the
          // colour and advances to METHOD only if it is no longer orange.
          if (buttonPanel.getBtnMolecularAttributes().getEndColor().equals(TmoleXColor.orange)) {	
            ArrayList tmolexMenus = tabsPanel.getMenuList();
            for (int i=0; i<tmolexMenus.size(); i++) {
                // Matched by exact class name, so a subclass of TmolexOccMenu would not be found;
                // the loop stops at the first match.
                if (tmolexMenus.get(i).getClass().getName().equals("de.zenrinia.tmolex.menus.TmolexOccMenu")) {
                    TmolexOccMenu occMenu = ((TmolexOccMenu)(tmolexMenus.get(i)));
                    // Assumes the first sub menu of that menu is a MOPanel; the cast throws
                    // ClassCastException otherwise.
                    MOPanel moPanel = (MOPanel) occMenu.getSubMenuList().get(0);
                    moPanel.getEhtButton().doClick();
                    break;
                }
            }
            if (!buttonPanel.getBtnMolecularAttributes().getEndColor().equals(TmoleXColor.orange)) {
                tabsPanel.setActive( GuiParameter.METHOD , GuiParameter.TAB_LEVEL_OF_THEORY);
                setParentPanels(GuiParameter.METHOD);
            }
          }
          else  {
            tabsPanel.setActive( GuiParameter.METHOD , GuiParameter.TAB_LEVEL_OF_THEORY);
            setParentPanels(GuiParameter.METHOD);

          }
          break;
        }
        case 4:
        case 5:
        case 6:{
            tabsPanel = getTabsPanel();
            mainWindow  = getMainWindow();
            buttonPanel = mainWindow.getTmoleXButtonPanel();
            // METHOD is marked visited and simpleCheck runs before checkStart, so the start check
            // sees the updated state; when checkStart returns false the view stays on the current
            // step.
            job.addPanelWasVisited(GuiParameter.METHOD);
            buttonPanel.simpleCheck();
            if (buttonPanel.checkStart() == true) {
              tabsPanel.setActive( GuiParameter.START_JOB , GuiParameter.TAB_START_CALCULATION );
              setParentPanels(GuiParameter.START_JOB);
        }
        break;
        }
        case 7: {
          tabsPanel = getTabsPanel();
          tabsPanel.setActive( GuiParameter.RESULTS , GuiParameter.TAB_JOB_COMPARISON );
          setParentPanels(GuiParameter.RESULTS);
          break;
        }
        case 10  : {
            // activate templateData
            mainWindow  = getMainWindow();
            buttonPanel = mainWindow.getTmoleXButtonPanel();
            // A template is activated, with the charge currently selected, only when the template
            // label is not on its default; otherwise the user is asked to pick one and nothing
            // else happens.
            if (buttonPanel.getLabTemplates().isDefault() == false) 
                buttonPanel.activateTemplate(buttonPanel.getLabTemplates().getName (), buttonPanel.getSelectedCharge());
            else 
                JOptionPane.showMessageDialog(mainWindow, resBTmoleX.getString("MESS_PLEASE_CHOOSE_A_TEMPLATE"));
            break;
        }
        default : {
        	// Reached for any id that has a continue button but no forward destination in this
        	// switch.
        	JOptionPane.showMessageDialog(this, "continue event is not defined");
            break;
        }
        }
    } 
    else if (ev.getSource() == btnPrevious) {
        // Previous mirrors continue backwards; ids 8, 9 and 11 all return to the start job step,
        // and only when checkStart returns true.
        switch (parentPanelId) {
        case 2: {
                tabsPanel = getTabsPanel();
                tabsPanel.setActive( GuiParameter.GEOMETRY , GuiParameter.TAB_COORDINATES_AND_SYMMETRY );
                setParentPanels(GuiParameter.GEOMETRY);
                break;
            }
        case 3: {
            tabsPanel = getTabsPanel();
            tabsPanel.setActive( GuiParameter.ATOMIC_ATTRIBUTES , GuiParameter.TAB_BASIS_SETS );
            setParentPanels(GuiParameter.ATOMIC_ATTRIBUTES);
            break;
        }
        case 4:
        case 5:
    	case 6:{
            tabsPanel = getTabsPanel();
            tabsPanel.setActive( GuiParameter.MOLECULAR_ATTRIBUTES , GuiParameter.TAB_MOLECULAR_ORBITALS );
            setParentPanels(GuiParameter.MOLECULAR_ATTRIBUTES);
            break;
            }
        case 7: {
            tabsPanel = getTabsPanel();
            tabsPanel.setActive( GuiParameter.METHOD , GuiParameter.TAB_LEVEL_OF_THEORY );
            setParentPanels(GuiParameter.METHOD);
            break;
            }
        case 8: {
            tabsPanel = getTabsPanel();
            mainWindow  = getMainWindow();
            buttonPanel = mainWindow.getTmoleXButtonPanel();
            if (buttonPanel.checkStart() == true) {
              tabsPanel.setActive( GuiParameter.START_JOB , GuiParameter.TAB_START_CALCULATION );
              setParentPanels(GuiParameter.START_JOB);
            }
            break;
          }
        case 9: {
                tabsPanel = getTabsPanel();
                mainWindow  = getMainWindow();
                buttonPanel = mainWindow.getTmoleXButtonPanel();
                if (buttonPanel.checkStart() == true) {
                  tabsPanel.setActive( GuiParameter.START_JOB , GuiParameter.TAB_START_CALCULATION );
                  setParentPanels(GuiParameter.START_JOB);
                }
              break;
            }
        case 11  :{
                tabsPanel = getTabsPanel();
                mainWindow  = getMainWindow();
                buttonPanel = mainWindow.getTmoleXButtonPanel();
                if (buttonPanel.checkStart() == true) {
                  tabsPanel.setActive( GuiParameter.START_JOB , GuiParameter.TAB_START_CALCULATION );
                  setParentPanels(GuiParameter.START_JOB);
                }
              break;
            }
        default: {
                JOptionPane.showMessageDialog(this, "previous event is not defined");
            break;
            }
        }
    }
  }
  //----------------------------------------------------------------------------

  private TmolexTabsPanel getTabsPanel() {
      // walk up the component tree to the tabs panel
      Component component = getParent().getParent().getParent();
      // Starts three parents up and climbs at most ten further levels, so the panel must sit at
      // least three containers deep; if no TmolexTabsPanel is found within that range, null is
      // returned.
      int ii=0;
      while ( ( (component instanceof TmolexTabsPanel) == false) && (ii < 10)) {
          component = component.getParent();
          ii++;
      }
      if ( component instanceof TmolexTabsPanel)
          return (TmolexTabsPanel) component;
      else
          return null;
  }

  /**
   * Clears every highlight before marking the new menu, so only one button of the button panel
   * shows as active; it also refreshes the mainWindow and buttonPanel caches.
   */
  private void setParentPanels(String activeMenu) {
      mainWindow  = getMainWindow();
      buttonPanel = mainWindow.getTmoleXButtonPanel();
      buttonPanel.resetButtonBorder();
      buttonPanel.markActiveButton(activeMenu);
  }
  //---------------------------------------------------------------------------
}
