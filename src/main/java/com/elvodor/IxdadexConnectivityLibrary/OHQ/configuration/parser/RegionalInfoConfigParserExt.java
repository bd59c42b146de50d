/*
 * Public subclass of RegionalInfoConfigParser whose constructor and parseToDataModel pass straight
 * through to the parent and are declared public.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * RegionalInfoConfigParserExt
 *
 * 地域情報(regionalInfo)パーサークラス独自拡張
 */
public class RegionalInfoConfigParserExt extends RegionalInfoConfigParser {

    /**
     * コンストラクタ
     *
     * @param inputStream XMLファイルが格納されたInputStreamから取得する
     */
    public RegionalInfoConfigParserExt(InputStream inputStream) {
        // The stream is passed on unchanged; this class holds no state of its own.
        super(inputStream);
    }

    /**
     * 構文解析・XMLの読み込みを行う
     *
     * @return データ種別毎のベースデータモデルのサブクラスが格納されたデータモデル
     * @throws XmlPullParserException 構文解析中にエラーを検出した
     * @throws IOException            入出力エラーが発生した
     */
    @Override
    public BaseDataModel parseToDataModel() throws XmlPullParserException, IOException {
        // The parent's result and exceptions come back exactly as it produces them.
        return super.parseToDataModel();
    }
}
