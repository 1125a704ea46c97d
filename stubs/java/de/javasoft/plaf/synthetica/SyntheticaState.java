/*
 * Stand-in for the commercial look-and-feel library's painter state (de.javasoft.plaf.synthetica),
 * which no registry serves. Written from its callers (CustomTabPanePainterTest and this stand-in
 * look and feel): the state of a component handed to a painter, as Swing's SynthConstants flags.
 */
package de.javasoft.plaf.synthetica;

import javax.swing.plaf.synth.SynthConstants;

public class SyntheticaState {

    private final int state;

    public SyntheticaState() {
        this(SynthConstants.ENABLED);
    }

    public SyntheticaState(int state) {
        this.state = state;
    }

    public boolean isSet(int flag) {
        return (state & flag) != 0;
    }

    @Override
    public String toString() {
        return "SyntheticaState[" + state + "]";
    }
}
