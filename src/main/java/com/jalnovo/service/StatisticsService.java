/*
 * Runs work through a StatisticsHandler that lives as long as the service. Each start command
 * clears that handler's pending messages and then posts a single empty message. Destroying the
 * service clears the queue again.
 */
package com.jalnovo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class StatisticsService extends Service {
    public static long intervalMillis = 30000;
    private Handler handler = null;

    /**
     * Calling this again while the service is running delivers a new onStartCommand to the same
     * instance instead of creating a second one.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, StatisticsService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The handler is created once, on the first start, and reused on later starts.
        if (handler == null) {
            handler = new StatisticsHandler(this);
        }
        // Pending messages are dropped before message 0 is sent, so repeated starts do not stack
        // duplicate messages in the queue.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(0);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
