/*
 * Models a quantum-chemistry control file as a set of ControlField objects, one per keyword, held
 * in a map from keyword to field. The constructor creates every entry empty and inactive, writes
 * the defaults, and finally copies each default file name into the file name. The set* methods
 * then switch fields on or off and rewrite contents and sub-options for a method level, spin
 * treatment, excitation code, gradient request or cell, looking fields up through getControlField.
 * Several methods read flags left by earlier calls, such as uhf, soghf, kramers, disp and
 * periodic, so those must be set first, and later calls overwrite ricc2 content written by earlier
 * ones. The four coordinate keywords exist twice, once in the main map and once in coordFields,
 * until updateBig puts the coordFields objects into the main map.
 */
package de.zenrinia.tmolex.control;

import de.zenrinia.cosmobasics.chemistry.Periodicity;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.tmolex.projects.JobType;

import java.util.ArrayList;
import java.util.HashMap;

public class ControlKeywords {
    /**
     * Keyword strings that also occur in keys, for callers that look these fields up through
     * getControlField; each must stay equal to its entry in keys, or the lookup returns null.
     */
    public static final String KEY_AOMIX = "aomix";
    public static final String KEY_COSMO = "cosmo";
    public static final String KEY_WFN = "wfn";
    public static final String KEY_POINTVAL = "pointval";
    public static final String KEY_H0HESSIAN = "h0hessian";


    // ###
    // Keywords of the control file
    // ###
    static String[] keys= {
            "title",
            "operating system",
            "symmetry",
            "coord",
            "user-defined bonds",
            "moortho",
            "cosmo_isodens",
            "cosmo_isorad",
            "disp3",
            "disp4",
            "disp",
            "atoms",
            "pople",
            "basis",
            "rundimensions",
            "scfdamp",
            "esp_fit",
            "esp_fit kollman",
            "scfiterlimit",
            "scfconv",
            "denconv",
            "scftol",
            "thize",
            "thime",
            "energy",
            "grad",
            "dft",
            "ricore",
            "scfdump",
            "constraints",
            "ridft",
            "rirpa",
            "jbas",
            "cbas",
            "last step",
            "vibrational normal modes",
            "vibrational spectrum",
            "electrostatic field",
            "fldopt",
            "scfmo",
            "uhf",
            "uhfmo_alpha",
            "uhfmo_beta",
            "closed shells",
            "restart",
            "alpha shells",
            "beta shells",
            "freeze",
            "uff",
            "redundant",
            "ecp",
            "soghf",
            "kramers",
            "intdef",
            "scfintunit",
            "scforbitalshift",
            "scfdics",
            "electronic polarizability",
            "drvopt",
            "interconversion",
            "optimize",
            "coordinateupdate",
            "forceupdate",
            "forceinit",
            "forceapprox",
            "tmole",
            "fermi",
            "laplace",
            "dipgrad",
            "cosmo",
            "cosmo_atoms",
            "cosmo_out",
            "maxcor",
            "ricc2",
            "vibrational reduced masses",
            "nmr rhf shielding constants",
            "nmr dft shielding constants",
            "csmp2",
            "mointunit",
            "traloop",
            "statistics",
            "nprvibrational spectrum",
            "nmr mp2 shielding constants",
            "les all",
            "nprvibrational normal modes",
            "nvibro",
            "soes",
            "spectrum",
            "cdspectrum",
            "rpacor",
            "exopt",
            "actual step",
            "excitations",
            "scfinstab dynpol",
            "scfinstab hyperpol",
            "scfinstab",
            "pointval",
            "statpt",
            "soes all",
            "pop",
            "subtitle",
            "rij",
            "marij",
            "hessian (projected)",
            "hessapprox",
            "optinfo",
            "2e-ints_shell_statistics",
            "raman spectrum",
            "dosper",
            "dipole from ridft",
            "dipole from dscf",
            "dipole from ricc2",
            "dipole from egrad",
            "dipole from force",
            "dipole from rirpa",
            "ssquare",
            "ssquare from ridft",
            "charge",
            "aomix",
            "wfn",
            "woelfling",
            "gdiis",
            "lastdiag",
            "riper",
            "periodic",
            "cell",
            "optcell",
            "lattice",
            "gradlatt",
            "kpoints",
            "pointvalper",
            "response",
            "anadens",
            "vcd",
            "pnoccsd",
            "h0hessian",
            "nomw",
            "rx2c",
            "tb",
            "turpac"
    };

    // ### Coord Fields ###

    String[] coordKeys= {
        "coord",
        "user-defined bonds",
        "redundant",
        "intdef"
    };

    /**
     * Main map from keyword to ControlField, filled once per entry of keys by the constructor; it
     * is a raw HashMap, so values come back as Object and are cast to ControlField, and its
     * iteration order is unspecified.
     */
    private HashMap fields=new HashMap();
    /**
     * Free text kept alongside the fields; it is only stored, returned and printed here, and
     * starts empty.
     */
    private String remainder="";
    /**
     * Second map holding a separate ControlField for each of the four coordKeys; those four names
     * are also in keys, so until updateBig runs each name has two distinct objects, and
     * getControlField only ever sees the main-map one.
     */
    private HashMap coordFields=new HashMap();

    /**
     * Base name for the default file of the cosmo_out field, which the constructor turns into
     * out.cosmo.
     */
    private String defaultCosmoFileName = "out";


    // ###
    // Constructor creates all relevant
    // field entries for the complete control
    // file.
    // ###

    public ControlKeywords() {
      // Delegates with false, so an instance built without arguments gets the use_contcav
      // sub-option on cosmo.
      this(false);
    }

