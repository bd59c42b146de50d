/*
 * Reads one section of a settings file written as JSON and turns it into a nested Bundle. The
 * section is picked by an index into four names. loadResource reads the classpath resource
 * deviceName_Section.json, and loadFolder reads the file folderPath/Section.json through
 * readJsonFile. Both pass the stream to readJsonStream, which reads the text, builds a JSONObject
 * and hands it to parseJsonObject. parseJsonObject walks the keys recursively and stores each
 * value with the ValuePutter registered for its class. Any JSONException on the way is caught by
 * the public methods, which then return an empty Bundle, so a missing file and an empty one look
 * the same to callers.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.settings;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * パラメータ設定，データ読み出し，保存領域のコードが書かれたJSON形式のリソースファイルを読み込むクラスです。
 */
public class JsonSettingsReader {

	/** ログ用タグ */
	private static final String logTag = "b";

	/**
	 * 値のBundle格納処理のためのインターフェースです。
	 */
	public interface ValuePutter {
		/**
		 * 値をBundleに格納します。
		 *
		 * @param bundle Bundle
		 * @param key 格納する値のキー
		 * @param value 格納する値
		 * @throws JSONException JSONExceptionが発生した場合
		 */
		void put(Bundle bundle, String key, Object value) throws JSONException;
	}

	/**
	 * 読み込むJSONファイルセクションの名前の配列です。
	 */
	private static String[] sectionNames = new String[] {
			"SettingReadIndex",
			"SettingWriteIndex",
			"VitalDataIndexes",
			"OtherInfo",
	};

	/**
	 * 値をJSONから情報をBundleに格納する処理の対応マップです。
	 */
	private static final Map<Class<?>, ValuePutter> valuePutters = new HashMap<>();

	/** static初期化ブロック */
	static {
		// The map is looked up with the value's exact runtime class. A JSON value of any class
		// without an entry here makes parseJsonObject throw, which fails the whole read.
		valuePutters.put(Boolean.class, new ValuePutter() {
			@Override
			public void put(Bundle bundle, String key, Object value) throws JSONException {
				bundle.putBoolean(key, (boolean) value);
			}
		});

		valuePutters.put(Integer.class, new ValuePutter() {
			@Override
			public void put(Bundle bundle, String key, Object value) throws JSONException {
				// A JSON number that fits in an int arrives as Integer; larger ones such as
				// 3000000000 arrive as Long and use the next entry.
				bundle.putInt(key, (int) value);
			}
		});

		valuePutters.put(Long.class, new ValuePutter() {
			@Override
			public void put(Bundle bundle, String key, Object value) throws JSONException {
				bundle.putLong(key, (long) value);
			}
		});

		valuePutters.put(Double.class, new ValuePutter() {
			@Override
			public void put(Bundle bundle, String key, Object value) throws JSONException {
				bundle.putDouble(key, (Double) value);
			}
		});

		valuePutters.put(String.class, new ValuePutter() {
			@Override
			public void put(Bundle bundle, String key, Object value) throws JSONException {
				bundle.putString(key, (String) value);
			}
		});

		// Only arrays of integers are supported: [1, 2] becomes an Integer ArrayList, [] becomes
		// an empty one, and [1, 2.5] throws at index 1.
		valuePutters.put(JSONArray.class, new ValuePutter() {
			@Override
			public void put(Bundle bundle, String key, Object value) throws JSONException {
				// 値を配列に変換
				JSONArray jsonArray = (JSONArray) value;
				// 変換処理で扱う値のリスト
				ArrayList<Integer> list = new ArrayList<Integer>();
				// 配列に要素がなければ空のリストを格納して返す。
				if (jsonArray.length() == 0) {
					bundle.putIntegerArrayList(key, list);
					return;
				}
				// 要素数分繰り返す
				for (int i = 0; i < jsonArray.length(); i++) {
					final Object aryObj = jsonArray.get(i);
					// 配列の要素がIntegerでなければ例外を発出する。
					if (!(aryObj instanceof Integer)) {
						// The exception propagates out of parseJsonObject, so the caller gets an
						// empty Bundle rather than a partial one.
						throw new JSONException("Unexpected type in an array: " + aryObj.getClass());
					}
					list.add((Integer) aryObj);
				}
				// 変換したリストを格納
				bundle.putIntegerArrayList(key, list);
				return;
			}
		});
	}

