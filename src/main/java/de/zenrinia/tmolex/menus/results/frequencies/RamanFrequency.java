/*
 * Frequency with two more Raman intensities, which FrequencyTableModel shows in columns 2 and 3
 * after the inherited value in column 1.
 */
package de.zenrinia.tmolex.menus.results.frequencies;

public class RamanFrequency extends Frequency {

    private double valueOrtOrt;
    private double valueOrtUnpol;

    public double getValueOrtOrt() {
        return valueOrtOrt;
    }

    public void setValueOrtOrt(double valueOrtOrt) {
        this.valueOrtOrt = valueOrtOrt;
    }

    public double getValueOrtUnpol() {
        return valueOrtUnpol;
    }

    public void setValueOrtUnpol(double valueOrtUnpol) {
        this.valueOrtUnpol = valueOrtUnpol;
    }
}
