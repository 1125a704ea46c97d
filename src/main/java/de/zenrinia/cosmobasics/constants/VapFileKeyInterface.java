/*
 * Defines the key strings of one data file format as constants in a method-free interface, so an
 * implementing class can use them unqualified. Every value equals its constant name, except
 * CAS_RN. Most keys come in families: a base key followed by variants made of the same stem plus a
 * unit suffix. The suffix set is the same for every base key of a family, with separate sets for
 * pressure, temperature, volume, density and energy units.
 */
package de.zenrinia.cosmobasics.constants;

/**
 * Interface fields are implicitly public, static and final. As String literals they are
 * compile-time constants inlined into every class that uses them, so a changed value takes effect
 * only where those classes are recompiled.
 */
public interface VapFileKeyInterface {

	/**
	 * This is the one key whose value differs from its name: the field uses an underscore and the
	 * string uses a hyphen, so code matching file text must use the value.
	 */
	String CAS_RN = "CAS-RN";

	String COMP = "COMP";

	String COMPRESS = "COMPRESS";

	/**
	 * The fusion keys DCPFUS, DGFUS, DHFUS and DSFUS each have an _SI variant; DCPFUS also has
	 * _ESTIMATE, which is not a unit suffix.
	 */
	String DCPFUS = "DCPFUS";

	String DCPFUS_ESTIMATE = "DCPFUS_ESTIMATE";

	String DCPFUS_SI = "DCPFUS_SI";

	/**
	 * Density family: DCRIT here and the six EXPDENS bases below each take exactly the suffixes
	 * _BRIT, _GL, _GML, _LBMFT3 and _SI.
	 */
	String DCRIT = "DCRIT";

	String DCRIT_BRIT = "DCRIT_BRIT";

	String DCRIT_GL = "DCRIT_GL";

	String DCRIT_GML = "DCRIT_GML";

	String DCRIT_LBMFT3 = "DCRIT_LBMFT3";

	String DCRIT_SI = "DCRIT_SI";

	String DGFUS = "DGFUS";

	String DGFUS_SI = "DGFUS_SI";

	String DHFUS = "DHFUS";

	String DHFUS_SI = "DHFUS_SI";

	String DSFUS = "DSFUS";

	String DSFUS_SI = "DSFUS_SI";

	String EPSILON = "EPSILON";

	String CMET = "CMET";

	/**
	 * Energy family, shared by EQM, EZP, GTHERM and HTHERM. Two suffix styles coexist: a letter
	 * appended directly (C, H, J, V) and an underscore form (_EV, _H, _KCAL, _KJ). EQMH and EQM_H
	 * are therefore distinct keys and must stay separate.
	 */
	String EQM = "EQM";

	String EQMC = "EQMC";

	String EQMH = "EQMH";

	String EQMJ = "EQMJ";

	String EQMV = "EQMV";

	String EQM_EV = "EQM_EV";

	String EQM_H = "EQM_H";

	String EQM_KCAL = "EQM_KCAL";

	String EQM_KJ = "EQM_KJ";

	String EXPDENSDIPPR105 = "EXPDENSDIPPR105";

	String EXPDENSDIPPR105_BRIT = "EXPDENSDIPPR105_BRIT";

	String EXPDENSDIPPR105_GL = "EXPDENSDIPPR105_GL";

	String EXPDENSDIPPR105_GML = "EXPDENSDIPPR105_GML";

	String EXPDENSDIPPR105_LBMFT3 = "EXPDENSDIPPR105_LBMFT3";

	String EXPDENSDIPPR105_SI = "EXPDENSDIPPR105_SI";

	String EXPDENSDIPPR116 = "EXPDENSDIPPR116";

	String EXPDENSDIPPR116_BRIT = "EXPDENSDIPPR116_BRIT";

	String EXPDENSDIPPR116_GL = "EXPDENSDIPPR116_GL";

	String EXPDENSDIPPR116_GML = "EXPDENSDIPPR116_GML";

	String EXPDENSDIPPR116_LBMFT3 = "EXPDENSDIPPR116_LBMFT3";

	String EXPDENSDIPPR116_SI = "EXPDENSDIPPR116_SI";

	String EXPDENSITY = "EXPDENSITY";

	String EXPDENSITY_BRIT = "EXPDENSITY_BRIT";

	String EXPDENSITY_GL = "EXPDENSITY_GL";

	String EXPDENSITY_GML = "EXPDENSITY_GML";

