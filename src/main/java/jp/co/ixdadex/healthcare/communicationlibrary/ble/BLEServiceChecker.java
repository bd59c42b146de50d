package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * Checks that registered BLE elements are present on a device.
 */
public final class BLEServiceChecker {

    /**
     * The Constructor.
     * 
     * @param aContext           Context
     * @param aId                BLE ID
     */
    protected BLEServiceChecker(Context aContext, String aId) {
        // Field initializers run before this body even though they are declared below it, so the
        // "= null" defaults do not overwrite these assignments.
        logTag = "BLEServiceChecker(" + aId + ")";
        
        preferences = aContext.getSharedPreferences("BLEServiceChecker", Context.MODE_PRIVATE);
        key = aId;
        String list = preferences.getString(aId, "");
        registeredKeys = new ArrayList<String>();
        // Keys are stored per BLE ID as one ", "-joined string. An empty string would split into
        // one blank key, hence this check.
        if (!list.isEmpty()) {
            registeredKeys.addAll(Arrays.asList(list.split(", ")));
        }
    }
    
    /**
     * @see android.content.SharedPreferences
     */
    private SharedPreferences preferences = null;
    
    /**
     * Key： BLE ID。
     */
    private String key = null;
    
    /**
     * Keys of the registered elements. 
     */
    private List<String> registeredKeys = null;
    
    /**
     * Log Tag.
     */
    private String logTag;

    /**
     * BLE element key.
     * 
     * @param aService           BLEService
     * @param aCharacteristic    BLECharacteristic
     * 
     * @return                   BLE Element Key.
     */
    private static String characteristicKey(BLEService aService, BLECharacteristic aCharacteristic) {
        return "[" + aService.getUuid() + "/" + aCharacteristic.getUuid() + "]"; 
    }
    
    /**
     * Key to BLE descriptor.
     * 
     * @param aService           BLEService
     * @param aCharacteristic    BLECharacteristic
     * @param aDescriptor        BLEDescriptor
     * 
     * @return                   BLE Descriptor Key.
     */
    private static String descriptorKey(BLEService aService, BLECharacteristic aCharacteristic, BLEDescriptor aDescriptor) {
        return "[" + aService.getUuid() + "/" + aCharacteristic.getUuid() + "/" + aDescriptor.getUuid() + "]";
    }

    /**
     * Clear list of registered components.
     */
    protected final void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
        registeredKeys.clear();
    }
    
    /**
     * @param aKey               Key to BLE
     */
    final void addKey(String aKey) {
        // Duplicates are ignored, so each element is stored only once.
        if (registeredKeys.contains(aKey)) {
            return ;
        }
        
        registeredKeys.add(aKey);
        
        SharedPreferences.Editor editor = preferences.edit();
        // Arrays.toString gives "[k1, k2]", and stripping the outer brackets leaves the ",
        // "-joined form the constructor splits. Example: "[s/c]" and "[s/c/d]" are stored as
        // "[s/c], [s/c/d]".
        String list = Arrays.toString(registeredKeys.toArray());
        editor.putString(key, list.substring(1, list.length() - 1));
        // apply() writes asynchronously, after the in-memory list has already been updated.
        editor.apply();
    }
    
    /**
     * Collecting BLE element.
     * 
     * @param characteristic     BLECharacteristic
     */
    protected final void addCharacteristic(BLECharacteristic characteristic) {
        if (characteristic == null) {
            BLELog.warn(logTag, DebugLog.eLogKind.M, "haracteristic is null");
            return ;
        }
        addKey(characteristicKey(characteristic.getBleService(), characteristic));
    }
    
    /**
     * Collecting BLE descriptors.
     * 
     * @param descriptor         BLEDescriptor
     */
    protected final void addDescriptor(BLEDescriptor descriptor) {
        if (descriptor == null) {
            BLELog.warn(logTag, DebugLog.eLogKind.M, "descriptor is null");
            return ;
        }
        BLECharacteristic characteristic = descriptor.getBleCharacteristic();
        addKey(descriptorKey(characteristic.getBleService(), characteristic, descriptor));
    }
    
    /**
     * Checks whether every registered element is present in the given services.
     * 
     * @param aServiceList       BLEService list
     * 
     * @return                   {@code true} if no registered element is missing.
     */
    protected final boolean checkServices(List<BLEService> aServiceList) {
        // A null or empty service list fails, even when nothing is registered.
        if (aServiceList == null || aServiceList.size() == 0) {
        	BLELog.warn(logTag, DebugLog.eLogKind.M, "serviceList is nil");
            return false;
        }
        
        // Works on a copy so registeredKeys is left unchanged. Each key found on the device is
        // removed, and whatever remains is missing.
        List<String> copyOfkeys = new ArrayList<String>(registeredKeys);
        for (BLEService service : aServiceList) {
            for (BLECharacteristic characteristic : service.getBleCharacteristics(null)) {
                BLEDescriptor[] descriptors = characteristic.getBleDescriptor(null);
                for (BLEDescriptor descriptor : descriptors) {
                    copyOfkeys.remove(descriptorKey(service, characteristic, descriptor));
                }
                copyOfkeys.remove(characteristicKey(service, characteristic));
            }
        }

        BLELog.info(logTag, DebugLog.eLogKind.M, "Shortage:" + copyOfkeys);
        
        // Elements present on the device but never registered do not affect the result.
        return copyOfkeys.isEmpty();
    }
}
