/*
 * Maps a profile number to a new OGSCDevice that wraps the given OHQDevice. It returns null, after
 * logging a warning, when the device is null or the profile is unknown. The method is static
 * synchronized, so concurrent calls are serialized on the class.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * デバイス生成用のクラスです。 
 * 
 *
 */
public class OGSCDeviceCreator  {

    /**
     * プロファイルタイプ:血圧(体温)計プロファイル
     */
    public static final int PROFILE_WLP = 0;
    /**
     * プロファイルタイプ:血糖計プロファイル
     */
    public static final int PROFILE_GLP = 1;
    /**
     * プロファイルタイプ:Bluetooth血圧計(SIG標準)
     */
    public static final int PROFILE_BLP = 2;
    /**
     * プロファイルタイプ:ECG
     */
    public static final int PROFILE_ECG = 3;
    /**
     * プロファイルタイプ:PLXP
     */
    public static final int PROFILE_PLXP = 0x05;

    /**
     * デバイス生成:OHQDeviceにて、プロファイルに対応したデバイス生成
     *
     * @param profile プロファイル(PROFILE_WLP,PROFILE_GLP,PROFILE_BLP,PROFILE_ECG,PROFILE_PLXP)
     * @param device デバイスクラス
     * @return プロファイルに対応したOGSCDeviceクラス
     *             引数がnullまたは対応していないプロファイルの場合は、NULLを返す。
     */
    public static synchronized OGSCDevice createDevice(int profile, OHQDevice device) {
        OGSCLog.logInfo("OGSCDeviceCreator", DebugLog.eLogKind.S, profile, ", ", device);
        OGSCDevice ogscDevice = null;

        // A null device returns null without the profile being checked, so an invalid profile goes
        // unreported in that case.
        if (null == device) {
            OGSCLog.logWarning("OGSCDeviceCreator", DebugLog.eLogKind.M, "illegal argument");
        } else {
            // Profile values run 0, 1, 2, 3 and 5, and 4 has no case. For example, createDevice(4,
            // device) logs "profile(4) is not exist." and returns null.
            switch (profile) {
                case PROFILE_WLP:
                    ogscDevice = new OGSCDeviceImpl(device);
                    break;
                case PROFILE_GLP:
                    ogscDevice = new GlpDevice(device);
                    break;
                case PROFILE_BLP:
                    ogscDevice = new OGSCBlpDevice(device);
                    break;
                // ECG shares the WLP implementation: both profiles yield an OGSCDeviceImpl, so the
                // returned object does not record which of the two profiles was requested.
                case PROFILE_ECG:
                    ogscDevice = new OGSCDeviceImpl(device);
                    break;
                case PROFILE_PLXP:
                    ogscDevice = new PulseOximeterRecordSession(device);
                    break;
                default:
                    OGSCLog.logWarning("OGSCDeviceCreator", DebugLog.eLogKind.M, "profile(", profile, ") is not exist.");
            }
        }

        return ogscDevice;
    }

}
