/*
 * Supplies a transposed table in which each column after the first is one template of a
 * TemplateList and each row is one setting. Column 0 holds the template name in row 0 and the
 * localized row headers below it. Other cells are computed on demand in getValueAt from the
 * template's job type, control data and flags, with Template and MopacTemplate entries handled in
 * separate branches. The table is read-only because setValueAt ignores input, and the setters
 * replace data without firing events, so JobTemplatesPanel rebuilds the columns itself.
 */
package de.zenrinia.tmolex.menus.jobAttributes.jobTemplates;

import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.projects.MopacTemplate;
import de.zenrinia.tmolex.projects.Template;
import de.zenrinia.tmolex.projects.TemplateList;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Tablemodel for job views
 * 
 *
 */
public class JobTemplatesTableModel extends AbstractTableModel {
	
	// convenience around the fixed table rows
	private static final int ROW_JOBNAME=1;
	/**
	 * Each ROW_ value is its header's index in rowHeaders plus one, because table row 0 is the
	 * name row; for example ROW_CHARGE 4 is labelled rowHeaders[3].
	 */
	private static final int ROW_SYMMETRY_CHECK=2;
	private static final int ROW_BASIS_FUNCTIONS=3;
	private static final int ROW_CHARGE=4;
	private static final int ROW_MULTIPLICITY=5;
	private static final int ROW_FREEZE=6;
	private static final int ROW_FERMI=7;
	private static final int ROW_LEVEL=8;
	private static final int ROW_COSMO=9;
	private static final int ROW_PERIODIC=10;
	private static final int ROW_JOBTYPE=11;

	private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
	
	/**
	 * Templates shown in the columns
	 */
	private TemplateList templateList;
	
	/**
	 * Shown in the top-left cell (row 0, column 0).
	 */
	private String templateName;
	
	/**
	 * Rows names
	 */
	private static final String[] rowHeaders={ resBTmoleX.getString("LAB_TH_JOB_NAME"), resBTmoleX.getString("LAB_TH_SYMMETRY_CHECK"),
		                                       resBTmoleX.getString("LAB_TH_BASIS_FUNCTIONS"), resBTmoleX.getString("LAB_TH_CHARGE"),
		                                       resBTmoleX.getString("LAB_TH_MULTIPLICITY"), resBTmoleX.getString("LAB_TH_FREEZE"),
		                                       resBTmoleX.getString("LAB_TH_FERMI"), resBTmoleX.getString("LAB_TH_LEVEL"),
		                                       resBTmoleX.getString("LAB_TH_COSMO"), resBTmoleX.getString("LAB_TH_PERIODIC"),
		                                       resBTmoleX.getString("LAB_TH_JOBTYPE")
		 };
	
	/**
	 * Constructor
	 * 
	 * @param templateList
	 * @param templateName
	 */
	public JobTemplatesTableModel(TemplateList templateList, String templateName){
		this.templateList=templateList;
		this.templateName=templateName;
	}

	public int getRowCount() {
		// Eleven headers plus the name row give 12 rows, 0 to 11; in template columns row 0
		// matches no branch and stays blank.
		return JobTemplatesTableModel.rowHeaders.length+1;
	}

	public int getColumnCount() {
		// A null list leaves only the header column; otherwise there is one column per template.
		if(templateList==null)
			return 1;
		else
			return templateList.size()+1;
	}

