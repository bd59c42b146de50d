package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQErrorInfoConst;

/**
 * OGSCライブラリのエラーコード定義
 */
@SuppressWarnings("unused")
public class	OGSCErrorInfoConst extends OHQErrorInfoConst {

    /*********************************************************
     * エラー情報　エラーコード定義　開始
     *********************************************************/	
    /** OGSCライブラリベースコード(現時点では0)    */
    public static final long OGSCLIB_ERROR_BASE_CODE = 00000L;
    /** 正常終了.		*/
    public static final long OGSCLIB_ERROR_SUCCESS = createError(OGSCLIB_ERROR_BASE_CODE, 0);
    /** 内部情報不良.	*/
    public static final long OGSCLIB_ERROR_INTERNAL = createError(OGSCLIB_ERROR_BASE_CODE, 1);	
    /** パラメータ指定不正.	*/
    public static final long OGSCLIB_ERROR_ILLEGAL_ARGUMENT = createError(OGSCLIB_ERROR_BASE_CODE, 2);		
    /** 指示完了待ち.	*/
    public static final long OGSCLIB_ERROR_COMPLETION_INSTRUCTION_WAITING = createError(OGSCLIB_ERROR_BASE_CODE, 3);		
    /** 設定読み込み未実施	*/
    public static final long OGSCLIB_ERROR_UNCOMPLETED_SETTING_READ_INDEX  = createError(OGSCLIB_ERROR_BASE_CODE, 5);	
    /** 未送信データなし.	*/
    public static final long OGSCLIB_ERROR_NO_UNSEND_VITAL_DATA = createError(OGSCLIB_ERROR_BASE_CODE, 6);	
    /** 情報取得未実施.	*/
    public static final long OGSCLIB_ERROR_UNCOMPLETED_GET_VITAL_DATA = createError(OGSCLIB_ERROR_BASE_CODE, 7);
    /** 情報設定未実施.	*/
    public static final long OGSCLIB_ERROR_UNCOMPLETED_SET_VITAL_DATA = createError(OGSCLIB_ERROR_BASE_CODE, 8);
    /** メモリーマップ定義不明.	*/
    public static final long OGSCLIB_ERROR_MEMORY_MAP_DEFINITION_ABNORMAL = createError(OGSCLIB_ERROR_BASE_CODE, 9);
    /** チェックサムエラー.	*/
    public static final long OGSCLIB_ERROR_CHECK_SUM = createError(OGSCLIB_ERROR_BASE_CODE, 10);
    /** 設定書き込みインデックス不良.	*/
    public static final long OGSCLIB_ERROR_WRITE_SETTING_WRITE_INDEX = createError(OGSCLIB_ERROR_BASE_CODE, 11);
    /** データ取得失敗.	*/
    public static final long OGSCLIB_ERROR_DATA_READING_FAIL = createError(OGSCLIB_ERROR_BASE_CODE, 12);
    /** データ不整合（排他）.	*/
    public static final long OGSCLIB_ERROR_ILLEGAL_DATA = createError(OGSCLIB_ERROR_BASE_CODE, 13);
    /** 一度に扱えるデータサイズを超えている.	*/
    public static final long OGSCLIB_ERROR_BLOCK_SIZE_OVER = createError(OGSCLIB_ERROR_BASE_CODE, 14);
    /** メモリーマップ未取得.	*/
    public static final long OGSCLIB_ERROR_MEMORY_MAP_NOT_OBTAIN = createError(OGSCLIB_ERROR_BASE_CODE, 15);
    /** 不正な関数呼び出し.	*/
    public static final long OGSCLIB_ERROR_ILLEGAL_CALL = createError(OGSCLIB_ERROR_BASE_CODE, 16);
    /** SBCCエラー.	*/
    public static final long OGSCLIB_ERROR_SBCC = createError(OGSCLIB_ERROR_BASE_CODE, 17);
    /** スリープモードのため設定拒否	*/
    public static final long OGSCLIB_ERROR_SETTING_REJECT_SLEEP_MODE = createError(OGSCLIB_ERROR_BASE_CODE, 21);
    /** 自動血圧測定モードのため設定拒否	*/
    public static final long OGSCLIB_ERROR_SETTING_REJECT_AUTO_BP_MODE = createError(OGSCLIB_ERROR_BASE_CODE, 22);
    /** 有酸素ステップモードのため設定拒否		*/
    public static final long OGSCLIB_ERROR_SETTING_REJECT_AEROBIC_STEPS_MODE = createError(OGSCLIB_ERROR_BASE_CODE, 23);
    /** 日付・時刻の切り替わりのため設定拒否	*/
    public static final long OGSCLIB_ERROR_SETTING_REJECT_BE_NEXT_DAY_OR_HOUR = createError(OGSCLIB_ERROR_BASE_CODE, 24);
    /** MS設定禁止のため設定拒否	*/
    public static final long OGSCLIB_ERROR_SETTING_REJECT_MS_SETTING_PROHIBIT = createError(OGSCLIB_ERROR_BASE_CODE, 25);
    /** その他の理由により設定拒否	*/
    public static final long OGSCLIB_ERROR_SETTING_REJECT_ANY_REASON = createError(OGSCLIB_ERROR_BASE_CODE, 26);	
}
