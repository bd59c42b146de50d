/*
 * Builds a short alert (a category, an identifier and an optional text) from an incoming SMS, a
 * ringing phone call or a status-bar notification, and serializes it to bytes. Every factory takes
 * the category and identifier from the OHQNotificationSetting and only chooses the text. SMS and
 * call alerts use the sender's contact name or number, while notification alerts use a title or
 * the first text line. Factories return null when the input carries nothing to alert on. toBytes
 * emits two header bytes followed by at most 18 bytes of UTF-8 text.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public class NewAlert
{
  /**
   * Tag passed to every OhqLog call made by this class.
   */
  private static final String tag = "c";

  /**
   * Kept as an int, but toBytes keeps only its low 8 bits, so 257 is sent as 1.
   */
  private int categoryId;

  private int notificationIdentifier;

  private String textString;

  /**
   * Private, so instances come only from the static factories.
   */
  private NewAlert(int categoryId, int notificationIdentifier, String textString) {
    this.categoryId = categoryId;
    this.notificationIdentifier = notificationIdentifier;
    this.textString = textString;
  }

  /**
   * Returns the first matching contact's display name, or null when an argument is null or nothing
   * matches. A SecurityException yields null as well, so callers fall back to the number.
   */
  private static String lookupContactName(Context context, String phoneNumber) {
    String contactName = null;
    if ((context != null) && (phoneNumber != null)) {
      try {
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)), new String[] { "display_name" }, null, null, null);

        if (cursor == null) {
          return null;
        }

        if (cursor.moveToFirst()) {
          contactName = cursor.getString(cursor.getColumnIndex("display_name"));
        }

        cursor.close();
      } catch (SecurityException e) {
        OhqLog.warnThrowable(tag, DebugLog.eLogKind.M, e, new Object[] { e.getMessage() });
        contactName = null;
      }

      return contactName;
    }

    OhqLog.error(tag, DebugLog.eLogKind.M, "argument is null");

    return null;
  }

  protected static synchronized NewAlert fromSmsIntent(Context context, Intent intent, OHQNotificationSetting setting)
  {
    NewAlert alert = null;

    Bundle extras = intent.getExtras();
    if (extras == null)
      return alert;

    // Each entry is a raw PDU. A multipart SMS yields several, and all are parsed, but only the
    // first one's originating address is used.
    Object[] pdus = (Object[])intent.getExtras().get("pdus");
    if (pdus == null) {
      return alert;
    }

    int count = pdus.length;
    SmsMessage[] messages = new SmsMessage[count];
    int j = 0;
    while (count > j) {
      messages[j] = SmsMessage.createFromPdu((byte[])pdus[j]);

      j++;
    }

    // An empty pdus array returns null instead of an alert.
    if (count != 0)
    {
      String sender = lookupContactName(context, messages[0].getDisplayOriginatingAddress());
      if (sender == null) {
        sender = messages[0].getDisplayOriginatingAddress();
      }

      alert = new NewAlert(setting.getCategory(), setting.getIdentifier(), sender);
    }

    return alert;
  }

  /**
   * lastState is the previous call state. A RINGING broadcast with no number while the state was
   * already RINGING is treated as a repeat and yields null.
   */
  protected static synchronized NewAlert fromPhoneIntent(Context context, Intent intent, OHQNotificationSetting setting, String lastState) {
    NewAlert alert = null;

    String state = intent.getStringExtra("state");
    if (!TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
      return alert;
    }

    String number = intent.getStringExtra("incoming_number");
    if (((number == null) || (number.isEmpty())) && (TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)))
    {
      return null;
    }

    String contactName = lookupContactName(context, number);
    if (contactName == null) {
      OhqLog.warn(tag, DebugLog.eLogKind.M, new Object[] { "contactName:", contactName });
    }
    else {
      number = contactName;
    }
    // The text is the contact name if one was found, else the number as received, which may be
    // empty or null.
    alert = new NewAlert(setting.getCategory(), setting.getIdentifier(), number);
    return alert;
  }

  protected static synchronized NewAlert fromStatusBar(StatusBarNotification statusBarNotification, OHQNotificationSetting setting)
  {
    NewAlert alert = null;
    String title = null;

    Notification notification = statusBarNotification.getNotification();
    boolean hasAlert = false;
    // On API 21 and later, a notification outside any group uses its title. A grouped notification
    // uses the first inbox text line, or the title when no lines exist.
    if (Build.VERSION.SDK_INT >= 21) {
      if (notification.getGroup() == null) {
        hasAlert = true;
        CharSequence titleText = notification.extras.getCharSequence("android.title");
        title = (titleText != null) ? titleText.toString() : null;
      }
      else
      {
        // of a notification group only the summary is forwarded
        if ((notification.flags & 0x200) != 512)
          return null;

        hasAlert = true;
        CharSequence[] textLines = notification.extras.getCharSequenceArray("android.textLines");

        if (textLines != null)
          title = textLines[0].toString();
        else {
          title = notification.extras.getString("android.title");
        }
      }
    }
    else {
      // below API 19 the alert carries no text
      hasAlert = true;
      if (Build.VERSION.SDK_INT == 19) {
        CharSequence[] textLines = notification.extras.getCharSequenceArray("android.textLines");

        if (textLines != null)
          title = textLines[0].toString();
        else {
          title = notification.extras.getString("android.title");
        }
      }
    }

    if (hasAlert) {
      alert = new NewAlert(setting.getCategory(), setting.getIdentifier(), title);
    }

    return alert;
  }

  /**
   * Layout: category byte, identifier byte, then the text bytes. Category 3, identifier 7 and text
   * "Hi" give {0x03, 0x07, 0x48, 0x69}. A null text gives just the 2 header bytes, and an encoding
   * failure gives an empty array.
   */
  public byte[] toBytes()
  {
    byte[] result = new byte[0];
    int totalLength;
    try {
      byte[] packet = { (byte)this.categoryId, (byte)this.notificationIdentifier };

      if (this.textString != null) {
        // The cut at 18 bytes is moved back to a character boundary, so no character is split.
        byte[] text = this.textString.getBytes("UTF8");

        // the text is cut to at most 18 bytes
        if (text.length > 18) {
          int cut = 18;
          // Index 18 exists because the length is over 18. With 17 ASCII bytes followed by a
          // 3-byte character at indices 17 to 19, text[18] is a continuation byte, so the cut
          // moves to 17 and 17 bytes are kept.
          while (cut > 0 && (text[cut] & 0xC0) == 0x80)
            cut--;
          text = Arrays.copyOf(text, cut);
        }

        byte[][] parts = { packet, text };

        int partCount = parts.length;

        totalLength = 0;

        for (int i = 0; i < partCount; i++) {
          totalLength += parts[i].length;
        }

        // Concatenates the header and the text into one array sized from the summed part lengths.
        packet = new byte[totalLength];

        int j = 0;
        int offset = 0;
        while (j < partCount) {
          byte[] part = parts[j];

          System.arraycopy(part, 0, packet, offset, part.length);

          offset += part.length;
          j++;
        }

      }

      result = packet;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return result;
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("NewAlert{");
    builder.append("CategoryId=").append(this.categoryId);
    builder.append(", NotificationIdentifier=").append(this.notificationIdentifier);
    builder.append(", TextString=").append(this.textString);
    builder.append('}');
    return builder.toString();
  }
}
