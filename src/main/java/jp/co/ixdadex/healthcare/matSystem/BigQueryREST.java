/*
 * Sends one record toward a remote table. insert wraps Android, app, user and device metadata into
 * a nested record and attaches it to the caller's record. It then converts the result to JSON,
 * pushes the JSON onto a persistent tanking store named from project/dataset/table, and posts an
 * UploadTask on a HandlerThread dedicated to that name. The first insert for a name in the process
 * starts the thread and creates and prepares the main store and its "|cache" companion.
 * clearTanking, getTankingNum and setTankingMaxSize work on those same stores by name, and getUUID
 * keeps a per-install identifier in SharedPreferences.
 */
package jp.co.ixdadex.healthcare.matSystem;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import jp.co.ixdadex.healthcare.matSystem.tanking.TankingStore;
import jp.co.ixdadex.healthcare.matSystem.util.StorageTables;
import jp.co.ixdadex.healthcare.matSystem.util.JsonConverter;
import jp.co.ixdadex.healthcare.matSystem.upload.UploadTask;

import org.json.JSONObject;

public class BigQueryREST {

    /** App setting id. */
    private static final String P_ID = "Elvodor Firestore Rest Api";
    /** UUIDのKey文字列. */
    private static final String K_UUID = "ApplicationUUID";
    /** タンキングの上限数のKey文字列. */
    private static final String K_TANK = "TankingMaxSize";

    /**
     * Appended to a store name to address the secondary store kept beside each main store.
     */
    private static final String CACHE_SUFFIX = "|cache";
    /** ce handler thread map. */
    public static Map<String, HandlerThread> threadMap = new HashMap<String, HandlerThread>();
    /** This is this class name. */
    public static final String TAG = BigQueryREST.class.getSimpleName();

