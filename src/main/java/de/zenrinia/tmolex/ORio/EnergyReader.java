/*
 * Finds the output text of a job and cuts out the lines that report its energies. The file and the
 * text markers both depend on the job's method and level. readEnergy first picks the output path,
 * which may be overridden per job type. If that file is missing, it returns the whole "energy"
 * file unparsed. Otherwise it takes the block from a start marker to the first decimal number
 * after an end marker, adds optional spin-orbit and COSMO lines, and tidies the block into trimmed
 * lines. getEnergy is separate: it parses one number from the last line of the control field
 * "energy".
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.util.Patterns;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import de.zenrinia.tmolex.projects.JobType;

/**
 * extracts Energies from the TMOLE output files.
 * usage: EnergyReader reader=new EnergyReader(job);
 * String energyText=reader.readEnergy(cosmo,uhf)
 * cosmo and uhf are boolean values true if keywords for inputfile are
 *  appropriate
 */
public class EnergyReader {
    /**
     * Source of the working directory, job type, exe name and control data that decide every path
     * and marker used below.
     */
    private final Job job;
    /**
     * Finds the decimal number that closes a block; reassigned for every search, so it carries
     * nothing useful between calls.
     */
    private Matcher mNumber;
    /**
     * Matcher for the start marker of the current branch; the CC2-family branch calls find on it
     * twice to reach a second matching section.
     */
    private Matcher mLookFor;