    /**
     * isEmptyDefaultJob only decides whether cosmo receives the use_contcav sub-option; all other
     * defaults are the same either way.
     */
    public ControlKeywords(boolean isEmptyDefaultJob) {

        // clear
        fields.clear();
        ControlField controlField;

        // Every keyword starts empty, inactive and bound to the control file; later calls touch
        // only the keywords that need something else, so any keyword not mentioned below keeps
        // this state.
        for (int i=0;i<keys.length;i++) {
            // allocate
            controlField=new ControlField();

            controlField.setIdentifier(keys[i]);
            controlField.setDefaultFileName("control");
            controlField.setContent("");
            controlField.setActive(false);

            // include
            fields.put(keys[i],controlField);
        }

        // coordFields gets its own objects bound to the coord file; they are built only from these
        // defaults, so nothing the rest of the constructor sets on the same names through
        // getControlField reaches them.
        coordFields.clear();
        for (int i=0;i<coordKeys.length;i++) {
            controlField=new ControlField();
            // set attributes
            controlField.setIdentifier(coordKeys[i]);
            controlField.setDefaultFileName("coord");
            controlField.setContent("");
            controlField.setActive(false);

            coordFields.put(coordKeys[i],controlField);
        }

        // coord need essential
        this.getControlField("coord").setEssential(true);

        // symmetry is active and c1
        this.getControlField("symmetry").setActive(true);
        // Symmetry starts active with content and default content c1; checkSymForCCSD compares
        // this content ignoring case, so the default passes as C1.
        this.getControlField("symmetry").setContent("c1");
        this.getControlField("symmetry").setDefaultContent("c1");
        this.getControlField("symmetry").setInline(true);


        // These four main-map copies are moved to the coord file so they agree with their
        // counterparts in coordFields.
        this.getControlField("coord" ).setDefaultFileName("coord");
        this.getControlField("user-defined bonds" ).setDefaultFileName("coord");
        this.getControlField("redundant" ).setDefaultFileName("coord");
        this.getControlField("intdef" ).setDefaultFileName("coord");
        // Basis sets and effective core potentials share the basis file, while jbas and cbas below
        // share the auxbasis file.
        this.getControlField("basis" ).setDefaultFileName("basis");
        this.getControlField("ecp" ).setDefaultFileName("basis");
        // soghf and kramers start inactive; setExcitedKeywordsSP picks the soghf or tdasoghf
        // instability only when both are active.
        this.getControlField("soghf" ).setInline(true);
        this.getControlField("soghf" ).setActive(false);
        this.getControlField("kramers" ).setInline(true);
        this.getControlField("kramers" ).setActive(false);

        this.getControlField("rx2c" ).setActive(false);

        // Some initializations
        this.getControlField("energy" ).setDefaultFileName("energy");
        // grad writes to the gradient file; setGradient resets the file name of grad to this
        // default each time it runs.
        this.getControlField("grad" ).setDefaultFileName("gradient");
        this.getControlField("jbas" ).setDefaultFileName("auxbasis");
        this.getControlField("cbas" ).setDefaultFileName("auxbasis");
        this.getControlField("forceapprox" ).setDefaultFileName("forceapprox");
        this.getControlField("hessapprox" ).setDefaultFileName("hessapprox");
        this.getControlField("optinfo" ).setDefaultFileName("optinfo");
        this.getControlField("nmr dft shielding constants" ).setDefaultFileName("shielding");
        this.getControlField("nmr rhf shielding constants" ).setDefaultFileName("shielding");
        this.getControlField("nmr mp2 shielding constants" ).setDefaultFileName("shielding");
        // scfmo points to mos; setControlFieldsForMosFile and setControlFieldsForAlphaBetaFiles
        // switch between this field and the uhf alpha and beta fields.
        this.getControlField("scfmo").setDefaultFileName("mos");
        this.getControlField("gradlatt").setDefaultFileName("gradlatt");


        // redundant is activated on the main-map copy only; the coordFields copy stays inactive,
        // and updateBig later replaces this one with it.
        this.getControlField("redundant").setActive(true);

        String content=new String();
        content="AO";
        this.getControlField("pople").setContent(content,content);

          this.getControlField("pople").setInline(true);
        this.getControlField("tmole").setInline(true);
        this.getControlField("title").setInline(true);
        this.getControlField("pop").setInline(true);
        this.getControlField("nmr dft shielding constants" ).setInline(true);
        this.getControlField("nmr rhf shielding constants" ).setInline(true);
        this.getControlField("nmr mp2 shielding constants" ).setInline(true);
        this.getControlField("operating system" ).setInline(true);

        // Have some defaults for scfiterlimit
        content="30";
        // scfiterlimit defaults to 30, and no method in this class changes it later.
        this.getControlField("scfiterlimit").setContent(content,content);
          this.getControlField("scfiterlimit").setInline(true);

        // scfdamp is active by default with start, step and min values; none of the job-type
        // methods below switch it off or change these sub-options.
        this.getControlField("scfdamp").setSubOption("start","0.700","0.700","=");
        this.getControlField("scfdamp").setSubOption("step","0.050","0.050","=");
        this.getControlField("scfdamp").setSubOption("min","0.100","0.100","=");
        this.getControlField("scfdamp").setInline(true);
        this.getControlField("scfdamp").setActive(true);

        // fermi gets its sub-options but stays inactive, since the loop above left it off and
        // nothing here activates it.
        this.getControlField("fermi").setSubOption("tmstrt","300.00","300.00","=");
        this.getControlField("fermi").setSubOption("tmend","150.00","150.00","=");
        this.getControlField("fermi").setSubOption("tmfac","0.98","0.98","=");
        this.getControlField("fermi").setSubOption("hlcrt","0.1","0.1","=");
        this.getControlField("fermi").setSubOption("stop","0.001","0.001","=");
        this.getControlField("fermi").setInline(true);
        // fldopt likewise gets sub-options only and remains inactive; these calls use the
        // three-argument form without an equals sign.
        this.getControlField("fldopt").setSubOption("1st derivative", "off", "off");
        this.getControlField("fldopt").setSubOption("2nd derivative", "off", "off");
        this.getControlField("fldopt").setSubOption("edelt", "0.005", "0.005");
        this.getControlField("fldopt").setSubOption("fields", "off", "off");
        this.getControlField("fldopt").setSubOption("geofield", "off", "off");


        // Have some defaults for scfconv
        content="6";
        // scfconv starts at 6 and active; setControlFieldsForJobType and setRicc2Controls raise it
        // to 7 for HF, RI_RPA and the ricc2 levels, and set 6 again for the DFT levels.
        this.getControlField("scfconv").setContent(content,content);
          this.getControlField("scfconv").setInline(true);
          this.getControlField("scfconv").setActive(true);
        // Have some defaults for denconv

        content="";
        // denconv and scftol start empty; denconv is later set to 1d-7 and activated for RI_RPA,
        // the ricc2 levels and some excited-state setups.
        this.getControlField("denconv").setContent(content,content);

        // Have some defaults for scftol

        content="";
        this.getControlField("scftol").setContent(content,content);

        // Have some defaults for thize

        content="0.1E-4";
        // thize starts at 0.1E-4; setNmrControls replaces it with 0.10000000E+10 for MP2
        // shielding.
        this.getControlField("thize").setContent(content,content);
          this.getControlField("thize").setInline(true);

        // Have some defaults for thime

        content="5";
        this.getControlField("thime").setContent(content,content);
          this.getControlField("thime").setInline(true);

        // Have some defaults for moortho

        content="0";
        this.getControlField("moortho").setContent(content,content);

        // Have some defaults for rij
        content="";
        // rij and marij start active with empty content as the RI-DFT defaults; setNoRiControls
        // and setRicc2Controls switch them off.
        this.getControlField("rij").setContent(content,content);
          this.getControlField("rij").setInline(true);
          this.getControlField("rij").setActive(true);
        this.getControlField("marij").setContent(content,content);
          this.getControlField("marij").setInline(true);
          this.getControlField("marij").setActive(true);

        // dft ...
        this.getControlField("dft").setSubOption("functional","b-p","b-p");
        // The grid size comes from ControlFieldDFT.getDefaultGrid, read once per instance here;
        // dft itself is activated below, so a fresh instance is set up for DFT with the b-p
        // functional.
        this.getControlField("dft").setSubOption("gridsize",ControlFieldDFT.getDefaultGrid(),ControlFieldDFT.getDefaultGrid());
        this.getControlField("dft").setSubOption("radsize","","");
        this.getControlField("dft").setSubOption("diffuse","","");
        this.getControlField("dft").setSubOption("weight","derivatives","derivatives");
        this.getControlField("dft").setActive(true);

        // (it's simply inline)
          this.getControlField("maxcor").setInline(true);
          this.getControlField("denconv").setInline(true);
          this.getControlField("ricc2").setSubOptionsInline(true);

        // ricore default
        content="500";
        // ricore starts at 500 and active; setCoreDefaults with ri lowers it to 100, and the HF
        // case of setControlFieldsForJobType turns it off.
        this.getControlField("ricore").setContent(content,content);
          this.getControlField("ricore").setActive(true);
          this.getControlField("ricore").setInline(true);

        // last step default
        content="define";
        this.getControlField("last step").setContent(content,content);
          this.getControlField("last step").setInline(true);

        this.getControlField("scforbitalshift" ).setInline(true);
        this.getControlField("interconversion" ).setInline(true);
        this.getControlField("les all" ).setInline(true);
        // jbas is active by default like rij and marij; setRiDftControls keeps it on with cbas
        // off, and setRicc2Controls swaps the two.
        this.getControlField("jbas" ).setActive(true);
        this.getControlField("exopt" ).setInline(true);
        this.getControlField("optinfo" ).setInline(true);
        this.getControlField("disp3" ).setInline(true);
        this.getControlField("disp4" ).setInline(true);
        // riper receives four sub-options although it stays inactive; cleanSubOptionsForRiper
        // deletes all four while riper is inactive, and drops an empty sigma or desnue while it is
        // active.
        this.getControlField("riper").setSubOption("pqmatdiag", "off", "off");
        this.getControlField("riper").setSubOption("sigma", "", "");
        this.getControlField("riper").setSubOption("desnue", "", "");
        this.getControlField("riper").setSubOption("lenonly", "", "");
        // geoopt
        this.getControlField("optimize").setActive(true);
        // optimize is active from the start, and no method in this class changes it or its
        // sub-options.
        this.getControlField("optimize").setSubOption("internal","on","on");
        this.getControlField("optimize").setSubOption("redundant","on","on");
        this.getControlField("optimize").setSubOption("cartesian","off","on");
        this.getControlField("optimize").setSubOption("global","off","on");
        //cosmo options
        this.getControlField("cosmo").setSubOption("rsolv","1.3","1.3","=");
        this.getControlField("cosmo").setSubOption("refind","1.3","1.3","=");
        this.getControlField("cosmo").setSubOption("epsilon","","","=");
        this.getControlField("cosmo").setSubOption("ion","","");
        if (!isEmptyDefaultJob) {
          this.getControlField("cosmo").setSubOption("use_contcav","","");
        }
        this.getControlField("cosmo_out").setInline(true);
        this.getControlField("traloop").setInline(true);
        this.getControlField("statistics").setInline(true);
        this.getControlField("csmp2").setInline(true);
        this.getControlField("scfinstab").setInline(true);
        this.getControlField("scfinstab dynpol").setInline(true);
        this.getControlField("scfinstab hyperpol").setInline(true);
        this.getControlField("soes all").setInline(true);
        this.getControlField("spectrum").setInline(true);
        this.getControlField("cdspectrum").setInline(true);
        this.getControlField("rpacor").setInline(true);
        this.getControlField("pointval").setInline(true);
        // grad starts active; setGradient activates it again and resets its file name, while
        // setNoGradient leaves it untouched.
        this.getControlField("grad").setActive(true);
        this.getControlField("esp_fit").setInline(true);
        this.getControlField("esp_fit kollman").setInline(true);

      // woelfling receives its sub-options with the two-argument setSubOption but stays inactive
      // until setWoelflingKeywords.
      this.getControlField("woelfling").setSubOption("ninter", "14");
      this.getControlField("woelfling").setSubOption("riter", "0");
      this.getControlField("woelfling").setSubOption("ncoord", "2");
      this.getControlField("woelfling").setSubOption("method", "q");
      this.getControlField("woelfling").setSubOption("align", "0");
      this.getControlField("woelfling").setSubOption("maxit", "40");
      this.getControlField("woelfling").setSubOption("dlst", "3.00000000000000");
      this.getControlField("woelfling").setSubOption("thr", "1.000000000000000E-004");
      this.getControlField("woelfling").setSubOption("maxit", "40");
      this.getControlField("woelfling").setSubOption("tangtyp", "1", "1");
      this.getControlField("woelfling").setSubOption("nactive", "", "");
      this.getControlField("woelfling").setSubOption("nactive1", "", "");
      this.getControlField("woelfling").setSubOption("nactive2", "", "");
      this.getControlField("woelfling").setSubOption("hessinit", "", "");
      this.getControlField("woelfling").setSubOption("tangents", "", "");
      this.getControlField("woelfling").setSubOptionsInline(false);

      // statpt must keep its itrvec and hssfreq sub-options, because setTransStateKeywords and
      // setGeoOptKeywords call getSubOption on them and use the result without a null check.
      this.getControlField("statpt").setSubOption("hssfreq","0");
      this.getControlField("statpt").setSubOption("itrvec","1");
      this.getControlField("statpt").setSubOptionsInline(false);

      // With defaultCosmoFileName set to out, the default file of cosmo_out becomes out.cosmo.
      this.getControlField("cosmo_out").setDefaultFileName(this.defaultCosmoFileName+".cosmo");
      // lastdiag starts active, and no other method here touches it.
      this.getControlField("lastdiag").setActive(true);

      // periodic starts inactive; setControlFieldsForJobType activates it for DFT_PERIODIC, and
      // setCellToControl writes cell data only while it is active.
      this.getControlField("periodic").setInline(true);
      this.getControlField("response").setInline(false);
      this.getControlField("response").setActive(false);
      this.getControlField("vcd").setActive(false);

      this.getControlField("dosper").setInline(true);
      // dosper stays inactive, with empty width, emin, emax and npt sub-options, each given the
      // equals-sign form.
      this.getControlField("dosper").setSubOption("width", "", "", "=");
      this.getControlField("dosper").setSubOption("emin", "", "", "=");
      this.getControlField("dosper").setSubOption("emax", "", "", "=");
      this.getControlField("dosper").setSubOption("npt", "", "", "=");

      this.getControlField("h0hessian").setDefaultFileName("h0hessian");

      // pnoccsd is inactive; conv and oconv get 7 and 6, and the other sub-options are empty.
      this.getControlField("pnoccsd").setInline(false);
      this.getControlField("pnoccsd").setActive(false);
      this.getControlField("pnoccsd").setSubOptionsInline(false);
      this.getControlField("pnoccsd").setSubOption("localize", "", "");
      this.getControlField("pnoccsd").setSubOption("tolpno", "", "");
      this.getControlField("pnoccsd").setSubOption("tolpair", "", "");
      this.getControlField("pnoccsd").setSubOption("conv", "7", "");
      this.getControlField("pnoccsd").setSubOption("oconv", "6", "");

      // laplace starts inactive with a conv sub-option of 2; setControlFieldsForSpin sets its
      // content to conv=5 and activates it only for SOS MP2.
      this.getControlField("laplace").setActive(false);
      this.getControlField("laplace").setSubOption("conv", "2", "");
      this.getControlField("rirpa").setActive(false);
      // tb is inactive, with gfn 2, etemp 300 and chrg 0 as sub-options.
      this.getControlField("tb").setInline(false);
      this.getControlField("tb").setActive(false);
      this.getControlField("tb").setSubOption("gfn", "2", "");
      this.getControlField("tb").setSubOption("etemp", "300", "");
      this.getControlField("tb").setSubOption("chrg", "0", "0");

      this.getControlField("turpac").setInline(false);
      this.getControlField("turpac").setActive(false);
      this.getControlField("turpac").setSubOption("charge", "0", "");
      this.getControlField("turpac").setSubOption("mult", "0", "");

      // Crystal
      this.getControlField("lattice").setActive(false);
      this.getControlField("lattice").setInline(true);

      // Runs last so that every setDefaultFileName call above takes effect: each file name is set
      // from its default, so a default changed after this loop would not reach the file name.
      for (int i=0;i<keys.length;i++) {
          ControlField field=(ControlField)fields.get(keys[i]);
          field.setFileName(field.getDefaultFileName());
      }

      // The same copy for the coordFields objects, whose defaults are all coord.
      for (int i=0;i<coordKeys.length;i++) {
          ControlField field=(ControlField)coordFields.get(coordKeys[i]);
          field.setFileName(field.getDefaultFileName());
      }

    } // constructor


