/*
 * Computes ideal-gas thermodynamic values for one molecule from its atoms, a frequency list,
 * temperature and pressure. calculateThermodyn converts masses and positions to atomic units and
 * gets the principal moments of inertia from getMomentOfInertiaEigenvalues, which builds the
 * inertia tensor about the centre of mass and passes it to dsyevc3. It then sums vibrational,
 * rotational and translational log partition functions into energy, chemical potential and
 * entropy. Results and warnings sit in fields that are reset at the start of each run, so the
 * getters reflect only the latest call. getSigmaForRotation maps a point-group symbol to a
 * rotational symmetry number and touches no fields.
 */
package de.zenrinia.cosmobasics.chemistry;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.JHelper;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.regex.Pattern;

public class StatGasPhaseThermodyn {
    // ResourceBundle containing translateable Strings
    private final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    // threshold for zero
    private final double thresh = 1e-6;
    // result values
    private double lnQvib = 0.0;
    /**
     * Natural log of the rotational partition function; stays 0.0 when all three moments of
     * inertia fall below thresh.
     */
    private double lnQrot = 0.0;
    private double lnQtrans = 0.0;
    /**
     * -1 only appears before a calculation. Afterwards zpe is never negative, since only
     * positive frequencies are summed.
     */
    private double zpe = -1.0;
    /**
     * Chemical potential, entropy and inner energy are built up in atomic energy units and
     * multiplied by 2625.499748 at the end of calculateThermodyn.
     */
    private double chemPot = 0.0;
    private double entropy = 0.0;
    private double innerEnergy = 0.0;
    /**
     * Messages joined with <br/> by addWarning.
     */
    private String messWarning = "";


