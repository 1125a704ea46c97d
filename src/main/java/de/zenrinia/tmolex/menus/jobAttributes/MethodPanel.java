/*
 * Shows a read-only summary of the active job's method settings: level, DFT functional, RI use,
 * basis set, point-group symmetry, SCF energy and density convergence thresholds, plus a hidden
 * note about geometry constraints. init() builds the labels once with placeholder texts, and
 * draw() later overwrites them from a job type, the inherited controldata and the inherited
 * molecule. controlChanged() reloads controldata from the active job of the active project, then
 * redraws at once if the panel is showing. The startDraw flag lets callers stop the refresh while
 * the superclass drawing still runs.
 */
package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.cosmobasics.chemistry.Element;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.tmolex.chemistry.TmolexBasis;
import de.zenrinia.tmolex.control.ControlFieldDFT;
import de.zenrinia.tmolex.control.event.ControlEvent;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.Template;
import de.zenrinia.tmolex.projects.TemplateJob;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * The fields projectList, controldata, molecule, resBTmoleX, resBCbasics and eventPending used
 * below are inherited from TmolexPanel.
 */
public class MethodPanel extends TmolexPanel {
	
	
	private static final long serialVersionUID=1160;

	private CbLabel lblLevelC;

	
	private CbLabel lblFunctional;
	private CbLabel lblFunctionalC;
	
	private CbCheckBox cbRi;
	
	private CbLabel lblConvergence;
	
	private CbLabel lblEnergy;
	private CbLabel lblEnergyC;

	private CbLabel lblDensity;
	private CbLabel lblDensityC;

	private CbLabel lblBasis;
	private CbLabel lblBasisC;

	private CbLabel lblSymmetry;
	private CbLabel lblSymmetryC;

	private CbLabel lblInfo;

	/**
	 * Whether draw() updates the panel contents
	 * 
	 */
	private boolean startDraw=true;
	
	
	public MethodPanel(ProjectList projectList){
		super(projectList);
		
		init();
			
	}
	
	private void init() {		
		
		setLayout(new GridBagLayout());
		
		CbGbConstraints gbc=new CbGbConstraints(CbGbConstraints.STANDARD);
		gbc.setNewRow(0.1, 1);
				
		/* Level */
		add(new CbLabel(resBTmoleX.getString("LAB_LEVEL")),gbc);
		// The literal texts given to value labels here are placeholders that stay visible only
		// until draw() replaces them.
		lblLevelC=new CbLabel("dft", 22);
		// REMAINDER makes this the last cell of its row, so the next add starts a new row;
		// gridwidth goes back to 1 before each following label.
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		add(lblLevelC,gbc);

		/* Functional */
		lblFunctional=new CbLabel(resBTmoleX.getString("LAB_FUNCTIONAL"));
		gbc.gridwidth=1;
		add(lblFunctional,gbc);
		lblFunctionalC=new CbLabel("b-p", 22);
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		add(lblFunctionalC,gbc);
		
		/* RI */
		cbRi=new CbCheckBox(resBTmoleX.getString("RB_RI"));
		cbRi.setSelected(true);
		// The RI box is display-only: the user cannot toggle it, and draw() sets its state from
		// the control data.
		cbRi.setEnabled(false);
		add(cbRi,gbc);
		
		/* Separator */
		JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
		separator.setPreferredSize(new Dimension(100,5));
        add(separator,gbc);   
		
		/* Basis */
		gbc.gridwidth=1;
		// Basis and symmetry share one row of four cells (label, value, right-aligned label,
		// value), and only the symmetry value closes the row.
		lblBasis=new CbLabel(resBTmoleX.getString("LAB_BASIS_SET"));
		add(lblBasis,gbc);
		lblBasisC=new CbLabel("", 22);
		add(lblBasisC,gbc);
		
		/* Symmetry */
		lblSymmetry=new CbLabel(resBTmoleX.getString("LAB_SYMMETRY"));
		lblSymmetry.setHorizontalAlignment(SwingConstants.RIGHT);
		add(lblSymmetry,gbc);		
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		lblSymmetryC=new CbLabel("c1", 22);
		add(lblSymmetryC,gbc);
		
		/* Convergence Criteria */
		gbc.insets=new Insets(10, 2, 2, 2);
		// The larger top inset set just before this separates the convergence heading from the row
		// above, and the next statement restores the standard insets for the rows below.
		lblConvergence=new CbLabel(resBTmoleX.getString("LAB_CONVERGENCE_PARAMETER"));
		add(lblConvergence,gbc);
		
		/* Gridbag constraints */
		gbc.insets=CbGbConstraints.GBC_INSETS;
		
		/* Energy */
		gbc.gridwidth=1;
		lblEnergy=new CbLabel(resBCbasics.getString("LAB_ENERGY"));
		add(lblEnergy,gbc);
		lblEnergyC=new CbLabel("<html> 10<sup>-6</sup></html> ", 22);
		add(lblEnergyC,gbc);
		
		/* Density */
		
		gbc.ipadx = 20;
		// An ipadx of 20 widens the density label, and the later reset to 1 keeps that padding off
		// the following cells.
		lblDensity=new CbLabel(resBCbasics.getString("LAB_DENSITY"));
		lblDensity.setHorizontalAlignment(SwingConstants.RIGHT);
		add(lblDensity,gbc);
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		
		gbc.ipadx = 1;
		
		// The density value row gets weighty 0.1 and fills both ways, so it takes the spare
		// vertical space; weighty returns to 0 so the info label below takes none.
		gbc.weighty =0.1;
		
		gbc.fill=GridBagConstraints.BOTH;
		lblDensityC=new CbLabel("10c", 22);
		add(lblDensityC,gbc);
		gbc.weighty =0;
		
		gbc.fill=GridBagConstraints.HORIZONTAL;
		lblInfo=new CbLabel();
		add(lblInfo,gbc);
		// Stays hidden until draw() finds fixed Cartesian or internal coordinates.
		lblInfo.setVisible(false);
	}