	/**
	 * リソースからJSONを読み込む処理です。
	 *
	 * @param is リソースのInputStream
	 * @return リソースのInputStreamから読み出して作成したBundle
	 * @throws JSONException JSON読み込み処理で発生するExceptionを通知する場合
	 */
	private Bundle readJsonStream(InputStream is) throws JSONException {
		// getResourceAsStream gives null when no resource has that name; turning this into a
		// JSONException lets loadResource fall back to an empty Bundle.
		if (is == null) {
			throw new JSONException("InputStream is null");
		}

		// 読み込む
		StringBuilder builder = new StringBuilder();
		BufferedReader bufferReader = null;
		try {
			try {
				// The bytes are decoded as UTF-16, and readLine drops each line terminator before
				// a single '\n' is appended, so CRLF line endings become LF.
				bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-16"));
				String line;
				while ((line = bufferReader.readLine()) != null) {
					builder.append(line).append('\n');
				}
			} catch (IOException e) {
				OGSCLog.logError(logTag, DebugLog.eLogKind.M, "readLine:", e.getMessage());
				throw new JSONException(e.getMessage());
			}
		} finally {
			// close
			if (is != null) {
				// An exception thrown from this finally block replaces any exception already
				// leaving the try block.
				try {
					is.close();
				} catch (IOException e) {
					OGSCLog.logError(logTag, DebugLog.eLogKind.M, "close:", e.getMessage());
					throw new JSONException(e.getMessage());
				}
			}
			if (bufferReader != null) {
				try {
					bufferReader.close();
				} catch (IOException e) {
					OGSCLog.logError(logTag, DebugLog.eLogKind.M, "close:", e.getMessage());
					throw new JSONException(e.getMessage());
				}
			}
		}

		// The decoded text is encoded again in the platform default charset, and the first two of
		// those bytes are compared with the byte-order marks FE FF and FF FE.
		final byte[] jsonByteArray = builder.toString().getBytes(Charset.defaultCharset());
		String jsonStr = "";
		try {
			// BOMデータを取り除く
			if (jsonByteArray.length >= 2 && ((jsonByteArray[0] == (byte) 0xFE && jsonByteArray[1] == (byte) 0xFF)
					|| (jsonByteArray[0] == (byte) 0xFF && jsonByteArray[1] == (byte) 0xFE))) {
				jsonStr = new String(jsonByteArray, 2, jsonByteArray.length, "UTF-8");
				String.format(Locale.US, "%x, %x", jsonByteArray[0], jsonByteArray[1]);
			} else {
				// BOMデータがない場合
				jsonStr = new String(jsonByteArray, 0, jsonByteArray.length, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			throw new JSONException(e.getMessage());
		}
		// The JSONObject constructor throws JSONException unless the text is a single JSON object.
		final JSONObject jsonObj = new JSONObject(jsonStr);

		// パースする
		Bundle _result = parseJsonObject(jsonObj);

		// 設定ファイルのリビジョンを確認する
		if (_result.containsKey("version")) {
			// 取得の確認
			String strVersion = _result.getString("version");
		}

		return _result;
	}

	/**
	 * ファイルからJSONを読み込む処理です。
	 *
	 * @param filePath ファイルのパス
	 * @return ファイルのデータから作成したBundle
	 * @throws JSONException JSON読み込み処理で発生するExceptionを通知する場合
	 */
	private Bundle readJsonFile(String filePath) throws JSONException {

		// A null path is reported as JSONException, which loadFolder turns into an empty Bundle.
		if (filePath == null) {
			throw new JSONException("illegal file path : null");
		}

		FileInputStream in = null;
		try {
			in = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The missing file is reported through the same exception type as a parse error, so
			// loadFolder handles both the same way.
			throw new JSONException("FileNotFoundException");
		}

		// readJsonStream takes over the opened stream and closes it in its finally block.
		return readJsonStream(in);
	}

	/**
	 * JSONObjectからデータを抜き出し、Bundleとして格納する処理です。
	 *
	 * @param jsonObject jsonObject
	 * @return jsonObjectのデータで構成したBundle
	 * @throws JSONException JSONの値をBundleに格納する処理で発生するJSONの変換エラー等のExceptionを通知する場合
	 */
	private Bundle parseJsonObject(JSONObject jsonObject) throws JSONException {
		Bundle _result = new Bundle();

		@SuppressWarnings("unchecked")
		Iterator<String> iter = (Iterator<String>) jsonObject.keys();

		while (iter.hasNext()) {
			String key = iter.next();
			Object value = jsonObject.get(key);
			// Keys whose value is JSON null are left out, so containsKey returns false for them.
			if (value == null || value == JSONObject.NULL) {
				// null値は格納しない
			} else if (value instanceof JSONObject) {
				// JSONObjectの場合はさらにBundleとしてパースする
				_result.putBundle(key, parseJsonObject((JSONObject) value));
			} else if (value instanceof JSONArray) {
				// ArrayではなくArrayListを用いて格納することに留意する
				JSONArray jsonArray = (JSONArray) value;
				int len = jsonArray.length();
				// The first element decides how the array is stored. [{"a":1},{"b":2}] becomes an
				// ArrayList of two Bundles, while [1, 2] or [] goes to the JSONArray putter.
				if (len==0 || !(jsonArray.get(0) instanceof JSONObject)) {
					// 配列に要素がない場合や要素がJSONObjectでない場合は対応する格納処理でBundleに格納する。
					// 空の配列はIntegerオブジェクトの配列として対応する。
					// 格納処理を取得
					ValuePutter putter = valuePutters.get(value.getClass());
					// 変換処理の実装がされていない場合は例外を発出
					if (putter == null) {
						throw new JSONException("Unsupported type: " + value.getClass());
					}
					// 値の格納
					putter.put(_result, key, value);
				} else {
					// 配列要素がJSONObjectの場合
					ArrayList<Bundle> list = new ArrayList<Bundle>();
					for (int index = 0; index < len; ++index) {
						final Object arrayValue = jsonArray.get(index);
						// A mixed array such as [{"a":1}, 3] passes the first-element test but
						// throws here at index 1.
						if (!(arrayValue instanceof JSONObject)) {
							// 配列の要素がJSONObject以外の場合
							throw new JSONException("Unsupported JSONArray type: " + value.getClass());
						}
						// リストに追加
						list.add(parseJsonObject((JSONObject) arrayValue));
					}
					// リストを格納
					_result.putParcelableArrayList(key, list);
				}
			} else {
				// JSONObjectでない場合はBundleのputXXXメソッドに合わせてデータを格納
				ValuePutter putter = valuePutters.get(value.getClass());
				// A nested JSONObject never reaches this branch, because it is handled above by
				// recursion.
				if (putter == null) {
					throw new JSONException("Unsupported type: " + value.getClass());
				}
				// 値の格納
				putter.put(_result, key, value);
			}
		}

		return _result;
	}

	/**
	 * リソースファイルから読み込むため，指定のインデックスがセクション名があるかチェックします。
	 *
	 * @param index セクションのインデックス
	 * @return true:有効なインデックスである<br/>
	 *         false:有効でないインデックスである
	 */
	private static boolean isValidSectionIndex(int index) {
		// Valid indexes are 0 to 3, one for each entry of sectionNames.
		return (index >= 0 && index <= sectionNames.length - 1);
	}

	/**
	 * リソースからBundleを読み込み，本クラスの利用アプリに提供します。
	 *
	 * @param deviceName 機器デバイス名
	 * @param index セクションのインデックス
	 * @return リソースから読み出して作成したBundle
	 */
	public final Bundle loadResource(String deviceName, int index) {

		// 引数のチェック
		if (TextUtils.isEmpty(deviceName)) {
			// An empty or null deviceName returns an empty Bundle without reading anything.
			return new Bundle();
		}
		// インデックスが有効かチェック
		if (!isValidSectionIndex(index)) {
			// 指定されたセクションのインデックスが有効ではない場合
			return new Bundle();
		}

		// ファイル名を生成
		String fileName = deviceName + "_" + sectionNames[index] + ".json";
		Bundle dataBundle = new Bundle();

		// 設定情報を読み込む
		try {
			// リソースから読み込む
			if (fileName == null) {
				throw new JSONException("illegal file name : null");
			}
			// The name has no leading '/', so it is resolved relative to this class's package on
			// the classpath.
			dataBundle = readJsonStream(JsonSettingsReader.class.getResourceAsStream(fileName));
		} catch (JSONException e) {
			// Every read or parse failure is turned into an empty Bundle.
			dataBundle = new Bundle();
		}

		return dataBundle;
	}

	/**
	 * ストレージ上からBundleを読み込み，本クラスの利用アプリに提供します。<br/>
	 * 読み出し対象のファイルは事前にストレージに格納する必要があります。
	 *
	 * @param folderPath フォルダパス
	 * @param index Sectionインデックス
	 * @return ストレージから読み出して作成したBundle
	 */
	public final Bundle loadFolder(String folderPath, int index) {

		// 引数のチェック
		if (TextUtils.isEmpty(folderPath)) {
			// フォルダパスが有効ではない場合
			return new Bundle();
		}
		// インデックスが有効かチェック
		if (!isValidSectionIndex(index)) {
			// 指定されたセクションのインデックスが有効ではない場合
			return new Bundle();
		}

		// ファイル名を生成
		String fileName = folderPath + "/" + sectionNames[index] + ".json";
		// Unlike loadResource, the file name here has no device-name prefix; the folder itself
		// identifies the device.
		Bundle dataBundle = new Bundle();

		// 設定情報を読み込む
		try {
			// 設定ファイルをストレージから読み込む
			dataBundle = readJsonFile(fileName);
		} catch (JSONException e) {
			dataBundle = new Bundle();
		}

		return dataBundle;
	}
}
