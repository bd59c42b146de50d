package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration;

import java.util.ArrayList;

/**
 * Management class of <NotificationConfig></NotificationConfig>
 */
public class NotificationConfig extends BaseConfig {
	/**
	 * <NotificationList></NotificationList>
	 */
	private ArrayList< NotificationItemInfo > mNotificationItemInfo;

	/**
	 * This method acquires <NotificationList></NotificationList>.
	 *
	 * @return mNotificationItemInfo
	 */
	public ArrayList< NotificationItemInfo > getNotificationList() {
		// Returns the stored list itself, not a copy, so edits by a caller change this config. It
		// is null until setNotificationList is called.
		return mNotificationItemInfo;
	}

	/**
	 * This method sets <NotificationList></NotificationList>.
	 *
	 * @param notifiedItemInfo <NotificationList></NotificationList>
	 */
	void setNotificationList(ArrayList< NotificationItemInfo > notifiedItemInfo) {
		 mNotificationItemInfo = notifiedItemInfo;
	}
}