	public Object getValueAt(int row, int column) {
		
		/* First column */
		if(column==0){
			if(row==0)
				if(templateName!=null)
					return templateName;
				else
					return "";
			else
				return JobTemplatesTableModel.rowHeaders[row-1];
		}

		if(column>0){
			// Column n shows list entry n-1, so column 2 reads templateList.get(1).
			if(templateList.get(column-1) instanceof Template){
    		
    		Template actTemplate=(Template) templateList.get(column-1);
    		
    		//name
    		
    		if(row==ROW_JOBNAME){
    			// An unnamed template is labelled with the LAB_JOB text followed directly by the
    			// column number.
    			if(actTemplate.getName()!=null)
    				return actTemplate.getName();
    			else
    				return resBTmoleX.getString("LAB_JOB")+column;
    		}
    		//symmetry check
    		if(row==ROW_SYMMETRY_CHECK){
    			
    			if(actTemplate.isCheckSymmetry())
    				return resBTmoleX.getString("LAB_ON");
    			else
    				return resBTmoleX.getString("LAB_OFF");
    		}
    		
    		//basis name
    		if(row==ROW_BASIS_FUNCTIONS){
    			
    			if(actTemplate.getJobType()!=null&&actTemplate.getJobType().getBasis()!=null)
    			    return actTemplate.getJobType().getBasis();
    			else
    				return "";
    		}
    		
    		//charge
    		if(row==ROW_CHARGE){
    			// A NaN charge means the charge is taken from the input; otherwise a Float is
    			// returned, and a template without a job type shows the Integer 0.
    			if(actTemplate.getJobType()!=null)
    				if(Float.isNaN(actTemplate.getJobType().getCharge()))
    					return resBTmoleX.getString("LAB_USED_FROM_INPUT");
    				else
    					return actTemplate.getJobType().getCharge();
    			else
    				return 0;
    		}    		
    		
    		// spin multiplicity
    		if(row==ROW_MULTIPLICITY){
    			if(actTemplate.getMultiplicityAsString()!=null)
    			    return actTemplate.getMultiplicityAsString();
    			else
    				return "";
    		}    		
    		
    		// freeze constraints
    		if(row==ROW_FREEZE){
    			
    			if((actTemplate.getJobType()!=null)&&(actTemplate.getJobType().getFreezingPoint()>-9.99999999E8))
    				return resBTmoleX.getString("LAB_ON");
    			else
    				return resBTmoleX.getString("LAB_OFF");
    		}
    		
    		//fermi settings
    		if(row==ROW_FERMI){
    			// Off unless control data exists and its fermi field is present and active; the
    			// periodic row below applies the same rule.
    			if(actTemplate.getControlData()!=null&&
    					actTemplate.getControlData().getControlField("fermi")!=null&&
    					actTemplate.getControlData().getControlField("fermi").isActive())
    				return resBTmoleX.getString("LAB_ON");
    			else
    				return resBTmoleX.getString("LAB_OFF");
    		}    		
    		
    		//level settings
    		if(row==ROW_LEVEL){
    			if(actTemplate.getJobType()!=null)
    			    return actTemplate.getJobType().getLevelInfos();
    			else
    				return "";
    		}
    		// COSMO
    		if(row==ROW_COSMO){
    			if(actTemplate.isCosmo()){
    				return resBTmoleX.getString("LAB_ON");
    			}else
    				return resBTmoleX.getString("LAB_OFF");
    		}   		
    		
    		//periodic (period boundary conditions) settings
    		if(row==ROW_PERIODIC){
    			if(actTemplate.getControlData()!=null&&
    					actTemplate.getControlData().getControlField("periodic")!=null&&
    					actTemplate.getControlData().getControlField("periodic").isActive())
    				return resBTmoleX.getString("LAB_ON");
    			else
    				return resBTmoleX.getString("LAB_OFF");
    		}    		
    		
    		//job type
    		if(row==ROW_JOBTYPE){
    			if(actTemplate.getJobType()!=null)
    			    return actTemplate.getJobType().getMethodAsString();
    			else
    				return "";
    		}
    		
    		// Rows with no matching branch, such as row 0, are blank.
    		return "";  
			}else if(templateList.get(column-1) instanceof MopacTemplate){
				// name
				if(row==ROW_JOBNAME){
	    			// For a MopacTemplate only the name, charge and COSMO rows carry values and
	    			// the rest are blank; an unnamed one gets LAB_MOPAC_JOB plus the column
	    			// number.
	    			if(templateList.get(column-1).getName()!=null)
	    				return templateList.get(column-1).getName();
	    			else
	    				return resBTmoleX.getString("LAB_MOPAC_JOB")+column;
	    		}else if(row==ROW_CHARGE){
	    			if(Float.isNaN(((MopacTemplate) templateList.get(column-1)).getCharge()))
    					return resBTmoleX.getString("LAB_USED_FROM_INPUT");
    				else
    					return ((MopacTemplate) templateList.get(column-1)).getCharge();
	    		}else if(row==ROW_COSMO){
	    			if(((MopacTemplate) templateList.get(column-1)).isCosmo()){
	    				return resBTmoleX.getString("LAB_ON");
	    			}
	    			else{
	    				return resBTmoleX.getString("LAB_OFF");
	    			}
	    		}
				return "";
			}
			// List entries of any other type show blank cells in every row.
			return "";
		}
		return "";
	}
	
    @Override
	public String getColumnName(int column) {  
    	// Column 0 has no header; other headers are the template name, or the LAB_JOB text, a
    	// space and the column number, so column 3 gives that text followed by " 3".
    	if(column==0)
       		return ""; 
    	if(
    			templateList.get(column-1).getName()!=null)
    		return templateList.get(column-1).getName();
    	return resBTmoleX.getString("LAB_JOB")+" "+column;
	}
     
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		
		// Every column reports Object, so JTable uses its Object renderer unless a column sets its
		// own.
		return Object.class;
	}

	/**
	 * Values are not written back from the table
	 * 
	 */
	public void setValueAt(Object value, int row, int col) {
		}


	/**
	 * @param templateList the templateList to set
	 */
	public void setTemplateList(TemplateList templateList) {
		// Fires no table event; JobTemplatesPanel calls createDefaultColumnsFromModel after
		// changing the list.
		this.templateList = templateList;
	}

	/**
	 * @param templateName the templateName to set
	 */
	public void setTemplateName(String templateName) {
		// The new name appears in the top-left cell on the next repaint.
		this.templateName = templateName;
	}

}
