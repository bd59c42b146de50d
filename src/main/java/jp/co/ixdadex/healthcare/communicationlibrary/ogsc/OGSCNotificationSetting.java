/*
 * Extends the OHQ notification setting with a contact-list notify flag and a priority display text
 * capped at 16 characters. Both fields are set only by the constructors, and this class defines no
 * setter.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQNotificationSetting;

/**
 * Notificationの設定を保持するクラスです。 <br>
 * 当クラスに設定したNotification設定は読み取り専用データになります。
 * 
 *
 */
public class OGSCNotificationSetting extends OHQNotificationSetting {

    /**
     * The no-argument constructor leaves these defaults: false for the flag and an empty string,
     * never null, for the text.
     */
    private boolean notifyEnable = false;
    private String priorityText = "";

    /**
     * コンストラクタ
     */
    public OGSCNotificationSetting() {

    }

    /**
     * コンストラクタ
     * 
     * @param identifier メッセージの識別子
     * @param appPackageName アプリケーションパッケージ名
     * @param category アプリ種別
     * @param notifyEnable 電話帳に登録されている場合の通知配信
     * @param priorityText 緊急度を高くして電話帳に登録されていない場合の表示文字列
     *            最大文字数は１６文字となる。１６文字より多い場合は１６文字に収まるように切り捨てで設定される(Null未設定時は空文字が設定される)。
     */
    public OGSCNotificationSetting(int identifier, String appPackageName, byte category, boolean notifyEnable,
            String priorityText) {
        super(identifier, appPackageName, category);
        this.notifyEnable = notifyEnable;

        synchronized (this) {
            // Null becomes an empty string, and longer text keeps only its first 16 chars.
            // String.length counts UTF-16 units, so a 20-unit text becomes substring(0, 16).
            if (null == priorityText) {
                this.priorityText = "";
            } else if (priorityText.length() <= 16) {
                this.priorityText = priorityText;
            } else {
                this.priorityText = priorityText.substring(0, 16);
            }
        }
    }

    /**
     * 電話帳に登録されている場合の通知配信
     * 
     * @return 電話帳に登録されている場合の通知配信
     */
    public Boolean getNotifyEnable() {
        // Auto-boxes the primitive field, so the result is never null.
        return notifyEnable;
    }

    /**
     * 緊急度を高くして電話帳に登録されていない場合の表示文字列
     * 
     * @return 緊急度を高くして電話帳に登録されていない場合の表示文字列
     */
    public String getPriorityText() {
        synchronized (this) {
            return this.priorityText;
        }
    }

}
