/*
 * Callback for selecting a template job by project ID, project directory and template path.
 */
package de.zenrinia.tmolex.dialogs.panels;

public interface TemplateJobListInterface {

	public void actionTemplateJobSelection(int projectID,
			String projectDir, String templateFilePath);

}
