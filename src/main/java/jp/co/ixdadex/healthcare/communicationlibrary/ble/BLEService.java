/*
 * Wraps one Android GATT service and builds a BLECharacteristic for each of its characteristics
 * when constructed, and each of those wraps its own descriptors. Characteristic lookups by UUID
 * run over that list, and the reported UUID turns the short wellness link form into the full one.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public class BLEService {
	/** TAG (class name) */
	private static final String TAG = "BLEService";

	private BluetoothGattService service = null;
	private ArrayList<BLECharacteristic> characteristics = null;
	private String description = null;

	/**
	 * Constructor
	 */
	protected BLEService(BluetoothGattService btService) {
		
		String uuidStr = (btService == null ? "null" : String.valueOf(btService.getUuid()));
		BLELog.info(TAG, DebugLog.eLogKind.M, uuidStr);
		this.description = TAG + "(" + uuidStr + ")";

		this.service = btService;
		this.characteristics = new ArrayList<BLECharacteristic>();

		if(this.service != null) {
			for (BluetoothGattCharacteristic btChara : this.service.getCharacteristics()) {
				// A null entry is logged but still wrapped, so the list has one wrapper per
				// platform entry.
				if(btChara == null) {
					BLELog.warn(TAG, DebugLog.eLogKind.M, "characteristic is null.");
				}
				this.characteristics.add(new BLECharacteristic(btChara, this));
			}
		}
	}

	public BLECharacteristic[] getBleCharacteristics(UUID[] uuids) {
		/** ArrayList for a return value */
		ArrayList<BLECharacteristic> bleCharacteristics = new ArrayList<BLECharacteristic>();

		// Filtering runs only for a non-empty request; the requested UUIDs drive the order,
		// comparison is case-insensitive on the string form, and a UUID listed twice adds its
		// match twice.
		if ((uuids != null) && (0 < uuids.length)) {
			for (UUID uuid : uuids) {
				for (BLECharacteristic bleChara : this.characteristics) {
					if (uuid.toString().equalsIgnoreCase(bleChara.getUuid())) {
						bleCharacteristics.add(bleChara);
					}
				}
			}
		}

		/** array for a conversion and return */
		BLECharacteristic[] bleCharaArray = null;

		// A null or empty request returns a new array of all characteristics in the order they
		// were built.
		if((uuids == null) || (0 == uuids.length)) {
			bleCharaArray = new BLECharacteristic[this.characteristics.size()];
			int index = 0;
			for(BLECharacteristic characteristic : this.characteristics){
				bleCharaArray[index] = characteristic;
				index++;
			}
		} else {
			/** Convert of type */
			bleCharaArray = bleCharacteristics.toArray(new BLECharacteristic[] {});
		}

		return (bleCharaArray);
	}
	
	public String getUuid() {
		UUID uuid = this.service.getUuid();
		// The short wellness link UUID is reported in its full form, so callers comparing strings
		// see one value for that service.
		if(uuid.compareTo(BLEUuids.Service.IXDADEX_WELLNESS_LINK_SHORT) == 0) {
			uuid = BLEUuids.Service.IXDADEX_WELLNESS_LINK;
		}

		return (uuid.toString());
	}

}
