package jp.co.ixdadex.healthcare.communicationlibrary.sonic.common.log;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class is used to write additional information to the header of a file sent as a 16bit PCM wave file.<br>
 * Use for debugging.<br>
 */
public class WaveFileWriter implements AsyncFileOutputStream.Listener {
    /**
     * Output file of the wave data.<br>
     */
    private RotationFile file = null;
    private long dataLength = 0;
    static private final String TAG = "WaveFileWriter";

    static {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
    }

    /**
     * Wave file data initialization.<br>
     * @param context Context
     * @param playing Playing flag
     */
    public void onInit(Context context, int playing) {
        // do nothing
    }

    /**
     * Reset buffer data for file.<br>
     */
    public void reset() {
        // do nothing
    }


    /**
     * Write samples to the file.<br>
     * @param samples 16bit PCM samples
     * @param length number of samples
     */
    public void writeSamples(short[] samples, int length) {
        // do nothing
    }

    @Override
    public void onMessage(int operation) {
        // Only close is handled. It runs on the writer thread after the wrapped stream is closed,
        // so patching the header cannot overlap buffered writes.
        switch (operation) {
        case 3: // close
            if (file == null) {
                break;
            }
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file.getCurrentFile(), "rw");
                //RIFF chunk size
                raf.seek(4);
                // RIFF size is the data bytes plus the 36 header bytes after this field. For
                // example, 1000 data bytes give 1036.
                long total = dataLength + 36;
                byte[] buff = new byte[4];
                // The WAVE header stores little-endian values, low byte first. Only the low 32
                // bits are kept.
                buff[0] = (byte)(total & 0xFF);
                buff[1] = (byte)((total>>8) & 0xFF);
                buff[2] = (byte)((total>>16) & 0xFF);
                buff[3] = (byte)((total>>24) & 0xFF);
                raf.write(buff);
                //Stores the size of data chunks in the sub header
                raf.seek(40);
                // In the 44-byte header, offset 40 holds the data chunk size in bytes.
                buff[0] = (byte)(dataLength & 0xFF);
                buff[1] = (byte)((dataLength >> 8) & 0xFF);
                buff[2] = (byte)((dataLength >> 16) & 0xFF);
                buff[3] = (byte)((dataLength >> 24) & 0xFF);
                raf.write(buff);
            } catch (SecurityException | IOException e) {
                DebugLog2.logWarning(TAG, "close", e);
            }
            // The file is closed even when patching failed.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    DebugLog2.logWarning(TAG, "close", e);
                }
            }
            file = null;
            break;
        default:
            break;
        }
    }
}