    /**
     * This method calculates gas phase vibrational, rotational and translational
     * partition functions and the resulting thermodynamic values.
     * @param molecule
     * @param frequencies
     * @param freqScale
     * @param temperature
     * @param pressure
     * @param sigma
     * @param pointGroupSymbol
     */
    public void calculateThermodyn(BasicMolecule molecule, ArrayList<Double> frequencies, double freqScale, double temperature, double pressure, double sigma, String pointGroupSymbol){

        ArrayList<BasicAtom> atomList = molecule.getAtoms();
        int numberOfAtoms = molecule.getAtomCount();
        double[] xCoord;
        double[] yCoord;
        double[] zCoord;
        double[] mass;
        double xp = 0.0;
        double abc = 0.0;
        double totalMass = 0.0;
        double tmp = 0.0;
        double freq = 0.0;
        double epon = 0.0;

        double[] iXX;
        iXX = new double[3];
        xCoord = new double[numberOfAtoms];
        yCoord = new double[numberOfAtoms];
        zCoord = new double[numberOfAtoms];
        mass = new double[numberOfAtoms];

        // Needed before the loops because lnQvib and innerEnergy are added onto, not assigned, so
        // a second call would otherwise build on the first call's sums.
        resetResultValues();
        for (int i = 0 ; i < numberOfAtoms ; i++){
            Element actElement = atomList.get(i).getElement();
            // Masses go from g/mol to atomic units and positions are divided by BOHR_TO_ANGSTROEM,
            // so the inertia moments and the translational term are in consistent atomic units.
            mass[i] = actElement.getMass() * CbPhysicalConstants.G_PER_MOL_TO_AU;
            totalMass += mass[i];

            xCoord[i] = atomList.get(i).getPosition()[0] / CbPhysicalConstants.BOHR_TO_ANGSTROEM;
            yCoord[i] = atomList.get(i).getPosition()[1] / CbPhysicalConstants.BOHR_TO_ANGSTROEM;
            zCoord[i] = atomList.get(i).getPosition()[2] / CbPhysicalConstants.BOHR_TO_ANGSTROEM;
        }
        // The three principal moments come back in no sorted order.
        iXX = getMomentOfInertiaEigenvalues(numberOfAtoms, mass, xCoord, yCoord, zCoord);

        // An empty list only adds a warning; lnQvib stays 0 and zpe ends at 0.
        if(frequencies.isEmpty()){
            addWarning(resBCbasics.getString("MESS_NO_FREQUENCIES_AVAILABLE"));
        }

        for (int i = 0 ; i < frequencies.size() ; i++){
            freq = frequencies.get(i) * freqScale;

            // Frequencies that are zero or negative after scaling are left out of every sum; the
            // negative ones are reported once each in the warning text.
            if (freq > 0.0){
                // The product 3.16683e-6 * temperature serves as the thermal energy in every term
                // below; epon is the exponential of minus the scaled frequency over it.
                epon = Math.exp(-freq / (3.16683e-6 * temperature));
                // Each mode adds -ln(1 - epon) to lnQvib and (freq/2)(1+epon)/(1-epon) to
                // innerEnergy. With epon 0.5 that is ln 2, about 0.693, and 1.5*freq.
                lnQvib = lnQvib - Math.log (1-epon);
                innerEnergy = innerEnergy + ( freq / 2.0 ) * ( 1 + epon ) / ( 1 - epon );
                tmp = tmp + freq;
            }
            else if (freq < 0.0){
                CbLog.getErrorLogger().log(Level.INFO, StatGasPhaseThermodyn.class.getName() + ": " + resBCbasics.getString("MESS_NEGATIVE_FREQ_IGNORED"));
                addWarning(resBCbasics.getString("MESS_NEGATIVE_FREQ_IGNORED") + JHelper.getDoubleFormated(freq, 6) + " " + resBCbasics.getString("UNIT_AU"));
            }
        }
        // Half the sum of the positive scaled frequencies, e.g. 0.01 and 0.02 give 0.015 before
        // conversion.
        zpe = 0.5 * tmp;
        // xp counts rotational degrees of freedom. If all eigenvalues are below thresh the system
        // is a single atom (xp = 0). Otherwise, if any eigenvalue is below thresh the molecule
        // is treated as linear (xp = 2) and abc is the product of the other two. The eigenvalues
        // come back unsorted, so each one is checked in turn.
        xp = 2.0;
        if (iXX[0] < thresh && iXX[1] < thresh && iXX[2] < thresh){
            xp = 0.0;
        }
        else if (iXX[0] < thresh){
            abc = iXX[1] * iXX[2];
        }
        else if (iXX[1] < thresh){
            abc = iXX[0] * iXX[2];
        }
        else if (iXX[2] < thresh){
            abc = iXX[0] * iXX[1];
        }
        else{
            abc = iXX[0] * iXX[1] * iXX[2];
            // None of the three moments is near zero, so three rotational degrees of freedom.
            xp = 3.0;
        }

        // The symbol must not be null, since it is lowercased even for non-linear molecules.
        pointGroupSymbol = pointGroupSymbol.toLowerCase();
        pointGroupSymbol = pointGroupSymbol.trim();
        // Linear molecule
        if( xp == 2.0){
            // For a linear molecule the sigma argument is replaced: a symbol starting with d gives
            // 2, anything else gives 1, and either choice is reported in the warning text.
            if(pointGroupSymbol.startsWith("d")){
                sigma = 2.0;
                addWarning(resBCbasics.getString("MESS_WARN_SIGMA_SET_TO_2"));
            }
            else{
                sigma = 1.0;
                addWarning(resBCbasics.getString("MESS_WARN_SIGMA_SET_TO_1"));
            }
        }


        // ln( sqrt(abc * (1.989777972633553e-5 * T)^xp) / (sigma * pi) ); a single atom (xp 0)
        // contributes nothing.
        lnQrot = (xp == 0.0) ? 0.0 : Math.log( Math.sqrt( abc * Math.pow ( 1.989777972633553e-5 * temperature, xp) ) / ( sigma * Math.PI ) );

        // Adds xp/2 times the thermal energy: 1.5 times it for a nonlinear molecule, once for a
        // linear one.
        innerEnergy = innerEnergy + xp * ( 3.16683e-6 * temperature) / 2.0;
        tmp = 13.80658;

        // Volume term for lnQtrans: 13.80658 times temperature over pressure, divided by
        // BOHR_TO_ANGSTROEM cubed; pressure must be non-zero.
        tmp = tmp * ( temperature / pressure )/ ( CbPhysicalConstants.BOHR_TO_ANGSTROEM * CbPhysicalConstants.BOHR_TO_ANGSTROEM * CbPhysicalConstants.BOHR_TO_ANGSTROEM);
        lnQtrans = 1.5 * Math.log( totalMass * 3.16683e-6 * temperature / (2 * Math.PI) ) + Math.log( tmp );
        // 4.750245e-6 equals 1.5 times 3.16683e-6, so this adds three halves of the thermal energy
        // for translation.
        innerEnergy = innerEnergy + ( 4.750245e-6 * temperature );
        // The three logs are summed, which is the log of the product of the partition functions.
        chemPot = zpe - 3.16683e-6 * temperature * (lnQtrans + lnQvib + lnQrot);
        // Adds one more thermal energy to the inner energy before subtracting chemPot; temperature
        // must be non-zero.
        entropy = (innerEnergy + 3.16683e-6 * temperature - chemPot) / temperature;

        // convert from hartree to kJ/mol
        innerEnergy = innerEnergy * 2625.499748;
        chemPot = chemPot * 2625.499748;
        entropy = entropy * 2625.499748;
        zpe = zpe * 2625.499748;
    }

