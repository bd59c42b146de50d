/*
 * Builds an IndexNameListDataModel from an XML list of indexes and their per-language names.
 * parseToDataModelImpl, inherited from BaseParser, runs the parse while the start and end tag
 * handlers fill two lists: one IndexInfoData per index element and one IndexLanguageData per
 * language element under its name element. mIndexInfoData holds the index being read and mIsName
 * marks whether tags are inside name. Both carry state between handler calls, so index, name and
 * language tags must arrive nested in that order.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.IndexInfoData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.IndexLanguageData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.IndexNameListDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * IndexNameListConfigParser
 *
 * 項目名一覧(indexNameList)パーサークラス
 */
class IndexNameListConfigParser extends BaseParser {

    /** デバッグログ用TAG */
    private static final String TAG = DebugLog.getLogTag(IndexNameListConfigParser.class);

    /** indexTag */
    private static final String TAG_INDEX = "index";

    /** panelTag */
    private static final String TAG_PANEL = "panel";

    /** 項目名のトップタグ */
    private static final String TAG_NAME = "name";

    /** id属性 */
    private static final String ATTR_ID = "id";

    /** 項目名コンフィグデータ */
    private ArrayList<IndexInfoData> mIndexInfoDataList;

    /** 項目名言語コンフィグデータ */
    private ArrayList<IndexLanguageData> mIndexLanguageDataList;

    /** 項目名コンフィグデータ */
    private IndexInfoData mIndexInfoData;

    /** 現在indexの言語毎の項目名を読み込んでいるか */
    private boolean mIsName;

    /**
     * IndexNameListConfigParser コンストラクタ
     *
     * @param inputStream XMLファイルが格納されたInputStreamから取得する
     */
    IndexNameListConfigParser(InputStream inputStream) {
        super(inputStream);

        DebugLog.v(TAG, "IndexNameListConfigParser()");

        // 項目名コンフィグデータ生成
        mIndexInfoDataList = new ArrayList<>();
        // 項目名言語コンフィグデータ生成
        mIndexLanguageDataList = new ArrayList<>();
        // クリア
        mIndexInfoData = null;
        // クリア
        mIsName = false;
    }

    /**
     * 項目名一覧のdataModelを生成します。
     *
     * @return IndexNameListDataModel
     * @throws XmlPullParserException XMLPullパーサーエラーが発生した
     * @throws IOException            入出力エラーが発生した
     */
    @Override
    BaseDataModel parseToDataModel() throws XmlPullParserException, IOException {

        DebugLog.v(TAG, "parseToDataModel() start");

        // 構文解析・読み込みを行う
        parseToDataModelImpl();

        // 項目名一覧(indexNameList)のデータモデルを生成
        IndexNameListDataModel dataModel = new IndexNameListDataModel(mIndexInfoDataList, mIndexLanguageDataList);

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

        // The checks run in this order, so a child of name called index, panel or name takes its
        // own branch rather than becoming a language entry.
        if (name.equals(TAG_INDEX)) {
            // インデックスデータ生成
            mIndexInfoData = new IndexInfoData();
            // Starts a new pending index; it is only added to the list when its end tag arrives.
            mIndexInfoData.setIndexId(readHexFromAttribute(ATTR_ID));

        } else if (name.equals(TAG_PANEL)) {
            // panel must sit inside an index element, since mIndexInfoData is null otherwise.
            mIndexInfoData.setPanelEnabled(readBoolFromText());

        } else if (name.equals(TAG_NAME)) {
            mIsName = true;

        } else if (mIsName) {
            // Any other tag inside name is a language element: <EN>Weight</EN> under the index
            // being read yields language id "en" and name "Weight", added at once and linked only
            // by the copied index id.
            IndexLanguageData indexLanguageData = new IndexLanguageData();
            indexLanguageData.setIndexId(mIndexInfoData.getIndexId());
            // Locale.US keeps lowercasing free of locale-specific rules such as the Turkish
            // dotless i.
            indexLanguageData.setLanguageId(name.toLowerCase(Locale.US));
            indexLanguageData.setIndexName(readStringFromText());
            mIndexLanguageDataList.add(indexLanguageData);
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

        // Clearing after adding means a later panel or language tag outside an index finds null
        // rather than changing an index already in the list.
        if (name.equals(TAG_INDEX)) {
            mIndexInfoDataList.add(mIndexInfoData);
            mIndexInfoData = null;
        } else if (name.equals(TAG_NAME)) {
            mIsName = false;
        }

        DebugLog.v(TAG, "parseEndTag() end");
    }
}
