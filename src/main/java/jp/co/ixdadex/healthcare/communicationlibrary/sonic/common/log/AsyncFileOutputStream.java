package jp.co.ixdadex.healthcare.communicationlibrary.sonic.common.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream that forwards all operations to a wrapped stream.<br>
 * All processing methods are performed in a separate thread.<br>
 */
public class AsyncFileOutputStream extends OutputStream {
    private OutputStream stream = null;
    private final Object lock = new Object();
    private HandlerThread thread = null;
    private Handler handler = null;
    /**
     * Callback.<br>
     */
    volatile public Listener listener = null;

    /**
     * Constructor.<br>
     * @param stream Stream instance of destination to write.
     */
    public AsyncFileOutputStream(OutputStream stream) {
        this(stream, null);
    }

    /**
     * Constructor.<br>
     * @param stream Stream instance of destination to write.
     * @param listener Callback instance to receive notification after execution of this object.
     */
    public AsyncFileOutputStream(OutputStream stream, Listener listener) {
        this.stream = stream;
        this.listener = listener;
        startThread();
    }


    private void startThread() {
        thread = new HandlerThread("DebugFileWriterThread");
        thread.start();
        // Handler bound to the looper of its own thread, so messages run one at a time in send
        // order and writes keep their order.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                synchronized (lock) {
                    if (stream == null) {
                        return;
                    }
                    try {
                        // 1: write, 2: flush, 3: close
                        if (msg.what == 1) {
                            // The three write forms are told apart by the message fields: obj null
                            // means one byte in arg1, and arg2 >= 0 means offset arg1 and count
                            // arg2, while arg2 -1 means the whole array.
                            if (msg.obj == null) {
                                stream.write(msg.arg1);
                            } else if (msg.arg2 >= 0) {
                                // The array is stored by reference in the message, not copied, so
                                // callers must not change it until the write has run.
                                stream.write((byte[]) msg.obj, msg.arg1, msg.arg2);
                            } else {
                                stream.write((byte[]) msg.obj);
                            }
                        } else if (msg.what == 2) {
                            stream.flush();
                        } else if (msg.what == 3) {
                            stream.close();
                            // Null marks the stream closed, so later queued messages are dropped
                            // by the check above.
                            stream = null;
                        } else {
                            return;
                        }
                    } catch (IOException e) {
                        // I/O errors are only logged. The listener is still notified afterwards.
                        Log.w("AsyncDebugFileStream", "IOException: " + e.getMessage());
                    }
                }
                // Runs on the writer thread, outside the lock, after each handled operation.
                // Unknown codes and a closed stream return before this point.
                if (listener != null) {
                    listener.onMessage(msg.what);
                }
            }
        };
    }

    private void stopThread() {
        HandlerThread current = thread;
        if (current != null) {
            // quitSafely still delivers messages already queued, so pending writes and the close
            // message run before the thread ends.
            current.quitSafely();
            thread = null;
            handler = null;
        }
    }

    /**
     * {@inheritDoc}<br>
     * @throws IOException If an error occurs during writing.<br>
     */
    @Override
    public void close() throws IOException {
        // Closing is asynchronous and returns before the wrapped stream is closed. Listeners get
        // operation 3 once it is done.
        if (stream == null || handler == null) {
            return;
        }
        // The close message must be queued before stopThread, or it would never be handled.
        handler.sendMessage(handler.obtainMessage(3));
        stopThread();
    }

    /**
     * {@inheritDoc}<br>
     * @throws IOException If an error occurs during writing.<br>
     */
    @Override
    public void flush() throws IOException {
        if (stream == null || handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(2));
    }

    /**
     * {@inheritDoc}<br>
     * @param oneByte the byte.
     * @throws IOException If an error occurs during writing.<br>
     */
    @Override
    public void write(int oneByte) throws IOException {
        if (stream == null || handler == null) {
            return;
        }
        // Only the low 8 bits of oneByte reach the wrapped stream.
        handler.sendMessage(handler.obtainMessage(1, oneByte, 0));
    }

    /**
     * {@inheritDoc}<br>
     * @param buffer the buffer to be written.
     * @throws IOException If an error occurs during writing.<br>
     */
    @Override
    public void write(byte[] buffer) throws IOException {
        if (stream == null || handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(1, 0, -1, buffer));
    }

    /**
     * {@inheritDoc}<br>
     * @param buffer the buffer to be written.
     * @param offset offset of buffer array
     * @param count  number of bytes
     * @throws IOException If an error occurs during writing.<br>
     */
    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        if (stream == null || handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(1, offset, count, buffer));
    }

    /**
     * Callback.<br>
     */
    public interface Listener {
        /**
         * There was a callback.<br>
         * @param operation Type of operation
         */
        void onMessage(int operation);
    }
}
