package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

/**
 * Common superclass of the data models the configuration parsers return.
 */
public abstract class BaseDataModel {

    /**
     * Value of an integer setting the configuration file does not give. It is negative, because
     * callers treat any value below 0 as "not configured".
     */
    public static final int UNDEFINED_INTEGER = -1;
}
