/*
 * A transform tool that shows the library-builder status text and ignores handle values. Both
 * constructors pass true to TransformTool, and the second also passes the molecule.
 */
package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmovis.util.Selectable;

public class LibraryBuilderTool extends TransformTool {

    public LibraryBuilderTool(Selectable[] selectables) {
        super(selectables, true);
    }

    public LibraryBuilderTool(Selectable[] selectables, EditableMolecule molecule) {
        super(selectables, true, molecule);
    }

    @Override
    public void setValue(int iHandle, float flValue) {

    }

    @Override
    public String getStatusText() {
        return COSMObuild.resBCbuild.getString("STATUS_LIBRARY_BUILDER_TOOL");
    }
}
