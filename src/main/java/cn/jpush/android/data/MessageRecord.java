package cn.jpush.android.data;

/** One stored local notification, as {@link MessageStore#readRecord} fills it from its row. */
public final class MessageRecord {
    private long id;
    private int count;
    private int status;
    private int category;
    private String content;
    private long broadcastTime;
    private long createTime;

    public long getId() { return id; }
    public void setMessageId(long id) { this.id = id; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public void setCategory(int category) { this.category = category; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getBroadcastTime() { return broadcastTime; }
    public void setBroadcastTime(long broadcastTime) { this.broadcastTime = broadcastTime; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
}
