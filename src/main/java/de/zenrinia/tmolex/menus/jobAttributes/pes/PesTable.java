/*
 * A scroll pane around a JTable whose model keeps no copy of the constraints. On every call it
 * reads them from the active job's molecule, which is looked up again through projectList each
 * time. So draw only fires a data-changed event, and the table pulls fresh rows even if the active
 * job has changed. Edits in columns 1 to 4 are written straight back into the BasicConstraint
 * objects.
 */
package de.zenrinia.tmolex.menus.jobAttributes.pes;

import de.zenrinia.cosmobasics.chemistry.BasicConstraint;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Table of the fixed internal coordinates (constraints) of the active job's molecule, as used for
 * a potential energy scan. A constraint is scanned when its scan box is ticked and a step size is
 * set; start, end and step size are edited in place.
 */
public class PesTable extends JScrollPane {

	private static final String[] COLUMNS = {"Constraint", "Scan", "Start", "End", "Step size"};

	private final ProjectList projectList;
	/**
	 * Field initializers run in order, so the model exists before the table on the next line is
	 * built on it.
	 */
	private final PesTableModel model = new PesTableModel();
	private final JTable table = new JTable(model);

	public PesTable(ProjectList projectList) {
		this.projectList = projectList;
		table.getTableHeader().setReorderingAllowed(false);
		setViewportView(table);
		setPreferredSize(new Dimension(300, 100));
	}

	/**
	 * Re-reads the constraints of the active job's molecule.
	 */
	public void draw() {
		model.fireTableDataChanged();
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	/**
	 * Returns null when there is no active job or the job has no control data; the table then
	 * shows no rows.
	 */
	private BasicMolecule getMolecule() {
		Job job = projectList.getActJob();
		if (job == null || job.getControlData() == null) {
			return null;
		}
		return job.getControlData().getMolecule();
	}

	private class PesTableModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			BasicMolecule molecule = getMolecule();
			// A missing molecule and a null constraint list both give zero rows, so getValueAt is
			// never reached for them.
			return molecule == null || molecule.getConstraints() == null ? 0 : molecule.getConstraintCount();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// Column 0 is text, and Boolean makes column 1 a check box. Float makes JTable use a
			// number editor, which hands Float values to setValueAt; that is what the casts there
			// expect.
			return column == 0 ? String.class : column == 1 ? Boolean.class : Float.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the constraint name in column 0 is read-only.
			return column > 0;
		}

		@Override
		public Object getValueAt(int row, int column) {
			// Relies on getRowCount having found a molecule; a row index is the constraint index.
			BasicConstraint constraint = getMolecule().getConstraint(row);
			switch (column) {
			case 0:
				return constraint.toShortString();
			case 1:
				return constraint.isScan();
			case 2:
				return constraint.getScanMin();
			case 3:
				return constraint.getScanMax();
			default:
				return constraint.getScanStepSize();
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			BasicConstraint constraint = getMolecule().getConstraint(row);
			if (column == 1) {
				constraint.setScan((Boolean) value);
			} else if (value != null) {
				// Only the edited column takes the new value, and the other two are read back,
				// because setScan always needs all three. Example: changing End to 2.0 on a
				// constraint with start 1.0 and step 0.1 calls setScan(1.0, 2.0, 0.1).
				float min = column == 2 ? (Float) value : constraint.getScanMin();
				float max = column == 3 ? (Float) value : constraint.getScanMax();
				float step = column == 4 ? (Float) value : constraint.getScanStepSize();
				constraint.setScan(min, max, step);
			}
			// Only one constraint changed, so only its row is redrawn.
			fireTableRowsUpdated(row, row);
		}
	}
}
