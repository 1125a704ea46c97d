/*
 * Abstract TimerTask holding error and output StringBuilders; subclasses must implement run, and
 * the setters store the caller's own builders, so both sides share them.
 */
package de.zenrinia.cosmobasics.model;

import java.util.TimerTask;

public abstract class ReadOutputTask extends TimerTask {

    protected StringBuilder sbError;
    protected StringBuilder sbOutput;

    public StringBuilder getSbError() {
        return sbError;
    }

    public void setSbError (StringBuilder sbError) {
        this.sbError = sbError;
    }

    public StringBuilder getSbOutput() {
        return sbOutput;
    }

    public void setSbOutput (StringBuilder sbOutput) {
        this.sbOutput = sbOutput;
    }

}
