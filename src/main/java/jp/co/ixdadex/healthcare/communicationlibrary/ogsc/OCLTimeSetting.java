/*
 * Serializable holder for a time to apply and a flag telling whether to apply it. A new instance
 * holds the current time with the flag off.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * 設定情報が保持されるクラスです。 
 * 
 *
 */
public class OCLTimeSetting implements Serializable {

    private boolean isSetting;

    private Calendar setTime;

    /**
     * コンストラクタ
     */
    public OCLTimeSetting() {
        setTime = Calendar.getInstance();        // 現在時刻
        isSetting = false;                        // 設定条件はfalse
    }

    /**
     * 設定条件フラグ取得
     * 
     * @return 設定条件
     */
    public boolean getIsSetting() {
        // Logs the flag on every read, so each call leaves an info log entry.
        OGSCLog.logInfo("OCLTimeSetting", DebugLog.eLogKind.SE, isSetting);
        return isSetting;
    }

    /**
     * 設定内容
     * 
     * @return 日時
     */
    public Calendar getSetTime() {
        return setTime;
    }

    /**
     * 設定条件フラグの設定
     * 
     * @param isSetting 設定条件フラグ
     */
    public void setIsSetting(boolean isSetting) {
        this.isSetting = isSetting;
    }

    /**
     * 設定する時刻情報の設定
     * 
     * @param setTime 設定する時刻情報
     */
    public void setSetTime(Calendar setTime) {
        // Stores the caller's Calendar reference rather than a copy, so later changes to that
        // object show through getSetTime.
        this.setTime = setTime;
    }
}
