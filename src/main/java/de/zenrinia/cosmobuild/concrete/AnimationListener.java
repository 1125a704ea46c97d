package de.zenrinia.cosmobuild.concrete;

/**
 * Listener interface for Animations.
 */
public interface AnimationListener
{
    /**
     * Called if the animation changed.
     */
    public void animationChanged();
}
