/*
 * Base for actions that work on a project list: it keeps that list for subclasses and shares the
 * two resource bundles they read labels and messages from.
 */
package de.zenrinia.tmolex.actions;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.model.ProjectListInterface;
import de.zenrinia.tmolex.TmoleX;

import java.util.ResourceBundle;

import javax.swing.AbstractAction;

public abstract class BasicAction extends AbstractAction {
	protected ProjectListInterface projectList;
	protected static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
	protected static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
        
	/**
	 * Erzeugt eine neue BasicAction
	 * @param projectList
	 */
		public BasicAction(final ProjectListInterface projectList) {
		this.projectList = projectList;
	}

}
