/*
 * Controls the gradient arrows of the active cavity: playback (play, stop, single steps, jump to
 * start or end, loop), whether arrows are drawn, whether only their directions are shown, and
 * their size. The controls act only when the cavity's animation is a Gradient; otherwise setObject
 * hides the panel and both listeners return at once. setObject copies the checkbox and slider
 * settings into each new Gradient but takes the loop state from the Gradient, so those settings
 * carry over between cavities while looping belongs to each animation.
 */
package de.zenrinia.cosmoview.gui;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmoview.ViewPanel;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmoview.concrete.Gradient;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel used for controlling gradients (arrows) of a Gradient animation
 * 
 * @see Gradient
 * 
 */
@SuppressWarnings("serial")
public class GradPanel extends JPanel implements ActionListener, ChangeListener {
  private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
  private final JButton m_buttonPlay;
  private final JButton m_buttonStop;
  private final JButton m_buttonStepForward;
  private final JButton m_buttonStepBackward;
  private final JButton m_buttonBeginning;
  private final JButton m_buttonEnd;
  private final JToggleButton m_togglebuttonLoop;
  private final JCheckBox m_checkboxArrows;
  private final JCheckBox m_checkboxDirections;
  private final JSlider m_sliderArrowSize;
  /**
   * Cavity last passed to setObject, possibly null or without a Gradient animation; both listeners
   * check this before acting.
   */
  private CosmoCavity m_cc;

  /**
   * @param parent
   *          The parent ViewPanel which is to control all;
   * @see ViewPanel
   * */
  public GradPanel(final ViewPanel parent) {
    final GridBagConstraints gc = new GridBagConstraints();

    m_buttonPlay = new JButton();
    m_buttonStop = new JButton();
    m_buttonStepForward = new JButton();
    m_buttonStepBackward = new JButton();
    m_buttonBeginning = new JButton();
    m_buttonEnd = new JButton();
    m_togglebuttonLoop = new JToggleButton();
    m_checkboxArrows = new JCheckBox("Arrows");
    m_checkboxDirections = new JCheckBox("directions only");
    m_sliderArrowSize = new JSlider();

    m_buttonPlay.setIcon(Resources.ICON_RUN_24);
    m_buttonPlay.setPreferredSize(new Dimension(32, 32));
    m_buttonPlay.setMargin(new Insets(0, 0, 1, 1));
    m_buttonPlay.addActionListener(this);
    m_buttonPlay.setToolTipText(resBCbasics.getString("TT_PLAY"));
    // stop
    m_buttonStop.setIcon(Resources.ICON_BUTTON_STOP_24);
    m_buttonStop.setPreferredSize(new Dimension(32, 32));
    m_buttonStop.setMargin(new Insets(0, 0, 1, 1));
    m_buttonStop.addActionListener(this);
    m_buttonStop.setToolTipText(resBCbasics.getString("TT_STOP"));
    // step forward
    m_buttonStepForward.setIcon(Resources.ICON_BUTTON_NEXT_24);
    m_buttonStepForward.setPreferredSize(new Dimension(32, 32));
    m_buttonStepForward.setMargin(new Insets(0, 0, 1, 1));
    m_buttonStepForward.addActionListener(this);
    m_buttonStepForward.setToolTipText(resBCbasics.getString("TT_STEP_FORWARD"));
    // step backward
    m_buttonStepBackward.setIcon(Resources.ICON_BUTTON_PREVIOUS_24);
    m_buttonStepBackward.setPreferredSize(new Dimension(32, 32));
    m_buttonStepBackward.setMargin(new Insets(0, 0, 1, 1));
    m_buttonStepBackward.addActionListener(this);
    m_buttonStepBackward.setToolTipText(resBCbasics.getString("TT_STEP_BACK"));
    // rewind
    m_buttonBeginning.setIcon(Resources.ICON_BUTTON_REWIND_24);
    m_buttonBeginning.setPreferredSize(new Dimension(32, 32));
    m_buttonBeginning.setMargin(new Insets(0, 0, 1, 1));
    m_buttonBeginning.addActionListener(this);
    m_buttonBeginning.setToolTipText(resBCbasics.getString("TT_BEGINNING"));
    // end
    m_buttonEnd.setIcon(Resources.ICON_BUTTON_END_24);
    m_buttonEnd.setPreferredSize(new Dimension(32, 32));
    m_buttonEnd.setMargin(new Insets(0, 0, 1, 1));
    m_buttonEnd.addActionListener(this);
    m_buttonEnd.setToolTipText(resBCbasics.getString("TT_END"));
    // loop
    m_togglebuttonLoop.setIcon(Resources.ICON_BUTTON_ARROW_CIRCULAR_SINGLE_24);
    m_togglebuttonLoop.setPreferredSize(new Dimension(32, 32));
    m_togglebuttonLoop.setMargin(new Insets(0, 0, 1, 1));
    m_togglebuttonLoop.addActionListener(this);
    m_togglebuttonLoop.setToolTipText(resBCbasics.getString("TT_LOOP"));
    // Loop starts selected, but setObject replaces it with the loop flag of the Gradient it
    // receives.
    m_togglebuttonLoop.setSelected(true);
    // arrow
    m_checkboxArrows.setSelected(true);
    m_checkboxArrows.setFont(m_checkboxArrows.getFont().deriveFont(6));
    m_checkboxArrows.addActionListener(this);
    // direction only
    m_checkboxDirections.addActionListener(this);
    m_checkboxDirections.setFont(m_checkboxDirections.getFont().deriveFont(6));
    // size
    m_sliderArrowSize.setValue(25);
    m_sliderArrowSize.addChangeListener(this);

    setLayout(new GridBagLayout());

    // Row 0 holds the two checkboxes; row 1 holds the slider spanning two columns, then the glue
    // and the playback buttons, added left to right.
    gc.gridy = 0;
    add(m_checkboxArrows, gc);
    add(m_checkboxDirections, gc);
    gc.gridy = 1;
    gc.gridwidth = 2;
    gc.fill = GridBagConstraints.HORIZONTAL;

    add(m_sliderArrowSize, gc);

    gc.gridwidth = 1;
    // The glue's weight takes the spare width and pushes the playback buttons right; weightx is
    // reset so they keep their size.
    gc.weightx = 1;
    gc.fill = GridBagConstraints.NONE;
    add(Box.createHorizontalGlue(), gc);
    gc.weightx = 0;
    add(m_togglebuttonLoop, gc);
    add(m_buttonBeginning, gc);
    add(m_buttonStepBackward, gc);
    add(m_buttonStop, gc);
    add(m_buttonPlay, gc);
    add(m_buttonStepForward, gc);
    add(m_buttonEnd, gc);
    setVisible(false);
  }

