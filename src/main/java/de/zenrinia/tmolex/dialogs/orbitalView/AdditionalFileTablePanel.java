/*
 * Shows the additional calculated files of a ViewerPropertyList in a titled, scrollable table and
 * reports which of them the user picked. The table is backed by a FileTableModel built from that
 * same list, so a row index is also a position in getAdditionalCalculatedFiles. Selection exists
 * in two forms, the model's check-box list (getSelectedFiles) and the table's highlighted rows
 * (getRowSelectionFiles), and hasSelectedFiles accepts either. Both result maps are ordered by
 * MyFileComparator on file name.
 */
package de.zenrinia.tmolex.dialogs.orbitalView;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ViewerPropertyList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Comparator;
import java.util.TreeMap;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AdditionalFileTablePanel extends CbPanel implements ListSelectionListener
{
	private JTable tableFiles;
	private JScrollPane spElements;
	private FileTableModel tablemodel;
	
	private final CbGbConstraints gbc;
	
	private final Job job;
	private String escfSettings;
	private String binSettings = "";
	private final ViewerPropertyList viewerpropertyList;
	/**
	 * One renderer instance serves the button columns, so setButtonsEnabled switches them all
	 * through it.
	 */
	private final TableButtonRenderer tableButtonRenderer;
	
	
	public AdditionalFileTablePanel(Job job, ViewerPropertyList viewerPropertyList)
	{
		this.job = job;
		this.viewerpropertyList = viewerPropertyList;
		
		setLayout (new GridBagLayout ());
		gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		tableButtonRenderer = new TableButtonRenderer();
				
		init();
	}
		
	private void init()
	{	
		tablemodel = new FileTableModel(job, viewerpropertyList.getAdditionalCalculatedFiles());		
		tableFiles = new JTable(tablemodel);
		tablemodel.addTableModelListener(tableFiles);
		// Columns exist only once the JTable has been built on the model, so widths and renderers
		// are assigned after that.
		tablemodel.setColumnWidth(tableFiles, tableButtonRenderer);
		tableFiles.setRowSelectionAllowed(true);
		tableFiles.getSelectionModel().addListSelectionListener(this);	
		spElements = new JScrollPane (tableFiles);
		
		gbc.setGBCweightxyf(1d, 1d, GridBagConstraints.BOTH);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets (5,5,5,5);
		setBorderWithTitle (resBCbasics.getString("PT_CHOOSE_ADDITIONAL_PLOT_FILES"));
		add(spElements, gbc);
				
		gbc.setGBCweightxyf(0.25, 0, GridBagConstraints.HORIZONTAL);
		gbc.gridwidth = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
	}
	
	
	/**
	 * Visibility follows the file list on every repaint: the panel is hidden when the list object
	 * is missing or holds no files.
	 */
	@Override
	public void repaint()
	{
		super.repaint();
		if(viewerpropertyList != null)
		{
			if(viewerpropertyList.getAdditionalCalculatedFiles() != null && viewerpropertyList.getAdditionalCalculatedFiles().size() > 0)
			{
				this.setVisible(true);
			}
			else
			{
				this.setVisible(false);
			}		
		}
		else
		{
			this.setVisible(false);
		}
	}

	public void setButtonsEnabled(boolean enable)
	{
		tableButtonRenderer.enableButtons(enable);
	}
	
	public String getEscfSettings()
    {
		return escfSettings;    	
    }

	
	public String getBinSettings()
    {
		return binSettings;
    }

	public FileTableModel getTablemodel()
	{
		return tablemodel;
	}

	public JTable getFileTable()
	{
		return tableFiles;
	}

	/**
	 * Both selection forms are reset: the table's highlighted rows and the model's checked files.
	 */
	public void clear() 
	{	
		tableFiles.getSelectionModel().clearSelection();
		tablemodel.clearSelection();
	}

	public File getFileForRow(int row) 
	{
		// The row is used directly as a list position, so a row outside the list throws
		// IndexOutOfBoundsException.
		return viewerpropertyList.getAdditionalCalculatedFiles().get(row);
	}

	public boolean hasSelectedFiles() 
	{
		if (tableFiles.getSelectedRows().length > 0 || tablemodel.hasSelectedProperties())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Each checked file becomes a one-element key with the value {true, false}; because keys
	 * compare by name only, two checked files with the same name in different folders end up as a
	 * single entry.
	 */
	public TreeMap<File[], Boolean[]> getSelectedFiles(boolean withCoord)
	{
		TreeMap<File[], Boolean[]> selectedPropertyFiles = new TreeMap<>(new MyFileComparator());
		
		for (int i = 0; i < tablemodel.getSelectedProperties().size(); i++)
		{
			selectedPropertyFiles.put(new File[]{tablemodel.getSelectedProperties().get(i)}, new Boolean[]{true, false});                     
		}
		return selectedPropertyFiles;
	}

	public TreeMap<File[], Boolean[]> getRowSelectionFiles(boolean withCoord, boolean quality) 
	{
		TreeMap<File[], Boolean[]> selectedPropertyFiles = new TreeMap<>(new MyFileComparator());
		// The highlighted view row indexes are used directly as positions in the file list.
		int selectedRows[] = tableFiles.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++)
		{
			selectedPropertyFiles.put(new File[]{viewerpropertyList.getAdditionalCalculatedFiles().get(selectedRows[i])}, new Boolean[]{true, false});                     
		}
		return selectedPropertyFiles;
	}

	/**
	 * Selection changes need no immediate handling here; selected rows are read on demand by
	 * getRowSelectionFiles and hasSelectedFiles.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) 
	{
		
	}

	/**
	 * Orders one-file arrays by the first file's name, for example "a.cub" before "b.cub"; the
	 * same array, a null array or an empty array compares as 0, that is, equal.
	 */
	class MyFileComparator implements Comparator<File[]>
	{
		public int compare(File[] o1, File[] o2)
		{
			if(o1 == o2)
			{
				return 0;
			}
			else if(o1 == null || o2 == null)
			{
				if(o1 == null || o2 == null)
				{
					return 0;
				}
				else if(o1 != null && o2 == null)
				{
					return 0;
				}
				else
				{
					return 0;
				}
			}
			else
			{
				if(o1.length > 0 && o2.length > 0)
				{
					return o1[0].getName().compareTo(o2[0].getName());
				}
				else
				{
					return 0;
				}
			}
		}
		 
	};
	
	public void projectChanged(CbProjectEvent pe)
	{
			
    }
	
}
