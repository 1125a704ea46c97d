/*
 * Shows the energy profile of an animated structure (a gradient run or a scan movie) and keeps it
 * in step with the animation's current frame. On selection, the current step's energy goes into a
 * read-only text field and all step energies go into an EnergyPlot, where only the current frame's
 * point is drawn filled. Clicking the plot moves the selected Animation to the nearest frame and
 * fires EVENT_ANIMATION_FRAME_CHANGED. The panel listens for that same event and moves the marker
 * and energy text. For gradients it also edits arrow visibility and arrow scale and shows atom and
 * bond properties; both kinds edit the calculate-bonds flag.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobuild.concrete.Animation;
import de.zenrinia.cosmobuild.concrete.Gradient;
import de.zenrinia.cosmobuild.concrete.ScanMovie;
import de.zenrinia.cosmobuild.concrete.Step;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.animator.MoleculeAnimator;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.DefaultXYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.RectangleEdge;

/**
 * One instance serves one selectable class, fixed at construction; the checkbox and spinner
 * listeners write straight into whichever Gradient or ScanMovie the last setSelectables call
 * stored.
 */
public class EnergyPropertiesPanel extends PropertiesPanel implements ActionListener, ChangeListener{


//	Compounds
	private CbTextField m_textfieldEnergy;
	private EnergyPlot m_energyPlot;
	/**
	 * cbVisibilityArrows exists only when the panel was built for Gradient.class; cbCalculateBonds
	 * is built for both classes.
	 */
	private CbCheckBox cbVisibilityArrows, cbCalculateBonds;
//	Spinner for the arrow scale for the step (Specification how long or big the arrows are drawn with magnitude over one)
	private JSpinner spinnerFactor;
	/**
	 * At most one of gradient and scanMovie is non-null after setSelectables; the listeners
	 * dereference them without checks, so setSelectables must run before any user input reaches
	 * this panel.
	 */
	private Gradient gradient;
	private ScanMovie scanMovie;
//	panels to inspect bond and atom properties of selected gradient
	private DisplayAtomPropertiesPanel pAtomProp;
	private DisplayBondPropertiesPanel pBondProp;
	/**
	 * Last selected object, compared with equals so the jump to the last frame happens only when
	 * the selection really changes.
	 */
	protected Selectable actSelectables;
	
	/**
	 * Wraps the chart from PlotGraphics, draws one energy series and turns chart clicks into frame
	 * changes on the active panel's first selected Animation.
	 */
	private static class EnergyPlot extends PlotGraphics implements ChartMouseListener {
		
		private int m_iWidth, m_iHeight;
		private Step[] m_steps;
		float m_flEnergyMin, m_flEnergyMax;
		/**
		 * Index of the data item drawn with a filled shape; it starts at 0 until setActive is
		 * called.
		 */
		private int m_iActive;
		private ArrayList<Double> energies;
		private XYLineAndShapeRenderer renderer;
		
		public EnergyPlot(int iWidth, int iHeight, int iOffset){
			
			m_iWidth = iWidth;
			m_iHeight = iHeight;
			
//			Altere den renderer, um farbige punkte darstellen zu können
			renderer = new DefaultXYItemRenderer() {
		
				@Override
				public boolean getItemShapeFilled(int series, int item){
					
					if( m_iActive == item ) return true;
					
					return false;
				}
			};
			
			// The 5-by-5 circle is centred on the data point by the -2.5 offsets.
			renderer.setSeriesShape(0, new Ellipse2D.Double(-2.5, -2.5, 5, 5));
			
			((XYPlot)freeChart.getPlot()).setRenderer(renderer);

			setPreferredSize(new Dimension(m_iWidth, m_iHeight));
			setLegendVisible(false);
			setBackground(Color.WHITE);
			chartPanel.addChartMouseListener(this);

		}
		
