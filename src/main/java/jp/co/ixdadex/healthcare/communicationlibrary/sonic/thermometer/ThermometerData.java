package jp.co.ixdadex.healthcare.communicationlibrary.sonic.thermometer;

import java.util.Calendar;

import jp.co.ixdadex.healthcare.communicationlibrary.sonic.VitalData;

/**
 * One reading received from an audio thermometer.
 */
public class ThermometerData {
    /** Model name of the thermometer. */
    public String model;
    /** Body temperature values; element 1 holds the Celsius value. */
    public VitalData[] bodyTemp = new VitalData[2];
    /** Sequence number of the reading. */
    public int sequence;
    /** Date and time of the reading. */
    public Calendar dateTime;

    private final Number temp;
    private final int tempUnit;
    private final boolean tempHigh;
    private final boolean tempLow;

    /**
     * @param temp     the temperature as shown by the thermometer
     * @param tempUnit the unit of temp: 0 Celsius, else Fahrenheit
     * @param tempHigh whether the thermometer showed the high mark
     * @param tempLow  whether the thermometer showed the low mark
     */
    public ThermometerData(Number temp, int tempUnit, boolean tempHigh, boolean tempLow) {
        this.temp = temp;
        this.tempUnit = tempUnit;
        this.tempHigh = tempHigh;
        this.tempLow = tempLow;
    }

    /** @return the temperature as shown by the thermometer */
    public Number getTemp() {
        return temp;
    }

    /** @return the unit of the temperature: 0 Celsius, else Fahrenheit */
    public int getTempUnit() {
        return tempUnit;
    }

    /** @return whether the thermometer showed the high mark */
    public boolean isTempHigh() {
        return tempHigh;
    }

    /** @return whether the thermometer showed the low mark */
    public boolean isTempLow() {
        return tempLow;
    }
}
