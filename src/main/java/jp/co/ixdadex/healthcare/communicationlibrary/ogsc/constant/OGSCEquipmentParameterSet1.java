/*
 * Maps each pattern constant to a pair of BLE bonding flags and applies them to a device in one
 * call. setParameter returns false for null input, returns true for PATTERN_0 without touching the
 * device, and otherwise builds a Bundle holding bleWaitBondedFlag and bleCallCreateBondFlag and
 * reports whether the device accepted it.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant;

import android.os.Bundle;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;

/********************************************************
 * 差異を吸収する機器パラメータ設定(1)クラス
 ********************************************************/
public enum OGSCEquipmentParameterSet1 {
    /******************************
     * 定数定義
     ******************************/
    /*
     * 機器パラメータ設定パターン：パラメータ設定なし
     */
    PATTERN_0,

    /*
     * 機器パラメータ設定パターン：bleWaitBondedFlag=true、bleCallCreateBondFlag=true
     */
    PATTERN_1,

    /*
     * 機器パラメータ設定パターン：bleWaitBondedFlag=false、bleCallCreateBondFlag=true
     */
    PATTERN_2,

    /*
     * 機器パラメータ設定パターン：bleWaitBondedFlag=false、bleCallCreateBondFlag=false
     */
    PATTERN_3;

    /*****************************
     * メソッド定義
     *****************************/
    /**
     *
     * 設定.
     *
     * <p>
     * 	引数の機器パラメータ設定パターンに応じて、機器へパラメータ設定処理を行う。
     *	--------------------------------------------------------
     *	機器パラメータ設定パターン　bleWaitBondedFlag bleCallCreateBondFlag
     *	--------------------------------------------------------
     *	パターン0　　  　	pass 						pass
     *	パターン1　　  　	true 						true
     *	パターン2　　     	false						true
     *	パターン3　　　　	false						false
     * </p>
     *
     * @param set 設定
     * @param device デバイス
     * @return true/false
     */
    public static boolean setParameter(OGSCEquipmentParameterSet1 set, OHQDevice device) {
        // Checking for null first keeps the switch from throwing a NullPointerException on a null
        // enum.
        if (set == null || device == null) {
            return false;
        }

        Bundle deviceParams = null;
        switch (set) {
        // No flags are sent here, so the device keeps whatever bonding settings it already had,
        // and the call still counts as a success.
        case PATTERN_0:
            return true;

        case PATTERN_1:
            deviceParams = new Bundle();
            deviceParams.putBoolean("bleWaitBondedFlag", true);
            deviceParams.putBoolean("bleCallCreateBondFlag", true);
            break;

        // For example, PATTERN_2 sends bleWaitBondedFlag=false and bleCallCreateBondFlag=true.
        case PATTERN_2:
            deviceParams = new Bundle();
            deviceParams.putBoolean("bleWaitBondedFlag", false);
            deviceParams.putBoolean("bleCallCreateBondFlag", true);
            break;

        case PATTERN_3:
            deviceParams = new Bundle();
            deviceParams.putBoolean("bleWaitBondedFlag", false);
            deviceParams.putBoolean("bleCallCreateBondFlag", false);
            break;

        // A constant without its own case lands here and returns false without contacting the
        // device.
        default:
            return false;
        }
        // Reached only with a non-null Bundle from PATTERN_1, 2 or 3; the result is whatever
        // isSuccess reports for the device's reply.
        return device.setDeviceParameter(deviceParams).isSuccess();
    }
}
