/*
 * A mutable pair of doubles that is ordered by frequency alone. Two lines with the same frequency
 * compare as 0 whatever their values, while equals, inherited from Object, still tells them apart.
 */
package de.zenrinia.tmolex.menus.results.frequencies;

/**
 * One line of a spectrum: the frequency (position on the x axis) and its value (intensity,
 * oscillator or rotatory strength). The natural ordering is by ascending frequency.
 */
public class Frequency implements Comparable<Frequency> {

    double frequency;
    double value;

    public double getFrequency() {
        return frequency;
    }

    public void setFrequency(double frequency) {
        this.frequency = frequency;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Double.compare puts NaN after every number and -0.0 before 0.0, unlike the < operator.
     */
    public int compareTo(Frequency other) {
        return Double.compare(frequency, other.frequency);
    }
}
