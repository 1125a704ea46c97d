/*
 * Wraps one immutable double with a changeable display type (NORMAL, PRINT_RED or PRINT_BLUE). It
 * serves the value as a Number, as fixed eight-decimal text, and as a plain-text Transferable for
 * drag and drop or the clipboard.
 */
package de.zenrinia.cosmobasics.concrete;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Ein Double-Wert mit einer Darstellungsart (normal, rot, blau), der als
 * String uebertragen werden kann.
 */
public class ColoredDouble extends Number implements Transferable {

    private final double aDouble;
    /**
     * The type is any int; nothing checks it against the three constants.
     */
    private int typeOfValue = 0;
    public static int NORMAL = 0;
    public static int PRINT_RED = 1;
    public static int PRINT_BLUE = 2;
    /**
     * The pattern gives eight decimals and at least one integer digit: 3.14159 becomes
     * "3.14159000" and -0.5 becomes "-0.50000000".
     */
    private static final DecimalFormat decformat = new DecimalFormat("####0.00000000;-####0.00000000");

    public ColoredDouble(double aDouble) {
        this.aDouble = aDouble;
    }

    public ColoredDouble(double aDouble, int typeOfValue) {
        this.aDouble = aDouble;
        this.typeOfValue = typeOfValue;
    }

    public ColoredDouble(String aDouble, int typeOfValue) {
        // Double.parseDouble throws NumberFormatException for text that is not a number and
        // NullPointerException for null.
        this.aDouble = Double.parseDouble(aDouble);
        this.typeOfValue = typeOfValue;
    }

    public int getTypeOfValue() {
        return typeOfValue;
    }

    public void setTypeOfValue(int typeOfValue) {
        this.typeOfValue = typeOfValue;
    }

    public Double getDoubleValue() {
        return this.aDouble;
    }

    @Override
    public int intValue() {
        // Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2. The long result is then
        // cast to int, which wraps beyond the int range.
        return (int) Math.round(this.aDouble);
    }

    @Override
    public long longValue() {
        return Math.round(this.aDouble);
    }

    @Override
    public float floatValue() {
        return (float) this.aDouble;
    }

    @Override
    public double doubleValue() {
        return this.aDouble;
    }

    public String getFormattedValue() {
        // getDecimalFormatSymbols() returns a copy, so it has to be set back
        DecimalFormatSymbols symbols = decformat.getDecimalFormatSymbols();
        // Forcing '.' makes the output independent of the default locale, where a comma could
        // otherwise appear.
        symbols.setDecimalSeparator('.');
        decformat.setDecimalFormatSymbols(symbols);
        return decformat.format(this.getDoubleValue());
    }

    @Override
    public String toString() {
        // This is Double.toString output, not the fixed format: 0.00001 prints as "1.0E-5".
        return String.valueOf(this.aDouble);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{DataFlavor.stringFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(DataFlavor.stringFlavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(DataFlavor.stringFlavor)) {
            // The transferred text is the same as toString, not getFormattedValue.
            return String.valueOf(this.aDouble);
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
