// Replacement for the com.websocket client library (Autobahn-style API), written from the app's callers:
// connection options; the app keeps the defaults, so there is nothing to set.
package com.websocket;

public class WebSocketOptions {
}
