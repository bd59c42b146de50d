package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.nfc.FormatException;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.settings.UnitConverter;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugUtils;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * Data assembly & disassembly using a memory map
 */
public final class MemoryMapAnalyzer {
	/**
	 * Version of the Memory Map format
	 */
	int formatVersion = 1;

	/** Loop counters referenced by "variable" entries */
	private Bundle loopCounters = new Bundle();
	/** Parity error count */
	int parityErrorCount = 0;
	/** Hex dump of the unsend area when parity errors were found */
	String unsendHex = "";

	/** Seed used for the Index block checksum */
	byte[] seedBytes = new byte[14];

	/** Memory Map */
	private Bundle memoryMap = new Bundle();
	/** User Map */
	Bundle userMaps = new Bundle();
	/** User Setting */
	Bundle userSettings = new Bundle();
	/** Vital Data Map */
	Bundle vitalDataIndexes = new Bundle();
	/** Settings for parsing */
	Bundle settings = new Bundle();

	/**
	 * A constructor of a MemoryMapAnalyzer class
	 */
	protected MemoryMapAnalyzer() {
		// parityErrorCount and unsendHex are reset only here. validateIndexData adds to the count
		// and never clears it, so errors from an earlier call still count later.
		loopCounters = new Bundle();
		parityErrorCount = 0;
		unsendHex = "";
	}

