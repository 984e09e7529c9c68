// Stand-in for the SIP/media SDK (not served): the audio/video call session. A call goes to the
// account registered in this process under the called uri; both parties see the SDK's invite
// events. There is no media stack: views are plain Views and no frames are produced.
package org.fenvavia.ngn.sip;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.SurfaceView;
import android.view.View;

import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.a.h;
import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventTypes;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.media.k;
import org.fenvavia.ngn.services.g;

public class a extends NgnInviteSession {

    private static final h<Long, a> SESSIONS = new h<>();

    private final NgnSipStack stack;
    private final NgnMediaType mediaType;
    private String remoteUri;
    private Context context;
    private int refs;
    private a peer;
    private View localView;
    private View remoteView;
    private boolean sendingVideo;

    private a(NgnSipStack stack, NgnMediaType mediaType) {
        this.stack = stack;
        this.mediaType = mediaType;
        SESSIONS.put(id, this);
    }

    /** A new outgoing session on the stack, or null without a stack. */
    public static a a(NgnSipStack stack, NgnMediaType mediaType) {
        return stack == null ? null : new a(stack, mediaType);
    }

    public static a a(long id) {
        return SESSIONS.get(id);
    }

    public static h<Long, a> a() {
        return SESSIONS;
    }

    public static int b() {
        return SESSIONS.d();
    }

    /** The first active session other than the one with this id. */
    public static a c(long id) {
        for (a s : SESSIONS.values()) {
            if (s.id != id && s.M()) {
                return s;
            }
        }
        return null;
    }

    public void P() {
        synchronized (this) {
            refs++;
        }
    }

    public void Q() {
        synchronized (this) {
            if (--refs > 0) {
                return;
            }
        }
        SESSIONS.remove(id);
    }

    public void a(Context ctx) {
        context = ctx;
    }

    public void k(String uri) {
        remoteUri = uri;
    }

    public String Z() {
        return remoteUri;
    }

    public NgnMediaType K() {
        return mediaType;
    }

    public boolean M() {
        InviteState s = state;
        return s != InviteState.NONE && s != InviteState.TERMINATING && s != InviteState.TERMINATED;
    }

    /** Calls the uri: the registered account there gets INCOMING, or the call ends with 480/486. */
    public boolean a(String uri) {
        synchronized (a.class) {
            if (state != InviteState.NONE || uri == null) {
                return false;
            }
            remoteUri = uri;
            state = InviteState.INPROGRESS;
            send(NgnInviteEventTypes.INPROGRESS, 100, "Trying");
            g callee = g.lookup(uri);
            NgnSipStack calleeStack = callee == null || !callee.e() ? null : callee.d();
            if (calleeStack == null) {
                end(480, "Temporarily Unavailable");
                return true;
            }
            boolean busy = calleeStack == stack;
            for (a s : SESSIONS.values()) {
                busy |= s != this && s.stack == calleeStack && s.M();
            }
            if (busy) {
                end(486, "Busy Here");
                return true;
            }
            a in = new a(calleeStack, mediaType);
            in.remoteUri = stack.a();
            in.state = InviteState.INCOMING;
            in.peer = this;
            peer = in;
            state = InviteState.REMOTE_RINGING;
            send(NgnInviteEventTypes.RINGING, 180, "Ringing");
            in.send(NgnInviteEventTypes.INCOMING, 0, "Incoming call");
            return true;
        }
    }

    /** Accepts an incoming call. */
    public boolean y() {
        synchronized (a.class) {
            a caller = peer;
            if (state != InviteState.INCOMING || caller == null) {
                return false;
            }
            state = InviteState.INCALL;
            caller.state = InviteState.INCALL;
            caller.send(NgnInviteEventTypes.CONNECTED, 200, "OK");
            send(NgnInviteEventTypes.CONNECTED, 200, "OK");
            return true;
        }
    }

    /** Hangs up: rejects (603), cancels (487) or ends (200) the call on both sides. */
    public boolean z() {
        synchronized (a.class) {
            InviteState s = state;
            if (!M()) {
                return false;
            }
            int code = s == InviteState.INCOMING ? 603 : s == InviteState.INCALL ? 200 : 487;
            String phrase = code == 603 ? "Decline" : code == 200 ? "OK" : "Request Terminated";
            a other = peer;
            end(code, phrase);
            if (other != null) {
                other.end(code, phrase);
            }
            return true;
        }
    }

    /** Puts the call on hold. */
    public boolean A() {
        if (state != InviteState.INCALL) {
            return false;
        }
        return true;
    }

    private void end(int code, String phrase) {
        state = InviteState.TERMINATED;
        peer = null;
        send(NgnInviteEventTypes.TERMINATED, code, phrase);
    }

    private void send(NgnInviteEventTypes type, int code, String phrase) {
        Intent intent = new Intent(NgnInviteEventArgs.b);
        intent.putExtra(NgnEventArgs.a, new NgnInviteEventArgs(id, type, phrase));
        intent.putExtra("sipCode", (short) code);
        stack.b().deliver(intent);
    }

    public void a(k listener) {
    }

    /** Turns sending video on or off; returns the session mode (1 sends video, 0 does not). */
    public int b(boolean video) {
        sendingVideo = video && mediaType == NgnMediaType.AudioVideo;
        return sendingVideo ? 1 : 0;
    }

    public void a(int mode) {
    }

    public void h(boolean speaker) {
        Context ctx = context != null ? context : NgnApplication.a();
        AudioManager am = ctx == null ? null : (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setSpeakerphoneOn(speaker);
        }
    }

    /** The local (camera) view of a video session. */
    public View h() {
        if (localView == null) {
            localView = newView();
        }
        return localView;
    }

    /** The remote view of a video session. */
    public View g() {
        if (remoteView == null) {
            remoteView = newView();
        }
        return remoteView;
    }

    private View newView() {
        Context ctx = context != null ? context : NgnApplication.a();
        return mediaType == NgnMediaType.AudioVideo && ctx != null ? new SurfaceView(ctx) : null;
    }

    /** Drops the views. */
    public void J() {
        localView = null;
        remoteView = null;
    }

    public void m(boolean mute) {
    }

    public void n(boolean mute) {
    }

    public void o(boolean mute) {
    }

    public void e(int muteState) {
    }

    public void d(String path) {
    }

    public void p(boolean show) {
    }

    public void q(boolean enable) {
    }

    public void r(boolean enable) {
    }

    public void m() {
    }

    public void l() {
    }

    public void k() {
    }
}
