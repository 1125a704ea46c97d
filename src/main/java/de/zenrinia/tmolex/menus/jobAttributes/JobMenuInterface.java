package de.zenrinia.tmolex.menus.jobAttributes;

/**
 * JobMenu calls this after it has stored the new selection.
 */
public interface JobMenuInterface {
    /**
     * Reacts on job type selection action on job menu.
     */
    public void actionJobTypeSelection();
}
