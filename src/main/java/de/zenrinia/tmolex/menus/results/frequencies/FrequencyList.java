/*
 * Holds the entries of one spectrum together with the header, unit and Raman flag that
 * FrequencyTableModel uses to choose its columns.
 */
package de.zenrinia.tmolex.menus.results.frequencies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * Observable list of frequencies. addFrequency only marks the list changed; addedAll notifies
 * the observers, which clears the mark again.
 */
public class FrequencyList extends Observable {

    /**
     * Keeps insertion order until sortFrequency is called; getFrequency indexes straight into it.
     */
    private List<Frequency> frequencylist = new ArrayList<Frequency>();
    private String header;
    /**
     * Column header texts; addJob in FrequencyDialog sets one of them as the header for each
     * spectrum type.
     */
    public static final String FREQUENCY = "Frequency";
    public static final String IR = "Intensity[km/mol]";
    public static final String VCD = "VCD rot. str.[1E-44 esu^2cm^2]";
    public static final String UV_VIS = "Oscillator strength";
    public static final String CD = "Rotatory strength";
    public static final String RAMANY = "Intensity(relative)";
    /**
     * Names of the three intensity columns shown after the frequency column when the list is
     * Raman.
     */
    public static final String[] RAMAN_HEADER = new String[]{"(par,par) in %", "(ort,ort) in %", "(ort,unpol) in %"};
    /**
     * Decides between four and two table columns, and whether entries are read as RamanFrequency.
     */
    private boolean raman;
    private String unit;

    public FrequencyList(boolean raman){
        this.raman = raman;
    }
    /**
     * The id is a list index, so any value outside 0 to size minus 1 throws
     * IndexOutOfBoundsException.
     */
    public Frequency getFrequency(int id) {
        return frequencylist.get(id);
    }

    public void addFrequency(Frequency pFrequency) {
        frequencylist.add(pFrequency);
        setChanged();
    }
    
    public void addedAll() {
        notifyObservers();
    }

    public void setHeader(String pHeader) {
        header = pHeader;
    }

    public String getHeader() {
        return header;
    }

    public boolean isRaman() {
        return raman;
    }

    public void setRaman(boolean raman) {
        this.raman = raman;
    }

    public int size() {
        return frequencylist.size();
    }

    /**
     * Clearing does not mark the list changed, so an addedAll right after a clear, with no new
     * adds, notifies nobody.
     */
    public void clear() {
        frequencylist.clear();
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Copies each entry's value field into a new list in the current order, so changes to the
     * result do not touch this list.
     */
    public ArrayList<Double> getValuesAsList() {
        ArrayList<Double> valList = new ArrayList<Double>();
        for (Frequency freq : frequencylist) {
            valList.add(freq.value);
        }
        return valList;
    }

    public ArrayList<Double> getFreqAsList() {
        ArrayList<Double> valList = new ArrayList<Double>();
        for (Frequency freq : frequencylist) {
            valList.add(freq.frequency);
        }
        return valList;
    }
    
    /**
     * Uses Frequency's natural order and does not mark the list changed, so observers are not told
     * about the new order.
     */
    public void sortFrequency(){
        Collections.sort(frequencylist);
    }
}
