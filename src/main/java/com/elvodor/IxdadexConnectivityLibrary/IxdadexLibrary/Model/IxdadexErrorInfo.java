package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.ResultInfo;

/**
 * IxdadexErrorInfo Class
 */
public class IxdadexErrorInfo extends ResultInfo {
    /* The message information. */
    private String mMessageInfo;

    /**
     * Create the Error Info object using the code and message related.
     *
     * @param pCode          the code
     * @param pMessageReason the message
     */
    public IxdadexErrorInfo(int pCode, String pMessageReason) {
        // ResultInfo keeps the code and reason. The message info is separate and stays null until
        // setMessageInfo is called.
        super(pCode, pMessageReason);
    }

    /**
     * Function that sets the information message of the error.
     *
     * @param pMessage the information message of the error
     */
    public void setMessageInfo(String pMessage) {
        mMessageInfo = pMessage;
    }

    /**
     * Function that returns the information message of the error.
     *
     * @return the information message
     */
    public String getMessageInfo() {
        return mMessageInfo;
    }

}
