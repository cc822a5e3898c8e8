/*
 * Lists running processes with their memory use and runs a memory-recovery pass from one button.
 * onCreate builds the screen, ad views, native-memory bookkeeping and the static sharedState, and
 * onResume applies the chosen skin row and sort mode. The clean button stops the refresh and icon
 * workers, recomputes the limits in sharedState, shows a progress dialog and starts cleanTask on a
 * new thread. The cleaning methods hold memory through the native allocator until ActivityManager
 * reports enough processes gone or a memory bound is reached, then releaseAllAllocations frees
 * everything. Worker threads report back through cleanHandler messages, and cleanLock allows one
 * holder at a time.
 */
package com.garnora.free_memory_recover;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnora.common.PreferenceHelper;
import com.garnora.common.SingleToast;
import com.google.ads.AdView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import mediba.ad.sdk.android.openx.MasAdView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FreeMemoryRecover extends Activity implements DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener, DialogInterface.OnKeyListener, View.OnClickListener,
		Animation.AnimationListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		com.google.ads.b {

	/**
	 * Created once per process in onCreate with two 10-slot arrays and filled by initMemoryLimits.
	 * Because it is static, a recreated activity reuses the limits already computed.
	 */
	private static SharedState sharedState;
	/**
	 * Row of skinColors in use. The value -1 set in onCreate makes onResume treat the skin as
	 * changed and repaint every view.
	 */
	private static int skinIndex;
	private static int skinCount;
	/**
	 * Ten skins with 16 ARGB colors each, read by column: 0 backgrounds, 1 comment text, 2
	 * app-name band, 3 app-name text, 4 and 5 clean button, 6 list and dialog title background, 7
	 * count and free-memory text, 9 to 13 list and dialog text, 14 and 15 progress box and
	 * message.
	 */
	private static final int[][] skinColors = new int[][] {
			{ -1, -13408564, -16764007, -1, -26368, -1, -1, -13408564, -1, -13342510, -13408564, -14000702,
					-13079598, -1, -16764007, -1 },
			{ -16777216, -1, -1, -16777216, -1, -16777216, -16777216, -1, -16777216, -1, -1, -1, -1, -16777216,
					-16777216, -1 },
			{ -1, -6839888, -12030572, -1, -13020043, -2695198, -1, -13020043, -1, -7892578, -6839888, -7892578,
					-7892578, -1, -12030572, -1 },
			{ -1, -32768, -13312, -32768, -2085330, -1, -1, -7955713, -1, -1131776, -32768, -6723836, -10436608, -1,
					-32768, -1 },
			{ -1, -2971905, -32577, -11823, -3020545, -5850369, -1, -28465, -1, -28465, -7955745, -5608984, -4370,
					-32577, -6903057, -1 },
			{ -131587, -4144960, -15912, -1, -3550737, -1, -131587, -2971905, -1, -1068680, -5197648, -24216,
					-2971905, -1, -3550737, -1 },
			{ -2162750, -16751104, -16751104, -1, -3892911, -8104448, -2162750, -16751104, -2162750, -16751104,
					-15632623, -6724096, -4268126, -16751104, -16751104, -1 },
			{ -532308, -6724096, -8577270, -532308, -6750208, -532308, -5964, -8577270, -1584996, -8577270,
					-6724096, -8577270, -8577270, -1584996, -8577270, -1584996 },
			{ -1, -16777216, -5111808, -1, -13312, -16777216, -1, -16777216, -1, -16777216, -10461088, -16777216,
					-16777216, -1, -16777216, -1 },
			{ -3407872, -1, -1, -13312, -13312, -16777216, -1, -1, -1, -16777216, -13619152, -16777216, -16777216,
					-1, -3407872, -1 } };
	/**
	 * Set before the settings or about screen opens so that onStop does not exit the app while it
	 * is covered.
	 */
	private static boolean settingsOpened = false;
	/**
	 * When true, the button exits the app, shows the end label, and the item dialog may offer a
	 * kill choice.
	 */
	static boolean canKill = false;
	static boolean skinChanged = false;
	/**
	 * Set only when initMemoryLimits fails on first creation; onCreate then disables the clean
	 * button for the rest of the process.
	 */
	private static boolean cleanDisabled = false;
	/**
	 * Cleared in onCreate when the AUID read back from the layout's ad view differs from the
	 * expected string; a clean started afterwards sets adMismatch.
	 */
	private static boolean adIdValid = true;
	static boolean debuggable = false;
	static boolean showDebugInfo = false;
	static boolean adMismatch = false;
	// Handle and size exchanged with the native allocator
	private static int blockHandle;
	/**
	 * freeUntilThreshold and releaseAllAllocations also write both fields before each freeBlock
	 * call, so they end up holding the last block touched.
	 */
	private static int blockSize;
	/**
	 * Parsed from the Build.VERSION.SDK string and compared with Build.VERSION_CODES throughout to
	 * choose API-dependent paths.
	 */
	int sdkLevel;
	private PackageManager packageManager;
	ActivityManager activityManager;
	/**
	 * One permit, taken with tryLock or waitAndTryLock and returned with unlock or releaseLock; a
	 * second taker gets false instead of blocking.
	 */
	private Semaphore cleanLock;
	PreferenceHelper prefs;
	private DisplayMetrics displayMetrics;
	/**
	 * The four screen sizes are filled in onCreate from the current orientation, with the other
	 * orientation's values made by swapping width and height.
	 */
	private int screenWidthPortrait;
	private int screenHeightPortrait;
	private int screenWidthLandscape;
	private int screenHeightLandscape;
	/**
	 * Zero means not yet measured; updateListHeight computes both list heights and
	 * buttonBottomPadding on its first call with a visible, non-empty list.
	 */
	private int listHeightPortrait;
	private int listHeightLandscape;
	private int buttonBottomPadding;
	private LinearLayout rootLayout;
	private LinearLayout backgroundLayout;
	private LinearLayout titleLayout;
	LinearLayout listLayout;
	private LinearLayout appNameLayout;
	private LinearLayout commentLayout;
	/**
	 * True from a fling until the list goes idle.
	 */
	boolean listScrolling;
	/**
	 * Range 0 to 3 after onResume. Zero leaves the list in arrival order, since resortProcesses
	 * skips sorting.
	 */
	int sortMode;
	/**
	 * Zero means no rows have been shown; onResume then keeps the list hidden and the end of the
	 * button slide-in posts message 3.
	 */
	int listCount;
	private int dialogMode;
	int iconSize;
	/**
	 * Carries the process list and memory info from startRefresh to the refresh thread;
	 * clearRefreshState empties it.
	 */
	RunningProcessInfo refreshTask;
	List processList;
	ArrayList<ProcessEntry> processes;
	ArrayList<ProcessEntry> removedProcesses;
	private ProcessListAdapter processAdapter;
	private PaintDrawable selectorDrawable;
	private String selectedPackage;
	/**
	 * Matched to processes by index; applySnapshots copies entry i onto process i.
	 */
	ArrayList<MemorySample> snapshots;
	private ProcessComparator processComparator;
	boolean cleanRunning;
	/**
	 * Volatile because the cleaning loops read it on the worker thread while requestStop sets it
	 * from onStop on the UI thread.
	 */
	volatile boolean cleanCancelled;
	/**
	 * The value 2 marks cleaning as disabled, so onResume keeps the grey button style instead of
	 * the skin colors.
	 */
	private int cleanState;
	/**
	 * One shared MemoryInfo refilled by every getMemoryInfo call in the cleaning loops and in exit
	 * handling.
	 */
	ActivityManager.MemoryInfo memoryInfo;
	/**
	 * Parallel to allocatedSizes: entry i in both lists describes the same allocated block, so
	 * every add, remove and clear must touch both lists.
	 */
	private ArrayList allocatedHandles;
	private ArrayList allocatedSizes;
	/**
	 * Total bytes currently held through trackFreedMemory. The squeeze methods reuse it as a
	 * countdown that starts at available memory.
	 */
	private int freedTotal;
	/**
	 * Set by the clean button when WallpaperManager reports a wallpaper with a package name;
	 * exitApp then checks whether that package still runs.
	 */
	private boolean liveWallpaperActive;
	private String wallpaperPackage;
	private LinearLayout buttonLayout;
	private TextView appNameView;
	private TextView commentView;
	TextView processCountView;
	TextView freeMemoryView;
	private Button cleanButton;
	private ListViewEx procListView;
	private LinearLayout adLayout;
	private AdView adView;
	private MasAdView masAdView;
	private com.google.ads.c adRequest;
	private AlertDialog itemDialog;
	private TranslateAnimation buttonShakeAnim;
	private TranslateAnimation listSlideInAnim;
	private TranslateAnimation appNameSlideInAnim;
	private TranslateAnimation commentSlideInAnim;
	private TranslateAnimation layoutSlideInAnim;
	private TranslateAnimation layoutSlideOutAnim;
	Thread refreshThread;
	Thread listThread;
	private Dialog progressDialog;
	private boolean itemDialogOpen;
	boolean listReady;
	boolean refreshAllowed;
	/**
	 * True shows memory through formatKb from page counts; false shows it through formatPss from
	 * Debug.MemoryInfo.
	 */
	boolean useRss;
	private boolean useKbFormat;
	/**
	 * Also picks the dialog subtitle: joined app labels when true, the entry description when
	 * false.
	 */
	boolean oneProcPerLine;
	boolean fastRefresh;
	/**
	 * Named constants for list indexes, dialog modes and text sizes; the dialog-mode values are
	 * matched in the dialog onClick switch.
	 */
	private final int zeroIndex = 0;
	private final int oneIndex = 1;
	private final int dialogCancelOnly = 0;
	private final int dialogKillCancel = 1;
	private final int appNameTextSizePortrait = 25;
	private final int appNameTextSizeLandscape = 20;
	/**
	 * The importance level that the process counts and dialog labels treat as perceptible, between
	 * foreground (100) and visible (200).
	 */
	private final int importancePerceptible = 130;
	private final String tagAndroid = "Android";
	private final String tagGame = "Game";
	private final String tagSports = "Sports";
	/**
	 * Delays and timeouts in milliseconds: 5000 bounds the worker joins in exitApp and delays
	 * message 3, 1000 bounds those in waitAndTryLock, and 200 is the list slide duration and the
	 * message 5 delay.
	 */
	private final int timeoutLong = 5000;
	private final int delayShort = 1000;
	private final int timeoutLongAlt = 5000;
	private final int delayTiny = 200;
	private final String adSlotId = "YOUR_ADMOB_PUBLISHER_ID";
	private final String adAuid = "YOUR_MEDIBA_AUID";
	/**
	 * Each task is built with this activity during field initialisation, before onCreate runs.
	 */
	Runnable listTask = new ProcessIconLoader(this);
	Runnable updateTask = new ProcessListUpdater(this);
	private Runnable cleanTask = new CleanupTask(this);
	Handler cleanHandler = new RecoverHandler(this);

	static {
		// Loading the library in the static initialiser makes every native method callable before
		// any instance exists.
		System.loadLibrary("native_freememoryrecover");
		blockHandle = 0;
		blockSize = 0;
	}

	/**
	 * Clearing listReady along with both lists makes the next refresh rebuild the rows from
	 * scratch.
	 */
	final void resetList() {
		listCount = 0;
		listReady = false;
		processes.clear();
		removedProcesses.clear();
	}

	private static native void freeAllBlocks();

	private static native int allocateBlockFromFields();

	private static native int allocateBlock(int size);

	private static native void freeBlock(int handle);

	private static native void touchBlocks();

	static native boolean readRss(int count, int[] pids, int[] rss);

	/**
	 * The returned value is used as the number of filled slots in both arrays, read from index 0
	 * upward.
	 */
	private static native int readMemoryLimits(int maxCount, int[] importances, int[] pageCounts);

	private static native int A7();

	static native boolean readProcessStats(int count, int[] pids, int[] flags, long[] memorySizes);

	private static native int readTotalMemoryKb();

	/**
	 * Frees blocks newest first. It first drops one block unconditionally when at least two are
	 * held, then keeps freeing while available memory is below threshold plus 512 bytes and the
	 * bytes freed in the loop stay under that same bound. The loop ends early when no blocks
	 * remain.
	 */
	private void freeUntilThreshold() {
		int count = allocatedSizes.size();
		if (count >= 2) {
			blockHandle = (Integer) allocatedHandles.get(count - 1);
			blockSize = (Integer) allocatedSizes.get(count - 1);
			freeBlock(blockHandle);
			allocatedHandles.remove(count - 1);
			allocatedSizes.remove(count - 1);
			freedTotal -= blockSize;
		}
		activityManager.getMemoryInfo(memoryInfo);
		// Example: threshold 67108864 gives a target of 67109376, so freeing continues while
		// availMem is below that.
		long target = memoryInfo.threshold + 512L;
		int freed = 0;
		while (memoryInfo.availMem < target && freed < target) {
			count = allocatedSizes.size();
			if (count <= 0)
				break;
			blockHandle = (Integer) allocatedHandles.get(count - 1);
			blockSize = (Integer) allocatedSizes.get(count - 1);
			freeBlock(blockHandle);
			allocatedHandles.remove(count - 1);
			allocatedSizes.remove(count - 1);
			freedTotal -= blockSize;
			freed += blockSize;
			// Memory is re-read after each free so the loop condition sees the effect of the block
			// just returned.
			activityManager.getMemoryInfo(memoryInfo);
		}
	}

	/**
	 * Passes every recorded handle to freeBlock, then empties both lists together and resets
	 * freedTotal so the next pass starts from zero.
	 */
	private void releaseAllAllocations() {
		int count = allocatedSizes.size();
		for (int i = 0; i < count; i++) {
			blockHandle = (Integer) allocatedHandles.get(i);
			blockSize = (Integer) allocatedSizes.get(i);
			freeBlock(blockHandle);
		}
		allocatedHandles.clear();
		allocatedSizes.clear();
		freedTotal = 0;
		// A second collection after runFinalization reclaims objects whose finalizers have just
		// run.
		System.gc();
		System.runFinalization();
		System.gc();
	}

	/**
	 * Invalidating the list view as well redraws rows whose colors changed without any change in
	 * the data.
	 */
	final void notifyListChanged() {
		processAdapter.notifyDataSetChanged();
		procListView.invalidate();
	}

	final void updateEndButton() {
		String end = getString(R.string.end);
		cleanButton.setText(end);
	}

	/**
	 * Returns null when the package is unknown or the icon bitmap cannot be allocated. Otherwise
	 * the icon is drawn scaled into a new iconSize square ARGB_4444 bitmap with anti-aliasing
	 * turned on for bitmap icons.
	 */
	Drawable loadAppIcon(String pkgName) {
		BitmapDrawable outDrawable = null;
		Drawable srcDrawable;
		try {
			srcDrawable = packageManager.getApplicationIcon(pkgName);
		} catch (PackageManager.NameNotFoundException e) {
			return outDrawable;
		}
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444);
		} catch (OutOfMemoryError e) {
			// After an OutOfMemoryError the heap is collected so the caller's next allocation has
			// a chance.
			System.gc();
			System.runFinalization();
			System.gc();
			return outDrawable;
		}
		Canvas canvas = new Canvas(bitmap);
		if (srcDrawable instanceof BitmapDrawable)
			((BitmapDrawable) srcDrawable).setAntiAlias(true);
		srcDrawable.setBounds(0, 0, iconSize, iconSize);
		srcDrawable.draw(canvas);
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Inflates the progress layout and gives it a rounded box read from the shape drawable's XML,
	 * colored from skin columns 14 and 15. A parse failure is ignored and leaves the box as a
	 * plain default GradientDrawable.
	 */
	private View createProgressView(CharSequence msg) {
		RelativeLayout rl = (RelativeLayout) ((LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progressdlg, null, false);

		LinearLayout background = (LinearLayout) rl.findViewById(R.id.progLinearLayout);
		GradientDrawable shape = new GradientDrawable();
		try {
			XmlPullParser parser = getResources().getXml(R.drawable.shape);
			// skip to the root element of the shape
			int type = parser.next();
			while (type != XmlPullParser.START_TAG)
				type = parser.next();
			// The attribute set wraps the same parser, so it reflects the start tag found by the
			// loop above.
			AttributeSet attributes = Xml.asAttributeSet(parser);
			shape.inflate(getResources(), parser, attributes);
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		shape.setColor(skinColors[skinIndex][14]);
		background.setBackgroundDrawable(shape);

		TextView message = (TextView) rl.findViewById(R.id.ProgressMessage);
		message.setTextColor(skinColors[skinIndex][15]);
		message.setText(msg);
		return rl;
	}

	/**
	 * Sums the three PSS figures, which are in KB. Example: a sum of 15360 gives "15.0 MB", or
	 * "15360 KB" with useKbFormat. A null argument or a zero sum gives "0.0 MB".
	 */
	String formatPss(Debug.MemoryInfo memory) {
		String text = "0.0 MB";
		if (memory != null) {
			float pss = memory.dalvikPss + memory.nativePss + memory.otherPss;
			if (pss != 0)
				if (useKbFormat)
					text = String.format("%.0f KB", pss);
				else
					text = String.format("%.1f MB", pss / 1024);
		}
		return text;
	}

	/**
	 * Joins the labels of the first count packages with ", ". Packages that are not installed and
	 * null labels are skipped, so two found labels give "Mail, Maps" and none gives "".
	 */
	String joinAppLabels(String[] pkgs, int count) {
		String label = "";
		for (int i = zeroIndex; i < count; i++) {
			ApplicationInfo dbAppInfo;
			try {
				dbAppInfo = packageManager.getApplicationInfo(pkgs[i], PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
			CharSequence cs = packageManager.getApplicationLabel(dbAppInfo);
			if (cs != null) {
				if (label.length() != zeroIndex)
					label += ", " + cs.toString();
				else
					label = cs.toString();
			}
		}
		return label;
	}

	/**
	 * Landscape, or any orientation other than portrait or square, moves the ad strip to the root
	 * layout and the button row into the title, laying the rest out side by side. Portrait moves
	 * them back, with the button row at index 1, and stacks them vertically. Example padding: 20
	 * dp at scaledDensity 1.5 is (int) 30.5, which is 30 px.
	 */
	private void applyOrientationLayout(Configuration config) {
		if ((config.orientation != Configuration.ORIENTATION_PORTRAIT)
				&& (config.orientation != Configuration.ORIENTATION_SQUARE)) {
			appNameView.setTextSize(appNameTextSizeLandscape);
			int px = (int) (20 * displayMetrics.scaledDensity + 0.5);
			int bpx = (int) (8 * displayMetrics.scaledDensity + 0.5);
			buttonLayout.setPadding(zeroIndex, px, zeroIndex, bpx);
			backgroundLayout.removeView(adLayout);
			rootLayout.addView(adLayout);
			backgroundLayout.removeView(buttonLayout);
			titleLayout.addView(buttonLayout);
			backgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Recomputing the list height is needed after each move, since the space left for the
			// list changes with the layout.
			updateListHeight();
		} else {
			appNameView.setTextSize(appNameTextSizePortrait);
			int px = (int) (14 * displayMetrics.scaledDensity + 0.5);
			int bpx = (int) (8 * displayMetrics.scaledDensity + 0.5);
			buttonLayout.setPadding(zeroIndex, px, zeroIndex, bpx);
			rootLayout.removeView(adLayout);
			backgroundLayout.addView(adLayout);
			titleLayout.removeView(buttonLayout);
			backgroundLayout.addView(buttonLayout, oneIndex);
			backgroundLayout.setOrientation(LinearLayout.VERTICAL);
			updateListHeight();
		}
	}

	/**
	 * Copies importance and formatted memory from the first count snapshots onto the process at
	 * the same index, skipping unavailable snapshots. Both lists must hold at least count entries.
	 * With refreshAll, touched entries are marked updated, and afterwards every unmarked entry
	 * moves to removedProcesses while the marks are cleared for the next pass.
	 */
	void applySnapshots(int count, boolean refreshAll) {
		if (!refreshAll) {
			if (useRss) {
				for (int i = 0; i < count; i++) {
					MemorySample snapshot = (MemorySample) snapshots.get(i);
					if (snapshot.available) {
						ProcessEntry item = (ProcessEntry) processes.get(i);
						item.importance = snapshot.importance;
						item.memoryText = formatKb(snapshot.rss);
						item.updated = false;
					}
				}
			} else {
				for (int i = 0; i < count; i++) {
					MemorySample snapshot = (MemorySample) snapshots.get(i);
					if (snapshot.available) {
						ProcessEntry item = (ProcessEntry) processes.get(i);
						item.importance = snapshot.importance;
						item.memoryText = formatPss(snapshot.memoryInfo);
						item.updated = false;
					}
				}
			}
		} else {
			if (useRss) {
				for (int i = 0; i < count; i++) {
					MemorySample snapshot = (MemorySample) snapshots.get(i);
					if (snapshot.available) {
						ProcessEntry item = (ProcessEntry) processes.get(i);
						item.importance = snapshot.importance;
						item.memoryText = formatKb(snapshot.rss);
						item.updated = true;
					}
				}
			} else {
				for (int i = 0; i < count; i++) {
					MemorySample snapshot = (MemorySample) snapshots.get(i);
					if (snapshot.available) {
						ProcessEntry item = (ProcessEntry) processes.get(i);
						item.importance = snapshot.importance;
						item.memoryText = formatPss(snapshot.memoryInfo);
						item.updated = true;
					}
				}
			}
			int size = processes.size();
			if (count != 0) {
				// move processes that were not updated to the removed list
				for (int i = 0; i < size; i++) {
					ProcessEntry item = (ProcessEntry) processes.get(i);
					if (!item.updated) {
						removedProcesses.add(item);
						processes.remove(i);
						i--;
						size--;
					} else {
						item.updated = false;
					}
				}
			} else {
				// With no snapshots, nothing is pruned and only the marks are reset.
				for (int i = 0; i < size; i++)
					((ProcessEntry) processes.get(i)).updated = false;
			}
		}
	}

	/**
	 * Does nothing while refreshAllowed is false, which stopWorkers and exitApp set before joining
	 * the workers.
	 */
	void startRefresh(List procList, ActivityManager.MemoryInfo info) {
		if (refreshAllowed) {
			refreshTask.processes = procList;
			refreshTask.memoryInfo = info;
			refreshThread = new Thread(updateTask);
			refreshThread.start();
		}
	}

	/**
	 * Acts only above API 4 and while adView exists. basic true calls a(adRequest) only if the
	 * view is already visible, and false makes it visible first.
	 */
	void showAdView(Boolean basic) {
		if (adView != null && sdkLevel > Build.VERSION_CODES.DONUT) {
			if (basic) {
				if (adView.getVisibility() == View.VISIBLE)
					adView.a(adRequest);
			} else {
				adView.setVisibility(View.VISIBLE);
				adView.a(adRequest);
			}
		}
	}

	/**
	 * The second ad view is started only when forceShow is true.
	 */
	void showAds(boolean forceShow) {
		showAdView(true);
		if (forceShow)
			showMasAd(true);
	}

	/**
	 * Returns the row array itself, not a copy.
	 */
	public static int[] getSkinColors(int index) {
		return skinColors[index];
	}

	/**
	 * Looks up getProcessMemoryInfo through reflection and returns its result only if it is a
	 * Debug.MemoryInfo array. Any lookup or call failure yields null.
	 */
	Debug.MemoryInfo[] queryProcessMemory(int[] pids) {
		Debug.MemoryInfo[] memory = null;
		Method method;
		try {
			method = activityManager.getClass().getMethod("getProcessMemoryInfo", new Class[] { int[].class });
			method.setAccessible(true);
			Object out = method.invoke(activityManager, new Object[] { pids });
			if (out instanceof Debug.MemoryInfo[])
				memory = (Debug.MemoryInfo[]) out;
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}
		return memory;
	}

	public static int getSkinCount() {
		return skinCount;
	}

	/**
	 * Returns "" when the package is unknown or has no label.
	 */
	CharSequence getAppLabel(String pkgName) {
		CharSequence name = "";
		try {
			ApplicationInfo dbAppInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			name = packageManager.getApplicationLabel(dbAppInfo);
			if (name == null)
				name = "";
		} catch (PackageManager.NameNotFoundException e) {
		}
		return name;
	}

	/**
	 * basic true calls adView.a() only when the view is visible and adView.b() is true. basic
	 * false hides it, calls a() and drops the reference, so later show and hide calls skip it.
	 */
	void hideAdView(Boolean basic) {
		if (adView != null && sdkLevel > Build.VERSION_CODES.DONUT) {
			if (basic) {
				if (adView.getVisibility() == View.VISIBLE && adView.b())
					adView.a();
			} else {
				adView.setVisibility(View.GONE);
				adView.a();
				adView = null;
			}
		}
	}

	/**
	 * hideAdView is called in basic mode only; the second ad view is stopped only when forceHide
	 * is true.
	 */
	private void hideAds(boolean forceHide) {
		hideAdView(true);
		if (forceHide)
			hideMasAd(true);
	}

	/**
	 * memory is a page count, and times 4 gives KB. Example: 3000 pages is 12000 KB, shown as 11.7
	 * MB (11.71875 rounded). Zero yields "0.0 MB".
	 */
	String formatKb(int memory) {
		String text = "0.0 MB";
		if (memory != 0) {
			float kb = memory * 4;
			if (kb != 0)
				if (useKbFormat)
					text = String.format("%.0f KB", kb);
				else
					text = String.format("%.1f MB", kb / 1024);
		}
		return text;
	}

	/**
	 * basic true starts the view only if it is visible; false makes it visible and starts it.
	 */
	private void showMasAd(Boolean basic) {
		if (masAdView != null) {
			if (basic) {
				if (masAdView.getVisibility() == View.VISIBLE)
					masAdView.start();
			} else {
				masAdView.setVisibility(View.VISIBLE);
				masAdView.start();
			}
		}
	}

	/**
	 * Stops refreshes, waits up to 5 s for each worker, drops pending handler messages 3 and 5 to
	 * 10, then ends the activity and kills the process. When cancelLiveWallpaper is false above
	 * API 4 and the preference is on, it opens the live wallpaper chooser if the wallpaper package
	 * found earlier is no longer running at visible importance.
	 */
	private void exitApp(boolean cancelLiveWallpaper) {
		refreshAllowed = false;
		if (refreshThread != null) {
			try {
				refreshThread.join(timeoutLong);
			} catch (InterruptedException e) {
			}
		}
		if (listThread != null) {
			try {
				listThread.join(timeoutLong);
			} catch (InterruptedException e) {
			}
		}
		cleanHandler.removeMessages(10);
		cleanHandler.removeMessages(6);
		cleanHandler.removeMessages(7);
		cleanHandler.removeMessages(8);
		cleanHandler.removeMessages(9);
		cleanHandler.removeMessages(3);
		cleanHandler.removeMessages(5);
		if (!cancelLiveWallpaper && sdkLevel > Build.VERSION_CODES.DONUT) {
			if (liveWallpaperActive) {
				boolean liveWallpaperRunning = false;
				if (prefs.getBooleanPreference(R.string.pref_key_checkbox_livewallpaper)) {
					List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
					for (ActivityManager.RunningAppProcessInfo process : procList) {
						// Masking with 0xc8 and comparing with 200 matches 200, since 200 & 0xc8
						// is 200, while 100, 130, 300, 400 and 500 give 64, 128, 8, 128 and 192.
						if ((process.importance & 0xc8) == 200 && wallpaperPackage.equals(process.pkgList[0])) {
							liveWallpaperRunning = true;
							break;
						}
					}
					if (!liveWallpaperRunning) {
						String action = getLiveWallpaperAction();
						if (action.length() > 0) {
							Intent intent = new Intent();
							intent.setAction(action);
							startActivity(intent);
						}
					}
				}
			}
		}
		hideAdView(false);
		hideMasAd(false);
		finish();
		// Killing the process after finish also discards the static state, so the next launch
		// starts with fresh statics and native state.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * A zero result from allocateBlock records nothing, so freedTotal and both lists only grow on a
	 * nonzero handle.
	 */
	private void trackFreedMemory(int allocatedSize) {
		int handle = allocateBlock(allocatedSize);
		if (handle != 0) {
			allocatedHandles.add(handle);
			allocatedSizes.add(allocatedSize);
			freedTotal += allocatedSize;
		}
	}

	/**
	 * basic true stops the view only if it is visible. basic false also destroys it and drops the
	 * reference, so later ad calls skip it.
	 */
	private void hideMasAd(Boolean basic) {
		if (masAdView != null) {
			if (basic) {
				if (masAdView.getVisibility() == View.VISIBLE)
					masAdView.stop();
			} else {
				masAdView.setVisibility(View.GONE);
				masAdView.stop();
				masAdView.destroy();
				masAdView = null;
			}
		}
	}

	/**
	 * Fills sharedState from readMemoryLimits (at most 10 entries) and derives thresholdTarget and
	 * lowTarget in bytes. thresholdIndex picks the smallest importance between thresholdLevel and
	 * 16, stopping at an exact match. lowIndex picks the smallest positive one up to 16, stopping at
	 * 1. Returns false only on API 14 and up, when readTotalMemoryKb() >> 10 is zero.
	 */
	private boolean initMemoryLimits() {
		boolean initOk = false;
		sharedState.count = readMemoryLimits(10, sharedState.importances, sharedState.pageCounts);
		int thresholdLevel;
		// The importance level sought for the main target is 7 below API 14 and 9 from API 14 on.
		if (sdkLevel < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			thresholdLevel = 7;
		else
			thresholdLevel = 9;
		sharedState.thresholdIndex = -1;
		int threshold = 16;
		for (int i = 0; i < sharedState.count; i++) {
			if (sharedState.importances[i] >= thresholdLevel && sharedState.importances[i] <= threshold) {
				threshold = sharedState.importances[i];
				sharedState.thresholdIndex = i;
				if (threshold == thresholdLevel)
					break;
			}
		}
		sharedState.lowIndex = -1;
		int low = 16;
		for (int i = 0; i < sharedState.count; i++) {
			if (sharedState.importances[i] > 0 && sharedState.importances[i] <= low) {
				low = sharedState.importances[i];
				sharedState.lowIndex = i;
				if (low == 1)
					break;
			}
		}
		if (sdkLevel < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int index = sharedState.thresholdIndex;
			// Page counts times 4096 give bytes. Example: 6144 pages give 25165824.
			if (index != -1)
				sharedState.thresholdTarget = sharedState.pageCounts[index] << 12;
			else if (sdkLevel <= Build.VERSION_CODES.FROYO)
				sharedState.thresholdTarget = 20971520;
			else if (sdkLevel <= Build.VERSION_CODES.GINGERBREAD_MR1)
				sharedState.thresholdTarget = 29360128;
			else
				sharedState.thresholdTarget = 67108864;
			index = sharedState.lowIndex;
			if (index != -1)
				sharedState.lowTarget = sharedState.pageCounts[index] << 12;
			else if (sdkLevel <= Build.VERSION_CODES.FROYO)
				sharedState.lowTarget = 8388608;
			else if (sdkLevel <= Build.VERSION_CODES.GINGERBREAD_MR1)
				sharedState.lowTarget = 12582912;
			else
				sharedState.lowTarget = 41943040;
		} else {
			// The total in KB shifted right by 10 gives MB. A result of 1024 or more, meaning at
			// least 1 GB, selects the larger fallback targets.
			int memorySize = readTotalMemoryKb() >> 10;
			if (memorySize == 0)
				return initOk;
			int index = sharedState.thresholdIndex;
			if (index != -1)
				sharedState.thresholdTarget = sharedState.pageCounts[index] << 12;
			else if (memorySize >= 1024)
				sharedState.thresholdTarget = 268435456;
			else
				sharedState.thresholdTarget = 117440512;
			index = sharedState.lowIndex;
			if (index != -1)
				sharedState.lowTarget = sharedState.pageCounts[index] << 12;
			else if (memorySize >= 1024)
				sharedState.lowTarget = 167772160;
			else
				sharedState.lowTarget = 50331648;
		}
		return true;
	}

	/**
	 * The fixed grey colors override the skin; onResume reapplies them while cleanState is 2.
	 */
	private void setDisabledButtonStyle() {
		cleanButton.setBackgroundColor(0xff808080);
		cleanButton.setTextColor(0xff606060);
	}

	/**
	 * Fully transparent square of iconSize, so rows without a real icon still take the same width.
	 */
	Drawable createEmptyIcon() {
		Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444);
		new Canvas(bitmap).drawColor(0);
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Sizes the list to the space left under the title and button rows, but only while the list is
	 * visible and non-empty. The first call measures both orientations and caches them. Example at
	 * scaledDensity 1.5 on 480 by 854 portrait, with title 100, status 38 and buttons 80: bottom
	 * is 75, portrait height 854 - 293 = 561, landscape 480 - 113 = 367, and button padding 480 -
	 * 293 = 187.
	 */
	final void updateListHeight() {
		if (listLayout.getVisibility() == LinearLayout.VISIBLE) {
			if (listCount != 0) {
				int bottomHeight = (int) (50 * displayMetrics.scaledDensity);
				Configuration config = getResources().getConfiguration();
				int listHeight;
				if ((config.orientation == Configuration.ORIENTATION_PORTRAIT)
						|| (config.orientation == Configuration.ORIENTATION_SQUARE)) {
					if (listHeightPortrait == 0) {
						int statusSub = getStatusBarHeight();
						int titleHeight = titleLayout.getHeight() + statusSub + buttonLayout.getHeight() + bottomHeight;
						listHeightPortrait = screenHeightPortrait - titleHeight;
						listHeightLandscape = screenWidthPortrait - (statusSub + bottomHeight);
						int moveH = bottomHeight + (statusSub + titleLayout.getHeight() + buttonLayout.getHeight());
						buttonBottomPadding = screenHeightLandscape - moveH;
					}
					listHeight = listHeightPortrait;
				} else {
					if (listHeightLandscape == 0) {
						int statusSub = getStatusBarHeight();
						listHeightLandscape = screenHeightLandscape - (statusSub + bottomHeight);
						// In landscape, 6 dp of the title height is not counted when deriving the
						// portrait height.
						int sub = (int) (6 * displayMetrics.scaledDensity);
						int titleHeight = titleLayout.getHeight() + statusSub - sub + bottomHeight;
						listHeightPortrait = screenWidthLandscape - titleHeight;
						int moveH = bottomHeight + (statusSub + titleLayout.getHeight() + buttonLayout.getHeight());
						buttonBottomPadding = screenHeightLandscape - moveH;
					}
					listHeight = listHeightLandscape;
					int px = (int) (20 * displayMetrics.scaledDensity + 0.5);
					// In landscape, the bottom padding stretches the button row toward the bottom
					// of the title column.
					buttonLayout.setPadding(zeroIndex, px, zeroIndex, buttonBottomPadding);
				}
				// A zero or negative result leaves the current height unchanged.
				if (listHeight > 0) {
					ViewGroup.LayoutParams layoutParams = listLayout.getLayoutParams();
					layoutParams.height = listHeight;
					listLayout.requestLayout();
				}
			}
		}
	}

	/**
	 * Outside landscape this uses the top of the visible window frame; in landscape it uses the
	 * top of the root layout's visible rectangle.
	 */
	private int getStatusBarHeight() {
		Rect rect = new Rect();
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		else
			rootLayout.getGlobalVisibleRect(rect);
		return rect.top;
	}

	private synchronized void requestStop() {
		cleanCancelled = true;
	}

	/**
	 * The list slides in from the left in portrait and from the right in landscape over 200 ms.
	 * The start of either animation sizes the list, and its end schedules messages 3 and 5.
	 */
	final void showListAnimated() {
		Configuration config = getResources().getConfiguration();
		if ((config.orientation == Configuration.ORIENTATION_PORTRAIT)
				|| (config.orientation == Configuration.ORIENTATION_SQUARE)) {
			layoutSlideInAnim.setDuration(delayTiny);
			listLayout.setVisibility(LinearLayout.VISIBLE);
			listLayout.startAnimation(layoutSlideInAnim);
		} else {
			layoutSlideOutAnim.setDuration(delayTiny);
			listLayout.setVisibility(LinearLayout.VISIBLE);
			listLayout.startAnimation(layoutSlideOutAnim);
		}
	}

	/**
	 * Ends one refresh: the next one asks ActivityManager afresh, and message 3 and the icon
	 * loader no longer wait on the refresh worker.
	 */
	final void clearRefreshState() {
		refreshTask.processes = null;
		refreshTask.memoryInfo = null;
		refreshThread = null;
	}

	/**
	 * getProcessMemoryInfo does not exist on API 4 and below, so memory is read as RSS.
	 */
	final void adjustForLegacySdk() {
		useRss = true;
	}

	/**
	 * Clearing the field makes a second call do nothing.
	 */
	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Reads the static action constant by reflection, so the lookup also works on releases where
	 * WallpaperManager is absent; the argument to get is ignored for static fields. Any failure
	 * yields null.
	 */
	private String getLiveWallpaperAction() {
		String action;
		try {
			Class wallpaper = getClassLoader().loadClass("android.app.WallpaperManager");
			Field field = wallpaper.getDeclaredField("ACTION_LIVE_WALLPAPER_CHOOSER");
			action = (String) field.get(getApplicationContext());
		} catch (ClassNotFoundException e) {
			action = null;
		} catch (SecurityException e) {
			action = null;
		} catch (NoSuchFieldException e) {
			action = null;
		} catch (IllegalArgumentException e) {
			action = null;
		} catch (IllegalAccessException e) {
			action = null;
		}
		return action;
	}

	/**
	 * Returns false at once when the permit is already held, without waiting.
	 */
	final synchronized boolean tryLock() {
		return cleanLock.tryAcquire();
	}

	final synchronized void unlock() {
		cleanLock.release();
	}

	/**
	 * Same shutdown as the start of exitApp, except the joins have no time limit, so this returns
	 * only after both workers end.
	 */
	final void stopWorkers() {
		refreshAllowed = false;
		if (refreshThread != null) {
			try {
				refreshThread.join();
			} catch (InterruptedException e) {
			}
		}
		if (listThread != null) {
			try {
				listThread.join();
			} catch (InterruptedException e) {
			}
		}
		cleanHandler.removeMessages(10);
		cleanHandler.removeMessages(6);
		cleanHandler.removeMessages(7);
		cleanHandler.removeMessages(8);
		cleanHandler.removeMessages(9);
		cleanHandler.removeMessages(3);
		cleanHandler.removeMessages(5);
	}

	@Override
	public final void a() {
		hideMasAd(false);
	}

	/**
	 * On NETWORK_ERROR the reporting object's a() is called and the second ad view is left alone;
	 * any other error shows and starts the second view.
	 */
	@Override
	public final void a(com.google.ads.a ad, com.google.ads.d error) {
		if (error == com.google.ads.d.NETWORK_ERROR)
			ad.a();
		else
			showMasAd(false);
	}

	/**
	 * Mode 1 aims at lowTarget and ends when no process is above importance 200. Other modes aim
	 * at thresholdTarget and end at 3 or fewer processes at 200 or above. Each round either holds
	 * all available memory, when 15 or more such processes remain, or holds the excess over
	 * threshold - 512 and then the excess over the target, before freeUntilThreshold gives some
	 * back. Everything is released at the end.
	 */
	final void cleanMemory(int mode) {
		List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		procList.size();
		int targetMem;
		int maxInvisibleCount;
		if (mode == 1) {
			targetMem = sharedState.lowTarget;
			maxInvisibleCount = 0;
		} else {
			targetMem = sharedState.thresholdTarget;
			maxInvisibleCount = 3;
		}
		while (!cleanCancelled) {
			procList = activityManager.getRunningAppProcesses();
			int count = procList.size();
			int invisibleCount = 0;
			boolean belowLimit = true;
			if (mode == 1) {
				for (int i = 0; i < count; i++) {
					if (procList.get(i).importance > 200) {
						invisibleCount++;
						if (invisibleCount >= 15) {
							belowLimit = false;
							break;
						}
					}
				}
			} else {
				for (int i = 0; i < count; i++) {
					if (procList.get(i).importance >= 200) {
						invisibleCount++;
						if (invisibleCount >= 15) {
							belowLimit = false;
							break;
						}
					}
				}
			}
			// Checked before any allocation, so a list already within the limit ends the loop with
			// nothing held.
			if (invisibleCount <= maxInvisibleCount)
				break;
			// With 15 or more counted, the whole of available memory is requested at once and the
			// list is re-read without the smaller steps.
			if (!belowLimit) {
				activityManager.getMemoryInfo(memoryInfo);
				trackFreedMemory((int) memoryInfo.availMem);
				continue;
			}
			activityManager.getMemoryInfo(memoryInfo);
			// Example: availMem 104857600 and threshold 67108864 give 104857600 - 67108352 =
			// 37749248 bytes.
			int size = (int) (memoryInfo.availMem - (memoryInfo.threshold - 512L));
			if (size > 0)
				trackFreedMemory(size);
			activityManager.getMemoryInfo(memoryInfo);
			// Memory is read again after the previous allocation, so this second request covers
			// only what is still above the target.
			trackFreedMemory((int) memoryInfo.availMem - targetMem);
			freeUntilThreshold();
		}
		releaseAllAllocations();
		// processList ends up holding the last list read, which reflects the processes that
		// survived.
		processList = procList;
		activityManager.getMemoryInfo(memoryInfo);
	}

	/**
	 * Waits up to 1 s for each worker, then tries the lock without blocking. Returns false if
	 * interrupted while waiting. A worker still running after its wait does not stop the lock
	 * attempt.
	 */
	public final boolean waitAndTryLock() {
		boolean locked = false;
		if (refreshThread != null) {
			try {
				refreshThread.join(delayShort);
			} catch (InterruptedException e) {
				return locked;
			}
		}
		if (listThread != null) {
			try {
				listThread.join(delayShort);
			} catch (InterruptedException e) {
				return locked;
			}
		}
		locked = tryLock();
		return locked;
	}

	public final void releaseLock() {
		unlock();
	}

	/**
	 * Counts processes at importance 130, 200 or 300 as visible and 400 or 500 as background.
	 * Returns 1 at once if the first pass finds none visible. While more than 2 background
	 * processes remain, all available memory is requested and no round is counted. Otherwise each
	 * counted round allocates as cleanMemory does. After 3 rounds the result is 2 if the visible
	 * count fell by two or more between rounds at least twice, else 1, and it is saved with
	 * setCleanType.
	 */
	final int cleanByImportance() {
		activityManager.getRunningAppProcesses().size();
		int targetMem = sharedState.thresholdTarget;
		boolean freedMem = false;
		boolean firstPass = true;
		int loopTimes = 0;
		int times = 0;
		int lastNumOfVisible = 0;
		int state;
		while (true) {
			if (cleanCancelled) {
				state = 1;
				break;
			}
			List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
			int count = procList.size();
			int numOfVisible = 0;
			int numOfBackground = 0;
			for (int i = 0; i < count; i++) {
				switch (procList.get(i).importance) {
					case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
						break;
					case importancePerceptible:
						numOfVisible++;
						break;
					case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
						numOfVisible++;
						break;
					case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
						numOfVisible++;
						break;
					case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
						numOfBackground++;
						break;
					case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
						numOfBackground++;
						break;
					default:
						break;
				}
			}
			if (firstPass) {
				if (numOfVisible == 0) {
					state = 1;
					break; // nothing will happen
				}
				firstPass = false;
			}
			if (freedMem) {
				// Example: 6 visible before a round and 4 after gives 6 > 5, which counts one
				// drop.
				if (lastNumOfVisible > numOfVisible + 1)
					times++;
				if (loopTimes >= 3) {
					if (times < 2)
						state = 1;
					else
						state = 2;
					break;
				}
			}
			if (numOfBackground > 2) {
				activityManager.getMemoryInfo(memoryInfo);
				trackFreedMemory((int) memoryInfo.availMem);
				// Clearing freedMem means the next pass skips the drop comparison, since this pass
				// added no round.
				freedMem = false;
				continue;
			}
			loopTimes++;
			activityManager.getMemoryInfo(memoryInfo);
			int size = (int) (memoryInfo.availMem - (memoryInfo.threshold - 512L));
			if (size > 0)
				trackFreedMemory(size);
			activityManager.getMemoryInfo(memoryInfo);
			trackFreedMemory((int) memoryInfo.availMem - targetMem);
			freeUntilThreshold();
			freedMem = true;
			lastNumOfVisible = numOfVisible;
		}
		releaseAllAllocations();
		prefs.setCleanType(state);
		return state;
	}

	/**
	 * Takes available memory in 4194304-byte (4 MiB) chunks until it falls below threshold, the
	 * last chunk shrinking to the remainder. freedTotal starts at available memory and drops by
	 * each chunk. The loop also stops once 4 MiB or less of that remains, or when blockHandle is
	 * zero after allocateBlockFromFields.
	 */
	final void squeezeMemoryLoop() {
		// The buffer is allocated once and refilled with zeros after each block.
		byte[] buffer = new byte[4194304];
		activityManager.getMemoryInfo(memoryInfo);
		freedTotal = (int) memoryInfo.availMem;
		while (!cleanCancelled) {
			System.gc();
			System.runFinalization();
			System.gc();
			activityManager.getMemoryInfo(memoryInfo);
			if (memoryInfo.availMem < memoryInfo.threshold)
				break;
			int targetSize;
			// Example: threshold 67108864 and availMem 69206016 fail this test (65011712 is not
			// above the threshold), so the chunk becomes 2097152.
			if ((int) (memoryInfo.availMem - 4194304L) > memoryInfo.threshold) {
				targetSize = 4194304;
			} else {
				targetSize = (int) (memoryInfo.availMem - memoryInfo.threshold);
				if (targetSize == 0)
					break;
			}
			// blockSize carries the chunk size into allocateBlockFromFields, and blockHandle is read
			// back after it returns.
			blockSize = targetSize;
			allocateBlockFromFields();
			if (blockHandle == 0)
				break;
			allocatedHandles.add(blockHandle);
			allocatedSizes.add(blockSize);
			freedTotal -= targetSize;
			if (freedTotal <= 4194304)
				break;
			Arrays.fill(buffer, (byte) 0);
		}
		// Message 1 goes to cleanHandler, which runs on the thread that created it, so the UI
		// thread learns the pass ended.
		cleanHandler.sendMessage(cleanHandler.obtainMessage(1));
		dismissProgress();
	}

	/**
	 * At most 32 calls to touchBlocks, 250 ms apart (about 8 seconds), checking cleanCancelled after
	 * each one.
	 */
	final void touchMemory() {
		Arrays.fill(new byte[4194304], (byte) 0);
		for (int i = 0; i < 32; i++) {
			touchBlocks();
			try {
				Thread.sleep(250L);
			} catch (InterruptedException e) {
			}
			if (cleanCancelled)
				break;
		}
		// Message 1 is posted whether the 32 calls completed or a cancel cut them short.
		cleanHandler.sendMessage(cleanHandler.obtainMessage(1));
		dismissProgress();
	}

	/**
	 * Performs the same chunked allocation as squeezeMemoryLoop: up to 4194304 bytes per block
	 * until available memory falls below threshold, a block fails, or freedTotal drops to 4 MiB or
	 * less. Then it posts message 1 and closes the progress dialog.
	 */
	final void squeezeMemoryByAllocation() {
		byte[] buffer = new byte[4194304];
		activityManager.getMemoryInfo(memoryInfo);
		freedTotal = (int) memoryInfo.availMem;
		while (!cleanCancelled) {
			System.gc();
			System.runFinalization();
			System.gc();
			activityManager.getMemoryInfo(memoryInfo);
			if (memoryInfo.availMem < memoryInfo.threshold)
				break;
			int targetSize;
			if ((int) (memoryInfo.availMem - 4194304L) > memoryInfo.threshold) {
				targetSize = 4194304;
			} else {
				targetSize = (int) (memoryInfo.availMem - memoryInfo.threshold);
				if (targetSize == 0)
					break;
			}
			blockSize = targetSize;
			allocateBlockFromFields();
			if (blockHandle == 0)
				break;
			allocatedHandles.add(blockHandle);
			allocatedSizes.add(blockSize);
			freedTotal -= targetSize;
			if (freedTotal <= 4194304)
				break;
			Arrays.fill(buffer, (byte) 0);
		}
		cleanHandler.sendMessage(cleanHandler.obtainMessage(1));
		dismissProgress();
	}

	/**
	 * Sorts with the comparator set to sortMode and keeps the highlighted row by pid, reselecting
	 * that pid at its new index. Mode 0 and lists of fewer than two entries are left alone. A pid
	 * of 0 means nothing was highlighted.
	 */
	public final void resortProcesses() {
		if (sortMode != 0) {
			int size = processes.size();
			if (size > 1) {
				int selected = procListView.getSelectedItemPosition();
				int pidKey = 0;
				if (selected != AdapterView.INVALID_POSITION)
					pidKey = ((ProcessEntry) procListView.getItemAtPosition(selected)).pid;
				processComparator.setSortMode(sortMode);
				Collections.sort(processes, processComparator);
				if (pidKey != 0) {
					for (int i = 0; i < size; i++) {
						if (((ProcessEntry) processes.get(i)).pid == pidKey) {
							procListView.setSelection(i);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// When the button row's slide ends with no rows yet, message 3 is posted right away.
		if (animation == listSlideInAnim) {
			appNameLayout.invalidate();
			commentLayout.invalidate();
			buttonLayout.invalidate();
			if (listCount == zeroIndex)
				cleanHandler.sendMessage(cleanHandler.obtainMessage(3));
		}
		if ((animation == layoutSlideInAnim) || (animation == layoutSlideOutAnim)) {
			listLayout.invalidate();
			// After the list slides in, message 3 follows in 5 s and message 5 in 200 ms.
			cleanHandler.sendMessageDelayed(cleanHandler.obtainMessage(3), timeoutLongAlt);
			cleanHandler.sendMessageDelayed(cleanHandler.obtainMessage(5), delayTiny);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if ((animation == layoutSlideInAnim) || (animation == layoutSlideOutAnim))
			updateListHeight();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// In cancel-only mode any item cancels. In kill mode item 0 calls restartPackage for the
		// tapped entry's first package and posts message 3, while item 1 cancels.
		switch (dialogMode) {
			case dialogCancelOnly:
				dialog.cancel();
				break;
			case dialogKillCancel:
				switch (which) {
					case zeroIndex:
						activityManager.restartPackage(selectedPackage);
						cleanHandler.sendMessage(cleanHandler.obtainMessage(3));
						break;
					case oneIndex:
						dialog.cancel();
						break;
				}
				break;
		}
		// The open flag is cleared on every path so the next tap builds a new dialog.
		itemDialogOpen = false;
		dialog.dismiss();
	}

	@Override
	public void onClick(View view) {
		// cleanRunning makes any later taps do nothing.
		if (canKill) {
			exitApp(false);
		} else {
			if (!cleanRunning) {
				cleanRunning = true;
				// Both workers must end before cleaning, since the cleaning loops read
				// ActivityManager and allocate memory alongside them.
				stopWorkers();
				cleanButton.startAnimation(buttonShakeAnim);
				if (sdkLevel > Build.VERSION_CODES.DONUT) {
					// Reflection reaches WallpaperManager, which older releases lack. Any failure
					// leaves liveWallpaperActive false.
					try {
						Class wallpaper = getClassLoader().loadClass("android.app.WallpaperManager");
						Method getInstance = wallpaper.getMethod("getInstance",
								new Class[] { android.content.Context.class });
						Object wallpaperManager = getInstance.invoke(wallpaper, getApplicationContext());
						Method getWallpaperInfo = wallpaperManager.getClass().getMethod("getWallpaperInfo",
								new Class[] {});
						Object wallpaperInfo = getWallpaperInfo.invoke(wallpaperManager, new Object[] {});
						if (wallpaperInfo != null) {
							Method getPackageName = wallpaperInfo.getClass().getMethod("getPackageName", new Class[] {});
							Object packageName;
							packageName = getPackageName.invoke(wallpaperInfo, new Object[] {});
							if (packageName instanceof String) {
								liveWallpaperActive = true;
								wallpaperPackage = (String) packageName;
							}
						}
					} catch (ClassNotFoundException e) {
					} catch (SecurityException e) {
					} catch (NoSuchMethodException e) {
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					} catch (InvocationTargetException e) {
					}
				}
				// Limits are recomputed just before each clean so the targets match the device's
				// current native figures.
				initMemoryLimits();
				if (adIdValid == false)
					adMismatch = true;
				hideAds(true);
				View progress = createProgressView(getString(R.string.cleaning));
				progressDialog = new Dialog(this);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(progress);
				// A non-cancelable dialog keeps the user from dismissing progress while the worker
				// runs; the worker's dismissProgress closes it.
				progressDialog.setCancelable(false);
				progressDialog.show();
				Thread thread = new Thread(cleanTask);
				thread.start();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Ads are hidden in basic mode before the views move and restarted after, so running ad
		// views are not left between layouts.
		hideAds(false);
		applyOrientationLayout(config);
		showAds(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdkLevel = Integer.parseInt(Build.VERSION.SDK);
		Context context = getApplicationContext();
		packageManager = context.getPackageManager();
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// The -1 value guarantees onResume repaints with the saved skin.
		skinIndex = -1;
		skinCount = 10;
		listHeightPortrait = listHeightLandscape = 0;
		refreshThread = null;
		listThread = null;
		itemDialogOpen = false;
		listReady = false;
		refreshAllowed = true;
		useRss = true;
		useKbFormat = false;
		oneProcPerLine = true;
		fastRefresh = true;
		listScrolling = false;
		sortMode = 3;
		listCount = 0;
		cleanRunning = false;
		cleanCancelled = false;
		cleanState = 0;
		freedTotal = 0;
		liveWallpaperActive = false;
		itemDialog = null;

		ApplicationInfo appInfo = null;
		try {
			appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Passing true skips the live wallpaper check, since nothing has been set up yet.
			exitApp(true);
			return;
		} finally {
			// The finally block runs before the return above, but appInfo is null on that path, so
			// debuggable is set only when the lookup succeeded.
			if (appInfo != null)
				if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE)
					debuggable = true;
		}
		if (appInfo != null) {
			displayMetrics = new DisplayMetrics();
			Display display = getWindowManager().getDefaultDisplay();
			display.getMetrics(displayMetrics);
			Configuration config = getResources().getConfiguration();
			int width;
			// Dimensions are taken in the current orientation and swapped to get the other one.
			if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
				width = display.getWidth();
				screenWidthLandscape = width;
				screenHeightLandscape = display.getHeight();
				screenWidthPortrait = screenHeightLandscape;
				screenHeightPortrait = screenWidthLandscape;
			} else {
				width = display.getWidth();
				screenWidthPortrait = width;
				screenHeightPortrait = display.getHeight();
				screenWidthLandscape = screenHeightPortrait;
				screenHeightLandscape = screenWidthPortrait;
			}
			setContentView(R.layout.main);
			rootLayout = (LinearLayout) findViewById(R.id.RootLayout);
			backgroundLayout = (LinearLayout) findViewById(R.id.BackgroundLayout);
			titleLayout = (LinearLayout) findViewById(R.id.TitleLayout);
			listLayout = (LinearLayout) findViewById(R.id.ListLayout);
			appNameLayout = (LinearLayout) findViewById(R.id.AppNameLayout);
			commentLayout = (LinearLayout) findViewById(R.id.CommentLayout);
			buttonLayout = (LinearLayout) findViewById(R.id.ButtonLayout);
			appNameView = (TextView) findViewById(R.id.AppName);
			commentView = (TextView) findViewById(R.id.CommentText1);
			processCountView = (TextView) findViewById(R.id.NumOfProcesses);
			freeMemoryView = (TextView) findViewById(R.id.FreeMemoryText);
			procListView = (ListViewEx) findViewById(R.id.ProcListView);
			cleanButton = (Button) findViewById(R.id.CleanButton);
			cleanButton.setOnClickListener(this);
			adLayout = (LinearLayout) findViewById(R.id.AdLayout);
			// The ad view from the layout is detached and re-added after the other ad view, so
			// both sit in adLayout at 50 dp height in that order.
			masAdView = (MasAdView) findViewById(R.id.Admaker); // from XML
			adLayout.removeView(masAdView);
			int height = (int) (50 * displayMetrics.scaledDensity + 0.5);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, height);
			adView = new AdView(this, com.google.ads.f.a, adSlotId);
			adView.a(this);
			adLayout.addView(adView, layoutParams);
			adRequest = new com.google.ads.c();
			adRequest.a(tagAndroid);
			adRequest.a(tagGame);
			adRequest.a(tagSports);
			masAdView.setAdListener(new RecoverAdListener(this));
			masAdView.setAuid(adAuid); // from code
			masAdView.start();
			adLayout.addView(masAdView, layoutParams);
			// Above API 4 and outside the Japanese locale the first ad view is shown; otherwise
			// the second one is.
			if (!Locale.JAPAN.equals(Locale.getDefault()) && sdkLevel > Build.VERSION_CODES.DONUT)
				showAdView(false);
			else
				showMasAd(false);
			// Releasing native blocks here keeps a fresh activity from starting with blocks from
			// an earlier one in the same process.
			freeAllBlocks();
			// Compared below with the AUID the layout's ad view reports; a mismatch clears
			// adIdValid.
			String released = "YOUR_MEDIBA" + "_AUID";
			prefs = new PreferenceHelper(context);
			memoryInfo = new ActivityManager.MemoryInfo();
			// One permit, so tryLock succeeds for one holder at a time.
			cleanLock = new Semaphore(oneIndex);
			refreshTask = new RunningProcessInfo(this);
			snapshots = new ArrayList(50);
			allocatedHandles = new ArrayList();
			allocatedSizes = new ArrayList();
			processes = new ArrayList(50);
			processes.clear();
			removedProcesses = new ArrayList(50);
			removedProcesses.clear();
			processAdapter = new ProcessListAdapter(context, processes);
			selectorDrawable = new PaintDrawable(0xffffff00);
			processComparator = new ProcessComparator();
			procListView.setAdapter(processAdapter);
			procListView.setSelector(selectorDrawable);
			procListView.setItemsCanFocus(true);
			procListView.setRecover(this);
			procListView.setOnItemClickListener(this);
			procListView.setOnScrollListener(this);
			// Slides start one screen width away, so views enter from fully off screen.
			listSlideInAnim = new TranslateAnimation(-width, 0, 0, 0);
			listSlideInAnim.setInterpolator(new LinearInterpolator());
			listSlideInAnim.setAnimationListener(this);
			appNameSlideInAnim = new TranslateAnimation(-width, 0, 0, 0);
			appNameSlideInAnim.setInterpolator(new LinearInterpolator());
			appNameSlideInAnim.setDuration(50);
			commentSlideInAnim = new TranslateAnimation(-width, 0, 0, 0);
			commentSlideInAnim.setInterpolator(new LinearInterpolator());
			commentSlideInAnim.setDuration(100);
			layoutSlideInAnim = new TranslateAnimation(-width, 0, 0, 0);
			layoutSlideInAnim.setInterpolator(new LinearInterpolator());
			layoutSlideInAnim.setAnimationListener(this);
			layoutSlideOutAnim = new TranslateAnimation(width, 0, 0, 0);
			layoutSlideOutAnim.setInterpolator(new LinearInterpolator());
			layoutSlideOutAnim.setAnimationListener(this);
			// CycleInterpolator(4) swings the button 10 px back and forth four times within 100
			// ms.
			buttonShakeAnim = new TranslateAnimation(0, 10, 0, 0);
			buttonShakeAnim.setInterpolator(new CycleInterpolator(4));
			buttonShakeAnim.setDuration(100);
			// The null check means limits are computed only on the first creation in this process.
			if (sharedState == null) {
				sharedState = new SharedState(this);
				sharedState.importances = new int[10];
				sharedState.pageCounts = new int[10];
				if (!initMemoryLimits())
					cleanDisabled = true;
			}
			int flags = appInfo.flags;
			// API 3 uses 24 dp; later releases pick a base by density bucket. Example: high
			// density with scaledDensity 1.5 gives (int) 72.5, which is 72 px.
			if (sdkLevel == Build.VERSION_CODES.CUPCAKE)
				iconSize = (int) (24 * displayMetrics.scaledDensity + 0.5);
			else
				switch (displayMetrics.densityDpi) {
					case DisplayMetrics.DENSITY_MEDIUM:
						iconSize = (int) (32 * displayMetrics.scaledDensity + 0.5);
						break;
					case DisplayMetrics.DENSITY_TV:
						iconSize = (int) (40 * displayMetrics.scaledDensity + 0.5);
						break;
					case DisplayMetrics.DENSITY_HIGH:
						iconSize = (int) (48 * displayMetrics.scaledDensity + 0.5);
						break;
					case DisplayMetrics.DENSITY_XHIGH:
						iconSize = (int) (64 * displayMetrics.scaledDensity + 0.5);
						break;
					default:
						iconSize = (int) (32 * displayMetrics.scaledDensity + 0.5);
						break;
				}
			oneProcPerLine = prefs.getBooleanPreference(R.string.pref_key_checkbox_proclist_one);
			if (canKill)
				updateEndButton();
			settingsOpened = false;
			// Bit 1 of the flags is FLAG_DEBUGGABLE, so debug info is shown for debuggable builds.
			if (((flags >> oneIndex) & oneIndex) == oneIndex)
				showDebugInfo = true;
			View view = findViewById(R.id.Admaker);
			MasAdView loadedAdView = (MasAdView) view;
			String loaded = loadedAdView.getAuid();
			if (!loaded.equals(released))
				adIdValid = false;
			if (cleanDisabled) {
				cleanState = 2;
				// The disabled state is applied after the views exist, so the toast and grey
				// button appear on the first screen.
				SingleToast.makeText(context, R.string.err_disable_clean1, oneIndex).show();
				cleanButton.setEnabled(false);
				setDisabledButtonStyle();
			}
			// Only landscape needs the move at creation; portrait keeps the inflated arrangement.
			if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE))
				applyOrientationLayout(config);
		} else
			exitApp(true);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		itemDialogOpen = false;
		itemDialog = null;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (view == null)
			return;
		// A tap while a dialog is open shows that dialog again if it was hidden and does not build
		// another.
		if (itemDialogOpen) {
			if (itemDialog != null)
				if (itemDialog.isShowing() == false)
					itemDialog.show();
			return;
		}
		itemDialogOpen = true;
		// Joining both workers first keeps the processes list from changing while the row at
		// position is read.
		if (refreshThread != null) {
			try {
				refreshThread.join();
			} catch (InterruptedException e) {
			}
		}
		if (listThread != null) {
			try {
				listThread.join();
			} catch (InterruptedException e) {
			}
		}
		ProcessEntry infoForUser = (ProcessEntry) processes.get(position);
		selectedPackage = infoForUser.packages[zeroIndex];
		RelativeLayout rl = (RelativeLayout) ((LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.procinfotitle, parent, false);
		rl.setBackgroundColor(skinColors[skinIndex][6]);
		ImageView imageView = (ImageView) rl.findViewById(R.id.TitleIcon);
		imageView.setImageDrawable(infoForUser.icon);
		TextView textView = (TextView) rl.findViewById(R.id.TitleProcessName);
		textView.setText(infoForUser.name);
		textView.setTextColor(skinColors[skinIndex][9]);
		textView = (TextView) rl.findViewById(R.id.TitlePackageName);
		if (!oneProcPerLine)
			textView.setText(infoForUser.description);
		else
			textView.setText(joinAppLabels(infoForUser.packages, infoForUser.packages.length));
		textView.setTextColor(skinColors[skinIndex][10]);
		textView = (TextView) rl.findViewById(R.id.TitleMemoryString);
		if (useRss)
			textView.setText(R.string.title_memory_rss);
		else
			textView.setText(R.string.title_memory_pss);
		textView.setTextColor(skinColors[skinIndex][9]);
		textView = (TextView) rl.findViewById(R.id.TitleMemory);
		String text = String.format(": %s", infoForUser.memoryText);
		textView.setText(text);
		textView.setTextColor(skinColors[skinIndex][10]);
		textView = (TextView) rl.findViewById(R.id.TitleImpString);
		textView.setText(R.string.title_status);
		textView.setTextColor(skinColors[skinIndex][9]);
		textView = (TextView) rl.findViewById(R.id.TitleImp);
		switch (infoForUser.importance) {
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
				text = ": Foreground";
				break;
			case importancePerceptible:
				text = ": Perceptible";
				break;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
				text = ": Visible";
				break;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
				text = ": Service";
				break;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
				text = ": Background";
				break;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
				text = ": Empty";
				break;
			default:
				break;
		}
		textView.setText(text);
		textView.setTextColor(skinColors[skinIndex][10]);
		textView = (TextView) rl.findViewById(R.id.TitleOtherString);
		textView.setText(R.string.title_pid);
		textView.setTextColor(skinColors[skinIndex][9]);
		textView = (TextView) rl.findViewById(R.id.TitleOther);
		textView.setText(String.format(": %d", infoForUser.pid));
		textView.setTextColor(skinColors[skinIndex][10]);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCustomTitle(rl);
		// Kill is offered only when canKill is set, the API level is at most 7 and the process is
		// not in the foreground; otherwise the dialog has cancel only.
		if (!canKill || sdkLevel > Build.VERSION_CODES.ECLAIR_MR1
				|| infoForUser.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			dialogMode = dialogCancelOnly;
			dialogBuilder.setItems(R.array.arrays_dlg_cancel_only, this);
		} else {
			dialogMode = dialogKillCancel;
			dialogBuilder.setItems(R.array.arrays_dlg_kill_cancel, this);
		}
		itemDialog = dialogBuilder.create();
		ListView listView = itemDialog.getListView();
		listView.setSelector(selectorDrawable);
		itemDialog.setOnKeyListener(this);
		itemDialog.setOnDismissListener(this);
		itemDialog.show();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				itemDialogOpen = false;
				break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// exitApp finishes and kills the process, so back ends the app rather than only
				// leaving the screen.
				exitApp(false);
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids match those added in onPrepareOptionsMenu: 1 posts refresh message 4, and 2 and
		// 3 open screens with settingsOpened set.
		boolean selected = true;
		switch (item.getItemId()) {
			case 1:
				cleanHandler.sendMessage(cleanHandler.obtainMessage(4));
				break;
			case 2:
				settingsOpened = true;
				Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
				startActivity(intent);
				break;
			case 3:
				settingsOpened = true;
				intent = new Intent(getApplicationContext(), About.class);
				startActivity(intent);
				break;
			default:
				selected = super.onOptionsItemSelected(item);
				break;
		}
		return selected;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Workers are joined and ads paused whenever the activity leaves the foreground.
		stopWorkers();
		hideAds(true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every showing, so it always holds exactly three items.
		menu.clear();
		menu.add(0, 1, 0, R.string.menu_update).setIcon(R.drawable.refresh);
		menu.add(0, 2, 0, R.string.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, 3, 0, R.string.menu_about).setIcon(android.R.drawable.ic_menu_help);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		showAds(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		settingsOpened = false;
		// Collects garbage before repainting so memory figures read afterwards are not inflated by
		// objects already dead.
		System.runFinalization();
		System.gc();
		int skinFromPrefs = prefs.getIntPreference(R.string.pref_key_skin, zeroIndex);
		boolean skinUnchanged = false;
		// An out-of-range saved skin falls back to skin 0. A change, or the -1 set by onCreate,
		// repaints everything, while an unchanged valid skin skips the repaint.
		if (skinFromPrefs < zeroIndex || skinFromPrefs >= skinCount) {
			skinIndex = zeroIndex;
			skinChanged = true;
			skinFromPrefs = zeroIndex;
		} else if (skinIndex < zeroIndex || skinFromPrefs != skinIndex) {
			skinIndex = skinFromPrefs;
			skinChanged = true;
		} else
			skinUnchanged = true;
		if (skinUnchanged == false) {
			rootLayout.setBackgroundColor(skinColors[skinFromPrefs][zeroIndex]);
			backgroundLayout.setBackgroundColor(skinColors[skinFromPrefs][zeroIndex]);
			commentView.setTextColor(skinColors[skinFromPrefs][1]);
			appNameLayout.setBackgroundColor(skinColors[skinFromPrefs][2]);
			appNameView.setTextColor(skinColors[skinFromPrefs][3]);
			if (cleanState != 2) {
				cleanButton.setBackgroundColor(skinColors[skinFromPrefs][4]);
				cleanButton.setTextColor(skinColors[skinFromPrefs][5]);
			} else
				setDisabledButtonStyle();
			// When the band color equals the list background, the selector uses column 0 so the
			// highlight stays visible; alpha 96 of 255 keeps rows readable beneath it.
			if (skinColors[skinFromPrefs][2] != skinColors[skinFromPrefs][6]) {
				selectorDrawable.getPaint().setColor(skinColors[skinFromPrefs][2]);
			} else {
				int color = skinColors[skinFromPrefs][zeroIndex];
				selectorDrawable.getPaint().setColor(color);
			}
			selectorDrawable.setAlpha(96);
			procListView.setBackgroundColor(skinColors[skinFromPrefs][6]);
			processCountView.setTextColor(skinColors[skinFromPrefs][7]);
			freeMemoryView.setTextColor(skinColors[skinFromPrefs][7]);
			processAdapter.setColors(skinColors[skinFromPrefs][9], skinColors[skinFromPrefs][11],
					skinColors[skinFromPrefs][10], skinColors[skinFromPrefs][12],
					skinColors[skinFromPrefs][13]);
			adLayout.setBackgroundColor(skinColors[skinFromPrefs][zeroIndex]);
			if (masAdView != null)
				masAdView.setBackgroundColor(skinColors[skinFromPrefs][zeroIndex]);
		}
		boolean sortChanged;
		int sortFromPrefs = prefs.getIntPreference(R.string.pref_key_sort, 4);
		// A missing preference returns the default 4, which is out of range, so sortMode becomes 3
		// and the list is rebuilt.
		if (sortFromPrefs < zeroIndex || sortFromPrefs >= 4) {
			sortMode = 3;
			sortChanged = true;
		} else {
			if (sortMode < zeroIndex || sortFromPrefs != sortMode) {
				sortMode = sortFromPrefs;
				sortChanged = true;
			} else
				sortChanged = false;
		}
		boolean oneLineFromPrefs = prefs.getBooleanPreference(R.string.pref_key_checkbox_proclist_one);
		// A change in sort mode or line format empties the list, so the next refresh rebuilds rows
		// in the new form.
		if (sortChanged || oneProcPerLine != oneLineFromPrefs) {
			oneProcPerLine = oneLineFromPrefs;
			resetList();
		}
		appNameLayout.startAnimation(appNameSlideInAnim);
		commentLayout.startAnimation(commentSlideInAnim);
		listSlideInAnim.setDuration(150);
		buttonLayout.startAnimation(listSlideInAnim);
		if (listCount != zeroIndex) {
			if (skinChanged) {
				notifyListChanged();
				skinChanged = false;
			}
			showListAnimated();
		} else
			listLayout.setVisibility(LinearLayout.INVISIBLE);
		// Refreshes are allowed again only after the screen is set up, undoing stopWorkers from
		// onPause.
		refreshAllowed = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only flinging sets the flag; a touch scroll leaves it as it was until the list goes
		// idle.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
			listScrolling = true;
		else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			listScrolling = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// During a clean, leaving the screen asks the worker to stop. Otherwise, with canKill set,
		// the app exits unless settings or about was opened from here.
		if (cleanRunning == true)
			requestStop();
		else if (!settingsOpened) {
			if (canKill) {
				exitApp(false);
			}
		}
	}
}
