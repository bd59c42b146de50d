/*
 * Wraps one Android GATT characteristic together with its parent BLEService and a BLEDescriptor
 * wrapper for each of its descriptors, all built once in the constructor. Lookups by UUID run over
 * that prebuilt list, while properties, UUID and value are read from the platform object on each
 * call.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.ArrayList;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public class BLECharacteristic {
	/** TAG (class name) */
	private static final String TAG = "BLECharacteristic";

	private BluetoothGattCharacteristic characteristic = null;
	private ArrayList<BLEDescriptor> descriptors = null;
	private BLEService service = null;
	private String description = null;

	/**
	 * Bit flags to test against getProperties with a bitwise AND; for example a properties value
	 * of 0x12 has READ (0x02) and NOTIFY (0x10) set and WRITE (0x08) clear.
	 */
	public static final int BLELIB_CHARACTERISTIC_PROPERTY_BROADCAST                   = 0x0001;
	public static final int BLELIB_CHARACTERISTIC_PROPERTY_READ                        = 0x0002;
	public static final int BLELIB_CHARACTERISTIC_PROPERTY_WRITE_NO_RESPONSE           = 0x0004;
	public static final int BLELIB_CHARACTERISTIC_PROPERTY_WRITE                       = 0x0008;
	public static final int BLELIB_CHARACTERISTIC_PROPERTY_NOTIFY                      = 0x0010;
	public static final int BLELIB_CHARACTERISTIC_PROPERTY_INDICATE                    = 0x0020;
	public static final int BLELIB_CHARACTERISTIC_PROPERTY_SIGNED_WRITE                = 0x0040;
	public static final int BLELIB_CHARACTERISTIC_PROPERTY_EXTENDED_PROPS              = 0x0080;
	public static final int BLELIB_CHARACTERISTIC_PROPERTY_NOTIFY_ENCRIPTION_REQUIRED  = 0x0100;
	public static final int BLELIB_CHARACTERISTIC_PROPERTY_INDICATE_ENCRIPTION_REQUIRED= 0x0200;

	/**
	 * Constructor
	 */
	protected BLECharacteristic(BluetoothGattCharacteristic btChara, BLEService parentService) {
		
		// A null characteristic is tolerated here: the log and description use the text null, and
		// the descriptor list stays empty.
		String uuidStr = (btChara == null ? "null" : String.valueOf(btChara.getUuid()));
		BLELog.info(TAG, DebugLog.eLogKind.M, uuidStr);
		this.description = TAG + "(" + uuidStr + ")";

		this.characteristic = btChara;
		this.service = parentService;
		this.descriptors = new ArrayList<BLEDescriptor>();

		if(this.characteristic != null) {
			for (BluetoothGattDescriptor btDesc : this.characteristic.getDescriptors()) {
				// Null descriptor entries are logged and skipped, so the list holds only wrappers
				// around real descriptors.
				if(btDesc == null) {
					BLELog.warn(TAG, DebugLog.eLogKind.M, "descriptor is null.");
				} else {
					this.descriptors.add(new BLEDescriptor(btDesc, this));
				}
			}
		}
	}

	public BLEDescriptor[] getBleDescriptor(UUID[] uuids) {
		/** ArrayList for a return value */
		ArrayList<BLEDescriptor> bleDescriptors = new ArrayList<BLEDescriptor>();

		// A null or empty request returns every descriptor; otherwise the outer loop over the
		// requested UUIDs sets the result order, matching is case-insensitive on the string form,
		// and a UUID given twice adds its descriptor twice.
		if((uuids == null) || (uuids.length == 0)) {
			bleDescriptors = this.descriptors;

		} else {
			for (UUID uuid : uuids) {
				for (BLEDescriptor bleDesc : this.descriptors) {
					if (uuid.toString().equalsIgnoreCase(bleDesc.getUuid())) {
						bleDescriptors.add(bleDesc);
					}
				}
			}
		}

		/** Convert of type */
		BLEDescriptor[] bleDescArray = bleDescriptors.toArray(new BLEDescriptor[] {});
		
		return (bleDescArray);
	}

	public BLEService getBleService() {
		return(this.service);
	}
	
	public BluetoothGattCharacteristic getBluetoothGattCharacteristic() {
		return (this.characteristic);
	}

	public int getProperties() {
		// Reads through to the wrapped characteristic, as getUuid and getValue also do, so these
		// need a non-null one.
		int properties = this.characteristic.getProperties();
		return(properties);
	}

	public String getUuid() {
		return(this.characteristic.getUuid().toString());
	}

	public byte[] getValue() {
		byte[] value = this.characteristic.getValue();
		DataConvert.byteToString(value);
		// Returns a copy, so a caller changing the array does not alter the value held by the
		// platform object; null stays null.
		return (value != null ? value.clone() : null);
	}

}