	/**
	 * Execute the drawing of the panel
	 * 
	 */
	@Override
	public void draw(){
		super.draw();
		
		// When startDraw is false, every label keeps its previous text.
		if(startDraw){
			
			// Get the jobtype, taken from the first template or job if present
			JobType jobtype;
			
			// For a MultipleTemplateJob the job type comes from its first template, otherwise from
			// its first job, and with neither a new JobType is used.
			if(projectList.getActJob() instanceof MultipleTemplateJob){
				if(((MultipleTemplateJob)projectList.getActJob()).getTemplateList()!=null&&
						((MultipleTemplateJob)projectList.getActJob()).getTemplateList().size()>0&&
						((MultipleTemplateJob)projectList.getActJob()).getTemplateList().getJobTemplate(0)!=null)
					jobtype=((Template)((MultipleTemplateJob)projectList.getActJob()).getTemplateList().getJobTemplate(0)).getJobType();
				else if(((MultipleTemplateJob)projectList.getActJob()).getJobList()!=null&&
						((MultipleTemplateJob)projectList.getActJob()).getJobList().size()>0)
							jobtype=((MultipleTemplateJob)projectList.getActJob()).getJobList().getJob(0).getJobType();
				else
					jobtype=new JobType();
			}else if(projectList.getActJob() instanceof TemplateJob){
				// A TemplateJob uses the same order, but with no template and no job it falls back
				// to its own job type.
				if(((TemplateJob)projectList.getActJob()).getTemplateList()!=null&&
						((TemplateJob)projectList.getActJob()).getTemplateList().size()>0&&
						((TemplateJob)projectList.getActJob()).getTemplateList().getJobTemplate(0)!=null)
					jobtype=((Template)((TemplateJob)projectList.getActJob()).getTemplateList().getJobTemplate(0)).getJobType();
				else if(((TemplateJob)projectList.getActJob()).getJobList()!=null&&
						((TemplateJob)projectList.getActJob()).getJobList().size()>0)
							jobtype=((TemplateJob)projectList.getActJob()).getJobList().getJob(0).getJobType();
				else
					jobtype=projectList.getActJob().getJobType();
			}
			else
				jobtype=projectList.getActJob().getJobType();
			
			
			
		    // Level
			lblLevelC.setText(jobtype.getLevelAsString());
			
            // show the functional only for dft
			boolean dft=false;
			// Without control data the functional labels are hidden, RI is unchecked and the value
			// texts show "Unvalid data".
			if(controldata==null)
				dft=false;
			else
				dft=controldata.getControlField("dft").isActive();
			
            if(dft){
            	lblFunctional.setVisible(true);
            	lblFunctionalC.setVisible(true);
            }else{
            	lblFunctional.setVisible(false);
            	lblFunctionalC.setVisible(false);
            }
            
            // Functional
            lblFunctionalC.setText(controldata==null?"Unvalid data":controldata.getControlField("dft").getSubOption("functional").getContent());
            
            // The tooltip is looked up from the keyword just displayed, so it follows whatever
            // text the label now holds.
            lblFunctionalC.setToolTipText(ControlFieldDFT.getFuntionalTooltipForKeyword(lblFunctionalC.getText()));
            
            // RI
            if(controldata!=null && (controldata.getControlField("ridft").isActive()||controldata.getControlField("ricc2").isActive()||controldata.getControlField("rij").isActive()))
            	cbRi.setSelected(true);
            else
            	cbRi.setSelected(false);
            
            
			
			// Convergence
			lblEnergyC.setText("<html> 10<sup>-"+(controldata==null?"Unvalid data":controldata.getControlField("scfconv").getContent())+"</sup></html>");
			// The energy label above shows ten to the minus scfconv content; for content "7" it
			// reads 10 with superscript -7. The density label shows the denconv content as is.
			lblDensityC.setText(controldata==null?"Unvalid data":controldata.getControlField("denconv").getContent());
			// The symmetry text comes from the molecule's point group symbol.
			lblSymmetryC.setText(molecule.getPointGroup().getSfSymbol());
			
			// Basis
			
			String oldName="";
			// Basis scan: the first element seeds oldName, and a later element whose first basis
			// name differs, or any element that is not isSameBasis, ends the scan as "Mixed". For
			// elements C and H both using basis A, the label shows A; if H used B, it shows Mixed.
			boolean mixture=false;
			Iterator<Element> iter=molecule.getElements().keySet().iterator();
			int elementIndex=0;
			while(iter.hasNext()){
				Element element=iter.next();
				if(!element.isSameBasis()){
					mixture=true;
					break;
				}
				String elementSymbol=element.getSymbol();
				if(molecule.getBasis(elementSymbol)!=null){
					// Only the first basis entry of each element is compared.
					TmolexBasis basis=(TmolexBasis) molecule.getBasis(elementSymbol).get(0);
					String newName=basis.getName();
					
					// At index 0 nothing is compared yet, so the first name only sets the
					// reference; an element without basis data leaves oldName unchanged but still
					// advances the index.
					if(!oldName.equals(newName)&&(elementIndex!=0)){
						mixture=true;
						break;
					}
					oldName=newName;
				}
				elementIndex++;
			}
			// With an empty element map, oldName stays "" and the label is cleared.
			if(mixture)
				lblBasisC.setText("Mixed");
			else
				lblBasisC.setText(oldName);
			
			//Constraints info
			boolean bFixCartesian=false;
			// Every atom is checked, and any one fixed atom sets the flag.
			for(int i=0;i<molecule.getAtoms().size();i++){
				if(molecule.getORAtom(i).isFixCartesian())
					bFixCartesian=true;
			}
			boolean bFixInternal=molecule.hasFixedIntCoord();
			
			// The combined message wins when both kinds are fixed; otherwise Cartesian is checked
			// before internal, and with neither the label is hidden.
			if(bFixCartesian&&bFixInternal) {
				lblInfo.setText(resBTmoleX.getString("LAB_HTML_CONSTRAINED_SEARCH_OPTIMIZATION_FIXED_CARTESIAN_INTERNAL_COORDINATES"));
				lblInfo.setVisible(true);
			}
			else{
			if(bFixCartesian)
				{
					lblInfo.setText(resBTmoleX.getString("LAB_HTML_CONSTRAINED_SEARCH_OPTIMIZATION_FIXED_CARTESIAN_COORDINATES"));	
					lblInfo.setVisible(true);
				}
			else{
			if(bFixInternal)
				{
					lblInfo.setText(resBTmoleX.getString("LAB_HTML_CONSTRAINT_GEOMETRY_FIXED_INTERNAL_COORDINATES"));	
					lblInfo.setVisible(true);
				}
			else
				lblInfo.setVisible(false);	
			}}
			
		}
		
	}
	
	
	@Override
	public void controlChanged(ControlEvent ce) {
		super.controlChanged(ce);
		// Control data is reloaded before drawing so that draw() reads the current job's settings.
		controldata=projectList.getActProject().getJobList().getActJob().getControlData();
		// While the panel is hidden, nothing is drawn; the inherited eventPending flag is set
		// instead.
		if(isShowing())
			draw();
		else
			eventPending=true;
	}

	public boolean isStartDraw() {
		return startDraw;
	}

	/**
	 * Passing false freezes the displayed values on later draw() calls.
	 */
	public void setStartDraw(boolean startDraw) {
		this.startDraw = startDraw;
	}

}
