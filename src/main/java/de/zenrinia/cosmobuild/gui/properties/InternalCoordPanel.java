/*
 * Lists the internal coordinates of a selected InternalCoords object and marks the ones the user
 * selects as active. setSelectables takes the coordinates from the first selectable and rebuilds
 * the list through draw. Each coordinate becomes one selectable row showing its 1-based number and
 * status character, followed by non-selectable rows for any further comment lines. A selection
 * change is mapped back to the array by parsing the leading number of each selected row, the
 * active flags are updated, and an internal-selection-changed event is fired.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbCellRenderer;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbListItem;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobuild.concrete.InternalCoords;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InternalCoordPanel extends PropertiesPanel implements
		ListSelectionListener, ChangeListener {

	private static final long serialVersionUID = 222L;

	private JList graphList; // List of internal coordinates

	private CbPanel intCoordPanel;

	private InternalCoords.InternalCoord[] intCoordList;

	private DefaultListModel listModel;

	private CbGbConstraints gbc;

	/**
	 * The Constructor
	 */
	public InternalCoordPanel() {
		// Registered for InternalCoords selections; the outer panel takes the whole area, and draw
		// fills it.
		super(InternalCoords.class);

		setLayout(new GridBagLayout());

		gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

		intCoordPanel = new CbPanel(new GridBagLayout());

		gbc.setGBCxywh(0, 0, 2, 1);
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(intCoordPanel, gbc);
		draw();
	}

	/**
	 * Method to re-create the interface when something has changed
	 *  
	 */
	private void draw() {
		// Replaces the previous list entirely; the listener is first detached from the old
		// selection model so it no longer calls valueChanged.
		intCoordPanel.removeAll();

		if (graphList != null)
			graphList.getSelectionModel().removeListSelectionListener(this);

		listModel = new DefaultListModel();

		graphList = new JList(listModel);

		CbCellRenderer cellRenderer = new CbCellRenderer();
		cellRenderer.setFont(new Font("Monospaced", Font.PLAIN, 14));
		cellRenderer.setBackground(graphList.getBackground());
		cellRenderer.setSelectionBehavior(CbCellRenderer.COLOR, Color.red);

		graphList.setCellRenderer(cellRenderer);

		DefaultListSelectionModel defaultModel = new DefaultListSelectionModel();
		defaultModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		ArrayList commentList;

		// A null or empty array leaves an empty list under the header.
		if (intCoordList != null && intCoordList.length > 0) {
			for (int i = 0; i < intCoordList.length; i++) {
				InternalCoords.InternalCoord intCoord = intCoordList[i];

				commentList = intCoord.commentList;

				for (int j = 0; j < commentList.size(); j++) {
					String commentString = " ";
					// The first row shows the 1-based number and the status character. For i < 9
					// an extra space pads single-digit numbers to the width of two-digit ones: i=0
					// gives "  1  " plus status, and i=9 gives " 10  " plus status. Continuation
					// rows get five spaces instead.
					if (j == 0) {
						if (i < 9)
							commentString += " " + (i + 1) + "  "
									+ (char) intCoord.status; // indent to align
															  // data
						else
							commentString += ((i + 1) + "  " + (char) intCoord.status);
					} else {
						commentString += "     ";
					}

					commentString += "     " + (String) commentList.get(j);

					CbListItem item = new CbListItem(Color.black,
							commentString);
					// Only the first row of a coordinate can be selected and carries it as its
					// associated object; the getters skip continuation rows.
					if (j == 0)
						item.setAssociatedObject(intCoord);
					else
						item.setSelectable(false);
					listModel.addElement(item);
				}
			}
		}

		graphList.setSelectionModel(defaultModel);
		JScrollPane scrollPane = new JScrollPane(graphList);

		CbTextField header = new CbTextField(3,
				resBCbasics.getString("LAB_TH_INT_COORD"));
		header.setEnabled(false);
		header.setBackground(Resources.COSMO_LIGHT_GREY);
		header.setDisabledTextColor(Color.black);
		scrollPane.setColumnHeaderView(header);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		intCoordPanel.add(scrollPane, gbc);
		defaultModel.addListSelectionListener(this);

	}

	/**
	 * Method to set the intCoord[] array
	 * 
	 * @param intCoordList
	 */
	public void setIntCoordList(InternalCoords.InternalCoord[] intCoordList) {
		// Only stores the array and does not redraw, so the list changes only when draw next runs.
		this.intCoordList = intCoordList;
	}

	/**
	 * Return the selected intCoord
	 * 
	 * @return selected IntCoord
	 */
	public InternalCoords.InternalCoord getCurrentIntCoord() {
		// Uses the lead selection and parses its first whitespace-delimited token as the 1-based
		// number, e.g. "  3  X ..." gives token "3" and index 2.
		CbListItem item = (CbListItem) graphList.getSelectedValue();
		if (item == null || !item.isSelectable())
			return null;

		StringTokenizer st = new StringTokenizer(item.getContent());
		int index = Integer.parseInt(st.nextToken()) - 1;

		return intCoordList[index];
	}

	/**
	 * Returns an ArrayList with all intCoord that are selected in the interface
	 * (uses internal indexing for list)
	 * 
	 */
	public ArrayList getSelectedIntCoords() {
		ArrayList selectedList = new ArrayList();
		int index;

		Object[] items = graphList.getSelectedValues();

		if (items == null)
			return null;

		for (int i = 0; i < items.length; i++) {
			CbListItem item = (CbListItem) items[i];
			// Continuation rows are skipped, so a coordinate is added only when its first row is
			// selected.
			if (!item.isSelectable())
				continue;

			StringTokenizer st = new StringTokenizer(item.getContent());
			index = Integer.parseInt(st.nextToken()) - 1;
			selectedList.add(intCoordList[index]);
		}
		return selectedList;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
	}
	/**
	 * This method will get invoked when a list-item is selected
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events during a drag are ignored, and the work is done once the selection
		// settles.
		if (e.getValueIsAdjusting())
			return;

		CbListItem item = (CbListItem) graphList.getSelectedValue();
		if (item == null)
			return;
		if (!item.isSelectable())
			return;

		// Every coordinate's active flag is set from whether it is among the selected rows, so
		// deselected ones are cleared as well.
		for (int i = 0; i < intCoordList.length; i++) {
			intCoordList[i].active = getSelectedIntCoords().contains(intCoordList[i]);
		}
		
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_INTERNAL_SELECTION_CHANGED);
	}

	@Override
	public void setSelectables(Selectable[] selectables) {
		// Cleared first, so any selection that does not start with an InternalCoords object shows
		// an empty list.
		intCoordList = null;

		if (selectables.length > 0 && selectables[0] instanceof InternalCoords) {
			intCoordList = ((InternalCoords) selectables[0]).getInternalCoords();
		}
		draw();
	}
}
