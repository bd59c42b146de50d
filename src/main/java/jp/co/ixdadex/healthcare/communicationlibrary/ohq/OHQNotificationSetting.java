package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

/**
 * Notification Setting
 *
 */
public class OHQNotificationSetting {

    private int identifier = 0;
    private String appPackageName = "";
    private byte category = 0;

    /**
     * Constructor
     */
    public OHQNotificationSetting() {
    }

    /**
     * Constructor
     *
     * @param identifier     Notification Identifier
     * @param appPackageName Notification App Package Name
     * @param category       Notification Category
     */
    public OHQNotificationSetting(int identifier, String appPackageName, byte category) {
        // Only the upper bound is checked: values above 0xFF become 0, while negative values are
        // kept as given.
        if (0xFF < identifier) {
            identifier = 0x00;
        }

        this.identifier = identifier;

        // A null package name is stored as "", so getAppPackageName never returns null.
        if (null == appPackageName) {
            this.appPackageName = "";
        } else {
            this.appPackageName = appPackageName;
        }

        this.category = category;
    }

    /**
     * Get Notification App Package Name
     *
     * @return Notification App Package Name
     */
    public String getAppPackageName() {
        return appPackageName;
    }

    /**
     * Get Notification Category
     *
     * @return Notification Category
     */
    public byte getCategory() {
        return category;
    }

    /**
     * Get Notification Identifier
     *
     * @return Notification Identifier
     */
    public int getIdentifier() {
        return identifier;
    }
}
