/*
 * Counts, per Bluetooth device address, how often the system broadcasts UUID-discovery and
 * ACL-connected events, and keeps the counts in shared preferences as one JSON string per address.
 * getInstance builds a single instance, whose constructor registers the receiver once with the
 * given context. For each event the receiver reads the stored record, increments one counter and
 * writes the record back. addDetection and removeDetection maintain one exclusion set per event
 * type, which the receiver checks under the same lock. Only addresses that already have a stored
 * record are counted, because getDeviceInfo returns null for the others.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppDetector {
  /**
   * The constant names double as the JSON keys of the stored record, so renaming one orphans the
   * counts already saved under the old name.
   */
  protected static enum DetectionType {
    BROADCAST_ACTION_UUID,
    BROADCAST_ACL_CONNECTED;

    private DetectionType() {}
  }

  /**
   * Addresses whose ACTION_UUID broadcasts are ignored; every access synchronizes on this set
   * itself.
   */
  private Set<String> uuidAddresses = new HashSet();

  /**
   * Addresses whose ACL-connected broadcasts are ignored, locked the same way as uuidAddresses.
   */
  private Set<String> aclAddresses = new HashSet();

  /**
   * Set once in the constructor, so every method assumes getInstance has already run and this is
   * non-null.
   */
  SharedPreferences prefs = null;

  private static AppDetector instance;

  private BroadcastReceiver receiver = new BroadcastReceiver()
  {
    public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      DeviceInfo deviceInfo = null;
      // The extra key is the value of BluetoothDevice.EXTRA_DEVICE; a broadcast without a device
      // is dropped before any lookup.
      BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
      if (device == null)
      {
        return;
      }

      String address = device.getAddress();
      // addresses registered in the sets are not counted
      switch (action) {
        case BluetoothDevice.ACTION_UUID:
          // The lock is held across the membership check and the read-increment-save, so
          // addDetection or removeDetection cannot change the set in the middle of an update.
          synchronized (AppDetector.this.uuidAddresses)
          {
            if (!AppDetector.this.uuidAddresses.contains(address)) {
              OhqLog.info("OHQAppDetector", DebugLog.eLogKind.M, "ACTION_UUID ", address);
              deviceInfo = AppDetector.this.getDeviceInfo(address);
              // No record is created here; an address with nothing stored stays uncounted.
              if (deviceInfo == null) {
                return;
              }
              deviceInfo.actionUuidCount += 1;
              AppDetector.this.saveDeviceInfo(deviceInfo);
            }
          }
          break;
        case BluetoothDevice.ACTION_ACL_CONNECTED:
          synchronized (AppDetector.this.aclAddresses)
          {
            if (!AppDetector.this.aclAddresses.contains(address)) {
              OhqLog.info("OHQAppDetector", DebugLog.eLogKind.M, "ACTION_ACL_CONNECTED ", address);
              deviceInfo = AppDetector.this.getDeviceInfo(address);
              if (deviceInfo == null) {
                return;
              }
              deviceInfo.aclConnectedCount += 1;
              AppDetector.this.saveDeviceInfo(deviceInfo);
            }
          }
          break;
      }

    }
  };

  /**
   * Adding an address twice has no extra effect because the target is a set. A null type throws
   * before any set is touched.
   */
  public final void addDetection(String address, DetectionType type) {
    if (type == null) {
      throw new IllegalArgumentException("DetectionType is illegal.");
    }
    switch (type)
    {
    case BROADCAST_ACTION_UUID:
      synchronized (this.uuidAddresses)
      {
        this.uuidAddresses.add(address);
      }
      break;
    case BROADCAST_ACL_CONNECTED:
      synchronized (this.aclAddresses)
      {
        this.aclAddresses.add(address);
      }
      break;
    }

  }

  /**
   * Removing an address that is not in the set does nothing.
   */
  public final void removeDetection(String address, DetectionType type) {
    if (type == null) {
      throw new IllegalArgumentException("DetectionType is illegal.");
    }
    switch (type)
    {
    case BROADCAST_ACTION_UUID:
      synchronized (this.uuidAddresses)
      {
        this.uuidAddresses.remove(address);
      }
      break;
    case BROADCAST_ACL_CONNECTED:
      synchronized (this.aclAddresses)
      {
        this.aclAddresses.remove(address);
      }
      break;
    }

  }

  /**
   * Returns null when the address has no key. Otherwise it parses the stored JSON. If parsing
   * fails partway, the failure is logged and the counts read so far are kept: with only the UUID
   * key present, actionUuidCount is filled and aclConnectedCount stays 0.
   */
  public final DeviceInfo getDeviceInfo(String address) {
    DeviceInfo deviceInfo;
    if (!this.prefs.contains(address)) {
      deviceInfo = null;
    }
    else {
      deviceInfo = new DeviceInfo(address);
      try {
        JSONObject json = new JSONObject(this.prefs.getString(address, ""));
        deviceInfo.actionUuidCount = json.getInt(DetectionType.BROADCAST_ACTION_UUID.name());
        deviceInfo.aclConnectedCount = json.getInt(DetectionType.BROADCAST_ACL_CONNECTED.name());
      } catch (JSONException e) {
        OhqLog.warn("OHQAppDetector", DebugLog.eLogKind.M, String.format("%s : %s, %s", new Object[] { e.getClass().getSimpleName(), e.getCause(), e.getMessage() }));
      }
    }

    return deviceInfo;
  }

  /**
   * Writes both counts as decimal strings, for example
   * {"BROADCAST_ACTION_UUID":"3","BROADCAST_ACL_CONNECTED":"1"}. org.json getInt converts such
   * numeric strings back in getDeviceInfo. apply() commits asynchronously, and a JSON failure
   * skips the write entirely.
   */
  final void saveDeviceInfo(DeviceInfo deviceInfo) {
    SharedPreferences.Editor editor = this.prefs.edit();
    JSONObject json = null;
    try {
      json = new JSONObject();
      json.put(DetectionType.BROADCAST_ACTION_UUID.name(), String.valueOf(deviceInfo.actionUuidCount));
      json.put(DetectionType.BROADCAST_ACL_CONNECTED.name(), String.valueOf(deviceInfo.aclConnectedCount));
    } catch (JSONException e) {
      OhqLog.warn("OHQAppDetector", DebugLog.eLogKind.M, String.format("save End %s : %s, %s", new Object[] { e
        .getClass().getSimpleName(), e.getCause(), e
        .getMessage() }));
      return;
    }
    editor.putString(deviceInfo.address, json.toString());
    editor.apply();
  }

  private AppDetector(Context context) {
    this.prefs = context.getSharedPreferences("OHQAppDetector", 0);
    
    IntentFilter filter = new IntentFilter();
    // These action strings equal BluetoothDevice.ACTION_ACL_CONNECTED and ACTION_UUID, the cases
    // the receiver switches on.
    filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
    filter.addAction("android.bluetooth.device.action.UUID");
    context.registerReceiver(this.receiver, filter);
  }

  /**
   * Synchronized so that concurrent first calls create only one instance; the context passed on
   * later calls is ignored.
   */
  public static synchronized AppDetector getInstance(Context context)
  {
    if (instance == null) {
      instance = new AppDetector(context);
    }

    return instance;
  }

  /**
   * A mutable count record that getDeviceInfo loads and saveDeviceInfo persists under its address.
   */
  public static final class DeviceInfo
  {
    public String address = null;

    public int actionUuidCount = 0;

    public int aclConnectedCount = 0;

    public DeviceInfo(String address)
    {
      this.address = address;
    }

    public final String toString()
    {
      StringBuilder builder = new StringBuilder();
      builder.append("DeviceInfo{");
      builder.append("address='").append(this.address).append('\'');
      builder.append(", actionUuidCnt=").append(this.actionUuidCount);
      builder.append(", aclConnectedCnt=").append(this.aclConnectedCount);
      builder.append('}');
      return builder.toString();
    }
  }
}
