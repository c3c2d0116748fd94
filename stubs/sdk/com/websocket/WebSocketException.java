// Replacement for the com.websocket client library (Autobahn-style API), written from the app's callers:
// a connect that cannot start.
package com.websocket;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