    /***
     * レコードを挿入する
     * @param context アプリケーションコンテキスト。
     *                 nullを指定した場合は、アプリ情報及び端末情報を挿入しない。
     *
     * projectId 使用しているデータベースのプロジェクトIDを指定すること
     * datasetId 使用しているテーブルのデータセットIDを指定すること
     * tableId 入力するテーブルの名前を指定すること
     * record 入力するレコード
     * callback コールバック関数を指定する。nullを指定した場合にはコールバックを呼び出さない。
     * @param user ユーザーID
     * @param pass パスワード
     *
     * @return 一時保存に保存し、送信処理を登録できた場合にはtrueを返す。
     */
    public static synchronized boolean insert(final Context context,
            final String projectId, final String datasetId, final String tableId,
            final BQRecord record, final BQInsertCallback callback,
            final String user, final String pass) {
        // [ Information about Android system ]
        BQRecord outRec = new BQRecord();
        // Build values are collected on every call, even when context is null.
        BQRecord system = new BQRecord();

        system.putField(Build.BRAND, "brand");
        system.putField(Build.DEVICE, "device");
        system.putField(Build.HARDWARE, "hardware");
        system.putField(Build.MANUFACTURER, "manufacture");
        system.putField(Build.MODEL, "model");
        system.putField(Build.PRODUCT, "product");
        system.putField(Build.VERSION.INCREMENTAL, "incremental");
        system.putField(Build.VERSION.RELEASE, "release");
        system.putField(Build.VERSION.SDK_INT, "sdk_int");
        outRec.putField(system, "android");

        // [ Information about this applicaton ]
        if (context != null) {
            BQRecord app = new BQRecord();
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = context.getApplicationInfo();
                String packagename = ai.packageName;
                PackageInfo pi = pm.getPackageInfo(packagename, 0);
                String appname = ai.loadLabel(pm).toString();

                app.putField(appname, "name");
                app.putField(pi.versionName, "version");
                app.putField(packagename, "id");
                Runtime rt = Runtime.getRuntime();
                // Integer kilobytes, for example 8388608 bytes gives 8192.
                app.putField((long) (rt.totalMemory() / 1024.0), "totalMemKB");
                // Percentage of the heap in use, for example a total of 8 MB with 2 MB free gives
                // 75.
                app.putField((long) ((double) (rt.totalMemory() - rt.freeMemory())
                        / rt.totalMemory() * 100.0), "usedMem");
            } catch (Exception e) {
                e.printStackTrace();
            }
            outRec.putField(app, "app");

            // [ Information about public user ]
            BQRecord user1 = new BQRecord();
            user1.putField(getUUID(context), "uuid");
            outRec.putField(user1, "user");

            // [ Information about Device ]
            BQRecord device = new BQRecord();
            PowerManager powerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // isInteractive is used on API 20 and later; older releases fall back to
                // isScreenOn.
                device.putField(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
                        ? (powerManager.isInteractive() ? "on" : "off") : (powerManager
                                .isScreenOn() ? "on"
                                : "off"), "screenState");
            }
            // Passing a null receiver returns the last sticky battery broadcast without
            // registering anything.
            Intent intent = context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent != null) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Percentage from level/scale, for example 45/100 gives 45; if both extras are
                // missing, -1/-1 gives 100.
                device.putField((long) ((float) level / scale * 100.0F), "batteryLevel");

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // Status codes not listed here leave chargeState unset.
                switch (status) {
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    device.putField("unplugged", "chargeState");
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    device.putField("charging", "chargeState");
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    device.putField("full", "chargeState");
                    break;
                default:
                    break;
                }
            }
            device.putField(SystemClock.elapsedRealtime(), "bootMs");
            // timeUTC and timeLocal are built from the same instant, so the two fields always
            // agree.
            Calendar utc = Calendar.getInstance();
            utc.setTimeInMillis(System.currentTimeMillis());
            device.putFieldTimestamp(utc, "timeUTC");
            device.putField(TimeZone.getDefault().getID(), "timezone");
            device.putFieldDateTime(utc, "timeLocal");
            outRec.putField(device, "device");
        }
        // [ Information about data ]
        if (record != null) {
            // The caller's record is modified here, so the same object passed twice receives the
            // metadata again.
            record.add(outRec);
        }

        JSONObject json = JsonConverter.toJson(record);

        if (json == null) {
            Log.e(TAG, "[insert] invalid parameter : json format");
            return false;
        }
        // This one name selects the thread, the storage tables and the tanking store used for this
        // table.
        String ceName = TankingStore.buildName(projectId, datasetId, tableId);
        HandlerThread t = threadMap.get(ceName);
        // Setup runs once per name per process, in this order: start the thread, create both
        // tables, prepare both stores, then set up the main store, all before the first push.
        if (t == null) {
            t = new HandlerThread(ceName);
            threadMap.put(ceName, t);
            t.start();
            StorageTables.create(context, ceName);
            StorageTables.create(context, ceName + CACHE_SUFFIX);
            TankingStore.prepare(context, ceName);
            TankingStore.prepare(context, ceName + CACHE_SUFFIX);
            TankingStore.setUp(context, ceName);
        }
        // The JSON is pushed before the upload is posted, so the UploadTask finds it in the store
        // when it runs.
        TankingStore.push(context, TankingStore.buildName(projectId, datasetId, tableId), json.toString());
        // 設定のproject /dataset / tableの情報セットしてkickする
        if (t.isAlive()) {
            // Every Handler shares the thread's looper, so uploads for one table run one after
            // another, in posting order.
            new Handler(t.getLooper()).post(new UploadTask(context, projectId, datasetId, tableId,
                    callback, user, pass));
            return true;
        }
        return false;
    }

    /***
     * 再送用にたまったレコードを消去したい場合に使用する
     * @param projectId 対象のプロジェクト ID
     * @param datasetId 対象のデータセット ID
     * @param tableId 対象のテーブル ID
     */
    public static void clearTanking(final Context context, final String projectId,
            final String datasetId, final String tableId) {
        // Clears both the main store and its cache companion.
        TankingStore.clear(context, TankingStore.buildName(projectId, datasetId, tableId));
        TankingStore.clear(context, TankingStore.buildName(projectId, datasetId, tableId)
                + CACHE_SUFFIX);
    }

    /***
     * 再送用にたまったレコードの個数を確認したい場合に使用する
     * @param projectId 対象のプロジェクト ID
     * @param datasetId 対象のデータセット ID
     * @param tableId 対象のテーブル ID
     */
    public static int getTankingNum(final Context context, final String projectId,
            final String datasetId, final String tableId) {
        // Counts only the main store; records in the "|cache" store are not included.
        return TankingStore.count(context, TankingStore.buildName(projectId, datasetId, tableId));
    }

    /**
     * アプリ固有のUUIDを取得する。未生成の場合は生成して保存する。
     * @param context アプリケーションコンテキスト。nullの場合はnullを返す
     */
    public static String getUUID(final Context context) {
        // Returns null without touching preferences; insert then puts a null uuid.
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(
                P_ID,
                Context.MODE_PRIVATE);
        String uuid = sp.getString(K_UUID, null);

        // Generated once and saved with apply, which writes asynchronously; later calls read back
        // the same value.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(K_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * 最大のタンキング数を設定する。一時保存側には設定値+10を設定する。
     */
    public static void setTankingMaxSize(final Context context,
            final String projectId, final String datasetId, final String tableId,
            final int maxSize) {
        if (context == null) {
            return;
        }
        // A negative maxSize changes nothing; 0 is accepted.
        if (maxSize >= 0) {
            SharedPreferences sp = context.getSharedPreferences(P_ID, Context.MODE_PRIVATE);
            String ceName = TankingStore.buildName(projectId, datasetId, tableId);
            // The preference key joins the constant and the store name with '|', and the store
            // applies the new limit right after it is saved.
            sp.edit().putInt(K_TANK + '|' + ceName, maxSize).apply();
            TankingStore.applyMaxSize(context, ceName);

            String ceNameCache = ceName + CACHE_SUFFIX;
            // The cache store gets 10 more than the main store, for example maxSize 50 gives 60.
            sp.edit().putInt(K_TANK + '|' + ceNameCache, maxSize + 10).apply();
            TankingStore.applyMaxSize(context, ceNameCache);
        }
    }
}
