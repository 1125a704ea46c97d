/*
 * Serializable holder with only public fields: three strings, an int id, and float and boolean
 * arrays whose lengths nothing here checks.
 */
package de.zenrinia.tmolex.projects;

import java.io.Serializable;

public class ScanStructure implements Serializable {

    public String strCoord;
    public String strIntDef;
    public float[] fixedValues;
    public float[] fixedMinimums;
    public float[] fixedMaximums;
    public boolean[] fixedScanning;
    public int idConstraints;
    public String strInterne;
}
