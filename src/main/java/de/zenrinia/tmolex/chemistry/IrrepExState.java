/*
 * Extends Irrep with a count of excited states, kept as a string. The count defaults to one of two
 * resource-bundle values, chosen by whether the Irrep has its UV or CD flag set. Every constructor
 * applies that default after the flags are set.
 */
package de.zenrinia.tmolex.chemistry;

import de.zenrinia.cosmobasics.chemistry.Irrep;
import de.zenrinia.tmolex.TmoleXRessources;

public class IrrepExState extends Irrep {

    private String noOfExState = "";
    
    /**
     * standard constructor
     */
    public IrrepExState() {
        // Uses the superclass no-argument state for the UV and CD flags when picking the default.
        setDefaultNoOfExState();
    }

    /**
     * @param irrep 
     */
    public IrrepExState(Irrep irrep) {
        // Copies only the name and the two flags from the given Irrep; the count is then reset to
        // the default.
        this(irrep.getName(), irrep.isUv(), irrep.isCd());
        this.setDefaultNoOfExState();
    }

    /**
     * @param name
     * @param uv
     * @param cd
     */
    public IrrepExState(String name, boolean uv, boolean cd) {
        super(name, uv, cd);
        this.setDefaultNoOfExState();
    }

    public String getNoOfExState() {
        return noOfExState;
    }

    public void setNoOfExState(String noOfExState) {
        this.noOfExState = noOfExState;
    }
    
    public final void setDefaultNoOfExState() {
        // Uses DEF_VALUE_0 only when both flags are false and DEF_VALUE_5 if either is set.
        if (!isCd() && !isUv()) {
            this.noOfExState = TmoleXRessources.resBTmoleX.getString("DEF_VALUE_0");
        } else {
            this.noOfExState = TmoleXRessources.resBTmoleX.getString("DEF_VALUE_5");
        }
    }
}
