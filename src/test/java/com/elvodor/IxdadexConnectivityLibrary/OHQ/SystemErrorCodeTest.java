package com.elvodor.IxdadexConnectivityLibrary.OHQ;

import static org.junit.Assert.assertEquals;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.Utility;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Result codes become messages from the library's string resources, as getResultInfo reports them. */
@RunWith(RobolectricTestRunner.class)
public class SystemErrorCodeTest {
    @Test
    public void resultCodeGivesItsMessage() {
        new SystemErrorCode(RuntimeEnvironment.getApplication());
        assertEquals("Communication with the device failed.",
                SystemErrorCode.getSystemErrorMessage(SystemErrorCode.changeResultCodeToSystemErrorCode(104), ""));
        // getResultInfo's detail: the library error code as hex text, then its detail number
        assertEquals("6016", SystemErrorCode.detailNumberFromDetailInfo(Utility.toHexString(0x200000002L, 16)));
        IxdadexErrorInfo audio = SystemErrorCode.audioErrorDetails(0x2000001008L);
        assertEquals("The microphone is busy.", audio.getMessageInfo());
    }
}
