/*
 * Shows the job's molecular orbitals in a scrolling JTable backed by MOTableModel and turns the
 * user's choice into calculation input or into files to view. A selection can come from two
 * places: the table's row selection and the selection the model keeps itself. getSettings merges
 * both and keeps only orbitals that have no plot yet at the requested resolution.
 * getSelectionOrbitalsForViewinQuality does the opposite: it collects selected rows that already
 * have a plot into a map from orbital files to labels. moveScrollBarToHomoLumoChangePoint scrolls
 * the table to the row where HOMO entries meet LUMO entries.
 */
package de.zenrinia.tmolex.dialogs.orbitalView;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.tmolex.ORio.IndexList;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.menus.Occupation.MOTableModel;
import de.zenrinia.tmolex.projects.Job;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OrbitalTablePanel extends CbPanel implements ListSelectionListener{
	/**
	 * tableMos, spElements and tablemodel are created by init, which the constructor calls last.
	 */
	private JTable tableMos; // will be initiated at runtime
	private JScrollPane spElements;
	private MOTableModel tablemodel;
	private final CbGbConstraints gbc;
	private final Job job;
	private final TableButtonRenderer tableButtonRenderer;
	/**
	 * Entries stay across calls of getSelectionOrbitalsForViewinQuality; clear() does not empty
	 * this map.
	 */
	private final TreeMap<File[], String[]> allSelectedOrbitalsForView;
	public OrbitalTablePanel(Job job){
		// File[] is not Comparable, so a TreeMap keyed by it needs a comparator. This one treats
		// arrays whose first files have the same name as the same key.
		this.allSelectedOrbitalsForView = new TreeMap<File[], String[]>(new MyFileComparator());
		this.job = job;
		this.setLayout(new GridBagLayout());
		gbc = new CbGbConstraints (1);
		tableButtonRenderer = new TableButtonRenderer();
		init();
	}
	private void init(){
		tablemodel = new MOTableModel(job, true);
		tableMos = new JTable(tablemodel);
		// The model sets the column widths; setButtonsEnabled later toggles this same renderer
		// instance.
		tablemodel.setColumnWidth(tableMos, tableButtonRenderer);
		tableMos.setRowSelectionAllowed(true);
		tableMos.getSelectionModel().addListSelectionListener(this);
		spElements = new JScrollPane(tableMos);
		// place them into the component 
		gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);			
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(5,5,5,5);
		setBorderWithTitle(resBCbasics.getString("PT_CHOOSE_MOL_ORBITALS"));
		this.add(spElements, gbc);
		gbc.setGBCweightxyf(0.25, 0.0, GridBagConstraints.HORIZONTAL);
		gbc.gridwidth=1;
		gbc.gridwidth=GridBagConstraints.REMAINDER;
	}
	/**
	 * Generates the " mo ..." input string for the selected orbitals that
	 * have no plot yet in the requested resolution.
	 */
	public String getSettings(boolean highResolution) {
		String settings = "";
		// Starts from the orbital numbers the model holds as selected.
		ArrayList<Integer> myNo = new ArrayList<Integer>();
		myNo.addAll(tablemodel.getSelectedOrbitalsNo());
		// Adds the orbital number from the number column of each selected table row, skipping
		// numbers already in the list.
		for (int i = tableMos.getSelectedRowCount(); i > 0; i--) {
			if (!myNo.contains(tableMos.getValueAt(tableMos.getSelectedRows()[i - 1] , tablemodel.getCol_th_no())))
				myNo.add((Integer)tableMos.getValueAt(tableMos.getSelectedRows()[i - 1], tablemodel.getCol_th_no()));
		}
		// Walks backwards so removing an index never shifts an element not yet checked.
		// remove(int) removes by position, not by Integer value.
		int start = myNo.size()-1;
		for (int i = start; i>=0; i--){
			// Orbital numbers are 1-based, so number 5 is looked up as getMo(4). Example: numbers
			// [3,5] where 5 already has a quick plot; with highResolution false, 5 is dropped and
			// [3] remains.
			if ((job.getControlData().getMolecule().getMOList().getMo(myNo.get(i)-1).isHasFinePlot() && highResolution)||
					(job.getControlData().getMolecule().getMOList().getMo(myNo.get(i)-1).isHasQuickPlot() && !highResolution) )
				myNo.remove(i);
		}
		// If no numbers are left, the index string is empty and "" is returned instead of a " mo "
		// clause.
		if (IndexList.getIndexString(myNo).length() > 0)
			settings = " mo " + IndexList.getIndexString(myNo) ;
		return settings;
	}
	public void projectChanged(CbProjectEvent pe) {
	}
	public void setButtonsEnabled(boolean enable){
		tableButtonRenderer.enableButtons(enable);
	}
	@Override
	public void valueChanged(ListSelectionEvent e) {
	}
	public MOTableModel getTablemodel(){
		return tablemodel;
	}
	public JTable getMosTable(){
		return tableMos;
	}
	/**
	 * Resets the view to the top, then scrolls to a row found from the ratio LUMO/(LUMO+HOMO).
	 * Example: 30 LUMO, 10 HOMO and 40 MOs give p = 0.75 and row round(40 * 0.75) = 30.
	 */
	public void moveScrollBarToHomoLumoChangePoint() {
		spElements.setViewportView(tableMos);
		((JViewport) tableMos.getParent()).setViewPosition(new Point(0, 0));
		SCFMOList moList;
		if (job!=null) {
			moList = job.getControlData().getMolecule().getMOList();
			// Skips the ratio when both counts are zero, which would mean dividing by zero.
			if (moList.getCntHOMOentries() + moList.getCntLUMOentries() > 0) {
				double p = (double) moList.getCntLUMOentries() / (moList.getCntLUMOentries() + moList.getCntHOMOentries()); 
				int rowIndex = (int) Math.round(moList.getNrOfMOs() * p);
				if (tableMos.getParent() instanceof JViewport) {
					JViewport viewport = (JViewport) tableMos.getParent();
					Rectangle rect = tableMos.getCellRect(rowIndex, tableMos.getColumnCount(), true);
					int viewRectWidth = viewport.getVisibleRect().width;
					int viewRectHeigt = viewport.getVisibleRect().height;
					// Moves the rectangle so the target cell's centre sits in the middle of a
					// rectangle the size of the visible area; scrollRectToVisible then brings that
					// area into view.
					rect.x -= (viewRectWidth / 2) - ((rect).width / 2);
					rect.y -= (viewRectHeigt / 2) - ((rect).height / 2);
					rect.width = viewRectWidth;
					rect.height = viewRectHeigt;
					viewport.scrollRectToVisible(rect);
				} else {
					return;
				}
			}
		}
	}
	public boolean hasSelectedOrbitals(){
		// True if either the table rows or the model's own selection hold something.
		return tableMos.getSelectedRows().length > 0 || tablemodel.hasSelectedOrbitals();
	}
	public TreeMap<File[], String[]> getSelectedOrbitalFiles(){
		return tablemodel.getSelectedOrbitalsForView();
	}
	public TreeMap<File[], String[]> getSelectedOrbitalFilesForQuality(boolean highQuality){
		return tablemodel.getSelectedOrbitalsForViewinQuality(highQuality);
	}
	/**
	 * Takes only the selected rows that already have a plot at the requested quality. Each label
	 * holds the row text, then symmetry, HOMO/LUMO value and a quality tag, and is keyed by the
	 * files job.getOrbitalFiles returns for that row and quality. If a new key matches an existing
	 * one by first file name, its label replaces the old one.
	 */
	public TreeMap<File[], String[]> getSelectionOrbitalsForViewinQuality(boolean highQuality){
		int[] selectedMos = tableMos.getSelectedRows();
		for (int i = 0; i < selectedMos.length; i++) {
			int row = selectedMos[i];
			if ((tablemodel.getSCFMo(row).isHasFinePlot() && highQuality) || (tablemodel.getSCFMo(row).isHasQuickPlot() && !highQuality)) {
				String[] label = new String[2];
				label[0] = tablemodel.getRowAsString(row);
				label[1] = " " + tablemodel.getValueAt(row, tablemodel.getCol_th_symmetry()) + " "
						+ tablemodel.getValueAt(row, tablemodel.getCol_th_homo_lumo())
						+ (highQuality ? "(high-res)" : "(quick)");
				if (highQuality)
					allSelectedOrbitalsForView.put(job.getOrbitalFiles(label[0], false, true), label);
				else
					allSelectedOrbitalsForView.put(job.getOrbitalFiles(label[0], false, false), label);
			}
		}
		return allSelectedOrbitalsForView;
	}
	public void clear(){
		// Clears both selection sources, the table rows and the model's own selection.
		tableMos.getSelectionModel().clearSelection();
		tablemodel.clearSelection();
	}
	/**
	 * Orders keys by the name of the first file. It returns 0 for the same reference, when either
	 * side is null, and when either array is empty.
	 */
	class MyFileComparator implements Comparator<File[]>{

		@Override
		public int compare(File[] o1, File[] o2) {
			// both are the same
			if (o1==o2) return 0;
			// one of them is null
			if (o1 == null || o2 == null){
				if (o1!=null && o2 != null)
					return 0;
				if (o1== null)
					return 0;
				if (o2== null)
					return 0;
			}
			// both are not null: compare by the name of the first file
			if (o1.length > 0 && o2.length > 0){
				String name1 = o1[0].getName();
				String name2 = o2[0].getName();
				return name1.compareTo(name2);
			}
			return 0;
		}
	}
}
