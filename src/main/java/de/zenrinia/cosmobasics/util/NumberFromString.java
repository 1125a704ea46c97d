package de.zenrinia.cosmobasics.util;

/**
 * Holds one text value and parses it to a double on demand. Null or unparsable text gives NaN,
 * never an exception.
 */
public class NumberFromString {

    private static final String STR_POSITIVE_INFINITY = "Infinity";
    private static final String STR_NEGATIVE_INFINITY = "-Infinity";
    private final String valueStr;

    public NumberFromString(String valueStr) {
        this.valueStr = valueStr;
    }

    /**
     * parse value to double if it is a double value.
     *
     * @return double value: default Double.NaN
     */
    public double parseDouble() {
        return parseDouble(valueStr);
    }

    /**
     * parse value to double if it is a double value; "Infinity" and
     * "-Infinity" are accepted ignoring case.
     *
     * @param valueStr text to parse
     * @return double value: default Double.NaN
     */
    private double parseDouble(String valueStr) {
        double result = Double.NaN;
        if (valueStr != null) {
            try {
                result = Double.parseDouble(valueStr);
            } catch (NumberFormatException numberFormatException) {
                // Double.parseDouble accepts only the exact spellings "Infinity" and "-Infinity",
                // so other casings such as "INFINITY" or "-infinity" are handled here.
                if (STR_POSITIVE_INFINITY.equalsIgnoreCase(valueStr)) {
                    result = Double.POSITIVE_INFINITY;
                } else if (STR_NEGATIVE_INFINITY.equalsIgnoreCase(valueStr)) {
                    result = Double.NEGATIVE_INFINITY;
                } else {
                    result = Double.NaN;
                }
            }
        }
        return result;
    }
}
