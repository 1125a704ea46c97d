package de.zenrinia.tmolex.menus.Occupation;

import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.tmolex.SCFMO;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * MOTable is a JTable-composite component for editing
 * the Occupation / Symmetry / Freeze statuses of molecular orbitals. 
 *
 */
public class MOTable extends TmolexPanel implements ListSelectionListener
{
	// Swing-GUI Elements
	private final JTable tableMos;
	private final JScrollPane spElements;
	private final MOTableModel tablemodel;
	private final MOTablePopUpMenu popup;

	private static final long serialVersionUID = 1127L;
	private final boolean DISABLE_EVENTS = false;


	/**
	 * Constructor. Creates a MOTable.
	 * @param projectList The current project.
	 */
	public MOTable(ProjectList projectList)
	{
		super(projectList);

		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();


		// Creation and initialisation of the table component
		spElements = new JScrollPane();
		tablemodel = new MOTableModel(projectList);
		tableMos = new JTable(tablemodel);
		
		tablemodel.addTableModelListener(tableMos);
		tablemodel.setColumnWidth(tableMos, null);

		tableMos.setRowSelectionAllowed(true);

		// add listeners to properly handle selection and
		// context menu
		tableMos.getSelectionModel().addListSelectionListener(this);
		MyPopupMenuListener popupMenuListener = new MyPopupMenuListener();

		popup = new MOTablePopUpMenu(popupMenuListener);
		PopupListener popupListener = new PopupListener();
		tableMos.addMouseListener(popupListener);

		spElements.setViewportView(tableMos);


		// add and properly locate the table component
		// (allow resizing, if the panel is resized)
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(spElements, gbc);
	}

	/**
	 * Overrides draw() from <b>TmolexPanel</b>. <br>
	 * Is being called in the case, the panel is shown
	 * or a molecule or project changed event has occured.
	 */
	public void draw()
	{
		super.draw();
		// Makes the table and renderer re-read the current MO list before sizing and scrolling.
		tablemodel.fireTableDataChanged();

		tableMos.revalidate();
		tableMos.repaint();

		// The size must be updated before scrolling, or the cell rectangles used for centring
		// reflect the old row count.
		tableMos.setSize(tableMos.getPreferredSize().width, tableMos.getPreferredSize().height);
		spElements.setViewportView(tableMos);

		moveScrollBarToHomoLumoChangePoint();
	}

