/*
 * Builds a TerminalCustomConfigDataModel from XML holding one terminal name and per-OS-version
 * blocks of Bluetooth LE settings. parseToDataModelImpl from BaseParser runs the parse while the
 * tag handlers share two pieces of state: mTerminal, set from the terminal element, and
 * mTerminalCustomConfigData, the record of the osVer block being read. Each osVer start tag opens
 * a record, the setting tags inside it fill its fields as int, boolean or string, and its end tag
 * appends it to the list. Tag names are matched exactly and case-sensitively, and unknown tags are
 * ignored.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.TerminalCustomConfigData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.TerminalCustomConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * TerminalCustomConfigParser
 *
 * 機種固有設定(terminalCustomConfig)パーサークラス
 */
class TerminalCustomConfigParser extends BaseParser {

    /** デバッグログ用TAG */
    private static final String TAG = DebugLog.getLogTag(TerminalCustomConfigParser.class);

    /** terminalTag */
    private static final String TAG_TERMINAL = "terminal";

    /** osVerTag */
    private static final String TAG_OS_VERSION = "osVer";

    /** bleUnstableConnectionTimeoutタグ */
    private static final String TAG_BLE_UNSTABLE_CONNECTION_TIMEOUT = "bleUnstableConnectionTimeout";

    /** bleUnstableConnectionRetryCountタグ */
    private static final String TAG_BLE_UNSTABLE_CONNECTION_RETRY_COUNT = "bleUnstableConnectionRetryCount";

    /** bleConnectionLimitタグ */
    private static final String TAG_BLE_CONNECTION_LIMIT = "bleConnectionLimit";

    /** bleParallelConnectionLimitタグ */
    private static final String TAG_BLE_PARALLEL_CONNECTION_LIMIT = "bleParallelConnectionLimit";

    /** bleOsMessageFromBluetoothタグ */
    private static final String TAG_BLE_OS_MESSAGE_FROM_BLUETOOTH = "bleOsMessageFromBluetooth";

    /** bleConnectionOptimizationTimeOutタグ */
    private static final String TAG_BLE_CONNECTION_OPTIMIZATION_TIMEOUT = "bleConnectionOptimizationTimeOut";

    /** bleGuardTimeOutタグ */
    private static final String TAG_BLE_GUARD_TIMEOUT = "bleGuardTimeOut";

    /** bleCallRefreshFlagタグ */
    private static final String TAG_BLE_CALL_REFRESH_FLAG = "bleCallRefreshFlag";

    /** bleCallCreateBondFlagタグ */
    private static final String TAG_BLE_CALL_CREATE_BOND_FLAG = "bleCallCreateBondFlag";

    /** bleCallRemoveBondFlagタグ */
    private static final String TAG_BLE_CALL_REMOVE_BOND_FLAG = "bleCallRemoveBondFlag";

    /** ohqBlockComWriteTimeIntervalタグ */
    private static final String TAG_OHQ_BLOCK_COM_WRITE_TIME_INTERVAL = "ohqBlockComWriteTimeInterval";

    /** bleCallCreateBondAdvancedSettingタグ */
    private static final String TAG_BLE_CALL_CREATE_BOND_ADVANCED_SETTING = "bleCallCreateBondAdvancedSetting";

    /** bleCallCreateBondLimitタグ */
    private static final String TAG_BLE_CALL_CREATE_BOND_LIMIT = "bleCallCreateBondLimit";

    /** bleCallRefreshAdvancedSettingタグ */
    private static final String TAG_BLE_CALL_REFRESH_ADVANCED_SETTING = "bleCallRefreshAdvancedSetting";

    /** bleCallRemoveBondAdvancedSettingタグ */
    private static final String TAG_BLE_CALL_REMOVE_BOND_ADVANCED_SETTING = "bleCallRemoveBondAdvancedSetting";

    /** bleAutoPairFlagタグ */
    private static final String TAG_BLE_AUTO_PAIRING_FLAG = "bleAutoPairFlag";

    /** bleAutoPairFlagAdvancedSettingタグ */
    private static final String TAG_BLE_AUTO_PAIRING_ADVANCED_SETTING = "bleAutoPairFlagAdvancedSetting";

    /** bleAutoSetPinFlagタグ */
    private static final String TAG_BLE_AUTO_PINCODE_FLAG = "bleAutoSetPinFlag";

