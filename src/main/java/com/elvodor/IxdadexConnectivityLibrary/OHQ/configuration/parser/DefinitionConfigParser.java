/*
 * Reads a Shift_JIS text file of INI-style lines into a DefinitionDataModel. The constructor only
 * checks and stores the file name. Each parseToDataModel call opens the file, remembers the latest
 * [section] header and turns every key=value line into a DefinitionData tagged with that section,
 * in file order. Comment lines and lines matching neither pattern are dropped, and I/O failures
 * are rethrown as XmlPullParserException with the original message.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DefinitionData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DefinitionDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * DefinitionConfigParser
 * <p>
 * 定義ファイルコンフィグパーサークラス
 */
class DefinitionConfigParser {

    /** デバッグログ用TAG */
    private static final String TAG = DebugLog.getLogTag(DefinitionConfigParser.class);

    /**
     * パーサーファイル名
     */
    private String mFileName;

    /** 定義ファイルコンフィグデータ */
    private ArrayList<DefinitionData> mDefinitionDataList;

    /** 現在読み込み中のセクション名 */
    private String mSectionName;

    /**
     * セクションを判定するPattern
     */
    private static final Pattern PATTERN_SECTION = Pattern.compile("^\\[(.+)\\]");

    /**
     * データを判定をするPattern
     */
    private static final Pattern PATTERN_DEFINITION = Pattern.compile("(.+)=(.+)");

    /** コメント行の判定する為の文字列 */
    private static final String CHAR_COMMENT = ";";

    /**
     * DefinitionConfigParser コンストラクタ
     *
     * @param fileName ファイル名
     * @throws XmlPullParserException 致命的なエラーが発生した
     */
    DefinitionConfigParser(String fileName) throws XmlPullParserException {
        DebugLog.v(TAG, "DefinitionConfigParser() start");

        if (fileName == null || fileName.isEmpty()) {
            // ファイル名が指定されていない場合
            DebugLog.e(TAG, "DefinitionConfigParser() fileName is null or empty");
            throw new XmlPullParserException("fileName is null or empty");
        }

        // パーサーファイル名
        mFileName = fileName;
        // コンフィグデータ生成
        mDefinitionDataList = new ArrayList<>();
        // セクション名クリア
        mSectionName = null;

        DebugLog.v(TAG, "DefinitionConfigParser() end");
    }

    /**
     * 構文解析・読み込みを行う
     *
     * @return 定義ファイルデータモデル
     * @throws XmlPullParserException 構文解析中にエラーを検出した
     */
    DefinitionDataModel parseToDataModel() throws XmlPullParserException {
        DebugLog.v(TAG, "parseToDataModel() start");

        // Declared outside the try so the finally block can close it; it stays null if opening
        // fails.
        BufferedReader reader = null;
        // 呼び出しごとにコンフィグデータとセクション名を初期化
        mDefinitionDataList = new ArrayList<>();
        // Without this reset, key=value lines before the first header would inherit the previous
        // call's last section; a model returned earlier keeps its own list.
        mSectionName = null;
        try {
            // リーダーをBufferedReader化
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(mFileName), "SJIS"));
            String line;

            // 1行ずつ読む
            while ((line = reader.readLine()) != null) {
                Matcher matcher;

                // コメント行は読み飛ばす
                if (line.startsWith(";")) {
                    // Only a semicolon in the first column marks a comment; one after leading
                    // spaces goes on to the pattern checks.
                    continue;
                }

                // Sectionか判定
                matcher = PATTERN_SECTION.matcher(line);
                // The ^ needs the bracket in the first column, text after the closing bracket is
                // ignored, and the greedy group runs to the last bracket: "[Main] ;x" gives
                // "Main", and "[a]b]" gives "a]b".
                if (matcher.find()) {
                    mSectionName = matcher.group(1);
                    continue;
                }

                // 定義か判定
                matcher = PATTERN_DEFINITION.matcher(line);
                // The greedy key splits at the last '=' and nothing is trimmed: "a=b=c" gives key
                // "a=b" and value "c", "k = v" gives "k " and " v", and "k=" is not stored because
                // each side needs at least one character.
                if (matcher.find()) {
                    String definitionKey = matcher.group(1); // 定義キー
                    String definitionValue = matcher.group(2); // 定義の値
                    // 定義データ生成
                    DefinitionData definitionData = new DefinitionData();
                    // Lines before any header get a null section name.
                    definitionData.setSectionName(mSectionName); // セクション名
                    definitionData.setDefinitionKey(definitionKey); // 定義キー
                    definitionData.setDefinitionValue(definitionValue); // 定義の値
                    mDefinitionDataList.add(definitionData);
                }

                DebugLog.v(TAG, "parseToDataModel() raedLine():" + line);
            }

        } catch (FileNotFoundException e) {
            throw new XmlPullParserException("FileNotFoundException:" + e.getMessage());
        } catch (IOException e) {
            throw new XmlPullParserException("IOException:" + e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    // Closing the BufferedReader also closes the InputStreamReader and
                    // FileInputStream under it.
                    reader.close();
                }

            } catch (IOException e) {
                throw new XmlPullParserException("IOException:" + e.getMessage());
            }
        }

        // definition のデータモデルを生成
        DefinitionDataModel dataModel = new DefinitionDataModel(mDefinitionDataList);

        DebugLog.v(TAG, "parseToDataModel() end");

        return dataModel;
    }
}
