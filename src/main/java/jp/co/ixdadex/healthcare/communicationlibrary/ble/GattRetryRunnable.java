/*
 * Holds a device, an action and its arguments so that running it later logs a warning under the
 * device's log prefix and repeats the action by calling its callback with null and the saved
 * arguments.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

final class GattRetryRunnable implements Runnable {

    final BLEDevice device;
    final IAction action;
    final Object[] args;

    GattRetryRunnable(final BLEDevice device, final IAction action, final Object[] args) {
        this.device = device;
        this.action = action;
        this.args = args;
    }

    @Override
    public final void run() {
        BLELog.warn(device.logPrefix, "mReCallGattAction.run", DebugLog.eLogKind.M, "retry gatt communication.");

        /* retry */
        this.action.callback(null, this.args);
    }
}
