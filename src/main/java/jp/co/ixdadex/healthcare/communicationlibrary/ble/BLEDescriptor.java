/*
 * Wraps one Android GATT descriptor and keeps a link back to the BLECharacteristic that created
 * it; UUID and value are read from the platform descriptor on each call.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import android.bluetooth.BluetoothGattDescriptor;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public class BLEDescriptor {
	/** TAG (class name) */
	private static final String TAG = "BLEDescriptor";

	private BluetoothGattDescriptor descriptor = null;
	private BLECharacteristic characteristic = null;
	private String description = null;

	/**
	 * Constructor
	 */
	protected BLEDescriptor(BluetoothGattDescriptor btDesc, BLECharacteristic parent) {
		
		// A null descriptor still yields a wrapper whose log entry and description show null.
		String uuidStr = (btDesc == null ? "null" : String.valueOf(btDesc.getUuid()));
		BLELog.info(TAG, DebugLog.eLogKind.M, uuidStr);
		this.description = TAG + "(" + uuidStr + ")";

		this.descriptor = btDesc;
		this.characteristic = parent;
	}

    protected final BluetoothGattDescriptor getBluetoothGattDescriptor() {
		this.descriptor.getUuid();
		return(this.descriptor);
	}

	public BLECharacteristic getBleCharacteristic() {
		this.descriptor.getUuid();
		return(this.characteristic);
	}

	public String getUuid() {
		return(this.descriptor.getUuid().toString());
	}

	public byte[] getValue() {
		byte[] value = this.descriptor.getValue();
		DataConvert.byteToString(value);
		// Hands back a copy of the platform value so callers cannot change it in place; a null
		// value is returned as null.
		return (value != null ? value.clone() : null);
	}

}
