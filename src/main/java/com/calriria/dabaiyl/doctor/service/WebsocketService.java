/*
 * Keeps a websocket open for the logged-in session and relays each text frame to MessageReceiver
 * as an app-local broadcast. onCreate connects using the session value taken from the stored
 * cookie, then creates a single-thread scheduler. onStartCommand schedules a heartbeat that sends
 * the current time every 10 seconds. It also schedules a check every 25 seconds that reconnects
 * when no binary frame has arrived for more than 24 seconds. onDestroy disconnects and shuts the
 * scheduler down.
 */
package com.calriria.dabaiyl.doctor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calriria.dabaiyl.doctor.config.Constants;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.utils.DateUtils;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.websocket.WebSocketConnection;
import com.websocket.WebSocketConnectionHandler;
import com.websocket.WebSocketException;
import com.websocket.WebSocketOptions;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WebsocketService extends Service {

    private static final String TAG = "WebsocketEngine";
    /**
     * Static, so one connection object is shared by every instance of the service and outlives a
     * single create/destroy cycle.
     */
    private static WebSocketConnection mConnection = new WebSocketConnection();
    ScheduledExecutorService scheduledExecutorService;

    /**
     * Holds the time the last binary frame arrived, starting at construction. The socket handler
     * writes it and the scheduler thread reads it.
     */
    private Long time = System.currentTimeMillis();

    private WebSocketOptions op = new WebSocketOptions();

    private WebSocketConnectionHandler mConnectionHandler = new WebSocketConnectionHandler() {

        @Override
        public void onOpen() {
            Log.i(TAG, "connection has areadly");
            super.onOpen();
        }

        @Override
        public void onTextMessage(String payload) {
            Log.i(TAG, "onTextMessage:" + payload);
            processRecevier(payload);
            super.onTextMessage(payload);
        }

        @Override
        public void onClose(int code, String reason) {
            Log.i(TAG, "connection has close!");
            super.onClose(code, reason);
        }

        @Override
        public void onBinaryMessage(byte[] payload) {
            super.onBinaryMessage(payload);
            // Only binary frames refresh the timestamp, so text messages alone do not stop the
            // reconnect check from firing.
            time = System.currentTimeMillis();
            Log.i(TAG, "onBinaryMessage:" + new String(payload));
        }

        @Override
        public void onRawTextMessage(byte[] payload) {
            super.onRawTextMessage(payload);
            Log.i(TAG, "onRawTextMessage:" + new String(payload));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        connect();
        // Created in onCreate because Android calls onCreate before onStartCommand, which
        // schedules work on this executor.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        //scheduled 代替 Timer
        //启动一个任务线程,在initialDelay第一次延时后,每隔一段时间period执行执行runable的run方法.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                String str = DateUtils.getTime();
                Log.i(TAG, "sendRawTextMessage:" + str);
                // The heartbeat starts 10 seconds after scheduling and sends the time string as
                // raw text bytes.
                mConnection.sendRawTextMessage(str.getBytes());
            }
        }, 10, 10, TimeUnit.SECONDS);

        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Whole seconds since the last binary frame, using integer division. For example,
                // 30500 ms gives 30, which is above 24 and triggers a reconnect, while 24999 ms
                // gives 24, which does not.
                long ca = (System.currentTimeMillis() - time) / 1000;
                Log.i(TAG, "时间差 = " + ca);
                if(ca>24){
                    Log.i(TAG, "连接断开,重连");
                    mConnection.reconnect();
                }
            }
        }, 25, 25, TimeUnit.SECONDS);

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        mConnection.disconnect();

        // shutdown cancels the further runs of both periodic tasks.
        scheduledExecutorService.shutdown();
    }

    private void connect(){
        try {
            // The cookie is expected as "name=value", and the part after the first '=' is appended
            // to WebSocketUrl; for example "sid=abc" yields "abc". With no stored cookie, no
            // connection is attempted.
            String cookie = SharedPreferencesTools.getSPMessage(Constants.COOKIE);
            if (cookie!=null ){
                String session = cookie.split("=")[1];
                if (session!=null ){
                    String wsUri = Api.WebSocketUrl + session;
                    mConnection.connect(wsUri, mConnectionHandler, op);
                }
            }
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接受服务器传值
     * @param payload
     */
    private void processRecevier(String payload){
        Intent in = new Intent(MessageReceiver.DATA_ACTION);
        // setPackage restricts the broadcast to this app. The "receive" key matches the extra that
        // MessageReceiver reads.
        in.setPackage(getPackageName());
        in.putExtra("receive", payload);
        sendBroadcast(in);
    }

    private void processErrNeyWork(){
        Intent in = new Intent(MessageReceiver.DATA_ACTION);
        in.setPackage(getPackageName());
        in.putExtra("code", 258);
        sendBroadcast(in);
    }
}
