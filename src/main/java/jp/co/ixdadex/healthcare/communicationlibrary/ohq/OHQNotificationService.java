package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.content.Context;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * OHQNotificationService extends NotificationListenerService class.
 * <P>
 * Posted notifications are forwarded as a local broadcast.
 * </P>
 */
public class OHQNotificationService extends NotificationListenerService {

    // Context used for the local broadcast
    private static Context context;

    /**
     * Set the context used for the local broadcast
     *
     * @param context Context
     */
    protected static void setContext(Context context) {
        // One static context serves every instance of the service; a later call replaces it for
        // all of them.
        OHQNotificationService.context = context;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.service.notification.NotificationListenerService#onListenerConnected()
     */
    @Override
    public void onListenerConnected() {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.service.notification.NotificationListenerService#onNotificationPosted(android.service
     * .notification.StatusBarNotification)
     */
    @Override
    public void onNotificationPosted(StatusBarNotification paramSBN) {
        // create intent for Broadcast
        try {
            // Receivers must register for this exact action string and read the notification from
            // the "statusBarNotification" extra.
            Intent intent = new Intent("ACTION_NOTIFICATION_POSTED");

            intent.putExtra("statusBarNotification", paramSBN);

            // send Local Broadcast
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (NullPointerException ex) {
            // If setContext was never called, the null context ends up here: the notification is
            // logged and dropped, not forwarded.
            OhqLog.warn("OHQNotificationService", DebugLog.eLogKind.M, "NullPointerException");
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.service.notification.NotificationListenerService#onNotificationRemoved(android.service
     * .notification.StatusBarNotification)
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification paramSBN) {
        // Removals are not forwarded; only posted notifications reach the local broadcast.
    }
}
