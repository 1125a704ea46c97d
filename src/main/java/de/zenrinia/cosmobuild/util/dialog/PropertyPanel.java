package de.zenrinia.cosmobuild.util.dialog;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobuild.concrete.Plot;
import de.zenrinia.cosmobuild.concrete.PlotList;
import de.zenrinia.cosmovis.util.RGBAChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Allows a selection of Plotting Properties;
 * @see de.zenrinia.cosmobuild.concrete.Plot
 */
public class PropertyPanel extends CbPanel implements ActionListener {
	
	private CbLabel[] lblProperties;
	private CbLabel[] lblTypes;
	private JButton[] btnProperties;
	private CbGbConstraints gbc;
	private JScrollPane spProperties;
	private CbPanel pAll;
	private ActionListener colorListener;
	private TreeMap<String, Plot> chosenProperties;
	private int row;
	
	
	/**
	 * Constructor for PropertyPanel
	 * @param colorListener the ActionListener to allow the user to choose the color of a property
	 */
	public PropertyPanel(ActionListener colorListener) {
		this.colorListener = colorListener;
		chosenProperties = new TreeMap<String, Plot>();
		init();
	}
	
	/**
	 * Initialize the default PropertyPanel
	 */
	private void init() {
		// Layout grid: row 0 holds the two type headers. Row k+1 holds the label of property k,
		// with its color button in column 1 (type 0) or column 2 (any other type).
		setLayout(new GridBagLayout());
		gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		
		pAll = new CbPanel(new GridBagLayout());
		lblProperties = new CbLabel[Plot.getProperties().length];

		lblTypes = new CbLabel[2];
		btnProperties = new JButton[PlotList.countProperties()];
		// Row 0 is left for the type headers.
		row = 1;
		gbc.gridwidth = 1;
	
		gbc.gridx = 0;
		for (int i = 0; i < lblProperties.length; i++) {
			lblProperties[i] = new CbLabel(Plot.getProperties()[i]);
			// The padding sets the height of each property row. It is reset below so the headers
			// and buttons are not padded.
			gbc.ipady = 20;
			gbc.gridy = row;
			pAll.add(lblProperties[i], gbc);
			row++;
		}
		gbc.ipady = 0;
		row = 0;
		gbc.gridy = row;
		
		lblTypes[0] = new CbLabel(Plot.getTypes()[Plot.ISOSURFACE]);
		gbc.gridx = 1;
		pAll.add(lblTypes[0], gbc);
		// The second header is type 3, but the buttons put every non-zero type in column 2.
		lblTypes[1] = new CbLabel(Plot.getTypes()[Plot.ARROWS]);
		gbc.gridx = 2;
		pAll.add(lblTypes[1], gbc);
		
		for (int i = 0; i < PlotList.countProperties(); i++) {
			
			String property = PlotList.getProperty(i);
			
			
			// The +1 skips the header row, so each button lines up with its property label.
			gbc.gridy = PlotList.getPlot(property).getProperty() + 1;
			
						
			if (PlotList.getPlot(property).getType() == Plot.ISOSURFACE)
				gbc.gridx = 1;
			else 
				gbc.gridx = 2;
			
			btnProperties[i] = new JButton("    ");
			btnProperties[i].setBackground(PlotList.getColorForProp(property));
			btnProperties[i].setName(property);
			btnProperties[i].addActionListener(colorListener);
			pAll.add(new AlphaContainer(btnProperties[i]), gbc);
		}
		
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		spProperties = new JScrollPane(pAll);
		add(spProperties, gbc);
	}
	
	
	/**
	 * Repaints the PropertyPanel and refreshes the colors of the property buttons
	 */
	@Override
	public void repaint() {
		super.repaint();
		for (int i = 0; i < PlotList.countProperties(); i++)	 {
			// repaint can run before init has created these fields, so null is skipped.
			if (btnProperties != null && pAll != null) {
				// the button sits inside an AlphaContainer, so that container is replaced
				pAll.remove(btnProperties[i].getParent());
				String property = PlotList.getProperty(i);
				
				gbc.gridy = PlotList.getPlot(property).getProperty() + 1;
				
							
				if (PlotList.getPlot(property).getType() == Plot.ISOSURFACE)
					gbc.gridx = 1;
				else 
					gbc.gridx = 2;
				// Colors are read again from PlotList, so a change made there shows up here.
				btnProperties[i].setBackground(PlotList.getColorForProp(property));
				pAll.add(new AlphaContainer(btnProperties[i]), gbc);
			}
		}
		
	}
	
	/**
	 * Allows to choose the color for a property
	 * @param ae the ActionEvent caused by a click to a JButton
	 * @see PropertyPanel#chosenProperties
	 */
	public void action(ActionEvent ae) {
		// This is not actionPerformed; the color listener has to pass button clicks on to this
		// method.
		for (int i = 0; i < btnProperties.length; i++) {
			if (ae.getSource() == btnProperties[i]) {
				Color newColor = RGBAChooser.showDialog(null, btnProperties[i].getBackground(),
						true);
			    // This is a reference comparison, so an equal color returned as a new object is
			    // still recorded.
			    if (newColor != null && newColor != btnProperties[i].getBackground()) {
			    	// The Plot keeps the property and type of the current entry and takes only the
			    	// new color. It is stored under the button name, which is the property name.
			    	Plot propColor = new Plot(
			    			PlotList.getPlot(btnProperties[i].getName()).getPropertyAsString(),
			    			PlotList.getPlot(btnProperties[i].getName()).getType(),
			    			newColor);
			    	chosenProperties.put(btnProperties[i].getName(), propColor);
			    	btnProperties[i].setBackground(newColor);
			    }
			}
		}
	}
	
	/**
	 * Does nothing
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
	
	}
	
	/**
	 * Return the properties with their new color
	 * @return a map of String keys as name and Plot values as properties
	 * @see PropertyPanel#chosenProperties
	 */
	public Map<String, Plot> getChosenProperties() {
		// This returns the live map, so clearChosenProperties also empties what a caller holds.
		return chosenProperties;
	}
	
	/**
	 * Removes all the properties that were chosen by the user
	 * @see PropertyPanel#chosenProperties
	 */
	public void clearChosenProperties() {
		chosenProperties.clear();
	}
	
	/**
	 * Sets the default plotting colors.
	 */
	private void setDefaults() {
		PlotList.setDefaults();
	}
	
	/**
	 * Wraps a component and fills its area with the component's background color,
	 * so translucent colors are painted correctly.
	 */
	class AlphaContainer extends JComponent {
		private JComponent component;

		public AlphaContainer(JComponent component) {
			this.component = component;
			setLayout(new BorderLayout());
			// Both components are non-opaque, so the area behind is painted first. The fill then
			// blends the background's alpha over it instead of the button drawing an opaque face.
			setOpaque(false);
			component.setOpaque(false);
			add(component);
		}
		
		@Override
		public void paintComponent(Graphics g) {
			g.setColor(component.getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
