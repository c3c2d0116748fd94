// Plain stand-in for the Tencent AV SDK's QavsdkControl (not rebuilt), written from the app's callers:
// it records the signed-in identity and the peer of the last invitation; no call is placed.
package com.tencent.avsdk.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class QavsdkControl {

    private static final String TAG = "QavsdkControl";

    private final Context context;
    private String identifier;
    private String userSig;
    private boolean started = false;
    private String peerIdentifier;
    private boolean isVideo;

    public QavsdkControl(Context context) {
        this.context = context;
    }

    /** Records the identity and reports the context as started (broadcast ACTION_START_CONTEXT_COMPLETE, 0). */
    public void startContext(String identifier, String usersig) {
        this.identifier = identifier;
        this.userSig = usersig;
        started = true;
        Log.d(TAG, "context started for " + identifier);
        Intent intent = new Intent(context.getPackageName() + ".ACTION_START_CONTEXT_COMPLETE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("av_error_result", 0);
        context.sendBroadcast(intent);
    }

    public void stopContext() {
        started = false;
        Log.d(TAG, "context stopped for " + identifier);
    }

    public boolean hasAVContext() {
        return started;
    }

    /** Records the invited peer; the stand-in has no AV service to ring it. */
    public void invite(String peerId, boolean isVideo) {
        this.peerIdentifier = peerId;
        this.isVideo = isVideo;
        Log.d(TAG, (isVideo ? "video" : "voice") + " invite to " + peerId);
    }

    /** What the AV service does when a peer invites this started context: records the peer, broadcasts ACTION_RECV_INVITE. */
    public void receiveInvite(String peerId, boolean isVideo) {
        if (!started) {
            Log.d(TAG, "invite from " + peerId + " missed: no context");
            return;
        }
        this.peerIdentifier = peerId;
        this.isVideo = isVideo;
        Intent intent = new Intent(context.getPackageName() + ".ACTION_RECV_INVITE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("isVideo", isVideo);
        context.sendBroadcast(intent);
    }

    /** The id of the last peer invited (or inviting). */
    public String getPeerIdentifier() {
        return peerIdentifier;
    }
}
