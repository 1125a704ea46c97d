/*
 * Defines the keyword strings of a text vocabulary as public static final String constants, so
 * other code can name a keyword by constant instead of repeating its literal. There is also one
 * upper-case value, VALUE_ELBRO, and one array, VAP_KEYS, which groups a chosen subset of the
 * keys. Nothing here is computed. VAP_KEYS is built once, when the class is initialized, from the
 * constants declared above it, so its entries match those constants' values. The class holds no
 * instance state, and no call has to come before reading a field.
 */
package de.zenrinia.cosmobasics.constants;

/**
 * Has only static members and declares no constructor, so Java supplies a public no-argument one;
 * an instance of it carries no data. Each String field below is set from a literal and is final,
 * which makes it a constant variable. Such a field can serve as a case label in a switch on
 * String. The compiler also copies its value into every class that reads it, so after a value is
 * changed each reading class must be recompiled or it keeps the old string.
 */
public class CtKeyWord {

    // Constants
    public static final String KEY_1ATM = "1atm";
    public static final String KEY_1SEG = "1seg";

    /**
     * The constants are listed broadly in alphabetical order of name, but not strictly;
     * LSOLOUT_MOLL comes before LSOLOUT_GL, for example. Position carries no meaning, because
     * compile-time constants do not depend on the order of their declarations. A new key can go
     * anywhere in the list without changing any value.
     */
    public static final String ABRAHAM_COEFF = "abraham_coeff";
    public static final String ABRAHAM_PROP = "abraham_prop";
    public static final String ABRAHAM_SOLUB = "abraham_solub";
    public static final String ABSCONSCALE = "absconscale";
    public static final String ABSCONWRL = "absconwrl";
    public static final String ACCC = "accc";
    /**
     * A Java identifier cannot contain a hyphen, so the constant name uses an underscore where the
     * value has a hyphen, as in "acetonitrile-acid". The name therefore does not tell you which
     * separator the text uses. Always check the literal before comparing it with input text,
     * because String.equals treats "-" and "_" as different characters.
     */
    public static final String ACETONITRILE_ACID = "acetonitrile-acid";
    public static final String ACETONITRILE_BASE = "acetonitrile-base";
    public static final String AHBSET = "ahbset";
    public static final String ALL = "all";
    public static final String ALPHA = "alpha";
    public static final String AMAX = "amax";
    public static final String AMINO = "amino";
    public static final String AMINO_CORR = "amino_corr";
    public static final String ANIONS = "anions";
    public static final String AUTOC = "autoc";
    public static final String AUTODEL = "autodel";
    public static final String AVSALTMU = "avsaltmu";
    public static final String AWPS = "awps";
    /**
     * Every separator in this value is a hyphen, unlike most multi-word keys here, which use
     * underscores; "azeo-iter-thresh" would not equal "azeo_iter_thresh".
     */
    public static final String AZEO_ITER_THRESH = "azeo-iter-thresh";
    public static final String BHBVDWSET = "bhbvdwset";
    public static final String BINARY = "binary";
    public static final String BVDWSET = "bvdwset";
    public static final String C = "c";
    public static final String C0HBSET = "c0hbset";
    public static final String C1HBSET = "c1hbset";
    public static final String CAL = "cal";
    public static final String CALC = "calc";
    /**
     * The value "cas-rn" uses a hyphen. It is also the first entry of VAP_KEYS, so changing this
     * literal changes that array's first element as well.
     */
    public static final String CAS_RN = "cas-rn";
    public static final String CATIONS = "cations";
    public static final String CDIR = "cdir";
    public static final String CEND = "cend";
    public static final String CENTERSIG2 = "centersig2";
    public static final String CENTERSIG4 = "centersig4";
    public static final String CF1 = "cf1";
    public static final String CF2 = "cf2";
    public static final String CG = "cg";
    public static final String CGRID = "cgrid";
    public static final String CH = "ch";
    public static final String CHARGE_CONTACT = "charge_contact";
    public static final String CHBSET = "chbset";
    public static final String CL1 = "cl1";
    public static final String CL2 = "cl2";
    public static final String CM = "cm";
    public static final String CMET = "cmet";
    public static final String CMFQSET = "cmfqset";
    public static final String CMFSET = "cmfset";
    public static final String COMBI = "combi";
    public static final String COMP = "comp";
    public static final String COMP_ACID = "comp_acid";
    public static final String COMP_BASE = "comp_base";
    public static final String CONFWEIGHT = "confweight";
    public static final String CONTACT = "contact";
    public static final String CONV_DX = "conv_dx";
    public static final String COSMOMESO = "cosmomeso";
    public static final String CP = "cp";
    public static final String CR = "cr";
    public static final String CREF = "cref";
    public static final String CRSD = "crsd";
    public static final String CS = "cs";
    public static final String CS1 = "cs1";
    public static final String CS2 = "cs2";
    public static final String CSD0SET = "csd0set";
    public static final String CSDSET = "csdset";
    public static final String CSTART = "cstart";
    public static final String CSTEP = "cstep";
    public static final String CTAB = "ctab";
    public static final String CTD = "ctd";
    public static final String CWRL = "cwrl";
    public static final String C_REF_SOL = "c_ref_sol";
    public static final String C_TARGET = "c_target";
    public static final String DBAS = "dbas";
    public static final String DBCO = "dbco";
    public static final String DBN = "dbn";
    public static final String DCONV = "dconv";
    /**
     * This stem has the variants _estimate, _mix, _mix_si, _salt, _salt_si and _si, and each is a
     * separate string. Only DCPFUS and DCPFUS_SI are listed in VAP_KEYS; the _mix, _salt and
     * _estimate forms are not.
     */
    public static final String DCPFUS = "dcpfus";
    public static final String DCPFUS_ESTIMATE = "dcpfus_estimate";
    public static final String DCPFUS_MIX = "dcpfus_mix";
    public static final String DCPFUS_MIX_SI = "dcpfus_mix_si";
    public static final String DCPFUS_SALT = "dcpfus_salt";
    public static final String DCPFUS_SALT_SI = "dcpfus_salt_si";
    public static final String DCPFUS_SI = "dcpfus_si";
    public static final String DCRIT = "dcrit";
    /**
     * The suffix _brit appears only with this stem and with EXPDENSITY. Here DCRIT, DCRIT_BRIT and
     * DCRIT_SI are three distinct strings, and all three are entries of VAP_KEYS.
     */
    public static final String DCRIT_BRIT = "dcrit_brit";
    public static final String DCRIT_SI = "dcrit_si";
    public static final String DCRS = "dcrs";
    public static final String DEL = "del";
    public static final String DELQA = "delqa";
    public static final String DELSIG = "delsig";
    public static final String DENSITY = "density";
    public static final String DGFMEAN = "dgfmean";
    /**
     * This stem follows the same pattern as DCPFUS, with bare, _mix, _mix_si, _salt, _salt_si and
     * _si forms but no _estimate. Only the bare and _si forms appear in VAP_KEYS.
     */
    public static final String DGFUS = "dgfus";
    public static final String DGFUS_MIX = "dgfus_mix";
    public static final String DGFUS_MIX_SI = "dgfus_mix_si";
    public static final String DGFUS_SALT = "dgfus_salt";
    public static final String DGFUS_SALT_SI = "dgfus_salt_si";
    public static final String DGFUS_SI = "dgfus_si";
    public static final String DHBSET = "dhbset";
    /**
     * Same six-way pattern as DGFUS. Of these, only "dhfus" and "dhfus_si" are entries of
     * VAP_KEYS.
     */
    public static final String DHFUS = "dhfus";
    public static final String DHFUS_MIX = "dhfus_mix";
    public static final String DHFUS_MIX_SI = "dhfus_mix_si";
    public static final String DHFUS_SALT = "dhfus_salt";
    public static final String DHFUS_SALT_SI = "dhfus_salt_si";
    public static final String DHFUS_SI = "dhfus_si";
    public static final String DMSO_ACID = "dmso-acid";
    /**
     * Same six-way pattern as DGFUS and DHFUS. Again only the bare and _si forms are listed in
     * VAP_KEYS.
     */
    public static final String DSFUS = "dsfus";
    public static final String DSFUS_MIX = "dsfus_mix";
    public static final String DSFUS_MIX_SI = "dsfus_mix_si";
    public static final String DSFUS_SALT = "dsfus_salt";
    public static final String DSFUS_SALT_SI = "dsfus_salt_si";
    public static final String DSFUS_SI = "dsfus_si";
    public static final String DVDWSET = "dvdwset";
    public static final String DZF = "dzf";
    public static final String E_GAS_MIN_OFF = "e_gas_min_off";
    public static final String ECFILE = "ecfile";
    public static final String EFILE = "efile";
    public static final String EHFILE = "ehfile";
    public static final String EJFILE = "ejfile";
    public static final String EL_PARAM = "el_param";
    public static final String EL_PARAM_SI = "el_param_si";
    public static final String EN_IEI = "en_iei";
    public static final String EN_IEI_SI = "en_iei_si";
    public static final String EOS = "eos";
    /**
     * This stem and its four suffix forms, _bar, _kpa, _pa and _psia, are five unrelated strings
     * as far as this class goes. Nothing here maps a suffix form back to its stem, and none of the
     * five is in VAP_KEYS.
     */
    public static final String EOS_PRESSURE = "eos_pressure";
    public static final String EOS_PRESSURE_BAR = "eos_pressure_bar";
    public static final String EOS_PRESSURE_KPA = "eos_pressure_kpa";
    public static final String EOS_PRESSURE_PA = "eos_pressure_pa";
    public static final String EOS_PRESSURE_PSIA = "eos_pressure_psia";
    public static final String EOS_TEMP = "eos_temp";
    /**
     * A stem with the suffixes _c, _f and _k; none of these four is in VAP_KEYS. The same three
     * suffixes recur on several other stems below, but not every stem that carries one carries all
     * three.
     */
    public static final String EOS_TEMP_C = "eos_temp_c";
    public static final String EOS_TEMP_F = "eos_temp_f";
    public static final String EOS_TEMP_K = "eos_temp_k";
    public static final String EPSILON = "epsilon";
    public static final String EQ_PHASES = "eq_phases";
    /**
     * Together with EQMC, EQMH, EQMJ and EQMV, this forms a bare key plus four forms ending in c,
     * h, j and v. The same five-way pattern repeats for EZP and, under "prod_" and "react_"
     * prefixes, for eqm, gsol, hvap and zpe. All five EQM forms are in VAP_KEYS.
     */
    public static final String EQM = "eqm";
    public static final String EQMC = "eqmc";
    public static final String EQMH = "eqmh";
    public static final String EQMJ = "eqmj";
    public static final String EQMV = "eqmv";
    public static final String ESISET = "esiset";
    public static final String ETASET = "etaset";
    public static final String ETHER = "ether";
    public static final String EXPDENSITY = "expdensity";
    public static final String EXPDENSITY_BRIT = "expdensity_brit";
    public static final String EXPDENSITY_SI = "expdensity_si";
    public static final String EXPMOLVOL = "expmolvol";
    public static final String EXPMOLVOL_SI = "expmolvol_si";
    public static final String EXPMW = "expmw";
    /**
     * The EZP group uses the same bare/c/h/j/v pattern as EQM. All five forms are listed in
     * VAP_KEYS.
     */
    public static final String EZP = "ezp";
    public static final String EZPC = "ezpc";
    public static final String EZPH = "ezph";
    public static final String EZPJ = "ezpj";
    public static final String EZPV = "ezpv";
    public static final String FDIR = "fdir";
    public static final String FIT = "fit";
    public static final String FLASH_INERT = "flash_inert";
    public static final String FLASH_NINERT = "flash_ninert";
    /**
     * The FLASH_PSAT group pairs the bare key with _bar, _kpa, _pa and _psia forms, and all five
     * are in VAP_KEYS. Of the other flash keys, only the FLASH_TEMP group is also listed there.
     */
    public static final String FLASH_PSAT = "flash_psat";
    public static final String FLASH_PSAT_BAR = "flash_psat_bar";
    public static final String FLASH_PSAT_KPA = "flash_psat_kpa";
    public static final String FLASH_PSAT_PA = "flash_psat_pa";
    public static final String FLASH_PSAT_PSIA = "flash_psat_psia";
    /**
     * All four FLASH_TEMP forms (bare, _c, _f, _k) appear in VAP_KEYS. The FLASH_TFLAME group on
     * the following lines has the same suffix set but is not listed there.
     */
    public static final String FLASH_TEMP = "flash_temp";
    public static final String FLASH_TEMP_C = "flash_temp_c";
    public static final String FLASH_TEMP_F = "flash_temp_f";
    public static final String FLASH_TEMP_K = "flash_temp_k";
    public static final String FLASH_TFLAME = "flash_tflame";
    public static final String FLASH_TFLAME_C = "flash_tflame_c";
    public static final String FLASH_TFLAME_F = "flash_tflame_f";
    public static final String FLASH_TFLAME_K = "flash_tflame_k";
    public static final String FLASHPOINT = "flashpoint";
    public static final String FLASHPOINT_PARAM = "flashpoint_param";
    public static final String FLAT_GAS = "flat_gas";
    public static final String FLATD = "flatd";
    public static final String FLATM2 = "flatm2";
    public static final String FLATSURF = "flatsurf";
    public static final String FORCE_QSPR = "force_qspr";
    public static final String FREEVOL = "freevol";
    public static final String FREEVOL_SI = "freevol_si";
    public static final String FWRL = "fwrl";
    public static final String GAMMA = "gamma";
    public static final String GASEOUS = "gaseous";
    public static final String GCAR = "gcar";
    public static final String GLIQ_EX = "gliq_ex";
    public static final String GML2 = "gml2";
    public static final String GMOL = "gmol";
    public static final String GPDB = "gpdb";
    public static final String GRAD = "grad";
    public static final String GRAD_2POINT = "grad_2point";
    public static final String GSDF = "gsdf";
    public static final String GSOLV = "gsolv";
    public static final String GVDWSET = "gvdwset";
    public static final String GXYZ = "gxyz";
    public static final String H_PARTIAL = "h_partial";
    public static final String HBVIS = "hbvis";
    public static final String HE_SPLIT = "he_split";
    public static final String HENRY = "henry";
    public static final String HEPTANE_ACID = "heptane-acid";
    public static final String HTCORR_PARAM = "htcorr_param";
    public static final String IFT = "ift";
    public static final String IGNORE_CHARGE = "ignore_charge";
    public static final String IL = "il";
    public static final String IL_N = "il_n";
    public static final String IL_SCREENING = "il_screening";
    public static final String ILPHASE = "ilphase";
    public static final String INTPRF = "intprf";
    public static final String INTPRF_SI = "intprf_si";
    public static final String ISOBAR = "isobar";
    /**
     * Same _bar, _kpa, _pa, _psia pattern as EOS_PRESSURE; none of the ISOBAR forms is in
     * VAP_KEYS.
     */
    public static final String ISOBAR_BAR = "isobar_bar";
    public static final String ISOBAR_KPA = "isobar_kpa";
    public static final String ISOBAR_PA = "isobar_pa";
    public static final String ISOBAR_PSIA = "isobar_psia";
    public static final String ISPOLYMER = "ispolymer";
    public static final String ITERATIVE = "iterative";
    public static final String K_ACTIVITY = "k_activity";
    public static final String KIJ = "kij";
    public static final String LDIR = "ldir";
    public static final String LICENSE = "license";
    public static final String LIQ_EX = "liq_ex";
    public static final String LIQUID = "liquid";
    public static final String LIST = "list";
    public static final String LLE = "lle";
    public static final String LLE_NEW = "lle_new";
    public static final String LLE_OPT = "lle_opt";
    public static final String LLE_TSTEP = "lle_tstep";
    public static final String LLE_TTHRESH = "lle_tthresh";
    public static final String LOGH = "logh";
    public static final String LOGP = "logp";
    public static final String LOGP_AMINE_CORR = "logp_amine_corr";
    public static final String LOGPVAP = "logpvap";
    public static final String LONG = "long";
    public static final String LSOLOUT_MOLL = "lsolout_moll";
    public static final String LSOLOUT_GL = "lsolout_gl";
    public static final String LSOLOUT_GL_SOLVENT = "lsolout_gl_solvent";
    public static final String LXMX = "lxmx";
    public static final String MAP_COLUMN = "map_column";
    /**
     * "max_iter", "max_iterations" and "maxiter" are three different strings, held in MAX_ITER,
     * MAX_ITERATIONS and MAXITER. Swapping one constant for another changes which text a
     * comparison accepts, even though the names look alike.
     */
    public static final String MAX_ITER = "max_iter";
    public static final String MAX_ITERATIONS = "max_iterations";
    public static final String MAXDEPTH = "maxdepth";
    public static final String MAXITER = "maxiter";
    public static final String MAXITER_DX = "maxiter_dx";
    public static final String MAXITER_FLASH = "maxiter_flash";
    /**
     * The MAXITER_* names all use an underscore, but the values differ: "maxiter_dx" and
     * "maxiter_flash" keep the underscore, while "maxiter-azeo" and "maxiter-sle" use a hyphen.
     */
    public static final String MAXITER_AZEO = "maxiter-azeo";
    public static final String MAXITER_SLE = "maxiter-sle";
    public static final String MAXSTEP_DX = "maxstep_dx";
    public static final String MCLS = "mcls";
    public static final String MCSE = "mcse";
    public static final String MDIR = "mdir";
    public static final String MHV1 = "mhv1";
    public static final String MIC1 = "mic1";
    public static final String MIC2 = "mic2";
    public static final String MICELLE = "micelle";
    public static final String MICSC = "micsc";
    public static final String MIMIC = "mimic";
    public static final String MIXED_SOLID = "mixed_solid";
    public static final String MIXPHASE = "mixphase";
    public static final String MR = "mr";
    public static final String MULTINARY = "multinary";
    public static final String MUSYM = "musym";
    public static final String MXCONV = "mxconv";
    public static final String N0 = "n0";
    public static final String N2 = "n2";
    public static final String NAMCONT = "namcont";
    public static final String NAMWRL = "namwrl";
    public static final String NANIONS = "nanions";
    public static final String NATM = "natm";
    public static final String NBINARY = "nbinary";
    public static final String NCHB = "nchb";
    public static final String NCATIONS = "ncations";
    public static final String NCOMBI = "ncombi";
    public static final String NCONDIS = "ncondis";
    public static final String NCONTACT = "ncontact";
    public static final String NDGF = "ndgf";
    public static final String NFLASHPOINT = "nflashpoint";
    public static final String NFLATSURF = "nflatsurf";
    public static final String NGAMMA = "ngamma";
    public static final String NGRID_SLESOL = "ngrid_slesol";
    public static final String NHENRY = "nhenry";
    public static final String NIL = "nil";
    public static final String NLOGP = "nlogp";
    public static final String NNMET = "nnmet";
    public static final String NO_VRMLROT = "no_vrmlrot";
    public static final String NOAMIN = "noamin";
    public static final String NOAPTAB = "noaptab";
    public static final String NOCOMPW = "nocompw";
    public static final String NOHB = "nohb";
    public static final String NOITERMIX = "noitermix";
    public static final String NOMIX = "nomix";
    public static final String NOPT = "nopt";
    public static final String NORI = "nori";
    public static final String NOSYM = "nosym";
    public static final String NOTEMPTY = "notempty";
    public static final String NOTHB = "nothb";
    public static final String NOTVDW = "notvdw";
    public static final String NOVDW = "novdw";
    public static final String NPAIR = "npair";
    public static final String NPHC = "nphc";
    public static final String NPKA = "npka";
    public static final String NPPA = "nppa";
    public static final String NPROD = "nprod";
    public static final String NPURE = "npure";
    public static final String NREACT = "nreact";
    public static final String NREACTION = "nreaction";
    public static final String NRTL = "nrtl";
    public static final String NRTL2 = "nrtl2";
    public static final String NSALT = "nsalt";
    public static final String NSIMILARITY = "nsimilarity";
    public static final String NSIMPOT = "nsimpot";
    public static final String NSMS = "nsms";
    public static final String NSOLUB = "nsolub";
    public static final String NSOLUTE = "nsolute";
    public static final String NSOLUTE2 = "nsolute2";
    public static final String NSOLVENT = "nsolvent";
    public static final String NTCONDIS = "ntcondis";
    public static final String NTERNARY = "nternary";
    public static final String NTOT = "ntot";
    public static final String NTRL_ALPHA = "ntrl_alpha";
    public static final String NUM_GRAD = "num_grad";
    public static final String NUMGRAD_DT = "numgrad_dt";
    public static final String NUMGRAD_DX = "numgrad_dx";
    public static final String NX_PURE = "nx_pure";
    public static final String OCLP = "oclp";
    public static final String ODIR = "odir";
    public static final String OFF = "off";
    public static final String OFOR = "ofor";
    public static final String OHBCMI = "ohbcmi";
    public static final String OMRSET = "omrset";
    public static final String OPT = "opt";
    public static final String OPT_EUTECTIC = "opt_eutectic";
    public static final String OPT_LCST = "opt_lcst";
    public static final String OPT_LOOP = "opt_loop";
    public static final String OPT_MIN = "opt_min";
    public static final String OPT_WSOLUB = "opt_wsolub";
    public static final String OPT_UCST = "opt_ucst";
    public static final String PAIR = "pair";
    public static final String PCCP = "pccp";
    public static final String PCRIT = "pcrit";
    public static final String PCRIT_BAR = "pcrit_bar";
    public static final String PCRIT_KPA = "pcrit_kpa";
    public static final String PCRIT_PA = "pcrit_pa";
    /**
     * Though the PCRIT, _bar, _kpa, _pa and _psia forms are entries of VAP_KEYS, "pcrit_param" is
     * not. The same holds for TCRIT_PARAM and VCRIT_PARAM.
     */
    public static final String PCRIT_PARAM = "pcrit_param";
    public static final String PCRIT_PSIA = "pcrit_psia";
    public static final String PDBU = "pdbu";
    public static final String PDIR = "pdir";
    public static final String PERMEABILITY = "permeability";
    public static final String PH = "ph";
    /**
     * "pk_acid" and "pk_base" differ from "pkacid" and "pkbase" in PKACID and PKBASE, and from
     * "pka" in PKA. Only PK_ACID and PK_BASE are listed in VAP_KEYS.
     */
    public static final String PK_ACID = "pk_acid";
    public static final String PK_BASE = "pk_base";
    public static final String PKA = "pka";
    public static final String PKACID = "pkacid";
    public static final String PKALFER = "pkalfer";
    public static final String PKALFER_SI = "pkalfer_si";
    public static final String PKBASE = "pkbase";
    public static final String PKBHX = "pkbhx";
    public static final String PLEX_FILE = "plex_file";
    public static final String POLYPREP = "polyprep";
    public static final String POTSIZE = "potsize";
    public static final String PR = "pr";
    public static final String PR_ALLMOM = "pr_allmom";
    public static final String PR_C = "pr_c";
    public static final String PR_H2O_SCAL = "pr_h2o_scal";
    public static final String PR_ILTERN = "pr_iltern";
    public static final String PR_K = "pr_k";
    public static final String PR_MESO_DELTAA = "pr_meso_deltaa";
    public static final String PR_MOM = "pr_mom";
    public static final String PR_MU = "pr_mu";
    public static final String PR_NI = "pr_ni";
    public static final String PR_PP = "pr_pp";
    public static final String PR_Q = "pr_q";
    public static final String PR_RS = "pr_rs";
    public static final String PR_STERIC = "pr_steric";
    public static final String PR_W = "pr_w";
    public static final String PR_WGHT = "pr_wght";
    public static final String PR_X = "pr_x";
    public static final String PR_XK = "pr_xk";
    public static final String PREF = "pref";
    public static final String PREF_BAR = "pref_bar";
    public static final String PREF_KPA = "pref_kpa";
    public static final String PREF_PA = "pref_pa";
    public static final String PREF_PSIA = "pref_psia";
    /**
     * "prefkpa" has no separator and so is a different string from PREF_KPA's "pref_kpa". Only the
     * underscore form is an entry of VAP_KEYS.
     */
    public static final String PREFKPA = "prefkpa";
    public static final String PRESSURE = "pressure";
    public static final String PRESSURE_BAR = "pressure_bar";
    public static final String PRESSURE_KPA = "pressure_kpa";
    public static final String PRESSURE_PA = "pressure_pa";
    public static final String PRESSURE_PSIA = "pressure_psia";
    public static final String PRI1 = "pri1";
    public static final String PRI2 = "pri2";
    public static final String PRIH = "prih";
    public static final String PRINT_ELEM = "print_elem";
    public static final String PRINT_VOL_C = "print_vol_c";
    public static final String PRINTDEBUG = "printdebug";
    /**
     * Each PROD_ key is the text "prod_" followed by the matching bare-style key: eqm, gsol, hvap
     * and zpe, each in bare, c, h, j and v forms, plus "prod_n". The REACT_ group further below
     * mirrors this list with the prefix "react_". None of the PROD_ or REACT_ keys is in VAP_KEYS.
     */
    public static final String PROD = "prod";
    public static final String PROD_EQM = "prod_eqm";
    public static final String PROD_EQMC = "prod_eqmc";
    public static final String PROD_EQMH = "prod_eqmh";
    public static final String PROD_EQMJ = "prod_eqmj";
    public static final String PROD_EQMV = "prod_eqmv";
    public static final String PROD_GSOL = "prod_gsol";
    public static final String PROD_GSOLC = "prod_gsolc";
    public static final String PROD_GSOLH = "prod_gsolh";
    public static final String PROD_GSOLJ = "prod_gsolj";
    public static final String PROD_GSOLV = "prod_gsolv";
    public static final String PROD_HVAP = "prod_hvap";
    public static final String PROD_HVAPC = "prod_hvapc";
    public static final String PROD_HVAPH = "prod_hvaph";
    public static final String PROD_HVAPJ = "prod_hvapj";
    public static final String PROD_HVAPV = "prod_hvapv";
    public static final String PROD_N = "prod_n";
    public static final String PROD_ZPE = "prod_zpe";
    public static final String PROD_ZPEC = "prod_zpec";
    public static final String PROD_ZPEH = "prod_zpeh";
    public static final String PROD_ZPEJ = "prod_zpej";
    public static final String PROD_ZPEV = "prod_zpev";
    public static final String PROPQSPR = "propqspr";
    public static final String PROPQSPR_SI = "propqspr_si";
    public static final String PTHRESH = "pthresh";
    public static final String PURE = "pure";
    public static final String PVAC = "pvac";
    public static final String PVAP = "pvap";
    public static final String PVAP_SI = "pvap_si";
    public static final String PWRL = "pwrl";
    public static final String PZERO = "pzero";
    public static final String PZWI = "pzwi";
    public static final String QEND = "qend";
    public static final String QGRID = "qgrid";
    public static final String QSPR = "qspr";
    public static final String QSPR_DENS = "qspr_dens";
    public static final String QSPR_DENS_SI = "qspr_dens_si";
    public static final String QSPR_SI = "qspr_si";
    public static final String QSPR_VISC = "qspr_visc";
    public static final String QSPR_VISC_SI = "qspr_visc_si";
    public static final String QSTART = "qstart";
    public static final String QSTEP = "qstep";
    public static final String R11 = "r11";
    public static final String R12 = "r12";
    public static final String RAV1 = "rav1";
    public static final String RDC1SET = "rdc1set";
    public static final String RDC2SET = "rdc2set";
    public static final String RDEG = "rdeg";
    /**
     * Mirrors the PROD_ group key for key: each value here equals the PROD_ counterpart with
     * "prod_" replaced by "react_". For example, REACT_HVAPJ is "react_hvapj" where PROD_HVAPJ is
     * "prod_hvapj".
     */
    public static final String REACT = "react";
    public static final String REACT_EQM = "react_eqm";
    public static final String REACT_EQMC = "react_eqmc";
    public static final String REACT_EQMH = "react_eqmh";
    public static final String REACT_EQMJ = "react_eqmj";
    public static final String REACT_EQMV = "react_eqmv";
    public static final String REACT_GSOL = "react_gsol";
    public static final String REACT_GSOLC = "react_gsolc";
    public static final String REACT_GSOLH = "react_gsolh";
    public static final String REACT_GSOLJ = "react_gsolj";
    public static final String REACT_GSOLV = "react_gsolv";
    public static final String REACT_HVAP = "react_hvap";
    public static final String REACT_HVAPC = "react_hvapc";
    public static final String REACT_HVAPH = "react_hvaph";
    public static final String REACT_HVAPJ = "react_hvapj";
    public static final String REACT_HVAPV = "react_hvapv";
    public static final String REACT_N = "react_n";
    public static final String REACT_ZPE = "react_zpe";
    public static final String REACT_ZPEC = "react_zpec";
    public static final String REACT_ZPEH = "react_zpeh";
    public static final String REACT_ZPEJ = "react_zpej";
    public static final String REACT_ZPEV = "react_zpev";
    public static final String REACTION = "reaction";
    /**
     * Unlike every other key, this value ends in an underscore. "ref_sol_" is exactly the shared
     * prefix of the REF_SOL_C through REF_SOL_X_LOG10 values; for example,
     * "ref_sol_gg_solvent".startsWith("ref_sol_") is true. It is not a prefix of C_REF_SOL,
     * T_REF_SOL or X_REF_SOL, whose values put "ref_sol" after another letter.
     */
    public static final String REF_SOL = "ref_sol_";
    public static final String REF_SOL_C = "ref_sol_c";
    public static final String REF_SOL_G = "ref_sol_g";
    public static final String REF_SOL_GG = "ref_sol_gg";
    public static final String REF_SOL_GG_SOLVENT = "ref_sol_gg_solvent";
    public static final String REF_SOL_GL = "ref_sol_gl";
    public static final String REF_SOL_GL_SOLVENT = "ref_sol_gl_solvent";
    public static final String REF_SOL_L = "ref_sol_l";
    public static final String REF_SOL_M = "ref_sol_m";
    public static final String REF_SOL_MOLL = "ref_sol_moll";
    public static final String REF_SOL_S = "ref_sol_s";
    public static final String REF_SOL_X = "ref_sol_x";
    public static final String REF_SOL_X_LOG10 = "ref_sol_x_log10";
    public static final String RELATIVE = "relative";
    public static final String RELCONSCALE = "relconscale";
    public static final String REN2015 = "ren2015";
    public static final String RENORM = "renorm";
    public static final String RMIC = "rmic";
    public static final String RN = "rn";
    public static final String S0HBSET = "s0hbset";
    public static final String S1HBSET = "s1hbset";
    public static final String SALT = "salt";
    public static final String SALT_N = "salt_n";
    public static final String SALT_PHASE = "salt_phase";
    public static final String SATM = "satm";
    public static final String SC_AREA = "sc_area";
    public static final String SCALH2O = "scalh2o";
    public static final String SCHB = "schb";
    public static final String SCO2WRL = "sco2wrl";
    public static final String SCPR = "scpr";
    public static final String SCREEN = "screen";
    public static final String SCREENING = "screening";
    /**
     * "screen" is a prefix of both "screening" and "screen_off", so a startsWith test with SCREEN
     * would also accept SCREENING and SCREEN_OFF. Only String.equals tells the three apart.
     */
    public static final String SCREEN_OFF = "screen_off";
    public static final String SEARCH_AZEOTROPE = "search-azeotrope";
    public static final String SEGMENT_CONTACT = "segment_contact";
    public static final String SELFCONTAINED_SOLID = "selfcontained_solid";
    public static final String SH2O = "sh2o";
    public static final String SHBSET = "shbset";
    public static final String SHOW_HOLES = "show_holes";
    public static final String SHOWACCDON = "showaccdon";
    public static final String SIGHBCORRSET = "sighbcorrset";
    public static final String SIGMA_CONTACT = "sigma_contact";
    public static final String SIGMINHBSET = "sigminhbset";
    public static final String SIMILARITY = "similarity";
    public static final String SIMPOT = "simpot";
    public static final String SIMPOT_W = "simpot_w";
    public static final String SINGLE = "single";
    public static final String SLE = "sle";
    public static final String SLE_ITER_THRESH = "sle-iter-thresh";
    public static final String SLESOL = "slesol";
    public static final String SMC = "smc";
    public static final String SMOM = "smom";
    public static final String SMOMC = "smomc";
    public static final String SMS = "sms";
    public static final String SMS_A = "sms_a";
    public static final String SMS_B = "sms_b";
    public static final String SMS_C = "sms_c";
    public static final String SMS_D = "sms_d";
    public static final String SOLGAS = "solgas";
    public static final String SOLGAS_BAR = "solgas_bar";
    public static final String SOLGAS_KPA = "solgas_kpa";
    public static final String SOLGAS_PA = "solgas_pa";
    public static final String SOLGAS_PSIA = "solgas_psia";
    public static final String SOLID = "solid";
    public static final String SOLIDSURFACE = "solidsurface";
    public static final String SOLQSPR = "solqspr";
    public static final String SOLQSPR_SI = "solqspr_si";
    public static final String SOLUB = "solub";
    public static final String SOLUTE = "solute";
    public static final String SOLUTE2 = "solute2";
    public static final String SOLVDENS = "solvdens";
    public static final String SOLVENT = "solvent";
    public static final String SPHCATION = "sphcation";
    public static final String SPOT = "spot";
    public static final String SPOTC = "spotc";
    public static final String SPRF = "sprf";
    public static final String SPRFC = "sprfc";
    public static final String SRK = "srk";
    public static final String SSC_ANG = "ssc_ang";
    public static final String SSC_IONS = "ssc_ions";
    public static final String SSC_NAME = "ssc_name";
    public static final String SSC_PROBABILITY = "ssc_probability";
    public static final String SSC_STRENGTH = "ssc_strength";
    public static final String SSC_WEAK = "ssc_weak";
    public static final String STEP_GRAD = "step_grad";
    public static final String STEP_X = "step_x";
    public static final String SWIPHI = "swiphi";
    public static final String SWRL = "swrl";
    public static final String SYMCSET = "symcset";
    public static final String SYMGSET = "symgset";
    public static final String TAB_PER_ATOM = "tab_per_atom";
    public static final String TARGET = "target";
    /**
     * The TBOIL stem has _c, _f and _k forms like TCRIT and TMELT. Of the four, only the bare
     * "tboil" appears in VAP_KEYS.
     */
    public static final String TBOIL = "tboil";
    public static final String TBOIL_C = "tboil_c";
    public static final String TBOIL_F = "tboil_f";
    public static final String TBOIL_K = "tboil_k";
    public static final String TC = "tc";
    public static final String TC2 = "tc2";
    public static final String TCRIT = "tcrit";
    public static final String TCRIT_C = "tcrit_c";
    public static final String TCRIT_F = "tcrit_f";
    public static final String TCRIT_K = "tcrit_k";
    /**
     * "tcrit_param" is not an entry of VAP_KEYS, while "tcrit" and its _c, _f and _k forms are.
     */
    public static final String TCRIT_PARAM = "tcrit_param";
    public static final String TERNARY = "ternary";
    public static final String TETSET = "tetset";
    public static final String TF = "tf";
    public static final String TF2 = "tf2";
    public static final String THF_BASE = "thf-base";
    public static final String THRESH_PFLASH = "thresh_pflash";
    public static final String THRESH_PP = "thresh_pp";
    public static final String THRESH_PVAP = "thresh_pvap";
    public static final String THRESH_PVAP_SI = "thresh_pvap_si";
    public static final String THRESHOLD = "threshold";
    public static final String TK = "tk";
    public static final String TK2 = "tk2";
    public static final String TMELT = "tmelt";
    public static final String TMELT_C = "tmelt_c";
    public static final String TMELT_F = "tmelt_f";
    public static final String TMELT_K = "tmelt_k";
    /**
     * The TMELT_MIX stem has only _c and _k forms, with no _f, and TMELT_SALT adds an _si form. A
     * loop that builds suffix names from a stem would therefore produce strings that no constant
     * here holds.
     */
    public static final String TMELT_MIX = "tmelt_mix";
    public static final String TMELT_MIX_C = "tmelt_mix_c";
    public static final String TMELT_MIX_K = "tmelt_mix_k";
    public static final String TMELT_SALT = "tmelt_salt";
    public static final String TMELT_SALT_C = "tmelt_salt_c";
    public static final String TMELT_SALT_K = "tmelt_salt_k";
    public static final String TMELT_SALT_SI = "tmelt_salt_si";
    public static final String TORSET = "torset";
    public static final String TPVMAX = "tpvmax";
    public static final String TPVMAX_C = "tpvmax_c";
    public static final String TPVMAX_F = "tpvmax_f";
    public static final String TPVMAX_K = "tpvmax_k";
    public static final String TPVMIN = "tpvmin";
    public static final String TPVMIN_C = "tpvmin_c";
    public static final String TPVMIN_F = "tpvmin_f";
    public static final String TPVMIN_K = "tpvmin_k";
    public static final String TREF = "tref";
    public static final String TREF_C = "tref_c";
    public static final String TREF_F = "tref_f";
    public static final String TREF_K = "tref_k";
    /**
     * "t_ref_sol" and its forms are separate from "tref" and its forms; only the TREF group is in
     * VAP_KEYS.
     */
    public static final String T_REF_SOL = "t_ref_sol";
    public static final String T_REF_SOL_C = "t_ref_sol_c";
    public static final String T_REF_SOL_F = "t_ref_sol_f";
    public static final String T_REF_SOL_K = "t_ref_sol_k";
    public static final String TRUST_DX = "trust_dx";
    public static final String TSISET = "tsiset";
    public static final String TSTEP = "tstep";
    public static final String TSTEPSIZE = "tstepsize";
    /**
     * TSTEPSIZE_F is the one suffix form of its stem; there is no _c or _k counterpart.
     */
    public static final String TSTEPSIZE_F = "tstepsize_f";
    public static final String UNIQUAC = "uniquac";
    public static final String UNIQUAC_Q1 = "uniquac_q1";
    public static final String UNIQUAC_Q2 = "uniquac_q2";
    /**
     * Of the UNIQUAC keys, only "uniquac_qi" and "uniquac_ri" are entries of VAP_KEYS. The _q1,
     * _q2, _r1 and _r2 forms and the numbered uniquac keys are not.
     */
    public static final String UNIQUAC_QI = "uniquac_qi";
    public static final String UNIQUAC_R1 = "uniquac_r1";
    public static final String UNIQUAC_R2 = "uniquac_r2";
    public static final String UNIQUAC_RI = "uniquac_ri";
    public static final String UNIQUAC2 = "uniquac2";
    public static final String UNIQUAC4 = "uniquac4";
    public static final String UNIQUAC6 = "uniquac6";
    public static final String UNIQUAC8 = "uniquac8";
    public static final String UNIT = "unit";
    public static final String UNORMW = "unormw";
    public static final String UNPC = "unpc";
    public static final String UQME = "uqme";
    public static final String UQMG = "uqmg";
    public static final String USE_HH = "use_hh";
    public static final String USE_PREF = "use_pref";
    public static final String USE_PREF_BAR = "use_pref_bar";
    public static final String USE_PREF_KPA = "use_pref_kpa";
    public static final String USE_PREF_PA = "use_pref_pa";
    public static final String USE_PREF_PSIA = "use_pref_psia";
    public static final String USE_PVAPT = "use_pvapt";
    public static final String USE_TBOIL = "use_tboil";
    public static final String USE_TREF = "use_tref";
    public static final String USE_TREF_C = "use_tref_c";
    public static final String USE_TREF_F = "use_tref_f";
    public static final String USE_TREF_K = "use_tref_k";
    public static final String USEC = "usec";
    public static final String VCRIT = "vcrit";
    /**
     * VCRIT and VCRIT_SI are in VAP_KEYS; "vcrit_param" is not.
     */
    public static final String VCRIT_PARAM = "vcrit_param";
    public static final String VCRIT_SI = "vcrit_si";
    public static final String VDW = "vdw";
    public static final String VDWSET = "vdwset";
    public static final String VISCOSITY = "viscosity";
    public static final String VMOL = "vmol";
    public static final String VOLUME = "volume";
    public static final String VPANT = "vpant";
    /**
     * Each VP stem (vpant, vpant1, vpexp, vpinp, vpkant, vpkant1, vpkexp, vptcant, vpwag) comes as
     * a bare key plus _bar, _kpa, _pa and _psia forms, and all five forms of every one of these
     * stems are entries of VAP_KEYS. VPFILE is the one VP key outside that pattern and outside the
     * array.
     */
    public static final String VPANT_BAR = "vpant_bar";
    public static final String VPANT_KPA = "vpant_kpa";
    public static final String VPANT_PA = "vpant_pa";
    public static final String VPANT_PSIA = "vpant_psia";
    public static final String VPANT1 = "vpant1";
    public static final String VPANT1_BAR = "vpant1_bar";
    public static final String VPANT1_KPA = "vpant1_kpa";
    public static final String VPANT1_PA = "vpant1_pa";
    public static final String VPANT1_PSIA = "vpant1_psia";
    public static final String VPEXP = "vpexp";
    public static final String VPEXP_BAR = "vpexp_bar";
    public static final String VPEXP_KPA = "vpexp_kpa";
    public static final String VPEXP_PA = "vpexp_pa";
    public static final String VPEXP_PSIA = "vpexp_psia";
    public static final String VPFILE = "vpfile";
    public static final String VPINP = "vpinp";
    public static final String VPINP_BAR = "vpinp_bar";
    public static final String VPINP_KPA = "vpinp_kpa";
    public static final String VPINP_PA = "vpinp_pa";
    public static final String VPINP_PSIA = "vpinp_psia";
    public static final String VPKANT = "vpkant";
    public static final String VPKANT_BAR = "vpkant_bar";
    public static final String VPKANT_KPA = "vpkant_kpa";
    public static final String VPKANT_PA = "vpkant_pa";
    public static final String VPKANT_PSIA = "vpkant_psia";
    public static final String VPKANT1 = "vpkant1";
    public static final String VPKANT1_BAR = "vpkant1_bar";
    public static final String VPKANT1_KPA = "vpkant1_kpa";
    public static final String VPKANT1_PA = "vpkant1_pa";
    public static final String VPKANT1_PSIA = "vpkant1_psia";
    public static final String VPKEXP = "vpkexp";
    public static final String VPKEXP_BAR = "vpkexp_bar";
    public static final String VPKEXP_KPA = "vpkexp_kpa";
    public static final String VPKEXP_PA = "vpkexp_pa";
    public static final String VPKEXP_PSIA = "vpkexp_psia";
    public static final String VPTCANT = "vptcant";
    public static final String VPTCANT_BAR = "vptcant_bar";
    public static final String VPTCANT_KPA = "vptcant_kpa";
    public static final String VPTCANT_PA = "vptcant_pa";
    public static final String VPTCANT_PSIA = "vptcant_psia";
    public static final String VPWAG = "vpwag";
    public static final String VPWAG_BAR = "vpwag_bar";
    public static final String VPWAG_KPA = "vpwag_kpa";
    public static final String VPWAG_PA = "vpwag_pa";
    public static final String VPWAG_PSIA = "vpwag_psia";
    public static final String VQ = "vq";
    public static final String VREF = "vref";
    public static final String VRML = "vrml";
    public static final String W0 = "w0";
    public static final String WATER_ACID = "water-acid";
    public static final String WATER_BASE = "water-base";
    public static final String WCAPOUT_GG_IL = "wcapout_gg_il";
    public static final String WCAR = "wcar";
    public static final String WCAS = "wcas";
    public static final String WCCF = "wccf";
    public static final String WCMN = "wcmn";
    public static final String WCOMP = "wcomp";
    public static final String WCONF = "wconf";
    public static final String WCOS = "wcos";
    public static final String WDBN = "wdbn";
    public static final String WDFL = "wdfl";
    public static final String WENER = "wener";
    public static final String WFRACT = "wfract";
    public static final String WGAUSS = "wgauss";
    public static final String WHBSET = "whbset";
    public static final String WILSON = "wilson";
    public static final String WLCONF = "wlconf";
    public static final String WML2 = "wml2";
    public static final String WMOL = "wmol";
    public static final String WONLY = "wonly";
    public static final String WPDB = "wpdb";
    public static final String WRL_MAX = "wrl_max";
    public static final String WRL_MIN = "wrl_min";
    public static final String WRLMAP = "wrlmap";
    public static final String WRLRES = "wrlres";
    public static final String WS = "ws";
    public static final String WSCCF = "wsccf";
    public static final String WSDF = "wsdf";
    public static final String WSOL1 = "wsol1";
    public static final String WSOL2 = "wsol2";
    public static final String WSOLOUT_C = "wsolout_c";
    public static final String WSOLOUT_GG = "wsolout_gg";
    public static final String WSOLOUT_GG_SOLVENT = "wsolout_gg_solvent";
    public static final String WTLN = "wtln";
    public static final String WVDWSET = "wvdwset";
    public static final String WXYZ = "wxyz";
    public static final String X = "x";
    public static final String X_PURE = "x_pure";
    public static final String X_REF_SOL = "x_ref_sol";
    public static final String X_TARGET = "x_target";
    public static final String X1INIT_1 = "x1init_1";
    public static final String X1INIT_2 = "x1init_2";
    public static final String XEND = "xend";
    public static final String XF1 = "xf1";
    public static final String XF2 = "xf2";
    public static final String XG = "xg";
    public static final String XGRID = "xgrid";
    public static final String XGUI = "xgui";
    public static final String XH = "xh";
    public static final String XHBSET = "xhbset";
    public static final String XL1 = "xl1";
    public static final String XL2 = "xl2";
    public static final String XM = "xm";
    public static final String XP = "xp";
    public static final String XR = "xr";
    public static final String XREF = "xref";
    public static final String XS = "xs";
    public static final String XS1 = "xs1";
    public static final String XS2 = "xs2";
    public static final String XSOLOUT_X_LOG10 = "xsolout_x_log10";
    public static final String XSOLOUT_X = "xsolout_x";
    public static final String XSTART = "xstart";
    public static final String XSTEP = "xstep";
    public static final String XSTEP0 = "xstep0";
    public static final String XTHRESH = "xthresh";
    public static final String ZGAS = "zgas";

