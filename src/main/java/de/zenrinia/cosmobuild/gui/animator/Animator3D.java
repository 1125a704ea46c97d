/*
 * Viewer base for panels that play an Animatable. It registers as the animatable's listener, adds
 * it to the scene and fits the camera to it. It maps toolbar ids to forward play, reverse play,
 * stop and single steps. On each animation change it pushes the current frame to the shared
 * animation toolbar before firing a frame-changed event, and its frame accessors forward to the
 * animatable.
 */
package de.zenrinia.cosmobuild.gui.animator;

import de.zenrinia.cosmobuild.concrete.Animatable;
import de.zenrinia.cosmobuild.concrete.AnimationListener;
import de.zenrinia.cosmobuild.gui.AnimationToolbar;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmobuild.gui.Viewer3D;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;

/**
 * Animator3D.
 * 
 */
public abstract class Animator3D extends Viewer3D implements AnimationListener {
	
	// The animatable
	protected Animatable m_animatable;
	
	/**
	 * Constructor.
	 */
	public Animator3D(Animatable animatable) {
		// The field must be set before fitCamera below, because this class's fitCamera reads it.
		m_animatable = animatable;
		// Registering here is how this viewer receives the animatable's animation notifications.
		m_animatable.addAnimationListener(this);
		addObject(animatable);
		fitCamera();		
	}
		
	/**
	 * Fit camera to animatable.
	 */
	@Override
	public void fitCamera() {
		// Uses the current field of view and aspect ratio, so the fit depends on the viewer's size
		// at call time.
		m_glCore.getCamera().fit(m_animatable, m_glCore.getFOV(), m_glCore.getAspectRatio());
	}
	
	/**
	 * Animation button was pressed.
	 */
	@Override
	public void toolbarButtonPressed(int iID) {
		// Common toolbar ids go to the superclass first. A step passes the current frame plus or
		// minus 1 with no bounds check here, so range handling is left to the animatable; the GIF
		// id also starts forward playback.
		super.toolbarButtonPressed(iID);
		if (iID == AnimationToolbar.ID_ANIMATOR_PLAY)
			m_animatable.play(false);
		else if (iID == AnimationToolbar.ID_ANIMATOR_PLAYR)
			m_animatable.play(true);
		else if (iID == AnimationToolbar.ID_ANIMATOR_STOP)
			m_animatable.stop();
		else if (iID == AnimationToolbar.ID_ANIMATOR_STEP)
			m_animatable.setFrame(m_animatable.getFrame()+1);
		else if (iID == AnimationToolbar.ID_ANIMATOR_STEPR)
			m_animatable.setFrame(m_animatable.getFrame()-1);
                else if (iID == MainToolbar.ID_GIF)
                    m_animatable.play(false);
	}
	
	/**
	 * Frame information.
	 */
	@Override
	public void animationChanged() {
		// The toolbar shows the new frame before EVENT_ANIMATION_FRAME_CHANGED is fired.
		AnimationToolbar.getAnimationToolbar().setFrame(m_animatable.getFrame());
		InternalEventDispatcher.getInternalEventDispatcher().
			fireEvent(this, InternalEventDispatcher.EVENT_ANIMATION_FRAME_CHANGED);			
	}
	
	/**
	 * Set current frame.
	 */
	public void setFrame(int iFrame) {
		// Forwards without bounds checking.
		m_animatable.setFrame(iFrame);
	}
	
	/**
	 * Get frame count.
	 */
	public int getFrames() {
		return m_animatable.getFrames();
	}
	
	/**
	 * Get current frame.
	 */
	public int getFrame() {
		return m_animatable.getFrame();
	}	
}
