package de.zenrinia.tmolex.util;

import java.util.regex.Pattern;

/**
 * This class contains static patterns, which are used in the complete TmoleX
 * application.
 * <ul>
 * <li><b>PNUMBER:</b> One or more digits.</li>
 * <li><b>PDECIMAL:</b> Decimal number with a decimal separator in the middle
 * and exponent part. Possible matches are <code>224.557</code>,
 * <code>224.557E-06</code> or <code>224.557e-06</code> (case insensitive).</li>
 * <li><b>P_DEC_SHORT:</b> Decimal number shorter than 1 (0.1298). Also negative
 * numbers (-0.124) are accepted.</li>
 * <li><b>PSEP:</b> Matches a space or an "=", followed by arbitrary many
 * whitespaces.</li>
 * <li><b>PSEP1:</b> Should match an "=" or whitespace, followed by arbitrary
 * many spacers (as regex <code>[\\s=]\\s*</code>).</li>
 * <li><b>PLETTER:</b> All chars of the lower or upper aplhabet
 * (<code>[a-zA-Z]</code>).</li>
 * </ul>
 */
public class Patterns {

    /**
     * One or more digits.
     */
    public static final Pattern PNUMBER = Pattern.compile("\\d+");

    /**
     * Decimal number with a decimal separator in the middle and exponent part.
     * Possible matches are <code>224.557</code>, <code>224.557E-06</code> or
     * <code>224.557e-06</code> (case insensitive).
     */
    public static final Pattern PDECIMAL = Pattern.compile(
	    "-?\\d+\\.?\\d*E?\\+?-?\\d*", Pattern.CASE_INSENSITIVE);

    /**
     * Decimal number shorter than 1 (0.1298). Also negative numbers (-0.124)
     * are accepted.
     */
    public static final Pattern P_DEC_SHORT = Pattern
	    .compile("-?\\d*\\.\\d+");

    /**
     * Matches a space or an "=", followed by arbitrary many whitespaces.
     */
    public static final Pattern PSEP = Pattern.compile("[ =]\\s*");

    /**
     * Should match an "=" or whitespace, followed by arbitrary many spacers (as
     * regex <code>[\\s=]\\s*</code>).
     */
    public static final Pattern PSEP1 = Pattern.compile("[\\s=]\\s*");

    /**
     * All chars of the lower or upper aplhabet ([a-zA-Z]).
     */
    public static final Pattern PLETTER = Pattern.compile("[a-zA-Z]");

}