    public EnergyReader(Job job){
        this.job=job;
    }

    
    /*
     * @summary method reads several so far known energies from output files.
     * With input parameters you can specify which data you want.
     *@params cosmo,uhf
     */
    public String readEnergy(boolean cosmo, boolean uhf) {
        Pattern lookFor;

        // result stays "" when there is no working directory, no marker matches or an end marker
        // is missing, so callers receive an empty string for all of these.
        String result = "", strOut = "";
        if (job.getWorkingDirectory()!= null) {
            // Default path is working directory plus getStrOut(); the chain below overrides it for
            // particular job types.
            strOut = job.getWorkingDirectory().getPath() + File.separator
                    + job.getStrOut();
            // Excited-state, VE, GD and VCD jobs below level 3 read "<exe>.out", e.g. exe "x"
            // gives "<dir>/x.out"; at level 3 and above they keep the default path.
            if(job.getJobType().getMethod()==JobType.EX_STATE || job.getJobType().getMethod()==JobType.EX_STATE_VE ||
                    job.getJobType().getMethod()==JobType.EX_STATE_GD || job.getJobType().getMethod()==JobType.VCD){
                if(job.getJobType().getLevel()<3)
                    strOut=job.getWorkingDirectory().getPath()+File.separator+job.getExe()+".out";
                else
                    strOut=job.getWorkingDirectory().getPath()+File.separator+
                            job.getStrOut();
            }
            else if (job.getJobType().getMethod() == JobType.NMR && job.getJobType().getLevel() < 3) {
                strOut = job.getWorkingDirectory().getPath() + File.separator
                        + job.getExe() + ".out";
            }else if(job.getJobType().getMethod()==JobType.FREQ_NUMERICALLY){
                // Numerical frequencies prefer numforce/aoforce.out when it exists, otherwise
                // aoforce.out directly in the working directory.
                if(new File(job.getWorkingDirectoryPath()+File.separator+
                        "numforce"+File.separator+"aoforce.out").exists())
                    strOut=job.getWorkingDirectoryPath()+File.separator+"numforce"+
                            File.separator+"aoforce.out";
                else
                strOut=job.getWorkingDirectoryPath()+File.separator+"aoforce.out";
            }
           else if(job.isBGradient() && (job.getJobType().getLevel()<3 ||
                   job.getJobType().getLevel()==JobType.DFT_DISP || job.getJobType().getLevel()==JobType.DFT_PERIODIC))
                    strOut=job.getWorkingDirectory().getPath()+File.separator+job.getExe()+".out";
            
            // Runs after the whole chain, so for orbital plots and DOS a non-null getStrEnergyOut
            // wins over every path chosen above.
            if(((job.getJobType().getMethod() == JobType.PROPERTY_PLOT_ORBITALS)|| (job.getJobType().getMethod() == JobType.PROPERTY_DOS)) && job.getStrEnergyOut()!=null)
                strOut=job.getWorkingDirectory().getPath() + File.separator
                    +job.getStrEnergyOut();
            String strInput = "";
            File file = new File(strOut);
            try {
                // When the chosen file is missing, the "energy" file is returned verbatim without
                // parsing; when that is missing too, strInput stays "" and no marker below can
                // match, giving "".
                if (file.exists()) {

                    ORFileString orFile = new ORFileString(file);
                    strInput = orFile.getFileString();

                } else {
                    file = new File(job.getWorkingDirectory() + File.separator
                            + "energy");
                   
                    if (file.exists()) {
                        ORFileString orFile = new ORFileString(file);
                        result = orFile.getFileString();
                        
                        return result;
                    }
                }
            } catch (IOException ioe) {
                // A read failure shows a dialog naming the file, logs a warning and returns ""
                // instead of any partial text.
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.resBTmoleX
                        .getString("MESS_ERROR_IN_READING_FILE")
                        + file.getName());
                CbLog.getErrorLogger().log(Level.WARNING,
                        ioe.getMessage(), ioe);
                return "";
            }
            // start is the offset of the start marker and p of the end marker; p is always
            // searched from start, so the end marker must follow the start marker.
            int start, p;
            // GFN2 output runs from "total energy =" to the number after "H-L gap (eV)"; other
            // semi-empirical output runs from "HEAT OF FORMATION" to the number after "COMPUTATION
            // TIME".
            if (job.getJobType().getLevel() == JobType.SEMI_EMP) {
                if (job.getJobType().getSemiEmpFunctional()!=null &&
                        (job.getJobType().getSemiEmpFunctional().equals(
                        TmoleX.resBTmoleX.getString("DEF_FUNCTIONAL_GFN2")) ||
                        job.getJobType().getSemiEmpFunctional().equals(
                        TmoleX.resBTmoleX.getString("DEF_FUNCTIONAL_GFN2")))){
                    lookFor = Pattern.compile("total energy +=");
                    mLookFor = lookFor.matcher(strInput);
                    if (mLookFor.find()) {
                        start = mLookFor.start();
                        // Without the end marker nothing is extracted, even though the start
                        // marker was found.
                        if (strInput.indexOf("H-L gap (eV)", start) != -1) {

                            p = strInput.indexOf("H-L gap (eV)", start);
                            int end;
                            mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                            // end defaults to the text length, so if no decimal follows p the
                            // block runs to the end of the file.
                            end = strInput.length();
                            if (mNumber.find(p))
                                end = mNumber.end();
                            result = strInput.substring(start, end);
                            // Colons and table bars become spaces; the final trim step then
                            // removes the surrounding padding.
                            result = result.replace(':', ' ');
                            result = result.replace('|',' ');
                        }
                    }
                }
                else {
                    lookFor = Pattern.compile("HEAT OF FORMATION");
                    mLookFor = lookFor.matcher(strInput);
                    if (mLookFor.find()) {
                        start = mLookFor.start();
                        if (strInput.indexOf("COMPUTATION TIME", start) != -1) {

                            p = strInput.indexOf("COMPUTATION TIME", start);
                            int end;
                            mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                            end = strInput.length();
                            if (mNumber.find(p))
                                end = mNumber.end();
                            result = strInput.substring(start, end);
                            result = result.replace(':', ' ');
                            result = result.replace('|',' ');
                        }
                    }
                }
            }
            else if (job.getJobType().getMethod() == JobType.FREQ || job.getJobType().getMethod() == JobType.FREQ_NUMERICALLY) {
                // Both frequency methods start at the zero-point vibrational energy line.
                lookFor = Pattern
                        .compile("zero point VIBRATIONAL energy +:");
                mLookFor = lookFor.matcher(strInput);
                if (mLookFor.find()) {
                    start = mLookFor.start();
                    // end starts at 0 so that, when "SCF + E(vib0)" is absent, the end > start
                    // test fails and result stays "".
                    int end = 0;
                    if (job.getJobType().getMethod() == JobType.FREQ) {
                        if (strInput.indexOf("SCF + E(vib0)", start) != -1) {
                            p = strInput.indexOf("SCF + E(vib0)", start);

                            mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                            end = strInput.length();
                            if (mNumber.find(p))
                                end = mNumber.end();
                        }
                    } else {
                        // Numerical frequencies keep only the rest of the start line; with no
                        // newline indexOf gives -1 and nothing is extracted.
                        end = strInput.indexOf("\n", start);
                    }
                    if (end > start)
                        result = strInput.substring(start, end);
                }
            }
            
            else if (job.getJobType().getLevel() == JobType.DFT_PERIODIC) {
                // Periodic DFT prefers the "FREE  ENERGY" line (two spaces) and falls back to
                // "TOTAL ENERGY"; start moves onto that line, so the "FINAL ENERGIES" header is
                // left out and '+' framing is stripped too.
                lookFor = Pattern.compile("\\| +FINAL ENERGIES +\\|");
                mLookFor = lookFor.matcher(strInput);
                if (mLookFor.find()) {
                    start = mLookFor.start();
                    if (strInput.indexOf("FREE  ENERGY", start) != -1) {

                        start = strInput.indexOf("FREE  ENERGY", start);

                        mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                        int end = strInput.length();
                        if (mNumber.find(start))
                            end = mNumber.end();
                        result = strInput.substring(start, end);
                        result = result.replace(':', ' ');
                        result = result.replace('|',' ');
                        result = result.replace('+',' ');
                    } else if (strInput.indexOf("TOTAL ENERGY", start) != -1) {
                        start = strInput.indexOf("TOTAL ENERGY", start);

                        mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                        int end = strInput.length();
                        if (mNumber.find(start))
                            end = mNumber.end();
                        result = strInput.substring(start, end);
                        result = result.replace(':', ' ');
                        result = result.replace('|',' ');
                        result = result.replace('+',' ');
                    }
                }
            }
            else if (job.getJobType().getLevel() >= 3 && job.getJobType().getLevel()!=JobType.DFT_DISP) {
                // Coupled-cluster and ADC(2) levels start at the RHF or UHF energy line, chosen by
                // the uhf flag.
                if (job.getJobType().getLevel() == JobType.CC2 || job.getJobType().getLevel() == JobType.ADC2
                        || job.getJobType().getLevel() == JobType.CCSD || job.getJobType().getLevel() == JobType.CCSDT) {
                    if (!uhf) {
                        lookFor = Pattern.compile(" +RHF +energy +:");
                    } else
                        lookFor = Pattern.compile(" +UHF +energy +:");
                    mLookFor = lookFor.matcher(strInput);
                    if (mLookFor.find()) {
                        start = mLookFor.start();
                        // The end is chosen in order: right after the literal "(computed with
                        // C(OS) =   1.3000)" text, else the number after "Final MP2 energy", else
                        // the number after "Final CC2 energy".
                        if (strInput.indexOf("(computed with  C(OS) =   1.3000)", start) != -1) {
                            int end = strInput.indexOf("(computed with  C(OS) =   1.3000)", start) + "(computed with  C(OS) =   1.3000)".length();
                            result = strInput.substring(start, end);
                        } else if (strInput.indexOf("Final MP2 energy", start) != -1) {

                            p = strInput.indexOf("Final MP2 energy", start);

                            mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                            int end = strInput.length();
                            if (mNumber.find(p))
                                end = mNumber.end();
                            result = strInput.substring(start, end);
                        }else if (strInput.indexOf("Final CC2 energy", start) != -1) {

                            p = strInput.indexOf("Final CC2 energy", start);

                            mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                            int end = strInput.length();
                            if (mNumber.find(p))
                                end = mNumber.end();
                            result = strInput.substring(start, end);
                        }
                        // A second RHF/UHF section is searched for the final CC2, CCSD, CCSD(T0)
                        // and CCSD(T) lines. Each one present is appended on its own line,
                        // starting at its marker rather than at the section start, in that fixed
                        // order.
                        if (mLookFor.find()){
                            start = mLookFor.start();
                            if (strInput.indexOf("Final CC2 energy", start) != -1) {

                            p = strInput.indexOf("Final CC2 energy", start);
                            mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                            int end = strInput.length();
                            if (mNumber.find(p))
                                end = mNumber.end();
                            result+=ControlData.lineBreak+strInput.substring(p, end);
                        }
                        if(strInput.indexOf(" Final CCSD energy", start) != -1){
                            p = strInput.indexOf(" Final CCSD energy", start);
                            mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                            int end = strInput.length();
                            if (mNumber.find(p))
                                end = mNumber.end();
                            result+=ControlData.lineBreak+strInput.substring(p, end);
                        }
                        if(strInput.indexOf(" Final CCSD(T0) energy", start) != -1){
                            p = strInput.indexOf(" Final CCSD(T0) energy", start);
                            mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                            int end = strInput.length();
                            if (mNumber.find(p))
                                end = mNumber.end();
                            result+=ControlData.lineBreak+strInput.substring(p, end);
                        }
                        if(strInput.indexOf(" Final CCSD(T) energy", start) != -1){
                            p = strInput.indexOf(" Final CCSD(T) energy", start);
                            mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                            int end = strInput.length();
                            if (mNumber.find(p))
                                end = mNumber.end();
                            result+=ControlData.lineBreak+strInput.substring(p, end);
                        }
                        }
                    }
                } else if (job.getJobType().getLevel() == JobType.MP2 && job.getJobType().getMethod()==JobType.NMR) {

                        // MP2 NMR output runs from "SCF-energy :" to the number after the first
                        // "total" that follows it.
                        lookFor = Pattern.compile(" +SCF-energy +:");
                        mLookFor = lookFor.matcher(strInput);
                        if (mLookFor.find()) {
                            start = mLookFor.start();
                            if (strInput.indexOf("total", start) != -1) {
                                 p = strInput.indexOf("total", start);
                                 mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                                int end = strInput.length();
                                if (mNumber.find(p))
                                    end = mNumber.end();
                                    result=strInput.substring(start, end);
                            }
                        }
                
                } else if (job.getJobType().getLevel() == JobType.MP2 && !job.getJobType().isGradient()) {

                        // MP2 energies without gradient use the same RHF/UHF start and end rules
                        // as the coupled-cluster branch, without the second section.
                        if (!uhf) {
                            lookFor = Pattern.compile(" +RHF +energy +:");
                        } else
                            lookFor = Pattern.compile(" +UHF +energy +:");
                        mLookFor = lookFor.matcher(strInput);
                        if (mLookFor.find()) {
                            start = mLookFor.start();
                            if (strInput.indexOf("(computed with  C(OS) =   1.3000)", start) != -1) {
                                int end = strInput.indexOf("(computed with  C(OS) =   1.3000)", start) + "(computed with  C(OS) =   1.3000)".length();
                                result = strInput.substring(start, end);
                            }else if (strInput.indexOf("Final MP2 energy", start) != -1) {

                            p = strInput.indexOf("Final MP2 energy", start);

                            mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                            int end = strInput.length();
                            if (mNumber.find(p))
                                end = mNumber.end();
                            result = strInput.substring(start, end);
                        }
                } }else if (job.getJobType().getLevel() == JobType.MP2 && job.getJobType().isGradient()) {
                    // For MP2 gradients the "Method : MP2" line only locates the section; result
                    // starts at "Total Energy" itself.
                    lookFor = Pattern.compile(" +Method +: +MP2");
                    mLookFor = lookFor.matcher(strInput);
                    if (mLookFor.find()) {
                        start = mLookFor.start();
                        if (strInput.indexOf("Total Energy", start) != -1) {
                            p = strInput.indexOf("Total Energy", start);

                            mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                            int end = strInput.length();
                            if (mNumber.find(p))
                                end = mNumber.end();
                            result = strInput.substring(p, end);
                        }
                    }
                }                else if (job.getJobType().getLevel() == JobType.RI_RPA) {
                    // RI-RPA output runs from "HXX+RIRPA total energy" to the number after "Exact
                    // Exchange energy".
                    lookFor = Pattern.compile(" HXX\\+RIRPA total energy");
                    mLookFor = lookFor.matcher(strInput);
                    if (mLookFor.find()) {
                        start = mLookFor.start();
                        if (strInput.indexOf("Exact Exchange energy", start) != -1) {

                            p = strInput.indexOf("Exact Exchange energy", start);

                            mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                            int end = strInput.length();
                            if (mNumber.find(p))
                                end = mNumber.end();
                            result = strInput.substring(start, end);
                            result = result.replace(':', ' ');
                            result = result.replace('|',' ');
                        }
                    }
                }
            } else {

                // Remaining jobs use the table from "| total energy =" to the number after
                // "potential energy".
                lookFor = Pattern.compile("\\| +total energy +=");
                mLookFor = lookFor.matcher(strInput);
                if (mLookFor.find()) {
                    start = mLookFor.start();
                    if (strInput.indexOf("potential energy", start) != -1) {

                        p = strInput.indexOf("potential energy", start);

                        mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                        int end = strInput.length();
                        if (mNumber.find(p))
                            end = mNumber.end();
                        result = strInput.substring(start, end);
                        result = result.replace(':', ' ');
                        result = result.replace('|',' ');
                    }

                }
                
                // With the control field soghf active, the spin-orbit energy line up to its first
                // number is appended on a new line.
                if (job.getControlData() != null
                        && job.getControlData().getControlField("soghf").isActive()) {
                    lookFor = Pattern.compile("spin-orbit energy");
                    mLookFor = lookFor.matcher(strInput);
                    if (mLookFor.find()) {
                        start = mLookFor.start();

                        mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                        int end = strInput.length();
                        if (mNumber.find(start))
                            end = mNumber.end();
                        result = result + ControlData.lineBreak + strInput.substring(start, end);
                    }
                }

                // With COSMO, the block from "Total energy + OC corr. =" to the number after
                // "Diel. energy + OC corr. =" is appended. This happens even when result is still
                // empty; the filter below discards the resulting empty line.
                if (cosmo) {
                    lookFor = Pattern.compile("Total energy \\+ OC corr\\. =");
                    mLookFor = lookFor.matcher(strInput);
                    if (mLookFor.find()) {
                        start = mLookFor.start();

                        if (strInput.indexOf("Diel. energy + OC corr. =",
                                start) != -1) {
                            p = strInput.indexOf("Diel. energy + OC corr. =",
                                    start);

                            mNumber = Patterns.P_DEC_SHORT.matcher(strInput);
                            int end = strInput.length();
                            if (mNumber.find(p))
                                end = mNumber.end();
                            result = result + ControlData.lineBreak + strInput.substring(start, end);
                        }
                    }
                }
            }
            // Asterisks are removed, the text is split on "\n" or "\r\n", and each line is trimmed
            // and kept only if longer than 3 characters. A line of only asterisks, for example, is
            // dropped.
            result = result.replace('*', ' ');
            String[] lines = result.split("\\r?\\n");
            result = "";
            for (int i = 0; i < lines.length; i++) {
                lines[i] = lines[i].trim();
                if (lines[i].length() > 3) {
                    result += lines[i] + ControlData.lineBreak;
                }
            }
        }
        return result;
    }

    /**
     * Reads the control field "energy" and parses the first decimal match on its last line; it
     * returns NaN when that line holds no match.
     */
    public double getEnergy() throws IOException {
        String energyString = job.getControlData().getControlField("energy").getContent();
        double energy = Double.NaN;
        // Splits on the platform line separator, so only text using that separator yields separate
        // lines here.
        String[] lines = energyString.split(System.getProperty("line.separator"));
        mNumber = Patterns.P_DEC_SHORT.matcher(lines[lines.length - 1]);
        if (mNumber.find()) {
            energy = Double.parseDouble(lines[lines.length - 1].substring(
                    mNumber.start(), mNumber.end()));
        }
        return energy;
    }

}
