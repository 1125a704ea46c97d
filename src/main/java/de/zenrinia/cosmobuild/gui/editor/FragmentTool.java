/*
 * A transform tool that shows the fragment-tool status text and ignores handle values. Both
 * constructors pass true to TransformTool, and one also passes a molecule.
 */
package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmovis.util.Selectable;

public class FragmentTool extends TransformTool {

    public FragmentTool(Selectable[] selectables) {
        super(selectables, true);
    }

    public FragmentTool(Selectable[] selectables, EditableMolecule molecule) {
        super(selectables, true, molecule);
    }

    public void setValue(int iHandle, float flValue) {

    }

    public String getStatusText() {
        return COSMObuild.resBCbuild.getString("STATUS_FRAGMENT_TOOL");
    }
}
