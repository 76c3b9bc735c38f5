package com.belrovia.arms.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host's part: starts the app as Android's launcher would, starts each activity that the app
 * asks for, carries out the steps given in the system property "launcher.steps" (separated by
 * spaces) and prints the screen after each one. Run through README's run command. Frames run
 * only as the clock reaches them, so no frame moves it on: time passes only in a wait.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();

	/** One frame's time: while time passes, a frame comes with each and moves animations on by it. */
	private static final long FRAME_MILLIS = 16;

	@Test
	public void run() throws Exception {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), OpeningActivity.class);
		push(launch, -1);
		startRequested();
		print("start");
		settle();
		print("settled");
		for (String step : System.getProperty("launcher.steps", "").trim().split("\\s+")) {
			if (!step.isEmpty()) {
				perform(step);
				settle();
				print(step);
			}
		}
		while (!stack.isEmpty()) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
		}
	}

	private void perform(String step) throws Exception {
		if (step.startsWith("tap:")) {
			String[] name = step.substring(4).split("#");
			List<View> views = new ArrayList<>();
			collect(top().getWindow().getDecorView(), id(name[0]), views);
			int n = name.length > 1 ? Integer.parseInt(name[1]) : 1;
			if (views.size() < n) {
				System.out.println("no visible view: " + step);
				return;
			}
			View view = views.get(n - 1);
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
			} else {
				view.performClick();
			}
		} else if (step.startsWith("dialog:")) {
			AlertDialog dialog = dialog();
			int which = step.endsWith("positive") ? DialogInterface.BUTTON_POSITIVE
					: step.endsWith("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
			if (dialog != null && dialog.getButton(which) != null) {
				dialog.getButton(which).performClick();
			} else {
				System.out.println("no such dialog button: " + step);
			}
		} else if (step.startsWith("type:")) {
			String[] field = step.substring(5).split("=", 2);
			((TextView) top().findViewById(id(field[0]))).setText(field[1]);
		} else if (step.equals("back")) {
			top().onBackPressed();
		} else if (step.startsWith("wait:")) {
			long millis = (long) (Double.parseDouble(step.substring(5)) * 1000);
			for (long passed = 0, frame; passed < millis; passed += frame) {
				frame = Math.min(FRAME_MILLIS, millis - passed);
				// A frame asked for now comes by the wait's end at the latest, so none is left
				// due past it; in the last one, as outside a wait, it is due at once.
				ShadowChoreographer.setFrameDelay(Duration.ofMillis(Math.min(FRAME_MILLIS, millis - passed - frame)));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frame));
				Thread.sleep(1);
				startRequested();
			}
		} else if (step.startsWith("shot:")) {
			View root = top().getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(step.substring(5))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} else {
			System.out.println("unknown step: " + step);
		}
	}

	/**
	 * Lets the app run until it is idle and has started what it asked for. A screen or view that
	 * waits to be laid out and drawn holds the main queue: its frame runs at once, the clock moved
	 * by a nanosecond only.
	 */
	private void settle() throws InterruptedException {
		boolean drawn;
		do {
			AppTestSupport.settle();
			drawn = !Looper.getMainLooper().getQueue().isIdle();
			if (drawn) {
				ShadowSystemClock.advanceBy(Duration.ofNanos(1));
			}
		} while (startRequested() | drawn);
	}

	/** Starts what the app asked for and closes what it finished; true when anything changed. */
	private boolean startRequested() {
		boolean changed = false;
		ShadowActivity.IntentForResult next;
		while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			changed = true;
			Intent intent = next.intent;
			if (intent.getComponent() == null) {
				System.out.println("started: " + intent);
				if (next.requestCode >= 0 && !stack.isEmpty()) {
					shadowOf(top()).receiveResult(intent, Activity.RESULT_CANCELED, null);
				}
			} else {
				push(intent, next.requestCode);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (activity.isFinishing()) {
				changed = true;
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i).pause().stop().destroy();
				int requestCode = requestCodes.remove(i);
				if (wasTop && !stack.isEmpty()) {
					if (requestCode >= 0) {
						shadowOf(top()).receiveResult(new Intent(), shadowOf(activity).getResultCode(),
								shadowOf(activity).getResultIntent());
					}
					stack.get(stack.size() - 1).restart().resume().visible();
				}
			}
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				boolean found = false;
				for (ActivityController<? extends Activity> controller : stack) {
					found |= controller.get().getClass() == type;
					if (found) {
						controller.get().finish();
					}
				}
			}
			if (!stack.isEmpty() && !top().isFinishing()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			stack.add(Robolectric.buildActivity(type, intent).setup());
			requestCodes.add(requestCode);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The last alert dialog that shows over the current screen, or null. */
	private AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context context = shown.get(i).getContext();
			while (context instanceof ContextWrapper && !(context instanceof Activity)) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing() && context == top()) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private int id(String name) {
		return top().getResources().getIdentifier(name, "id", "com.belrovia.arms.free");
	}

	private static void collect(View view, int id, List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	private static void texts(View view, List<String> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			found.add(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	private void print(String step) {
		System.out.println("== " + step);
		if (stack.isEmpty()) {
			System.out.println("screen: (none, the app has closed)");
			return;
		}
		System.out.println("screen: " + top().getClass().getSimpleName());
		List<String> found = new ArrayList<>();
		texts(top().getWindow().getDecorView(), found);
		for (String text : found) {
			System.out.println("text: " + text);
		}
		AlertDialog alert = dialog();
		if (alert != null) {
			StringBuilder buttons = new StringBuilder();
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
				Button button = alert.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					buttons.append(buttons.length() > 0 ? ", " : "").append(button.getText());
				}
			}
			System.out.println("dialog: " + shadowOf(alert).getTitle() + " | " + shadowOf(alert).getMessage() + " | " + buttons);
		}
	}
}