	String EXPDENSITY_LBMFT3 = "EXPDENSITY_LBMFT3";

	String EXPDENSITY_SI = "EXPDENSITY_SI";

	String EXPDENSPAIRS = "EXPDENSPAIRS";

	String EXPDENSPAIRS_BRIT = "EXPDENSPAIRS_BRIT";

	String EXPDENSPAIRS_GL = "EXPDENSPAIRS_GL";

	String EXPDENSPAIRS_GML = "EXPDENSPAIRS_GML";

	String EXPDENSPAIRS_LBMFT3 = "EXPDENSPAIRS_LBMFT3";

	String EXPDENSPAIRS_SI = "EXPDENSPAIRS_SI";

	String EXPDENSPOLY = "EXPDENSPOLY";

	String EXPDENSPOLY_BRIT = "EXPDENSPOLY_BRIT";

	String EXPDENSPOLY_GL = "EXPDENSPOLY_GL";

	String EXPDENSPOLY_GML = "EXPDENSPOLY_GML";

	String EXPDENSPOLY_LBMFT3 = "EXPDENSPOLY_LBMFT3";

	String EXPDENSPOLY_SI = "EXPDENSPOLY_SI";

	/**
	 * Volume family, also used by FREEVOL and VCRIT: _A3, _NM3 and _SI.
	 */
	String EXPMOLVOL = "EXPMOLVOL";

	String EXPMOLVOL_A3 = "EXPMOLVOL_A3";

	String EXPMOLVOL_NM3 = "EXPMOLVOL_NM3";

	String EXPMOLVOL_SI = "EXPMOLVOL_SI";

	/**
	 * Takes the same eight energy variants as EQM above, with EZPH and EZP_H kept as different
	 * keys.
	 */
	String EXPMW = "EXPMW";

	String EZP = "EZP";

	String EZPC = "EZPC";

	String EZPH = "EZPH";

	String EZPJ = "EZPJ";

	String EZPV = "EZPV";

	String EZP_EV = "EZP_EV";

	String EZP_H = "EZP_H";

	String EZP_KCAL = "EZP_KCAL";

	String EZP_KJ = "EZP_KJ";

	/**
	 * Pressure family: FLASH_PSAT, PCRIT, PREF and every VP base key take the same eight suffixes:
	 * _BAR, _KPA, _MBAR, _MPA, _PA, _PSIA, _SI and _TORR.
	 */
	String FLASH_PSAT = "FLASH_PSAT";

	String FLASH_PSAT_BAR = "FLASH_PSAT_BAR";

	String FLASH_PSAT_KPA = "FLASH_PSAT_KPA";

	String FLASH_PSAT_MBAR = "FLASH_PSAT_MBAR";

	String FLASH_PSAT_MPA = "FLASH_PSAT_MPA";

	String FLASH_PSAT_PA = "FLASH_PSAT_PA";

	String FLASH_PSAT_PSIA = "FLASH_PSAT_PSIA";

	String FLASH_PSAT_SI = "FLASH_PSAT_SI";

	String FLASH_PSAT_TORR = "FLASH_PSAT_TORR";

	/**
	 * Temperature family: FLASH_TEMP, TBOIL, TCRIT, TMELT, TPVMAX, TPVMIN and TREF take _C, _F and
	 * _K, with no _SI variant, unlike the pressure, volume and density families.
	 */
	String FLASH_TEMP = "FLASH_TEMP";

	String FLASH_TEMP_C = "FLASH_TEMP_C";

	String FLASH_TEMP_F = "FLASH_TEMP_F";

	String FLASH_TEMP_K = "FLASH_TEMP_K";

	String FREEVOL = "FREEVOL";

	String FREEVOL_A3 = "FREEVOL_A3";

	String FREEVOL_NM3 = "FREEVOL_NM3";

	String FREEVOL_SI = "FREEVOL_SI";

	/**
	 * Same energy variants as EQM; GTHERMH and GTHERM_H are separate keys.
	 */
	String GTHERM = "GTHERM";

	String GTHERMC = "GTHERMC";

	String GTHERMH = "GTHERMH";

	String GTHERMJ = "GTHERMJ";

	String GTHERMV = "GTHERMV";

	String GTHERM_EV = "GTHERM_EV";

	String GTHERM_H = "GTHERM_H";

	String GTHERM_KCAL = "GTHERM_KCAL";

	String GTHERM_KJ = "GTHERM_KJ";

