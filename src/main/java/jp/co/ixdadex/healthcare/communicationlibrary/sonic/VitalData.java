package jp.co.ixdadex.healthcare.communicationlibrary.sonic;

/**
 * One measured value as mantissa and decimal exponent: value x 10^exponent.
 */
public class VitalData {
    /** Mantissa. */
    public int value;
    /** Decimal exponent. */
    public int exponent;

    public VitalData(int value, int exponent) {
        this.value = value;
        this.exponent = exponent;
    }
}
