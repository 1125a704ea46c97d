/*
 * Shows a read-only comparison table of job templates in a scroll pane, with an optional text
 * label below it. The table reads its cells from a JobTemplatesTableModel that holds the current
 * template list. setTemplateList() replaces the list and name in the model and rebuilds the
 * columns, and draw() re-applies the extra text, then lays out and repaints the table and the
 * panel. The panel's name is set to the job comparison tab constant.
 */
package de.zenrinia.tmolex.menus.jobAttributes.jobTemplates;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.projects.TemplateList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

@SuppressWarnings("deprecation")
/**
 * Panel showing a table of job templates.
 * 
 *
 */
public class JobTemplatesPanel extends CbPanel{
	
	/**
	 * Save the template list
	 */
	private TemplateList templateList;
	
	/**
	 * Table which holds the jobs
	 */
	private JTable tableJobs;
		
	
	/**
	 * Scroll pane for the job table
	 */
	private JScrollPane spJobs;

	
	/**
	 * Tablemodel for the job table
	 */
	private JobTemplatesTableModel tablemodel;
	
	
	private static final long serialVersionUID=1127;
	
	/**
	 * Flag for disabling events
	 */
	private final boolean DISABLE_EVENTS=false;
	
	
	/**
	 * Text shown under the table; null or empty leaves the label blank at construction.
	 */
	private String addInfos;
	
	private CbLabel lblAddInfos;
	
	/**
	 * Constructor without additional infos
	 * 
	 * @param templateList
	 */
	public JobTemplatesPanel(TemplateList templateList){
		this(null, templateList);
	}
	
	/**
	 * Constructor with additional infos
	 * 
	 * @param addInfos
	 * @param templateList
	 */
	public JobTemplatesPanel(String addInfos, TemplateList templateList){
		this.templateList=templateList;
		this.addInfos=addInfos;
		
		setName(GuiParameter.TAB_JOB_COMPARISON);
		

		init();
		
	}
	
	/**
	 * Initializing components
	 * 
	 */
	private void init(){ 
		setLayout(new GridBagLayout());
		CbGbConstraints gbc = new CbGbConstraints();
		
		spJobs = new JScrollPane();
		// The model starts with no template name, so the top-left cell stays blank until
		// setTemplateList supplies one.
		tablemodel=new JobTemplatesTableModel(templateList, null);
		
		tableJobs=new JTable(tablemodel);
		
		TableColumn[] columns=new TableColumn[tablemodel.getColumnCount()];
		
		JobTemplateRenderer jtr=new JobTemplateRenderer(templateList);
		
		// Every column gets a plain default renderer, and column 0, which holds the row headers,
		// is narrowed to a preferred width of 30.
		for(int i=0;i<columns.length;i++){
			columns[i]=tableJobs.getColumnModel().getColumn(i);
			columns[i].setCellRenderer(new DefaultTableCellRenderer());
			
			if(i==0)columns[i].setPreferredWidth(30);
		}
		tableJobs.setRowSelectionAllowed(true);
		
		spJobs.setViewportView(tableJobs);
		
		tableJobs.setFillsViewportHeight(false);
		// The viewport is sized to the table's preferred size at construction, so the scroll pane
		// fits the initial rows and columns without filling extra height.
		tableJobs.setPreferredScrollableViewportSize(tableJobs.getPreferredSize());
		
		
		gbc.gridx=0;
		gbc.gridy=0;
		
		gbc.weightx=1.0;
		// The table cell stretches horizontally but takes no spare vertical space.
		gbc.weighty=0;
		
		gbc.fill=GridBagConstraints.BOTH;
		add(spJobs,gbc);
		// Additional infos below the table
		
		gbc.gridy=1;
		
		gbc.fill=GridBagConstraints.HORIZONTAL;
		lblAddInfos=new CbLabel();
		if(addInfos!=null&&addInfos.length()>0)
			lblAddInfos.setText(addInfos);
		add(lblAddInfos,gbc);
	
	}
	
	/**
	 * Get the Job Table
	 *
	 * @return
	 */
	public JTable getJobTable(){
		return this.tableJobs;
	}
	
	
	/**
	 * Set additional infos, e.g. multiple jobs
	 * 
	 * @param addInfos
	 */
	public void setAddInfos(String addInfos){
		// Null or empty clears the label, but the given value is still stored, so a later draw()
		// with null leaves the label as it is.
		if(addInfos!=null&&addInfos.length()>0)
			lblAddInfos.setText(addInfos);
		else
			lblAddInfos.setText("");
		this.addInfos=addInfos;
	}

	public void setTemplateList(TemplateList templateList, String templateName) {
		
		// A null or empty list is not passed on, so the model keeps showing the previous
		// templates, while this panel's field still takes the new value.
		if(templateList!=null&&templateList.size()>0)
			tablemodel.setTemplateList(templateList);
		
		
		tablemodel.setTemplateName(templateName);
		this.templateList=templateList;
		// Columns are rebuilt because the model's column count is the list size plus one and the
		// setters fire no model events.
		tableJobs.createDefaultColumnsFromModel();
	}
	
	public void draw(){
		
		// A null value keeps the current label text, while an empty string clears it.
		if(addInfos!=null)
		lblAddInfos.setText(addInfos);
		
		tableJobs.doLayout();
		tableJobs.revalidate();
		tableJobs.repaint();
		revalidate();
		repaint();
	
	}
	
	public void valueChanged(ListSelectionEvent e) {
		
	}
	
	public void stateChanged(ChangeEvent e) {
		
	}

}
