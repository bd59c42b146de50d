/*
 * Public subclass that exposes the package-private DefinitionConfigParser outside its package with
 * unchanged behavior.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DefinitionDataModel;

import org.xmlpull.v1.XmlPullParserException;

/**
 * DefinitionConfigParserExt
 *
 * 定義ファイルコンフィグデータパーサークラス独自拡張
 */
public class DefinitionConfigParserExt extends DefinitionConfigParser {

    /**
     * コンストラクタ
     *
     * @param fileName 定義ファイル
     * @throws XmlPullParserException 致命的なエラーが発生した
     */
    public DefinitionConfigParserExt(String fileName) throws XmlPullParserException {
        // A null or empty file name throws here, before any file access.
        super(fileName);
    }

    /**
     * 構文解析・読み込みを行う
     *
     * @return 定義ファイルデータモデル
     * @throws XmlPullParserException 構文解析中にエラーを検出した
     */
    @Override
    public DefinitionDataModel parseToDataModel() throws XmlPullParserException {
        // Only visibility changes; parsing, the Shift_JIS reading and the exception wrapping all
        // come from the parent.
        return super.parseToDataModel();
    }
}