		public void setEnergySteps(Step[] steps) {

			// The steps are kept so the outer panel's internalEvent can look up a frame's energy
			// without going back to the Animation.
			m_steps = steps;

			// A fresh list per call; each step's float energy is widened to Double in step order,
			// so list index i is step i.
			energies = new ArrayList<Double>(); 
			
			for(int i = 0; i < m_steps.length; i++) {
				
				energies.add(Double.valueOf(steps[i].getEnergy()));
			}
			
//			 Adde ArrayList mit Energien an Diagramm an
			addEnergyGraph(energies, "Energies");
		}
		
		public void setActive(int iActive) {

			m_iActive = iActive;
			chartPanel.repaint();
			((XYPlot)freeChart.getPlot()).rendererChanged(new RendererChangeEvent(renderer));
			repaint();
		}
		
		private void activateFrame(double x, double y){
//			x: position of the x-axis where the mouse was clicked (xcoordinate); y: position of the y-axis where the mouse was clicked
//			To activate the right energy value, we need to find the closest frame to where we clicked

			int frame;
			// Takes the nearest whole x value and subtracts one; e.g. x = 3.2 is nearer 3 and
			// gives frame 2, x = 3.7 or 3.5 rounds to 4 and gives frame 3.
			if (x - Math.floor(x) < (Math.floor(x)+1)-x ) {

				frame = (int) Math.floor(x)-1;

			} else {

				frame = (int) Math.floor(x);
			}
									
			//	set frame to model
			((Animation)WorkingPane.getWorkingPane().getActivePanel().getSelected()[0]).setFrame(frame);

			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_ANIMATION_FRAME_CHANGED);
		}

		public void chartMouseClicked(ChartMouseEvent cme) {
			
			int mouseX = cme.getTrigger().getX();
			int mouseY = cme.getTrigger().getY();
			// Mouse coordinates are first mapped into the chart panel's Java2D space, which
			// accounts for any scaling of the chart panel.
			Point2D p = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
			XYPlot plot = (XYPlot) freeChart.getPlot();
			Rectangle2D screenDataArea = chartPanel.getScreenDataArea();
			
			ValueAxis domainAxis = plot.getDomainAxis();
			RectangleEdge domainAE = plot.getDomainAxisEdge();
			ValueAxis rangeAxis = plot.getRangeAxis();
			RectangleEdge rangeAE = plot.getRangeAxisEdge();
			// The axes map Java2D positions to data values relative to the screen data area, so
			// chartX is in step units rather than pixels.
			double chartX = domainAxis.java2DToValue(p.getX(), screenDataArea, domainAE);
			double chartY = rangeAxis.java2DToValue(p.getY(), screenDataArea, rangeAE);

			activateFrame(chartX, chartY);

		}

