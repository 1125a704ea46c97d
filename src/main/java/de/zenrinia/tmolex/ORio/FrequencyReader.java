/*
 * Builds a FrequencyList for a job from the source selected by kind. Raman and vibrational data
 * come from the job's control fields; spectrum and cdspectrum data come from files in the working
 * directory. readFrequency creates a fresh list and stores kind in a field before dispatching, and
 * readFreq reads that field to decide which lines and columns to use. Raman intensities are
 * rescaled so each column's largest value becomes 100.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.menus.results.frequencies.Frequency;
import de.zenrinia.tmolex.menus.results.frequencies.FrequencyList;
import de.zenrinia.tmolex.menus.results.frequencies.RamanFrequency;
import de.zenrinia.tmolex.projects.Job;

import java.io.File;
import java.util.logging.Level;

/**
 * reads frequency data from files like vibspectrum.
 */
public class FrequencyReader {
    /**
     * Replaced by a new list on each readFrequency call, so a list returned earlier is not changed
     * by later calls.
     */
    private FrequencyList frequencyList;
    /**
     * One of the constants below; any other value makes readFrequency return an empty list.
     */
    private int kind=0;
    public static final int RAMAN=1;
    public static final int CDSPECTRUM=2;
    public static final int SPECTRUM=3;
    public static final int VIBSPECTRUM=4;
    public static final int VCDSPECTRUM=5;

    /*
     * @summary input parameter job stores the data about the data.
     * kind specifies the kind of data to be read
     * usage: FrequencyReader reader=new FrequencyReader();
     * FrequencyList list=reader.readFrequency(job, kind)
     */

    public FrequencyList readFrequency(Job job, int kind) {
        frequencyList = new FrequencyList(job.getJobType().isRaman());
        this.kind=kind;
        // VIBSPECTRUM and VCDSPECTRUM both go to readFreq, which branches on the stored kind.
        if (kind == RAMAN)
            readRamanFrequency(job);
        else if (kind == VIBSPECTRUM)
            readFreq(job);
        else if (kind == SPECTRUM)
            readSpectrum(job);
        else if (kind == CDSPECTRUM)
            readCdSpectrum(job);
        else if(kind==VCDSPECTRUM)
            readFreq(job);
        return frequencyList;
    }

    /**
     * Lines containing '#' are skipped and 'D' becomes 'E' before parsing; only lines with exactly
     * eight tokens are used. Column 2 is the frequency, 7 the value and 6 the OrtOrt value, and
     * OrtUnpol is their sum, e.g. 3.0 and 2.0 give 5.0.
     */
    private void readRamanFrequency(Job job) {
        String[] vibValues;
        String ramanSpectrum = job.getControlData().getControlField("raman spectrum").getContent();
        if (ramanSpectrum != null) {
            frequencyList.setRaman(true);
            frequencyList.setUnit("1/cm");
            double IIMax = 0, TTMax = 0, IITTMax = 0;
            String[] ramanlines = ramanSpectrum.trim().split(System.getProperty("line.separator"));
            for (int i = 0; i < ramanlines.length; i++) {
                if (ramanlines[i].indexOf("#") == -1) {
                    ramanlines[i] = ramanlines[i].replaceAll("D", "E");
                    vibValues = ramanlines[i].trim().split(" +");
                    if (vibValues.length == 8) {
                        RamanFrequency ramanFrequency = new RamanFrequency();
                        try {
                            ramanFrequency.setFrequency(Double.parseDouble(vibValues[2]));
                            ramanFrequency.setValue(Double.parseDouble(vibValues[7]));
                            ramanFrequency.setValueOrtOrt(Double.parseDouble(vibValues[6]));
                            ramanFrequency.setValueOrtUnpol(Double.parseDouble(vibValues[7]) + Double.parseDouble(vibValues[6]));
                            if (i == 0) {
                                IIMax = ramanFrequency.getValue();
                                TTMax = ramanFrequency.getValueOrtOrt();
                                IITTMax = ramanFrequency.getValueOrtUnpol();
                            } else {
                                if (ramanFrequency.getValue() > IIMax) {
                                    IIMax = ramanFrequency.getValue();
                                }
                                if (ramanFrequency.getValueOrtOrt() > TTMax) {
                                    TTMax = ramanFrequency.getValueOrtOrt();
                                }
                                if (ramanFrequency.getValueOrtUnpol() > IITTMax) {
                                    IITTMax = ramanFrequency.getValueOrtUnpol();
                                }
                            }
                            frequencyList.addFrequency(ramanFrequency);
                        } catch (NumberFormatException nfe) {
                            CbLog.getErrorLogger().log(Level.WARNING,
                                    nfe.getMessage(), nfe);
                        }
                    }
                }
            }
            // Each intensity is divided by its column maximum and multiplied by 100, e.g. values 3
            // and 6 become 50 and 100.
            for (int u = 0; u < frequencyList.size(); u++) {
                ((RamanFrequency) frequencyList.getFrequency(u)).setValue(((RamanFrequency) frequencyList.getFrequency(u)).getValue() / IIMax * 100);
                ((RamanFrequency) frequencyList.getFrequency(u)).setValueOrtOrt(((RamanFrequency) frequencyList.getFrequency(u)).getValueOrtOrt() / TTMax * 100);
                ((RamanFrequency) frequencyList.getFrequency(u)).setValueOrtUnpol(((RamanFrequency) frequencyList.getFrequency(u)).getValueOrtUnpol() / IITTMax * 100);
            }
        }
    }

