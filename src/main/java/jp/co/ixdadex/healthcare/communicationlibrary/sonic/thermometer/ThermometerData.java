package jp.co.ixdadex.healthcare.communicationlibrary.sonic.thermometer;

import java.math.BigDecimal;
import java.util.Calendar;

import jp.co.ixdadex.healthcare.communicationlibrary.sonic.VitalData;

/**
 * One temperature reading received from an audio thermometer.<br>
 */
public class ThermometerData {
    /**
     * Model name of the thermometer.<br>
     */
    public String model;
    /**
     * Body temperature: [0] in the unit of getTempUnit(), [1] in Celsius.<br>
     */
    public VitalData[] bodyTemp = new VitalData[2];
    /**
     * Sequence number of the reading.<br>
     */
    public int sequence;
    /**
     * Time the reading was received.<br>
     */
    public Calendar dateTime;
    private int tempUnit;
    private boolean tempHigh;
    private boolean tempLow;

    /**
     * Constructor.<br>
     * @param model Model name
     * @param sequence Sequence number
     * @param dateTime Time of the reading
     * @param tempUnit Unit of bodyTemp[0] (0: Celsius, 1: Fahrenheit)
     * @param temp Temperature in tempUnit
     * @param celsius Temperature in Celsius
     * @param tempHigh True when the thermometer shows the reading as too high
     * @param tempLow True when the thermometer shows the reading as too low
     */
    public ThermometerData(String model, int sequence, Calendar dateTime, int tempUnit,
                           VitalData temp, VitalData celsius, boolean tempHigh, boolean tempLow) {
        this.model = model;
        this.sequence = sequence;
        this.dateTime = dateTime;
        this.tempUnit = tempUnit;
        bodyTemp[0] = temp;
        bodyTemp[1] = celsius;
        this.tempHigh = tempHigh;
        this.tempLow = tempLow;
    }

    /**
     * Get the temperature in the unit of getTempUnit().<br>
     * @return Temperature
     */
    public BigDecimal getTemp() {
        return BigDecimal.valueOf(bodyTemp[0].value, -bodyTemp[0].exponent);
    }

    /**
     * Get the temperature unit.<br>
     * @return 0: Celsius, 1: Fahrenheit
     */
    public int getTempUnit() {
        return tempUnit;
    }

    /**
     * @return True when the reading is too high
     */
    public boolean isTempHigh() {
        return tempHigh;
    }

    /**
     * @return True when the reading is too low
     */
    public boolean isTempLow() {
        return tempLow;
    }
}