		public void chartMouseMoved(ChartMouseEvent cme) {}
		
	}
	
	public EnergyPropertiesPanel(Class selectableClass){
		
		super(selectableClass);
		
		setLayout(new GridBagLayout());
		String labelHeader;
		// Only Gradient.class gets the gradient title; any other class, ScanMovie included, gets
		// the scan movie title.
		if(selectableClass.equals(Gradient.class)) {
			labelHeader = resBCbasics.getString("LAB_GRADIENT");
		}else {
			labelHeader = resBCbasics.getString("LAB_SCAN_MOVIE");
		}
		
		setBorderWithTitle(labelHeader);
		
		CbLabel labelEnergy = new CbLabel(resBCbasics.getString("LAB_ENERGY"));
		CbPanel canvas = new CbPanel(new GridBagLayout());
		CbGbConstraints c = new CbGbConstraints(CbGbConstraints.STANDARD);
		
		m_textfieldEnergy = new CbTextField();
		
//		 Erstelle Diagramm für die Energie
		m_energyPlot = new EnergyPlot(300, 170, 30);
		m_textfieldEnergy.setEditable(false);
		
//		Set the plot to the panel for energies
		canvas.setBorder(BorderFactory.createEtchedBorder());
		// The plot fills its etched canvas with no insets; later components use the standard
		// insets set just below.
		c.insets = CbGbConstraints.GBC_NULL;
		c.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
		canvas.add(m_energyPlot, c);
		c.weighty = 0;
		
		c.insets = CbGbConstraints.GBC_INSETS;
		
		
		c.setGBCwgf(1.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
		
		// The gradient-only controls and property panels are created only here, so a panel built
		// for another class has them null.
		if(selectableClass.equals(Gradient.class)) {

			pAtomProp = new DisplayAtomPropertiesPanel();
			pBondProp = new DisplayBondPropertiesPanel();

			CbLabel labelArrows = new CbLabel(resBCbasics.getString("LAB_ARROWS"));
			cbVisibilityArrows = new CbCheckBox(resBCbasics.getString("LAB_VISIBLE"));
			cbVisibilityArrows.addActionListener(this);
			CbLabel labelFactor = new CbLabel(resBCbasics.getString("LAB_ARROW_SCALE"));
			// Arrow scale starts at 50 and runs from 0 to 99999 in steps of 1; the model yields
			// Double values, which stateChanged relies on.
			spinnerFactor = new JSpinner(new SpinnerNumberModel(50.0,0.0,99999.0,1.0));
			spinnerFactor.addChangeListener(this);
			
			add(pAtomProp,c);
			add(pBondProp,c);

			// Each label takes one cell with no horizontal weight and its control takes the rest
			// of the row, giving a two-column form.
			c.setNewRow(0.0, 1);
			add(labelArrows, c);
			c.setNewRow(1.0, GridBagConstraints.REMAINDER);
			add(cbVisibilityArrows, c);
			c.setNewRow(0.0, 1);
			add(labelFactor, c);
			c.setNewRow(1.0, GridBagConstraints.REMAINDER);
			add(spinnerFactor, c);
			
		}
		
		c.setNewRow(0.0, 1);
		add(labelEnergy, c);
		c.setNewRow(1.0, GridBagConstraints.REMAINDER);
		add(m_textfieldEnergy, c);
		// Only the plot canvas grows vertically; the glue below gets a small weight of 0.01.
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		add(canvas, c);
		c.setGBCweightxyf(1.0, 0.01, GridBagConstraints.BOTH);
		add(Box.createVerticalGlue(), c);
	
		cbCalculateBonds = new CbCheckBox(resBCbasics.getString("RB_CALCULATE_BONDS"));
		cbCalculateBonds.addActionListener(this);
		add(cbCalculateBonds);
		// Subscribing lets clicks on this plot and frame changes made elsewhere reach
		// internalEvent.
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_ANIMATION_FRAME_CHANGED);
		
	}
	
	public void setSelectables(Selectable[] selectables) {
		
		// Both references are cleared so a new selection of the other kind cannot leave a stale
		// object for the listeners.
		gradient = null;
		scanMovie = null;
		
		// Reads the energy at the animation's frame before the plot is filled, so the text and
		// marker show the frame as it is now, before any jump below.
		m_textfieldEnergy.setText(Float.toString(((Animation)selectables[0]).getSteps()[((Animation)selectables[0]).getFrame()].getEnergy()));

		m_energyPlot.setEnergySteps(((Animation)selectables[0]).getSteps());

//		Markiere eine bestimmte Stelle in der Period bei Initialisierung
		m_energyPlot.setActive(((Animation)selectables[0]).getFrame());
		
		// A Gradient selection needs the panel to have been built for Gradient.class, since the
		// arrow controls and property panels are used here.
		if(selectables[0] instanceof Gradient) {
		gradient = (Gradient)selectables[0];
		cbVisibilityArrows.setSelected(gradient.getArrowsVisible());
		spinnerFactor.setValue(gradient.getFactor());
		
		pAtomProp.displayAtom(gradient.getMolecule());
		pBondProp.displayBond(gradient.getMolecule());
		cbCalculateBonds.setSelected(gradient.isCalculateBonds());
		}else if(selectables[0] instanceof ScanMovie){
			scanMovie = (ScanMovie)selectables[0];
			cbCalculateBonds.setSelected(scanMovie.isCalculateBonds());
		}
		
		boolean load = false;

		// Null on first use counts as a new selection; reselecting the same object keeps its
		// current frame.
		if(actSelectables == null) {
			
			actSelectables = selectables[0];
			load = true;
			
		}else if(!actSelectables.equals(selectables[0])) {
			
			actSelectables = selectables[0];
			load = true;
		}

				
		if(load) {
			
//			Newly selected animation: jump to the last frame
			((Animation)selectables[0]).setFrame(((Animation)selectables[0]).getFrames()-1);
		}

		
	}
	
	public void actionPerformed(ActionEvent ae) {
		
		if(ae.getSource() == cbVisibilityArrows) {
			
			// Updates the gradient only when the checkbox and model differ, so no redundant update
			// reaches the model.
			if( cbVisibilityArrows.isSelected() != gradient.getArrowsVisible()) {
				
				if(cbVisibilityArrows.isSelected()) {
					
					gradient.setArrowsVisible(true);
				}else {
					gradient.setArrowsVisible(false);
				}
			}
			
		}else if(ae.getSource() == cbCalculateBonds) {
			// The target is chosen by the class the panel was built for, not by the runtime type
			// of the selection.
			if(m_selectableClass.equals(Gradient.class)) {
				
				gradient.setCalculateBonds(cbCalculateBonds.isSelected());
				
			}else if(m_selectableClass.equals(ScanMovie.class)) {
				
				scanMovie.setCalculateBonds(cbCalculateBonds.isSelected());
			}
		}
	}
	
	public void stateChanged(ChangeEvent ce) {
		if(ce.getSource() == spinnerFactor) {

			// The spinner's Double is unboxed and compared with the model's factor, and the model
			// is only written when the value actually changed.
			if(((Double)spinnerFactor.getValue()).doubleValue() != gradient.getFactor()){
				
				gradient.setFactor((Double)spinnerFactor.getValue());
			}
		}
	}
	
	public void internalEvent(Object source, int iType) {

		// The parent handler only runs while a MoleculeAnimator is the active panel; for events
		// other than frame changes it is also called in the else branch below.
		if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeAnimator)
			super.internalEvent(source, iType);
		
