package cn.jpush.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/** A notification the app asks to be shown at a given time. */
public final class JPushLocalNotification {
    private long notificationId;
    private long broadcastTime;
    private String content;

    public long getNotificationId() { return notificationId; }
    public void setNotificationId(long notificationId) { this.notificationId = notificationId; }
    public long getBroadcastTime() { return broadcastTime; }
    public void setBroadcastTime(long broadcastTime) { this.broadcastTime = broadcastTime; }
    public void setContent(String content) { this.content = content; }

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("notificationId", notificationId);
            json.put("broadcastTime", broadcastTime);
            json.put("content", content);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