    /**
     * Looks only in the main map and returns null for an unknown keyword; every method here
     * dereferences the result directly, so a misspelled keyword ends in a NullPointerException.
     * For the four coord keywords it returns the main-map copy until updateBig swaps in the
     * coordFields objects.
     */
    public final ControlField getControlField(String ident) {
        return (ControlField)fields.get(ident);
    }


    // ###
    // Jobtype Dependencies
    // ###


    public void setControlFieldsForJobType(int level) {
        //
        // Some needs default settings
        //
        this.getControlField("disp3").setActive(false);
        this.getControlField("disp4").setActive(false);
        this.getControlField("rirpa").setActive(false);
        // disp3, disp4 and rirpa are always reset first. disp is reset for every level except
        // DFT_DISP, which keeps whatever disp state it had. A level not listed in the switch gets
        // only these resets.
        if (level!=JobType.DFT_DISP)
        this.getControlField("disp").setActive(false);


        // Levels that match no case get only the resets above. dft is active for the DFT,
        // SEMI_EMP, DFT_DISP, RI_RPA and DFT_PERIODIC cases and inactive for HF and the ricc2
        // levels.
        switch(level) {
            // HF raises scfconv to 7 and clears RI: setNoRiControls turns off ricore, rij, ridft,
            // marij and jbas, so the ricore call before it is repeated there.
            case JobType.HF:
                this.getControlField("dft").setActive(false);
                this.getControlField("scfconv").setContent("7");
                this.getControlField("denconv").setContent("");
                this.getControlField("denconv").setActive(false);
                this.getControlField("ricc2").setActive(false);
                this.getControlField("ricore").setActive(false);
                this.setNoRiControls();
                break;
            // DFT, SEMI_EMP and DFT_DISP share one setup with scfconv 6, no denconv and the RI-J
            // fields from setRiDftControls, which also deactivates cbas.
            case JobType.DFT:
            case JobType.SEMI_EMP:
            case JobType.DFT_DISP:
                // Cases using RI-DFT.
                this.getControlField("dft").setActive(true);
                this.getControlField("scfconv").setContent("6");
                this.getControlField("ricc2").setActive(false);
                this.getControlField("denconv").setContent("");
                this.getControlField("denconv").setActive(false);

                this.setRiDftControls();
                break;
            // RI_RPA is the only case outside the ricc2 levels that activates denconv at 1d-7;
            // rirpa is switched on again after the reset at the top of this method.
            case JobType.RI_RPA:
                this.getControlField("dft").setActive(true);
                this.getControlField("rirpa").setActive(true);
                this.getControlField("ricc2").setActive(false);
                this.getControlField("denconv").setContent("1d-7");
                this.getControlField("denconv").setActive(true);
                this.getControlField("scfconv").setContent("7");

                this.setRiDftControls();
                break;
            // Each ricc2 case writes the bare method name into ricc2, which
            // setControlFieldsForSpin may later replace with an scs or sos form; setRicc2Controls
            // then turns RI-J off and cbas on, and sets denconv 1d-7 and scfconv 7.
            case JobType.MP2:
                this.getControlField("dft").setActive(false);
                this.getControlField("ricc2").setActive(true);
                this.getControlField("ricc2").setContent("mp2");
                this.setRicc2Controls();
                break;
            case JobType.CC2:
                this.getControlField("dft").setActive(false);
                this.getControlField("ricc2").setActive(true);
                this.getControlField("ricc2").setContent("cc2");
                this.setRicc2Controls();
                break;
            case JobType.ADC2:
                this.getControlField("dft").setActive(false);
                this.getControlField("ricc2").setActive(true);
                this.getControlField("ricc2").setContent("adc(2)");
                this.setRicc2Controls();
                break;
            case JobType.CCSD:
                this.getControlField("dft").setActive(false);
                this.getControlField("ricc2").setActive(true);
                this.getControlField("ricc2").setContent("ccsd");
                this.setRicc2Controls();
                break;
            case JobType.CCSDT:
                this.getControlField("dft").setActive(false);
                this.getControlField("ricc2").setActive(true);
                this.getControlField("ricc2").setContent("ccsd(t)");
                this.setRicc2Controls();
                break;
        // DFT_PERIODIC repeats the DFT setup and also activates periodic, which setCellToControl
        // requires before it writes any cell data.
        case JobType.DFT_PERIODIC:
            this.getControlField("dft").setActive(true);
            this.getControlField("scfconv").setContent("6");
            this.getControlField("ricc2").setActive(false);
            this.getControlField("denconv").setContent("");
            this.getControlField("denconv").setActive(false);

            // disp was switched off above for this level, so disp3 with bj is used here. disp3
            // is active only when disp is off.
            if (!this.getControlField("disp").isActive()) {
              this.getControlField("disp3").setActive(true);
              this.getControlField("disp3").setContent("bj");
            }
            this.getControlField("periodic").setActive(true);
            this.setRiDftControls();
            break;
        }
    } // setControlFieldsForJobType


