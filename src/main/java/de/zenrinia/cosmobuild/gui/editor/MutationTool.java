/*
 * A transform tool that shows the mutation-tool status text and ignores handle values. Both
 * constructors pass true to TransformTool, and one also passes a molecule.
 */
package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmovis.util.Selectable;

public class MutationTool extends TransformTool {


    public MutationTool(Selectable[] selectables) {
        super(selectables, true);
    }

    public MutationTool(Selectable[] selectables, EditableMolecule molecule) {
        super(selectables, true, molecule);
    }

    public void setValue(int iHandle, float flValue) {

    }

    public String getStatusText() {
        return COSMObuild.resBCbuild.getString("STATUS_MUTATION_TOOL");
    }

    
}
