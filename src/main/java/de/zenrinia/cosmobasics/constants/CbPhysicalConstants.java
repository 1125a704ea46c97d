package de.zenrinia.cosmobasics.constants;

public class CbPhysicalConstants {

  /** Bohr radius in Angstroem. */
  public static final double BOHR = 0.5291772083;

  /** J/K */
  public static final double BOLTZMANN = 1.380658e-23;
  /**
   * Boltzmann constant in Hartree per Kelvin: at ROOM_TEMP_K it gives kT of about 9.44e-4 Hartree.
   */
  public static final double R_GAS_CONST_HARTREE = 3.16683E-06;
  /**
   * Elementary charge in coulomb.
   */
  public static double ELEMENTARY_CHARGE = 1.602176565e-19;

  public static double AVOGADRO_CONSTANST = 6.022014129E23; // per mol = mol^-1

  public static double IDEAL_GAS_CONSTANT = 0.00198716218; // kcal * K^-1 * mol^-1

  /**
   * Equals ROOM_TEMP_C plus 273.15.
   */
  public static double ROOM_TEMP_K = 298.15;
  public static double ROOM_TEMP_C = 25.0;
  /** kJ/mol */
  public static final double AU_TO_KJ = 2625.499748;
  public static double BOHR_TO_ANGSTROEM = 0.5291772083;
  // one cm^-1 in Hartree
  public static final double CM_TO_AU = 0.00000455638;
  public static final double G_PER_MOL_TO_AU = 1822.888486;
  /** eV */
  public static final double HARTREE_TO_EV = 27.211385;
  /** kcal/mol */
  public static final double HARTREE_TO_KCAL_MOL = 627.509608;
  /** kJ/mol */
  public static final double HARTREE_TO_KJ_MOL = 2625.5002;
  /**
   * Wavelength in nm is this divided by the energy in Hartree, so 1 Hartree is about 45.56 nm.
   */
  public static final double HARTREE_TO_NM = 45.5632759995;
  /** in cm^-1 (kayser) */
  public static final double HARTREE_TO_1_PER_CM = 219474.63;
  /**
   * About 1 / HARTREE_TO_KJ_MOL.
   */
  public static final double KJ_MOL_TO_HARTREE = 0.00038088;

}
