/*
 * Shows a row of playback buttons that drive the MDMovie animation of one CosmoCavity. setObject
 * attaches the cavity, copies the movie's loop flag into the loop toggle, and shows the panel only
 * when the animation is an MDMovie; for anything else the panel is hidden. Every button reports to
 * actionPerformed, which rechecks the animation type, changes the playing state, frame or loop
 * flag on the movie, and then has the parent ViewPanel redraw.
 */
package de.zenrinia.cosmoview.gui;

import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmoview.ViewPanel;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmoview.concrete.MDMovie;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * The GUI to controll MDMovies 
 */

public class MoviePanel extends CbPanel implements ActionListener {
	/**
	 * Shared by all instances; each key looked up below must exist in the bundle, or getString
	 * throws MissingResourceException while the panel is built.
	 */
	private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;         //the resource strings
	private final JButton m_buttonPlay;                            //Start animation button
	private final JButton m_buttonStop;                            //Stop animation button
	private final JButton m_buttonStepForward;                     //Stepforward button
	private final JButton m_buttonStepBackward;				       //StepBackward button
	private final JButton m_buttonBeginning;				       //Goto beginning button
	private final JButton m_buttonEnd;				               //Goto end button
	private final JToggleButton m_togglebuttonLoop;                       //Toggle looping
	/**
	 * Null until setObject is called; while null, or while its animation is not an MDMovie,
	 * actionPerformed ignores every click.
	 */
	private CosmoCavity m_cc;                                                   //the CosmoCavity for which one the GUI is displayed
	/**
	 * Used only at the end of actionPerformed to redraw after a handled click.
	 */
	private ViewPanel parent;                                              //the parent ViewPanel
	
	//Constructor of a MoviePanel 
	public MoviePanel(ViewPanel parent){
		this.parent = parent;
		GridBagConstraints gc = new GridBagConstraints();
		
		m_buttonPlay = new JButton();
		m_buttonStop = new JButton();
		m_buttonStepForward = new JButton();
		m_buttonStepBackward = new JButton();
		m_buttonBeginning = new JButton();
		m_buttonEnd = new JButton();
		m_togglebuttonLoop = new JToggleButton();

		m_buttonPlay.setIcon(Resources.ICON_RUN_24);
		m_buttonPlay.setPreferredSize(new Dimension(32, 32));
		m_buttonPlay.setMargin(new Insets(0, 0, 1, 1));
		m_buttonPlay.addActionListener(this);
		m_buttonPlay.setToolTipText(resBCbasics.getString("TT_PLAY"));

		m_buttonStop.setIcon(Resources.ICON_BUTTON_STOP_24);
		m_buttonStop.setPreferredSize(new Dimension(32, 32));
		m_buttonStop.setMargin(new Insets(0, 0, 1, 1));
		m_buttonStop.addActionListener(this);
		m_buttonStop.setToolTipText(resBCbasics.getString("TT_STOP"));

		m_buttonStepForward.setIcon(Resources.ICON_BUTTON_NEXT_24);
		m_buttonStepForward.setPreferredSize(new Dimension(32, 32));
		m_buttonStepForward.setMargin(new Insets(0, 0, 1, 1));
		m_buttonStepForward.addActionListener(this);
		m_buttonStepForward.setToolTipText(resBCbasics.getString("TT_STEP_FORWARD"));

		m_buttonStepBackward.setIcon(Resources.ICON_BUTTON_PREVIOUS_24);
		m_buttonStepBackward.setPreferredSize(new Dimension(32, 32));
		m_buttonStepBackward.setMargin(new Insets(0, 0, 1, 1));
		m_buttonStepBackward.addActionListener(this);
		m_buttonStepBackward.setToolTipText(resBCbasics.getString("TT_STEP_BACK"));

		m_buttonBeginning.setIcon(Resources.ICON_BUTTON_REWIND_24);
		m_buttonBeginning.setPreferredSize(new Dimension(32, 32));
		m_buttonBeginning.setMargin(new Insets(0, 0, 1, 1));
		m_buttonBeginning.addActionListener(this);
		m_buttonBeginning.setToolTipText(resBCbasics.getString("TT_BEGINNING"));

		m_buttonEnd.setIcon(Resources.ICON_BUTTON_END_24);
		m_buttonEnd.setPreferredSize(new Dimension(32, 32));
		m_buttonEnd.setMargin(new Insets(0, 0, 1, 1));
		m_buttonEnd.addActionListener(this);
		m_buttonEnd.setToolTipText(resBCbasics.getString("TT_END"));

		m_togglebuttonLoop.setIcon(Resources.ICON_BUTTON_ARROW_CIRCULAR_SINGLE_24);
		m_togglebuttonLoop.setPreferredSize(new Dimension(32, 32));
		m_togglebuttonLoop.setMargin(new Insets(0, 0, 1, 1));
		m_togglebuttonLoop.addActionListener(this);
		m_togglebuttonLoop.setToolTipText(resBCbasics.getString("TT_LOOP"));
		// Starts selected, but setObject overwrites this with the attached movie's own loop flag.
		m_togglebuttonLoop.setSelected(true);
		
		// Column positions stay RELATIVE, so each add goes to the next cell of row 0. The glue
		// takes all extra width (weightx 1.0), which pushes the buttons to the right edge in this
		// order: loop, beginning, back, stop, play, forward, end.
		setLayout(new GridBagLayout());
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.NONE;
		add(Box.createHorizontalGlue(), gc);
		gc.weightx = 0.0;
		add(m_togglebuttonLoop, gc);
		add(m_buttonBeginning, gc);
		add(m_buttonStepBackward, gc);
		add(m_buttonStop, gc);
		add(m_buttonPlay, gc);
		add(m_buttonStepForward, gc);
		add(m_buttonEnd, gc);
		
		// Stays hidden until setObject receives a cavity whose animation is an MDMovie.
		this.setVisible(false);

	}
    //set which CosmoCavity to controll
	public void setObject(CosmoCavity cc){
		m_cc = cc;
		// A null cavity, or one with another kind of animation, is still stored in m_cc but hides
		// the panel.
		if (cc!=null && cc.getAnimation() instanceof MDMovie) {
			// setSelected fires no ActionEvent, so syncing the toggle here does not run the loop
			// branch of actionPerformed and does not start playback.
			m_togglebuttonLoop.setSelected(((MDMovie)cc.getAnimation()).isLoop());
			((MDMovie)cc.getAnimation()).setLoop(m_togglebuttonLoop.isSelected());
			this.setVisible(true);
		} else
			this.setVisible(false);
	}
	
