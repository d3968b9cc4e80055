package com.ixvizo.pfys.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a phone: Robolectric starts no activity by itself, so this keeps the back stack.
 * It launches what the app starts (activities, its own services), finishes what the app finishes,
 * hands results back to the activity that asked for them, and finds views on the screen by id name or text.
 */
public final class Phone {
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	/** The phones of the running test, quieted after it (BackendTest). */
	static final List<Phone> made = new ArrayList<Phone>();

	private final Application app = RuntimeEnvironment.getApplication();
	/** Every activity this phone launched, finished ones too (their requests may still be on the way). */
	private final List<Activity> launched = new ArrayList<Activity>();

	public Phone() {
		made.add(this);
	}
	private final Deque<Screen> stack = new ArrayDeque<Screen>();
	/** Every activity intent the app started, in order, the outside ones (dialer, camera, browser) included. */
	public final List<Intent> started = new ArrayList<Intent>();
	private IntentForResult pendingOutside;
	private Bitmap frame;
	private Activity pendingOutsideCaller;
	/** How many of the toasts shown so far {@link #toasts} has told. */
	private int toastsTold = shadowOf(app).getShownToasts().size();

	public Activity launch(Class<? extends Activity> activity) {
		return launch(new Intent(app, activity));
	}

	public Activity launch(Intent intent) {
		push(intent, -1);
		return settle();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	/** Runs what is queued on the main thread, then follows starts and finishes until nothing changes. */
	public Activity settle() {
		for (int round = 0; round < 100; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			ShadowApplication shadowApp = shadowOf(app);
			Intent service;
			while ((service = shadowApp.getNextStartedService()) != null) {
				runService(service);
				changed = true;
			}
			for (Iterator<Screen> it = stack.iterator(); it.hasNext();) {
				Screen screen = it.next();
				if (screen.controller.get().isFinishing() && screen != stack.peek()) {
					it.remove();
					screen.controller.pause().stop().destroy();
					changed = true;
				}
			}
			if (!stack.isEmpty() && top().isFinishing()) {
				finishTop();
				changed = true;
			}
			IntentForResult next = shadowApp.getNextStartedActivityForResult();
			if (next != null) {
				shadowApp.getNextStartedActivity();
				started.add(next.intent);
				if (ownActivity(next.intent) != null) {
					push(next.intent, next.requestCode);
				} else if (next.requestCode >= 0) {
					pendingOutside = next;
					pendingOutsideCaller = top();
				}
				changed = true;
			}
			if (!changed) {
				break;
			}
		}
		return top();
	}

	/**
	 * Lets time pass on the main thread (animations, delayed posts) in 100 ms steps, giving the
	 * network threads real time to answer in between, and follows what the app starts or finishes.
	 */
	public Activity pass(long millis) {
		for (long done = 0; done < millis; done += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			drawFrame();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			settle();
		}
		return settle();
	}

	/** Draws what is shown, as the screen would each frame: scrolling views move on while drawn. */
	private void drawFrame() {
		for (View root : roots()) {
			if (root.getWidth() > 0 && root.getHeight() > 0) {
				if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
					frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				}
				root.draw(new Canvas(frame));
			}
		}
	}

	/**
	 * Lets time pass until every request of the activities this phone launched (and their fragments)
	 * has had its answer delivered, then lets the screen settle.
	 */
	public Activity answered() {
		for (int i = 0; i < 300 && busy(); i++) {
			pass(100);
		}
		if (busy()) {
			throw new AssertionError("requests still unanswered on " + top());
		}
		return pass(300);
	}

