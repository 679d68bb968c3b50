// Stand-in for the Umeng analytics SDK's settings (an analytics service, not rebuilt).
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void enableEncrypt(boolean enable) {
    }
}
