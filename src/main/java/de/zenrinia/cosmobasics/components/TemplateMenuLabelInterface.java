package de.zenrinia.cosmobasics.components;

import java.io.File;

/**
 * Implemented by the owner of a TemplateMenuLabel to receive the user's template choice.
 */
public interface TemplateMenuLabelInterface {
    
    /**
     * Called when the user chooses a job template or the new template item.
     * @param fileTemplate the chosen template file, null for a new template
     * @param fileNameOfChooseTemplate file name without extension of the 
     *  chosen template
     */
    public void actionTemplateMenuItem(File fileTemplate, String fileNameOfChooseTemplate);
    
}
