/*
 * Builds a UnitNameListDataModel from an XML list of units, each with an id attribute read through
 * readHexFromAttribute and a unitName element. parseToDataModelImpl from BaseParser runs the parse
 * while the tag handlers share mUnitInfoData, the unit being read. A unit start tag creates it,
 * unitName sets its text, and the unit end tag appends it to mUnitInfoDataList.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UnitInfoData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UnitNameListDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * UnitNameListConfigParser
 *
 * 単位(記号文字列)一覧(unitNameList)パーサークラス
 */
class UnitNameListConfigParser extends BaseParser {

    /** デバッグログ用TAG */
    private static final String TAG = DebugLog.getLogTag(UnitNameListConfigParser.class);

    /** unitTag */
    private static final String TAG_UNIT = "unit";

    /** unitNameタグ */
    private static final String TAG_UNIT_NAME = "unitName";

    /** id属性 */
    private static final String ATTR_ID = "id";

    /** 単位(記号文字列)一覧コンフィグデータ */
    private ArrayList<UnitInfoData> mUnitInfoDataList;

    /** 単位(記号文字列)一覧コンフィグデータ */
    private UnitInfoData mUnitInfoData;

    /**
     * UnitNameListConfigParser コンストラクタ
     *
     * @param inputStream XMLファイルが格納されたInputStreamから取得する
     */
    UnitNameListConfigParser(InputStream inputStream) {
        super(inputStream);

        DebugLog.v(TAG, "UnitNameListConfigParser()");

        // 単位(記号文字列)一覧コンフィグデータ生成
        mUnitInfoDataList = new ArrayList<>();

        // クリア
        mUnitInfoData = null;
    }

    /**
     * 単位(記号文字列)一覧のdataModelを生成します。
     *
     * @return UnitNameListDataModel
     * @throws XmlPullParserException XMLPullパーサーエラーが発生した
     * @throws IOException            入出力エラーが発生した
     */
    @Override
    BaseDataModel parseToDataModel() throws XmlPullParserException, IOException {

        // The model is built after the parse call returns, once every unit end tag has appended
        // its entry.
        DebugLog.v(TAG, "parseToDataModel() start");

        // 構文解析・読み込みを行う
        parseToDataModelImpl();

        // 単位(記号文字列)一覧のデータモデルを生成
        UnitNameListDataModel dataModel = new UnitNameListDataModel(mUnitInfoDataList);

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

        // Tags other than unit and unitName are ignored, so a root element around the units needs
        // no branch.
        if (name.equals(TAG_UNIT)) {
            mUnitInfoData = new UnitInfoData();
            mUnitInfoData.setUnitId(readHexFromAttribute(ATTR_ID));

        } else if (name.equals(TAG_UNIT_NAME)) {
            // unitName must sit inside a unit element, since mUnitInfoData is null otherwise; a
            // second unitName in the same unit overwrites the first.
            mUnitInfoData.setUnitName(readStringFromText());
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

        // Units are stored in document order at their end tag; a unit with no unitName is still
        // added, with whatever default name UnitInfoData has.
        if (name.equals(TAG_UNIT)) {
            mUnitInfoDataList.add(mUnitInfoData);
            // Resetting to null keeps a stray unitName after a closed unit from changing a stored
            // entry.
            mUnitInfoData = null;
        }

        DebugLog.v(TAG, "parseEndTag() end");
    }
}