	/**
	 * <b>PopupListener</b> is used by MOTable as a
	 * listener for context menu events occurring on the table.
	 */
	class PopupListener extends MouseAdapter
	{
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
		 */
		public void mousePressed(MouseEvent e)
		{
			// Both press and release are checked because the platform decides which one is the
			// popup trigger.
			maybeShowPopup(e);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
		 */
		public void mouseReleased(MouseEvent e)
		{
			maybeShowPopup(e);
		}

		/**
		 * Activates the context menu on request by the user.
		 * @param e The <b>MouseEvent</b> e that has triggered the context menu activation.
		 */
		private void maybeShowPopup(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				// in case the user doesn't select the row prior to right clicking
				if (tableMos.getSelectedRow() == -1)
				{
					// Selects the row under the pointer so the menu actions have a selected row to
					// read.
					int row = tableMos.rowAtPoint(e.getPoint());

					tableMos.getSelectionModel().setSelectionInterval(row,row);



				}

				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Event handling for row selections in the table.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
	}

	/**
	 * Event handling for state changes.
	 */
	public void stateChanged(ChangeEvent e)
	{
	}

	/**
	 * Event handling for changes on the molecule.
	 */
	public void moleculeChanged(MoleculeEvent me)
	{
		super.moleculeChanged(me);

		// A hidden panel only marks the event as pending instead of redrawing.
		if (this.isShowing())
			draw();
		else
			eventPending = true;
	}

	public void projectChanged(CbProjectEvent pe)
	{
		super.projectChanged(pe);

		if (this.isShowing())
			draw();
		else
			eventPending = true;
	}



	/**
	 * Scrolls the table so that the HOMO/LUMO change point is centered in the viewport.
	 */
	private void moveScrollBarToHomoLumoChangePoint()
	{
		/*
		 * this is quite a hack. Swing is non-standard about the location of rectangles,
		 * padding is added sometimes, and the parent has to be checked if the scroll
		 * location is set correctly
		 */

		if (projectList == null)
			return;

		SCFMOList moList = projectList.getActProject().getJobList().getActJob().getControlData().getMolecule()
				.getMOList();

		// only if there are HOMO or LUMO entries
		if (moList.getCntHOMOentries() + moList.getCntLUMOentries() > 0)
		{
			// p is the LUMO share of all HOMO/LUMO entries. For example, 30 LUMO and 10 HOMO with
			// 40 MOs give p = 0.75 and row 30. The guard above keeps the divisor non-zero.
			double p = (double) moList.getCntLUMOentries()
					/ (moList.getCntLUMOentries() + moList.getCntHOMOentries());

			int rowIndex;
			rowIndex = (int) Math.round(moList.getNrOfMOs() * p);

			// no viewport parent, can't do anything
			if (!(tableMos.getParent() instanceof JViewport))
				return;
			JViewport viewport = (JViewport) tableMos.getParent();

			// rect is the cell position of the vertical table position of HOMO/LUMO-change
			// in the horizontal middle of the table
			Rectangle rect = tableMos.getCellRect(rowIndex, tableMos.getColumnCount(), true);

			// get size of visual table portion
			int viewRectWidth = viewport.getVisibleRect().width;
			int viewRectHeigt = viewport.getVisibleRect().height;

			// correct the position of the cell rectangle
			rect.x -= (viewRectWidth / 2 - rect.width / 2);
			// Shifts the rectangle so the cell lands mid-viewport. A 400 px high view with a 16 px
			// cell moves y up by 192.
			rect.y -= ((viewRectHeigt / 2 - rect.height / 2));

			// and change the size of the cell rectangle to viewport size
			rect.width = viewRectWidth;
			// Enlarging the rectangle to the viewport size makes scrollRectToVisible centre it
			// rather than just bring it to an edge.
			rect.height = viewRectHeigt;
			tableMos.scrollRectToVisible(rect);

		}
	}

	/**
	 * <b>MyPopupMenuListener</b> is invoked as
	 * an ActionListener by elements of the context menu.
	 */
	class MyPopupMenuListener implements ActionListener
	{
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent ae)
		{
			// Dispatch compares menu texts, so they must equal the same resource strings used in
			// MOTablePopUpMenu.
			String text = ((JMenuItem) ae.getSource()).getText();

			ArrayList mos = projectList.getActJob().getControlData().getMolecule().getMOList().getListOfMOs();

			// When nothing is frozen, this freezes everything below the selected row instead of
			// unfreezing. Otherwise it unfreezes all orbitals.
			if (resBTmoleX.getString("MI_UNFREEZE_ALL_ORBITALS").equals(text))
			{
				// if no orbitals are currently frozen
				if (projectList.getActJob().getControlData().getMolecule().getMOList().getNrOfFrozenMOs() < 1)
				{
					for (int i = 0; i < mos.size(); i++)
					{
						SCFMO mo = (SCFMO) mos.get(i);

						// Column 0 holds the 1-based MO number. Selecting number 5 freezes list
						// indices 0 to 3 (MOs 1 to 4), and MO 5 stays unfrozen. This needs a
						// selected row.
						if (i < ((Integer) tableMos.getValueAt(tableMos.getSelectedRow(), 0)).intValue())
							mo.setFrozen(true);
						else
							mo.setFrozen(false);
					}

					// The energy in column 3 of the selected row becomes the freezing point. The
					// renderer marks energies at or below it in red.
					projectList.getActJob().getControlData().getMolecule().getMOList().setFreezingPoint(
							((Double) tableMos.getValueAt(tableMos.getSelectedRow(), 3)).doubleValue(), true);
				}
				else
				{

					for (int i = 0; i < mos.size(); i++)
					{
						SCFMO mo = (SCFMO) mos.get(i);

						mo.setFrozen(false);
					}

					// A far-negative freezing point keeps any MO from counting as frozen in the
					// renderer's comparison.
					projectList.getActJob().getControlData().getMolecule().getMOList()
									.setFreezingPoint(-999999999, true);
				}

				draw();
				molecule.molistSettingsChanged(this);

			}
			else if (resBTmoleX.getString("MI_UNOCCUPY").equals(text))
			{

				int rows[] = tableMos.getSelectedRows();

				for (int i = 0; i < rows.length; i++)
				{
					// The 1-based MO number minus one gives the list index, independent of the row
					// position.
					SCFMO mo = (SCFMO) mos.get(((Integer) tableMos.getValueAt(rows[i], 0)).intValue() - 1);
					// Toggles each selected MO on its own, so a mixed selection swaps states.
					// Refilling uses 1.0 when uhf is active and 2.0 otherwise.
					if (mo.getOccupation() == 0.0)
					{
						//uhf
						if (projectList.getActJob().getControlData().getControlField("uhf").isActive())
							mo.setOccupation(1.0);
						//rhf
						else
							mo.setOccupation(2.0);
					}
					else
					{
						mo.setOccupation(0.0);
					}
				}
				draw();
				molecule.molistSettingsChanged(this);
			}
		}
	}

	/**
	 * <b>MOTablePopUpMenu</b> contains the Context Menu for the MOTable
	 *
	 */
	class MOTablePopUpMenu extends JPopupMenu
	{
		private JMenuItem miUnfreeze;
		private JMenuItem miOccupy;
		private ActionListener popuplistener;

	/**
	 * Constructor. Creates a MOTablePopUpMenu
	 * and populates it with elements.
	 * @param popupListener an action listener passed to the MOT-Popup.
	 */
		public MOTablePopUpMenu(ActionListener popupListener)
		{
			// These texts double as dispatch keys in MyPopupMenuListener.
			miUnfreeze = new JMenuItem(resBTmoleX.getString("MI_UNFREEZE_ALL_ORBITALS"));
			miOccupy = new JMenuItem(resBTmoleX.getString("MI_UNOCCUPY"));

			this.popuplistener = popupListener;
			miUnfreeze.addActionListener(popuplistener);
			miOccupy.addActionListener(popuplistener);

			add(miUnfreeze);
			add(miOccupy);
		}
	}
}
