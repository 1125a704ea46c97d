package de.zenrinia.tmolex.ORMath;

public class StatisticFunctions {
	
	private static double kBoltz = 3.2 * 1e-6;
	
	// Fermi-Dirac occupation for energy E at temperature T and chemical potential mu
	public static double fermi ( double E, double T, double mu ) {
		double retval = 0.0;
		// With E equal to mu, exp(0) is 1, so the occupation is 0.5.
		retval = 1.0 + Math.exp ( (E - mu)/(kBoltz*T) );
		return 1.0/retval;
	}
}