	//Implement ActionListener
	public void actionPerformed(ActionEvent e){
		// The type is checked again on every click because the cavity's animation may differ from
		// what it was when setObject ran.
		if(m_cc == null || !(m_cc.getAnimation() instanceof MDMovie))
			return;
		if(e.getSource() == m_buttonPlay){
			m_cc.getAnimation().setPlaying(true);
		} else if (e.getSource() == m_buttonStop) {
			m_cc.getAnimation().setPlaying(false);
		} else if (e.getSource() == m_buttonStepForward) {
			// Each frame-jumping button first stops playback, so the movie is left paused at the
			// new frame. The frame is not bounds-checked here; for example, stepping back from
			// frame 0 asks setFrame for -1.
			m_cc.getAnimation().setPlaying(false);
			((MDMovie)m_cc.getAnimation()).setFrame(((MDMovie)m_cc.getAnimation()).getFrame()+1);
		} else if (e.getSource() == m_buttonStepBackward) {
			m_cc.getAnimation().setPlaying(false);
			((MDMovie)m_cc.getAnimation()).setFrame(((MDMovie)m_cc.getAnimation()).getFrame()-1);
		} else if (e.getSource() == m_buttonBeginning) {
			m_cc.getAnimation().setPlaying(false);
			((MDMovie)m_cc.getAnimation()).setFrame(0);
		} else if (e.getSource() == m_buttonEnd) {
			// The last frame is the number of steps minus one; for example, 10 steps gives frame
			// 9.
			m_cc.getAnimation().setPlaying(false);
			((MDMovie)m_cc.getAnimation()).setFrame(((MDMovie)m_cc.getAnimation()).getSteps().length - 1);
		} else if (e.getSource() == m_togglebuttonLoop) {
			// Toggling loop starts playback whether looping was switched on or off.
			m_cc.getAnimation().setPlaying(true);
			((MDMovie)m_cc.getAnimation()).setLoop(m_togglebuttonLoop.isSelected());
		}
		// Runs after every handled click: paintNew first, then revalidate and repaint on the
		// parent.
		parent.paintNew();
		parent.revalidate();
		parent.repaint();
	}
}