    // ###
    // Generic Dependencies
    // ###


    public void setControlFieldsForSpin(int spin,int level) {

        // With no spin scaling, only CC2, ADC2 and MP2 get their plain method name, replacing any
        // scs or sos prefix written earlier; other levels keep the current ricc2 content.
        if (spin==JobType.NONE) {
            if (level==JobType.CC2) {
                this.getControlField("ricc2").setActive(true);
                this.getControlField("ricc2").setContent("cc2");
      } else if (level==JobType.ADC2) {
          this.getControlField("ricc2").setActive(true);
          this.getControlField("ricc2").setContent("adc(2)");
      } else if (level==JobType.MP2) {
                this.getControlField("ricc2").setActive(true);
                this.getControlField("ricc2").setContent("mp2");
            }

            // Only this branch clears laplace; with SCS, laplace keeps whatever a previous SOS MP2
            // call wrote.
            if (this.getControlField("laplace") != null) {
                this.getControlField("laplace").setContent("");
                this.getControlField("laplace").setActive(false);
            }

        } else if (spin==JobType.SCS) {
            // With SCS the method name gets an scs prefix on its own line; MP2, for example, gives
            // scs, a line break, then mp2 with a trailing space.
            if (level==JobType.CC2) {
                this.getControlField("ricc2").setActive(true);
                this.getControlField("ricc2").setContent("scs \n cc2 ");
            }
      if (level==JobType.ADC2) {
          this.getControlField("ricc2").setActive(true);
          this.getControlField("ricc2").setContent("scs \n adc(2)");
      } else if (level==JobType.MP2) {
          this.getControlField("ricc2").setActive(true);
          this.getControlField("ricc2").setContent("scs \n mp2 ");
      }
        } else if (spin==JobType.SOS) {
            // SOS works the same way with a sos prefix; for MP2 only, laplace is also set to
            // conv=5 and activated, so SOS MP2 is the one combination that leaves laplace on.
            if (level==JobType.CC2) {
                this.getControlField("ricc2").setActive(true);
                this.getControlField("ricc2").setContent("sos \n cc2 ");
      } else if (level==JobType.ADC2) {
          this.getControlField("ricc2").setActive(true);
          this.getControlField("ricc2").setContent("sos \n adc(2) ");
      } else if (level==JobType.MP2) {
                this.getControlField("ricc2").setActive(true);
                this.getControlField("ricc2").setContent("sos \n mp2 ");

                this.getControlField("laplace").setContent("conv=5");
                this.getControlField("laplace").setActive(true);
            }
        }
    } // setControlFieldsForSpin

    /**
     * Compares the current symmetry content, ignoring case, with eight point groups and returns
     * true on the first match, so the default c1 passes and c3v fails; only the main-map symmetry
     * field is read.
     */
    public boolean checkSymForCCSD(){
        String[] allowedSym = {"C1","Cs","C2","Ci","C2h","C2v","D2","D2h"};
        boolean ok=false;
        for (int i=0;i<allowedSym.length;i++) {
            if (this.getControlField("symmetry").getContent().equalsIgnoreCase(allowedSym[i])) {
                ok=true;
                break;
            }
        }
        return ok;
    } // checkSymForCCSD


