package jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant;

import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;

/**
 * The block characteristics of the two Wellness Link protocols. Block n of a WL frame is written
 * to the n-th block-out characteristic and received on the n-th block-in characteristic, so the
 * number of block-out characteristics bounds the frame length.
 */
public class OHQProtocol {

    /**
     * WLP (connect type 1): four block-in and four block-out characteristics (block out 01-04 are
     * 0x1021-0x1024 on the custom base of BLEUuids).
     */
    public static class WLPProtocol {

        /** Block-in characteristics, notified and readable. */
        public static final UUID[] mBlockComInUUIDs = {
                BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01,
                BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_02,
                BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_03,
                BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_04 };

        /** Block-out characteristics, written. */
        public static final UUID[] mBlockComOutUUIDs = {
                UUID.fromString("55581021-35b1-42ca-9ab6-df40bbfd7023"),
                UUID.fromString("55581022-35b1-42ca-9ab6-df40bbfd7023"),
                UUID.fromString("55581023-35b1-42ca-9ab6-df40bbfd7023"),
                UUID.fromString("55581024-35b1-42ca-9ab6-df40bbfd7023") };
    }

    /**
     * WLD (connect type 3): only block-in 01 is enabled by the connect sequence, so one block
     * each way.
     */
    public static class WLDProtocol {

        /** Block-in characteristics, notified and readable. */
        public static final UUID[] mBlockComInUUIDs = { BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01 };

        /** Block-out characteristics, written. */
        public static final UUID[] mBlockComOutUUIDs = { WLPProtocol.mBlockComOutUUIDs[0] };
    }

    /**
     * @param protocolName protocol name of a device definition ("connect_type")
     * @return true for the WLD protocol
     */
    public static boolean isWLDProtocol(String protocolName) {
        return "WLD".equalsIgnoreCase(protocolName);
    }
}
