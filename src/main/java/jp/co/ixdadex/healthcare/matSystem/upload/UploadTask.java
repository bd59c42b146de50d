/*
 * Uploads JSON rows kept in TankingStore to an insert endpoint, one payload at a time, as a
 * Runnable. The constructor derives one cache key from the project, dataset and table ids, and
 * every store call uses it. run picks a pending insert payload before a tank payload and POSTs it
 * up to three times. A 200 result goes to handleResult, which deletes the sent entry and may end
 * the loop. The shared finished flag, set by both run and handleResult, decides whether run
 * fetches another payload after the current one.
 */
package jp.co.ixdadex.healthcare.matSystem.upload;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import jp.co.ixdadex.healthcare.matSystem.BQInsertCallback;
import jp.co.ixdadex.healthcare.matSystem.model.Payload;
import jp.co.ixdadex.healthcare.matSystem.tanking.TankingStore;
import jp.co.ixdadex.healthcare.matSystem.util.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UploadTask.java<br>
 * description : Dataset upload task.<br>
 *
 */
public class UploadTask implements Runnable {
    public static final String TAG = "a";
    public Context context = null;
    public String projectId = null;
    public String datasetId = null;
    public String tableId = null;
    public String userName = null;
    public String password = null;
    public BQInsertCallback callback = null;
    /**
     * Read only at the end of each pass of run's outer loop, so setting it stops further payloads
     * from being fetched but does not cut short the retries for the current one.
     */
    public boolean finished = false;
    /**
     * Key for every TankingStore lookup and removal, so stored data is kept apart per project,
     * dataset and table.
     */
    public String cacheKey = null;

    /**
     * コンストラクタ.<br>
     * [機 能] コンストラクタ.<br>
     * [補 足] なし<br>
     * 
     * @param context
     *            コンテキスト
     * @param projectId
     * @param datasetId
     * @param tableId
     * @param callback
     * @param userName
     * @param password
     */
    public UploadTask(Context context, String projectId, String datasetId, String tableId, BQInsertCallback callback, String userName, String password) {
        this.context = context;
        this.projectId = projectId;
        this.datasetId = datasetId;
        this.tableId = tableId;
        this.callback = callback;
        this.userName = userName;
        this.password = password;
        this.cacheKey = TankingStore.buildName(projectId, datasetId, tableId);
    }

    /*
     * (非 Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Used for multiple upload
        do {
            Payload payload = null;
            // Insert data is taken ahead of tank data; payload.isInsert records which queue the
            // entry came from and later decides both which removal is used and whether callbacks
            // fire.
            String jsonCache = TankingStore.getInsertData(context, cacheKey);
            if (jsonCache != null) {
                payload = new Payload(jsonCache, TankingStore.getInsertId(context, cacheKey, jsonCache), true);
            } else {
                String json = TankingStore.getTankData(context, cacheKey);
                if (json != null) {
                    payload = new Payload(json, TankingStore.getTankId(context, cacheKey, json), false);
                }
            }
            // When both getters return null, run ends at once, whatever finished holds.
            if (payload == null) {
                // Nothing to be uploaded.
                return;
            }
            // Stays 0 if no response code is ever read, and that 0 is then what onError receives.
            int resultCode = 0;
            boolean isSuccess = false;
            // Up to three attempts. A non-200 code or an IOException moves on to the next try,
            // while the three exceptions caught first end the attempts at once.
            for (int i = 0; i < 3; i++) {
                HttpURLConnection con = null;
                OutputStream os = null;
                PrintStream ps = null;
                InputStream is = null;
                InputStreamReader isr = null;
                BufferedReader reader = null;
                try {
                    String urlFull = JsonConverter.buildInsertUrl(projectId, datasetId, tableId);
                    con = (HttpURLConnection) new URL(urlFull).openConnection();
                    con.setConnectTimeout(30000);
                    con.setReadTimeout(30000);
                    // POST
                    con.setRequestMethod("POST");
                    con.setUseCaches(false);
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // The Basic header is sent only when both user name and password are set; if
                    // either is null the request goes without it.
                    if (null != userName && null != password) {
                        con.setRequestProperty("Authorization", String.format("Basic %s", JsonConverter.toBase64(userName + ":" + password)));
                    }
                    os = con.getOutputStream();
                    ps = new PrintStream(os);
                    ps.print(payload.json);
                    // The request body is closed before connect and getResponseCode, so the
                    // request is complete when the response is read.
                    ps.close();
                    os.close();

                    con.connect();
                    // The code is stored before getInputStream, which on HttpURLConnection throws
                    // IOException for error codes such as 500, so that case reaches the retry path
                    // with resultCode already set.
                    resultCode = con.getResponseCode();
                    is = con.getInputStream();
                    isr = new InputStreamReader(is, "UTF-8");

                    reader = new BufferedReader(isr);
                    // The response body is read to the end but not used; only the status code
                    // decides success.
                    while (reader.readLine() != null) {
                        // Drain the response body
                    }
                    reader.close();
                    isr.close();
                    is.close();
                    if (resultCode == 200) {
                        isSuccess = true;
                        handleResult(payload);
                        break;
                    }
                } catch (MalformedURLException e) {
                    Log.e(TAG, "[run] MalformedURLException");
                    finished = true;
                    break;
                } catch (ProtocolException e) {
                    Log.e(TAG, "[run] ProtocolException");
                    finished = true;
                    break;
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "[run] UnsupportedEncodingException");
                    finished = true;
                    break;
                } catch (IOException e) {
                    // Not treated as fatal: the for loop goes on to the next attempt.
                    Log.e(TAG, "[run] IOException");
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                    try {
                        if (ps != null) {
                            ps.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }
                        if (isr != null) {
                            isr.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "[run][finally] IOException");
                        // A failed close lets the remaining retries run but, since finished is
                        // never reset, ends run after this payload.
                        finished = true;
                    }
                    // Checked once, after a failed first try. A payload that is not valid JSON is
                    // removed as if it had been sent, so it cannot block the queue.
                    if (i == 0 && !isSuccess) {
                        try {
                            new JSONObject(payload.json);
                        } catch (JSONException e) {
                            Log.e(TAG, "[run] JSONException");
                            // Parse exception cannot be recovered and retry.
                            handleResult(payload);
                            isSuccess = true;
                            break;
                        }
                    }
                }
            }
            // Example: three tries each answered with 500 leave resultCode at 500. An insert
            // payload is then handed to tankInsertData and onError(500) is called, while nothing
            // further is done with a tank payload. Either way run stops.
            if (!isSuccess) {
                if (payload.isInsert) {
                    TankingStore.tankInsertData(context, cacheKey, payload.id);
                    if (callback != null) {
                        callback.onError(resultCode);
                    }
                }
                finished = true;
            }
        } while (!finished);
    }

    /**
     * handleResult.<br>
     * [機 能] ハンドルリザルト.<br>
     * [補 足] なし<br>
     *
     * @param payload
     */
    public final void handleResult(Payload payload) {
        // Only insert payloads report onSuccess; tank payloads are removed without any callback.
        if (payload.isInsert) {
            TankingStore.removeInsertData(context, cacheKey, payload.id);
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            TankingStore.removeTankData(context, cacheKey, payload.id);
        }
        // After a successful send, any insert data still pending sets finished, so run stops after
        // this payload instead of taking the next one.
        String jsonTemp = TankingStore.getInsertData(context, cacheKey);
        if (jsonTemp != null) {
            finished = true;
        }
    }
}