    /**
     * Resets all result values and warnings
     */
    private void resetResultValues(){
        lnQvib = 0.0;
        lnQrot = 0.0;
        lnQtrans = 0.0;
        zpe = -1.0;
        chemPot = 0.0;
        entropy = 0.0;
        innerEnergy = 0.0;
        messWarning = "";
    }

    /**
     * The first message goes in without a leading separator; later ones are prefixed with <br/>.
     */
    private void addWarning(String mess){
        if(messWarning.length() > 0){
            messWarning += "<br/>" + mess;
        }
        else{
            messWarning = mess;
        }
    }

    /**
     * Returns 1 for C1, Ci, Cs and for any unmatched symbol, 12 for T and Td, 24 for Oh and 60 for
     * Ih. Sn gives n/2, Cn, Cnh and Cnv give n, and Dn, Dnh and Dnd give 2n. The patterns take one
     * digit only, so c6v gives 6 but c10 falls through to 1.
     */
    public double getSigmaForRotation(String pointGroupSymbol){
        double sig = 1.0;
        // Lowercasing first lets the regex patterns use lowercase letters; ' D3h ' becomes d3h,
        // matches d\d[hd] and gives 2*3 = 6.
        pointGroupSymbol = pointGroupSymbol.toLowerCase();
        pointGroupSymbol = pointGroupSymbol.trim();
        if (pointGroupSymbol.equalsIgnoreCase("C1") || pointGroupSymbol.equalsIgnoreCase("Ci") || pointGroupSymbol.equalsIgnoreCase("Cs")){
            return sig;
        }
        else if (pointGroupSymbol.equalsIgnoreCase("T") || pointGroupSymbol.equalsIgnoreCase("Td")){
            return  12.0;
        }
        else if(pointGroupSymbol.equalsIgnoreCase("Oh")){
            return  24.0;
        }
        else if(pointGroupSymbol.equalsIgnoreCase("Ih")){
            return  60.0;
        }
        else if(Pattern.matches("s\\d",pointGroupSymbol)){
            // The digit sits at index 1, e.g. s4 gives 4/2 = 2.
            sig = Double.parseDouble(pointGroupSymbol.substring(1,2));
            return  sig/2.0;
        }
        else if(Pattern.matches("c\\d[hv]",pointGroupSymbol)){
            sig = Double.parseDouble(pointGroupSymbol.substring(1,2));
            return  sig;
        }
        else if(Pattern.matches("c\\d",pointGroupSymbol)){
            sig = Double.parseDouble(pointGroupSymbol.substring(1,2));
            return  sig;
        }
        else if(Pattern.matches("d\\d[hd]",pointGroupSymbol)){
            sig = Double.parseDouble(pointGroupSymbol.substring(1,2));
            return  2.0*sig;
        }
        else if(Pattern.matches("d\\d",pointGroupSymbol)){
            sig = Double.parseDouble(pointGroupSymbol.substring(1,2));
            return  2.0*sig;
        }

        return sig;
    }

    // eigenvalues of a symmetric 3x3 matrix via the analytic (trigonometric) solution
    private void dsyevc3(double[][] a, double[] w){
        double sqrt3 = Math.sqrt(3.0);
        double c0 = 0.0;
        double c1 = 0.0;
        double m = 0.0;
        double c = 0.0;
        double s = 0.0;
        double de1;

        de1 = a[0][1] * a[1][2];
        // squared off diagonal elements
        double dd = a[0][1] * a[0][1];
        double ee = a[1][2] * a[1][2];
        double ff = a[0][2] * a[0][2];
        m = a[0][0] + a[1][1] + a[2][2];
        c1 = (a[0][0] * a[1][1] + a[0][0] * a[2][2] + a[1][1]
                * a[2][2]) - (dd + ee + ff);
        c0 = a[2][2] * dd + a[0][0] * ee + a[1][1] * ff - a[0][0]
                * a[1][1] * a[2][2] - 2.0 * a[0][2] * de1;
        // 2*a02*a12*a01


        double p = m * m - 3.0 * c1;
        double q = m * (p - (3.0 / 2.0) * c1) - (27.0 / 2.0) * c0;
        // The absolute value keeps sqrt from getting a slightly negative p after rounding.
        double sqrtp = Math.sqrt(Math.abs(p));

        double phi = 27.0 * (0.25 * c1 * c1 * (p - c1) + c0
                * (q + (27.0 / 4.0) * c0));
        // atan2 stays defined when q is zero, and the division by three keeps phi between 0 and
        // pi/3.
        phi = (1.0 / 3.0) * Math.atan2(Math.sqrt(Math.abs(phi)), q);

        c = sqrtp * Math.cos(phi);
        s = (1.0 / sqrt3) * sqrtp * Math.sin(phi);

        // Example: the identity matrix gives m 3, c1 3, p 0 and q 0, so c and s are 0 and all
        // three entries of w are 1.
        w[1] = (1.0 / 3.0) * (m - c);

        w[2] = w[1] + s;
        w[0] = w[1] + c;

        w[1] = w[1] - s;

    }

