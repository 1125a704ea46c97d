/*
 * Holds a version string together with its display name, which toString returns, and an integer
 * formed by dropping the dots from the version.
 */
package de.zenrinia.cosmobasics.util.machineManagement;

public class TurbomoleVersion {
    private final String name;
    private final String value;
    private final int iValue;

    public TurbomoleVersion(String value, String name) {
        this.name = name;
        this.value = value;
        // For example, 1.2.3 becomes 123; any text that is not all digits once the dots are
        // removed makes parseInt throw NumberFormatException.
        this.iValue = (Integer.parseInt(value.replace(".", "")));
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getIntValue() {
        return iValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
