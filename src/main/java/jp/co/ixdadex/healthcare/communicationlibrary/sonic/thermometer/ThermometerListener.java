package jp.co.ixdadex.healthcare.communicationlibrary.sonic.thermometer;

import jp.co.ixdadex.healthcare.communicationlibrary.sonic.OHQDeviceListener;

/**
 * Receives the readings of an audio thermometer; errors arrive through
 * {@link OHQDeviceListener#onError(long, Object)}.
 */
public interface ThermometerListener extends OHQDeviceListener {
    /**
     * @param data the reading received
     */
    void onReceive(ThermometerData data);
}