	private boolean busy() {
		List<Object> owners = new ArrayList<Object>(launched);
		for (Activity activity : launched) {
			if (activity instanceof FragmentActivity) {
				fragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), owners);
			}
		}
		for (Object owner : owners) {
			for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Field field = c.getDeclaredField("requestQueue");
					field.setAccessible(true);
					Object queue = field.get(owner);
					if (queue != null) {
						Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
						current.setAccessible(true);
						Set<?> requests = (Set<?>) current.get(queue);
						synchronized (requests) {
							if (!requests.isEmpty()) {
								return true;
							}
						}
					}
				} catch (NoSuchFieldException e) {
					continue;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return false;
	}

	private static void fragments(List<Fragment> fragments, List<Object> into) {
		if (fragments == null) {
			return;
		}
		for (Fragment f : fragments) {
			if (f != null) {
				into.add(f);
				fragments(f.getChildFragmentManager().getFragments(), into);
			}
		}
	}

	/** After a test: waits for the answers still on their way, so none reaches the next test. */
	static void quietAll() {
		for (Phone phone : made) {
			try {
				phone.answered();
			} catch (AssertionError e) {
				// a request that never ends is the test's own failure to report, not this step's
			}
		}
		made.clear();
	}

	/** Answers an outside activity (camera, gallery) that the app started for a result. */
	public Activity answerOutside(int resultCode, Intent data) {
		if (pendingOutside == null) {
			throw new IllegalStateException("no outside activity waits for a result");
		}
		shadowOf(pendingOutsideCaller).callOnActivityResult(pendingOutside.requestCode, resultCode, data);
		pendingOutside = null;
		return settle();
	}

	/**
	 * The back key: it closes a shown focusable popup or dialog first, as on a phone; else it goes down
	 * and up through the top activity's key dispatch (its own onKeyDown, then onBackPressed).
	 */
	public Activity back() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		Dialog dialog = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
		if (popup != null && popup.isShowing() && popup.isFocusable() && popup.getContentView() != null && alive(popup.getContentView())) {
			popup.dismiss();
		} else if (dialog != null && dialog.isShowing() && alive(dialog.getWindow().getDecorView())) {
			dialog.onBackPressed();
		} else {
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		return pass(300);
	}

	private String ownActivity(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null || info.activityInfo == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
				return null;
			}
			return info.activityInfo.name;
		}
		return app.getPackageName().equals(component.getPackageName()) ? component.getClassName() : null;
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent, int requestCode) {
		String name = ownActivity(intent);
		if (name == null) {
			throw new IllegalArgumentException("not an activity of the app: " + intent);
		}
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(name, true, app.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Activity caller = top();
		if (caller != null && !caller.isFinishing()) {
			stack.peek().controller.pause().stop();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		launched.add(controller.get());
		if (requestCode >= 0 && caller != null) {
			shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
		}
		stack.push(new Screen(controller, requestCode));
		controller.setup();
	}

	private void finishTop() {
		Screen done = stack.pop();
		Activity activity = done.controller.get();
		int resultCode = shadowOf(activity).getResultCode();
		Intent data = shadowOf(activity).getResultIntent();
		done.controller.pause().stop().destroy();
		if (stack.isEmpty()) {
			return;
		}
		Screen back = stack.peek();
		back.controller.restart();
		if (done.requestCode >= 0) {
			shadowOf(back.controller.get()).callOnActivityResult(done.requestCode, resultCode, data);
		}
		back.controller.resume();
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		if (info == null || info.serviceInfo == null) {
			return;
		}
		try {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name, true,
					app.getClassLoader());
			ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
			controller.create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- what is on the screen ----

	/** The roots a user sees, topmost first: showing popup, showing dialogs, the top activity's window. */
	public List<View> roots() {
		List<View> roots = new ArrayList<View>();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing() && popup.getContentView() != null && alive(popup.getContentView())) {
			roots.add(popup.getContentView());
		}
		List<Dialog> dialogs = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && alive(dialogs.get(i).getWindow().getDecorView())) {
				roots.add(dialogs.get(i).getWindow().getDecorView());
			}
		}
		if (top() != null) {
			roots.add(top().getWindow().getDecorView());
		}
		return roots;
	}

	/** A popup or dialog is on the screen over its own activity while that is on top, not under another or once gone. */
	private boolean alive(View view) {
		android.content.Context context = view.getContext();
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return !(context instanceof Activity) || context == top();
	}

	/** The first shown view whose id name or text is the key. */
	public View find(String key) {
		return find(called(key));
	}

	/** The first shown view (on the screen, not scrolled away) that passes the test. */
	public View find(Predicate<View> is) {
		List<View> found = findAll(is, true, 1);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Whether a view's id name or text is the key. */
	public static Predicate<View> called(String key) {
		return view -> key.equals(idName(view)) || (view instanceof TextView && key.equals(((TextView) view).getText().toString()));
	}

	/** The views that pass the test, topmost root first, in their order; shown on the screen or, if not onScreen, anywhere not hidden. */
	private List<View> findAll(Predicate<View> is, boolean onScreen, int most) {
		List<View> found = new ArrayList<View>();
		for (View root : roots()) {
			findAll(root, is, onScreen, most, found);
		}
		return found;
	}

	private static void findAll(View view, Predicate<View> is, boolean onScreen, int most, List<View> into) {
		if (into.size() >= most || !view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (is.test(view)) {
			into.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				findAll(group.getChildAt(i), is, onScreen, most, into);
			}
		}
	}

	/** Shown and on the screen (not on a page scrolled away). */
	private static boolean seen(View view) {
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	/** The first shown view whose id name or text is the key; fails, printing the screen, when none is. */
	public View shown(String key) {
		View view = find(key);
		if (view == null) {
			throw new AssertionError("nothing shown is called " + key + "\n" + screen());
		}
		return view;
	}

	/** Taps a view by id name or text: a list row through its list (unless the row is clickable itself), anything else by its click. */
	public Activity tap(String key) {
		tap(shown(key));
		return pass(300);
	}

	/** Taps the Nth (from 1) shown view with this id name or text, such as a row without text. */
	public Activity tap(String key, int n) {
		List<View> found = findAll(called(key), true, n);
		if (found.size() < n) {
			throw new AssertionError(found.size() + " shown views are called " + key + "\n" + screen());
		}
		tap(found.get(n - 1));
		return pass(300);
	}

	public void tap(View view) {
		View row = view;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			if (row.hasOnClickListeners()) {
				break;
			}
			row = (View) row.getParent();
		}
		if (!row.isClickable() && row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			view.performClick();
		}
	}

	public Activity type(String key, String text) {
		View view = find(key);
		if (!(view instanceof EditText)) {
			throw new AssertionError("no text field is called " + key + "\n" + screen());
		}
		((EditText) view).setText(text);
		return settle();
	}

	/** The keyboard's action key (search, done, ...) on a text field, as its IME options ask. */
	public Activity enter(String key) {
		View view = find(key);
		if (!(view instanceof EditText)) {
			throw new AssertionError("no text field is called " + key + "\n" + screen());
		}
		int action = ((EditText) view).getImeOptions() & EditorInfo.IME_MASK_ACTION;
		((EditText) view).onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
		return pass(300);
	}

	/** Scrolls the shown screen until a view with this id name or text is on it; returns it, or fails saying there is none. */
	public View scroll(String key) {
		View found = scrollUntil(called(key));
		if (found == null) {
			throw new AssertionError("nothing to scroll to is called " + key + "\n" + screen());
		}
		return found;
	}

	/**
	 * Scrolls the shown screen as a finger would, through its own scrolling: a view shown below the fold
	 * is brought into sight by the scroll views around it; the lists move half their height at a time,
	 * up to their top, then down to their end; until a view on the screen passes the test. Returns it,
	 * or null when none does.
	 */
	public View scrollUntil(Predicate<View> is) {
		View found = find(is);
		List<View> hidden = found == null ? findAll(is, false, 1) : new ArrayList<View>();
		if (!hidden.isEmpty()) {
			View below = hidden.get(0);
			below.requestRectangleOnScreen(new Rect(0, 0, below.getWidth(), below.getHeight()), true);
			pass(100);
			found = find(is);
		}
		for (int direction = -1; found == null && direction <= 1; direction += 2) {
			for (View v : findAll(view -> view instanceof AbsListView, false, Integer.MAX_VALUE)) {
				AbsListView list = (AbsListView) v;
				for (int i = 0; found == null && i < 200 && list.canScrollList(direction); i++) {
					list.scrollListBy(direction * Math.max(1, list.getHeight() / 2));
					pass(100);
					found = find(is);
				}
			}
		}
		return found;
	}

	/**
	 * A finger's swipe: down on the middle of the view with this id name or text, then across most of the
	 * screen in that direction and up, in about a tenth of a second. Its window gets it as the screen
	 * gives it, so the app's own touch code (and the views around) handle it: down on a list at its top
	 * pulls it, left or right turns a pager.
	 */
	public Activity swipe(String key, String direction) {
		return swipe(shown(key), direction);
	}

	public Activity swipe(View view, String direction) {
		int axis = direction.equals("left") || direction.equals("right") ? 0 : 1;
		int sign = direction.equals("right") || direction.equals("down") ? 1 : -1;
		if (sign < 0 && !direction.equals("left") && !direction.equals("up")) {
			throw new AssertionError("a swipe goes up, down, left or right, not " + direction);
		}
		View window = view.getRootView();
		float[] from = center(view), to = from.clone();
		to[axis] += sign * 0.6f * (axis == 0 ? window.getWidth() : window.getHeight());
		long t = SystemClock.uptimeMillis();
		touch(window, t, 0, MotionEvent.ACTION_DOWN, from[0], from[1]);
		for (int i = 1; i <= 10; i++) {
			touch(window, t, i * 10, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10);
		}
		touch(window, t, 110, MotionEvent.ACTION_UP, to[0], to[1]);
		return pass(600);
	}

	/**
	 * A finger held on the middle of the view for millis of wall-clock time (what the app's press timers
	 * read), the screen living on meanwhile, then lifted; the window gets the touch as the screen gives
	 * it. Once the finger is down, whileDown runs.
	 */
	public Activity hold(View view, long millis, Runnable whileDown) {
		View window = view.getRootView();
		float[] at = center(view);
		long t = SystemClock.uptimeMillis(), start = System.currentTimeMillis();
		touch(window, t, 0, MotionEvent.ACTION_DOWN, at[0], at[1]);
		settle();
		whileDown.run();
		while (System.currentTimeMillis() - start < millis) {
			pass(100);
		}
		touch(window, t, SystemClock.uptimeMillis() - t, MotionEvent.ACTION_UP, at[0], at[1]);
		return pass(300);
	}

	/** The middle of the view, in its window. */
	private static float[] center(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new float[] { at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f };
	}

	private static void touch(View window, long down, long after, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, down + after, action, x, y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The texts of the toasts shown since the last call. */
	public List<String> toasts() {
		List<Toast> shown = shadowOf(app).getShownToasts();
		List<String> texts = new ArrayList<String>();
		for (; toastsTold < shown.size(); toastsTold++) {
			Object shadow = Shadow.extract(shown.get(toastsTold));
			try {
				Field text = shadow.getClass().getDeclaredField("text");
				text.setAccessible(true);
				texts.add(String.valueOf(text.get(shadow)));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return texts;
	}

	/** Every text in a view's subtree that is not GONE, wherever it is scrolled. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() == View.GONE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The texts of every row a list's adapter holds, each row as its views would show it. */
	public static String rows(AdapterView<?> list) {
		StringBuilder out = new StringBuilder();
		android.widget.Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			collect(adapter.getView(i, null, list instanceof ViewGroup ? (ViewGroup) list : null), out);
		}
		return out.toString();
	}

	/** How many rows of data a list's adapter holds (its headers and footers left out); 0 without an adapter. */
	public static int count(AdapterView<?> list) {
		android.widget.Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? 0 : adapter.getCount();
	}

	/** The fragment of this class among an activity's fragments and theirs, depth first. */
	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		T found = fragment(activity.getSupportFragmentManager().getFragments(), type);
		if (found == null) {
			throw new AssertionError("no " + type.getSimpleName());
		}
		return found;
	}

	private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
		for (Fragment f : fragments) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
			if (f != null && f.getChildFragmentManager().getFragments() != null) {
				T inner = fragment(f.getChildFragmentManager().getFragments(), type);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	public static String idName(View view) {
		if (view.getId() == View.NO_ID) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The top activity's name, then each shown text with its view id, dialogs and popups first; and
	 * in brackets: a picture's size (or its description), any other view's description, a check box's
	 * [✓] or [ ].
	 */
	public String screen() {
		StringBuilder out = new StringBuilder();
		out.append("== ").append(top() == null ? "(no activity)" : top().getClass().getSimpleName()).append('\n');
		for (View root : roots()) {
			describe(root, out);
			out.append("--\n");
		}
		return out.toString();
	}

	private void describe(View view, StringBuilder out) {
		if (!seen(view)) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			String id = idName(view);
			if (view instanceof CompoundButton) {
				text = (text + (((CompoundButton) view).isChecked() ? " [✓]" : " [ ]")).trim();
			}
			if (!text.isEmpty() || view instanceof EditText) {
				out.append(id == null ? "-" : id).append(": ").append(text.replace('\n', ' ')).append('\n');
			}
		} else if (view.getContentDescription() != null && !(view instanceof ViewGroup)
				|| view instanceof android.widget.ImageView && view.getId() >>> 24 == 0x7f) {
			String id = idName(view);
			Object description = view.getContentDescription();
			android.graphics.drawable.Drawable picture = view instanceof android.widget.ImageView ? ((android.widget.ImageView) view).getDrawable() : null;
			if (description == null) {
				description = picture == null || picture.getIntrinsicWidth() <= 0 ? "image" : "image " + picture.getIntrinsicWidth() + "×" + picture.getIntrinsicHeight();
			}
			out.append(id == null ? "-" : id).append(": [").append(description).append("]\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}
}
