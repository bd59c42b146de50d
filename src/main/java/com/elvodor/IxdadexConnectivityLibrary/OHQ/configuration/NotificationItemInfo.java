package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.util.HashMap;

/**
 * Management class of <NotificationItem></NotificationItem>
 */
public class NotificationItemInfo {

	/**
	 * Log related
	 */
	private final static String TAG = DebugLog.getLogTag(NotificationItemInfo.class);

	/**
	 * Name
	 * Key is String indicating language, value is a text string of Name
	 */
	private HashMap<String, String> mName;

	/**
	 * EquipmentID
	 */
	private String mEquipmentId;

	/**
	 * <NotificationID></NotificationID>
	 */
	private int mNotificationId;

	/**
	 * <NotificationAppID></NotificationAppID>
	 */
	private String mNotificationAppId;

	/**
	 * PackageName
	 */
	private String mPackageName;

	/**
	 * NotificationCategoryID
	 */
	private int mNotificationCategoryId;

	/**
	 * Whether to set a notification on the app
	 * false: Do not set notification
	 * true: Issue a notification
	 */
	private int mNotifyEnable;

	/**
	 * <PriorityText></PriorityText>
	 */
	private String mPriorityText;

	/**
	 * Display order
	 */
	private int mDisplayOrder;

	/**
	 * Default language
	 */
	private String mDefaultLang;

	/**
	 * This method acquires name.
	 *
	 * @return mName
	 */
	public HashMap<String, String> getName() {
		// Returns the stored map itself, not a copy, so caller edits change this item. Keys are
		// language strings, and get on a language with no entry yields null.
		return mName;
	}

	/**
	 * This method sets name.
	 *
	 * @param name name
	 */
	void setName(HashMap<String, String> name) {
		 // Package-private, like most setters in this class, so only the configuration package
		 // fills in these items.
		 mName = name;
	}

	/**
	 * This method acquires EquipmentID.
	 *
	 * @return EquipmentID
	 */
	public String getEquipmentId() {
		return mEquipmentId;
	}

	/**
	 * This method sets EquipmentID.
	 *
	 * @param id EquipmentID
	 */
	void setEquipmentId(String id) {
		 mEquipmentId = id;
	}

	/**
	 * This method acquires <NotificationID></NotificationID>.
	 *
	 * @return mNotificationId
	 */
	public Integer getNotificationId() {
		// The int field is boxed on return, so this never returns null; an ID that was never set
		// reads as 0.
		return mNotificationId;
	}

	/**
	 * This method sets <NotificationID></NotificationID>.
	 *
	 * @param notificationId <NotificationID></NotificationID>
	 */
	void setNotificationId(Integer notificationId) {
		 // A null argument throws NullPointerException when it is unboxed into the int field.
		 mNotificationId = notificationId;
	}

	/**
	 * This method acquires NotificationAppID.
	 *
	 * @return mNotificationAppId
	 */
	public String getNotificationAppId() {
		// The verbose log line is written on every read, not only when the value changes.
		DebugLog.v(TAG, "getNotificationAppId() mNotificationAppId:" + mNotificationAppId);
		return mNotificationAppId;
	}

	/**
	 * This method sets NotificationAppID.
	 *
	 * @param notificationAppId <NotificationAppID></NotificationAppID>
	 */
	void setNotificationAppId(String notificationAppId) {
		DebugLog.v(TAG, "setNotificationAppId() notificationAppId:" + notificationAppId);
		 mNotificationAppId = notificationAppId;
	}

	/**
	 * This method acquires PackageName.
	 *
	 * @return mPackageName
	 */
	public String getPackageName() {
		DebugLog.v(TAG, "getPackageName() mPackageName:" + mPackageName);
		return mPackageName;
	}

	/**
	 * This method sets PackageName.
	 *
	 * @param packageName PackageName
	 */
	void setPackageName(String packageName) {
		DebugLog.v(TAG, "setPackageName() packageName:" + packageName);
		 mPackageName = packageName;
	}

	/**
	 * This method acquires NotificationCategoryID.
	 *
	 * @return mNotificationCategoryId
	 */
	public int getNotificationCategoryId() {
		DebugLog.v(TAG, "getNotificationCategoryId() mNotificationCategoryId:" + mNotificationCategoryId);
		return mNotificationCategoryId;
	}

	/**
	 * This method sets NotificationCategoryID.
	 *
	 * @param notificationCategoryId NotificationCategoryID
	 */
	void setNotificationCategoryId(int notificationCategoryId) {
		DebugLog.v(TAG, "setNotificationCategoryId() notificationCategoryId:" + notificationCategoryId);
		mNotificationCategoryId = notificationCategoryId;
	}

	/**
	 * This method acquires the mNotifyEnable.
	 *
	 * @return mNotifyEnable
	 */
	public int getNotifyEnable() {
		DebugLog.v(TAG, "getNotifyEnable() mNotifyEnable:" + mNotifyEnable);
		return mNotifyEnable;
	}

	/**
	 * This method sets notifyEnable.
	 *
	 * @param notifyEnable whether the notification is enabled or not
	 */
	public void setNotifyEnable(int notifyEnable) {
		DebugLog.v(TAG, "setNotifyEnable() notifyEnable:" + notifyEnable);
		// Public, unlike the other setters here, so code outside the package can change this
		// value. It is a plain int, and any number is stored unchanged.
		mNotifyEnable = notifyEnable;
	}

	/**
	 * This method acquires PriorityText.
	 *
	 * @return priorityText
	 */
	public String getPriorityText() {
		DebugLog.v(TAG, "getPriorityText() mPriorityText:" + mPriorityText);
		return mPriorityText;
	}

	/**
	 * This method sets PriorityText.
	 *
	 * @param priorityText priorityText
	 */
	void setPriorityText(String priorityText) {
		DebugLog.v(TAG, "setPriorityText() priorityText:" + priorityText);
		 mPriorityText = priorityText;
	}

	/**
	 * This method acquires mDisplayOrder.
	 *
	 * @return displayOrder
	 */
	public Integer getDisplayOrder() {
		// Boxed from an int field, so this is never null; it reads as 0 when unset.
		return mDisplayOrder;
	}

	/**
	 * This method sets DisplayOrder.
	 *
	 * @param displayOrder DisplayOrder
	 */
	void setDisplayOrder(Integer displayOrder) {
		 // A null argument throws NullPointerException on unboxing, as in setNotificationId.
		 mDisplayOrder = displayOrder;
	}

	/**
	 * This method acquires DefaultLang.
	 *
	 * @return mDefaultLang
	 */
	public String getDefaultLang() {
		DebugLog.v(TAG, "getDefaultLang() mNotificationAppId:" + mDefaultLang);
		return mDefaultLang;
	}

	/**
	 * This method sets DefaultLang.
	 *
	 * @param defaultLang defaultLang
	 */
	void setDefaultLang(String defaultLang) {
		DebugLog.v(TAG, "setDefaultLang() defaultLang:" + defaultLang);
		 mDefaultLang = defaultLang;
	}

}
