// Stand-in for the SIP/media SDK (not served): the SIP service. Registration binds the account's uri in a
// registrar kept in this process, so calls reach accounts registered here. The engine's service
// sends its events as the SDK's broadcasts; another party's service hands them to its receiver.
package org.fenvavia.ngn.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.events.NgnRegistrationEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventTypes;
import org.fenvavia.ngn.sip.NgnSipStack;

import java.util.HashMap;
import java.util.Map;

public class g {

    private static final Map<String, g> REGISTRAR = new HashMap<>();
    private final b config;
    private final BroadcastReceiver receiver;
    private NgnSipStack stack;
    private boolean registered;
    private Context context;

    public g(b config) {
        this(config, null);
    }

    /** A further party in this process: its events go to the receiver instead of a broadcast. */
    public g(b config, BroadcastReceiver receiver) {
        this.config = config;
        this.receiver = receiver;
    }

    /** The account bound to the uri, or null. */
    public static g lookup(String uri) {
        synchronized (REGISTRAR) {
            return uri == null ? null : REGISTRAR.get(key(uri));
        }
    }

    private static String key(String uri) {
        String k = uri.trim().toLowerCase().replaceFirst("^sips?:", "");
        int cut = k.indexOf(';');
        return cut < 0 ? k : k.substring(0, cut);
    }

    public synchronized boolean e() {
        return registered;
    }

    public synchronized NgnSipStack d() {
        return stack;
    }

    /** Registers the configured account. */
    public boolean a(Context ctx) {
        if (ctx != null) {
            context = ctx;
        }
        String impu = config.get(org.fenvavia.ngn.a.b.r);
        String impi = config.get(org.fenvavia.ngn.a.b.s);
        String host = config.get(org.fenvavia.ngn.a.b.B);
        String realm = config.get(org.fenvavia.ngn.a.b.v);
        send(NgnRegistrationEventTypes.REGISTRATION_INPROGRESS, (short) 0, "Trying");
        if (TextUtils.isEmpty(impu) || TextUtils.isEmpty(impi) || TextUtils.isEmpty(host)
                || TextUtils.isEmpty(realm)) {
            send(NgnRegistrationEventTypes.REGISTRATION_NOK, (short) 400, "Bad Request");
            return false;
        }
        synchronized (this) {
            if (stack == null || !impu.equals(stack.a())) {
                stack = new NgnSipStack(this, impu);
            }
            synchronized (REGISTRAR) {
                REGISTRAR.put(key(impu), this);
            }
            registered = true;
        }
        send(NgnRegistrationEventTypes.REGISTRATION_OK, (short) 200, "OK");
        return true;
    }

    /** Stops the stack: the binding is dropped without events. */
    public void p() {
        drop();
    }

    /** Unregisters, with events. */
    public boolean q() {
        if (!drop()) {
            return false;
        }
        send(NgnRegistrationEventTypes.UNREGISTRATION_INPROGRESS, (short) 0, "Trying");
        send(NgnRegistrationEventTypes.UNREGISTRATION_OK, (short) 200, "OK");
        return true;
    }

    private synchronized boolean drop() {
        boolean was = registered;
        registered = false;
        if (stack != null) {
            synchronized (REGISTRAR) {
                if (REGISTRAR.get(key(stack.a())) == this) {
                    REGISTRAR.remove(key(stack.a()));
                }
            }
        }
        return was;
    }

    private void send(NgnRegistrationEventTypes type, short code, String phrase) {
        Intent intent = new Intent(NgnRegistrationEventArgs.b);
        intent.putExtra(NgnRegistrationEventArgs.c, new NgnRegistrationEventArgs(type, code, phrase));
        deliver(intent);
    }

    /** Sends an event of this account. */
    public void deliver(final Intent intent) {
        final Context ctx = NgnApplication.a() != null ? NgnApplication.a() : context;
        if (receiver != null) {
            new Handler(Looper.getMainLooper()).post(() -> receiver.onReceive(ctx, intent));
        } else if (ctx != null) {
            ctx.sendBroadcast(intent);
        }
    }
}
