package de.zenrinia.tmolex.menus.Occupation;

import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * MORenderer is used for displaying the MO-values in the Occupations Panel.
 * 
 */
public class MORenderer extends DefaultTableCellRenderer 
{
	private static final long serialVersionUID = 1124L;

	
	/**
	 * Up to four fraction digits with trailing zeros dropped, padded by literal spaces: 1.5 shows
	 * as "  1.5  " and -1.5 as "-1.5  ". The minus replaces the leading spaces.
	 */
	private static final DecimalFormat decformat = 
		new DecimalFormat("  ##0.####  ;-##0.####  ");
	/**
	 * Always four fraction digits: 1.5 shows as "  1.5000  ". Used only for the two energy
	 * columns.
	 */
	private static final DecimalFormat decformat0 = 
		new DecimalFormat("  ##0.0000  ;-##0.0000  ");
	private ProjectList projectList;
	private Job job;
	private SCFMOList scfMOlist;
	private boolean onlyList = false;
	MOTableModel moTableModel;


	/**
	 * Alpha 100 makes these fills translucent. The darker variants mark selected rows.
	 */
	private final static Color lightRed = new Color(250, 132, 132, 100);
	private final static Color lightRedSelected = new Color(225, 110, 110, 100);
	private final static Color lightBlue = new Color(83, 144, 255, 100);
	private final static Color lightBlueSelected = new Color(60, 96, 255, 100);

	private boolean isHeader = false;

//	 ensure that numbers are always decimal pointed
	static
	{
		// Forces '.' as the decimal separator whatever the default locale, because both formats
		// are shared statically.
		DecimalFormatSymbols symbols0 = decformat0.getDecimalFormatSymbols();
		symbols0.setDecimalSeparator('.');
		decformat0.setDecimalFormatSymbols(symbols0);
		DecimalFormatSymbols symbols = decformat.getDecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		decformat.setDecimalFormatSymbols(symbols);
	}

	/**
	 * Set on every render before the super call, because that call invokes setValue, which reads
	 * this field.
	 */
	private DecimalFormat formatter;

	/**
	 * MORenderer is used for displaying the MO-values in the Occupations Panel.
	 */
	public MORenderer(boolean isHeader, MOTableModel moTableModel)
	{
		this.isHeader = isHeader;
		this.moTableModel = moTableModel;
	}

	/**
	 * MORenderer is used for displaying the MO-values in the Occupations Panel.
	 */
	public MORenderer(ProjectList projectList, boolean isHeader, MOTableModel moTableModel)
	{
		this(isHeader, moTableModel);
		this.projectList = projectList;
	}

	/**
	 * MORenderer is used for displaying the MO-values in the Occupations Panel.
	 */
	public MORenderer(Job job, boolean isHeader, MOTableModel moTableModel)
	{
		this(isHeader, moTableModel);
		this.job = job;
	}

	/**
	 * MORenderer is used for displaying the MO-values in the Occupations Panel.
	 */
	public MORenderer(SCFMOList scfMOlist, boolean isHeader, MOTableModel moTableModel)
	{
		this(isHeader, moTableModel);
		this.scfMOlist = scfMOlist;
		onlyList = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object,
	 * boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object label, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		// Re-reads the active job on each render so the freezing check follows job switches.
		if (projectList != null)
			job = projectList.getActJob();

		// This must stay before the super call below, or setValue formats with the previous cell's
		// formatter.
		if(column == moTableModel.getCol_th_energy_h() || column == moTableModel.getCol_th_energy_ev())
			formatter = decformat0;
		else
			formatter = decformat;

		JLabel component = (JLabel) super.getTableCellRendererComponent(table, label, isSelected, hasFocus, row,
				column);

		// selection, number, symmetry, spin, degeneracy, occupancy, HOMO/LUMO,
		// high-res and quick columns are centered on the column content,
		// the energy columns are right aligned
		if (column == moTableModel.getCol_th_selection() || 
			column == moTableModel.getCol_th_no()  ||
			column == moTableModel.getCol_th_symmetry()  ||
			column == moTableModel.getCol_th_spin()  ||
			column == moTableModel.getCol_th_degeneracy()  ||
			column == moTableModel.getCol_th_occupancy()  ||
			column == moTableModel.getCol_th_homo_lumo() ||
			column == moTableModel.getCol_th_high_res() ||
			column == moTableModel.getCol_th_quick())
		{
			component.setHorizontalAlignment(CENTER);
		}
			else if(column == moTableModel.getCol_th_energy_h())
			{
				component.setHorizontalAlignment(RIGHT);
			}
			else if(column == moTableModel.getCol_th_energy_ev())
			{
				component.setHorizontalAlignment(RIGHT);
			}


		// A list-only renderer never reaches the job lookup, because the onlyList test
		// short-circuits it. Energy and occupancy cells must hold Doubles, or the casts throw.
		if (!isHeader)
		{
			//colour MOs that are frozen red
			// all data from a table is fetched at "this" point, not later from separate SCF-MO 
			// object, because categorization "frozen or not" might not be updated all the time
			// however, the cell contents have been recalculated at this point
			if (!onlyList
					&& (Double) table.getValueAt(row, moTableModel.getCol_th_energy_h()) <= job.getControlData()
							.getMolecule().getMOList().getFreezingPoint())
				component.setForeground(Color.red);
			else
				component.setForeground(Color.black);

			// A NaN occupancy fails both tests and keeps the background the superclass set.
			if ((Double) table.getValueAt(row, moTableModel.getCol_th_occupancy()) <= 0.0)
			{
				component.setBackground(lightRed);
				if(table.isRowSelected(row))
				{
					component.setBackground(lightRedSelected);
				}				
			}
			else if ((Double) table.getValueAt(row, moTableModel.getCol_th_occupancy()) > 0.0)
			{
				component.setBackground(lightBlue);
				if(table.isRowSelected(row))
				{
					component.setBackground(lightBlueSelected);
				}				
			}

		}
		else
		{
			// Header cells skip the frozen and occupancy colouring entirely.
			component.setBackground(Resources.COLOR_TABLE_HEADER);
		}

		return component;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
	 */
	public void setValue(Object value)
	{
		// Only Doubles go through the column formatter. Strings and Integers are shown as they
		// are.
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
			setText(String.valueOf(((Integer) value).intValue()));
		}
	}
}