    /**
     * maxcor is always activated. With ri, ricore becomes 100 and maxcor 400; without it, maxcor
     * becomes 500 and ricore keeps its current content and active flag.
     */
    public void setCoreDefaults(boolean ri) {
        this.getControlField("maxcor").setActive(true);
        if (ri) {
            this.getControlField("ricore").setContent(Integer.toString(100));
            this.getControlField("ricore").setActive(true);
            this.getControlField("maxcor").setContent(Integer.toString(400));
        } else {
            this.getControlField("maxcor").setContent(Integer.toString(500));
        }
    } // setCoreDefaults


    /**
     * The level picks which of the three shielding-constant fields is active and turns the other
     * two off; any level other than DFT, SEMI_EMP and MP2, not only HF, takes the last branch.
     */
    public void setNmrControls(int level, boolean defaults) {

        // scfintunit is written only when defaults is set; otherwise it keeps whatever content and
        // flag it had.
        if (defaults) {
            this.getControlField("scfintunit"). setContent("unit=30 size=1 file=twoint");
            this.getControlField("scfintunit").setActive(true);
        }
        if (level == JobType.DFT ||
            level == JobType.SEMI_EMP) {
            this.getControlField("nmr dft shielding constants").setActive(true);
            this.getControlField("nmr mp2 shielding constants").setActive(false);
            this.getControlField("nmr rhf shielding constants").setActive(false);
            this.getControlField("mointunit").setActive(false);
        }
        else if (level == JobType.MP2) {
            // MP2 shielding also switches on csmp2, traloop 1, statistics mpshift and a very large
            // thize, then writes a mointunit listing.
            this.getControlField("nmr mp2 shielding constants").setActive(true);
            this.getControlField("nmr rhf shielding constants").setActive(false);
            this.getControlField("nmr dft shielding constants").setActive(false);
            this.getControlField("csmp2").setActive(true);
            this.getControlField("thize").setContent("0.10000000E+10");
            this.getControlField("thize").setActive(true);
            this.getControlField("traloop").setContent("1");
            this.getControlField("traloop").setActive(true);
            this.getControlField("statistics").setContent("mpshift");
            this.getControlField("statistics").setActive(true);

            // The uhf flag must already be set, for example by setControlFieldsForAlphaBetaFiles,
            // because it chooses the listing: both listings share their first seven entries, and
            // the open-shell one adds three u-suffixed entries where the closed-shell one adds two
            // dtdb entries.
            if (this.getControlField("uhf").isActive()) {
                this.getControlField("mointunit").setActive(true);
                this.getControlField("mointunit").setContent("type=intermed unit=61 size=0 file=halfint \n"
                                                             +   " type=1112     unit=63 size=0 file=moint#1 \n"
                                                             +   " type=1122     unit=64 size=0 file=moint#j \n"
                                                             +   " type=1212     unit=65 size=0 file=moint#k \n"
                                                             +   " type=1212a    unit=70 size=0 file=moint#a \n"
                                                             +   " type=gamma#1  unit=71 size=0 file=gamma#1 \n"
                                                             +   " type=gamma#2  unit=72 size=0 file=gamma#2 \n"
                                                             +   " type=1212u    unit=73 size=0 file=moint#u \n"
                                                             +   " type=1112u    unit=74 size=0 file=moint#v \n"
                                                             +   " type=gamma#1u unit=75 size=0 file=gamma#1u \n "
                    );

            } else {
                this.getControlField("mointunit").setActive(true);
                this.getControlField("mointunit").setContent("type=intermed unit=61 size=0 file=halfint \n"
                                                             +   " type=1112     unit=63 size=0 file=moint#1 \n"
                                                             +   " type=1122     unit=64 size=0 file=moint#j \n"
                                                             +   " type=1212     unit=65 size=0 file=moint#k \n"
                                                             +   " type=1212a    unit=70 size=0 file=moint#a \n"
                                                             +   " type=gamma#1  unit=71 size=0 file=gamma#1 \n"
                                                             +   " type=gamma#2  unit=72 size=0 file=gamma#2 \n"
                                                             +   " type=dtdb#1   unit=76 size=0 file=dtdb#1 \n"
                                                             + "type=dtdb#2   unit=77 size=0 file=dtdb#2 \n"
                    );
            }
        }
        else { // RHF
            // Besides the rhf flag, mointunit is turned off here as for DFT, so only the MP2
            // branch leaves it active.
            this.getControlField("nmr rhf shielding constants").setActive(true);
            this.getControlField("nmr mp2 shielding constants").setActive(false);
            this.getControlField("nmr dft shielding constants").setActive(false);
            this.getControlField("mointunit").setActive(false);
        }
    } // setNmrControls



