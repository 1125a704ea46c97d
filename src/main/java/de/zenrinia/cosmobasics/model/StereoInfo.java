/*
 * Pairs an integer element ID with a string, set only by the constructor; toString joins them with
 * one space, so 5 and "x" give "5 x".
 */
package de.zenrinia.cosmobasics.model;

public class StereoInfo {

    int elementID;
    String rsValue;

    public StereoInfo(int atomNr, String rsValue) {
        this.elementID = atomNr;
        this.rsValue = rsValue;
    }

    public int getElementID() {
        return elementID;
    }

    public String getRsValue() {
        return rsValue;
    }

    @Override
    public String toString() {
        return String.valueOf(elementID) + " " + rsValue;
    }
}