	String HTHERM = "HTHERM";

	String HTHERMC = "HTHERMC";

	String HTHERMH = "HTHERMH";

	String HTHERMJ = "HTHERMJ";

	String HTHERMV = "HTHERMV";

	String HTHERM_EV = "HTHERM_EV";

	String HTHERM_H = "HTHERM_H";

	String HTHERM_KCAL = "HTHERM_KCAL";

	String HTHERM_KJ = "HTHERM_KJ";

	String ISPOLYMER = "ISPOLYMER";

	String N2 = "N2";

	String OMEGACRIT = "OMEGACRIT";

	/**
	 * PCRIT and PREF below follow the pressure suffix set listed at FLASH_PSAT.
	 */
	String PCRIT = "PCRIT";

	String PCRIT_BAR = "PCRIT_BAR";

	String PCRIT_KPA = "PCRIT_KPA";

	String PCRIT_MBAR = "PCRIT_MBAR";

	String PCRIT_MPA = "PCRIT_MPA";

	String PCRIT_PA = "PCRIT_PA";

	String PCRIT_PSIA = "PCRIT_PSIA";

	String PCRIT_SI = "PCRIT_SI";

	String PCRIT_TORR = "PCRIT_TORR";

	String PK_ACID = "PK_ACID";

	String PK_BASE = "PK_BASE";

	String PREF = "PREF";

	String PREF_BAR = "PREF_BAR";

	String PREF_KPA = "PREF_KPA";

	String PREF_MBAR = "PREF_MBAR";

	String PREF_MPA = "PREF_MPA";

	String PREF_PA = "PREF_PA";

	String PREF_PSIA = "PREF_PSIA";

	String PREF_SI = "PREF_SI";

	String PREF_TORR = "PREF_TORR";

	String ROT_SIGMA = "ROT_SIGMA";

	String SOLIDSURFACE = "SOLIDSURFACE";

	/**
	 * TBOIL through TREF follow the temperature suffix set _C, _F and _K.
	 */
	String TBOIL = "TBOIL";

	String TBOIL_C = "TBOIL_C";

	String TBOIL_F = "TBOIL_F";

	String TBOIL_K = "TBOIL_K";

	String TCRIT = "TCRIT";

	String TCRIT_C = "TCRIT_C";

	String TCRIT_F = "TCRIT_F";

	String TCRIT_K = "TCRIT_K";

	String TMELT = "TMELT";

	String TMELT_C = "TMELT_C";

	String TMELT_F = "TMELT_F";

	String TMELT_K = "TMELT_K";

	String TPVMAX = "TPVMAX";

	String TPVMAX_C = "TPVMAX_C";

	String TPVMAX_F = "TPVMAX_F";

	String TPVMAX_K = "TPVMAX_K";

	String TPVMIN = "TPVMIN";

	String TPVMIN_C = "TPVMIN_C";

	String TPVMIN_F = "TPVMIN_F";

	String TPVMIN_K = "TPVMIN_K";

	String TREF = "TREF";

	String TREF_C = "TREF_C";

	String TREF_F = "TREF_F";

	String TREF_K = "TREF_K";

	String UNIQUAC_QI = "UNIQUAC_QI";

	String UNIQUAC_RI = "UNIQUAC_RI";

	String VCRIT = "VCRIT";

	String VCRIT_A3 = "VCRIT_A3";

	String VCRIT_NM3 = "VCRIT_NM3";

	String VCRIT_SI = "VCRIT_SI";

	String VISC_CP = "VISC_CP";

	/**
	 * VPANT and VPANT1 are separate base keys, each with its own full suffix set. The VPANT1 block
	 * sits between VPANT and the VPANT_ variants, and a prefix match on "VPANT" also matches every
	 * VPANT1 key.
	 */
	String VPANT = "VPANT";

	String VPANT1 = "VPANT1";

	String VPANT1_BAR = "VPANT1_BAR";

	String VPANT1_KPA = "VPANT1_KPA";

	String VPANT1_MBAR = "VPANT1_MBAR";

	String VPANT1_MPA = "VPANT1_MPA";

	String VPANT1_PA = "VPANT1_PA";

	String VPANT1_PSIA = "VPANT1_PSIA";

	String VPANT1_SI = "VPANT1_SI";

	String VPANT1_TORR = "VPANT1_TORR";

	String VPANT_BAR = "VPANT_BAR";

	String VPANT_KPA = "VPANT_KPA";