    /**
     * This method calculates Eigenvalues for moment of inertia
     * @param NumberOfAtoms
     * @param mass
     * @param xCoord
     * @param yCoord
     * @param zCoord
     * @return
     */
    private double[] getMomentOfInertiaEigenvalues(int NumberOfAtoms, double[] mass, double[] xCoord, double[] yCoord, double[] zCoord){
        double xm = 0.0;
        double ym = 0.0;
        double zm = 0.0;
        double tmass = 0.0;
        double dX, dY, dZ, di;
        double[] tD;
        double[][] a;
        double[] w;
        double[] xsc;
        double[] ysc;
        double[] zsc;
        tD = new double[6];
        a = new double[3][3];
        w = new double[3];
        xsc = new double[NumberOfAtoms];
        ysc = new double[NumberOfAtoms];
        zsc = new double[NumberOfAtoms];
        // mass weighted coordinate sums and total mass
        for (int i = 0 ; i < NumberOfAtoms ; i++){
            tmass += mass[i];
            xm += mass[i] * xCoord[i];
            ym += mass[i] * yCoord[i];
            zm += mass[i] * zCoord[i];
        }
        // calculate center of mass
        xm = xm / tmass;
        ym = ym / tmass;
        zm = zm / tmass;
        for (int i = 0 ; i < NumberOfAtoms; i++){
            xsc[i] = xCoord[i] - xm;
            ysc[i] = yCoord[i] - ym;
            zsc[i] = zCoord[i] - zm;
        }
        //calculate moments of inertia
        for (int i = 0 ; i < 6; i++){
            tD[i] = 0.0;
        }
        for (int i = 0 ; i < NumberOfAtoms; i++){
            dX = xsc[i];
            dY = ysc[i];
            dZ = zsc[i];
            di = mass[i];
            // tD holds Ixx, Ixy, Iyy, Ixz, Iyz and Izz; off-diagonal products are subtracted. A
            // mass 2 at offset (1,0,0) adds 0 to Ixx and 2 to both Iyy and Izz.
            tD[0] = tD[0] + (dY*dY + dZ*dZ) * di;
            tD[1] = tD[1] - dX * dY * di;
            tD[2] = tD[2] + (dX*dX + dZ*dZ) * di;
            tD[3] = tD[3] - dX * dZ * di;
            tD[4] = tD[4] - dY * dZ * di;
            tD[5] = tD[5] + (dX*dX + dY*dY) * di;
        }

        // copy to other triangle
        a[0][0] = tD[0];
        a[0][1] = tD[1];
        a[1][0] = a[0][1];
        a[0][2] = tD[3];
        a[2][0] = a[0][2];
        a[1][2] = tD[4];
        a[2][1] = a[1][2];
        a[2][2] = tD[5];
        a[1][1] = tD[2];

        // calculate eigenvalues
        dsyevc3(a,w);

        return  w;
    }


    public double getlnQvib() {
        return lnQvib;
    }

    public double getlnQrot() {
        return lnQrot;
    }

    /**
     * Returns lnQtrans, the log and not the partition function itself.
     */
    public double getQtrans() {
        return lnQtrans;
    }

    public double getZpe() {
        return zpe;
    }

    public double getChemPot() {
        return chemPot;
    }

    public double getEntropy() {
        return entropy;
    }

    public double getInnerEnergy() {
        return innerEnergy;
    }

    /**
     * Wraps a non-empty warning text in html tags so the <br/> separators take effect; returns an
     * empty string when there is no warning.
     */
    public String getMessWarning(){
        if(messWarning.length() > 0){
            return "<html>" + messWarning + "</html>";
        }
        return "";
    }
}
