/*
 * A LiveData that delivers each set value at most once, so an event is not replayed to an observer
 * that subscribes again. setValue raises a pending flag, and the wrapping observer must clear that
 * flag before it forwards the value.
 */
package com.bradavex.livewallpaper.billing;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final static String TAG = "SingleLiveEvent";

    private final AtomicBoolean mPending = new AtomicBoolean(false);

    @MainThread
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        if (this.hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
        }

        super.observe(owner, new Observer<T>() {
            public void onChanged(@Nullable T t) {
                // The first wrapped observer to run claims the value; other observers and later
                // re-deliveries see false and skip it.
                if (SingleLiveEvent.this.mPending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @MainThread
    public void setValue(@Nullable T t) {
        this.mPending.set(true);
        super.setValue(t);
    }

    @MainThread
    public void call() {
        // Fires an event with a null payload, for signals that carry no data.
        this.setValue(null);
    }
}
