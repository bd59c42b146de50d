package jp.co.ixdadex.healthcare.communicationlibrary.sonic.thermometer;

import jp.co.ixdadex.healthcare.communicationlibrary.sonic.OHQDeviceListener;

/**
 * Callback of ThermometerReceiver: readings, and errors through OHQDeviceListener.onError.<br>
 */
public interface ThermometerListener extends OHQDeviceListener {
    /**
     * Called when a reading is received.<br>
     * @param data Reading
     */
    void onReceive(ThermometerData data);
}
