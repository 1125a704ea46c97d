/*
 * One-method listener: the settings panels call actTemplateChanged and the implementer decides how
 * to refresh.
 */
package de.zenrinia.tmolex.dialogs.panels;

/**
 * Callback of the template settings panels (TemplateSettingsPanel, MopacSettingsPanel): told when
 * the shown template was changed, so that the job list can be redrawn.
 */
public interface TemplateSettingsInterface {

	public void actTemplateChanged();

}
