package com.zendezo.tutorial.slideit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.zendezo.slideit.theme.ActivityThemeList;
import com.zendezo.slideit.vt.lite.Preferences;

@RunWith(RobolectricTestRunner.class)
public class HorizontalPagerWizardTest {

	private ActivityController<HorizontalPagerWizard> controller;
	private HorizontalPagerWizard wizard;
	private HorizontalPager pager;

	/** Starts the wizard with the intent SlideITIME.showSetupWizard sends, as far as onResume. */
	private void launch() {
		Intent viewer = new Intent(RuntimeEnvironment.getApplication(), HorizontalPagerWizard.class);
		viewer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		controller = Robolectric.buildActivity(HorizontalPagerWizard.class, viewer).setup();
		wizard = controller.get();
	}

	/** launch, then lets the delayed WizardDismissTask build the pages. */
	private void start() {
		launch();
		idle(200);
		pager = wizard.findViewById(ViewIds.horizontal_wizard_pager);
		frame();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The display's part: draws the window once, which runs the pager's computeScroll. */
	private void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = wizard.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Lets a page animation run out and the pager commit its page. */
	private void settle() {
		idle(1000);
		frame();
		frame();
	}

	/** A quick horizontal drag across the pager from x0 to x1 in the given number of 10 ms steps. */
	private void drag(int x0, int x1, int steps) {
		drag(x0, x1, steps, 10);
	}

	private void drag(int x0, int x1, int steps, int stepMs) {
		long t = SystemClock.uptimeMillis();
		int y = 40;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= steps; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + stepMs * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y, 0));
			idle(stepMs);
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + stepMs * steps + 10, MotionEvent.ACTION_UP, x1, y, 0));
	}

	/** The page the indicator marks (it keeps it private and shows it only as the dot it draws). */
	private int indicatorPage(PageIndicator indicator) throws Exception {
		java.lang.reflect.Field f = PageIndicator.class.getDeclaredField("activePage");
		f.setAccessible(true);
		return f.getInt(indicator);
	}

	/** Clicks child c of group g in the contents list. */
	private void clickContents(int g, int c) {
		ExpandableListView list = page(0).findViewById(ViewIds.contents_list);
		list.expandGroup(g);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		list.performItemClick(null, flat, c);
		frame();
	}

	/** Whether page i shows its image (a released one leaves an empty BitmapDrawable). */
	private boolean imageShown(int i) {
		Drawable d = ((ImageView) page(i).findViewById(ViewIds.item_image)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
	}

	private View page(int i) {
		return pager.getChildAt(i);
	}

	private String title(int i) {
		return ((TextView) page(i).findViewById(ViewIds.item_title)).getText().toString();
	}

	@Test
	public void startShowsProgressThenContentsWithGroups() {
		launch();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		start();
		assertFalse(progress.isShowing());
		// contents page + one page per item but the two links of group 0
		assertEquals(27, pager.getChildCount());
		assertEquals(0, pager.getCurrentScreen());
		ExpandableListView list = page(0).findViewById(ViewIds.contents_list);
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Start here", ((TextView) list.getChildAt(0).findViewById(ViewIds.txt_parent_title)).getText().toString());
		assertEquals(View.VISIBLE, wizard.findViewById(ViewIds.btn_start).getVisibility());
		assertEquals("Welcome to SlideIT", title(1));
	}

	@Test
	public void pagesThroughWithStartFlingAndBack() throws Exception {
		start();
		View back = wizard.findViewById(ViewIds.img_go_back);
		View startButton = wizard.findViewById(ViewIds.btn_start);
		PageIndicator indicator = wizard.findViewById(ViewIds.indicator);

		startButton.performClick();
		frame();
		assertEquals(1, pager.getCurrentScreen());
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.GONE, startButton.getVisibility());
		assertTrue(imageShown(1));

		drag(300, 60, 4);
		settle();
		assertEquals(2, pager.getCurrentScreen());
		assertEquals(2 * pager.getWidth(), pager.getScrollX());
		assertEquals(2, indicatorPage(indicator));

		drag(60, 300, 4);
		settle();
		assertEquals(1, pager.getCurrentScreen());

		back.performClick();
		frame();
		assertEquals(0, pager.getCurrentScreen());
		assertEquals(0, pager.getScrollX());
		assertEquals(View.INVISIBLE, back.getVisibility());
		assertEquals(View.VISIBLE, startButton.getVisibility());
	}

	@Test
	public void contentsItemOpensItsPage() {
		start();
		// group 2 "Typing smarter", its third child is item 6 "Shortcuts" on page 7
		clickContents(2, 2);
		assertEquals(7, pager.getCurrentScreen());
		assertEquals("Shortcuts", title(7));
		assertEquals(7 * pager.getWidth(), pager.getScrollX());
	}

	@Test
	public void openPreferencesAndVideoSendTheirIntents() {
		start();
		clickContents(1, 3);
		assertEquals("Choose a theme", title(4));
		page(4).findViewById(ViewIds.btn_open_pref).performClick();

		Intent pref = shadowOf(wizard).getNextStartedActivity();
		assertEquals("slideitpref://tutorialPref?screen=screenlookfeel&pref=kbdtheme&show=true&close=true", pref.getDataString());
		assertEquals(wizard.getPackageName(), pref.getPackage());
		ResolveInfo target = wizard.getPackageManager().resolveActivity(pref, 0);
		assertEquals(Preferences.class.getName(), target.activityInfo.name);
		// the settings open the look-and-feel screen, show its theme entry and close
		Preferences settings = Robolectric.buildActivity(Preferences.class, pref).setup().get();
		assertEquals("screenlookfeel", settings.getPreferenceScreen().getKey());
		assertEquals(ActivityThemeList.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());

		// page 3, "Slide to type", has a video
		View video = page(3).findViewById(ViewIds.link_img);
		assertEquals(View.VISIBLE, video.getVisibility());
		video.performClick();
		Intent web = shadowOf(wizard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://links.tutorial-host.example/watchtutorial.php?v=slide", web.getDataString());
	}

	@Test
	public void pageButtonsFollowTheirQueryAndVideo() {
		start();
		// item 0: no settings query, no video
		assertEquals(View.INVISIBLE, page(1).findViewById(ViewIds.contbtn_open_pref).getVisibility());
		assertEquals(View.GONE, page(1).findViewById(ViewIds.btn_open_pref).getVisibility());
		assertEquals(View.GONE, page(1).findViewById(ViewIds.link_img).getVisibility());
		page(1).findViewById(ViewIds.btn_open_pref).performClick();
		assertNull(shadowOf(wizard).getNextStartedActivity());
	}

	@Test
	public void groupZeroLinksShowWhatsNewOrJumpToTheTips() {
		start();
		clickContents(0, 0);
		Intent about = shadowOf(wizard).getNextStartedActivity();
		assertEquals("slideitpref://tutorialPref?screen=screenabout&pref=prefnews&show=true&close=true", about.getDataString());
		assertEquals(0, pager.getCurrentScreen());
		// the settings show "What's new" and close
		Preferences prefs = Robolectric.buildActivity(Preferences.class, about).setup().get();
		assertEquals(com.zendezo.slideit.vt.lite.R.layout.view_changelog,
				shadowOf(prefs).getNextStartedActivity().getIntExtra("com.zendezo.slideit.popupview", 0));
		assertTrue(prefs.isFinishing());

		clickContents(0, 1);
		assertEquals(5, pager.getCurrentScreen());
		assertEquals("Word prediction", title(5));
		assertNull(shadowOf(wizard).getNextStartedActivity());
	}

	@Test
	public void slowDragSettlesOnTheNearestPage() {
		start();
		wizard.findViewById(ViewIds.btn_start).performClick();
		frame();
		// less than a quarter page: back to page 1
		drag(300, 240, 5, 200);
		settle();
		assertEquals(1, pager.getCurrentScreen());
		assertEquals(pager.getWidth(), pager.getScrollX());
		// more than a quarter page: on to page 2 (the page's WizardScrollView passes on the touch
		// only when it starts off sideways from where the last one on it ended)
		drag(280, 160, 10, 100);
		settle();
		assertEquals(2, pager.getCurrentScreen());
	}

	@Test
	public void farJumpKeepsOnlyTheImagesAroundThePage() {
		start();
		assertTrue(imageShown(3));
		// group 2, child 5 is item 9 on page 10
		clickContents(2, 5);
		assertEquals(10, pager.getCurrentScreen());
		for (int i = 1; i < pager.getChildCount(); i++) {
			assertEquals("page " + i, i >= 9 && i <= 11, imageShown(i));
		}
	}

	@Test
	public void leavingClosesUnlessSettingsOrVideoWereOpened() {
		start();
		page(4).findViewById(ViewIds.btn_open_pref).performClick();
		controller.pause().stop();
		assertFalse(wizard.isFinishing());
		// back from the settings within five minutes: the pending close is dropped
		idle(60 * 1000);
		controller.restart().resume();
		idle(10 * 60 * 1000);
		assertFalse(wizard.isFinishing());

		page(3).findViewById(ViewIds.link_img).performClick();
		controller.pause().stop();
		idle(5 * 60 * 1000);
		assertTrue(wizard.isFinishing());

		start();
		controller.pause().stop();
		assertTrue(wizard.isFinishing());
	}
}
