package com.welrinia.ui.components.sliding_menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welrinia.ui.components.sliding_menu.app.SlidingFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {
	public static class MenuActivity extends SlidingFragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(new FrameLayout(this));
			setBehindContentView(new FrameLayout(this));
			getSlidingMenu().setBehindOffset(60);
			getSlidingMenu().setTouchModeAbove(1);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, toX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, toX, 100, 0));
		idle();
	}

	@Test
	public void togglesAndSwipesOpenAndShut() {
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		SlidingMenu menu = activity.getSlidingMenu();
		idle();
		View content = menu.getChildAt(1);
		int open = menu.getWidth() - 60;

		activity.toggle();
		idle();
		assertEquals(open, content.getLeft());
		assertEquals(View.VISIBLE, menu.getChildAt(0).getVisibility());
		activity.toggle();
		idle();
		assertEquals(0, content.getLeft());

		menu.enableTouchInterception(false);
		swipe(menu, 10, open);
		assertEquals(0, content.getLeft());
		menu.enableTouchInterception(true);
		swipe(menu, 10, open);
		assertEquals(open, content.getLeft());
		swipe(menu, open + 10, 10);
		assertEquals(0, content.getLeft());
	}
}