    /**
     * Points come from the "spectrum" file, and the unit comes from the content of the control
     * field of the same name.
     */
    private void readSpectrum(Job job) {
        readFile(new File(job.getWorkingDirectory().getPath() + File.separator + "spectrum"));
        frequencyList.setUnit(job.getControlData().getControlField("spectrum").getContent());
    }

    private void readCdSpectrum(Job job) {
        readFile(new File(job.getWorkingDirectory().getPath() + File.separator + "cdspectrum"));
        frequencyList.setUnit(job.getControlData().getControlField("cdspectrum").getContent());
    }

    /**
     * The expected token count comes from line length: over 100 characters means 8, over 80 means
     * 7, otherwise 6. A 90-character line, for example, expects 7 tokens. Lines whose token count
     * differs are dropped.
     */
    private void readFreq(Job job) {
        String vibSpectrum = job.getControlData().getControlField("vibrational spectrum").getContent();
        if (vibSpectrum != null) {
            String[] vibValues;
            String[] viblines = vibSpectrum.trim().split(System.getProperty("line.separator"));
            frequencyList.setRaman(false);
            frequencyList.setUnit("1/cm");
            int noOfCol=6;
            for (int i = 0; i < viblines.length; i++) {
                if (viblines[i].indexOf("#") == -1) {
                    if(viblines[i].length()>100)
                        noOfCol=8;
                    else if(viblines[i].length()>80)
                        noOfCol=7;
                    else
                        noOfCol=6;
                    // VCD data needs the wider lines, so six-column lines are skipped.
                    if(kind==VCDSPECTRUM && noOfCol==6)
                        continue;
                    vibValues = viblines[i].trim().split(" +");
                    // For IR spectra, six-token lines with "-" as the intensity are skipped.
                    if(kind==VIBSPECTRUM && vibValues.length==6 && "-".equals(vibValues[3]))
                        continue;
                    if (vibValues.length == noOfCol) {
                        Frequency frequency = new Frequency();
                        try {
                            frequency.setFrequency(Double.parseDouble(vibValues[2]));
                            // VCD takes its value from column 6, other kinds from column 3.
                            if(kind==VCDSPECTRUM)
                                frequency.setValue(Double.parseDouble(vibValues[6]));
                            else
                                frequency.setValue(Double.parseDouble(vibValues[3]));
                        frequencyList.addFrequency(frequency);
                        } catch (NumberFormatException nfe) {
                            CbLog.getErrorLogger().log(Level.WARNING,
                                    nfe.getMessage(), nfe);
                        }
                    }
                }
            }
        }
    }

    /**
     * Any exception while reading or parsing is logged, and the list keeps whatever it already
     * held.
     */
    private void readFile(File file) {
        try {
            ORFileString orstrCdSpectrum = new ORFileString(file);
            orstrCdSpectrum.readFile();
            readControlField(orstrCdSpectrum.getFileString());
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING,
                    e.getMessage(), e);
        }
    }

    /**
     * Every line without '#' adds a Frequency, whether or not two numbers were parsed from it. The
     * first token is the frequency and the second the value, and the list is sorted at the end.
     */
    private void readControlField(String spectrum) {
        String[] values;
                String[] spectrumlines = spectrum.trim().split(System.getProperty("line.separator"));
                frequencyList.setRaman(false);
                for (int i = 0; i < spectrumlines.length; i++) {
                    if (spectrumlines[i].indexOf("#") == -1) {
                        Frequency frequency = new Frequency();
                        values = spectrumlines[i].trim().split(" +");
                        if (values.length > 1) {
                            try {
                                frequency.setFrequency(Double.parseDouble(values[0]));
                                frequency.setValue(Double.parseDouble(values[1]));
                            } catch (NumberFormatException nfe) {
                            }
                        }
                        frequencyList.addFrequency(frequency);
                    }
                }
                frequencyList.sortFrequency();
    }
}
