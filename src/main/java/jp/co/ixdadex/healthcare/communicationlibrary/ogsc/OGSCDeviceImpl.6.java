package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.content.SharedPreferences;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Locale;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetCommunicateLogCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnStreamingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQSysCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQWlpDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQProtocol;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * Holds one OGSC device's memory map layout, read buffer, per-index vital data blocks and settings
 * bundles. resetState2 restores the settings bundles to their defaults.
 */
public class OGSCDeviceImpl implements OGSCDevice {
	
	
	/** ログ出力 */
	String logTag;
	
	/** OHQWlpDeviceオブジェクト */
	private OHQWlpDevice wlpDevice;

	/** データ構成情報 */
	private MemoryMapAnalyzer dataIndexer;
	
	/** プリファレンスオブジェクト */
	private SharedPreferences preferences;
	
	/** 毎回データ全転送 初期値 */
	private final static boolean OGSC_FORCED_ALL_TRANSFER_FOR_DEBUG_VALUE = false;

	/**
	 * Raw device memory passed to the MemoryMapAnalyzer pointer queries and to getTransferCount.
	 */
	private byte[] buffer;
	
	private int connectState;
	
	private boolean busy;

	private Bundle vitalDataBlocks;

	private Bundle dataPointers;

	private static final String KEY_OGSC_EQUIPMENT_DEFINITION_INFO = "ogscEquipmentDefinitionInfo";

	static final private String KEY_OGSC_GA_CUSTOM_DIMESION_INFO = "ogscGACustomDimensionInfo";
	
	private static final String KEY_OGSC_CONNECTION_CANCEL_DELAY_TIME = "ogscConnectionCancelDelayTime";

	private static final String KEY_OGSC_WL_COMMAND_SEND_RETRY_COUNT = "ogscWlCommandSendRetryCount";

	private static final String KEY_FUNC_SET_BLE_VALUE_COMMAND = "func_SET_BLE_VALUE_command";

	private OGSCOnStreamingCallback streamingCallback;

	private static final String KEY_OGSC_FORC_ALL_TRANSFER_FOR_DEBUG = "ogscForcedAllTransferForDebug";

	private static final String KEY_FIRMWARE_UPDATE_SUPPORT = "firmware_update_support";

	private static final String KEY_SPLIT_VITAL_BLOCK_SUPPORT = "split_vital_block_support";

	private static final String KEY_KEEP_CONNECTION_SUPPORT = "keep_connection_support";

	private static final String KEY_ADJUST_UPDATETIME_SUPPORT = "adjust_updateTime_support";

	private static final String KEY_CONNECT_TYPE = "connect_type";

	private static final String KEY_SINGLE_ACCESS_READ_FREAM_LENGTH = "single_access_read_frame_length";

	private static final String KEY_SINGLE_ACCESS_WRITE_FREAM_LENGTH = "single_access_write_frame_length";

	private static final String KEY_WL_ID_SUPPORT = "wl_id_support";

	/** メモリマップのアドレス上限値 */
	private static final int MAX_ADDRESS = 0xFFFFF;

	private ArrayList<Integer> pendingIds;
	private OGSCOnGetCommunicateLogCallback communicateLogCallback;

	private int connectMode;
	private Bundle ogscSettings;

	private OGSCEquipmentParameterSet2 parameterSet2;
	private OGSCEquipmentParameterSet1 parameterSet1;

	private Bundle sessionBundle;

	private Bundle ogscCommandSettings;

	private int ignoredErrorCount;

	private String definitionFolderName;

	private IGuard guard;