    /**
     * The excited code selects the branch: defaults, a code from 20 to 29, or a code of 100 and
     * above write excitation keywords; otherwise codes 30 to 99 set up polarizabilities; codes
     * below 20 without defaults change nothing.
     */
    public void setExcitedKeywordsSP(int level, boolean defaults, int excited) {
        if (defaults ||
            (excited >= 20 && excited < 30) ||
            excited >= 100) {
            // Both polarizability variants are cleared first so they do not stay active next to an
            // excitation run.
            this.getControlField("scfinstab dynpol").setContent("");
            this.getControlField("scfinstab dynpol").setActive(false);
            this.getControlField("scfinstab hyperpol").setContent("");
            this.getControlField("scfinstab hyperpol").setActive(false);
            // CC2 and ADC2 only activate spectrum, cdspectrum and excitations; scfinstab, rpacor
            // and the soes fields are not touched for them.
            if (level == JobType.CC2 ||
          level == JobType.ADC2 ) {  // cc2
                this.getControlField("spectrum").setActive(true);
                this.getControlField("cdspectrum").setActive(true);
                this.getControlField("excitations").setActive(true);
            } else { // cis, tddft
                // The a.u. units and rpacor 400 are written only with defaults; otherwise the
                // existing contents stay.
                if (defaults) {
                    this.getControlField("spectrum").setContent("a.u.");
                    this.getControlField("cdspectrum").setContent("a.u.");
                    this.getControlField("rpacor").setContent(Integer.toString(400));
                }
                this.getControlField("scfinstab").setActive(true);
                this.getControlField("spectrum").setActive(true);
                this.getControlField("cdspectrum").setActive(true);
                this.getControlField("rpacor").setActive(true);

                // Open-shell selection: soghf together with kramers takes precedence and gives
                // soghf below code 100 or tdasoghf from 100; otherwise 100 and above gives ucis
                // and the rest urpa. For example uhf with neither soghf nor kramers and code 25
                // gives urpa.
                if (this.getControlField("uhf").isActive()) {
                    if(this.getControlField("soghf").isActive()&& this.getControlField("kramers").isActive() && excited < 100 ) {
                        this.getControlField("scfinstab").setContent("soghf");
                    } else if(this.getControlField("soghf").isActive()&& this.getControlField("kramers").isActive() && excited >= 100) {
                        this.getControlField("scfinstab").setContent("tdasoghf" );
                    } else if (excited >= 100) {
                        this.getControlField("scfinstab").setContent("ucis");
                    } else {
                        this.getControlField("scfinstab").setContent("urpa");
                    }
                } else {
                    // Closed-shell selection after the same soghf and kramers checks: defaults, 21
                    // and 25 give rpas; 23 and 27 give rpat; 121 and 125 give ciss; 123 and 127
                    // give cist. Any other code, such as 20 without defaults, leaves the scfinstab
                    // content as it was.
                    if(this.getControlField("soghf").isActive()&& this.getControlField("kramers").isActive() && excited < 100 ) {
                        this.getControlField("scfinstab").setContent("soghf");
                    } else if(this.getControlField("soghf").isActive() && this.getControlField("kramers").isActive() && excited >= 100) {
                        this.getControlField("scfinstab").setContent("tdasoghf" );
                    }   else if (defaults || excited == 21 ||
                                   excited == 25) {
                        this.getControlField("scfinstab").setContent("rpas");
                    } else if (excited == 23 ||
                               excited == 27) {
                        this.getControlField("scfinstab").setContent("rpat");
                    } else if (excited == 121 ||
                               excited == 125) {
                        this.getControlField("scfinstab").setContent("ciss");
                    } else if (excited == 123 ||
                               excited == 127) {
                        this.getControlField("scfinstab").setContent("cist");
                    }
                }
                // Here every level except DFT gets denconv 1d-7, whereas setExcitedKeywordsGeo
                // sets it only for DFT.
                if (level != JobType.DFT) {
                    this.getControlField("denconv").setContent("1d-7");
                    this.getControlField("denconv").setActive(true);
                }
                // Codes 25, 27, 125 and 127 request a gradient and switch to exopt with soes; all
                // other codes are energy runs with soes all. For example 121 gives ciss with soes
                // all, and 125 gives ciss with exopt.
                if (excited != 25 &&
                    excited != 27 &&
                    excited != 125 &&
                    excited != 127 ) {
                    // Energy

                    this.getControlField("exopt").setActive(false);
                    this.getControlField("exopt").setContent("");
                    this.getControlField("soes").setContent("");
                    this.getControlField("soes").setActive(false);
                    this.getControlField("soes all").setActive(true);
                    if (defaults) {
                        this.getControlField("soes all").setContent("1");
                    }
                } else {
                    // Gradient
                    this.getControlField("exopt").setActive(true);
                    this.getControlField("soes all").setContent("");
                    this.getControlField("soes all").setActive(false);
                    this.getControlField("soes").setActive(true);
                    if (defaults) {
                        this.getControlField("exopt").setContent("1");
                    }
                }
            }
        }
        else if (excited >= 30) {
            // polarizabilities

            this.getControlField("soes").setContent("");
            // In the polarizability branch both soes fields are cleared whatever the code.
            this.getControlField("soes").setActive(false);
            this.getControlField("soes all").setContent("");
            this.getControlField("soes all").setActive(false);

            // Reached only without defaults and with codes 30 to 99: 31 gives the polly
            // instability, 60 to 99 activates hyperpol, and the other codes from 30 to 59 activate
            // dynpol; in the latter two cases scfinstab is cleared and turned off.
            if (excited == 31) {
                this.getControlField("scfinstab").setContent( "polly");
                this.getControlField("scfinstab").setActive(true);
                this.getControlField("scfinstab dynpol").setContent("");
                this.getControlField("scfinstab dynpol").setActive(false);
            }	else {
                this.getControlField("scfinstab").setContent("");
                this.getControlField("scfinstab").setActive(false);
                if (excited >= 60) {
                    this.getControlField("scfinstab hyperpol").setActive(true);
                } else {
                    this.getControlField("scfinstab dynpol").setActive(true);
                }
            }
        }
    } // setExcitedKeywordsSP


    /**
     * Geometry-optimisation counterpart of setExcitedKeywordsSP using codes 1, 3, 101 and 103;
     * statpt is turned off at the end for every level.
     */
    public void setExcitedKeywordsGeo(int level, boolean defaults, int excited) {

        // CC2 and ADC2 only activate excitations; every remaining step applies to the other
        // levels.
        if (level == JobType.CC2 ||
      level == JobType.ADC2 )	{
            this.getControlField("excitations").setActive(true);
        } else {
            this.getControlField("scfinstab").setActive(true);
            if (defaults) {
                // String.valueOf on a double writes rpacor as 500.0, unlike the integer 400
                // written by setExcitedKeywordsSP.
                this.getControlField("rpacor").setContent(String.valueOf(500.0));
            }
            this.getControlField("rpacor").setActive(true);

            // The open-shell case here does not look at soghf or kramers: code 100 and above gives
            // ucis, anything else urpa.
            if (this.getControlField("uhf").isActive()) {
                if (excited >= 100) {
                    this.getControlField("scfinstab").setContent("ucis");
                } else {
                    this.getControlField("scfinstab").setContent("urpa");
                }
            } else {
                // Closed shell: defaults or 1 give rpas, 3 gives rpat, 101 ciss and 103 cist;
                // other codes leave the scfinstab content unchanged.
                if (defaults || excited == 1) {
                    this.getControlField("scfinstab").setContent("rpas");
                } else if (excited == 3) {
                    this.getControlField("scfinstab").setContent("rpat");
                } else if (excited == 101) {
                    this.getControlField("scfinstab").setContent("ciss");
                } else if (excited == 103) {
                    this.getControlField("scfinstab").setContent("cist");
                }
            }
            // Unlike the energy path of setExcitedKeywordsSP, every code here clears soes all and
            // activates exopt and soes.
            this.getControlField("soes all").setContent("");
            this.getControlField("soes all").setActive(false);
            this.getControlField("soes").setActive(true);
            this.getControlField("exopt").setActive(true);
            if (defaults) {
                this.getControlField("exopt").setContent("1");
            }
            if (level == JobType.DFT) { // tddft
                this.getControlField("denconv").setContent("1d-7");
                this.getControlField("denconv").setActive(true);
            }
        }

        this.getControlField("statpt").setActive(false);
    } // setExcitedKeywordsGeo



    /**
     * For MP2, CC2 and ADC2 the geoopt model sub-option of ricc2 is set to the level's method and
     * any state sub-option is deleted; other levels leave ricc2 alone.
     */
    public void setTransStateKeywords(int level, boolean defaults) {
        if (level == JobType.MP2) {
            this.getControlField("ricc2").setSubOption("geoopt model","mp2","mp2","=");

            this.getControlField("ricc2").deleteSubOption("state");
        } else if (level == JobType.CC2) { //cc2
            this.getControlField("ricc2").setSubOption("geoopt model","cc2","cc2","=");
            this.getControlField("ricc2").deleteSubOption("state");
    } else if (level == JobType.ADC2) { //adc(2)
          this.getControlField("ricc2").setSubOption("geoopt model", "adc(2)", "adc(2)", "=");
          this.getControlField("ricc2").deleteSubOption("state");
    }
        // With defaults, itrvec 1 and hssfreq 0 are restored, which matters because
        // setGeoOptKeywords empties both; without defaults they keep their current contents.
        if (defaults) {
            this.getControlField("statpt").getSubOption("itrvec").setContent("1");
            this.getControlField("statpt").getSubOption("hssfreq").setContent("0");
        }
        // statpt is activated and scfinstab is cleared, undoing what setExcitedKeywordsGeo or
        // setExcitedKeywordsSP may have left there.
        this.getControlField("statpt").setActive(true);
        this.getControlField("scfinstab").setContent("");
        this.getControlField("scfinstab").setActive(false);
    } // setTransStateKeywords

