/*
 * Maps each pattern constant to a bleCallRemoveBondFlag value and applies it to a device.
 * setParameter returns false for null input, returns true for PATTERN_0 without any device call,
 * and otherwise sends a one-entry Bundle and returns its success flag.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant;

import android.os.Bundle;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;

/****************************************************************
 * 差異を吸収する機器パラメータ設定(2)クラス
 ****************************************************************/
public enum OGSCEquipmentParameterSet2 {
    /****************************
     * 定数定義
     ****************************/

    /*
     * 機器パラメータ設定パターン：パラメータ設定なし
     */
    PATTERN_0,

    /*
     * 機器パラメータ設定パターン：bleCallRemoveBondFlag=false
     */
    PATTERN_1,

    /*
     * 機器パラメータ設定パターン：bleCallRemoveBondFlag=true
     */
    PATTERN_2;

    /******************************
     * メソッド定義
     ******************************/
    /**
     *
     * 設定.
     *
     * <p>
     * 	引数の機器パラメータ設定パターンに応じて、機器へパラメータ設定処理を行う。
     *	--------------------------------------------------------
     *	機器パラメータ設定パターン　bleCallRemoveBondFlag
     *	--------------------------------------------------------
     *	パターン0	pass
     *	パターン1	false
     *	パターン2	true
     * </p>
     *
     * @param set 設定
     * @param device デバイス
     * @return true/false
     */
    public static boolean setParameter(OGSCEquipmentParameterSet2 set, OHQDevice device) {
        // Checking for null first keeps the switch from throwing a NullPointerException on a null
        // enum.
        if(set == null || device == null){
            return false;
        }
        Bundle deviceParams = null;
        switch (set) {
        // The device is not called here, so its current bleCallRemoveBondFlag setting stays as it
        // is.
        case PATTERN_0:
            return true;

        case PATTERN_1:
            deviceParams = new Bundle();
            // For example, PATTERN_1 sends bleCallRemoveBondFlag=false and PATTERN_2 sends true.
            deviceParams.putBoolean("bleCallRemoveBondFlag", false);
            break;

        case PATTERN_2:
            deviceParams = new Bundle();
            deviceParams.putBoolean("bleCallRemoveBondFlag", true);
            break;

        // A constant without a case returns false and sends nothing.
        default:
            return false;
        }
        // deviceParams is always set by PATTERN_1 or PATTERN_2 when this line runs.
        return device.setDeviceParameter(deviceParams).isSuccess();
    }
}