    /** bleAutoSetPinFlagAdvancedSettingタグ */
    private static final String TAG_BLE_AUTO_PINCODE_ADVANCED_SETTING = "bleAutoSetPinFlagAdvancedSetting";

    /** ver属性 */
    private static final String ATTR_VER = "ver";

    /** 機種固有設定コンフィグデータ */
    private ArrayList<TerminalCustomConfigData> mTerminalCustomConfigDataList;

    /** 機種固有設定コンフィグデータ */
    private TerminalCustomConfigData mTerminalCustomConfigData;

    /** terminal名 */
    private String mTerminal;

    /**
     * TerminalCustomConfigParser コンストラクタ
     *
     * @param inputStream XMLファイルが格納されたInputStreamから取得する
     */
    TerminalCustomConfigParser(InputStream inputStream) {
        // mTerminal starts null, so a document with no terminal element produces a model whose
        // terminal name is null.
        super(inputStream);

        DebugLog.v(TAG, "TerminalCustomConfigParser()");

        // 機種固有設定コンフィグデータ生成
        mTerminalCustomConfigDataList = new ArrayList<>();

        // クリア
        mTerminalCustomConfigData = null;

        // クリア
        mTerminal = null;
    }

    /**
     * 機種固有設定のdataModelを生成します。
     *
     * @return TerminalCustomConfigDataModel
     * @throws XmlPullParserException XMLPullパーサーエラーが発生した
     * @throws IOException            入出力エラーが発生した
     */
    @Override
    BaseDataModel parseToDataModel() throws XmlPullParserException, IOException {

        // The terminal name and list are only complete after the whole document has been read, so
        // the model is built after the parse call.
        DebugLog.v(TAG, "parseToDataModel() start");

        // 構文解析・読み込みを行う
        parseToDataModelImpl();

        // 機種固有設定のデータモデルを生成
        TerminalCustomConfigDataModel dataModel = new TerminalCustomConfigDataModel(mTerminal, mTerminalCustomConfigDataList);

        DebugLog.v(TAG, "parseToDataModel() end");

        return dataModel;
    }

