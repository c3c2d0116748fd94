// Replacement for the com.websocket client library (Autobahn-style API), written from the app's callers:
// a client over Java-WebSocket that reports to a WebSocketConnectionHandler on the main thread.
package com.websocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class WebSocketConnection {

    private static final String TAG = "WebSocketConnection";

    private URI uri;
    private WebSocketConnectionHandler handler;
    private Client client;

    /**
     * The options argument is never read, so every connection runs on Java-WebSocket's defaults;
     * in Autobahn, WebSocketOptions set such things as frame size limits and raw text delivery.
     */
    public synchronized void connect(String wsUri, WebSocketConnectionHandler wsHandler,
                                     WebSocketOptions options) throws WebSocketException {
        if (client != null && client.isOpen()) {
            throw new WebSocketException("already connected");
        }
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("bad uri " + wsUri, e);
        }
        handler = wsHandler;
        open();
    }

    /** Drops the current connection, if any, and connects again to the last uri. */
    public synchronized boolean reconnect() {
        if (uri == null) {
            return false;
        }
        if (client != null) {
            client.close();
        }
        open();
        return true;
    }

    public synchronized void disconnect() {
        if (client != null) {
            client.close();
        }
    }

    /** Sends the bytes as one text frame; dropped while not connected. */
    public synchronized void sendRawTextMessage(byte[] payload) {
        String text = new String(payload, Charset.forName("UTF-8"));
        try {
            if (client != null) {
                client.send(text);
                return;
            }
        } catch (WebsocketNotConnectedException e) {
            // closed meanwhile; dropped like below
        }
        Log.w(TAG, "not connected, message dropped");
    }

    // A client connects only once, so each (re)connect makes a new one.
    private void open() {
        client = new Client(uri);
        client.connect();
    }

    private interface Event {
        void fire(WebSocketConnectionHandler h);
    }

    // Runs the event on the main thread, unless it comes from a replaced client.
    private void deliver(final Client from, final Event event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebSocketConnectionHandler h;
                synchronized (WebSocketConnection.this) {
                    h = from == client ? handler : null;
                }
                if (h != null) {
                    event.fire(h);
                }
            }
        });
    }

    private class Client extends WebSocketClient {

        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            deliver(this, new Event() {
                @Override
                public void fire(WebSocketConnectionHandler h) {
                    h.onOpen();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            deliver(this, new Event() {
                @Override
                public void fire(WebSocketConnectionHandler h) {
                    h.onTextMessage(message);
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            final byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            deliver(this, new Event() {
                @Override
                public void fire(WebSocketConnectionHandler h) {
                    h.onBinaryMessage(payload);
                }
            });
        }

        @Override
        public void onClose(final int code, final String reason, boolean remote) {
            deliver(this, new Event() {
                @Override
                public void fire(WebSocketConnectionHandler h) {
                    // The handler gets Java-WebSocket's close code as it is (RFC 6455 codes such
                    // as 1000, or -1 when the connection never opened), unlike Autobahn, which
                    // reports its own small CLOSE_ constants.
                    h.onClose(code, reason);
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            Log.w(TAG, "websocket error", ex);
        }
    }
}
