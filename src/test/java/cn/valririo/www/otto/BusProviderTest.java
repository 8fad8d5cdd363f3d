/*
 * Checks that the shared bus delivers an event posted on a worker thread only once the main looper
 * runs, and that it delivers it on the main thread.
 */
package cn.valririo.www.otto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusProviderTest {

    public static class InitListener {
        final List<Integer> types = new ArrayList<>();
        Thread thread;

        @Subscribe
        public void onInitEvent(InitEvent event) {
            types.add(event.getType());
            thread = Thread.currentThread();
        }
    }

    @Test
    public void eventPostedOnWorkerThreadReachesSubscriberOnMainThread() throws Exception {
        InitListener listener = new InitListener();
        BusProvider.getInstance().register(listener);
        try {
            Thread worker = new Thread(() -> BusProvider.getInstance().post(new InitEvent(6)));
            worker.start();
            worker.join();
            // The worker has already posted after join, yet the listener has seen nothing, so
            // delivery was queued to the main looper rather than made on the worker.
            assertTrue(listener.types.isEmpty());

            ShadowLooper.idleMainLooper();

            assertEquals(List.of(6), listener.types);
            assertSame(Looper.getMainLooper().getThread(), listener.thread);
        } finally {
            // Unregistering in finally keeps the shared bus from holding this listener into later
            // tests.
            BusProvider.getInstance().unregister(listener);
        }
    }
}
