/*
 * Checks that a SafeHandler passes messages to its target's handleMessage while the target is
 * alive and drops them after the target is collected. The test expects the handler not to keep its
 * target reachable: it drops its own reference and forces collections before it sends again.
 */
package android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeHandlerTest {

    private static final class Screen {
        /**
         * The test holds the list too, so what was received can still be counted after the Screen
         * is gone.
         */
        final List<Integer> received;

        Screen(List<Integer> received) {
            this.received = received;
        }
    }

    private static final class ScreenHandler extends SafeHandler<Screen> {
        ScreenHandler(Screen screen) {
            super(screen);
        }

        @Override
        public void handleMessage(Screen screen, Message msg) {
            screen.received.add(msg.what);
        }
    }

    @Test
    public void deliversWhileTheTargetLivesAndDropsAfterItIsGone() throws Exception {
        List<Integer> received = new ArrayList<>();
        Screen screen = new Screen(received);
        ScreenHandler handler = new ScreenHandler(screen);

        handler.sendEmptyMessage(4080);
        // The message waits in the main looper's queue; idling the looper delivers it before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());

        WeakReference<Screen> probe = new WeakReference<>(screen);
        screen = null;
        // System.gc is only a request, so it is retried up to 50 times, 10 ms apart, before the
        // test demands that the screen be collected.
        for (int i = 0; i < 50 && probe.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull("target should have been collected", probe.get());

        handler.sendEmptyMessage(4081);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }
}
