/*
 * A table model that lists files as rows with three columns: a selection check box, the file name
 * and a high-resolution column. Column indexes come from a counter in constructor order (0, 1, 2)
 * alongside the resource-bundle headers, so the headers and indexes stay aligned. Checked files
 * are kept in selectedFileList, compared with File.equals, and only the selection column is
 * editable; setValueAt adds or removes a file there and fires a full data change. setColumnWidth
 * fits renderers and widths to a JTable built on this model, and the inner FileTableRenderer
 * aligns each column's cells.
 */
package de.zenrinia.tmolex.dialogs.orbitalView;

import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.projects.Job;

import java.awt.Component;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class FileTableModel extends AbstractTableModel
{
	/**
	 * The caller's list is stored as given and is not copied; a null list gives zero rows.
	 */
	private final ArrayList<File> fileList;

	protected final ArrayList<String> header = new ArrayList<String> ();

	protected final int col_th_selection;
	protected final int col_file_name;
	protected final int col_th_high_res;
	
	/**
	 * Holds checked files in the order they were checked, and setValueAt's membership checks keep
	 * each file in it at most once.
	 */
	private final ArrayList<File> selectedFileList = new ArrayList<File>();
	
	public FileTableModel (Job job, ArrayList<File> fileList) 
	{
		this.fileList = fileList;
		int colNo = 0;
		
		header.add (TmoleX.resBTmoleX.getString("LAB_TH_SELECTION"));
		col_th_selection = colNo++;
		
		header.add (TmoleX.resBTmoleX.getString("LAB_TH_PROPERTY_FILE_NAME"));
		col_file_name = colNo++;		
		
		header.add (TmoleX.resBTmoleX.getString("LAB_TH_HIGH_RESOLUTION"));
		col_th_high_res = colNo++;
	}
	
	public int getRowCount() 
	{
		if (fileList != null)
		{
			return fileList.size();
		}
		else
		{
			return 0;
		}
	}

	public int getColumnCount()
	{
		return header.size();
	}

	/**
	 * Renderers are matched by header text: the high-resolution header gets the button renderer,
	 * other non-Boolean columns get a FileTableRenderer, and the Boolean selection column keeps
	 * JTable's check-box renderer. Preferred widths are 50, 100 and 50 pixels.
	 */
	public void setColumnWidth(JTable jTable, TableButtonRenderer tableButtonRenderer)
	{
		TableColumn[] columns = new TableColumn[getColumnCount()];
		for (int i = 0; i < columns.length; i++)
		{
			columns[i] = jTable.getColumnModel().getColumn(i);
			
			if(columns[i].getHeaderValue().equals(TmoleX.resBTmoleX.getString("LAB_TH_QUICK")) || columns[i].getHeaderValue().equals(TmoleX.resBTmoleX.getString("LAB_TH_HIGH_RESOLUTION")))
			{
				columns[i].setCellRenderer(tableButtonRenderer);		
			}
			else
			{
				if(getColumnClass(i) != Boolean.class)
				{
					columns[i].setCellRenderer(new FileTableRenderer(false, this));					
				}
			}
			if(i == col_th_selection)
			{				 
				columns[i].setPreferredWidth(50);
			}
			else if(i == col_file_name)
			{				
				columns[i].setPreferredWidth(100);
			}
			else if(i == col_th_high_res)
			{
				columns[i].setPreferredWidth(50);
			}			
		}		
	}
	
	public boolean isSelected(int i) 
	{
		if(selectedFileList.contains(fileList.get(i)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public int getCol_th_selection()
    {
    	return col_th_selection;
    }

	public int getCol_file_name()
    {
    	return col_file_name;
    }
	
	public int getCol_th_high_res() 
	{
		return col_th_high_res;
	}
	
	/**
	 * The selection column reports membership in selectedFileList, the name column shows only the
	 * file name without its folder, and the high-resolution column is always true.
	 */
	public Object getValueAt(int row, int column)
	{	
		if (column == col_th_selection) 
		{
			return selectedFileList.contains(fileList.get(row));
		}
		else if (column == col_file_name)
		{
			return fileList.get(row).getName();
		}
		else if (column == col_th_high_res)
		{
			return true;
		}
		else 
		{
			return new Object();
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		// The value is unboxed as a Boolean, and the list changes only when the state really
		// changes; for example, checking row 2 twice adds its file once.
		if (col == col_th_selection) 
		{
			if ((Boolean) value == true && !selectedFileList.contains(fileList.get(row)))
			{
				selectedFileList.add(fileList.get(row));
			} 
			else if ((Boolean) value == false && selectedFileList.contains(fileList.get(row)))
			{
				selectedFileList.remove(fileList.get(row));
			}
		}
		// AbstractTableModel's own setValueAt stores nothing, so the data change event is what
		// makes the table read the new check state back through getValueAt.
		super.setValueAt(value, row, col);

		fireTableDataChanged();

	}
	
	public String getColumnName(int column)
	{
		return header.get(column);
	}
	
	/**
	 * Column class 0 is Boolean, which makes JTable render and edit that column as a check box;
	 * columns 1 and 2 are strings.
	 */
	@SuppressWarnings("unchecked")
	public Class getColumnClass(int columnIndex)
	{
		switch (columnIndex)
		{
		case 0:
			return Boolean.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Boolean.class;
		case 4:
			return Boolean.class;
		default:
			return Object.class;
		}
	}
	
	/**
	 * No table event is fired, so the table shows the cleared boxes only on its next repaint.
	 */
	public void clearSelection()
	{
		selectedFileList.clear();
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter this model's selection.
	 */
	public ArrayList<File> getSelectedProperties()
	{
		return selectedFileList;
	}
	
	public boolean hasSelectedProperties()
	{
		if (selectedFileList.size() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Only the check-box column accepts edits, which makes setValueAt the single way the selection
	 * changes from the table.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		if(columnIndex == col_th_selection)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Aligns cells by column: the check box and high-resolution columns are centred and file names
	 * are left-aligned.
	 */
	class FileTableRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1124L;

		private boolean onlyList = false;

		private boolean isHeader = false;
		private DecimalFormat formatter;
		private final FileTableModel fileTableModel;
		
		public FileTableRenderer(boolean isHeader, FileTableModel fileTableModel)
		{
			this.fileTableModel = fileTableModel;
			this.isHeader = isHeader;
		}

		public Component getTableCellRendererComponent(JTable table, Object label, boolean isSelected, boolean hasFocus, int row, int column)
		{
			
			// The superclass prepares the label's colours and calls setValue to fill in its text
			// before the alignment is set.
			JLabel component = (JLabel) super.getTableCellRendererComponent(table, label, isSelected, hasFocus, row, column);
			
			if(column == fileTableModel.getCol_th_selection())
			{
				component.setHorizontalAlignment(SwingConstants.CENTER);
			}
			else if(column == fileTableModel.getCol_th_high_res())
			{
				component.setHorizontalAlignment(SwingConstants.CENTER);	
			}
			else if(column == fileTableModel.getCol_file_name())
			{
				component.setHorizontalAlignment(SwingConstants.LEFT);  		    
			}
			return component;
		}

		/**
		 * Strings are shown as they are, while Integer and Boolean values are shown in their
		 * String.valueOf form.
		 */
		public void setValue(Object value)
		{
			if (value instanceof Double)
			{
				String strValue = formatter.format(value);
				setText(strValue);
			} 
			else if (value instanceof String)
			{
				setText((String) value);
			}
			else if (value instanceof Integer)
			{
				setText(String.valueOf((Integer) value));
			}
			else if (value instanceof Boolean)
			{
				setText(String.valueOf((Boolean) value));
			}
		}

	}	
}