    /**
     * This is the only constant whose value is written in upper case, and its name starts with
     * VALUE_ rather than repeating its text. String.equals is case-sensitive, so "ELBRO" does not
     * equal "elbro"; a comparison that should ignore case needs equalsIgnoreCase.
     */
    public static final String VALUE_ELBRO = "ELBRO";

    // Compound property keywords, the vapour pressure ones among them
    public static final String[] VAP_KEYS = { CAS_RN, DCPFUS, DCPFUS_SI, DCRIT, DCRIT_BRIT, DCRIT_SI, DGFUS, DGFUS_SI, DHFUS, DHFUS_SI, DSFUS, DSFUS_SI, EPSILON, EQM, EQMC, EQMH, EQMJ, EQMV, EXPDENSITY, EXPDENSITY_BRIT, EXPDENSITY_SI, EXPMOLVOL, EXPMOLVOL_SI, EXPMW, EZP, EZPC, EZPH, EZPJ, EZPV, FLASH_PSAT, FLASH_PSAT_BAR, FLASH_PSAT_KPA, FLASH_PSAT_PA, FLASH_PSAT_PSIA, FLASH_TEMP, FLASH_TEMP_C, FLASH_TEMP_F, FLASH_TEMP_K, FREEVOL, FREEVOL_SI, ISPOLYMER, N2, PCRIT, PCRIT_BAR, PCRIT_KPA, PCRIT_PA, PCRIT_PSIA, PK_ACID, PK_BASE, PREF, PREF_BAR, PREF_KPA, PREF_PA, PREF_PSIA, SOLIDSURFACE, TBOIL, TCRIT, TCRIT_C, TCRIT_F, TCRIT_K, TMELT, TMELT_C, TMELT_F, TMELT_K, TPVMAX, TPVMAX_C, TPVMAX_F, TPVMAX_K, TPVMIN, TPVMIN_C, TPVMIN_F, TPVMIN_K, TREF, TREF_C, TREF_F, TREF_K, UNIQUAC_QI, UNIQUAC_RI, VCRIT, VCRIT_SI, VPANT, VPANT_BAR, VPANT_KPA, VPANT_PA, VPANT_PSIA, VPANT1, VPANT1_BAR, VPANT1_KPA, VPANT1_PA, VPANT1_PSIA, VPEXP, VPEXP_BAR, VPEXP_KPA, VPEXP_PA, VPEXP_PSIA, VPINP, VPINP_BAR, VPINP_KPA, VPINP_PA, VPINP_PSIA, VPKANT, VPKANT_BAR, VPKANT_KPA, VPKANT_PA, VPKANT_PSIA, VPKANT1, VPKANT1_BAR, VPKANT1_KPA, VPKANT1_PA, VPKANT1_PSIA, VPKEXP, VPKEXP_BAR, VPKEXP_KPA, VPKEXP_PA, VPKEXP_PSIA, VPTCANT, VPTCANT_BAR, VPTCANT_KPA, VPTCANT_PA, VPTCANT_PSIA, VPWAG, VPWAG_BAR, VPWAG_KPA, VPWAG_PA, VPWAG_PSIA };
}
