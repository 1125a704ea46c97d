package de.zenrinia.cosmobuild.concrete;

import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.core.Renderable;

/**
 * Interface for animations. The animation should allow continuous plays as
 * well as playing a certain step in the animation. Furthermore, it should
 * allow providing a Molecule, a modified molecule in every step of the
 * animation is rendered.
 */
public interface Animatable extends Renderable
{
    /**
     * Plays the animation with a certain interval.
     *
     * @param fReverse play animation from last frame to first.
     */
    public void play(boolean fReverse);

    /**
     * Shows a certain frame of the animation.
     *
     * @param iFrame index of the step to be rendered.
     */
    public void setFrame(int iFrame);

    /**
     * returns the frame index of the currently visible frame.
     *
     * @return frame index starting from 0 to getFrames()-1
     */
    public int getFrame();

    /**
     * Returns the amount of frames in this animation.
     *
     * @return number of resulting frames.
     */
    public int getFrames();

    /**
     * Stopps a running animation at the current frame.
     */
    public void stop();

    /**
     * Sets a time interval in which the frames are auto-displayed.
     *
     * @param iInterval
     *            interval in milliseconds.
     */
    public void setInterval(int iInterval);

    /**
     * Adds an animation listener, which is called on every frame change.
     *
     * @param listener
     *            listener added.
     */
    public void addAnimationListener(AnimationListener listener);

    /**
     * Removes an animation listener, which was called on every frame change.
     *
     * @param listener
     *            listener removed.
     */
    public void removeAnimationListener(AnimationListener listener);

    /**
     * Returns the molecule which represents the modified molecule shown at a
     * certain stage in the animation.
     *
     * @return Molecule shown at current frame.
     */
    public Molecule getMolecule();
}
