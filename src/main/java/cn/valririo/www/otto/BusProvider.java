/*
 * One MainThreadBus is built eagerly when the class loads, and every getInstance call returns that
 * same instance. The private constructor keeps BusProvider itself from being instantiated.
 */
package cn.valririo.www.otto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * 应用唯一的事件总线。可从任意线程 post，订阅方法（@Subscribe）总在主线程收到事件。
 */
public class BusProvider {
    private static final MainThreadBus BUS = new MainThreadBus();

    private BusProvider() {
    }

    public static MainThreadBus getInstance() {
        return BUS;
    }

    public static class MainThreadBus extends Bus {
        MainThreadBus() {
            // ThreadEnforcer.ANY stops Otto's own thread check from rejecting posts made off the
            // main thread. The post override below moves delivery onto the main thread instead.
            super(ThreadEnforcer.ANY);
        }

        /**
         * 在主线程上直接分发；在其他线程上转到主线程再分发。
         */
        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                // Off the main thread the event is queued on the main looper. The caller returns
                // before any subscriber runs, and delivery waits for the messages already queued
                // ahead of it. On the main thread, subscribers run before post returns.
                new Handler(Looper.getMainLooper()).post(() -> MainThreadBus.super.post(event));
            }
        }
    }
}
