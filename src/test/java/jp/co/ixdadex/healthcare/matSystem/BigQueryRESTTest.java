/*
 * Runs the upload path against a local HTTP server: each test inserts a record, waits for the
 * project's upload thread to finish, then checks what the server received and what is left in the
 * store. The server records the path, the Authorization header and the body of each request and
 * answers with the status field, so a test can switch between acceptance and refusal. A system
 * property points the uploads at this server while a test runs and is cleared after it.
 */
package jp.co.ixdadex.healthcare.matSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.ixdadex.healthcare.matSystem.tanking.TankingStore;
import jp.co.ixdadex.healthcare.matSystem.upload.UploadTask;
import jp.co.ixdadex.healthcare.matSystem.util.JsonConverter;

/**
 * Telemetry upload: insert stores a record, its UploadTask posts it to an endpoint on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class BigQueryRESTTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The server thread and the upload thread add to these lists while the test reads them, so
     * both are synchronized wrappers.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private final BQInsertCallback callback = new BQInsertCallback() {
        @Override
        public void onSuccess() {
            results.add("ok");
        }

        @Override
        public void onError(int status) {
            results.add("error " + status);
        }
    };
    /**
     * Volatile because the test thread writes it and the server thread reads it on each request.
     */
    private volatile int status = 200;
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/insert", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + "\n"
                    + exchange.getRequestHeaders().getFirst("Authorization") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        // Set before any insert, so that every upload in the test reaches this server.
        System.setProperty(JsonConverter.INSERT_URL_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/insert");
    }

    @After
    public void stopServer() {
        // Cleared so that a later test does not post to a server that has been stopped.
        System.clearProperty(JsonConverter.INSERT_URL_PROPERTY);
        server.stop(0);
    }

    @Test
    public void insertIsPostedWithMetadataAndBasicAuth() throws Exception {
        assertTrue(BigQueryREST.insert(context, "p1", "d", "t", record("E001"), callback,
                "user", "pass"));
        drain("p1");

        assertEquals(Arrays.asList("ok"), results);
        // A limit of 3 keeps any newlines inside the JSON body together in the third part.
        String[] request = requests.get(0).split("\n", 3);
        assertEquals("/insert/p1/d/t", request[0]);
        // The header is "Basic " plus the Base64 of "user:pass", built from the two credentials
        // passed to insert.
        assertEquals("Basic dXNlcjpwYXNz", request[1]);
        JSONObject sent = new JSONObject(request[2]);
        assertEquals("E001", sent.getString("errorCode"));
        assertEquals(35, sent.getJSONObject("android").getInt("sdk_int"));
        assertEquals(BigQueryREST.getUUID(context), sent.getJSONObject("user").getString("uuid"));
        // An accepted post removes the record from the store, so none is left.
        assertEquals(0, BigQueryREST.getTankingNum(context, "p1", "d", "t"));
    }

    @Test
    public void refusedUploadKeepsRecordForNextTry() throws Exception {
        // With 503 the upload tries three times (the request count below), reports the status once
        // and keeps the record in the store.
        status = 503;
        BigQueryREST.insert(context, "p2", "d", "t", record("first"), callback, null, null);
        drain("p2");
        assertEquals(Arrays.asList("error 503"), results);
        assertEquals(3, requests.size());
        assertEquals(1, BigQueryREST.getTankingNum(context, "p2", "d", "t"));

        status = 200;
        requests.clear();
        BigQueryREST.insert(context, "p2", "d", "t", record("second"), callback, null, null);
        drain("p2");
        assertEquals(Arrays.asList("error 503", "ok"), results);
        assertEquals(2, requests.size());
        // Once the server accepts, the new record is sent first and the kept one after it, and
        // both leave the store.
        assertTrue(requests.get(0).contains("second"));
        assertTrue(requests.get(1).contains("first"));
        assertEquals(0, BigQueryREST.getTankingNum(context, "p2", "d", "t"));
    }

    @Test
    public void acceptedPayloadThatIsNotJsonIsHandledOnce() {
        // Stores a raw string under the name the uploads use and runs the task on this thread; the
        // accepted post gives a single success callback.
        TankingStore.push(context, TankingStore.buildName("p3", "d", "t"), "not json");
        new UploadTask(context, "p3", "d", "t", callback, null, null).run();
        assertEquals(Arrays.asList("ok"), results);
    }

    private static BQRecord record(String errorCode) {
        BQRecord record = new BQRecord();
        record.putField(errorCode, "errorCode");
        return record;
    }

    /** Waits until the uploads queued on the project's thread have run. */
    private static void drain(String projectId) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch task joins the queue of the project's upload thread, found by the same store
        // name, so it runs only after the uploads queued before it.
        new Handler(BigQueryREST.threadMap.get(TankingStore.buildName(projectId, "d", "t"))
                .getLooper()).post(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }
}