    /**
     * Same ricc2 handling as setTransStateKeywords, then woelfling is activated; statpt and
     * scfinstab are not touched here.
     */
    public void setWoelflingKeywords(int level, boolean defaults) {
        if (level == JobType.MP2) {
            this.getControlField("ricc2").setSubOption("geoopt model","mp2","mp2","=");
            this.getControlField("ricc2").deleteSubOption("state");
        } else if (level == JobType.CC2) { //cc2
            this.getControlField("ricc2").setSubOption("geoopt model","cc2","cc2","=");
            this.getControlField("ricc2").deleteSubOption("state");
    } else if (level == JobType.ADC2) { //adc(2)
          this.getControlField("ricc2").setSubOption("geoopt model", "adc(2)", "adc(2)", "=");
          this.getControlField("ricc2").deleteSubOption("state");
    }

        this.getControlField("woelfling").setActive(true);
    } // setWoelflingKeywords



    /**
     * Clears statpt and its two sub-options and turns it off; the sub-options must exist, as the
     * constructor creates them, because the result of getSubOption is used unchecked.
     */
    public void setGeoOptKeywords (int level, boolean defaults, int options, int spin) {

    this.getControlField("statpt").setContent("");
        this.getControlField("statpt").getSubOption("itrvec").setContent("");
        this.getControlField("statpt").getSubOption("hssfreq").setContent("");
        this.getControlField("statpt").setActive(false);
        // The state sub-option is always dropped for MP2, but for CC2 and ADC2 only when options
        // is 50; options 50 also clears scfinstab and its dynpol variant.
        if (level == JobType.MP2) {
            this.getControlField("ricc2").deleteSubOption("state");
        } else if ((level == JobType.CC2 ||
                    level == JobType.ADC2) &&
                   options == 50) {
            this.getControlField("ricc2").deleteSubOption("state");
        }

        if (options == 50) { // reset values
      this.getControlField("scfinstab").setContent("");
          this.getControlField("scfinstab").setActive(false);
          this.getControlField("scfinstab dynpol").setContent("");
          this.getControlField("scfinstab dynpol").setActive(false);
        }

        // rirpa follows the level: RI_RPA gets the rpagrad content, and every other level clears
        // and deactivates it.
        if (level == JobType.RI_RPA ) {
            this.getControlField("rirpa").setActive(true);
            this.getControlField("rirpa").setContent("rpagrad");
        } else {
            this.getControlField("rirpa").setActive(false);
            this.getControlField("rirpa").setContent("");
        }
    } // setGeoOptKeywords



    /**
     * For CC2 and ADC2 the ricc2 gradient is set up through setGradient and response gets the
     * content gradient; other levels only activate response with its current content. pointval is
     * set to dens fmt=plv for every level.
     */
    public void setExStateEnergyGradientDensityKeyords(int level, boolean defaults, int options, int spin) {

        if (level == JobType.ADC2 ||
            level == JobType.CC2) {
            this.setGradient(level,spin);
            this.getControlField("response").setContent("gradient");
            this.getControlField("response").setActive(true);
        } else {
            this.getControlField("response").setActive(true);
        }
        this.getControlField("pointval").setContent("dens fmt=plv");
        this.getControlField("pointval").setActive(true);
    } // setExStateEnergyGradientDensityKeyords


    /**
     * Requests a gradient for the level, and always activates grad with its file name reset to the
     * default gradient file.
     */
    public void setGradient(int level, int spin) {
        if (level == JobType.CC2) {
            // removeGeooptFromRicc2 first strips any geoopt model text from the ricc2 content and
            // deletes the sub-option; the model is then written through the sub-option, added if
            // missing or updated in place.
            this.removeGeooptFromRicc2();
            if (this.getControlField("ricc2").getSubOption("geoopt model")==null)
                this.getControlField("ricc2").setSubOption("geoopt model","cc2", "cc2","=");
            else
                this.getControlField("ricc2").getSubOption("geoopt model").setContent("cc2");
    } else if (level == JobType.ADC2) {
          this.removeGeooptFromRicc2();
          if (this.getControlField("ricc2").getSubOption("geoopt model") == null)
              this.getControlField("ricc2").setSubOption("geoopt model", "adc(2)", "adc(2)", "=");
          else
              this.getControlField("ricc2").getSubOption("geoopt model").setContent("adc(2)");
        } else if (level == JobType.MP2) {
            // MP2 does not call removeGeooptFromRicc2; it rewrites the ricc2 content from the
            // spin, so SCS gives scs, a line break and mp2, and then sets or adds geoopt model
            // mp2.
            if (spin == JobType.SCS) {
                this.getControlField("ricc2").setContent("scs \n mp2 ");
            } else if (spin == JobType.SOS) {
                this.getControlField("ricc2").setContent("sos \n mp2 ");
            } else {
                this.getControlField("ricc2").setContent("mp2");
            }
            if (this.getControlField("ricc2").getSubOption("geoopt model")==null)
                this.getControlField("ricc2").setSubOption("geoopt model","mp2", "mp2","=");
            else
                this.getControlField("ricc2").getSubOption("geoopt model").setContent("mp2");
        } else if (level == JobType.RI_RPA) {
            // RI_RPA only gets rirpa with rpagrad; other levels such as DFT only get the grad flag
            // below.
            this.getControlField("rirpa").setActive(true);
            this.getControlField("rirpa").setContent("rpagrad");
        }
        this.getControlField("grad").setActive(true);
        this.getControlField("grad").setFileName(this.getControlField("grad").getDefaultFileName());
    } // setGradient



    /**
     * Removes the geoopt model sub-option for CC2 and ADC2; for MP2 the content becomes mp2 energy
     * only, which also drops any scs or sos prefix. The grad field and all other levels are left
     * as they are.
     */
    public void setNoGradient(int level) {
        if (level == JobType.CC2 ||
      level == JobType.ADC2) {
            if (this.getControlField("ricc2").getSubOption("geoopt model") !=null)
                this.getControlField("ricc2").deleteSubOption("geoopt model");
        } else if (level == JobType.MP2) {
            this.getControlField("ricc2").setContent("mp2 energy only");
            if (this.getControlField("ricc2").getSubOption("geoopt model") !=null)
                this.getControlField("ricc2").deleteSubOption("geoopt model");
        }
    }


    /**
     * Closed-shell orbitals: scfmo on with empty content, and uhf and both spin-orbital fields
     * off. setNmrControls and the excited-state methods read uhf, so this or
     * setControlFieldsForAlphaBetaFiles must run first for their choices to follow it.
     */
    public void setControlFieldsForMosFile() {
        this.getControlField("scfmo").setActive(true);
        this.getControlField("scfmo").setContent("");
        this.getControlField("uhf").setActive(false);
        this.getControlField("uhfmo_alpha").setActive(false);
        this.getControlField("uhfmo_beta").setActive(false);
    }


    /**
     * Open-shell counterpart: uhf on with separate alpha and beta fields emptied and active, and
     * scfmo off.
     */
    public void setControlFieldsForAlphaBetaFiles() {
        this.getControlField("uhf").setActive(true);
        this.getControlField("scfmo").setActive(false);
        this.getControlField("uhfmo_alpha").setActive(true);
        this.getControlField("uhfmo_alpha").setContent("");
        this.getControlField("uhfmo_beta").setActive(true);
        this.getControlField("uhfmo_beta").setContent("");
    }


    /**
     * Switches off every RI field, including ricore; cbas is not touched.
     */
    public void setNoRiControls() {
        this.getControlField("ricore").setActive(false);
        this.getControlField("rij").setActive(false);
        this.getControlField("ridft").setActive(false);
        this.getControlField("marij").setActive(false);
        this.getControlField("jbas").setActive(false);
    }


    /**
     * RI-J setup: rij, marij and jbas on and cbas off; ridft and ricore keep their current state.
     */
    public void setRiDftControls() {
        this.getControlField("rij").setActive(true);
        this.getControlField("marij").setActive(true);
        this.getControlField("cbas").setActive(false);
        this.getControlField("jbas").setActive(true);
    }


