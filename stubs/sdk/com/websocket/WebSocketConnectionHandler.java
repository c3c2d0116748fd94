// Replacement for the com.websocket client library (Autobahn-style API), written from the app's callers:
// the connection events, delivered on the main thread; subclasses override what they need.
package com.websocket;

import android.util.Log;

public class WebSocketConnectionHandler {

    private static final String TAG = "WebSocketConnection";

    public void onOpen() {
        Log.d(TAG, "open");
    }

    public void onClose(int code, String reason) {
        Log.d(TAG, "close " + code + " " + reason);
    }

    public void onTextMessage(String payload) {
        Log.d(TAG, "text message, " + payload.length() + " chars");
    }

    /** Text frames as UTF-8 bytes; this client delivers text through onTextMessage. */
    public void onRawTextMessage(byte[] payload) {
        Log.d(TAG, "raw text message, " + payload.length + " bytes");
    }

    public void onBinaryMessage(byte[] payload) {
        Log.d(TAG, "binary message, " + payload.length + " bytes");
    }
}
