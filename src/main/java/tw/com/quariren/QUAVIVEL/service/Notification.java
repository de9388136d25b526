/*
 * One constant per channel, holding its id and its user-visible name behind two getters; a new
 * channel means a new constant with both strings.
 */
package tw.com.quariren.QUAVIVEL.service;

/**
 * The app's notification channels (Android 8 and later): the id a notification is posted on and
 * the name the system's settings show for it. Push messages and drug reminders use OpdInfo.
 */
public enum Notification {
    /**
     * The id equals the constant's name, so valueOf("OpdInfo") returns this constant.
     */
    OpdInfo("OpdInfo", "門診資訊");

    private final String channelId;
    private final String name;

    Notification(String channelId, String name) {
        this.channelId = channelId;
        this.name = name;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }
}
