package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import java.util.Calendar;

/**
 * 通信ログの取得情報が保持されるクラスです。 <br>
 *
 */
public class OCLCommunicationLog {

    /**
     * These initial values are always replaced by the only constructor.
     */
    private int userId = -1;
    private byte[] log = null;
    private Calendar communicationStartTime = null;
    private Calendar logAcquisitionTime = null;

    /**
     * コンストラクタ
     * 
     * @param userId ユーザID
     * @param log 取得した通信ログ(バイナリデータ)
     * @param communicationStartTime 通信開始日時
     * @param logAcquisitionTime 通信ログ取得日時
     */
    public OCLCommunicationLog(int userId, byte[] log, Calendar communicationStartTime, Calendar logAcquisitionTime) {
        this.userId = userId;
        // The array is stored by reference and getLog returns the same array. A change made by the
        // caller or a reader shows up in this object, and the same holds for both Calendar fields.
        this.log = log;
        this.communicationStartTime = communicationStartTime;
        this.logAcquisitionTime = logAcquisitionTime;
    }

    /**
     * 通信開始日時の取得
     * 
     * @return 通信開始日時
     */
    public Calendar getCommunicationStartTime() {
        return communicationStartTime;
    }

    /**
     * 通信ログの取得
     * 
     * @return 取得した通信ログ(バイナリデータ)
     */
    public byte[] getLog() {
        return log;
    }

    /**
     * 通信ログ取得日時の取得
     * 
     * @return 通信ログ取得日時
     */
    public Calendar getLogAcquisitionTime() {
        return logAcquisitionTime;
    }

    /**
     * ユーザID
     * 
     * @return ユーザID
     */
    public int getUserId() {
        return userId;
    }

}
