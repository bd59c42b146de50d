/*
 * Holds two static debug listeners and forwards log strings and state numbers to them, and also
 * renders Bundles as text. notifyDebugLog picks a listener from the calling class's name. All
 * methods are synchronized on the class, so listener changes and notifications do not interleave.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import android.os.Bundle;

public class DebugUtils {

	public interface OHQITDebugLogListener {
		public void onOHQITDebugLog(String log);
		public void onOHQITStateLog(int stateN);
	};

	public interface BLEITDebugLogListener {
		public void onBLEITDebugLog(String log);
		public void onBLEITStateLog(int stateN);
	};

	private static BLEITDebugLogListener bleListener 	= null;
	private static OHQITDebugLogListener ohqListener 	= null;

    /**
     * Renders each entry as " key => value;" and nested Bundles recursively as " key => Bundle {
     * ... }  ", in keySet order.
     */
    public synchronized static String bundle2string(Bundle bundle)
    {
        StringBuffer string = new StringBuffer();
        string.append("Bundle {");
        for (String key : bundle.keySet()) {
            string.append(bundle.get(key) instanceof Bundle ? " " + key
                    + " => "
                    + bundle2string((Bundle)bundle.getBundle(key)) : " "
                    + key + " => " + bundle.get(key) + ";");
        }
        string.append(" }  ");
        return string.toString();
    }

	public synchronized static void clearListener()
	{
		bleListener 	= null;
		ohqListener 	= null;
	}

	/**
	 * Joins the two parts with a comma, so ("scan", "ok") reaches the listener as "scan,ok". It
	 * does nothing when no listener is set.
	 */
	public synchronized static void notifyBleDebugLogMessage(String log1, String log2)
	{
		if(bleListener != null) {
			bleListener.onBLEITDebugLog(log1 + "," + log2);
		}
	}

	public synchronized static void notifyBleDebugState(int stateN)
	{
		if(bleListener != null) {
			bleListener.onBLEITStateLog(stateN);
		}
	}

	public synchronized static void notifyDebugLog(String log1, String log2)
	{
		// Index 4 is a fixed distance up the stack, so the class examined depends on the call
		// depth to this method.
		StackTraceElement cls = Thread.currentThread().getStackTrace()[4];

		// OHQ
		if(cls.getClassName().contains("ohq") &&
			!cls.getClassName().contains("ble")) {
			// A class name containing "ohq" but not "ble" goes to the OHQ listener, and one
			// containing both goes to the BLE listener. Any other class is ignored.
			notifyOhqDebugLogMessage(log1,  log2);
		}
		// BLE
		if(cls.getClassName().contains("ohq") &&
				cls.getClassName().contains("ble")) {
			notifyBleDebugLogMessage(log1,  log2);
		}
	}

	public synchronized static void notifyOhqDebugLogMessage(String log1, String log2) 
	{
		if(ohqListener != null) {
			ohqListener.onOHQITDebugLog(log1 + "," + log2);
		}
	}

	public synchronized static void notifyOhqDebugState(int stateN) 
	{
		if(ohqListener != null) {
			ohqListener.onOHQITStateLog(stateN);
		}
	}

	/**
	 * Replaces both listeners at once. Passing null for either one disables that channel.
	 */
	public synchronized static void setDebugLogListener(BLEITDebugLogListener bleListener, OHQITDebugLogListener listener)
	{
		DebugUtils.bleListener = bleListener;
		DebugUtils.ohqListener = listener;
	}

}
