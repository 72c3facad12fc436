package com.hk.zenvenix.common.device.ids;

import android.content.Context;

import com.hk.zenvenix.common.device.listeners.IIdentifierListener;
import com.hk.zenvenix.common.utils.HKLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry to the device vendor's identifier service (OAID). No vendor library ships with the SDK,
 * so the ids are those of a device without the service: empty and not supported. Listeners that
 * ask before init are answered when init runs.
 */
public class IdentifierCompat {

    private static final IdentifierCompat INSTANCE = new IdentifierCompat();

    private IdSupplier supplier;
    private final List<IIdentifierListener> pending = new ArrayList<>();

    private IdentifierCompat() {
    }

    public static IdentifierCompat getInstance() {
        return INSTANCE;
    }

    /** Would load the vendor's native library; none ships, so there is nothing to load. */
    public void loadLibrary() {
        HKLogger.d("IdentifierCompat: no identifier library");
    }

    public void init(Context context, IIdentifierListener listener) {
        List<IIdentifierListener> waiting;
        IdSupplier result;
        synchronized (this) {
            if (supplier == null) {
                supplier = new IdSupplier(false, "", "", "");
            }
            result = supplier;
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        for (IIdentifierListener l : waiting) {
            l.onSupport(result);
        }
        if (listener != null) {
            listener.onSupport(result);
        }
    }

    /** There is no vendor permission to ask for: answers with the device's ids at once. */
    public void requestIdentifierPermission(Context context, IIdentifierListener listener) {
        init(context, listener);
    }

    /** Delivers the ids now when known, else once init runs. */
    public void obtainIdentifier(IIdentifierListener listener) {
        IdSupplier result;
        synchronized (this) {
            result = supplier;
            if (result == null) {
                pending.add(listener);
                return;
            }
        }
        listener.onSupport(result);
    }

    public synchronized String getOAID() {
        return supplier == null ? "" : supplier.getOAID();
    }
}
