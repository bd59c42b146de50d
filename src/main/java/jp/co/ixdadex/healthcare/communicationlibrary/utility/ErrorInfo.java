/*
 * Holds an error code together with an optional link to another ErrorInfo, forming a chain. Every
 * code that comes in passes through convertPlatformError, which returns it unchanged here and can
 * be overridden by subclasses. isSuccess tests the lower 32 bits of the code. toString and
 * getHistoryNum walk the history chain recursively, and access to the link is synchronized on each
 * instance.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.ixdadex.healthcare.matSystem.BQRecord;

/** エラー情報クラス.
    エラーコード、次(先)のエラー情報へのリンクを持つ
*/
public class ErrorInfo
{
    /** エラーコード. */
    protected long errorCode            = 0L;
    /** エクストラデータ. */
    protected Object extra = null;
    /** 次(前)のエラー情報へのポインタ. */
    private ErrorInfo history         = null;
    /** contextクラス. */
    protected Context mContext = null;

    protected static ArrayList<Long> sSupportedPlatformError = new ArrayList<Long>();

    protected static String TAG = "ErrorInfo";

    /** コンストラクタ. */
    public ErrorInfo()
    {
        this.errorCode = 0L;
    }

    /**
     * コンストラクタ.
     *
     * @param inErrorCode エラーコード
     */
    public ErrorInfo(long inErrorCode)
    {
        this.errorCode = this.convertPlatformError(inErrorCode);
    }

    /**
     * コンストラクタ.
     *
     * @param inErrorCode  エラーコード
     * @param subErrorCode サブエラーコード
     */
    public ErrorInfo(long inErrorCode, int subErrorCode)
    {
        // The main code and sub code are combined by ErrorInfoConst.createError before conversion.
        this.errorCode =
            this.convertPlatformError(ErrorInfoConst.createError(inErrorCode, subErrorCode));
    }

    /**
     * 内部エラーコードを変換
     */
    protected long convertPlatformError(long errCode)
    {
        return errCode;
    }

    /**
     * エラーコード取得.
     *
     * @return エラーコード
     */
    public long getErrorCode()
    {
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.SE, this);
        return this.errorCode;
    }

    /**
     * ヒストリを取得.
     *
     * @return 次の(前の)エラー情報。無い場合はnull
     */
    public ErrorInfo getHistory()
    {
        synchronized (this) {
            return this.history;
        }
    }

    /**
     * ヒストリ数の取得.
     *
     * @return ヒストリ数
     */
    public int getHistoryNum()
    {
        // Counts the links after this one recursively. A single entry gives 0, and A → B → C gives
        // 2 for A. This relies on the chain ending in null.
        int recursion;
        synchronized (this) {
            if( this.history == null ) {
                // 自分自身だけ。
                recursion = 0;
            }
            else {
                // next ありは 1プラス。
                recursion = this.history.getHistoryNum()+1;
            }
        }
        return recursion;
    }

    /**
     * パッケージ名を取得.
     *
     * @return パッケージ名
     */
    public String getPackageName()
    {
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.S);
        String packName;
        // Returns "" when there is no context or when reading the application info throws.
        if (mContext == null) {
            packName = "";
        }
        else {
            try {
                packName = mContext.getApplicationInfo().packageName;
            }
            catch (Exception ex) { //NOPMD
                packName = "";
            }
        }
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.E);
        return packName;
    }

    /**
     * 成功しているかを取得.
     *
     * @return true: 成功、false:失敗
     */
    public boolean isSuccess()
    {
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.S);
        // Only the low 32 bits decide success. For example, 0x0000000100000000 counts as success,
        // while 0x5 does not.
        boolean isSuc =
            (this.errorCode & 0xFFFFFFFFL) == 0L;
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.E, isSuc);
        return isSuc;
    }

    /**
     * エラーの内容を送信
     *
     * @param functionId 	functionId
     * @param threadInfo 	threadInfo
     * @param additionalInfo1 	コード位置
     * @param errType 		エラータイプ
     * @param errCode 		エラーコード
     */
    public void sendBigQuery(String functionId, String threadInfo, String additionalInfo1, String errType, String errCode)
    {
        UtilityDebugLog.w(TAG, DebugLog.eLogKind.M, "not support");
    }

    public boolean setTankingMaxSize(String dirPath, String fileName, String userID, int policy)
    {
    	return false;
    }

    public void setComTracking(BQRecord mBQRecord,String functionId)
    {

    }

    /**
     * コンテキスト設定.
     *
     * @param ctx コンテキスト
     */
    public void setContext(Context ctx)
    {
        this.mContext = ctx;
    }

    /**
     * エラーコードの設定.
     *
     * @param inErrorCode エラーコード
     */
    public void setErrorCode(long inErrorCode)
    {
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.SE);
        this.errorCode = this.convertPlatformError(inErrorCode);
    }

    /**
     * エラーコードの設定.
     *
     * @param inErrorCode  エラーコード
     * @param subErrorCode サブエラーコード
     */
    public void setErrorCode(long inErrorCode, int subErrorCode)
    {
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.SE);
        // Unlike the two-argument constructor, this merges the sub code by bitwise OR instead of
        // through ErrorInfoConst.createError.
        this.errorCode       = this.convertPlatformError(inErrorCode | subErrorCode);
    }

    /**
     * ヒストリの設定.
     *
     * @param history ヒストリ
     */
    public void setHistory(ErrorInfo history)
    {
        synchronized (this) {
            this.history = history;
        }
    }

    /**
     * 文字列化.
     *
     * @return 文字列
     */
    @Override
    public String toString()
    {
        // Prints the code as 16 hex digits and then the chain, for example "0x0000000000000005 <
        // 0x0000000000000003".
        String str =  String.format(Locale.US, "0x%016X", this.errorCode);
        synchronized (this) {
            if( this.history != null ) {
                str += " < "+this.history;
            }
        }
        return str;
    }
}
