/*
 * Background service that reports online time to the server every 60 seconds, using a Handler tied
 * to the main looper because onCreate runs there. The first report comes a full minute after
 * onCreate. Each tick reschedules itself, so reports go on until one of two things happens: a tick
 * finds no token and calls stopSelf, or onDestroy removes the pending tick.
 */
package com.ralrevex.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ralrevex.sdk.callback.JtRequestCallback;
import com.ralrevex.sdk.helper.JtLocalSaveHelper;
import com.ralrevex.sdk.http.JtSdkApiManager;
import com.ralrevex.sdk.log.JtLog;

/**
 * 登录后每分钟上报在线时长
 */
public class JtService extends Service {
    private final Handler handler = new Handler();

    private final Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            if (JtLocalSaveHelper.getInstance().getToken() == null) {
                stopSelf();
                return;
            }
            JtSdkApiManager.getInstance().callSdkReportOnlineTime(JtService.this, new JtRequestCallback() {
                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void onFailure(int code, String msg) {
                    JtLog.d("msg = " + msg);
                }
            });
            // Rescheduled whatever the request's outcome, because the server's answer arrives
            // later on the main thread.
            handler.postDelayed(this, 60 * 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler.postDelayed(reportRunnable, 60 * 1000);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(reportRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
