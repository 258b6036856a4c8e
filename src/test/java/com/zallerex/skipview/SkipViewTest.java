/*
 * Robolectric tests that drive SkipView on the main looper's fake clock. Each test builds a view,
 * may count finish callbacks in a shared field, then idles the looper and checks the countdown
 * text, the callback count or the text styling.
 */
package com.zallerex.skipview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkipViewTest {
    /**
     * JUnit 4 makes a new test instance for each test, so this count starts at zero every time.
     */
    private int finished;

    private SkipView skipView(AttributeSet attrs, boolean listen) {
        SkipView view = new SkipView(RuntimeEnvironment.getApplication(), attrs);
        if (listen) {
            view.setOnFinishListener(() -> finished++);
        }
        // Runs what is already due on the main looper, so the first countdown state is in place
        // before any assertion.
        advance(0);
        return view;
    }

    private static void advance(int seconds) {
        // Moves the paused looper's clock forward by this many seconds and runs each task that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(SkipView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void countsDownThenFinishesOnce() {
        SkipView view = skipView(null, true);
        // The text drops by one per second, and no callback comes even while "0" is shown.
        for (String left : new String[] {"3", "2", "1", "0"}) {
            assertEquals(left, text(view, R.id.tvRemain));
            assertEquals(0, finished);
            advance(1);
        }
        // Five more seconds must bring exactly one callback, not one per later tick.
        advance(5);
        assertEquals(1, finished);
    }

    @Test
    public void tapFinishesAtOnceAndStopsTheTimer() {
        skipView(null, true).performClick();
        assertEquals(1, finished);
        // No second callback in five more seconds shows the click also cancelled the pending
        // ticks.
        advance(5);
        assertEquals(1, finished);
    }

    @Test
    public void detachStopsTheTimer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkipView view = skipView(null, true);
        activity.setContentView(view);
        // Lets the attach settle, so the removal below really detaches a running view.
        advance(0);
        ((ViewGroup) view.getParent()).removeView(view);
        advance(5);
        assertEquals(0, finished);
    }

    @Test
    public void tapWithoutListenerKeepsCounting() {
        SkipView view = skipView(null, false);
        view.performClick();
        advance(1);
        // Without a listener the click leaves the timer running, so one second later it shows 2.
        assertEquals("2", text(view, R.id.tvRemain));
    }

    @Test
    public void attributesStyleBothTextsOrLeaveTheLayoutsOwn() {
        SkipView plain = skipView(null, false);
        TextView hint = plain.findViewById(R.id.tvHint);
        assertEquals("Skip", hint.getText().toString());
        assertEquals(14f, hint.getTextSize(), 0);
        assertEquals(0xff333333, hint.getCurrentTextColor());

        SkipView view = skipView(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.txtTime, "5")
                .addAttribute(R.attr.txtHint, "Go")
                .addAttribute(R.attr.txtSize, "20px")
                .addAttribute(R.attr.txtColor, "#ff0000")
                .build(), false);
        assertEquals("5", text(view, R.id.tvRemain));
        assertEquals("Go", text(view, R.id.tvHint));
        for (int id : new int[] {R.id.tvRemain, R.id.tvHint}) {
            TextView styled = view.findViewById(id);
            // The size is set as "20px", and pixels are not scaled, so both texts report exactly
            // 20.
            assertEquals(20f, styled.getTextSize(), 0);
            assertEquals(0xffff0000, styled.getCurrentTextColor());
        }
    }
}