    /**
     * ricc2 setup: RI-J fields off and cbas on, plus the denconv 1d-7 and scfconv 7 shared by
     * every ricc2 level.
     */
    public void setRicc2Controls() {
        this.getControlField("rij").setActive(false);
        this.getControlField("marij").setActive(false);
        this.getControlField("ridft").setActive(false);
        this.getControlField("cbas").setActive(true);
        this.getControlField("jbas").setActive(false);
        this.getControlField("denconv").setContent("1d-7");
        this.getControlField("denconv").setActive(true);
        this.getControlField("scfconv").setContent("7");
    }


    // ###
    // Some Methods to get the list of
    // fields
    // ###

    public ArrayList getControlFields() {
        // Returns a new list of the map's current values in unspecified order; the list holds the
        // same ControlField objects, so editing an element changes this instance, while adding or
        // removing list elements does not change the map.
        return new ArrayList(fields.values());
    }

    /**
     * Same kind of snapshot for the four coordFields objects.
     */
    public ArrayList getCoordFields() {
        return new ArrayList(coordFields.values());
    }

    /**
     * Puts the coordFields objects into the main map under the same four names, replacing the
     * main-map copies. Afterwards getControlField returns the coordFields objects, which lack the
     * essential flag on coord and the active flag on redundant set in the constructor; repeating
     * the call stores the same objects again.
     */
    public void updateBig() {
        // add coord stuff
        for (int i=0;i<coordKeys.length;i++) {
            fields.put(coordKeys[i],coordFields.get(coordKeys[i]));	}
    }

    /**
     * Stores the reference as given, null included; printControlFields prints it last.
     */
    public void setRemainder(String rest) {
        this.remainder=rest;
    }

    public String getRemainder() {
        return remainder;
    }

    /**
     * Cuts a geoopt model entry out of the ricc2 content text, then deletes the sub-option of that
     * name in every case.
     */
    public void removeGeooptFromRicc2() {
        int nStart;
        // The end is the first space found from 14 characters past the start, that is geoopt model
        // plus two more. For mp2 geoopt model=cc2 x the start is 4, the space is at 20 and the
        // result is mp2 x; the character before the entry is dropped too, so the entry must not
        // sit at index 0, or substring throws.
        if ((nStart=this.getControlField("ricc2").getContent().indexOf("geoopt model"))!=-1) {
            // Erase It!
            int nEnd=this.getControlField("ricc2").getContent().indexOf(" ",nStart+"geoopt model".length()+2);
            // Without a later space, the entry runs to the end of the content.
            if (nEnd==-1)
                nEnd=this.getControlField("ricc2").getContent().length();
            this.getControlField("ricc2").setContent(
                    this.getControlField("ricc2").getContent().substring(0,nStart-1)+
                    this.getControlField("ricc2").getContent().substring(nEnd));
        }
        this.getControlField("ricc2").deleteSubOption("geoopt model");
    } // removeGeooptFromRicc2


    /**
     * Removes the text from state up to and including the next closing parenthesis, trims what
     * precedes it and deletes the state sub-option; content without state is left alone. For cc2
     * state=(a 1) x the start is 4, the parenthesis is at 14 and the result is cc2 x.
     */
    public void removeStateFromRicc2() {
        if (this.getControlField("ricc2").getContent().contains("state")) {
            int iState = this.getControlField("ricc2").getContent().indexOf("state");
            int eState = this.getControlField("ricc2").getContent().indexOf(")", iState)+1;
            this.getControlField("ricc2").setContent(this.getControlField("ricc2").getContent().substring(0,iState).trim()+
                this.getControlField("ricc2").getContent().substring(eState));
            this.getControlField("ricc2").deleteSubOption("state");
        }
    }


    /**
     * Only an active periodic field gets data; otherwise periodic, cell and kpoints are all
     * switched off. The active flag of cell is never set to true here, only its content.
     */
    public void setCellToControl(Periodicity periodicity) {
        if (this.getControlField("periodic").isActive()){
            String sLength = "";
            String sAngle = "";
            // A null periodicity is written as dimension 0 and turns cell off.
            if(periodicity != null){
                this.getControlField("periodic").setContent(Integer.toString(periodicity.getDimension()));
                // Dimension 3 falls through into 2, so lengths build up as c, then b c, and
                // finally a b c after the switch, with angles alpha beta and then gamma appended.
                // Dimension 1 gives only the a length and no angles; any other dimension leaves
                // periodic set to that number and turns cell off.
                switch (periodicity.getDimension()){
                    case 1:
                        break;
                    case 3:
                        if(periodicity.getLengthOfC()!=null) {
                            // Lengths are converted from Angstrom to atomic units through JHelper
                            // and skipped when null; angles are written as given.
                            sLength = Double.toString(JHelper.convertAngstroemToAu(periodicity.getLengthOfC().doubleValue()));
                            sAngle =Double.toString(periodicity.getAngleBeta());
                            sAngle = Double.toString(periodicity.getAngleAlpha()) + " " + sAngle;
                        }
                        // 3D continues with the b axis
                    case 2:
                        if(periodicity.getLengthOfB()!=null){
                            sLength = Double.toString(JHelper.convertAngstroemToAu(periodicity.getLengthOfB().doubleValue())) +" "+ sLength;
                            //Separator
                            sAngle = sAngle + " " + Double.toString(periodicity.getAngleGamma());
                        }
                        break;
                    default:
                        this.getControlField("cell").setActive(false);
                        return;
                }
                if(periodicity.getLengthOfA()!=null) {
                    sLength = Double.toString(JHelper.convertAngstroemToAu(periodicity.getLengthOfA().doubleValue())) + " " + sLength;
                }

                // For dimension 3 the content is two leading spaces, the three converted lengths,
                // then alpha, beta and gamma, all separated by single spaces; lower dimensions
                // leave extra spaces from the empty parts.
                this.getControlField("cell").setContent("  "+sLength+" "+sAngle);
            } else {
                this.getControlField("periodic").setContent(Integer.toString(0));
                this.getControlField("cell").setActive(false);
            }
        } else {
            this.getControlField("periodic").setActive(false);
            this.getControlField("cell").setActive(false);
            this.getControlField("kpoints").setActive(false);
        }
    } // setCellToControl


    /**
     * Tidies riper sub-options: while riper is active, sigma and desnue are removed only if
     * missing or empty, and lenonly and pqmatdiag stay; while it is inactive, all four are
     * removed.
     */
    public void cleanSubOptionsForRiper(){
        if (this.getControlField("riper").isActive()) {
            if (this.getControlField("riper").getSubOption("sigma") == null || this.getControlField("riper").getSubOption("sigma").getContent().isEmpty())
                this.getControlField("riper").deleteSubOption("sigma");
            if (this.getControlField("riper").getSubOption("desnue") == null || this.getControlField("riper").getSubOption("desnue").getContent().isEmpty())
                this.getControlField("riper").deleteSubOption("desnue");
        } else {
            this.getControlField("riper").deleteSubOption("sigma");
            this.getControlField("riper").deleteSubOption("desnue");
            this.getControlField("riper").deleteSubOption("lenonly");
            this.getControlField("riper").deleteSubOption("pqmatdiag");
        }
    }


    /**
     * Prints each main-map field to standard error in keys order, then the remainder; the
     * coordFields objects appear under their four names only after updateBig has put them into the
     * main map.
     */
    public void printControlFields() {
        for (int i=0;i<keys.length;i++) {
            System.err.println("-------------------------------------");
            ((ControlField)fields.get(keys[i])).print();
        }
        System.err.println("Remainder:");
        System.err.println(remainder);
    }
} // class ControlKeywords
