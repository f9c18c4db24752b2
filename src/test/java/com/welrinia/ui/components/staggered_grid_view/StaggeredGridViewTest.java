package com.welrinia.ui.components.staggered_grid_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaggeredGridViewTest {
	private int mLoadmoreCalls;

	private StaggeredGridView newGrid() {
		StaggeredGridView grid = new StaggeredGridView(RuntimeEnvironment.getApplication());
		grid.setColumnCount(3);
		grid.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {
				mLoadmoreCalls++;
			}
		});
		grid.setAdapter(new BaseAdapter() {
			public int getCount() { return 12; }
			public Object getItem(int position) { return null; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = new View(parent.getContext());
				v.setLayoutParams(new StaggeredGridView.LayoutParams(100 + position * 70 % 250));
				v.setTag(position);
				return v;
			}
		});
		grid.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		grid.layout(0, 0, 300, 400);
		return grid;
	}

	private static Set<String> placed(ViewGroup grid) {
		Set<String> placed = new TreeSet<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			placed.add(grid.getChildAt(i).getTag() + "@" + grid.getChildAt(i).getLeft() + "," + grid.getChildAt(i).getTop());
		}
		return placed;
	}

	@Test
	public void laysOutInColumnsAndAsksForMoreAtTheEnd() {
		StaggeredGridView grid = newGrid();
		// Heights 100, 170, 240: the first three fill the three columns, the fourth goes under the first.
		assertEquals(100, grid.getChildAt(1).getLeft());
		assertEquals(200, grid.getChildAt(2).getLeft());
		View fourth = grid.getChildAt(3);
		assertEquals(3, fourth.getTag());
		assertEquals(0, fourth.getLeft());
		assertEquals(100, fourth.getTop());
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertEquals(100, grid.getChildAt(i).getWidth());
			assertEquals(0, grid.getChildAt(i).getLeft() % 100);
		}
		assertEquals(0, mLoadmoreCalls);

		assertTrue(grid.trackMotionScroll(-100000, false));
		assertEquals(1, mLoadmoreCalls);
		View last = grid.getChildAt(grid.getChildCount() - 1);
		assertEquals(11, last.getTag());

		// An offset saved and passed back to a new grid returns to the same place.
		grid.trackMotionScroll(150, false);
		int offset = grid.getScrollOffset();
		assertTrue(offset < 0);
		StaggeredGridView other = newGrid();
		other.trackMotionScroll(offset, true);
		assertEquals(offset, other.getScrollOffset());
		assertEquals(placed(grid), placed(other));
	}
}
