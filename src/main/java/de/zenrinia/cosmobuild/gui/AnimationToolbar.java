/*
 * Provides one shared toolbar with a frame slider and five playback buttons that drive whichever
 * panel is active in the working pane. All controls start disabled. When the dispatcher reports
 * that the active document changed, they are enabled only if the active panel is an Animator3D,
 * and the slider takes that animator's frame range and current frame. Button presses go to the
 * active panel as the button's hash code, which matches the ID_ANIMATOR_* values set in the
 * constructor. Moving the slider sets the animator's frame, and setFrame lets other code move the
 * slider.
 */
package de.zenrinia.cosmobuild.gui;

import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobuild.gui.animator.Animator3D;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.event.InternalEventListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnimationToolbar extends JPanel implements ActionListener, ChangeListener, InternalEventListener
{
    /**
     * Button IDs, each the hash code of its button; they stay 0 until getAnimationToolbar first
     * builds the toolbar.
     */
    public static int ID_ANIMATOR_PLAY;
    public static int ID_ANIMATOR_PLAYR;
    public static int ID_ANIMATOR_STEP;
    public static int ID_ANIMATOR_STEPR;
    public static int ID_ANIMATOR_STOP;

    JSlider m_slider;
    JButton m_buttonPlayF;
    JButton m_buttonPlayR;
    JButton m_buttonStepF;
    JButton m_buttonStepR;
    JButton m_buttonStop;

    /**
     * Lazily created single instance; the constructor is private, so getAnimationToolbar is the
     * only way to get one.
     */
    private static AnimationToolbar m_animationpanel = null;

    public static AnimationToolbar getAnimationToolbar()
    {
        if (m_animationpanel == null)
        {
            m_animationpanel = new AnimationToolbar();
        }
        return m_animationpanel;
    }
    /**
     * Constructor for the AnimationToolbar object
     */

    private AnimationToolbar()
    {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        m_buttonPlayF = new JButton();
        m_buttonPlayR = new JButton();
        m_buttonStop = new JButton();
        m_buttonStepF = new JButton();
        m_buttonStepR = new JButton();
        m_slider = new JSlider();

        m_buttonPlayF.setIcon(Resources.ICON_RUN_24);
        m_buttonPlayF.setPreferredSize(new Dimension(32, 32));
        m_buttonPlayF.setMargin(new Insets(0, 0, 1, 1));
        m_buttonPlayF.addActionListener(this);
        m_buttonPlayF.setToolTipText("Play");
        // Recorded so that the value actionPerformed forwards, e.getSource().hashCode(), can be
        // compared against it by the receiver.
        ID_ANIMATOR_PLAY = m_buttonPlayF.hashCode();

        m_buttonPlayR.setIcon(Resources.ICON_BUTTON_REWIND_24);
        m_buttonPlayR.setPreferredSize(new Dimension(32, 32));
        m_buttonPlayR.setMargin(new Insets(0, 0, 1, 1));
        m_buttonPlayR.addActionListener(this);
        m_buttonPlayR.setToolTipText("Rewind");
        ID_ANIMATOR_PLAYR = m_buttonPlayR.hashCode();

        m_buttonStop.setIcon(Resources.ICON_BUTTON_STOP_24);
        m_buttonStop.setPreferredSize(new Dimension(32, 32));
        m_buttonStop.setMargin(new Insets(0, 0, 1, 1));
        m_buttonStop.addActionListener(this);
        m_buttonStop.setToolTipText("Stop");
        ID_ANIMATOR_STOP = m_buttonStop.hashCode();

        m_buttonStepF.setIcon(Resources.ICON_BUTTON_NEXT_24);
        m_buttonStepF.setPreferredSize(new Dimension(32, 32));
        m_buttonStepF.setMargin(new Insets(0, 0, 1, 1));
        m_buttonStepF.addActionListener(this);
        m_buttonStepF.setToolTipText("Step forward");
        ID_ANIMATOR_STEP = m_buttonStepF.hashCode();

        m_buttonStepR.setIcon(Resources.ICON_BUTTON_PREVIOUS_24);
        m_buttonStepR.setPreferredSize(new Dimension(32, 32));
        m_buttonStepR.setMargin(new Insets(0, 0, 1, 1));
        m_buttonStepR.addActionListener(this);
        m_buttonStepR.setToolTipText("Step back");
        ID_ANIMATOR_STEPR = m_buttonStepR.hashCode();

        m_slider.addChangeListener(this);
        m_slider.setSnapToTicks(true);
        m_slider.setValue(0);

        this.setBorder(BorderFactory.createEtchedBorder());
        this.setLayout(layout);

        // The slider takes column 0 with weight 1 and horizontal fill, so it absorbs all extra
        // width; the buttons after it get weight 0 and keep their preferred 32 by 32 size.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        layout.setConstraints(m_slider, c);
        this.add(m_slider);

        // The same constraints object is reused because GridBagLayout.setConstraints stores a
        // copy. Buttons go left to right: rewind, step back, stop, step forward, play.
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0;
        c.fill = java.awt.GridBagConstraints.NONE;
        layout.setConstraints(m_buttonPlayR, c);
        this.add(m_buttonPlayR);

        c.gridx = 2;
        c.gridy = 0;
        layout.setConstraints(m_buttonStepR, c);
        this.add(m_buttonStepR);

        c.gridx = 3;
        c.gridy = 0;
        layout.setConstraints(m_buttonStop, c);
        this.add(m_buttonStop);

        c.gridx = 4;
        c.gridy = 0;
        layout.setConstraints(m_buttonStepF, c);
        this.add(m_buttonStepF);

        c.gridx = 5;
        c.gridy = 0;
        layout.setConstraints(m_buttonPlayF, c);
        this.add(m_buttonPlayF);


        // Disabled until an EVENT_WORKING_PANEL_CHANGED event shows that an Animator3D is active.
        this.m_slider.setEnabled(false);
        this.m_buttonPlayF.setEnabled(false);
        this.m_buttonPlayR.setEnabled(false);
        this.m_buttonStepF.setEnabled(false);
        this.m_buttonStepR.setEnabled(false);
        this.m_buttonStop.setEnabled(false);

        // EVENT_WORKING_PANEL_CHANGED: the active document was switched
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
    }

    /**
     * Only EVENT_WORKING_PANEL_CHANGED is handled; other types are ignored.
     */
    public void internalEvent(Object source, int iType)
    {
        switch (iType)
        {
            case InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED :
                // All six controls share one test and are enabled exactly when the active panel is
                // an Animator3D.
                m_slider.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Animator3D);
                m_buttonPlayF.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Animator3D);
                m_buttonPlayR.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Animator3D);
                m_buttonStepF.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Animator3D);
                m_buttonStepR.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Animator3D);
                m_buttonStop.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Animator3D);
                if (WorkingPane.getWorkingPane().getActivePanel() instanceof Animator3D)
                {
                    // The slider range becomes 0 to frames − 1, so an animator with 24 frames
                    // gives 0..23. Setting the maximum and value can fire stateChanged, which
                    // writes the frame back to the animator.
                    m_slider.setMaximum(((Animator3D)WorkingPane.getWorkingPane().getActivePanel()).getFrames() - 1);
                    m_slider.setValue(((Animator3D)WorkingPane.getWorkingPane().getActivePanel()).getFrame());
                }
                break;
        }
    }

    /**
     * Forwards a pressed toolbar button to the active panel.
     *
     * @param e
     */

    public void actionPerformed(ActionEvent e)
    {
        // With no active panel the press is dropped; otherwise the receiver decides what the hash
        // code means.
        if (WorkingPane.getWorkingPane().getActivePanel() != null)
            WorkingPane.getWorkingPane().getActivePanel().toolbarButtonPressed(e.getSource().hashCode());
    }

    /**
     * Sets the active animator to the slider's frame.
     *
     * @param e
     */
    public void stateChanged(ChangeEvent e)
    {
        // Does nothing unless an Animator3D is active.
        if (WorkingPane.getWorkingPane().getActivePanel() instanceof Animator3D)
        {
            ((Animator3D)WorkingPane.getWorkingPane().getActivePanel()).setFrame(m_slider.getValue());
            // Besides the slider, a JSpinner may report here; its Integer value is treated as a
            // frame count, so a value of 24 sets the slider maximum to 23.
            if (e.getSource() instanceof JSpinner)
            {
                m_slider.setMaximum((((Integer)(((JSpinner)e.getSource()).getValue())).intValue() - 1));
            }
        }
    }

    /**
     * Moving the slider fires stateChanged when the value actually changes, which in turn sets the
     * active animator's frame.
     */
    public void setFrame(int iFrame)
    {
        m_slider.setValue(iFrame);
    }

}