  /**
   * Sets a new Object to display
   * 
   * @param cc The new CosmoCavity
   * @see CosmoCavity
   * */
  public void setObject(final CosmoCavity cc) {
    m_cc = cc;
    if (cc != null && cc.getAnimation() instanceof Gradient) {
      // The loop button is first set from the Gradient, so the later setLoop writes the same value
      // back instead of overwriting it.
      m_togglebuttonLoop.setSelected(((Gradient) (cc.getAnimation())).isLoop());
      // Arrow display, direction-only mode and size flow the other way, from the panel into the
      // animation.
      cc.getAnimation().setArrows(m_checkboxArrows.isSelected());
      ((Gradient) (cc.getAnimation())).setDirectionOnly(m_checkboxDirections.isSelected());
      // slider value is mapped exponentially onto the arrow size
      ((Gradient) (cc.getAnimation())).setArrowSize((float) Math.exp((float) m_sliderArrowSize
          .getValue()
          / 100 * 20 - 5));
      ((Gradient) (cc.getAnimation())).setLoop(m_togglebuttonLoop.isSelected());
      setVisible(true);
    } else
      setVisible(false);
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // Ignores events while the cavity has no Gradient animation, so the casts below cannot fail.
    if (m_cc == null || !(m_cc.getAnimation() instanceof Gradient))
      return;
    // Steps round the current frame down first: from 3.7, forward gives 4 and backward gives 2,
    // and from exactly 3 they give 4 and 2. The end button passes positive infinity rather than a
    // concrete frame index.
    if (e.getSource() == m_buttonPlay) {
      m_cc.getAnimation().setPlaying(true);
    } else if (e.getSource() == m_buttonStop) {
      m_cc.getAnimation().setPlaying(false);
    } else if (e.getSource() == m_buttonStepForward) {
      ((Gradient) (m_cc.getAnimation()))
          .setFrame((float) Math.floor(((Gradient) (m_cc.getAnimation())).getFrame()) + 1);
    } else if (e.getSource() == m_buttonStepBackward) {
      ((Gradient) (m_cc.getAnimation()))
          .setFrame((float) Math.floor(((Gradient) (m_cc.getAnimation())).getFrame()) - 1);
    } else if (e.getSource() == m_buttonBeginning) {
      ((Gradient) (m_cc.getAnimation())).setFrame(0f);
    } else if (e.getSource() == m_buttonEnd) {
      ((Gradient) (m_cc.getAnimation())).setFrame(Float.POSITIVE_INFINITY);
    } else if (e.getSource() == m_togglebuttonLoop) {
      ((Gradient) (m_cc.getAnimation())).setLoop(m_togglebuttonLoop.isSelected());
    } else if (e.getSource() == m_checkboxArrows) {
      // Turning arrows off also disables the direction checkbox and the size slider; turning them
      // on enables both again.
      m_cc.getAnimation().setArrows(m_checkboxArrows.isSelected());
      m_checkboxDirections.setEnabled(m_checkboxArrows.isSelected());
      m_sliderArrowSize.setEnabled(m_checkboxArrows.isSelected());
    } else if (e.getSource() == m_checkboxDirections) {
      ((Gradient) (m_cc.getAnimation())).setDirectionOnly(m_checkboxDirections.isSelected());
    }
  }

  @Override
  public void stateChanged(final ChangeEvent e) {
    // Same guard as actionPerformed: without a Gradient animation, slider moves are ignored.
    if (m_cc == null || !(m_cc.getAnimation() instanceof Gradient))
      return;
    // Worked numbers for exp(v / 100 * 20 - 5): v = 0 gives exp(-5), about 0.0067; v = 25 gives 1;
    // v = 100 gives exp(15), about 3.3 million. The value is cast to float before dividing, so 25
    // / 100 is 0.25 rather than the integer 0.
    if (e.getSource() == m_sliderArrowSize) {
      ((Gradient) (m_cc.getAnimation())).setArrowSize((float) Math
          .exp((float) m_sliderArrowSize.getValue() / 100 * 20 - 5));
    }
  }
}
