package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

/**
 * OGSCの情報を保持します。<br>
 *
 */
public class OGSCCommunicationLibrary {

    /**
     * ユーザデバイス専用通信ライブラリのバージョン情報
     */    
    public final static String version = "007_002_00004";

}
