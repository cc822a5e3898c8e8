/*
 * Drives the app's main screen, settings and About screens under Robolectric with a faked process
 * list and memory info, checking what the screen shows for each case. Each test installs labelled
 * packages, launches through start(), then alternates main-looper time with short real sleeps so
 * the app's worker threads and its handler messages both make progress. Tests change the running
 * processes through system(), read rows through the adapter, and read the private freedTotal
 * counter to tell when a clean pass has begun and ended. Static state of the activity class is
 * reset before each test and restored where a test changes it.
 */
package com.garnora.free_memory_recover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FreeMemoryRecoverTest {
	/**
	 * Application context shared by the package manager, the activity manager and the preferences
	 * the tests read and write.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityManager manager;
	/**
	 * Drives the activity's lifecycle, so tests can pause, stop, restart and rotate the same
	 * instance.
	 */
	private ActivityController<FreeMemoryRecover> controller;
	private FreeMemoryRecover activity;

	@Before
	public void setUp() {
		// Statics outlive an activity within the process; each test starts as a fresh launch.
		FreeMemoryRecover.canKill = false;
		// The app's own process carries this process's pid, so its row reads real memory.
		ShadowProcess.setPid((int) ProcessHandle.current().pid());
		// The shadow behind this manager is where the tests place process lists and memory info
		// before the activity reads them.
		manager = context.getSystemService(ActivityManager.class);
		// Five packages get labels; sync has no process of its own in typical(), but as mail's
		// second package it makes that row read "Mail, Sync".
		install("com.example.music", "Music");
		install("com.example.mail", "Mail");
		install("com.example.sync", "Sync");
		install("com.example.game", "Game");
		install("com.example.news", "News");
	}

	/**
	 * Registers a package whose label is a fixed non-localized string, so rows show that exact
	 * text.
	 */
	private void install(String pkg, String label) {
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pkg;
		app.nonLocalizedLabel = label;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = app;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/**
	 * Builds a process entry with its packages and its importance; the tests pick values the rows
	 * show as letters: 100 as F, 130 as P, 200 as V, 300 as S, 400 as B and 500 as E.
	 */
	private static RunningAppProcessInfo proc(String name, int pid, int importance, String... pkgs) {
		RunningAppProcessInfo info = new RunningAppProcessInfo(name, pid, pkgs);
		info.importance = importance;
		return info;
	}

	/**
	 * Returns a new mutable list on each call, so a test may add to it or change it without
	 * touching other tests.
	 */
	private static List<RunningAppProcessInfo> typical() {
		return new ArrayList<RunningAppProcessInfo>(Arrays.asList(
				proc("com.garnora.free_memory_recover", Process.myPid(), 100, "com.garnora.free_memory_recover"),
				proc("com.example.music", 1001, 300, "com.example.music"),
				proc("com.example.mail", 1002, 400, "com.example.mail", "com.example.sync"),
				proc("com.example.game", 1003, 200, "com.example.game")));
	}

	/**
	 * Sets the available memory and threshold in bytes that later memory reads of the activity
	 * manager return.
	 */
	private void memory(long avail, long threshold) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = avail;
		info.threshold = threshold;
		shadowOf(manager).setMemoryInfo(info);
	}

	/** Launches the main screen with the given processes and lets its first refresh run. */
	private void start(List<RunningAppProcessInfo> procs) throws InterruptedException {
		// 52000000 bytes shows as "Free Mem: 49.6 MB": 52000000 / 1048576 is about 49.59, rounded
		// to one decimal.
		memory(52000000, 16000000);
		shadowOf(manager).setProcesses(procs);
		controller = Robolectric.buildActivity(FreeMemoryRecover.class).setup();
		activity = controller.get();
		// 1500 ms of app time gives the first refresh and the icon loading time to finish and post
		// their results.
		run(1500);
	}

	/** Runs app time on the main looper while the workers run on their threads. */
	private static void run(long millis) throws InterruptedException {
		// Each 50 ms step of looper time is followed by 5 ms of real sleep; run(1500) is 30 steps
		// and about 150 ms of real time.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		boolean met = condition.getAsBoolean();
		// Polls up to 4000 times with 1 ms sleeps, so a condition still false after roughly four
		// seconds fails the test.
		for (int i = 0; i < 4000 && !met; i++) {
			Thread.sleep(1);
			met = condition.getAsBoolean();
		}
		assertTrue(met);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Each row's title, label and importance letter, as the list shows them. */
	private List<String> rows() {
		// Each row is built fresh through the adapter, so it reflects the adapter's data even if
		// the ListView has not laid it out.
		ListView list = activity.findViewById(R.id.ProcListView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.ItemTitle)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.ItemText)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.ItemImportant)).getText());
		}
		return rows;
	}

	/**
	 * The cast needs freedTotal to be an int field; it is above zero while a clean pass holds
	 * memory and back to zero once the pass ends.
	 */
	private int freedTotal() {
		return (Integer) ReflectionHelpers.getField(activity, "freedTotal");
	}

	/**
	 * With skin 0, the title bar background is skin colour 2 and the comment text is skin colour
	 * 1; the ad bar holds two children, the first being the banner view.
	 */
	@Test
	public void mainScreenShowsTitleButtonCountsAndAdBarInSkinColours() throws Exception {
		start(typical());
		assertEquals(context.getString(R.string.app_name), text(R.id.AppName));
		assertNull(activity.getActionBar());
		assertEquals(context.getString(R.string.clean), text(R.id.CleanButton));
		assertEquals("Process: 4", text(R.id.NumOfProcesses));
		assertEquals("Free Mem: 49.6 MB", text(R.id.FreeMemoryText));
		int[] skin = FreeMemoryRecover.getSkinColors(0);
		assertEquals(skin[2], ((ColorDrawable) activity.findViewById(R.id.AppNameLayout).getBackground()).getColor());
		assertEquals(skin[1], ((TextView) activity.findViewById(R.id.CommentText1)).getCurrentTextColor());
		ViewGroup ads = activity.findViewById(R.id.AdLayout);
		assertEquals(2, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof com.google.ads.AdView);
	}

	/**
	 * Rows come out by ascending importance, 100, 130, 200, 300, 400; the app's own row matches a
	 * non-zero MB figure because setUp gave it this process's real pid.
	 */
	@Test
	public void listShowsEachProcessSortedByImportanceWithItsMemory() throws Exception {
		List<RunningAppProcessInfo> procs = typical();
		procs.add(proc("com.example.news", 1004, 130, "com.example.news"));
		start(procs);
		assertEquals(Arrays.asList("com.garnora.free_memory_recover|Free Memory Recover|F", "com.example.news|News|P",
				"com.example.game|Game|V", "com.example.music|Music|S", "com.example.mail|Mail, Sync|B"), rows());
		ListView list = activity.findViewById(R.id.ProcListView);
		View own = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) own.findViewById(R.id.ItemMem)).getText().toString().matches("[1-9][0-9.]* MB"));
	}

	/** Changes the system's running processes, as the system would, while the app's workers run. */
	private void system(Consumer<List<RunningAppProcessInfo>> change) {
		((ShadowSystemActivityManager) shadowOf(manager)).changeProcesses(change);
	}

	/**
	 * A new process at importance 500 shows as E after the next refresh; dropping pid 1002 removes
	 * the row that carried both mail and sync.
	 */
	@Test
	public void refreshAddsNewProcessesAndDropsGoneOnes() throws Exception {
		start(typical());
		system(procs -> procs.add(proc("com.example.news", 1004, 500, "com.example.news")));
		run(6000);
		assertTrue(rows().contains("com.example.news|News|E"));
		system(procs -> procs.removeIf(p -> p.pid == 1002));
		run(6000);
		assertEquals(Arrays.asList("com.garnora.free_memory_recover|Free Memory Recover|F", "com.example.game|Game|V",
				"com.example.music|Music|S", "com.example.news|News|E"), rows());
	}

	/**
	 * Music moves to importance 400 with no refresh in between; menu item 1 rebuilds the list, so
	 * music now shows B and lands at index 3.
	 */
	@Test
	public void updateMenuRebuildsTheList() throws Exception {
		List<RunningAppProcessInfo> procs = typical();
		start(procs);
		procs.get(1).importance = 400;
		shadowOf(activity).clickMenuItem(1);
		run(1000);
		assertEquals("com.example.music|Music|B", rows().get(3));
	}

	/**
	 * A touch down on the list holds the refresh: after 8 s the added process is still absent.
	 * After the touch up, the next refresh lists five rows.
	 */
	@Test
	public void scrollingHoldsTheRefreshUntilItEnds() throws Exception {
		start(typical());
		ListView list = activity.findViewById(R.id.ProcListView);
		list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		system(procs -> procs.add(proc("com.example.news", 1004, 500, "com.example.news")));
		run(8000);
		assertEquals(4, rows().size());
		list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		run(8000);
		assertEquals(5, rows().size());
	}

	/**
	 * Six processes: the four of typical() plus news at 400 and sync at 500.
	 */
	private List<RunningAppProcessInfo> withBackground() {
		List<RunningAppProcessInfo> procs = typical();
		procs.add(proc("com.example.news", 1004, 400, "com.example.news"));
		procs.add(proc("com.example.sync", 1005, 500, "com.example.sync"));
		return procs;
	}

	/**
	 * Dropping every process above 200 removes music, mail, news and sync, leaving the app itself
	 * and game, hence "Process: 2" after the next refresh. This default clean type shows the
	 * autodetect toast and stores "1" as the clean type; pressing the button again, now End,
	 * finishes and kills the app's own process.
	 */
	@Test
	public void cleanTakesMemoryUntilBackgroundGoesThenEndExits() throws Exception {
		start(withBackground());
		memory(1310720, 262144);
		Dialog progress = cleanUntil(p -> p.importance > 200);
		assertTrue(ShadowDialog.getShownDialogs().contains(progress));
		assertFalse(progress.isShowing());
		TextView message = progress.findViewById(R.id.ProgressMessage);
		assertEquals(context.getString(R.string.cleaning), message.getText().toString());
		assertEquals(FreeMemoryRecover.getSkinColors(0)[15], message.getCurrentTextColor());
		assertEquals(context.getString(R.string.msg_autodetect), ShadowToast.getTextOfLatestToast());
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context)
				.getString(context.getString(R.string.pref_key_cleantype), ""));
		run(500);
		assertEquals("Process: 2", text(R.id.NumOfProcesses));
		activity.findViewById(R.id.CleanButton).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Stopping the activity while freedTotal is above zero must bring it back to zero; after the
	 * restart the button reads Clean again and a full pass still completes.
	 */
	@Test
	public void leavingDuringACleanCancelsItAndTheNextCleanRuns() throws Exception {
		start(withBackground());
		memory(1310720, 262144);
		Button clean = activity.findViewById(R.id.CleanButton);
		clean.performClick();
		waitFor(() -> freedTotal() > 0);
		controller.pause().stop();
		waitFor(() -> freedTotal() == 0);
		run(500);
		controller.restart().start().resume();
		assertFalse(activity.isFinishing());
		assertEquals(context.getString(R.string.clean), clean.getText().toString());
		cleanUntil(p -> p.importance > 200);
	}

	/**
	 * Back finishes the activity, stops refreshing, kills the app's own process and hides the
	 * first banner.
	 */
	@Test
	public void backExitsTheApp() throws Exception {
		start(typical());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertFalse(activity.refreshAllowed);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ViewGroup ads = activity.findViewById(R.id.AdLayout);
		assertEquals(View.GONE, ads.getChildAt(0).getVisibility());
	}

	/**
	 * In the sorted typical() list index 2 is music, so the title shows its name, label,
	 * importance word and pid 1001; the one item closes the dialog.
	 */
	@Test
	public void tappingARowShowsItsDetailsAndCancelCloses() throws Exception {
		start(typical());
		ListView list = activity.findViewById(R.id.ProcListView);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View title = shadowOf(dialog).getCustomTitleView();
		assertEquals("com.example.music", ((TextView) title.findViewById(R.id.TitleProcessName)).getText().toString());
		assertEquals("Music", ((TextView) title.findViewById(R.id.TitlePackageName)).getText().toString());
		assertEquals(context.getString(R.string.title_memory_rss), ((TextView) title.findViewById(R.id.TitleMemoryString)).getText().toString());
		assertEquals(": Service", ((TextView) title.findViewById(R.id.TitleImp)).getText().toString());
		assertEquals(": 1001", ((TextView) title.findViewById(R.id.TitleOther)).getText().toString());
		assertEquals(1, shadowOf(dialog).getItems().length);
		shadowOf(dialog).clickOnItem(0);
		assertFalse(dialog.isShowing());
	}

	/**
	 * Presses Clean, waits until the pass holds memory, lets the system drop the given processes
	 * and waits for the end; returns the progress dialog.
	 */
	private Dialog cleanUntil(Predicate<RunningAppProcessInfo> dropped) throws InterruptedException {
		// The progress dialog is taken right after the click, while it is the latest one shown.
		Button clean = activity.findViewById(R.id.CleanButton);
		clean.performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Processes are dropped only once the pass holds memory, so the pass sees them present at
		// its start.
		waitFor(() -> freedTotal() > 0);
		system(procs -> procs.removeIf(dropped));
		// The worker posts message 1 (End) before it dismisses the progress dialog: wait for both.
		for (int i = 0; i < 100 && (!clean.getText().toString().equals(context.getString(R.string.end))
				|| progress.isShowing()); i++)
			run(100);
		// Up to 100 rounds of 100 ms, 10 s of app time, are allowed before these checks run.
		assertEquals(context.getString(R.string.end), clean.getText().toString());
		assertEquals(0, freedTotal());
		return progress;
	}

	/**
	 * The clean type is stored before launch so the activity reads "2" at start.
	 */
	@Test
	public void cleanTypeTwoEndsWhenThreeOrFewerRemainAtVisibleOrBelow() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.pref_key_cleantype), "2").commit();
		start(withBackground());
		memory(1310720, 262144);
		// Clears earlier toasts, so the final count covers only this clean pass.
		ShadowToast.reset();
		// Only news and sync are dropped, so the app, game, music and mail remain, giving
		// "Process: 4", and no toast is shown for this clean type.
		cleanUntil(p -> p.pid == 1004 || p.pid == 1005);
		run(500);
		assertEquals("Process: 4", text(R.id.NumOfProcesses));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/**
	 * The static flag is set before launch and restored in finally, since statics outlive the
	 * activity and would disable cleaning in later tests.
	 */
	@Test
	public void cleaningIsDisabledWhereTotalMemoryCannotBeRead() throws Exception {
		// The native reading of total memory gave 0 at the first start of the process.
		ReflectionHelpers.setStaticField(FreeMemoryRecover.class, "cleanDisabled", true);
		try {
			start(typical());
			Button clean = activity.findViewById(R.id.CleanButton);
			assertEquals(context.getString(R.string.err_disable_clean1), ShadowToast.getTextOfLatestToast());
			assertFalse(clean.isEnabled());
			// The disabled button's background is this fixed colour, not one taken from the skin.
			assertEquals(0xff808080, ((ColorDrawable) clean.getBackground()).getColor());
		} finally {
			ReflectionHelpers.setStaticField(FreeMemoryRecover.class, "cleanDisabled", false);
		}
	}

	/**
	 * Menu item 2 starts the settings screen; the main screen is stopped first, as it would be
	 * when another activity covers it.
	 */
	@Test
	public void settingsChangeSkinSortAndOneLineLabelsOnReturn() throws Exception {
		start(typical());
		shadowOf(activity).clickMenuItem(2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		controller.pause().stop();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		SettingsActivity screen = settings.get();
		ListPreference skin = (ListPreference) screen.findPreference(context.getString(R.string.pref_key_skin));
		ListPreference sort = (ListPreference) screen.findPreference(context.getString(R.string.pref_key_sort));
		ListPreference type = (ListPreference) screen.findPreference(context.getString(R.string.pref_key_cleantype));
		// The settings offer 10 skins, 4 sort orders and 3 clean types.
		assertEquals(Arrays.asList(10, 4, 3), Arrays.asList(skin.getEntryValues().length,
				sort.getEntryValues().length, type.getEntryValues().length));
		assertNotNull(screen.findPreference(context.getString(R.string.pref_key_checkbox_livewallpaper)));
		skin.setValue("3");
		sort.setValue("2");
		((CheckBoxPreference) screen.findPreference(context.getString(R.string.pref_key_checkbox_proclist_one))).setChecked(true);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		// Restarting the main screen reloads the preferences: the root background takes skin 3's
		// colour 0, rows follow sort 2, and mail's row shows only its first label.
		controller.restart().start().resume();
		run(1500);
		assertEquals(FreeMemoryRecover.getSkinColors(3)[0],
				((ColorDrawable) activity.findViewById(R.id.RootLayout).getBackground()).getColor());
		assertEquals(Arrays.asList("com.garnora.free_memory_recover|Free Memory Recover|F", "com.example.game|Game|V",
				"com.example.mail|Mail|B", "com.example.music|Music|S"), rows());
	}

	@Test
	public void aboutShowsItsTextsInTheSkinColoursInBothOrientations() throws Exception {
		start(typical());
		// Skin 6 is committed before About opens, so About reads it at creation.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.pref_key_skin), "6").commit();
		shadowOf(activity).clickMenuItem(3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		About about = Robolectric.buildActivity(About.class, intent).setup().get();
		TextView title = about.findViewById(R.id.AppTitleTextView);
		assertEquals(context.getString(R.string.app_name), title.getText().toString());
		// About's title uses skin colour 3 and its layout background skin colour 0.
		assertEquals(FreeMemoryRecover.getSkinColors(6)[3], title.getCurrentTextColor());
		assertEquals(FreeMemoryRecover.getSkinColors(6)[0],
				((ColorDrawable) about.findViewById(R.id.AboutLayout).getBackground()).getColor());
		assertNotNull(((ImageView) about.findViewById(R.id.AboutImageView)).getDrawable());
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) about.findViewById(R.id.ImgTextLayout)).getOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		// A second About built after the qualifier change gets the landscape layout, where the
		// image and text sit side by side.
		About landscape = Robolectric.buildActivity(About.class, intent).setup().get();
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) landscape.findViewById(R.id.ImgTextLayout)).getOrientation());
		landscape.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(landscape.isFinishing());
		// Back on About finishes it with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(landscape).getResultCode());
	}

	@Test
	public void rotationMovesButtonsAndAdBarAndBack() throws Exception {
		start(typical());
		View buttons = activity.findViewById(R.id.ButtonLayout);
		View ads = activity.findViewById(R.id.AdLayout);
		LinearLayout background = activity.findViewById(R.id.BackgroundLayout);
		// In landscape the button block moves into the title bar, the ad bar moves up to the root
		// layout and the background lays out horizontally.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(context.getResources().getConfiguration()));
		assertEquals(activity.findViewById(R.id.TitleLayout), buttons.getParent());
		assertEquals(activity.findViewById(R.id.RootLayout), ads.getParent());
		assertEquals(LinearLayout.HORIZONTAL, background.getOrientation());
		run(500);
		Button clean = activity.findViewById(R.id.CleanButton);
		// After layout time passes, the Clean button is at least one text line high in landscape.
		assertTrue(clean.getHeight() >= clean.getLineHeight());
		RuntimeEnvironment.setQualifiers("+port");
		// Back in portrait the buttons return as the background's second child and the ad bar
		// returns to the background.
		controller.configurationChange(new Configuration(context.getResources().getConfiguration()));
		assertEquals(buttons, background.getChildAt(1));
		assertEquals(background, ads.getParent());
		assertEquals(LinearLayout.VERTICAL, background.getOrientation());
	}

	/**
	 * The first banner is hidden first, so becoming visible again after the restart shows the
	 * other banner's failure handed the space back.
	 */
	@Test
	public void aFailedBannerGivesWayToTheOther() throws Exception {
		start(typical());
		ViewGroup ads = activity.findViewById(R.id.AdLayout);
		View adView = ads.getChildAt(0);
		adView.setVisibility(View.GONE);
		// Coming back asks the other banner for an ad; with no ad network it fails.
		controller.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, adView.getVisibility());
	}
}
