/*
 * Asks the system to show its Bluetooth-enable prompt by posting a Runnable to the main looper
 * that starts the ACTION_REQUEST_ENABLE activity. The method returns as soon as the task is
 * queued, so the prompt appears later on the UI thread whatever thread called it.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * UI系ユーティリティ
 *
 */
public class UiUtils
{
    private static final String TAG = UiUtils.class.getSimpleName();

    /**
     * BluetoothON要求（画面表示）を実行する.
     *
     * @param context コンテキスト
     */
    public static void sendRequestBluetoothOn(Context context)
    {
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.S);

        // メインスレッドのハンドラ生成
        Handler handler = new Handler(Looper.getMainLooper());

        // BT ON実行
        final class BluetoothEnableTask implements Runnable
        {
            /**
             * Context
             */
            Context context = null;

            /**
             * 実行
             */
            @Override
            public final void run()
            {
                UtilityDebugLog.v(TAG, DebugLog.eLogKind.S);
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                // NEW_TASK is required when startActivity is called from a non-Activity context
                // such as the application context; without it Android throws an exception.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);

                UtilityDebugLog.v(TAG, DebugLog.eLogKind.E);
            }
        }

        BluetoothEnableTask task = new BluetoothEnableTask();
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.S, context);
        // The context must be set before the post, because run reads this field on the main
        // thread.
        task.context = context;
        UtilityDebugLog.v(TAG, DebugLog.eLogKind.E);

        handler.post(task);

        UtilityDebugLog.v(TAG, DebugLog.eLogKind.E);
    }
}
