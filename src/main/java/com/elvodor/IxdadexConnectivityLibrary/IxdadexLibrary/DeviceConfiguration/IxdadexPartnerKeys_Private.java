package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration;

import java.util.HashMap;

/**
 * Partner API keys per region: each entry maps a key to the String[] of abstract-device ids it may
 * use. A key in no table is refused (code 6000). The tables ship empty; partners' keys are not
 * part of this source.
 */
public class IxdadexPartnerKeys_Private {
    /** Keys of the US region. */
    public static final HashMap<String, Object> OCL_PARTNER_KEYS = new HashMap<>();

    /** Keys of the EU region. */
    public static final HashMap<String, Object> OCL_EU_PARTNER_KEYS = new HashMap<>();

    /** Keys of the Asia Pacific region. */
    public static final HashMap<String, Object> OCL_AP_PARTNER_KEYS = new HashMap<>();
}
