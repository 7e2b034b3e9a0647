// Stands in for the Umeng push SDK's UMessage (not served here): one pushed message.
package com.umeng.message.entity;

public class UMessage {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    /** "notification" (shown in the status bar) or "custom" (handed to the app). */
    public String display_type = "notification";
    /** What a click on the notification does: "go_app" or "go_custom". */
    public String after_open = "go_app";
    public String custom;
    public String title;
    public String text;
    public int builder_id;
}
