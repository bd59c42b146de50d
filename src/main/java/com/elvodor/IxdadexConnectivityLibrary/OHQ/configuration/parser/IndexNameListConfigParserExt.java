/*
 * Public subclass that makes the package-private IndexNameListConfigParser constructor and parse
 * method usable outside its package, with behavior unchanged.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * IndexNameListConfigParserExt
 *
 * 項目名一覧(indexNameList)パーサークラス独自拡張
 */
public class IndexNameListConfigParserExt extends IndexNameListConfigParser {

    /**
     * コンストラクタ
     *
     * @param inputStream XMLファイルが格納されたInputStreamから取得する
     */
    public IndexNameListConfigParserExt(InputStream inputStream) {
        // No state is added; the two result lists are set up by the parent constructor.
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
        // Returns the parent's IndexNameListDataModel under its declared BaseDataModel type.
        return super.parseToDataModel();
    }
}