//      frame changed: update the plot marker and energy of the matching animation type
		if(iType == InternalEventDispatcher.EVENT_ANIMATION_FRAME_CHANGED ) {
				
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeAnimator) {

					// The lowercased panel title must contain the resource key and the panel's
					// class must match, so a gradient panel ignores scan movie frame changes and
					// the reverse.
					if(WorkingPane.getWorkingPane().getActivePanel().getTitle().toLowerCase().contains(resBCbasics.getString("KEY_PT_SCAN_MOVIE")) && m_selectableClass.equals(ScanMovie.class)) {
						
						m_energyPlot.setActive(((Animation)WorkingPane.getWorkingPane().getActivePanel().getSelected()[0]).getFrame());
						if(m_energyPlot.m_steps != null) {
							m_textfieldEnergy.setText(Float.toString(m_energyPlot.m_steps[((Animation)WorkingPane.getWorkingPane().getActivePanel().getSelected()[0]).getFrame()].getEnergy()));
						}
					}
					else if (WorkingPane.getWorkingPane().getActivePanel().getTitle().toLowerCase().indexOf(resBCbasics.getString("KEY_PT_GRADIENT")) != -1 && m_selectableClass.equals(Gradient.class)) {

						m_energyPlot.setActive(((Animation)WorkingPane.getWorkingPane().getActivePanel().getSelected()[0]).getFrame());
						// Unlike the scan movie branch, this checks the frame against the step
						// count before indexing, and also refreshes the atom and bond displays for
						// the gradient's molecule.
						if(m_energyPlot.m_steps != null && m_energyPlot.m_steps.length > ((Animation)WorkingPane.getWorkingPane().getActivePanel().getSelected()[0]).getFrame()) {
							m_textfieldEnergy.setText(Float.toString(m_energyPlot.m_steps[((Animation)WorkingPane.getWorkingPane().getActivePanel().getSelected()[0]).getFrame()].getEnergy()));
							pAtomProp.displayAtom(gradient.getMolecule());
							pBondProp.displayBond(gradient.getMolecule());
						}
					}
			}

		}else {
			super.internalEvent(source, iType);
		}
	}

}
