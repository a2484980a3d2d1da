/*
 * Runs one collection-and-report pass for a Collector whose type string selects what is gathered
 * and sent. reportPending returns at once unless PushService.reportEnabled is set. Three types
 * wrap a single collected array or info object with NotificationUtil.wrapReport and hand it to
 * ReportSender, while a fourth builds a combined JSON report itself. The combined path compares
 * against the lastReported* static fields on PushService, skips the send when nothing changed, and
 * rewrites those fields for each part it includes. The base class's finish runs after every pass,
 * whichever branch was taken.
 */
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.location.Collector;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.NotificationUtil;
import cn.jpush.android.util.ReportSender;
import cn.jpush.android.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PushReportTask extends Collector {

  /**
   * Decoded constants read by index; the static block fills the table before any instance method
   * can read it.
   */
  private static final String[] strings;

  // Builds the decoded string table from its masked literals
  static {
    String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      decoded[index] = decode(encoded[index]);
    }
    strings = decoded;
  }

  /**
   * Owning service; every send uses its application context.
   */
  final PushService service;

  PushReportTask(PushService service, Context context, String type, boolean enabled, boolean periodic) {

    super(context, type, enabled, periodic);
    this.service = service;
  }

  // XORs every character with a key that repeats every five positions
  private static String decode(String encoded) {

    char[] chars = encoded.toCharArray();
    int index = 0;
    while (index < chars.length) {
      chars[index] = (char) (keyAt(index) ^ chars[index]);
      index++;
    }
    // Interning makes equal decoded strings share one instance.
    return new String(chars).intern();
  }

  /**
   * Key for a position, cycling with period five; for example index 7 gives 7 % 5 = 2 and so 66.
   */
  private static int keyAt(int index) {

    switch (index % 5) {
      case 0:
        return 83;
      case 1:
        return 49;
      case 2:
        return 66;
      case 3:
        return 125;
      default:
        return 122;
    }
  }

  // Returns true when the collected data matches what was reported last time
  private static boolean isUnchanged(JSONArray entries, JSONArray list, String info) {

    // Info counts as unchanged only if both sides are empty or the strings are equal; an empty new
    // value against a non-empty stored one is a change.
    if(StringUtil.isEmpty(info) ? !StringUtil.isEmpty(PushService.lastReportedInfo) : !info.equals(PushService.lastReportedInfo)) {
      return false;
    }

    // With no stored list, only a non-empty new list is a change; with a stored list, the new list
    // must be non-empty and serialize to the same text.
    if(StringUtil.isEmpty(PushService.lastReportedList)) {
      if(list != null) {
        if(list.length() != 0) {
          return false;
        }
      }
    }
    else {
      if(list == null) {
        return false;
      }
      if(list.length() == 0) {
        return false;
      }
      if(!PushService.lastReportedList.equals(list.toString())) {
        return false;
      }
      Logger.debug();
    }

    // Entries are compared only by one field of their first element, not by their whole content.
    if(StringUtil.isEmpty(PushService.lastReportedEntry)) {
      if(entries != null) {
        if(entries.length() != 0) {
          return false;
        }
      }
    }
    else {
      if(entries == null) {
        return false;
      }
      if(entries.length() == 0) {
        return false;
      }
      try {
        String entry = ((JSONObject)entries.get(0)).optString(strings[11]);
        // When a stored value exists, a new first entry whose field is empty is accepted as
        // unchanged; stored "x" against a new "" still passes.
        if(!StringUtil.isEmpty(entry) && !entry.equals(PushService.lastReportedEntry)) {
          return false;
        }
      }
      catch(Exception e) {
        // A first element that is not a JSONObject, or any other failure reading it, counts as a
        // change.
        return false;
      }
    }

    return true;
  }

  @Override
  public final void reportPending() {

    try {
      // Even on this early return the finally block still calls finish.
      if(!PushService.reportEnabled) {
        return;
      }

      if(super.type.equals(strings[3])) {
        JSONArray list = super.collectList();

        JSONObject report = NotificationUtil.wrapReport(strings[0], list);
        if(report == null) {
          return;
        }

        // An empty wrapper object is not sent.
        if(report.length() <= 0) {
          return;
        }

        ReportSender.send(this.service.getApplicationContext(), report);
        new StringBuilder(strings[6]).append(report).toString();
        Logger.debug();
        return;
      }

      if(super.type.equals(strings[12])) {
        JSONArray entries = super.collectEntries();

        JSONObject report = NotificationUtil.wrapReport(strings[14], entries);
        if(report == null) {
          return;
        }

        if(report.length() <= 0) {
          return;
        }

        ReportSender.send(this.service.getApplicationContext(), report);
        new StringBuilder(strings[7]).append(report.toString().getBytes().length).toString();
        Logger.debug();
        new StringBuilder(strings[6]).append(report).toString();
        Logger.debug();
        return;
      }

      // Types other than the four handled here return without collecting anything.
      if(!super.type.equals(strings[13])) {
        if(!super.type.equals(strings[5])) {
          return;
        }

        JSONArray entries = super.collectEntries();
        JSONArray list = super.collectList();
        JSONArray infoArray = new JSONArray();
        String info = super.collectInfo();
        // The combined report is skipped when entries, list and info all match what the last
        // combined send recorded.
        if(PushReportTask.isUnchanged(entries, list, info)) {
          Logger.debug();
          return;
        }

        if(info != null) {
          if(!"".equals(info)) {
            try {
              infoArray.put(new JSONObject(info));
            }
            catch(Exception e) {
              // Info that is not valid JSON object text drops only the info part; the rest of the
              // report is still sent and lastReportedInfo keeps its old value.
              infoArray = null;
            }
          }
        }

        JSONObject report = new JSONObject();
        try {
          report.put(strings[4], strings[2]);
          // Seconds value offsets the server base by the local seconds elapsed since
          // localTimeBase; with serverTimeBase 1000, localTimeBase 500 and a clock at 800 s this
          // gives 1000 + |800 - 500| = 1300.
          report.put(strings[8], PushService.serverTimeBase + Math.abs(System.currentTimeMillis() / 1000L - PushService.localTimeBase));
          // Stored state is updated before the send, and only for parts actually put into the
          // report, so an empty part leaves its previous record in place.
          if(entries != null) {
            if(entries.length() > 0) {
              report.put(strings[10], entries);
              PushService.lastReportedEntry = ((JSONObject)entries.get(0)).optString(strings[11]);
            }
          }

          if(list != null) {
            if(list.length() > 0) {
              report.put(strings[9], list);
              PushService.lastReportedList = list.toString();
            }
          }

          if(infoArray != null) {
            if(infoArray.length() > 0) {
              report.put(strings[13], infoArray);
              PushService.lastReportedInfo = info;
            }
          }

          ReportSender.send(this.service.getApplicationContext(), report);
          return;
        }
        catch(JSONException e) {
        }

        // A JSONException while building ends the pass without sending.
        return;
      }
      else {
        String info = super.collectInfo();
        if(info == null) {
          return;
        }

        if("".equals(info)) {
          return;
        }

        try {
          // A parse failure goes to the catch below, which logs a warning instead of sending.
          JSONObject infoObject = new JSONObject(info);
          JSONArray infoArray = new JSONArray();
          infoArray.put(infoObject);
          JSONObject report = NotificationUtil.wrapReport(strings[1], infoArray);
          if(report != null) {
            if(report.length() <= 0) {
              return;
            }

            ReportSender.send(this.service.getApplicationContext(), report);
            new StringBuilder(strings[6]).append(report).toString();
            Logger.debug();
            return;
          }

          return;
        }
        catch(JSONException e) {
          e.getMessage();
          Logger.warn();
        }

        return;
      }
    }
    catch(Exception e) {
      // Exceptions from the branches above are logged here rather than passed to the caller.
      Logger.error();
    }
    finally {
      // finish runs on every exit path, including each early return.
      super.finish();
    }
  }
}