	/**
	 * Verify checksum of the index blocks
	 * 
	 * @param byteData
	 *            Data to be verified
	 * @param subBlockCount
	 *            Number of blocks
	 * @return Result of verification
	 */
	protected static boolean verifyChecksums(byte[] byteData, int subBlockCount) {
		boolean ret = true;

		// The length must divide into subBlockCount equal blocks.
		if ((null == byteData) || (0 != (byteData.length % subBlockCount))) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "data error.");
			ret = false;
			return ret;
		}

		// Each block ends in two bytes outside the sum: the checksum at size - 2 and a last byte
		// checked by verifyIndexBlocks. Three bytes is the minimum that leaves one data byte.
		int subBlockSize = byteData.length / subBlockCount;
		if (subBlockSize < 3) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "subBlockSize error.");
			ret = false;
			return ret;
		}

		byte[] subBlock = new byte[subBlockSize];
		int cnt = 0;
		int len = 0;

		for (cnt = 0; cnt < subBlockCount; cnt++) {
			// Extract the index data (1 block)
			System.arraycopy(byteData, (cnt * subBlockSize), subBlock, 0, subBlockSize);

			byte sumByte = (byte) 0x00;
			// Calculate the checksum
			int checkSumPos = subBlockSize - 2;
			for (len = 0; len < checkSumPos; len++) {
				// The sum wraps at 8 bits. Example: data 01 02 03 needs 06 at size - 2, and data
				// F0 20 needs 10.
				sumByte += (subBlock[len] & 0xFF);
			}

			if (sumByte != subBlock[checkSumPos]) {
				// The checksum is wrong, so inform that the data is broken
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, byteData, "/", subBlockCount, " : checkSum[", cnt, "] = ", subBlock[checkSumPos], " != ", sumByte);
				ret = false;
				// Checking stops at the first bad block.
				break;
			}
			// else the checksum is correct, so check other index block
		}

		return ret;
	}

	/**
	 * Return the byte order settings
	 */
	private int getByteOrder() {
		
		// Byte order 0, the default, puts the most significant byte first; 1 puts the least
		// significant byte first. An entry's own "byteOrder" key overrides this wherever it is
		// read.
		int ret = settings.getInt("byteOrder", 0);

		return ret;
	}


	/**
	 * Convert Hex numbers to binary numbers
	 */
	private static String hexToBinary(String hexStr) {
		StringBuffer binBuf;
		String result = "";

		if (hexStr == null || hexStr.length() == 0) {
			return result;
		}
		binBuf = new StringBuffer();

		// Each hex digit of either case becomes four bits, so "a5" gives 10100101. Any other
		// character discards everything and returns an empty string.
		for (int i = 0; i < hexStr.length(); i++) {
			char hex = hexStr.toCharArray()[i];

			switch (hex) {
				case '0':
					binBuf.append("0000");
					break;
				case '1':
					binBuf.append("0001");
					break;
				case '2':
					binBuf.append("0010");
					break;
				case '3':
					binBuf.append("0011");
					break;
				case '4':
					binBuf.append("0100");
					break;
				case '5':
					binBuf.append("0101");
					break;
				case '6':
					binBuf.append("0110");
					break;
				case '7':
					binBuf.append("0111");
					break;
				case '8':
					binBuf.append("1000");
					break;
				case '9':
					binBuf.append("1001");
					break;
				case 'a':
				case 'A':
					binBuf.append("1010");
					break;
				case 'b':
				case 'B':
					binBuf.append("1011");
					break;
				case 'c':
				case 'C':
					binBuf.append("1100");
					break;
				case 'd':
				case 'D':
					binBuf.append("1101");
					break;
				case 'e':
				case 'E':
					binBuf.append("1110");
					break;
				case 'f':
				case 'F':
					binBuf.append("1111");
					break;
				default:
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "string error.");
					return result;
			}
		}
		result = binBuf.toString();

		return result;
	}

	/**
	 * Convert binary numbers to Hex numbers
	 */
	private static String binaryToHex(String binStr) {
		String hexBuf;
		String result = "";
		String binStrPart;

		if (binStr != null && binStr.length() > 0) {
			hexBuf = new String("");
			// Only whole groups of four are read, so trailing bits past a multiple of four are
			// dropped. Output is lower case, so 10100101 gives "a5". A group containing anything
			// but 0 or 1 returns an empty string.
			for (int i = 0; i < (binStr.length() / 4); i++) {
				binStrPart = binStr.substring((i * 4), (i * 4) + 4);

				if (binStrPart.compareTo("0000") == 0) {
					hexBuf = hexBuf + "0";
				} else if (binStrPart.compareTo("0001") == 0) {
					hexBuf = hexBuf + "1";
				} else if (binStrPart.compareTo("0010") == 0) {
					hexBuf = hexBuf + "2";
				} else if (binStrPart.compareTo("0011") == 0) {
					hexBuf = hexBuf + "3";
				} else if (binStrPart.compareTo("0100") == 0) {
					hexBuf = hexBuf + "4";
				} else if (binStrPart.compareTo("0101") == 0) {
					hexBuf = hexBuf + "5";
				} else if (binStrPart.compareTo("0110") == 0) {
					hexBuf = hexBuf + "6";
				} else if (binStrPart.compareTo("0111") == 0) {
					hexBuf = hexBuf + "7";
				} else if (binStrPart.compareTo("1000") == 0) {
					hexBuf = hexBuf + "8";
				} else if (binStrPart.compareTo("1001") == 0) {
					hexBuf = hexBuf + "9";
				} else if (binStrPart.compareTo("1010") == 0) {
					hexBuf = hexBuf + "a";
				} else if (binStrPart.compareTo("1011") == 0) {
					hexBuf = hexBuf + "b";
				} else if (binStrPart.compareTo("1100") == 0) {
					hexBuf = hexBuf + "c";
				} else if (binStrPart.compareTo("1101") == 0) {
					hexBuf = hexBuf + "d";
				} else if (binStrPart.compareTo("1110") == 0) {
					hexBuf = hexBuf + "e";
				} else if (binStrPart.compareTo("1111") == 0) {
					hexBuf = hexBuf + "f";
				} else {
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "string error.");
					result = "";
					return result;
				}

			}
			result = hexBuf;
		}

		return result;
	}

	/**
	 * Return the Memory Map
	 */
	final Bundle getMemoryMap() {
		
		// The parsing map sits under the "memory_map" key of the stored Bundle. The result is null
		// when that key is absent, and every caller treats null as an error.
		Bundle memoryMapBdl = memoryMap.getBundle("memory_map");

		return memoryMapBdl;
	}

	/**
	 * Set the Memory Map
	 * 
	 * @param memoryMapBdle
	 *            Bundle of the Memory Map
	 * @return true if set, false if the Bundle is null or empty
	 */
	protected final boolean setMemoryMap(Bundle memoryMapBdle) {
		
		boolean ret = true;

		// Check the parameter
		if (null == memoryMapBdle || memoryMapBdle.isEmpty()) {
			ret = false;
		} else {
			// The Bundle is kept by reference, so later changes by the caller are seen here. A
			// rejected Bundle leaves the previous map in place.
			memoryMap = memoryMapBdle;
		}

		return ret;
	}

	/**
	 * Get the User ID of the target Block (Is this Block a user Block?)
	 */
	final boolean hasUserId(int blockNumber) {
		boolean ret = false;
		Bundle indexBdl = null;

		// Create the key used for getting the User ID from the Memory Map
		String key = String.format(Locale.US, "vitalDataIndex%d", ((long) blockNumber));
		// Acquire the Bundle of the corresponding Block
		indexBdl = vitalDataIndexes.getBundle(key);
		if (null == indexBdl) {
			return ret;
		}

		// Get the User ID
		int userId = indexBdl.getInt("userID", -1);

		// Only -1 marks a non-user block; any other stored value, including other negatives,
		// counts as a user ID.
		if (-1 != userId) {
			// If there is a user ID, this Block is a user Block
			ret = true;
		}

		return ret;
	}

	/**
	 * Get the Block number that has a Dependency on the Block of the requested parameter
	 */
	final int getDependentId(int blockNumber) {
		int ret = blockNumber;

		if (true != hasUserId(blockNumber)) {
			// Create the key used for acquiring the dependentID from the Memory Map
			String key = String.format(Locale.US, "vitalDataIndex%d", ((long) blockNumber));
			// Acquire the Bundle from the target Vital Data Index
			Bundle indexMap = vitalDataIndexes.getBundle(key);
			if (null == indexMap) {
				// Returns the block itself for a user block. It returns -1 when the index entry is
				// missing, and also when a non-user block has no dependentID.
				ret = -1;
				return ret;
			}
			// Return the Block number that has dependency with this Block
			ret = indexMap.getInt("dependentID", -1);

		}

		return ret;
	}

	/**
	 * Get the data ratio of the Block that has a Dependency
	 * (The Block number that is subject to calculation is a Block number with a Dependency, the other number is a Block number of a User ID)
	 */
	protected final int getBlockRatio(int blockNumber) {
		int ret = -1;
		int max_data_num = -1;
		int ref_max_data_num = -1;

		// Get the Block number that has a Dependency on this Block
		int refi = getDependentId(blockNumber);

		// A user block, or a block whose dependentID is its own number, has ratio 1 without
		// reading the map. When the dependency lookup returns -1, the keys for -1 do not exist and
		// the ratio comes out -1.
		if (refi == blockNumber) {
			//There is no Block number which has dependency
			ret = 1;
			return ret;
		}

		// Get the Memory Map
		final Bundle oLocaleMemoryMapMap = getMemoryMap();
		if (oLocaleMemoryMapMap == null) {
			OGSCLog.logWarning("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memoryMap is null.");
			return ret;
		}

		// Get the number of pointer. parameter(corresponding Block number)
		max_data_num = parseIntValue(oLocaleMemoryMapMap, String.format(Locale.US, "index_%d_data_pointer_max", (long) refi), -1)+1;
		//Get the number of pointer. parameter(Block number that has dependency)
		ref_max_data_num = parseIntValue(oLocaleMemoryMapMap, String.format(Locale.US, "index_%d_data_pointer_max", (long) blockNumber), -1)+1;

		// Example: an owner with data_pointer_max 9 (10 entries) and this block with 29 (30
		// entries) gives ratio 3. Sizes that do not divide evenly, or a missing max (0 after the
		// +1), give -1.
		if (0 < max_data_num && 0 < ref_max_data_num && 0 == (ref_max_data_num % max_data_num)) {
			ret = (ref_max_data_num / max_data_num);
		} else {
			OGSCLog.logWarning("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "block size is illegal(", max_data_num, ", ", ref_max_data_num, ")");
		}

		return ret;
	}

	/**
	 * Verify checksum of the parameter data
	 */
	protected static boolean verifyDataChecksum(byte[] byteData) {
		// Index block check
		return verifyChecksums(byteData, 1);
	}

	/**
	 * Verify the index checksum of the parameter data
	 */
	protected final boolean verifyIndexChecksum(byte[] byteData) {
		// Index block check
		return verifyIndexBlocks(byteData, 1);
	}

	/**
	 * Verify checksum of the Index blocks
	 */
	protected final boolean verifyIndexBlocks(byte[] byteData, int indexNum) {
		boolean ret = false;

		if ((null == byteData) || (byteData.length < 3) || (0 != (byteData.length % indexNum))) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "illegal argument");
			return false;
		}
		// Only indices 7 to 10 of seedBytes are used. The result is that of the last block
		// checked, and checking stops at the first failure.
		short[] localSeed = new short[seedBytes.length];

		for (int i = 0; i < seedBytes.length; i++) {
			localSeed[i] = (short) (seedBytes[i] & 0xFF);
		}

		int blockBytes = byteData.length / indexNum;
		short[] buffer = new short[blockBytes];

		// Only the last two bytes of each block take part. The last byte must equal seed bytes 7
		// to 10 XORed with the inverted second-to-last byte. Example: seed bytes 01 02 04 08 XOR
		// to 0F, and a second-to-last byte of 30 inverts to CF, so the last byte must be C0.
		for (int cnt = 0; cnt < indexNum; cnt++) {
			for (int pos = 0; pos < buffer.length; pos++) {
				buffer[pos] = (short) (byteData[cnt * blockBytes + pos] & 0xFF);
			}

			// Checksum Verify
			ret = ((localSeed[7] ^ localSeed[8] ^ localSeed[9] ^ localSeed[10] ^ ~buffer[((buffer.length) - 2)]) & 0xFF)
					== (buffer[((buffer.length) - 1)] & 0xFF);
			if (!ret) {
				break;
			}
		}

		return ret;
	}

	/**
	 * Masking unsendNum
	 */
	protected final int readUnsendNum(int blockNumber, byte[] data) {
		int ret = -1;
		Bundle mem_map = null;

		// Get the Memory Map
		mem_map = getMemoryMap();
		if (mem_map == null) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memorymap error.");
			return ret;
		}

		// Get the Block number that has a Dependency with this Block
		int refi = getDependentId(blockNumber);

		/*get ratio*/
		int ratio = getBlockRatio(blockNumber);
		if (0 >= ratio) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "ratio error.");
			return ret;
		}

		// Create the key to acquire the data length of the unsend from the Memory Map
		String unsend_bit_layout_key = String.format(Locale.US, "index_%d_num_of_unsend_bit_layout", (long) refi);
		// Every unsend field is read from the dependency owner refi; any failure returns -1.
		String unsend_bit_layout = mem_map.getString(unsend_bit_layout_key);
		if (null == unsend_bit_layout) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "data pointer bit layout error.");
			return ret;
		}

		int unsend_data_pointer_byte_length = unsend_bit_layout.length() / 8;

		// Create the key to acquire the offset of the Memory Map from the Memory Map
		String unsend_data_pointer_byte_offset_key = String.format(Locale.US, "index_%d_num_of_unsend_byte_offset_in_read", (long) refi);

		int unsend_data_pointer_byte_offset_in_read = parseIntValue(mem_map, unsend_data_pointer_byte_offset_key, -1);

		if (0 > unsend_data_pointer_byte_offset_in_read) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address error.");
			return ret;
		}

		// num_of_sensdの値が代入されている箇所(bit_layoutのaddress)を算出するため、bit0-bit31がどこに設定されているか確認
		int msbit_pointer = countMatchingBytes(unsend_bit_layout, (byte) '1');

		int unsendNum = readUnsignedValue(data, unsend_data_pointer_byte_length, unsend_data_pointer_byte_offset_in_read);
		if (unsendNum < 0) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "unsendNum error.");
			return unsendNum;
		}
		// The masked value is used in place, without shifting it down to bit 0 as readSequenceNo
		// does. Example: a 16-character layout of one '0' followed by fifteen '1' gives mask
		// 0x7FFF. A raw 0x8005 then becomes 5, which ratio 3 turns into 15.
		ret = (unsendNum & msbit_pointer) * ratio;
		return ret;
	}

	/**
	 * 指定されたindexの次に入るデータを保管するマスキング処理された位置を返す。
	 * 
	 * @param blockNumber インデックス
	 * @param data データ
	 * @return マスキング処理された位置
	 */
	protected final int readDataPointer(int blockNumber, byte[] data) {
		// Check the parameter
		Bundle mem_map = getMemoryMap();
		if (mem_map == null) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memorymap error.");
			return -1;
		}
		// Get the pointer storage address
		int refi = getDependentId(blockNumber);

		// Get the data ratio of the target Block
		int ratio = getBlockRatio(blockNumber);
		// Layout, offset, correction and min/max are all read from the dependency owner refi. The
		// ratio says how many entries of this block belong to one owner entry.
		if (0 >= ratio) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "getRatioOfVitalDataNum error: ", blockNumber);
			return -1;
		}
		// Create the key to acquire the bit layout of the data pointer from the Memory Map
		String bit_layout_key = String.format(Locale.US, "index_%d_data_pointer_bit_layout", (long) refi);
		String bit_layout = mem_map.getString(bit_layout_key);
		if (null == bit_layout) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "data pointer bit layout error: ", bit_layout_key);
			return -1;
		}

		int num_data_pointer_byte_length = bit_layout.length() / 8;

		// Create the key to acquire the offset value of the data pointer from the Memory Map
		String data_pointer_byte_offset_key = String.format(Locale.US, "index_%d_data_pointer_byte_offset_in_read", (long) refi);

		// Get the offset value of the data pointer from the Memory Map
		int num_data_pointer_byte_offset_in_read = parseIntValue(mem_map, data_pointer_byte_offset_key, -1);

		if (0 > num_data_pointer_byte_offset_in_read) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address error: ", data_pointer_byte_offset_key);
			return -1;
		}

		// num_data_pointerの値が代入されている箇所(bit_layoutのaddress)を算出するため、bit0-bit31がどこに設定されているか確認
		int msbit_pointer = countMatchingBytes(bit_layout, (byte) '1');

		int dataPointer = readUnsignedValue(data, num_data_pointer_byte_length, num_data_pointer_byte_offset_in_read);
		if (dataPointer < 0) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "dataPointer error: ", num_data_pointer_byte_offset_in_read);
			return dataPointer;
		}

		// dataPointer のbitMapを適用して値を抜き取る
		dataPointer = (dataPointer & (msbit_pointer));

		// パラメータの訂正を入れる
		int latest_pos_correction = parseIntValue(mem_map, String.format(Locale.US, "index_%d_data_pointer_latest_pos_correction", (long) refi), -1);
		// Apply correction to the position parameter
		dataPointer = dataPointer + latest_pos_correction;
		
		// A missing correction key gives the default -1, so the pointer still moves back by one. A
		// negative pointer is kept only when the flag bits ('F' positions) are set. The flag is
		// looked up under this block's own keys, not under those of the dependency owner refi.
		if ((0 > dataPointer) && (!hasDataPointerFlag(blockNumber, data))) {
			return -1;
		}
		int pointerMax = 0;
		int pointerMin = 0;

		// Create the key to achieve the maximum value of the data pointer from the Memory Map
		String max_data_pointer_name = String.format(Locale.US, "index_%d_data_pointer_max", (long) refi);
		pointerMax = parseIntValue(mem_map, max_data_pointer_name, -1);
		if (0 > pointerMax) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "data pointer max error: ", max_data_pointer_name);
			return -1;
		}
		// Create the key to achieve the minimum value of the data pointer from the Memory Map
		String min_data_pointer_name = String.format(Locale.US, "index_%d_data_pointer_min", (long) refi);
		pointerMin = parseIntValue(mem_map, min_data_pointer_name, -1);
		if (0 > pointerMin) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "data pointer min error: ", min_data_pointer_name);
			return -1;
		}
		// Number of positions between the minimum and the maximum pointer
		int len = pointerMax - pointerMin + 1;

		// Repeatedly check the offset for whether it is within a stipulated range
		while (dataPointer >= pointerMax || dataPointer < pointerMin) {
			// It is below the storage start position, move up by one range
			if (dataPointer < pointerMin) {
				// The loop leaves the pointer between min and max inclusive, because a value equal
				// to max ends it through the final else. Example: with min 0 and max 29, pointer
				// -1 becomes 29 and pointer 35 becomes 5.
				dataPointer = dataPointer + len;
			}
			// It exceeds the storage end position, move down by one range
			else if (dataPointer > pointerMax) {
				dataPointer = dataPointer - len;
			}
			else
			{
				break;
			}
		}

		// The Memory Map data is altered
		dataPointer = (dataPointer + 1) * ratio - 1;
		
		// The slot is scaled to this block's ratio and points at the last of its ratio entries.
		// Example: pointer 29 with ratio 3 returns 89; with ratio 1 it is unchanged.
		return dataPointer;
	}

	/**
	 * Check Parity
	 */
	private void checkParity(String bitLayout, int startPos, byte[] data) {
		
		int parityRule = -1;
		boolean result = false;

		// 'E' wins when both letters appear in the layout.
		if (-1 != bitLayout.indexOf("E")) {
			// Even
			parityRule = 1;
		} else if (-1 != bitLayout.indexOf("O")) {
			// Odd
			parityRule = 0;
		} else {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "there is no parity check setting error.");
		}
		
		if (-1 == parityRule) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "no parity rule error: ", parityRule);
			return;
		}

		// A failed read only logs and returns, so the error count is not raised for it.
		int dataPointer = readUnsignedValue(data, bitLayout.length() / 8, startPos);
		if (dataPointer < 0) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "dataPointer error: ", dataPointer);
			return;
		}

		// Count the number of 1 in the bits
		int cntOne = 0;
		// Every bit of the field is counted, including the parity bit and bits outside the value
		// mask.
		for (int i = 0; i < bitLayout.length(); i++) {
			if (1 == (dataPointer & 1)) {
				cntOne++;
			}
			dataPointer >>= 1;
		}

		// Check the Parity Rule
		if (cntOne % 2 == 0) {
			result = true;
		}

		// An error is counted for an even rule with an odd number of ones, or an odd rule with an
		// even number. Example: a 16-bit field holding 0x0003 has two ones, so it passes 'E' and
		// fails 'O'.
		if ((parityRule != 0 || result != false) && (parityRule != 1 || result != true)) {
			// it's not right
			parityErrorCount++;
		}
	}

	/**
	 * Validate the read Index data (size, parity and checksums)
	 */
	protected final ErrorInfo validateIndexData(byte[] byteData) {
		ErrorInfo result = OGSCErrorCode.makeError(0);
		Bundle mem_map = getMemoryMap();

		if (mem_map == null) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memory map is null.");
			return OGSCErrorCode.makeError(15);
		}

		// Get the number of Blocks
		int indexNum = parseIntValue(mem_map, "index_setting_info_num_of_blocks", -1);
		// Zero blocks passes this check; the size check then reads the keys of block 0.
		if (indexNum < 0) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "block num error.");
			return OGSCErrorCode.makeError(12);
		}
		// Get the unsend data storage area of the Index block
		int pointerSize = parseIntValue(mem_map, "index_setting_pointer_unsend_size", -1);
		if (pointerSize < 0) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "pointer unsend size error.");
			return OGSCErrorCode.makeError(12);
		}
		// Get Word Size
		int wordSize = parseIntValue(mem_map, "word_size_in_bytes", 2);
		// Get the Block size
		int blockSize = parseIntValue(mem_map, String.format(Locale.US, "index_setting_info_block_%d_size", (long) indexNum), -1);
		if (blockSize < 0) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "block size error.");
			return OGSCErrorCode.makeError(12);
		}
		// Get the Address offset
		int offset = parseIntValue(mem_map, String.format(Locale.US, "index_setting_info_block_%d_address_offset", (long) indexNum), -1);
		if (offset < 0) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address offset error.");
			return OGSCErrorCode.makeError(12);
		}
		// Calculate the Index size
		int index_size = pointerSize + (blockSize + offset * wordSize);
		// The last block ends the index: unsend area, plus its word offset times word size, plus
		// its size. Example: a 16-byte unsend area, block offset 40 words, word size 2 and size 20
		// give 16 + 80 + 20 = 116 bytes.
		if (index_size != byteData.length) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "read index size error: indexSize", " != ", byteData.length);
			return OGSCErrorCode.makeError(9);
		}

		// Get the unsend data storage area of the Index block
		int unsendSize = parseIntValue(mem_map, "index_setting_pointer_unsend_size", -1);
		if (unsendSize < 0) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "unsendSize error.");
			return OGSCErrorCode.makeError(12);
		}
		// Deep Copy
		byte[] copyData = new byte[byteData.length];
		System.arraycopy(byteData, 0, copyData, 0, byteData.length);

		// Get the Block number to make into an exception from the checksum comparison
		ArrayList<Integer> ignoreList;
		ignoreList = settings.getIntegerArrayList("ignoreCheckSumBlocks");

		// Parity is read from a clone and checksums from copyData, so byteData is never written.
		byte[] tempData = byteData.clone();
		// Parity Check of the data pointer
		{
			
			mem_map = getMemoryMap();
			if (mem_map == null) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memorymap error.");
			} else {
				// Blocks that have a data pointer offset are counted consecutively from 1, and the
				// loop ends at the first gap.
				int mapNum = countIndexes("index_%d_data_pointer_byte_offset_in_read");
				for (int p = 1; p <= mapNum; p++) {

					// Create the key to acquire the bit layout from the Memory Map
					String pointerBitLayoutName = String.format(Locale.US, "index_%d_data_pointer_bit_layout", (long) p);
					String bitLayout = mem_map.getString(pointerBitLayoutName);
					if (null == bitLayout) {
						OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "data pointer bit layout error: ", pointerBitLayoutName);
						continue;
					}

					// Create the key to acquire the offset value of the data pointer from the Memory Map
					String dataPointerOffset = String.format(Locale.US, "index_%d_data_pointer_byte_offset_in_read", (long) p);

					// Get the offset value of the data pointer from the Memory Map
					int startPos = parseIntValue(mem_map, dataPointerOffset, -1);
					if (0 > startPos) {
						OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address error: ", dataPointerOffset);
						continue;
					}

					checkParity(bitLayout, startPos, tempData);
				}
			}
		}

		// Check Parity of the unsend
		{
			
			mem_map = getMemoryMap();
			if (mem_map == null) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memorymap error.");
			} else {
				int mapNum = countIndexes("index_%d_num_of_unsend_byte_offset_in_read");
				for (int p = 1; p <= mapNum; p++) {
					// Create the key to acquire the bit layout from the Memory Map
					String unsendBitLayoutName = String.format(Locale.US, "index_%d_num_of_unsend_bit_layout", (long) p);
					String BitLayout = mem_map.getString(unsendBitLayoutName);
					if (null == BitLayout) {
						OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "data pointer bit layout error: ", unsendBitLayoutName);
						continue;
					}
					// Create the key to acquire the offset value of the unsend from the Memory Map
					String dataPointerOffset = String.format(Locale.US, "index_%d_num_of_unsend_byte_offset_in_read", (long) p);

					// Get the offset value of the unsend from the Memory Map
					int startPos = parseIntValue(mem_map, dataPointerOffset, -1);
					if (0 > startPos) {
						OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address error: ", dataPointerOffset);
						continue;
					}

					checkParity(BitLayout, startPos, tempData);
				}
			}

		}
		// Parity errors do not fail validation. They only store the first pointerSize bytes as hex
		// in unsendHex.
		if (parityErrorCount > 0) {
			mem_map = getMemoryMap();
			if (mem_map == null) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memorymap error.");
			} else {

				pointerSize = parseIntValue(mem_map, "index_setting_pointer_unsend_size", -1);
				if (pointerSize == -1) {
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "read index block size error.");
				} else {
					byte[] readMapBytes = new byte[(int) (pointerSize)];

					System.arraycopy(tempData, 0, readMapBytes, 0, (int) (pointerSize));
					unsendHex = DataConvert.byteToHexString(readMapBytes);
				}
			}
		}

		boolean hasIndexError = false;
		// Index data area of blocks
		for (int i = 1; i <= indexNum; i++) {
			// Blocks 1 to indexNum are checksummed here, including the last one used in the size
			// check above. Word offsets count from the end of the unsend area.
			offset = parseIntValue(mem_map, String.format(Locale.US, "index_setting_info_block_%d_address_offset", (long) i), -1);
			if (offset < 0) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "addressOffset error.");
				return OGSCErrorCode.makeError(12);
			}

			// Calculate the offset
			offset = offset * wordSize + unsendSize;
			// Get Size
			int size = parseIntValue(mem_map, String.format(Locale.US, "index_setting_info_block_%d_size", (long) i), -1);
			if (size < 0) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "size error.");
				return OGSCErrorCode.makeError(12);
			}
			byte[] blockByte = new byte[size];
			System.arraycopy(copyData, offset, blockByte, 0, size);

			boolean isIgnoreBlock = ignoreList != null ? ignoreList.contains(i) : false;
			// An ignored block filled with 0xFF is not checked
			if (!isIgnoreBlock || (blockByte[0] & 0xff) != 0xff || (blockByte[1] & 0xff) != 0xff) {
				// A checksum failure ends validation at once with error 10. A failed index byte is
				// only remembered, so the remaining blocks are still checksummed before error 17
				// is returned.
				boolean sumResult = verifyChecksums(blockByte, 1);

				if (!sumResult) {
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "check sum error.");
					return OGSCErrorCode.makeError(10);
				}

				boolean indexResult = verifyIndexBlocks(blockByte, 1);
				if (!indexResult) {
					hasIndexError = true;
				}
			}
		}
		return hasIndexError ? OGSCErrorCode.makeError(17) : result;
	}

	/**
	 * Read the Flag related to the data pointer
	 */
	protected final Boolean hasDataPointerFlag(int blockNumber, byte[] data) {
		Boolean result = false;
		Bundle mem_map = null;

		mem_map = getMemoryMap();
		if (mem_map == null) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memorymap error.");
			return result;
		}

		String bit_layout_key = String.format(Locale.US, "index_%d_data_pointer_bit_layout", (long) blockNumber);
		String bit_layout = mem_map.getString(bit_layout_key, null);
		if (null == bit_layout) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, blockNumber, "'s data pointer bit layout error.");
			return result;
		}

		int num_data_pointer_byte_length = bit_layout.length() / 8;
		String data_pointer_byte_offset_key = String.format(Locale.US, "index_%d_data_pointer_byte_offset_in_read", (long) blockNumber);

		// Get the offset value of the data pointer from the Memory Map
		int num_data_pointer_byte_offset_in_read = parseIntValue(mem_map, data_pointer_byte_offset_key, -1);

		if (0 > num_data_pointer_byte_offset_in_read) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, blockNumber, "'s address error.");
			return result;
		}

		int msbit_pointer = countMatchingBytes(bit_layout, (byte) 'F');

		int dataPointer = readUnsignedValue(data, num_data_pointer_byte_length, num_data_pointer_byte_offset_in_read);
		if (0 > dataPointer) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, blockNumber, "'s dataPointer error.");
			return result;
		}

		// dataPointer のbitMapを適用して値を抜き取る
		result = (dataPointer & msbit_pointer) != 0;
		return result;
	}

	/**
	 * Read the sequence No. of the Block of the requested parameter value
	 */
	protected final int readSequenceNo(int blockNumber, byte[] data) {
		int result = -1;
		String num_bit_layout;
		Bundle mem_map;

		// Get the Memory Map
		mem_map = getMemoryMap();
		if (mem_map == null) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memorymap error.");
			return result;
		}

		// Create the key to get the bit layout of the sequence No. from the Memory Map
		String num_bit_layout_key = String.format(Locale.US, "index_%d_sequence_number_bit_layout", blockNumber);

		num_bit_layout = mem_map.getString(num_bit_layout_key, null);
		if (null == num_bit_layout) {
			// A block without a sequence layout returns -1 without logging.
			return result;
		}

		// Create the byte length of sequence No. of byte data
		int num_data_byte_length = num_bit_layout.length() / 8;

		String sequence_number_byte_offset_key = String.format(Locale.US, "index_%d_sequence_number_byte_offset_in_read", blockNumber);

		// Get the offset value of the sequence No. from the Memory Map
		int sequence_number_byte_offset = parseIntValue(mem_map, sequence_number_byte_offset_key, -1);

		if (0 > sequence_number_byte_offset) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address error.");
			return result;
		}

		// num_data_pointerの値が代入されている箇所(bit_layoutのaddress)を算出するため、bit0-bit31がどこに設定されているか確認
		int msbit_num = countMatchingBytes(num_bit_layout, (byte) '1');

		int max_data_num = readUnsignedValue(data, num_data_byte_length, sequence_number_byte_offset);
		if (max_data_num == -1) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "sequenceNo error.");
			return max_data_num;
		}

		// Example: layout 1111111100000000 gives mask 0xFF00. A raw 0x2A07 masks to 0x2A00, and
		// the loop below shifts it by 8 to 42. A layout with no '1' shifts everything out and
		// gives 0.
		max_data_num = (max_data_num & msbit_num);

		// Shift the value down to the lowest bit of the mask
		for (int i = 0; i < num_bit_layout.length(); i++) {
			if (1 == (msbit_num >> i & 1)) {
				break;
			}
			max_data_num = max_data_num >> 1;
			// Shifting a negative int right copies the sign bit, so clearing bit 31 after each
			// step makes this a logical shift.
			max_data_num &= Integer.MAX_VALUE;
		}
		result = max_data_num;
		return result;
	}

	/**
	 * Water mark resetting process
	 */
	private ErrorInfo clearUnsendBits(int blockNumber, byte[] indexData) {
		ErrorInfo ret = OGSCErrorCode.makeError(0);
		Bundle mem_map = null;

		// Get the Memory Map
		mem_map = getMemoryMap();
		if (mem_map == null) {
			ret = OGSCErrorCode.makeError(15);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memorymap error.");
			return ret;
		}

		// Get the offset value of the Water mark
		int uSendOffset = parseIntValue(mem_map, String.format(Locale.US, "index_%d_num_of_unsend_byte_offset_in_write", (long) blockNumber), -1);

		// A block without a write offset is skipped and still reported as success, and so is a
		// block without a clear value below. The offset comes from the _in_write key, not the
		// _in_read key used when reading.
		if (uSendOffset < 0) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "addr not found");
			return ret;
		}

		// Get Bit Layout
		String bitLayout = mem_map.getString(String.format(Locale.US, "index_%d_num_of_unsend_bit_layout", (long) blockNumber));
		if (bitLayout == null) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "bitLayout error.");
			ret = OGSCErrorCode.makeError(12);
			return ret;
		}

		// Get Clear value
		String clearValueStr = mem_map.getString(String.format(Locale.US, "index_%d_num_of_unsend_clear_value", (long) blockNumber));
		if (clearValueStr == null) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "It does not clear because the setting value does not exist");
			return ret;
		}

		long clearValue = 0;
		try {
			clearValue = Long.parseLong(clearValueStr, 16);
		} catch (NumberFormatException e) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "convert Hex error.");
			ret = OGSCErrorCode.makeError(12);
			return ret;
		}
		// byte length
		int byteNum = bitLayout.length() / 8;

		// Bytes are taken from the least significant end of clearValue. Example: clear value
		// "8001" over two bytes at offset 10 writes 80 at 10 and 01 at 11 with order 0. With order
		// 1 it writes 01 at 10 and 80 at 11.
		for (int i = 0; i < byteNum; i++) {
			byte data = (byte) (clearValue & 0xFF);
			clearValue >>= 8;

			int index;
			if ((getByteOrder() == 1) && (byteNum > 1)) {
				index = uSendOffset + i;
			} else {
				index = uSendOffset + (byteNum - i - 1);
			}
			if (index >= indexData.length) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "index error.");
				ret = OGSCErrorCode.makeError(12);
				return ret;
			}

			indexData[index] = data;
		}
		return ret;
	}

	/**
	 * Delete the unsend datapoint
	 */
	protected final ErrorInfo clearUnsendBlocks(byte[] readBlockTemp, ArrayList<Integer> getUserIdList) {
		ErrorInfo ret = OGSCErrorCode.makeError(0);

		Bundle mem_map = null;
		mem_map = getMemoryMap();

		if (mem_map == null) {
			ret = OGSCErrorCode.makeError(15);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memorymap error.");
			return ret;
		}

		if (readBlockTemp == null) {
			ret = OGSCErrorCode.makeError(2);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "byteData is null.");
			return ret;
		}

		/* Deep Copy */
		byte[] copyData = new byte[readBlockTemp.length];
		// All clears go to copyData, which is copied back only after every clear has succeeded. On
		// an error, readBlockTemp is unchanged.
		System.arraycopy(readBlockTemp, 0, copyData, 0, readBlockTemp.length);

		// Get the number of Index Blocks
		int indexNum = parseIntValue(mem_map, "index_setting_info_num_of_blocks", -1);
		if (indexNum < 0) {
			ret = OGSCErrorCode.makeError(15);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address error.");
			return ret;
		}
		
		int uSendSize = parseIntValue(mem_map, "index_setting_pointer_unsend_size", -1);
		if (uSendSize < 0) {
			ret = OGSCErrorCode.makeError(15);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address error.");
			return ret;
			
		}
		int wordSize = parseIntValue(mem_map, "word_size_in_bytes", 2);
		
		// Get the Block size
		int blockSize = parseIntValue(mem_map, String.format(Locale.US, "index_setting_info_block_%d_size", (long) indexNum), -1);
		if (blockSize < 0) {
			ret = OGSCErrorCode.makeError(12);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "block size error.");
			return ret;
		}

		// Get the Address offset
		int offset = parseIntValue(mem_map, String.format(Locale.US, "index_setting_info_block_%d_address_offset", (long) indexNum), -1);
		if (offset < 0) {
			ret = OGSCErrorCode.makeError(12);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address offset error.");
			return ret;
		}
		
		// Calculate the Index size
		int index_size = uSendSize + (blockSize + offset * wordSize);
		int indexSize = readBlockTemp.length;

		if (index_size != indexSize) {
			ret = OGSCErrorCode.makeError(9);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "read index size error.");
			return ret;
		}
		// Get the unsend data storage area of the Index block
		uSendSize = parseIntValue(mem_map, "index_setting_pointer_unsend_size", -1);
		if (uSendSize < 0) {
			ret = OGSCErrorCode.makeError(12);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "unsend size error.");
			return ret;
		}

		// Get the User IDs 1 by 1
		for (int userID : getUserIdList) {
			ArrayList<Integer> indexList = findUserVitalIndexes(userID);

			for (int index : indexList) {
				ArrayList<Integer> depIndexList;

				depIndexList = findDependentVitalIndexes(index);

				for (int depIndex : depIndexList) {
					// Blocks that depend on this user block are cleared before the user block
					// itself.
					ErrorInfo depRet = clearUnsendBits(depIndex, copyData);
					if (!depRet.isSuccess()) {
						return depRet;
					}
				}

				ret = clearUnsendBits(index, copyData);
				if (!ret.isSuccess()) {
					return ret;
				}
			}

		}
		/* Deep copy */
		System.arraycopy(copyData, 0, readBlockTemp, 0, readBlockTemp.length);

		return ret;
	}

	/**
	 * Find the Block number of the User ID
	 */
	protected final ArrayList<Integer> findUserVitalIndexes(int userId) {
		ArrayList<Integer> ret = new ArrayList<Integer>();

		// Counter initialization (Index starts from 1)
		int index = 1;
		// The scan covers vitalDataIndex1, 2, ... and stops at the first missing number, so blocks
		// after a gap are never found. Entries with a negative userID never match.
		String userIndex = String.format(Locale.US, "vitalDataIndex%d", 1L);

		while (vitalDataIndexes.containsKey(userIndex)) {
			// Retrieve the Bundle from the Vital Data Index Map
			Bundle indexMap = vitalDataIndexes.getBundle(userIndex);
			if (null != indexMap) {
				int uid = indexMap.getInt("userID", -1);
				if (0 <= uid) {
					if (uid == userId) {
						ret.add(index);
					}
				}
			}
			index = index + 1;

			userIndex = String.format(Locale.US, "vitalDataIndex%d", (long) index);
		}
		return ret;
	}

	/**
	 * Retrieve the Block number where the return data has a Dependency on the parameter value
	 */
	protected final ArrayList<Integer> findDependentVitalIndexes(int blockNumber) {
		ArrayList<Integer> ret = new ArrayList<Integer>();

		int shinCount = 0;
		shinCount = shinCount + 1;
		// This is the same scan; a null entry is skipped but still counted. Only a positive
		// dependentID can match, so blockNumber 0 or below returns an empty list.
		String userIndex = String.format(Locale.US, "vitalDataIndex%d", (long) shinCount);

		// Check all of the Memory Map
		while (vitalDataIndexes.containsKey(userIndex)) {

			// Retrieve the Bundle from the Vital Data Index Map
			Bundle indexMap = vitalDataIndexes.getBundle(userIndex);
			if (null == indexMap) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "vitalDataIndexConvertFormat is null.");
				shinCount = shinCount + 1;
				userIndex = String.format(Locale.US, "vitalDataIndex%d", (long) shinCount);
				continue;
			}

			// Get the dependent Block number of this Block
			int dependentIds = indexMap.getInt("dependentID", 0);

			if (0 < dependentIds) {
				if (dependentIds == blockNumber) {
					// If dependentId == blockNumber there is a dependency
					ret.add(shinCount);
				}
			}

			shinCount = shinCount + 1;
			userIndex = String.format(Locale.US, "vitalDataIndex%d", (long) shinCount);
		}

		return ret;
	}

	/**
	 * Whether the Block belongs to a multi-block area: it depends on another Block, or other Blocks
	 * depend on it
	 */
	final boolean isMultiBlock(int blockNumber) {
		return (getDependentId(blockNumber) != blockNumber) || !findDependentVitalIndexes(blockNumber).isEmpty();
	}

	/**
	 * Count Index
	 */
	private int countIndexes(String indexName) {
		int count = 0;
		Bundle memoryMapBdl = null;

		memoryMapBdl = getMemoryMap();
		if (memoryMapBdl == null) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memorymap error.");
			return count;
		}

		// Get the Memory Map and Count the Block
		while (true) {
			String keyName = String.format(Locale.US, indexName, ((long) (count + 1)));
			// A missing key, a non-numeric value and the value "-1" all end the count. Example:
			// keys for 1, 2 and 4 give 2.
			int parameter = parseIntValue(memoryMapBdl, keyName, -1);

			if (parameter == -1) {
				break;
			} else {
				count = count + 1;
			}
		}

		// Return the total number of Blocks using the key name
		return count;
	}

	/**
	 * Build a bit mask from the positions of the target character in the layout
	 */
	private static int countMatchingBytes(String bitLayout, byte targetByte) {
		int ret = 0;
		int countMSB = -1;

		// Layouts must have 1 to 32 characters, one per bit of an int. Otherwise the mask is 0 and
		// any value masked with it reads as 0.
		if ((null == bitLayout) || (0 >= bitLayout.length()) || (32 < bitLayout.length())) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "illegal parameter");
			return ret;
		}

		byte[] msBegin = null;
		try {
			msBegin = bitLayout.getBytes("UTF-8");
			countMSB = 0;
		} catch (UnsupportedEncodingException ex) {
			OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, ex, new Object[]{ex.getMessage()});
		}

		DataConvert.byteToHexString(msBegin);
		// The first character is the most significant bit
		for (int i = 0; i < bitLayout.length(); i++) {
			// The first character becomes the most significant bit. Example: "0111" with target
			// '1' gives 7, and "F000" with target 'F' gives 8. Parity letters never match '1', so
			// they drop out of the value mask. A 32-character layout whose first character matches
			// yields a negative mask, which still works with &.
			if (i > 0) {
				countMSB = (countMSB << 1);
			}
			if (msBegin[i] == targetByte) {
				countMSB += 1;
			} else {
				countMSB += 0;
			}
		}
		ret = countMSB;

		return ret;
	}

	/**
	 * Read an unsigned value from the data
	 */
	private int readUnsignedValue(byte[] byteData, int dataSize, int dataAddress) {
		int ret = 0;

		// Error Check
		if (null == byteData) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "byteData is null.");
			ret = -1;
			return ret;
		} else if (dataSize + dataAddress > byteData.length) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "data size and address error.");
			ret = -1;
			return ret;
		} else if (dataSize <= 0) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "data size error.");
			ret = -1;
			return ret;
		}
		// Extract the data
		byte[] bufP = new byte[dataSize];
		System.arraycopy(byteData, dataAddress, bufP, 0, dataSize);

		int byteOrder = getByteOrder();
		// Byte order 1 reverses the bytes so the first byte is least significant. Example: bytes
		// 12 34 read as 0x1234 with order 0 and as 0x3412 with order 1.
		if ((byteOrder == 1) && (dataSize > 1)) {
			bufP = DataConvert.reverseByteArray(bufP);
		}

		// Up to four bytes fit. A four-byte value with its top bit set comes back negative, which
		// callers checking for < 0 treat as a failure.
		for (byte b : bufP) {
			ret <<= 8;
			ret += (b & 0xff);
		}

		return ret;
	}

	/**
	 * A missing key gives defaultValue. A present value that is not a non-empty numeric String
	 * gives -1 whatever the default, and so does an int stored as Integer. Example: an absent
	 * word_size_in_bytes reads as 2, an empty one as -1.
	 */
	static int parseIntValue(Bundle mapBundle, String key, int defaultValue) {
		int ret = defaultValue;

		if (mapBundle != null && mapBundle.containsKey(key)) {

			Object json = mapBundle.get(key);
			boolean isParseEnabled = false;
			if (json instanceof String) {
				String str = (String) json;
				if (str.length() != 0) {
					isParseEnabled = Pattern.compile("^\\-?[0-9]*\\.?[0-9]+$").matcher(str).find();
				} else {
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "str is error.");
				}
			}

			if (isParseEnabled) {
				ret = Integer.parseInt(mapBundle.getString(key));
			} else {
				ret = -1;
			}
		}

		return ret;
	}

	/**
	 * A missing key throws NumberFormatException, which callers rewrap. The value is read with
	 * getInt, so a value stored under another type reads as 0.
	 */
	private static long getRequiredLong(Bundle mapBundle, String key) throws NumberFormatException {
		long ret = 0;

		if ((null == mapBundle) || (null == key) || !mapBundle.containsKey(key)) {
			throw new NumberFormatException("IllegalArgumentException");
		}

		ret = mapBundle.getInt(key);

		return ret;
	}

	private static long extractBits(byte[] byteData, int startBit, int dataSize, int signed, int byteOrder) throws Exception {

		/*big endian*/
		if ((byteOrder == 1) && (byteData.length > 1)) {
			byteData = DataConvert.reverseByteArray(byteData);
		}

		if (dataSize <= 0) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "illegal argument");
			return 0;
		} else if (dataSize > 64) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "bit size error.");
			return 0;
		}

		long ret = 0;
		// Bits from startBit to startBit + dataSize - 1 are taken, counted from the least
		// significant end. Example: bytes AB CD with order 0, startBit 4 and dataSize 8 give 0xBC.
		// With signed 1 the top bit of 0xBC is set, so the result is -68.
		int idx = byteData.length * 8 - startBit - dataSize;

		while (idx < byteData.length * 8 - startBit) {
			int byteIdx = idx / 8, bitIdx = 7 - idx % 8;
			ret <<= 1;
			ret |= (byteData[byteIdx] & (1 << bitIdx)) >> bitIdx;
			++idx;
		}

		idx = 0;
		long bitMax = 0;
		while (idx < dataSize) {
			bitMax |= (1L << idx);
			++idx;
		}

		ret &= bitMax;

		// Sign extension sets every bit above dataSize. With dataSize 64, bitMax is all ones and
		// nothing changes.
		if ((signed == 1) && (((ret >> (dataSize - 1)) & 1L) != 0L)) {
			ret |= (~bitMax);
		}

		return ret;
	}

	/**
	 * Returns the convert-map entry for the raw value, or null when there is no map or no entry;
	 * buildIndex then stores unit 0. The value is read unsigned, and addressOffset counts bytes.
	 */
	private String readConvertedUnit(Bundle decompositionInfo, byte[] byteData) throws Exception {
		String ret = null;
		long data;

		// Parameter check
		if (null == decompositionInfo) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "decompositionInfo is null.");
			throw new Exception("decompositionInfoException");
		}
		// Get the address
		int address = decompositionInfo.getInt("addressOffset", 0);
		int size = decompositionInfo.getInt("size", 1);
		int startBit = decompositionInfo.getInt("startBit", 0);
		// By default bitSize covers the bits above startBit: size 2 with startBit 4 gives 12.
		int bitSize = decompositionInfo.getInt("bitSize", 8 * size - startBit);

		if ((0 > address) || (0 > size) || (0 > startBit) || (0 > bitSize)) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address:", address, "size:", size, "startBit:", startBit, "bitSize:", bitSize);
			throw new Exception("decompositionInfoException");
		}

		// Extract the data
		byte[] bufP = new byte[size];
		System.arraycopy(byteData, address, bufP, 0, size);

		int byteOrder = decompositionInfo.getInt("byteOrder", -1);
		if (byteOrder == -1) {
			byteOrder = getByteOrder();
		}
		try {
			data = extractBits(bufP, startBit, bitSize, 0, byteOrder);
		} catch (Exception e) {
			OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
			throw new Exception("getBitDataException");
		}

		Bundle convertMap = decompositionInfo.getBundle("convert");
		if (convertMap != null) {
			// Get the Convert data from the Vital Data Map
			ret = convertMap.getString(String.valueOf(data));
		}
		return ret;
	}

	/**
	 * Build the setting data of each user
	 */
	protected final Bundle buildUserMaps(byte[] byteData) {
		String userStr;

		Bundle bytesBdl = new Bundle();

		// Check the parameter
		if ((null == byteData) || (byteData.length == 0)) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "byteData is null.");
			return bytesBdl;
		}
		int userCount = 0;
		// Users are read as user0, user1, ... until the first missing one, and results are keyed
		// by the plain number ("0", "1"). A user whose data fails to build is left out, but later
		// users are still read.
		while (true) {
			// Get the user list
			userStr = String.valueOf(userCount);
			String key = String.format(Locale.US, "user%s", userStr);
			// Get the user Map
			Bundle userMaped = userMaps.getBundle(key);
			if (null == userMaped) {
				// There is no more user list, Exit from the loop
				break;
			}

			Bundle bytes = buildSettingData(userMaped, byteData);
			if (null != bytes) {
				bytesBdl.putBundle(userStr, bytes);
			}

			userCount = userCount + 1;
		}

		return bytesBdl;
	}

	/**
	 * Build data from the settings
	 */
	private Bundle buildSettingData(Bundle decompositionInfo, byte[] byteData) {
		Bundle ret = new Bundle();
		int defaultCheckCount = 0;

		// Parameter check
		if (null == decompositionInfo) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "decompositionInfo is null.");
			return null;
		}
		if (null == byteData) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "byteData is null.");
			return null;
		}

		for (String target : decompositionInfo.keySet()) {
			// Get data
			Bundle settingInfoMap = decompositionInfo.getBundle(target);
			// An entry without a settings Bundle or a "value" map makes the whole user null.
			if (null == settingInfoMap) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "settingInfoMap is null.");
				return null;
			}
			// Get the Data Type
			int dataType = 4;
			int isDate = 0;
			int valueType;
			// formatVersion 1 marks a date with dataType 10 and decodes other fields signed by
			// default. Other versions mark a date with a non-zero valueType and leave signedness
			// to the "signed" key.
			if (1 == formatVersion) {
				dataType = settingInfoMap.getInt("dataType", 4);
				isDate = (10 == dataType) ? 1 : 0;
			} else {
				valueType = settingInfoMap.getInt("valueType", 0);
				isDate = valueType;
			}

			// Get the data
			Bundle valueMap = settingInfoMap.getBundle("value");
			if (valueMap == null) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "valueMap is null.");
				return null;
			}

			long data = 0;

			// Decompose the data
			if (isDate == 0) {
				try {
					data = decodeValue(valueMap, byteData, dataType);
				} catch (Exception e) {
					OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
					return null;
				}
			} else {
				Date date = readDate(valueMap, byteData);
				// A date that fails to read leaves data at 0. A read date becomes one 14-digit
				// number in the form yyyyMMddHHmmss.
				if (date != null) {
					// Convert the Date into a number in the order Year/Month/Day/Hour/Minute/Second
					data = Long.parseLong(formatDate(date));
				}
			}

			// In version 1 the convert map is applied here; other versions convert inside
			// decomposeValue.
			if (1 == formatVersion) {
				Bundle convertMap = settingInfoMap.getBundle("convert");
				if (convertMap != null) {
					// Get the Convert data from the Vital Data Map
					String convertValue = convertMap.getString(String.valueOf(data));
					if (convertValue != null) {
						data = Long.parseLong(convertValue);
					}
				}
			}
			// Get the exponent and the unit
			int exponent;
			if (1 == formatVersion) {
				exponent = settingInfoMap.getInt("index", 0);
			} else {
				exponent = settingInfoMap.getInt("exponent", 0);
			}

			String unitStr = settingInfoMap.getString("unit", "0000");
			int unit;
			try {
				unit = Integer.parseInt(unitStr, 16);
			} catch (NumberFormatException e) {
				OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
				return null;
			}
			// Bundling data type
			String value_str;
			int type = settingInfoMap.getInt("type", 0);

			if (type == 0) {
				value_str = String.valueOf(data);
			} else {
				value_str = String.format(Locale.US, "%x", data);
			}
			// Add the data as a user Map
			Bundle valueB = new Bundle();
			valueB.putString("data", value_str);
			valueB.putInt("exponent", exponent);
			valueB.putInt("unit", unit);

			// Default data check
			long defaultData = -1L;
			if (settingInfoMap.containsKey("defaultCheck")) {
				defaultData = Long.parseLong(settingInfoMap.get("defaultCheck").toString());
			}
			// defaultCheckCount is 0 when no field has defaultCheck, 1 when every checked field
			// equals its default, and 2 once any field differs. 2 is never lowered, so key order
			// does not change the result.
			if ((defaultData >= 0) && (defaultCheckCount != 2)) {
				if (data == defaultData) {
					defaultCheckCount = 1;
				} else {
					defaultCheckCount = 2;
				}
			}

			ret.putBundle(target.toLowerCase(), valueB);
		}

		Bundle bdl = new Bundle();
		bdl.putString("data", String.valueOf(defaultCheckCount));
		bdl.putInt("exponent", 0);
		bdl.putInt("unit", 0);
		// The summary is put last under "100f", so a target whose lower-cased key is "100f" is
		// replaced.
		ret.putBundle("100f", bdl);

		return ret;
	}

	/**
	 * Set the UserMaps
	 * 
	 * @param memoryMap
	 *            Index data to be written
	 * @param settings
	 *            Device settings of each user
	 * @return Error information
	 */
	protected final ErrorInfo writeDeviceSettings(byte[] memoryMap, Bundle settings) {
		ErrorInfo ret = OGSCErrorCode.makeError(0);

		// Parameter check
		if (null == memoryMap) {
			ret = OGSCErrorCode.makeError(2);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "byteData is null.");
			return ret;
		}

		int indexSize = memoryMap.length;

		byte[] readMap = new byte[indexSize];
		// All writes go to readMap, and memoryMap is overwritten only at the end, so any error
		// return leaves it unchanged.
		System.arraycopy(memoryMap, 0, readMap, 0, memoryMap.length);

		Bundle mem = getMemoryMap();
		if (mem == null) {
			ret = OGSCErrorCode.makeError(15);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memorymap error.");
			return ret;
		}
		// Get the number of Index Blocks
		int numOfBlocks = parseIntValue(mem, "index_setting_info_num_of_blocks", -1);
		if (numOfBlocks < 0) {
			ret = OGSCErrorCode.makeError(15);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "blockNum error.");
			return ret;
		}
		// Get the unsend data storage area of the Index block
		int pointerSize = parseIntValue(mem, "index_setting_pointer_unsend_size", -1);
		if (pointerSize < 0) {
			ret = OGSCErrorCode.makeError(15);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "indexSize error.");
			return ret;
		}
		// Get the Block size
		int blockSize = parseIntValue(mem, String.format(Locale.US, "index_setting_info_block_%d_size", (long) numOfBlocks), -1);
		if (blockSize < 0) {
			ret = OGSCErrorCode.makeError(15);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "blockSize error.");
			return ret;
		}

		int blockAddressOffset = parseIntValue(mem, String.format(Locale.US, "index_setting_info_block_%d_address_offset", (long) numOfBlocks), -1);
		if (blockAddressOffset < 0) {
			ret = OGSCErrorCode.makeError(15);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "blockAddressOffset error.");
			return ret;
		}
		//Get the Word size
		int wordSize = parseIntValue(mem, "word_size_in_bytes", -1);
		if (wordSize <= 0) {
			ret = OGSCErrorCode.makeError(15);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "wordSize error.");
			return ret;
		}

		// Check the Block size
		int checkSize = pointerSize + (blockSize + blockAddressOffset * wordSize);
		if (checkSize != indexSize) {
			ret = OGSCErrorCode.makeError(15);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "indexSize error.");
			return ret;
		}

		// The settings parameter hides the field of the same name; getByteOrder still reads the
		// field.
		for (String userStr : settings.keySet()) {
			Bundle deviceSetting = settings.getBundle(userStr);

			if (null == deviceSetting) {
				ret = OGSCErrorCode.makeError(12);
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "get deviceSetting error: ", userStr);
				return ret;
			}
			// Get the User from the user Map
			String key = String.format(Locale.US, "user%s", userStr);
			// Writing looks users up in userSettings, while reading uses userMaps. Users or
			// targets without an entry are skipped without an error.
			Bundle userMap = userSettings.getBundle(key);

			if (null != userMap) {
				// Process sequentially from the settings
				for (String target : deviceSetting.keySet()) {

					// Set data to setting Bundle
					Bundle settingInfoMap = deviceSetting.getBundle(target);
					if (null == settingInfoMap) {
						ret = OGSCErrorCode.makeError(12);
						OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "get settingInfo error: ", target);
						return ret;
					}

					// A target key is matched in lower case first, then in upper case.
					Bundle userTemp = userMap.getBundle(target.toLowerCase());
					if (null == userTemp) {
						userTemp = userMap.getBundle(target.toUpperCase());
					}
					if (null != userTemp) {
						// Get the value from the user Map
						Bundle valueMap = userTemp.getBundle("value");
						if (null == valueMap) {
							ret = OGSCErrorCode.makeError(12);
							OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "get valueMap error: ", target);
							return ret;
						}

						DebugUtils.bundle2string(valueMap);

						// Get the Type from the user Map
						int isString = userTemp.getInt("type", 0);

						// Get the data from the setting Bundle
						String data = settingInfoMap.getString("data");
						if (null == data) {
							ret = OGSCErrorCode.makeError(12);
							OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "get settingInfo map error: ", target);
							return ret;
						}

						long realData = 0;
						int realExp = 0;
						// Type 0 data is a decimal string split into mantissa and exponent; other
						// types are raw hex.
						if (isString == 0) {
							DataConvert.SFloat sf;
							try {
								sf = DataConvert.stringToSFloat16(data);
								realData = sf.mantissa;
								realExp = sf.exponent;
							} catch (NullPointerException | FormatException e) {
								ret = OGSCErrorCode.makeError(13);
								OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
								return ret;
							}
						} else {
							try {
								realData = Long.parseLong(data, 16);
							} catch (NumberFormatException e) {
								ret = OGSCErrorCode.makeError(12);
								OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
								return ret;
							}
						}

						if (1 == formatVersion) {
							Bundle convertMap = userTemp.getBundle("convert");
							if (convertMap != null) {
								// The convert map is keyed by the setting's original string, not
								// by the parsed number.
								String value = convertMap.getString(data);
								if (null != value) {
									try {
										realData = Long.parseLong(value);
									} catch (NumberFormatException e) {
										ret = OGSCErrorCode.makeError(12);
										OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "convertMap error: ", target);
										return ret;
									}
								}
							}
						}

						// Check whether the value is a date (time exists)
						int dataType;
						if (1 == formatVersion) {
							dataType = userTemp.getInt("dataType", 4);
							dataType = (10 == dataType) ? 1 : 0;
						} else {
							dataType = userTemp.getInt("valueType", 0);
						}

						boolean isTime = (1 == dataType);
						// Convert the date format (time exists)
						if (isTime) {
							Date date = parseDateString(String.valueOf(realData));
							ret = OGSCErrorCode.makeError(0);

							if (null == date) {
								ret = OGSCErrorCode.makeError(2);
								OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "date is null.");
							} else {
								// Set the Year data
								Bundle b = valueMap.getBundle("year");
								// java.util.Date counts years from 1900 and months from 0, so both
								// are shifted back. The chain stops at the first failing field,
								// and fields without a map are skipped.
								if (null != b && !(ret = writeValue(date.getYear() + 1900L, b, readMap)).isSuccess()) {
									OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "yearMap error.");
								} else {
									// Set the Month data
									b = valueMap.getBundle("month");
									if (null != b && !(ret = writeValue(date.getMonth() + 1L, b, readMap)).isSuccess()) {
										OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "monthMap error.");
									} else {
										// Set the Day data
										b = valueMap.getBundle("day");
										if (null != b && !(ret = writeValue(date.getDate(), b, readMap)).isSuccess()) {
											OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "dayMap error.");
										} else {
											// Set the Hour data
											b = valueMap.getBundle("hour");
											if (null != b && !(ret = writeValue(date.getHours(), b, readMap)).isSuccess()) {
												OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "hourMap error.");
											} else {
												// Set the Minute data
												b = valueMap.getBundle("minute");
												if (null != b && !(ret = writeValue(date.getMinutes(), b, readMap)).isSuccess()) {
													OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "minuteMap error.");
												} else {
													// Set the Second data
													b = valueMap.getBundle("second");
													if (null != b && !(ret = writeValue(date.getSeconds(), b, readMap)).isSuccess()) {
														OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "secondMap error.");
													}
												}
											}
										}
									}
								}
							}
						}

						// Convert the value (time doesn't exist)
						else {
							int unit_num = settingInfoMap.getInt("unit", 0);

							int data_exp = settingInfoMap.getInt("exponent", 0);
							realExp += data_exp;

							int num_unit;
							try {
								num_unit = Integer.parseInt(userTemp.getString("unit", "0000"), 16);
							} catch (NumberFormatException e) {
								ret = OGSCErrorCode.makeError(12);
								OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "convert Hex error: ", target);
								return ret;
							}

							int num_exp;
							if (1 == formatVersion) {
								num_exp = userTemp.getInt("index", 0);
							} else {
								num_exp = userTemp.getInt("exponent", 0);
							}

							realExp -= num_exp;

							// realExp is the input exponent plus the setting exponent minus the
							// map exponent. A positive result scales before the unit conversion
							// and a negative one after it, so digits are dropped only at the end.
							// Example: mantissa 125 with exponent -1 and map exponent -1 gives
							// realExp 0, and 125 is written. With map exponent 0 it gives -1, and
							// the converted value is multiplied by 0.1 and truncated to 12.
							if (realExp > 0) {
								realData = realData * (long) Math.pow(10, realExp);
							}

							Long new_value = UnitConverter.convert(realData, unit_num, num_unit);
							if (new_value != null && realExp < 0) {
								new_value = (long) (new_value.longValue() * Math.pow(10, realExp));
							}

							if (null == new_value) {
								ret = OGSCErrorCode.makeError(13);
								OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "convertUnit error: ", target);
								return ret;
							}

							// Set the data to the index data
							ret = writeValue(new_value.longValue(), valueMap, readMap);
						}

						// The date chain leaves its last result in ret, so a failed date field or
						// an unparsable date stops the whole write here.
						if (ret.getErrorCode() != 0) {
							OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "set Value error: ", target);
							return ret;
						}
					}
				}
			}
		}

		System.arraycopy(readMap, 0, memoryMap, 0, memoryMap.length);

		return ret;
	}

	private Date readDate(Bundle decompositionInfo, byte[] byteData) {
		long year;
		long month;
		long day;
		long hour;
		long minute;
		long second;
		// Get the year
		Bundle yearMap = decompositionInfo.getBundle("year");
		if (null == yearMap) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "yearMap is null.");
			return null;
		}

		try {
			// Date fields are decoded with dataType 3, which is unsigned in version 1.
			year = decodeValue(yearMap, byteData, 3);
		} catch (Exception e) {
			OGSCLog.logWarningThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
			return null;
		}

		// Get the Month
		Bundle monthMap = decompositionInfo.getBundle("month");
		if (null == monthMap) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "monthMap is null.");
			return null;
		}

		try {
			month = decodeValue(monthMap, byteData, 3);
		} catch (Exception e) {
			OGSCLog.logWarningThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
			return null;
		}
		// Get the day data
		Bundle dayMap = decompositionInfo.getBundle("day");
		if (null == dayMap) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "dayMap is null.");
			return null;
		}

		try {
			day = decodeValue(dayMap, byteData, 3);
		} catch (Exception e) {
			OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
			return null;
		}
		// Get the hour
		Bundle hourMap = decompositionInfo.getBundle("hour");
		if (null != hourMap) {
			try {
				hour = decodeValue(hourMap, byteData, 3);
			} catch (Exception e) {
				OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
				return null;
			}
		} else {
			// Hour, minute and second are optional and default to 0; year, month and day are
			// required.
			hour = 0;
		}
		// Get the minute
		Bundle minuteMap = decompositionInfo.getBundle("minute");
		if (null != minuteMap) {
			try {
				minute = decodeValue(minuteMap, byteData, 3);
			} catch (Exception e) {
				OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
				return null;
			}
		} else {
			minute = 0;
		}
		// Get the second
		Bundle secondMap = decompositionInfo.getBundle("second");
		if (null != secondMap) {
			try {
				second = decodeValue(secondMap, byteData, 3);
			} catch (Exception e) {
				OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
				return null;
			}
		} else {
			second = 0;
		}
		// Date range check
		Date date = null;

		// Day is checked only against 31. java.util.Date is lenient, so a day past the end of its
		// month rolls into the next month.
		if ((year < 1900) || month < 1 || month > 12 || day < 1 || day > 31 || hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "date range error ", year, "/", month, "/", day, " ", hour, ":", minute, ":", second);

			return date;
		}
		// Generate the Date object
		date = new Date((int) year - 1900, (int) month - 1, (int) day, (int) hour, (int) minute, (int) second);
		
		return date;
	}

	/**
	 * Build the measurement value
	 */
	private Bundle buildMeasurementValue(Bundle valueDataMap, byte[] byteData) {
		Bundle ret = new Bundle();

		// Parameter check
		if (null == valueDataMap) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "measurementValueMap is null.");
			return null;
		}
		// as to the data part
		Bundle measurementDataMap = valueDataMap.getBundle("value");

		// for Data value
		if (null != measurementDataMap) {
			int dataType = 4;
			// Check whether the time exists
			int isTime;
			if (1 == formatVersion) {
				dataType = valueDataMap.getInt("dataType", 4);
				isTime = (10 == dataType) ? 1 : 0;
			} else {
				isTime = valueDataMap.getInt("valueType", 0);
			}

			long measurementData = 0;

			// Time does not exist
			if (isTime == 0) {
				try {
					measurementData = decodeValue(measurementDataMap, byteData, dataType);
				} catch (Exception e) {
					OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
					return null;
				}
			} else {
				// Time exists
				Date measurementDate = readDate(measurementDataMap, byteData);
				// A date that fails to read leaves the measurement at 0. Without a "value" map no
				// "measurement" key is set, but exponent and unit are still returned.
				if (null != measurementDate) {
					measurementData = Long.parseLong(formatDate(measurementDate));
				}
			}
			if (1 == formatVersion) {
				Bundle convertMap = valueDataMap.getBundle("convert");

				if (convertMap != null) {
					// Get the Convert data from the Vital Data Map
					String convertValue = convertMap.getString(String.valueOf(measurementData));
					if (convertValue != null) {
						measurementData = Long.parseLong(convertValue);
					}
				}
			}
			ret.putLong("measurement", measurementData);
		}

		// The exponent comes from "index" in every format version.
		int exponent = valueDataMap.getInt("index", 0);

		String str = valueDataMap.getString("unit", "0000");

		int unit;
		try {
			unit = Integer.parseInt(str, 16);
		} catch (NumberFormatException e) {
			OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
			return null;
		}

		// as to the exponent part
		ret.putInt("exponent", exponent);

		// as to the unit part
		ret.putInt("unit", unit);

		return ret;
	}

	
	/**
	 * Convert the date into a String
	 */
	private static String formatDate(Date date) {
		if (null == date) {
			return null;
		}
		// Format the Date
		String format = "yyyyMMddHHmmss";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		// Convert the Date to a String
		String ret = sdf.format(date);

		return ret;
	}

	/**
	 * Parses the 14 digits written by formatDate back into a Date; returns null when the string
	 * does not parse.
	 */
	static Date parseDateString(String dateString) {
		if (null == dateString) {
			return null;
		}

		Date ret = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss", Locale.US);

		try {
			ret = sdf.parse(dateString);
		} catch (ParseException e) {
			OGSCLog.logWarning("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e.getMessage());
		}

		return ret;
	}

	/**
	 * Write a value into the byte data
	 */
	private ErrorInfo writeValue(long data, Bundle valueMap, byte[] byteData) {
		ErrorInfo ret = OGSCErrorCode.makeError(0);

		// Deep copy byte data
		byte[] copyBB = new byte[byteData.length];
		System.arraycopy(byteData, 0, copyBB, 0, byteData.length);

		// Memory Map check
		Bundle mem_map = getMemoryMap();
		if (mem_map == null) {
			ret = OGSCErrorCode.makeError(15);
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "memoryMap is null.");
			return ret;
		}
		int byteOffset = valueMap.getInt("addressOffset", 0);
		if (byteOffset >= 0) {
			// Get the Word Size
			int wordSize = parseIntValue(mem_map, "word_size_in_bytes", 2);
			// addressOffset counts words here: offset 3 with the default word size of 2 is byte 6.
			// decomposeValue and readConvertedUnit use the same key as a plain byte offset.
			byteOffset *= wordSize;
		} else {
			byteOffset = 0;
		}
		
		int dataSize = valueMap.getInt("size", 1);
		
		int startBit = valueMap.getInt("startBit", 0);
		
		int dataBits = valueMap.getInt("bitSize", 8 * dataSize - startBit);

		// Apply the calculations
		if (1 == formatVersion) {
			Bundle calculateMap = valueMap.getBundle("function");
			if (calculateMap != null) {
				try {
					data = applyCalculations(calculateMap, byteData, data);
				} catch (Exception e) {
					OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
					ret = OGSCErrorCode.makeError(12);
					return ret;
				}
			}
		} else {
			// Later formats keep the calculations in a list
			ArrayList<Bundle> calculateMaps = valueMap.getParcelableArrayList("calculate");
			if (calculateMaps != null) {
				try {
					data = applyCalculationList(calculateMaps, byteData, data);
				} catch (Exception e) {
					OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
					ret = OGSCErrorCode.makeError(12);
					return ret;
				}
			}
		}

		// Optimize Resolution
		int resolution = valueMap.getInt("resolution", -1);
		if (0 < resolution) {
			data = DataConvert.round(data, resolution);
		}

		if (1 != formatVersion) {
			Bundle convertBM = valueMap.getBundle("convert");
			if ((null != convertBM) && (convertBM != null)) {
				String dataid = convertBM.getString(String.valueOf(data));
				if (null != dataid) {
					data = Long.parseLong(dataid);
				}
			}
		}

		// Check the range
		int outOfRangeAct = valueMap.getInt("outOfRangeAct", 0);
		long minRange = Long.MIN_VALUE;
		long maxRange = Long.MAX_VALUE;

		if (valueMap.containsKey("minValue")) {
			minRange = Long.valueOf(valueMap.get("minValue").toString());
		}
		if (valueMap.containsKey("maxValue")) {
			maxRange = Long.valueOf(valueMap.get("maxValue").toString());
		}

		// Long.MIN_VALUE means the value is within the range
		long newData = Long.MIN_VALUE;
		if (data < minRange) {
			newData = minRange;
		} else if (data > maxRange) {
			newData = maxRange;
		}

		//Range Out-of-range behavior
		if (Long.MIN_VALUE != newData) {

			switch (outOfRangeAct) {
				case 0://value cap
					data = newData;
					break;
				case 1://default
					//Default must be defined
					if (valueMap.containsKey("defaultValue")) {
						String defaultData = valueMap.get("defaultValue").toString();
						data = Long.parseLong(defaultData);
					} else {
						OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "defaultValue is illegal");
						ret = OGSCErrorCode.makeError(15);
						return ret;
					}

					break;
				case 2://unchange
					// This branch returns success without writing, so the field keeps whatever the
					// byte data already held.
					return ret;
				case 3://error
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "NoChangeValueNG");
					ret = OGSCErrorCode.makeError(11);
					return ret;
				default:
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "outOfRangeAct error.");
					ret = OGSCErrorCode.makeError(12);
					return ret;

			}
		}
		// Check the data length
		if (copyBB.length < (byteOffset + dataSize)) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "set byteOffset size error.");
			ret = OGSCErrorCode.makeError(12);
			return ret;
		}
		// Data extraction
		byte[] bdata = new byte[dataSize];
		System.arraycopy(copyBB, byteOffset, bdata, 0, dataSize);

		int byteOrder = valueMap.getInt("byteOrder", -1);
		if (byteOrder == -1) {
			byteOrder = getByteOrder();
		}
		// Check the Big endian
		if ((1 == byteOrder) && (dataSize > 1)) {
			bdata = DataConvert.reverseByteArray(bdata);
		}

		String binStr1;
		try {
			binStr1 = DataConvert.byteToHexString(bdata);
		} catch (Exception e) {
			OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
			ret = OGSCErrorCode.makeError(13);
			return ret;
		}
		// Convert from the Hex number to the Bin number
		binStr1 = hexToBinary(binStr1);

		// data is printed as the 16 hex digits of its 64-bit two's complement, and only the low
		// dataBits are kept. So a negative value stored in a narrow field keeps its low bits: -1
		// written into 4 bits gives 1111.
		String dataHex = String.format(Locale.US, "%016x", data);
		String binStr2 = hexToBinary(dataHex);

		// Extraction of the value bits
		binStr2 = binStr2.substring(binStr2.length() - dataBits);

		// startBit counts from the least significant end, so the field begins `point` characters
		// into the bit string. Example: size 2, startBit 4, bitSize 8, old bytes FF FF and data
		// 0x5A give point = 16 - 12 = 4. Characters 4 to 11 become 01011010 and the bytes become
		// F5 AF.
		int point = binStr1.length() - (startBit + dataBits);
		if (point < 0 || point + dataBits > binStr1.length()) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "set bit error.");
			ret = OGSCErrorCode.makeError(12);
			return ret;
		}

		// Buffer of the extracted data
		StringBuilder sb = new StringBuilder(binStr1);

		// Insert the data into the necessary position
		sb.replace(point, point + dataBits, binStr2);

		// Return the value to the Hex number
		binStr1 = sb.toString();

		bdata = DataConvert.hexStringToByte(binaryToHex(binStr1));

		// Check the Big endian
		if ((1 == byteOrder) && (bdata.length > 1)) {
			bdata = DataConvert.reverseByteArray(bdata);
		}

		byte[] inBB2 = new byte[bdata.length];
		System.arraycopy(bdata, 0, inBB2, 0, bdata.length);
		// Only dataSize bytes go back, at byteOffset. copyBB reaches byteData only on the next
		// line, so every earlier return leaves byteData unchanged.
		System.arraycopy(inBB2, 0, copyBB, byteOffset, dataSize);

		// Deep copy to byte data
		System.arraycopy(copyBB, 0, byteData, 0, byteData.length);

		return ret;
	}

	/**
	 * Decode the data
	 */
	private long decodeValue(Bundle decompositionInfo, byte[] byteData, int dataType) throws Exception {
		long tmp = 0;
		int signature;

		// Data types 0, 2, 4 and 6 are read as signed values
		if (dataType == 0 ||
				2 == dataType ||
				4 == dataType ||
				6 == dataType) {
			// dataType only sets the default signedness. Outside formatVersion 1, decomposeValue
			// uses the "signed" key instead.
			signature = 1;
		} else {
			signature = 0;
		}
		//Data fetching subroutine
		tmp = decomposeValue(decompositionInfo, byteData, 0, signature);
		return tmp;
	}

	/**
	 * Apply the calculation (used specifically for the array values)
	 */
	private long applyCalculationList(ArrayList<Bundle> calculateMaps, byte[] byteData, long data) throws Exception {
		if (null == calculateMaps) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "calculateMaps is null.");
			throw new Exception("illegalArgumentException");
		}
		long rightValue = 0;
		for (Bundle calculateMap : calculateMaps) {
			if (null == calculateMap) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "calculateMap is null.");
				throw new Exception("illegalArgumentException");
			}
			int operation = calculateMap.getInt("operation", -1);
			if (operation < 0) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "operation is null.");
				throw new Exception("getOperationException");
			}
			Bundle rightValueMap = calculateMap.getBundle("rightValue");
			if (null == rightValueMap) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "rightValueMap is null.");
				throw new Exception("getRightValueException");
			}
			//Fetch the component
			rightValue = decomposeValue(rightValueMap, byteData, 0, -1);
			// Operations run in list order with no precedence. Example: 100 with [2 by 3, 3 by 4]
			// gives 300, then 75. Division by zero throws, and a remainder by zero throws
			// ArithmeticException.
			switch (operation) {
				case 0:
					data = data + rightValue;
					break;
				case 1:
					data = data - rightValue;
					break;
				case 2:
					data = data * rightValue;
					break;
				case 3:
					if (0 == rightValue) {
						OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "get rightValue is illegal");
						throw new Exception("getRightValueException");
					}
					data = data / rightValue;
					break;
				case 4:
					data = data % rightValue;
					break;
				default:
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "get rightValue error.");
					throw new Exception("getRightValueException");
			}
		}
		return data;
	}

	/**
	 * Apply the calculation (used specifically for the map tables)
	 */
	private long applyCalculations(Bundle calculateMap, byte[] byteData, long originalData) throws Exception {
		long data = originalData;

		int n = 0;

		while (true) {
			String number = String.valueOf(n);
			// Steps are read as calculate0, calculate1, ... until the first missing one, and run
			// in that order.
			Bundle calculate = calculateMap.getBundle("calculate" + number);

			if (null == calculate) {
				break;
			}
			n++;

			int operation = calculate.getInt("operation", -1);
			if (operation < 0) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "get operation error.");
				throw new Exception("getOperationException");
			}

			long rightValue = 0;

			// The right value is either read from the data or given directly as "value"
			Bundle rightValueMap = calculate.getBundle("rightValue");
			if (null != rightValueMap) {
				int dataType = rightValueMap.getInt("dataType", 4);
				Bundle rightValueRealMap = rightValueMap.getBundle("value");

				rightValue = decodeValue(rightValueRealMap, byteData, dataType);
			} else {
				// Integer.MIN_VALUE marks an absent "value", so that number cannot be used as a
				// literal.
				rightValue = calculate.getInt("value", Integer.MIN_VALUE);
				if (rightValue == Integer.MIN_VALUE) {
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "get rightValue error.");
					throw new Exception("getRightValueException");
				}
			}

			switch (operation) {
				case 0:
					data = data + rightValue;
					break;
				case 1:
					data = data - rightValue;
					break;
				case 2:
					data = data * rightValue;
					break;
				case 3:
					// Here, unlike applyCalculationList, dividing by zero leaves data unchanged
					// instead of throwing.
					if (0 != rightValue) {
						data = data / rightValue;
					}

					break;
				case 4:
					data = data % rightValue;
					break;
				default:
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "get rightValue error.");
					throw new Exception("getRightValueException");
			}
		}
		return data;
	}

	/**
	 * Data decomposition
	 */
	private long decomposeValue(Bundle decompositionInfo, byte[] byteData, int addressOffset, int defaultSigned) throws Exception {
		long data = 0;

		if (null == decompositionInfo) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "decompositionInfo is null.");
			throw new Exception("decompositionInfoException");
		}

		// Sources are tried in this order: "if", then "literal" and "variable" (not in
		// formatVersion 1), then bits read from the data. Calculations, and the convert map
		// outside version 1, apply to the result of any source.
		Bundle ifMap = decompositionInfo.getBundle("if");

		if (null != ifMap) {
			try {
				long leftV;
				long rightV;
				String operationStr;
				boolean booleanResult;

				// Both sides and the chosen branch are read with offset 0, so a repeat offset
				// passed in does not reach them.
				leftV = decomposeValue(ifMap.getBundle("leftValue"), byteData, 0, 0);
				rightV = decomposeValue(ifMap.getBundle("rightValue"), byteData, 0, 0);
				operationStr = ifMap.getString("relationalOperation", null);

				if (null == operationStr) {
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "operationStr is null.");
					throw new Exception("relationalOperationInfoException");
				}

				if (operationStr.equals("==")) {
					booleanResult = (leftV == rightV);
				} else if (operationStr.equals("!=")) {
					booleanResult =  (leftV != rightV);
				} else if (operationStr.equals("<")) {
					booleanResult =  (leftV < rightV);
				} else if (operationStr.equals("<=")) {
					booleanResult =  (leftV <= rightV);
				} else if (operationStr.equals(">")) {
					booleanResult =  (leftV > rightV);
				} else if (operationStr.equals(">=")) {
					booleanResult =  (leftV >= rightV);
				} else {
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "relationalOperation is outside the definition");
					throw new Exception("relationalOperationInfoException");
				}
				Bundle decompositionMap;
				if (booleanResult) {
					decompositionMap = ifMap.getBundle("true");
				} else {
					decompositionMap = ifMap.getBundle("false");
				}
				data = decomposeValue(decompositionMap, byteData, 0, 0);
			} catch (NumberFormatException e) {
				// Only NumberFormatException is rewrapped; other exceptions from the branches pass
				// through unchanged.
				OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
				throw new Exception("ifMapException");
			}
		} else if ((1 != formatVersion) && decompositionInfo.containsKey("literal")) {
			try {
				//value was predefined
				data = getRequiredLong(decompositionInfo, "literal");
			} catch (NumberFormatException e) {
				OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
				throw new Exception("literalException");
			}
		} else if ((1 != formatVersion) && decompositionInfo.containsKey("variable")) {
			// Value of a loop counter of the repeat processing
			String kLabel = decompositionInfo.getString("variable");

			try {
				// The name refers to a loop counter set by buildTimeSlotData or
				// buildDividedDetails. Outside those loops it is absent and this throws.
				data = getRequiredLong(loopCounters, kLabel);
			} catch (NumberFormatException e) {
				OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
				throw new Exception("VariableException");
			}

		} else {
			// Get the address
			int address = decompositionInfo.getInt("addressOffset", 0) + addressOffset;

			// Check the data length
			int size = decompositionInfo.getInt("size", 1);

			byte[] tmperture = new byte[size];
			// The address is addressOffset as a byte offset plus the caller's repeat offset.
			System.arraycopy(byteData, address, tmperture, 0, size);

			// Get the start bit
			int startBit = decompositionInfo.getInt("startBit", 0);

			// Get the bit length
			int bit_size = decompositionInfo.getInt("bitSize", 8 * size - startBit);

			if ((0 > address) || (0 > size) || (0 > startBit) || (0 > bit_size)) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "address:", address, ",size:", size, ",startBit:", startBit, ",bitSize:", bit_size);
				throw new Exception("decompositionInfoException");
			}

			// Get the Byte Order
			int byteOrder = decompositionInfo.getInt("byteOrder", -1);
			if (byteOrder == -1) {
				byteOrder = getByteOrder();
			}

			// Get the sign
			int isSigned = (1 != formatVersion) ? decompositionInfo.getInt("signed", 0) : defaultSigned;

			// Get the data from bit data
			try {
				data = extractBits(tmperture, startBit, bit_size, isSigned, byteOrder);
			} catch (Exception e) {
				OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
				throw new Exception("getBitDataException");
			}
		}

		if (1 == formatVersion) {
			try {
				Bundle calculateBM = decompositionInfo.getBundle("function");
				if (null != calculateBM) {
					data = applyCalculations(calculateBM, byteData, data);
				}
			} catch (Exception e) {
				OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
				throw new Exception("functionException");

			}
		} else {
			try {
				// Later formats keep the calculations in a list
				ArrayList<Bundle> caluculateMaps = decompositionInfo.getParcelableArrayList("calculate");
				if (null != caluculateMaps) {
					data = applyCalculationList(caluculateMaps, byteData, data);
				}
			} catch (Exception e) {
				OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
				throw new Exception("calculateException");

			}
		}

		/* Convert the data */
		if (1 != formatVersion) {
			Bundle convertMap = decompositionInfo.getBundle("convert");
			if (null != convertMap) {
				String convertValue = convertMap.getString(String.valueOf(data));
				if (null != convertValue) {
					data = Long.parseLong(convertValue);
				}
			}
		}

		return data;
	}

	/**
	 *
	 * Set the Index data to the Vital Data
	 */
	final Bundle buildVitalData(Bundle vitalDataMap, byte[] byteData, Bundle prevData) {
		String startDateString;

		if (null == vitalDataMap) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "vitalDataMap is null.");
			return null;
		}

		Bundle data;
		if (null != prevData) {
			// Bundle.clone is shallow, so nested Bundles are shared with prevData.
			data = (Bundle) prevData.clone();
		} else {
			data = new Bundle();
		}

		// With getNoTimeData at 0, the default, a record without readable dates is rejected.
		boolean isRequiredDate = (0 == vitalDataMap.getInt("getNoTimeData", 0));

		// Initial process of Vital Data
		Bundle startDateMap = vitalDataMap.getBundle("startDate");

		if (null == prevData) {
			Date startDate;
			Date endDate;
			String endDateString;

			if (null == startDateMap) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "startDateMap is null.");
				return null;
			}

			startDate = readDate(startDateMap, byteData);

			Bundle endDateMap = vitalDataMap.getBundle("endDate");

			if (null != endDateMap) {
				endDate = readDate(endDateMap, byteData);
			} else {
				endDate = null;
			}

			// A missing or unreadable end date falls back to the start date.
			if (null == endDate) {
				endDate = startDate;
			}

			if ((null != startDate) && (null != endDate)) {
				startDateString = formatDate(startDate);
				endDateString = formatDate(endDate);
			} else if (isRequiredDate) {
				OGSCLog.logWarning("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "get startDate/endDate error :", startDate, "/", endDate);
				return null;
			} else {
				//If the Date isn't required, we continue processing
				startDateString = null;
				endDateString = null;
			}

			if ((null != startDateString) && (null != endDateString)) {
				data.putString("startDate", startDateString);
				data.putString("endDate", endDateString);
			} else if (isRequiredDate) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "get date error.");
				return null;
			}

			// as to the sequenceNo part
			int sequenceNo;
			Bundle sequenceNoMap = vitalDataMap.getBundle("sequenceNo");
			if (null != sequenceNoMap) {
				try {
					// sequenceNo is decoded unsigned, truncated to int, and set only for the first
					// record.
					sequenceNo = (int) decodeValue(sequenceNoMap, byteData, 3);
				} catch (Exception e) {
					OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
					return null;
				}
			} else {
				sequenceNo = 0;
			}

			data.putInt("sequenceNo", sequenceNo);
		} else {
			// Data already exists

			if (null != startDateMap) {
				Date readDate = readDate(startDateMap, byteData);
				if (null != readDate) {
					startDateString = formatDate(readDate);
				} else {
					//There is no data, so if the Date is needed, return NULL. If the date is not needed, we continue
					if (isRequiredDate) {
						OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "get startDate error.");
						return null;
					} else {
						startDateString = null;
					}
				}

			} else {
				//Get the date from the time information stored earlier
				startDateString = prevData.getString("startDate");
			}

			// On a continuation only the start date is read again; endDate and sequenceNo stay as
			// in prevData.
			if ((null == startDateString) && isRequiredDate) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "startDateString is null.");
				return null;
			}

		}

		// Get the measurement
		Bundle measurementData = vitalDataMap.getBundle("measurementData");

		if (null != measurementData) {
			Bundle buildVitalDataIndexesValue = buildVitalDataIndexes(measurementData, byteData, startDateString, prevData);
			if (null == buildVitalDataIndexesValue) {
				// Data analysis is unsuccessful, so Exit from this method
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "indexesData is null.");
				return null;
			}

			// Index results replace same-named keys copied from prevData.
			data.putAll(buildVitalDataIndexesValue);

			return data;
		} else {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "measurementData is null.");
			return null;
		}

	}

	/**
	 *
	 * Set each Index data of the measurement data to the Vital Data
	 */
	private Bundle buildVitalDataIndexes(Bundle indexesMap, byte[] byteData, String startDateString, Bundle prevData) {
		Bundle ret;

		// Parameter check
		if (null == indexesMap) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "indexesMap is null.");
			return null;
		}

		if (null != prevData) {
			ret = (Bundle) prevData.clone();
		} else {
			ret = new Bundle();
		}

		for (String indexKey : indexesMap.keySet()) {
			Bundle indexMap = indexesMap.getBundle(indexKey);
			if (null == indexMap) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "indexesMap(", indexKey + ") is null.");
				return null;
			}

			// Keys are lower-cased both when stored and when looking up previous data, so keys
			// that differ only in case collide. Any failing index makes the whole result null.
			Bundle indexData = buildIndex(indexMap, byteData, startDateString, prevData != null ? prevData.getBundle(indexKey.toLowerCase()) : null);
			if (null == indexData) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "indexData is null.");
				return null;
			}
			ret.putBundle(indexKey.toLowerCase(), indexData);
		}

		return ret;
	}

	/**
	 * Set the settings for all the time periods for the metaData
	 */
	private ArrayList<Bundle> buildMetaDataList(ArrayList<Bundle> metaDataMaps, byte[] byteData, String defaultStartDateString, ArrayList<Bundle> metaDataArraysClone) {
		ArrayList<Bundle> ret = null;

		// Parameter check
		if (null == metaDataMaps) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "metaDataMaps is null.");
			return null;
		}

		if (null != metaDataArraysClone) {
			ArrayList<Bundle> method_temp = metaDataArraysClone;

			// Copy of the previous data
			ret = new ArrayList<Bundle>(method_temp);
		} else {
			ret = new ArrayList<Bundle>();
		}

		// Analyze the data and store it in the array
		for (Bundle metaDataMap : metaDataMaps) {
			Bundle metaData = buildTimeSlotData(metaDataMap, byteData, defaultStartDateString);
			if (null == metaData) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "metaData is null.");
				return null;
			}
			ret.add(metaData);
		}

		return ret;
	}

	/**
	 * Set all the setting items for the metaData
	 */
	private Bundle buildTimeSlotData(Bundle metaDataMap, byte[] byteData, String defaultStartDateString) {
		Bundle ret = new Bundle();

		long dataValue;

		// Parameter check
		if (null == metaDataMap) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "metaDataMap is null.");
			return null;
		}

		String offsetStartDateString = null;
		Date offsetStartDate = null;

		Bundle offsetStartDateMap = metaDataMap.getBundle("offsetStartDate");

		if (null != offsetStartDateMap) {
			offsetStartDate = readDate(offsetStartDateMap, byteData);

			if (null == offsetStartDate) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "offsetStartDate is null.");
				return null;
			}
			offsetStartDateString = formatDate(offsetStartDate);
		} else {
			if (null == defaultStartDateString) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "startDate is null.");
				return null;
			}
			offsetStartDateString = defaultStartDateString;
		}

		if (null == offsetStartDateString) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "offsetStartDateString is null.");
			return null;
		}

		// The start time is parsed back from the string; its minutes of the day are used for time
		// slots, so 07:30 gives 450.
		Date startTimeSlotDate = parseDateString(offsetStartDateString);

		if (null == startTimeSlotDate) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "startTimeSlotDate is null.");
			return null;
		}

		// Start time in minutes of the day
		int startTimeSlot = startTimeSlotDate.getHours() * 60 + startTimeSlotDate.getMinutes();

		// Get the intervalMap
		Bundle dividedIntervalMap = metaDataMap.getBundle("dividedInterval");
		if (null == dividedIntervalMap) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "dividedIntervalMap is null.");
			return null;
		}

		int dividedInterval;
		try {
			dataValue = decomposeValue(dividedIntervalMap, byteData, 0, -1);
		} catch (Exception e) {
			OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
			return null;
		}
		dividedInterval = (int) dataValue;

		// Get the dividedDataMap
		ArrayList<Bundle> dividedDataMaps = metaDataMap.getParcelableArrayList("dividedData");

		if (null == dividedDataMaps) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "dividedDataMaps is null.");
			return null;
		}

		ArrayList<Bundle> dividedDataArray = null;

		int dividedDataRepeat;
		String dividedDataRepeatCountKey = null;
		int dividedDataRepeatAddressStep = 0;

		Bundle dividedDataRepeatMap = metaDataMap.getBundle("dividedDataRepeat");
		if (null != dividedDataRepeatMap) {
			dividedDataRepeat = dividedDataRepeatMap.getInt("count", 1);

			dividedDataRepeatAddressStep = dividedDataRepeatMap.getInt("addressStep", 0);

			dividedDataRepeatCountKey = dividedDataRepeatMap.getString("countKey");

		} else {
			dividedDataRepeat = 1;
		}

		dividedDataArray = new ArrayList<Bundle>();
		/*
		 * Part to acquire data from the memory map
		 */
		dividedDataLoop:
		for (int dividedDataCount = 0; dividedDataCount < dividedDataRepeat; dividedDataCount++) {
			//Data counting within the loop

			if (null != dividedDataRepeatCountKey) {
				// Each repeat's counter is visible to "variable" entries in the maps below.
				loopCounters.putInt(dividedDataRepeatCountKey, dividedDataCount);
			}
			// Each repeat shifts all reads by addressStep bytes. Example: with step 12, repeat 2
			// reads 24 bytes further.
			int address = dividedDataRepeatAddressStep * dividedDataCount;

			//Data construction for all the dividedData under the metadata
			for (Bundle dividedDataMap : dividedDataMaps) {
				Bundle dividedDataValue = buildDividedData(dividedDataMap, byteData, address, startTimeSlot);

				//Check if something is returned
				if (null != dividedDataValue) {
					dividedDataArray.add(dividedDataValue);
				} else {
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "dividedData is null.");
					dividedDataArray = null;
					break dividedDataLoop;
				}
			}

		}

		//delete the data that was used in the repeat
		if (null != dividedDataArray && null != dividedDataRepeatCountKey) {
			// The counter is removed only on success; after a failure it stays in loopCounters.
			loopCounters.remove(dividedDataRepeatCountKey);

		}

		if (null != dividedDataArray) {
			ret.putString("offsetStartDate", offsetStartDateString);
			ret.putInt("dividedInterval", dividedInterval);
			ret.putParcelableArrayList("dividedData", dividedDataArray);

		} else {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "dividedData is null.");
			ret = null;
		}

		return ret;
	}

	/**
	 *
	 * Set the setting for the divided data
	 */
	private Bundle buildDividedData(Bundle dividedDataMap, byte[] byteData, int address, int startTimeSlot) {

		// Parameter check
		if (null == dividedDataMap) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "dividedDataMap is null.");
			return null;
		}

		Bundle ret = new Bundle();

		// Get the dividedDetails
		ArrayList<Bundle> dividedDetailsMaps = dividedDataMap.getParcelableArrayList("dividedDetails");
		if (null == dividedDetailsMaps) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "dividedDetailsMaps is null.");
			return null;
		}

		ArrayList<Bundle> dividedDetailsArray = buildDividedDetails(dividedDetailsMaps, byteData, dividedDataMap.getBundle("dividedDetailsRepeat"), address, startTimeSlot);

		if (null == dividedDetailsArray) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "dividedDetailsArray is null.");
			return null;
		}

		//Store the array 1 level up
		ret.putParcelableArrayList("dividedDetails", dividedDetailsArray);

		Bundle representMeasurementMap = dividedDataMap.getBundle("representMeasurement");

		if (null != representMeasurementMap) {
			long representMeasurement = 0;
			boolean isSumUp = (1 == representMeasurementMap.getInt("sumFlag", 0));
			if (!isSumUp) {
				// Read the representative value from the data
				try {
					representMeasurement = decomposeValue(representMeasurementMap, byteData, address, -1);
				} catch (Exception e) {
					OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
					return null;
				}
			} else {
				// Sum up the values saved in the dividedDetails
				for (Bundle detailMeasurements : dividedDetailsArray) {
					representMeasurement += detailMeasurements.getLong("detailMeasurement");
				}

			}

			ret.putLong("representMeasurement", representMeasurement);

		}

		return ret;
	}

	/**
	 *
	 * Build the divided details repeatedly
	 */
	private ArrayList<Bundle> buildDividedDetails(ArrayList<Bundle> dividedDetailMaps, byte[] byteData, Bundle dividedDetailsRepeatMap, int address, int startTimeSlot) {

		// Parameter check
		if (null == dividedDetailMaps) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "dividedDetailMaps is null.");
			return null;
		}

		int dividedDetailsRepeat;
		int dividedDetailsRepeatAddressStep;
		String dividedDetailsRepeatCountKey;

		if (null != dividedDetailsRepeatMap) {
			dividedDetailsRepeat = dividedDetailsRepeatMap.getInt("count", 1);
			dividedDetailsRepeatAddressStep = dividedDetailsRepeatMap.getInt("addressStep", 0);
			dividedDetailsRepeatCountKey = dividedDetailsRepeatMap.getString("countKey");
		} else {
			dividedDetailsRepeatCountKey = null;
			dividedDetailsRepeat = 1;
			dividedDetailsRepeatAddressStep = 0;
		}

		ArrayList<Bundle> dividedDetailsArray = new ArrayList<Bundle>();

		/*
		 * Part to get data from the memory map
		 */
		for (int dividedDetailsCount = 0; dividedDetailsCount < dividedDetailsRepeat; dividedDetailsCount++) {
			//Data counting within the loop

			if (null != dividedDetailsRepeatCountKey) {
				loopCounters.putInt(dividedDetailsRepeatCountKey, dividedDetailsCount);
			}

			// Offsets add up: this repeat's step times count, plus the offset of the dividedData.
			// Example: outer offset 24, step 4 and count 3 give 36.
			int repeatAddressOffset = dividedDetailsRepeatAddressStep * dividedDetailsCount + address;

			//dividedDetails within the dividedData
			for (Bundle dividedDetailsMap : dividedDetailMaps) {
				//Data construction from within dividedDetails
				Bundle dividedDetailsValue = buildDividedDetail(dividedDetailsMap, byteData, repeatAddressOffset, startTimeSlot);

				//Check if something is returned
				if (null == dividedDetailsValue) {
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "dividedDetail is null.");
					return null;
				}
				dividedDetailsArray.add(dividedDetailsValue);
			}

		}

		//delete the data that was used within the repeat
		if (null != dividedDetailsRepeatCountKey) {
			// Nested repeats with the same countKey share one counter, and this removal also drops
			// the outer value.
			loopCounters.remove(dividedDetailsRepeatCountKey);
		}

		return dividedDetailsArray;
	}

	/**
	 *
	 * Set the Details from within the DividedDataMap
	 */
	private Bundle buildDividedDetail(Bundle dividedDetailMap, byte[] byteData, int address, int startTimeSlot) {
		long dataValue;
		Bundle ret = new Bundle();

		// Parameter check
		if (null == dividedDetailMap) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "dividedDetailMap is null.");
			return null;
		}

		int timeOffset;
		int timeLength;

		int timeSlot;
		int timeSlotValue;

		Bundle timeOffsetMap = dividedDetailMap.getBundle("timeOffset");
		Bundle timeSlotMap = dividedDetailMap.getBundle("timeSlot");
		Bundle timeLengthMap = dividedDetailMap.getBundle("timeLength");

		// Get the timeoffset (if exists)
		try {
			if (null != timeOffsetMap) {
				dataValue = decomposeValue(timeOffsetMap, byteData, address, -1);
				timeOffset = (int) dataValue;

			} else if (null != timeSlotMap) {
				// Convert the time slot into an offset from the start time (minutes of a day)
				dataValue = decomposeValue(timeSlotMap, byteData, address, -1);
				timeSlotValue = (int) dataValue;
				// Slot values are minutes of the day. Adding 1440 before the % keeps the offset
				// non-negative for slots earlier than the start. Example: a start of 22:00 is
				// 1320, and slot 60 gives (1500 - 1320) % 1440 = 180.
				timeSlot = (timeSlotValue + 24 * 60);
				timeOffset = (timeSlot - startTimeSlot) % (24 * 60);

			} else {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "timeOffsetMap/timeSlotMap is null.");
				return null;
			}

			// Get the timelength
			dataValue = decomposeValue(timeLengthMap, byteData, address, -1);
			// timeLength is required: without its map decomposeValue throws, and the detail
			// becomes null.
			timeLength = (int) dataValue;

			if (0 > timeOffset || 0 > timeLength) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "timeOffset = " + timeOffset + ", timeLength = " + timeLength);
				return null;
			}

		} catch (Exception e) {
			OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
			return null;
		}

		// Get the detailmeasurement
		Bundle detailMeasurementMap = dividedDetailMap.getBundle("detailMeasurement");
		if (null == detailMeasurementMap) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "detailMeasurementMap is null.");
			return null;
		}

		long detailMeasurement;
		try {
			detailMeasurement = decomposeValue(detailMeasurementMap, byteData, address, -1);

		} catch (Exception e) {
			OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
			return null;
		}

		//Output the values
		ret.putInt("timeOffset", timeOffset);
		ret.putInt("timeLength", timeLength);
		// detailMeasurement is cut to 32 bits before being stored as a long; buildDividedData sums
		// these values.
		ret.putLong("detailMeasurement", (int) detailMeasurement);

		return ret;
	}

	/**
	 * Set the Index One by One in Vital Data
	 */ 
	private Bundle buildIndex(Bundle indexMap, byte[] byteData, String defaultStartDateString, Bundle prevData) {
		Bundle ret;

		// Parameter check
		if (indexMap == null) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "indexMap is null.");
			return null;
		}

		if (prevData != null) {
			ret = (Bundle) prevData.clone();
		} else {
			ret = new Bundle();
		}

		// formatVersion 1 copies every key of the measurement value. Later versions set
		// measurement, measurements, exponent and unit separately.
		if (1 == formatVersion) {
			Bundle measurementValue = buildMeasurementValue(indexMap, byteData);
			if (null == measurementValue) {
				OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "measurementValue is null.");
				ret = null;
				return ret;
			}
			ret.putAll(measurementValue);
		} else {
			//for measurement part

			Bundle measurementDataMap = indexMap.getBundle("measurement");
			if (null != measurementDataMap) {
				Bundle measurementBuild = buildMeasurementValue(measurementDataMap, byteData);
				if (null != measurementBuild) {
					// A measurement that fails to build is left out without failing the index.
					long measurement = measurementBuild.getLong("measurement", 0L);
					ret.putLong("measurement", measurement);
				}
			}
			//for array format part
			Bundle measurementsMap = indexMap.getBundle("measurements");

			if (null != measurementsMap) {
				long[] measurements = readMeasurements(measurementsMap, byteData);
				//Set the measurement data array
				if (null != measurements) {
					if (0 < measurements.length) {
						ret.putLongArray("measurements", measurements);
					}
				}
			}

			// as to the exponent part
			if (prevData == null || !prevData.containsKey("exponent")) {
				// Exponent and unit are set only when prevData lacks them, so the first record's
				// values stay.
				int exponent = indexMap.getInt("exponent", 0);
				ret.putInt("exponent", exponent);
			}

			// as to the unit part
			if (prevData == null || !prevData.containsKey("unit")) {
				int unitNumber;
				String unit;
				if (indexMap.containsKey("unit")) {
					Object unitList = indexMap.get("unit");
					if (unitList instanceof String) {
						unit = (String) unitList;
					} else if (unitList instanceof Bundle) {
						Bundle unitBundle = (Bundle) unitList;
						try {
							unit = readConvertedUnit(unitBundle, byteData);
						} catch (Exception e) {
							OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
							return null;
						}
					} else {
						unit = "0000";
					}
				} else {
					unit = "0000";
				}

				try {
					// A unit Bundle with no matching convert entry gives null, which is stored as
					// unit 0.
					if (null != unit) {
						unitNumber = Integer.parseInt(unit, 16);
					} else {
						unitNumber = 0;
					}
				} catch (NumberFormatException e) {
					OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
					return null;
				}
				ret.putInt("unit", unitNumber);
			}
		}
		// as to the metaData part
		if (defaultStartDateString != null) {
			// metaData is built only when a start date is known, since its time slots are measured
			// from it.
			ArrayList<Bundle> metaDatas = indexMap.getParcelableArrayList("metaData");

			if (null != metaDatas) {
				ArrayList<Bundle> metaDatasClone = null;
				if (null != prevData) {
					metaDatasClone = prevData.getParcelableArrayList("metaData");
				}
				ArrayList<Bundle> metaDataArray = buildMetaDataList(metaDatas, byteData, defaultStartDateString, metaDatasClone);

				if (null == metaDataArray) {
					OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "metaDataArray is null.");
					return null;
				}

				// create the array in the ret dataValue
				ret.putParcelableArrayList("metaData", metaDataArray);
			}
		}
		return ret;

	}

	/**
	 * Read a set of Index measurements in the data
	 */
	private long[] readMeasurements(Bundle measurementsMap, byte[] byteData) {

		// Parameter check
		if (null == measurementsMap) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "measurementsMap is null.");
			return null;
		}
		int addressStep = measurementsMap.getInt("addressStep", -1);
		if (0 >= addressStep) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "can not get addressStep.");
			return null;
		}

		int repeatTimes = measurementsMap.getInt("repeatTimes", -1);
		if (0 >= repeatTimes) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "can not get repeatTimes.");
			return null;
		}

		ArrayList<Bundle> valueMaps = measurementsMap.getParcelableArrayList("value");

		if ((null == valueMaps) || (0 == valueMaps.size())) {
			OGSCLog.logError("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, "valueMaps is null.");
			return null;
		}

		int measurementsLength = valueMaps.size() * repeatTimes;
		// Results are stored repeat by repeat. Example: with 2 values and 3 repeats, slot r * 2 +
		// v holds value v of repeat r, read addressStep * r bytes further on.
		long[] measurements = new long[measurementsLength];
		int cnt = 0;

		//Start processing based on the repeat count
		for (int repeatCount = 0; repeatCount < repeatTimes; repeatCount++) {
			int addressOffset = repeatCount * addressStep;

			//Array process under the Data
			for (Bundle valueMap : valueMaps) {
				// Stop this repeat at the first missing entry
				if (null == valueMap) {
					break;
				}

				long data = 0;

				// Decompose the data
				try {
					data = decomposeValue(valueMap, byteData, addressOffset, 0);

				} catch (Exception e) {
					OGSCLog.logErrorThrowable("OGSCMemoryMapAnalyzer", DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
					measurements = null;
					return measurements;

				}

				measurements[cnt++] = data;
			}
		}

		return measurements;
	}
}
