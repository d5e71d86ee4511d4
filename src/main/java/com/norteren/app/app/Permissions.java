/*
 * Builds the app's permission strings on first request and caches them. The strings come from the
 * custom list plus each BooleanValue field set to true whose name matches a Manifest.permission
 * constant. Because the array is built only once, later changes to the flags or the custom list
 * are not reflected.
 */
package com.norteren.app.app;

import android.Manifest;
import android.util.Log;

import com.norteren.app.AppObject;
import com.norteren.app.BooleanValue;
import com.norteren.app.List;
import com.norteren.app.StringValue;

import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressWarnings({"IncorrectFormatting", "SpellCheckingInspection"})
public class Permissions extends AppObject {

  // Each name must match a Manifest.permission constant exactly, since makeList finds the constant
  // by field name.
  private BooleanValue ACCESS_COARSE_LOCATION,
      ACCESS_FINE_LOCATION,
      ACCESS_NETWORK_STATE,
      ACCESS_WIFI_STATE,
      ANSWER_PHONE_CALLS,
      BATTERY_STATS,
      BLUETOOTH,
          BLUETOOTH_ADMIN,
      BODY_SENSORS,
      BROADCAST_STICKY,
      CALL_PHONE,
      CAMERA,
      CHANGE_CONFIGURATION,
      CHANGE_NETWORK_STATE,
          CHANGE_WIFI_MULTICAST_STATE,
          CHANGE_WIFI_STATE,
      DOWNLOAD_WITHOUT_NOTIFICATION,
      EXPAND_STATUS_BAR,
      FOREGROUND_SERVICE, 
      GET_ACCOUNTS,
      GET_PACKAGE_SIZE,
      INSTALL_SHORTCUT,
      INTERNET,
      KILL_BACKGROUND_PROCESSES,
      MODIFY_AUDIO_SETTINGS,
      NFC,
      NFC_TRANSACTION_EVENT,
      PACKAGE_USAGE_STATS,
      POST_NOTIFICATIONS,
      PROCESS_OUTGOING_CALLS,
      READ_CALENDAR,
      READ_CALL_LOG,
      READ_CONTACTS,
      READ_EXTERNAL_STORAGE,
      READ_PHONE_STATE,
      READ_SMS,
      READ_SYNC_SETTINGS,
      READ_SYNC_STATS,
      RECEIVE_BOOT_COMPLETED,
      RECEIVE_MMS,
      RECEIVE_SMS,
      RECORD_AUDIO,
      REORDER_TASKS,
      REQUEST_DELETE_PACKAGES,
      REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
      SCHEDULE_EXACT_ALARM,
      SEND_SMS,
      SET_ALARM,
      SET_WALLPAPER, SET_WALLPAPER_HINTS, 
      TRANSMIT_IR,
      USE_BIOMETRIC,
      USE_FINGERPRINT,
      USE_SIP,
      VIBRATE,
      WAKE_LOCK,
      WRITE_CALENDAR,
      WRITE_CALL_LOG,
      WRITE_CONTACTS,
      WRITE_EXTERNAL_STORAGE,
      WRITE_SYNC_SETTINGS;

  private List custom;

  // Cache that stays null until getList first calls makeList.
  private String[] theList;

  private void makeList() {
    ArrayList<String> array = new ArrayList<String>();
    // Custom entries go first. With one custom entry and only CAMERA true, the result is the
    // custom string followed by the CAMERA permission.
    if (custom != null) {
      for (int i = 0, n = custom.length(); i < n; i++)
        array.add(((StringValue) custom.get(i)).toString());
    }
    Field[] fields = getClass().getDeclaredFields();
    try {
      for (Field field : fields) {
        // Matching on the exact type skips custom, theList and any other non-flag field.
        if (field.getType() != BooleanValue.class)
          continue;
        Object value = field.get(this);
        // A flag left null fails this test and is skipped.
        if (!(value instanceof BooleanValue))
          continue;
        if (!((BooleanValue) value).getBoolean())
          continue; //we check only boolean values which are true
        // field names match the constants in Manifest.permission
        try {
          // The constant is static, hence get(null). A true flag with no matching constant is left
          // out silently.
          String permission = Manifest.permission.class.getDeclaredField(field.getName()).get(null).toString();
          array.add(permission);
          Log.i("Permissions", "added " + permission);
        } catch (NoSuchFieldException ignored) {
        }
      }
    } catch (IllegalAccessException ex) {
      throw new Error(ex); // should not happen
    }
    // Entries are copied as collected, so a permission given both as custom and as a flag appears
    // twice.
    int n = array.size();
    theList = new String[n];
    array.toArray(theList);
    for (String s : theList) {
      Log.i("Permission", s);
    }
    Log.i("Permissions", "total permissions: " + n);
  }

  public String[] getList() {
    if (theList == null)
      makeList();
    return theList;
  }
}
