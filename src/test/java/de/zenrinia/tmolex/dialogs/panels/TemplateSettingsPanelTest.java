/*
 * Loads a template set to the semi-empirical level with the AM1 functional name from the resource
 * bundle into the settings panel's method tab. It then writes the panel back into the template and
 * checks that the functional survives the round trip.
 */
package de.zenrinia.tmolex.dialogs.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.Template;

import org.junit.jupiter.api.Test;

class TemplateSettingsPanelTest {

    @Test
    void semiEmpiricalFunctionalOfALoadedTemplateIsKeptOnSave() {
        String am1 = TmoleX.resBTmoleX.getString("DEF_FUNCTIONAL_AM1");
        Template template = new Template();
        template.getJobType().setLevel(JobType.SEMI_EMP);
        template.getJobType().setSemiEmpFunctional(am1);
        TemplateSettingsPanel panel = new TemplateSettingsPanel(() -> { });

        panel.setSettings(template, TemplateSettingsPanel.TAB_METHOD, false);
        panel.modifyTemplate();

        assertEquals(am1, template.getJobType().getSemiEmpFunctional());
    }
}
