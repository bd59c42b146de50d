package jp.co.ixdadex.healthcare.communicationlibrary.sonic;

/**
 * One measured value, given as value * 10^exponent.<br>
 */
public class VitalData {
    /**
     * Mantissa of the value.<br>
     */
    public int value;
    /**
     * Power of ten applied to value.<br>
     */
    public int exponent;

    /**
     * Constructor.<br>
     * @param value Mantissa
     * @param exponent Power of ten
     */
    public VitalData(int value, int exponent) {
        this.value = value;
        this.exponent = exponent;
    }
}