    /**
     * 各Tag毎のパース処理を行います。
     *
     * @param name 開始タグ
     * @throws XmlPullParserException XMLPullパーサーエラーが発生した
     * @throws IOException            入出力エラーが発生した
     */
    @Override
    void parseStartTag(String name) throws XmlPullParserException, IOException {

        DebugLog.v(TAG, "parseStartTag() start");

        // If terminal appears more than once, the last text read wins. It is stored outside any
        // osVer record, so its position before or after the blocks does not matter.
        if (name.equals(TAG_TERMINAL)) {
            mTerminal = readStringFromText();

        } else if (name.equals(TAG_OS_VERSION)) {
            // Each osVer start tag creates a fresh record; fields with no tag in the block keep
            // whatever defaults TerminalCustomConfigData gives them.
            mTerminalCustomConfigData = new TerminalCustomConfigData();
            // ver is read with readStringFromAttribute, so the version stays a string, not a
            // number.
            mTerminalCustomConfigData.setOsVersion(readStringFromAttribute(ATTR_VER));

        } else if (name.equals(TAG_BLE_UNSTABLE_CONNECTION_TIMEOUT)) {
            // Every setting branch below writes to the current record, so these tags must appear
            // inside an osVer element; outside one, mTerminalCustomConfigData is null.
            mTerminalCustomConfigData.setBleUnstableConnectionTimeout(readIntFromText());

        } else if (name.equals(TAG_BLE_UNSTABLE_CONNECTION_RETRY_COUNT)) {
            mTerminalCustomConfigData.setBleUnstableConnectionRetryCount(readIntFromText());

        } else if (name.equals(TAG_BLE_CONNECTION_LIMIT)) {
            mTerminalCustomConfigData.setBleConnectionLimit(readIntFromText());

        } else if (name.equals(TAG_BLE_PARALLEL_CONNECTION_LIMIT)) {
            // The parallel limit is stored apart from bleConnectionLimit; both are ints and the
            // parser applies no range checks to either.
            mTerminalCustomConfigData.setBleParallelConnectionLimit(readIntFromText());

        } else if (name.equals(TAG_BLE_OS_MESSAGE_FROM_BLUETOOTH)) {
            // Each Flag tag is read as a boolean, while each AdvancedSetting tag is read as an
            // unparsed string.
            mTerminalCustomConfigData.setBleOsMessageFromBluetooth(readBoolFromText());

        } else if (name.equals(TAG_BLE_CONNECTION_OPTIMIZATION_TIMEOUT)) {
            // This XML name ends in TimeOut with a capital O, unlike bleUnstableConnectionTimeout,
            // and equals is case-sensitive, so the spelling in the file must match exactly.
            mTerminalCustomConfigData.setBleConnectionOptimizationTimeout(readIntFromText());

        } else if (name.equals(TAG_BLE_GUARD_TIMEOUT)) {
            mTerminalCustomConfigData.setBleGuardTimeout(readIntFromText());

        } else if (name.equals(TAG_BLE_CALL_REFRESH_FLAG)) {
            mTerminalCustomConfigData.setBleCallRefreshFlag(readBoolFromText());

        } else if (name.equals(TAG_BLE_CALL_CREATE_BOND_FLAG)) {
            mTerminalCustomConfigData.setBleCallCreateBondFlag(readBoolFromText());

        } else if (name.equals(TAG_BLE_CALL_REMOVE_BOND_FLAG)) {
            mTerminalCustomConfigData.setBleCallRemoveBondFlag(readBoolFromText());

        } else if (name.equals(TAG_OHQ_BLOCK_COM_WRITE_TIME_INTERVAL)) {
            mTerminalCustomConfigData.setOhqBlockComWriteTimeInterval(readIntFromText());

        } else if (name.equals(TAG_BLE_CALL_CREATE_BOND_ADVANCED_SETTING)) {
            // AdvancedSetting tags are stored through the Details setters as plain strings; this
            // parser does not split or validate their contents.
            mTerminalCustomConfigData.setBleCallCreateBondDetails(readStringFromText());

        } else if (name.equals(TAG_BLE_CALL_CREATE_BOND_LIMIT)) {
            mTerminalCustomConfigData.setBleCallCreateBondLimit(readIntFromText());

        } else if (name.equals(TAG_BLE_CALL_REFRESH_ADVANCED_SETTING)) {
            mTerminalCustomConfigData.setBleCallRefreshDetails(readStringFromText());

        } else if (name.equals(TAG_BLE_CALL_REMOVE_BOND_ADVANCED_SETTING)) {
            mTerminalCustomConfigData.setBleCallRemoveBondDetails(readStringFromText());

        } else if (name.equals(TAG_BLE_AUTO_PAIRING_FLAG)) {
            // The XML tag is bleAutoPairFlag while the field is named AutoPairing, so searching by
            // either name alone misses the other.
            mTerminalCustomConfigData.setBleAutoPairingFlag(readBoolFromText());

        } else if (name.equals(TAG_BLE_AUTO_PAIRING_ADVANCED_SETTING)) {
            mTerminalCustomConfigData.setBleAutoPairingDetails(readStringFromText());

        } else if (name.equals(TAG_BLE_AUTO_PINCODE_FLAG)) {
            // Likewise bleAutoSetPinFlag fills the AutoPinCodeInput field, and its AdvancedSetting
            // tag fills the matching Details field.
            mTerminalCustomConfigData.setBleAutoPinCodeInputFlag(readBoolFromText());

        } else if (name.equals(TAG_BLE_AUTO_PINCODE_ADVANCED_SETTING)) {
            mTerminalCustomConfigData.setBleAutoPinCodeInputDetails(readStringFromText());
        }

        DebugLog.v(TAG, "parseStartTag() end");
    }

    /**
     * 各Tag毎のパース処理を行います。
     *
     * @param name 終了タグ
     * @throws XmlPullParserException XMLPullパーサーエラーが発生した
     * @throws IOException            入出力エラーが発生した
     */
    @Override
    void parseEndTag(String name) throws XmlPullParserException, IOException {

        DebugLog.v(TAG, "parseEndTag() start");

        // A record reaches the list only at its osVer end tag, so list order follows the blocks in
        // the document and a block left unclosed is not stored.
        if (name.equals(TAG_OS_VERSION)) {
            mTerminalCustomConfigDataList.add(mTerminalCustomConfigData);
            // Clearing makes any setting tag between two osVer blocks hit a null record instead of
            // altering one already stored.
            mTerminalCustomConfigData = null;
        }

        DebugLog.v(TAG, "parseEndTag() end");
    }
}
