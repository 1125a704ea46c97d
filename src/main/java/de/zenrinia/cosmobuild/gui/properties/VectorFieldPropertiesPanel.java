/*
 * A Swing properties panel that shows and edits one VectorField: its display mode, its visible
 * range maximum and minimum, and the settings of the chosen display mode. internalEvent picks the
 * last selected field of the active Plotter and hands it to setSelectables, which loads every
 * control from the field and only then stores it in m_field. actionPerformed and stateChanged
 * write user edits from the combo box, sliders and spinners back into m_field, and do nothing
 * while m_field is null. Each slider gets an inner SliderModel that also listens to the field, so
 * range changes made elsewhere move the slider. Only the controls of the current mode are visible:
 * index 0 is arrows, 1 is lines, 2 is particles.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobuild.concrete.VectorField;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.event.FieldEvent;
import de.zenrinia.cosmobuild.gui.event.FieldListener;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.plot.Plotter;
import de.zenrinia.cosmobuild.y.YSlider;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VectorFieldPropertiesPanel
	extends PropertiesPanel
	implements ActionListener, ChangeListener 
{
  // components
  private CbComboBox m_comboboxDisplayMode = new CbComboBox( new String[] {
    resBCbasics.getString( "KEY_SEL_ARROWS" ),
    resBCbasics.getString( "KEY_SEL_LINES" ),
    resBCbasics.getString( "KEY_SEL_PARTICLES" ) } );

  // labels
  private CbLabel m_labelVectorField = new CbLabel( resBCbasics.getString( "LAB_VECTOR_FIELD" ) );
	/**
	 * Their text is replaced in setSelectables with a resource prefix followed by the field's
	 * bound and a closing bracket.
	 */
	private CbLabel m_labelMax,m_labelMin;
  private CbLabel m_labelArrowScale,m_labelArrowThreshold;
  private CbLabel m_labelLineSegments,m_labelLineContinuity;
  private CbLabel m_labelParticleCount,m_labelParticleVelocity;

	// slider
	private YSlider m_sliderMax,m_sliderMin;
	private JSpinner m_spinnerMax,m_spinnerMin;
  private JSpinner m_spinnerArrowScale,m_spinnerArrowThreshold;
  private JSpinner m_spinnerLineSegments,m_spinnerLineContinuity;
  private JSpinner m_spinnerParticleCount,m_spinnerParticleVelocity;
  /**
   * Models for the two sliders; setSelectables makes a new pair for each field it shows and
   * unregisters the old pair from the previous field.
   */
  private SliderModel sliderModelMax, sliderModelMin;
  
  // reference to current data
  private VectorField m_field;

  /**
   * Builds every control, registers this panel as the listener of all of them, and places them in
   * a two-column GridBagLayout of label and control rows.
   */
  public VectorFieldPropertiesPanel() {
		super( VectorField.class );
		m_labelVectorField.setForeground( Color.blue );
		m_labelMax = new CbLabel( resBCbasics.getString( "LAB_MAX" ) );
		m_labelMin = new CbLabel( resBCbasics.getString( "LAB_MIN" ) );
		m_sliderMax = new YSlider();
		m_sliderMin = new YSlider();
		// A Float model with step 0.001 and bounds of plus or minus 5000; stateChanged reads these
		// values through Number, so the boxed type does not matter.
		m_spinnerMax = new JSpinner( new SpinnerNumberModel( 
      new Float( 0.0f ), 
      new Float( -5000.0f ), 
      new Float( 5000.0f ), 
      new Float( 0.001f ) ) );
		m_spinnerMin = new JSpinner( new SpinnerNumberModel( 
      new Float( 0.0f ), 
      new Float( -5000.0f ), 
      new Float( 5000.0f ), 
      new Float( 0.001f ) ) );
    m_spinnerArrowScale = new JSpinner( new SpinnerNumberModel( 
      new Float( 0.0f ), 
      new Float( -5000.0f ), 
      new Float( 5000.0f ), 
      new Float( 0.1f ) ) );
    m_spinnerArrowThreshold = new JSpinner( new SpinnerNumberModel( 
      new Float( 0.0f ), 
      new Float( -5000.0f ), 
      new Float( 5000.0f ), 
      new Float( 0.1 ) ) );
    // This and the next two models use doubles with step 1.0, yet setSelectables may store
    // whatever Number type the field's getter returns, and stateChanged turns the value into an
    // int with intValue.
    m_spinnerLineSegments = new JSpinner( new SpinnerNumberModel(
      0.0, 
      0.0,
      99999,
      1.0 ) );
    m_spinnerLineContinuity = new JSpinner( new SpinnerNumberModel(
      0.0, 
      0.0,
      99999,
      1.0 ) );
    m_spinnerParticleCount = new JSpinner( new SpinnerNumberModel(
      0.0, 
      0.0,
      99999,
      1.0 ) );
    // Unlike the other counts above, velocity may be negative, down to -5000, and moves in steps
    // of 0.001.
    m_spinnerParticleVelocity = new JSpinner( new SpinnerNumberModel(
      0.0, 
      -5000,
      5000,
      0.001 ) );
    m_labelArrowScale = new CbLabel( resBCbasics.getString( "LAB_ARROW_SCALE" ) );
    m_labelArrowThreshold = new CbLabel( resBCbasics.getString( "LAB_THRESHOLD" ) );
    m_labelLineSegments = new CbLabel( resBCbasics.getString( "LAB_SEGMENTS" ) );
    m_labelLineContinuity = new CbLabel( resBCbasics.getString( "LAB_CONTINUITY" ) );
    m_labelParticleCount = new CbLabel( resBCbasics.getString( "LAB_PARTICLES" ) );
    m_labelParticleVelocity = new CbLabel( resBCbasics.getString( "LAB_VELOCITY" ) );

		// -------------------- layout ---------------------------------------
		GridBagConstraints c;

		CbPanel spacer0 = new CbPanel();
		CbLabel labelDisplayMode = new CbLabel( resBCbasics.getString( "LAB_DISPLAY" ) );

		GridBagLayout layout = new GridBagLayout();
		c = new GridBagConstraints();

		// Listeners are attached before any field is set, so events fired while building or
		// loading the controls are dropped by the null m_field checks.
		m_comboboxDisplayMode.addActionListener( this );
		m_sliderMax.addChangeListener( this );
		m_sliderMin.addChangeListener( this );
		m_spinnerMax.addChangeListener( this );
		m_spinnerMin.addChangeListener( this );
    m_spinnerArrowScale.addChangeListener( this );
    m_spinnerArrowThreshold.addChangeListener( this );
    m_spinnerLineSegments.addChangeListener( this );
    m_spinnerLineContinuity.addChangeListener( this );
    m_spinnerParticleCount.addChangeListener( this );
    m_spinnerParticleVelocity.addChangeListener( this );
    
    // init invisible components
    m_labelLineSegments.setVisible( false );
    m_spinnerLineSegments.setVisible( false );
    m_labelLineContinuity.setVisible( false );
    m_spinnerLineContinuity.setVisible( false );
    m_labelParticleCount.setVisible( false );
    m_spinnerParticleCount.setVisible( false );
    m_labelParticleVelocity.setVisible( false );
    m_spinnerParticleVelocity.setVisible( false );

		setLayout( layout );
		// One constraints object is changed and reused for every component; setConstraints stores
		// a copy, so padding, insets, weightx and anchor set here carry over to each later
		// component until changed.
		c.ipadx = 5;
		c.ipady = 1;
		c.insets = new Insets( 3, 2, 3, 2 );
		// spacer
		c.weightx = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = 0;
		layout.setConstraints( spacer0, c );
		add( spacer0 );
		// label
		c.gridx = 0;
		c.gridy = 1;
		// A width of two lets the title label span both columns; it is set back to one before the
		// display mode row.
		c.gridwidth = 2;
		layout.setConstraints( m_labelVectorField, c );
		add( m_labelVectorField );
    
    // display mode
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = 1;
    // spacer
    c.gridy = 3;
    c.gridx = 0;
    c.gridy = 4;
    layout.setConstraints( labelDisplayMode, c );
    add( labelDisplayMode );
    // combo box
    c.gridx = 1;
    c.gridy = 4;
    layout.setConstraints( m_comboboxDisplayMode, c );
    add( m_comboboxDisplayMode );
    
		// max slider
		c.gridx = 0;
		c.gridy = 5;
		c.gridx = 0;
		c.gridy = 6;
		layout.setConstraints( m_labelMax, c );
		add( m_labelMax );
		c.gridx = 1;
		c.gridy = 6;
		layout.setConstraints( m_spinnerMax, c );
		add( m_spinnerMax );
		c.gridx = 0;
		c.gridy = 7;
		// The slider fills and spans both columns under its label and spinner; fill and width are
		// reset at the start of the min block.
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints( m_sliderMax, c );
		add( m_sliderMax );
    
    // min slider
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 8;
    c.gridwidth = 1;
    layout.setConstraints( m_labelMin, c );
    add( m_labelMin );
    c.gridx = 1;
    c.gridy = 8;
    layout.setConstraints( m_spinnerMin, c );
    add( m_spinnerMin );
    c.gridx = 0;
    c.gridy = 9;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    layout.setConstraints( m_sliderMin, c );
    add( m_sliderMin );
    
    // ----- display mode settings -----
    c.fill = GridBagConstraints.NONE;
    c.gridx = 0;
		c.gridy = 10;
		c.gridwidth = 1;
		// arrow scale
		c.gridx = 0;
		c.gridy = 11;
		layout.setConstraints( m_labelArrowScale, c );
		add( m_labelArrowScale );
		c.gridx = 1;
		c.gridy = 11;
		layout.setConstraints( m_spinnerArrowScale, c );
		add( m_spinnerArrowScale );
		// arrow threshold
		c.gridx = 0;
		c.gridy = 12;
		layout.setConstraints( m_labelArrowThreshold, c );
		add( m_labelArrowThreshold );
		c.gridx = 1;
		c.gridy = 12;
		layout.setConstraints( m_spinnerArrowThreshold, c );
		add( m_spinnerArrowThreshold );
    // line segments
    c.gridx = 0;
    c.gridy = 13;
		layout.setConstraints( m_labelLineSegments, c );
		add( m_labelLineSegments );
		c.gridx = 1;
		c.gridy = 13;
		layout.setConstraints( m_spinnerLineSegments, c );
		add( m_spinnerLineSegments );
    // line continuity
    c.gridx = 0;
    c.gridy = 14;
		layout.setConstraints( m_labelLineContinuity, c );
		add( m_labelLineContinuity );
		c.gridx = 1;
		c.gridy = 14;
		layout.setConstraints( m_spinnerLineContinuity, c );
		add( m_spinnerLineContinuity );
    // particle count
    c.gridx = 0;
    c.gridy = 15;
		layout.setConstraints( m_labelParticleCount, c );
		add( m_labelParticleCount );
		c.gridx = 1;
		c.gridy = 15;
		layout.setConstraints( m_spinnerParticleCount, c );
		add( m_spinnerParticleCount );
    // particle velocity
    c.gridx = 0;
    c.gridy = 16;
		layout.setConstraints( m_labelParticleVelocity, c );
		add( m_labelParticleVelocity );
		c.gridx = 1;
		c.gridy = 16;
		layout.setConstraints( m_spinnerParticleVelocity, c );
		add( m_spinnerParticleVelocity );
    
	}

	public void setSelectables( Selectable[] selectables ) {
		// Cleared first so the change and action events fired by the setters below return early in
		// stateChanged and actionPerformed, instead of writing the panel's old values back into a
		// field. It is set again only at the end. The slider models of the field shown so far stop
		// listening to it, as new ones are made below.
		if( m_field != null ) {
			m_field.removeFieldListener( sliderModelMax );
			m_field.removeFieldListener( sliderModelMin );
		}
		m_field = null;

    // Only the first element is used and it is cast to VectorField, so an empty array or another
    // Selectable type throws. The action event this fires is ignored because m_field is null at
    // this point.
    m_comboboxDisplayMode.setSelectedIndex( ((VectorField)selectables[0]).getDisplayMode() );
    
		// The slider bounds are the field's own maximum and minimum in percent; max is set before
		// min and then the value, and DefaultBoundedRangeModel clamps each value into the bounds
		// set so far.
		sliderModelMax = new SliderModel( true );
		sliderModelMax.setMaximum( ((VectorField)selectables[0]).getRangePercent( 
			((VectorField)selectables[0]).getFieldMax() ) );
		sliderModelMax.setMinimum( ((VectorField)selectables[0]).getRangePercent  ( 
			((VectorField)selectables[0]).getFieldMin( ) ) );
		sliderModelMax.setValue( ((VectorField)selectables[0]).getRangePercent(
			((VectorField)selectables[0]).getRangeMax() ) );
		((VectorField)selectables[0]).addFieldListener( sliderModelMax );
		m_sliderMax.setModel( sliderModelMax );
		
		sliderModelMin = new SliderModel( false );
		sliderModelMin.setMaximum( ((VectorField)selectables[0]).getRangePercent( 
			((VectorField)selectables[0]).getFieldMax() ) );
		sliderModelMin.setMinimum( ((VectorField)selectables[0]).getRangePercent  ( 
			((VectorField)selectables[0]).getFieldMin( ) ) );
		sliderModelMin.setValue( ((VectorField)selectables[0]).getRangePercent(
			((VectorField)selectables[0]).getRangeMin() ) );
		((VectorField)selectables[0]).addFieldListener( sliderModelMin );
		m_sliderMin.setModel( sliderModelMin );
    
		// The spinners take the real range values, not percents, so a spinner and its slider show
		// the same bound in two scales.
		m_spinnerMax.setValue( ((VectorField)selectables[0]).getRangeMax() );
		m_spinnerMin.setValue( ((VectorField)selectables[0]).getRangeMin() );
    // getArrowScale returns a pair read as scale at index 0 and threshold at index 1, the same
    // order stateChanged passes back to setArrowScale.
    m_spinnerArrowScale.setValue( ((VectorField)selectables[0]).getArrowScale()[0] );
    m_spinnerArrowThreshold.setValue( ((VectorField)selectables[0]).getArrowScale()[1] );
    m_spinnerLineSegments.setValue( ((VectorField)selectables[0]).getSegments() );
    m_spinnerLineContinuity.setValue( ((VectorField)selectables[0]).getSegmentsPerLine() );
    m_spinnerParticleCount.setValue( ((VectorField)selectables[0]).getParticleCount() );
    m_spinnerParticleVelocity.setValue( ((VectorField)selectables[0]).getParticleVelocity() );

		m_labelVectorField.setText( ((VectorField)selectables[0]).toString() );
		m_labelMax.setText( resBCbasics.getString( "LAB_MAX_LT" ) + 
			((VectorField)selectables[0]).getFieldMax() + "]" );
		m_labelMin.setText( resBCbasics.getString( "LAB_MIN_GT" ) +
			((VectorField)selectables[0]).getFieldMin() + "]" );
    // arrows
    m_labelArrowScale.setVisible( m_comboboxDisplayMode.getSelectedIndex() == 0 );
    m_spinnerArrowScale.setVisible( m_comboboxDisplayMode.getSelectedIndex() == 0 );
    m_labelArrowThreshold.setVisible( m_comboboxDisplayMode.getSelectedIndex() == 0 );
    m_spinnerArrowThreshold.setVisible( m_comboboxDisplayMode.getSelectedIndex() == 0 );
    // lines
		m_labelLineSegments.setVisible( m_comboboxDisplayMode.getSelectedIndex() == 1 );
    m_spinnerLineSegments.setVisible( m_comboboxDisplayMode.getSelectedIndex() == 1 );
    m_labelLineContinuity.setVisible( m_comboboxDisplayMode.getSelectedIndex() == 1 );
    m_spinnerLineContinuity.setVisible( m_comboboxDisplayMode.getSelectedIndex() == 1 );
    // particles
		m_labelParticleCount.setVisible( m_comboboxDisplayMode.getSelectedIndex() == 2 );
    m_spinnerParticleCount.setVisible( m_comboboxDisplayMode.getSelectedIndex() == 2 );
    m_labelParticleVelocity.setVisible( m_comboboxDisplayMode.getSelectedIndex() == 2 );
    m_spinnerParticleVelocity.setVisible( m_comboboxDisplayMode.getSelectedIndex() == 2 );
    
		// Storing the field last turns the event handlers back on only after every control already
		// holds this field's values.
		m_field = (VectorField)selectables[0];
	}

  /**
  * This method will be called internally on workingPaneChanged
  * The concrete class should react with it to change some GUI
  * @param source The event source
  * @param iType The event type
  */
  public void internalEvent( Object source, int iType ) {
    // only react on event types 1 and 0
    if( iType != InternalEventDispatcher.EVENT_SELECTION_CHANGED && 
      iType != InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED )
      return;

    // retrieve one and only selected field
    if( WorkingPane.getWorkingPane().getActivePanel() instanceof Plotter &&
      ((Plotter)WorkingPane.getWorkingPane().getActivePanel()).getLastSelectedField() 
      instanceof VectorField ) {
      // The panel is refilled from the active Plotter's last selected field on every selection or
      // working panel change and then shown.
      setSelectables( new Selectable[] { ((Plotter)WorkingPane.getWorkingPane().getActivePanel()).getLastSelectedField() } );
      setVisible( true );

    // make invisible
    } else {
      // Also reached when the last selected field is null, since instanceof is false for null.
      setVisible( false );
    }
  }
  
	/**
	 * Only the display mode combo box is handled here; the other controls report through
	 * stateChanged.
	 */
	public void actionPerformed( ActionEvent e ) {
    if( m_field == null )
      return;

    if( e.getSource() == m_comboboxDisplayMode ) {
      m_field.setDisplayMode( m_comboboxDisplayMode
        .getSelectedIndex() );
      // Reloading the same field updates which mode controls are visible; while it runs m_field is
      // null, so the combo box event it fires does not come back into this method.
      setSelectables( new Selectable[] { m_field } );
    }
	}

	/**
	 * Dispatches on the control that changed and writes the matching property into the current
	 * field.
	 */
	public void stateChanged( ChangeEvent e ) {
    if( m_field == null )
      return;

		if( e.getSource() == m_sliderMax ) {
			// The slider's percent position is turned into a range value and shown in the spinner;
			// setting the spinner fires its own change event, which arrives here through the
			// m_spinnerMax branch below.
			m_spinnerMax.setValue( m_field.getRange( m_sliderMax.getValue() ) );
			// The field gets the spinner value directly once the slider reports that adjusting has
			// ended.
			if( !m_sliderMax.getValueIsAdjusting() )
				m_field.setRangeMax( ((Number)m_spinnerMax.getValue()).floatValue() );
		} else if( e.getSource() == m_sliderMin ) {
			m_spinnerMin.setValue( m_field.getRange( m_sliderMin.getValue() ) );
			if( !m_sliderMin.getValueIsAdjusting() )
				m_field.setRangeMin( ((Number)m_spinnerMin.getValue()).floatValue() );
		} else if( e.getSource() == m_spinnerMax ) {
			m_field.setRangeMax( ((Number)m_spinnerMax.getValue()).floatValue() );
		} else if( e.getSource() == m_spinnerMin ) {
			m_field.setRangeMin( ((Number)m_spinnerMin.getValue()).floatValue() );
    } else if( e.getSource() == m_spinnerArrowScale ||
        e.getSource() == m_spinnerArrowThreshold ) {
      // Scale and threshold are always written together, so a change to either spinner re-sends
      // the other's current value as well.
      m_field.setArrowScale(
          ((Number)m_spinnerArrowScale.getValue()).floatValue(),
          ((Number)m_spinnerArrowThreshold.getValue()).floatValue() );
    } else if( e.getSource() == m_spinnerLineSegments ) {
      // intValue drops any fraction, so a value of 3.7 becomes 3 segments.
      m_field.setSegments( ((Number)m_spinnerLineSegments.getValue())
        .intValue() );
    } else if( e.getSource() == m_spinnerLineContinuity ) {
      m_field.setSegmentsPerLine( ((Number)m_spinnerLineContinuity.getValue())
        .intValue() );
    } else if( e.getSource() == m_spinnerParticleCount ) {
      m_field.setParticleCount( ((Number)m_spinnerParticleCount.getValue())
        .intValue() );
    } else if( e.getSource() == m_spinnerParticleVelocity ) {
      m_field.setParticleVelocity(
          ((Number)m_spinnerParticleVelocity.getValue()).floatValue() );
		}
	}

	/**
	 * A slider model that also listens to the field, with isMax choosing whether it follows range
	 * maximum or range minimum events.
	 */
	class SliderModel extends DefaultBoundedRangeModel implements FieldListener {
		private boolean isMax;

		public SliderModel( boolean isMax ) {
			this.isMax = isMax;
		}

		/**
		 * Reads m_field, which setSelectables sets to the field this model was registered with,
		 * and ignores events of the other bound.
		 */
		public void fieldChanged( FieldEvent fe ) {
			// type 1: range maximum changed, type 0: range minimum changed
			if( isMax && fe.getType() == FieldEvent.RANGEMAX ) {
				// setModelChanged is true only around this setValue, while the slider is moved to
				// match the field's new bound in percent.
				m_sliderMax.setModelChanged( true );
				setValue( m_field.getRangePercent( m_field.getRangeMax() ) );
				m_sliderMax.setModelChanged( false );
			} else if( !isMax && fe.getType() == FieldEvent.RANGEMIN ) {
				m_sliderMin.setModelChanged( true );
				setValue( m_field.getRangePercent( m_field.getRangeMin() ) );
				m_sliderMin.setModelChanged( false );
			}
			// Repaints the outer panel after every field event, including types this model
			// ignores.
			repaint();
		}
	}
}
