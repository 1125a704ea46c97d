/*
 * Plain carrier of one bond entry with public, mutable fields and no checks, so the atom numbers
 * and type are kept exactly as read.
 */
package de.zenrinia.cosmobasics.io;

/**
 * A bond as read from a file, before its atoms exist: the (1 based) numbers of both atoms and the
 * type as written in the file.
 */
public class ReadBond {

    public int atomNr1;
    public int atomNr2;
    public String btyp;

    public ReadBond(int atomNr1, int atomNr2, String btyp) {
        this.atomNr1 = atomNr1;
        this.atomNr2 = atomNr2;
        this.btyp = btyp;
    }
}