	/**
	 * 機器定義情報のmodelセクションを解析する。
	 *
	 * @param device 対象のデバイス
	 * @param deviceDefinition 機器定義情報
	 * @return 解析結果 エラー時はnull
	 */
	static Bundle parseModelSection(OGSCDeviceImpl device, Bundle deviceDefinition) {
		DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

		Bundle modelSettings = new Bundle();
		if (deviceDefinition == null) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "deviceDefinition is null.");
			return null;
		}
		Bundle model = deviceDefinition.getBundle("model");
		if (model == null) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "model section is null.");
			// A missing model section is logged, but the method returns an empty bundle rather
			// than null. Only an unreadable number makes this method return null.
			return modelSettings;
		}

		String wlIdSupport = model.getString(KEY_WL_ID_SUPPORT);
		if (wlIdSupport != null) {
			// Only the exact lowercase string "true" turns a flag on. Any other present value
			// stores false, and an absent key leaves the flag out of the result.
			modelSettings.putBoolean(KEY_WL_ID_SUPPORT, wlIdSupport.equals("true"));
		}
		String firmwareUpdateSupport = model.getString(KEY_FIRMWARE_UPDATE_SUPPORT);
		if (firmwareUpdateSupport != null) {
			modelSettings.putBoolean(KEY_FIRMWARE_UPDATE_SUPPORT, firmwareUpdateSupport.equals("true"));
		}
		String splitVitalBlockSupport = model.getString(KEY_SPLIT_VITAL_BLOCK_SUPPORT);
		if (splitVitalBlockSupport != null) {
			modelSettings.putBoolean(KEY_SPLIT_VITAL_BLOCK_SUPPORT, splitVitalBlockSupport.equals("true"));
		}
		String keepConnectionSupport = model.getString(KEY_KEEP_CONNECTION_SUPPORT);
		if (keepConnectionSupport != null) {
			modelSettings.putBoolean(KEY_KEEP_CONNECTION_SUPPORT, keepConnectionSupport.equals("true"));
		}
		String adjustUpdateTimeSupport = model.getString(KEY_ADJUST_UPDATETIME_SUPPORT);
		if (adjustUpdateTimeSupport != null) {
			modelSettings.putBoolean(KEY_ADJUST_UPDATETIME_SUPPORT, adjustUpdateTimeSupport.equals("true"));
		}

		if (model.getString(KEY_SINGLE_ACCESS_READ_FREAM_LENGTH) != null) {
			// A present key whose value comes back negative is rejected with null. This makes 0
			// the smallest accepted frame length, retry count or delay.
			int readFrameLength = getIntValue(model, KEY_SINGLE_ACCESS_READ_FREAM_LENGTH, -1);
			if (readFrameLength < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "value convert error.");
				return null;
			}
			modelSettings.putInt(KEY_SINGLE_ACCESS_READ_FREAM_LENGTH, readFrameLength);
		}
		if (model.getString(KEY_SINGLE_ACCESS_WRITE_FREAM_LENGTH) != null) {
			int writeFrameLength = getIntValue(model, KEY_SINGLE_ACCESS_WRITE_FREAM_LENGTH, -1);
			if (writeFrameLength < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "value convert error.");
				return null;
			}
			modelSettings.putInt(KEY_SINGLE_ACCESS_WRITE_FREAM_LENGTH, writeFrameLength);
		}
		if (model.getString(KEY_OGSC_WL_COMMAND_SEND_RETRY_COUNT) != null) {
			int retryCount = getIntValue(model, KEY_OGSC_WL_COMMAND_SEND_RETRY_COUNT, -1);
			if (retryCount < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "value convert error.");
				return null;
			}
			modelSettings.putInt(KEY_OGSC_WL_COMMAND_SEND_RETRY_COUNT, retryCount);
		}
		if (model.getString(KEY_OGSC_CONNECTION_CANCEL_DELAY_TIME) != null) {
			int cancelDelayTime = getIntValue(model, KEY_OGSC_CONNECTION_CANCEL_DELAY_TIME, -1);
			if (cancelDelayTime < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "value convert error.");
				return null;
			}
			modelSettings.putInt(KEY_OGSC_CONNECTION_CANCEL_DELAY_TIME, cancelDelayTime);
		}

		String connectType = model.getString(KEY_CONNECT_TYPE);
		// Only a WLD protocol name sets connect type 3. Any other value leaves the key out, while
		// createDefaultDeviceSettings uses 1.
		if (connectType != null && OHQProtocol.isWLDProtocol(connectType)) {
			modelSettings.putInt(KEY_CONNECT_TYPE, 3);
		}

		DebugLog.eLogKind logKind2 = DebugLog.eLogKind.E;
		return modelSettings;
	}

	private void resetState2(){
		
		DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
		// Every settings bundle is replaced with a new one rather than cleared, so nothing from a
		// previous equipment definition survives the reset.
		ogscSettings = createInitialSettings();
		
		ogscCommandSettings = createDefaultDeviceSettings();

		// 機器定義インフォ管理
		sessionBundle = new Bundle();
		streamingCallback = null;
		parameterSet1 = OGSCEquipmentParameterSet1.PATTERN_0; 
		parameterSet2 = OGSCEquipmentParameterSet2.PATTERN_0;
		definitionFolderName = null;
		connectMode = 0;
		ignoredErrorCount = 0;

	 	DebugLog.eLogKind logKind2 = DebugLog.eLogKind.E;
	}

	/**
	 * ステートマシンにイベントを非同期で発行する。
	 *
	 * @param device 対象のデバイス
	 * @param event イベント
	 * @param args イベントの引数
	 */
	static void issueEventAsync(OGSCDeviceImpl device, Object event, Object[] args) {
		DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
		device.getStateMachine().issueEventAsync(event, null, args);
		String.valueOf(event);
		DebugLog.eLogKind logKind2 = DebugLog.eLogKind.E;
	}

	/**
	 * index設定情報ブロックのサイズを取得する。
	 *
	 * @param device 対象のデバイス
	 * @param blockNo ブロック番号
	 * @return ブロックサイズ
	 */
	static int getIndexSettingInfoBlockSize(OGSCDeviceImpl device, int blockNo) {
		DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
		// The key format matches the one written in parseMemoryMapSection. Locale.US keeps the
		// digits ASCII on any device locale. A block size that was never stored reads as 0.
		int blockSize = device.getSessionBundle().getInt(String.format(Locale.US, "index_setting_info_block_%d_size", Integer.valueOf(blockNo)));
		DebugLog.eLogKind logKind2 = DebugLog.eLogKind.E;
		Integer.valueOf(blockSize);
		return blockSize;
	}

	private static Bundle createInitialSettings() {
		DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

		Bundle settings = new Bundle();
		
		settings.putBundle(KEY_OGSC_EQUIPMENT_DEFINITION_INFO, new Bundle());
		settings.putStringArrayList(KEY_OGSC_GA_CUSTOM_DIMESION_INFO, new ArrayList<String>());
		// Forced full transfer starts off. hasUntransferredData reads this flag.
		settings.putBoolean(KEY_OGSC_FORC_ALL_TRANSFER_FOR_DEBUG, OGSC_FORCED_ALL_TRANSFER_FOR_DEBUG_VALUE);

		DebugLog.eLogKind logKind2 = DebugLog.eLogKind.E;
		return settings;
	}

	/**
	 * 機器定義情報のmemory_mapセクションを解析する。
	 *
	 * @param device 対象のデバイス
	 * @param deviceDefinition 機器定義情報
	 * @return 解析結果 エラー時はnull
	 */
	static Bundle parseMemoryMapSection(OGSCDeviceImpl device, Bundle deviceDefinition) {
		DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

		if (deviceDefinition == null) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "deviceDefinition is null.");
			return null;
		}
		Bundle memoryMap = deviceDefinition.getBundle("memory_map");
		if (memoryMap == null) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "memoryMap section is null.");
			return null;
		}
		// The result starts as a copy of the whole section. Keys not checked below pass through as
		// given, and checked keys are replaced by their int values.
		Bundle parsedMap = new Bundle(memoryMap);

		// Only word size has a real fallback, 2. Every other value below uses -1 as its fallback,
		// so a missing value fails the same < 0 test as a negative one.
		int wordSizeInBytes = getIntValue(memoryMap, "word_size_in_bytes", 2);
		if (wordSizeInBytes <= 0) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "wordSizeInBytes error.");
			return null;
		}
		parsedMap.putInt("word_size_in_bytes", wordSizeInBytes);

		int dataTypeNum = getIntValue(memoryMap, "index_num_of_datatypes", -1);
		if (dataTypeNum < 0) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "data type num error.");
			return null;
		}
		parsedMap.putInt("index_num_of_datatypes", dataTypeNum);

		int blockNum = getIntValue(memoryMap, "index_setting_info_num_of_blocks", -1);
		if (blockNum < 0) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "block num error.");
			return null;
		}
		parsedMap.putInt("index_setting_info_num_of_blocks", blockNum);

		int pointerBlockSize = getIntValue(memoryMap, "index_setting_pointer_unsend_size", -1);
		if (pointerBlockSize < 0) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "pointer block size error.");
			return null;
		}
		parsedMap.putInt("index_setting_pointer_unsend_size", pointerBlockSize);
		// ブロック0は未送信ポインタのブロック
		parsedMap.putInt(String.format(Locale.US, "index_setting_info_block_%d_size", Integer.valueOf(0)), pointerBlockSize);

		for (int blockNo = 1; blockNo <= blockNum; blockNo++) {
			String key = String.format(Locale.US, "index_setting_info_block_%d_size", Integer.valueOf(blockNo));
			int blockSize = getIntValue(memoryMap, key, -1);
			if (blockSize < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "block size error.");
				return null;
			}
			parsedMap.putInt(key, blockSize);
		}
		for (int blockNo = 1; blockNo <= blockNum; blockNo++) {
			String key = String.format(Locale.US, "index_setting_info_block_%d_address_offset", Integer.valueOf(blockNo));
			int addressOffset = getIntValue(memoryMap, key, -1);
			if (addressOffset < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "address offset error.");
				return null;
			}
			parsedMap.putInt(key, addressOffset);
		}

		int headerSize = getIntValue(memoryMap, "data_response_header_size", -1);
		if (headerSize < 0) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "header size error.");
			return null;
		}
		parsedMap.putInt("data_response_header_size", headerSize);

		int checkSize = getIntValue(memoryMap, "data_response_check_size", -1);
		if (checkSize < 0) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "check size error.");
			return null;
		}
		parsedMap.putInt("data_response_check_size", checkSize);

		// index読み出しアドレス
		Object readAddressValue = memoryMap.get("index_setting_read_address");
		Bundle readAddressBundle = new Bundle();
		boolean readAddressValid = device.convertAddress(readAddressValue, readAddressBundle);
		// The converted address is read back using the raw string value as the key. The valid flag
		// and the MAX_ADDRESS bound must both pass before the address is stored.
		int readAddress = readAddressBundle.getInt((String) readAddressValue);
		if (readAddress > MAX_ADDRESS || !readAddressValid) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "address of readIndex error.");
			return null;
		}
		parsedMap.putInt("index_setting_read_address", readAddress);

		// index書き込みアドレス
		Object writeAddressValue = memoryMap.get("index_setting_write_address");
		Bundle writeAddressBundle = new Bundle();
		boolean writeAddressValid = device.convertAddress(writeAddressValue, writeAddressBundle);
		int writeAddress = writeAddressBundle.getInt((String) writeAddressValue);
		if (writeAddress > MAX_ADDRESS || !writeAddressValid) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "address of writeIndex error.");
			return null;
		}
		parsedMap.putInt("index_setting_write_address", writeAddress);

		// 計測値ブロックのアドレス
		for (int blockNo = 1; ; blockNo++) {
			String key = String.format(Locale.US, "data_%d_address", Integer.valueOf(blockNo));
			if (!memoryMap.containsKey(key)) {
				break;
			}
			Object addressValue = memoryMap.get(key);
			Bundle addressBundle = new Bundle();
			boolean addressValid = device.convertAddress(addressValue, addressBundle);
			int address = addressBundle.getInt((String) addressValue);
			if (address > MAX_ADDRESS || !addressValid) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "block[", Integer.valueOf(blockNo), "]",
						"address of vitalBlock error.");
				return null;
			}
			parsedMap.putInt(key, address);
		}

		// 計測値ブロックのサイズ
		for (int blockNo = 1; ; blockNo++) {
			String key = String.format(Locale.US, "data_%d_size", Integer.valueOf(blockNo));
			if (!memoryMap.containsKey(key)) {
				break;
			}
			int size = getIntValue(memoryMap, key, -1);
			if (size < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "block[", Integer.valueOf(blockNo), "]", "size of vitalBlock error.");
				return null;
			}
			parsedMap.putInt(key, size);
		}

		// 計測値ブロックのアドレスステップ
		for (int blockNo = 1; ; blockNo++) {
			String key = String.format(Locale.US, "data_%d_address_step", Integer.valueOf(blockNo));
			if (!memoryMap.containsKey(key)) {
				break;
			}
			int addressStep = getIntValue(memoryMap, key, -1);
			if (addressStep < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "block[", Integer.valueOf(blockNo), "]",
						"addressStep of vitalBlock error.");
				return null;
			}
			parsedMap.putInt(key, addressStep);
		}

		// データポインタの最大値
		for (int blockNo = 1; ; blockNo++) {
			String key = String.format(Locale.US, "index_%d_data_pointer_max", Integer.valueOf(blockNo));
			if (!memoryMap.containsKey(key)) {
				break;
			}
			int pointerMax = getIntValue(memoryMap, key, -1);
			if (pointerMax < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "block[", Integer.valueOf(blockNo), "]",
						"data pointer max of vitalBlock error.");
				return null;
			}
			parsedMap.putInt(key, pointerMax);
		}

		// データポインタの最小値
		for (int blockNo = 1; ; blockNo++) {
			String key = String.format(Locale.US, "index_%d_data_pointer_min", Integer.valueOf(blockNo));
			if (!memoryMap.containsKey(key)) {
				break;
			}
			int pointerMin = getIntValue(memoryMap, key, -1);
			if (pointerMin < 0) {
				OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "block[", Integer.valueOf(blockNo), "]",
						"data pointer min of vitalBlock error.");
				return null;
			}
			parsedMap.putInt(key, pointerMin);
		}

		DebugLog.eLogKind logKind2 = DebugLog.eLogKind.E;
		return parsedMap;
	}

	/**
	 * 16バイトのデータの先頭14バイトを16進数の文字列に変換する。
	 *
	 * @param device 対象のデバイス
	 * @param data 変換するデータ
	 * @return 16進数の文字列 データ不正時は空文字
	 */
	static String convertToHexString(OGSCDeviceImpl device, byte[] data) {
		DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
		// Input must be exactly 16 bytes. Only the first 14 are converted, giving a 28-character
		// string. Bad input yields an empty string, not null.
		if (data == null || data.length != 16) {
			OGSCLog.logError(device.logTag, DebugLog.eLogKind.M, "data error");
			return "";
		}
		byte[] headBytes = new byte[14];
		System.arraycopy(data, 0, headBytes, 0, 14);
		String hexString = DataConvert.byteToHexString(headBytes);

		DebugLog.eLogKind logKind2 = DebugLog.eLogKind.E;
		return hexString;
	}
	
	/**
	 * index単位のレコードデータと、その子ブロックのレコードデータを取得する。
	 *
	 * @param blockId index番号
	 * @return 取得したデータのリスト 取得失敗時はnull
	 */
	private ArrayList<OGSCRawData> buildVitalBlockList(int blockId){

		DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

		Integer.valueOf(blockId);

		ArrayList<OGSCRawData>		ogscRawDataArray;
		ogscRawDataArray = new ArrayList<OGSCRawData>();

		// The parent record and its children are read under one lock on vitalDataBlocks. Other
		// code that locks it cannot change the stored count between reading arraySize and building
		// the children.
		synchronized (vitalDataBlocks) {
			ArrayList<Bundle> vitalDataBlockArrayList = vitalDataBlocks.getParcelableArrayList(Integer.toString(blockId));
			int arraySize = 0;
			if (vitalDataBlockArrayList != null) {
				arraySize = vitalDataBlockArrayList.size();
			}

			// 親レコードデータ取得
			byte[] dataBytes = getVitalDataBytes(blockId, arraySize);
			if (dataBytes == null) {
				return null;
			}


			OGSCRawData ogscRawData;
			ogscRawData = new OGSCRawData();

			ogscRawData.data = dataBytes;
			ogscRawData.offset = blockId;
			int transferCount = this.getTransferCount(blockId, buffer);
			ogscRawData.length = transferCount;
			ogscRawData.flags = arraySize + 1;
			ogscRawDataArray.add(ogscRawData);

			ArrayList<OGSCRawData> childRawDataArray = buildVitalDataList( blockId, arraySize );
			// A null child list discards the parent record as well, so callers get either the
			// parent with its children or nothing.
			if(childRawDataArray == null){
				OGSCLog.logError(logTag, DebugLog.eLogKind.M, "subVitalDataBlocks is null." );
				return null;
			}

			ogscRawDataArray.addAll(childRawDataArray);
		}

		DebugLog.eLogKind logKind2 = DebugLog.eLogKind.E;
		return ogscRawDataArray;
	}

		/**
	 * 子ブロックのレコードデータを取得する。
	 *
	 * @param parentIndex 親レコードのブロック番号
	 * @param parentPointer 親レコードのポインタ
	 * @return 取得したデータのリスト エラー時はnull
	 */
	private ArrayList<OGSCRawData> buildVitalDataList(int parentIndex, int parentPointer){

		DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
		Integer.valueOf(parentIndex);
		Integer.valueOf(parentPointer);
		ArrayList<OGSCRawData> returnRawArray;
		returnRawArray = new ArrayList<OGSCRawData>();

		// 子ブロックを調査
		ArrayList<Integer> dependentVitalIndexArray = dataIndexer.findDependentVitalIndexes(parentIndex);
		for (Integer index : dependentVitalIndexArray) {

			// 子ブロックの親要素数を取得
			int _recordCount = dataIndexer.getBlockRatio(index.intValue());
			// A ratio of zero or less ends the whole build with null. This also keeps the modulo
			// below from dividing by zero.
			if (_recordCount <= 0) {
				OGSCLog.logError(logTag, DebugLog.eLogKind.M, "getRatioOfVitalDataNum error" );
				return null;
			}
			
			// 未送信ポインタの取得
	        int unsent = calcTransferIndex( index );
	        if( unsent < 0 ){
	            OGSCLog.logError( logTag, DebugLog.eLogKind.M, "Index[", index, "] unsent pointer error.");
	        	return null;
	        }
			// The first child pointer is the parent pointer times the ratio, pulled back by the
			// unsent remainder. For example, parent pointer 2, ratio 3 and unsent 7 give 2*3 - (7
			// % 3) = 5, so the loop visits children 5, 6 and 7.
			int chilPointer = parentPointer * _recordCount + ( - ( unsent % _recordCount ) ) ;
			for (int i=0 ; i<_recordCount ; i ++ ,chilPointer++){
				// 無効値はスルー
				if (chilPointer < 0){
					continue;
				}

				// 子データ取得
				byte[] dataBytes = getVitalDataBytes(index.intValue(), chilPointer);
				// The first child that cannot be read ends this child index only. Children already
				// added stay in the list, and the next dependent index is still visited.
				if (dataBytes == null) {
					// 取得失敗でループ抜ける
					break;
				}

				OGSCRawData ogscRawData;
				ogscRawData = new OGSCRawData();
				ogscRawData.data = dataBytes;
				ogscRawData.offset = index.intValue();
				
				int transferCount = this.getTransferCount(index.intValue(), buffer);
				ogscRawData.length = transferCount;
				
				// Flags hold the pointer plus one, the same convention as the parent record built
				// from arraySize.
				ogscRawData.flags = chilPointer + 1;
				returnRawArray.add(ogscRawData);
			}
		}

		DebugLog.eLogKind logKind2 = DebugLog.eLogKind.E;
		return returnRawArray;
	}

	/**
	 * ＢＬＥ Ｗｒｉｔｅのコマンドパケットの生成
	 * 
	 * @param address ＢＬＥ ｗｒｉｔｅの宛先アドレス
	 * @param data 書き込むデータ
	 * @return パケット
	 */
	private OHQSysCommand createBleWriteCommand(int address, byte[] data) {
		DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

		// The address is sent as a single byte, so it must lie in 0 to 0xFF.
		if (address < 0 || data == null || address > 0xFF) {
			OGSCLog.logError(logTag, DebugLog.eLogKind.M, "illegal argument." , " address:" , Integer.valueOf(address) , " ,writeData:" , data );
			return null;
		}
		// Wait time comes from the func_SET_BLE_VALUE_command setting and is 10 seconds when
		// absent. The retry count comes from the current command settings and is 3 by default.
		int plus10sec = getWaitTimeSeconds(KEY_FUNC_SET_BLE_VALUE_COMMAND, 10);
		OHQSysCommand bleCommand = new OHQSysCommand(plus10sec, ogscCommandSettings.getInt(KEY_OGSC_WL_COMMAND_SEND_RETRY_COUNT));
		byte[] command = OHQSysCommand.createSetBleValue((byte) (address & 0xFF), data);
		bleCommand.setReqCommandPacketData(command);

		DebugLog.eLogKind logKind2 = DebugLog.eLogKind.E;
		return bleCommand;
	}

	/**
	 * 通知設定のコマンドパケットの生成
	 * 
	 * @param notificationSetting 通知設定値
	 * @param address ＢＬＥ ｗｒｉｔｅの宛先アドレス
	 * @return 通知コマンド
	 */
	private OHQSysCommand createNotificationCommand(OGSCNotificationSetting notificationSetting, int address) {
		DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

		// Only a negative address is rejected here. An address above 0xFF is caught by
		// createBleWriteCommand, which makes this method return null too.
		if (notificationSetting == null || address < 0) {
			OGSCLog.logError(logTag, DebugLog.eLogKind.M , "argument is illegal");
			return null;
		}
		String text = notificationSetting.getPriorityText();
		byte[] textBytes = null;
		try {
			textBytes = text.getBytes("US-ASCII");
		} catch (Exception e) {
			OGSCLog.logErrorThrowable(logTag, DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
			return null;
		}

		// The text goes at the start of a fixed 16-byte block and the rest stays zero. An empty
		// priority text therefore sends 16 zero bytes.
		byte[] blockData = new byte[16];

		if (textBytes.length != 0) {
			System.arraycopy(textBytes, 0, blockData, 0, textBytes.length);
		}
		OHQSysCommand notification = this.createBleWriteCommand(address, blockData);

		DebugLog.eLogKind logKind2 = DebugLog.eLogKind.E;
		return notification;
	}

	/**
	 * 未転送のデータが存在するかを判定する。
	 *
	 * @param device 対象のデバイス
	 * @param index index番号
	 * @return 未転送のデータが存在する場合はtrue
	 */
	static Boolean hasUntransferredData(OGSCDeviceImpl device, int index) {
		DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

		int latestPointer = device.dataIndexer.getLatestDataPointer(index, device.buffer);
		Bundle settings = device.ogscSettings;
		// With forced full transfer on, the latest pointer becomes -1. The pointer comparison
		// below then decides, instead of the stored-count branch.
		if (settings.getBoolean(KEY_OGSC_FORC_ALL_TRANSFER_FOR_DEBUG, false)) {
			// 毎回データ全転送
			latestPointer = -1;
		} else if (latestPointer < 0) {
			Boolean hasData = device.dataIndexer.getStoredDataCount(index, device.buffer) > 0;
			DebugLog.eLogKind logKind2 = DebugLog.eLogKind.E;
			return hasData;
		}
		// Data is pending when the latest pointer differs from the transferred one and an oldest
		// pointer exists, meaning it is not -1.
		Boolean hasData = latestPointer - device.getTransferredPointer(index) != 0
				&& device.dataIndexer.getOldestDataPointer(index, device.buffer) != -1;

		DebugLog.eLogKind logKind2 = DebugLog.eLogKind.E;
		return hasData;
	}

	private Bundle getSessionBundle() {
		DebugLog.eLogKind logKind = DebugLog.eLogKind.SE;
		return sessionBundle;
	}

	/**
	 * アクセス終了のコマンドパケットの生成
	 *
	 * @param device 対象のデバイス
	 * @param isSuccess 正常終了の場合はtrue
	 * @return アクセス終了コマンド
	 */
	static OHQWlCommand createAccessEndCommand(OGSCDeviceImpl device, boolean isSuccess) {
		DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

		int waitTime;
		byte[] packetData;
		// Success and error endings use separate wait-time settings, both 10 seconds when absent,
		// and share the retry count.
		if (isSuccess) {
			waitTime = device.getWaitTimeSeconds("func_ENDOK_command", 10);
			packetData = OHQWlCommand.createAccessEnd(true);
		} else {
			waitTime = device.getWaitTimeSeconds("func_ENDERR_command", 10);
			packetData = OHQWlCommand.createAccessEndError(true);
		}
		OHQWlCommand endCommand = new OHQWlCommand(waitTime, device.ogscCommandSettings.getInt(KEY_OGSC_WL_COMMAND_SEND_RETRY_COUNT));
		endCommand.setReqCommandPacketData(packetData);

		DebugLog.eLogKind logKind2 = DebugLog.eLogKind.E;
		return endCommand;
	}
	
	/**
	 * Command setting defaults are 64-byte read and write frames, 3 retries, no cancel delay and
	 * connect type 1.
	 */
	private static Bundle createDefaultDeviceSettings() {
		DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

		Bundle commandSettings = new Bundle();
		commandSettings.putBoolean(KEY_WL_ID_SUPPORT, true);
		commandSettings.putBoolean(KEY_FIRMWARE_UPDATE_SUPPORT, false);
		commandSettings.putBoolean(KEY_SPLIT_VITAL_BLOCK_SUPPORT, true);
		commandSettings.putBoolean(KEY_KEEP_CONNECTION_SUPPORT, false);
		commandSettings.putBoolean(KEY_ADJUST_UPDATETIME_SUPPORT, false);
		commandSettings.putInt(KEY_SINGLE_ACCESS_READ_FREAM_LENGTH, 64);
		commandSettings.putInt(KEY_SINGLE_ACCESS_WRITE_FREAM_LENGTH, 64);
		commandSettings.putInt(KEY_OGSC_WL_COMMAND_SEND_RETRY_COUNT, 0x03);
		commandSettings.putInt(KEY_OGSC_CONNECTION_CANCEL_DELAY_TIME, 0x00);
		commandSettings.putInt(KEY_CONNECT_TYPE, 1);

		DebugLog.eLogKind logKind2 = DebugLog.eLogKind.E;
		return commandSettings;
	}
}