	String VPANT_MBAR = "VPANT_MBAR";

	String VPANT_MPA = "VPANT_MPA";

	String VPANT_PA = "VPANT_PA";

	String VPANT_PSIA = "VPANT_PSIA";

	String VPANT_SI = "VPANT_SI";

	String VPANT_TORR = "VPANT_TORR";

	String VPEXP = "VPEXP";

	String VPEXP_BAR = "VPEXP_BAR";

	String VPEXP_KPA = "VPEXP_KPA";

	String VPEXP_MBAR = "VPEXP_MBAR";

	String VPEXP_MPA = "VPEXP_MPA";

	String VPEXP_PA = "VPEXP_PA";

	String VPEXP_PSIA = "VPEXP_PSIA";

	String VPEXP_SI = "VPEXP_SI";

	String VPEXP_TORR = "VPEXP_TORR";

	String VPINP = "VPINP";

	String VPINP_BAR = "VPINP_BAR";

	String VPINP_KPA = "VPINP_KPA";

	String VPINP_MBAR = "VPINP_MBAR";

	String VPINP_MPA = "VPINP_MPA";

	String VPINP_PA = "VPINP_PA";

	String VPINP_PSIA = "VPINP_PSIA";

	String VPINP_SI = "VPINP_SI";

	String VPINP_TORR = "VPINP_TORR";

	/**
	 * VPKANT and VPKEXP differ from VPANT and VPEXP only by the inserted K, and each has its own
	 * eight pressure variants.
	 */
	String VPKANT = "VPKANT";

	String VPKANT1 = "VPKANT1";

	String VPKANT1_BAR = "VPKANT1_BAR";

	String VPKANT1_KPA = "VPKANT1_KPA";

	String VPKANT1_MBAR = "VPKANT1_MBAR";

	String VPKANT1_MPA = "VPKANT1_MPA";

	String VPKANT1_PA = "VPKANT1_PA";

	String VPKANT1_PSIA = "VPKANT1_PSIA";

	String VPKANT1_SI = "VPKANT1_SI";

	String VPKANT1_TORR = "VPKANT1_TORR";

	String VPKANT_BAR = "VPKANT_BAR";

	String VPKANT_KPA = "VPKANT_KPA";

	String VPKANT_MBAR = "VPKANT_MBAR";

	String VPKANT_MPA = "VPKANT_MPA";

	String VPKANT_PA = "VPKANT_PA";

	String VPKANT_PSIA = "VPKANT_PSIA";

	String VPKANT_SI = "VPKANT_SI";

	String VPKANT_TORR = "VPKANT_TORR";

	String VPKEXP = "VPKEXP";

	String VPKEXP_BAR = "VPKEXP_BAR";

	String VPKEXP_KPA = "VPKEXP_KPA";

	String VPKEXP_MBAR = "VPKEXP_MBAR";

	String VPKEXP_MPA = "VPKEXP_MPA";

	String VPKEXP_PA = "VPKEXP_PA";

	String VPKEXP_PSIA = "VPKEXP_PSIA";

	String VPKEXP_SI = "VPKEXP_SI";

	String VPKEXP_TORR = "VPKEXP_TORR";

	/**
	 * VPTCANT has no numbered sibling; its variants follow the same pressure suffixes.
	 */
	String VPTCANT = "VPTCANT";

	String VPTCANT_BAR = "VPTCANT_BAR";

	String VPTCANT_KPA = "VPTCANT_KPA";

	String VPTCANT_MBAR = "VPTCANT_MBAR";

	String VPTCANT_MPA = "VPTCANT_MPA";

	String VPTCANT_PA = "VPTCANT_PA";

	String VPTCANT_PSIA = "VPTCANT_PSIA";

	String VPTCANT_SI = "VPTCANT_SI";

	String VPTCANT_TORR = "VPTCANT_TORR";

	/**
	 * VPWAG closes the list with the same eight pressure variants.
	 */
	String VPWAG = "VPWAG";

	String VPWAG_BAR = "VPWAG_BAR";

	String VPWAG_KPA = "VPWAG_KPA";

	String VPWAG_MBAR = "VPWAG_MBAR";

	String VPWAG_MPA = "VPWAG_MPA";

	String VPWAG_PA = "VPWAG_PA";

	String VPWAG_PSIA = "VPWAG_PSIA";

	String VPWAG_SI = "VPWAG_SI";

	String VPWAG_TORR = "VPWAG_TORR";

}
