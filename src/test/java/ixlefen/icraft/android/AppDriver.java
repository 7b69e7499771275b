package ixlefen.icraft.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import authserver.AuthServer;
import daldedor.icraft.android.R;
import daldedor.icraft.android.ui.ServiceAgreementActivity;
import daldedor.icraft.android.ui.TutorialActivity;

/**
 * Runs the app under Robolectric as Android would: the launcher activity from the manifest, each
 * activity the app starts, the app's own threads given time while the main looper runs. Screens are
 * saved as PNG under target/screens and their visible texts returned.
 */
public final class AppDriver {
	public static final File SCREENS = new File("target/screens");
	/**
	 * The launched activities, the top one last. The list is static and shared by all tests in the
	 * sandbox.
	 */
	private static final List<ActivityController<? extends Activity>> s_listControllers = new ArrayList<>();

	private AppDriver() {
	}

	/** The server stand-in for each test: {@code @Rule public final AppDriver.Server server = new AppDriver.Server();} */
	public static class Server extends ExternalResource {
		private AuthServer m_objServer;

		public AuthServer get() {
			return m_objServer;
		}

		@Override
		protected void before() throws Throwable {
			m_objServer = AuthServer.start(Paths.get("stubs/server-data.json"));
		}

		@Override
		protected void after() {
			m_objServer.stop();
		}
	}

	/** Starts the activity the manifest names for the launcher, with the launcher's intent. */
	public static Activity launchMain() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		i.setComponent(app.getPackageManager().resolveActivity(i, 0).getComponentInfo().getComponentName());
		return launch(i);
	}

	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// Pauses and stops the covered activity as Android does. One that is already finishing
			// is left as it is.
			if (!s_listControllers.isEmpty()) {
				ActivityController<? extends Activity> top = s_listControllers.get(s_listControllers.size() - 1);
				if (!top.get().isFinishing()) {
					top.pause().stop();
				}
			}
			// setup() runs create, start, postCreate, resume and makes the activity visible.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			s_listControllers.add(c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** After the top activity finished: the one below it gets its result and is resumed, the top one destroyed. */
	public static Activity back() {
		// Needs at least two launched activities; the one below must exist.
		ActivityController<? extends Activity> top = s_listControllers.remove(s_listControllers.size() - 1);
		ActivityController<? extends Activity> below = s_listControllers.get(s_listControllers.size() - 1);
		// The covered activity restarts and resumes before the finished one is stopped and
		// destroyed, in Android's order.
		top.pause();
		below.restart();
		// The top activity's own intent is the request, so the result reaches the call that
		// started it for a result.
		shadowOf(below.get()).receiveResult(top.getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
		below.resume();
		top.stop().destroy();
		return below.get();
	}

	/** Runs the main looper until cond holds or ms pass. */
	public static boolean await(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Idles before the first check, so a condition already met after pending posts returns
			// at once, even for ms 0.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The sleep gives the app's background threads time to finish and post back to the
				// main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The next activity the app starts within ms, or null. */
	public static Intent awaitStarted(long ms) {
		Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent it takes. Each call consumes the next started
		// activity.
		await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms);
		return next[0];
	}

	/** Launches what the app starts, and what that starts, until nothing more is started within ms. */
	public static Activity follow(Activity activity, long ms) {
		for (Intent next; (next = awaitStarted(ms)) != null; ) {
			activity = launch(next);
		}
		return activity;
	}

	/** From the launcher to the home screen, agreeing on the terms screen if it comes (registers the device). */
	public static Activity launchHome() {
		Activity a = launchMain();
		while (!(a instanceof TutorialActivity)) {
			// Each step must start the next screen within 8 s; a null intent makes launch fail.
			a = launch(awaitStarted(8000));
			if (a instanceof ServiceAgreementActivity) {
				agree(a);
			}
		}
		return a;
	}

	/** On the terms screen: ticks the box and presses OK. */
	public static void agree(Activity terms) {
		((CheckBox) terms.findViewById(R.id.cv_1)).setChecked(true);
		terms.findViewById(R.id.btnOk).performClick();
	}

	/** Saves the activity's window (and a showing dialog on top) as target/screens/name.png. */
	public static List<String> shoot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero size, which an unmeasured window would give.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		root.draw(canvas);
		List<String> texts = texts(root, new ArrayList<>());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog shown by this activity is drawn; one left over from another screen is
		// skipped.
		if (dialog != null && dialog.isShowing() && activityOf(dialog) == activity) {
			View d = dialog.getWindow().getDecorView();
			// Half-transparent black dims the screen behind the dialog, which is then centred.
			canvas.drawColor(Color.argb(128, 0, 0, 0));
			canvas.save();
			canvas.translate((bmp.getWidth() - d.getWidth()) / 2f, (bmp.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
			// Marks where the dialog's texts begin in the list.
			texts.add("[dialog]");
			texts(d, texts);
		}
		SCREENS.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + name + " (" + activity.getClass().getSimpleName() + "): " + String.join(" | ", texts));
		return texts;
	}

	/** The activity a dialog was made with: its owner, else the activity its context wraps. */
	static Activity activityOf(Dialog dialog) {
		Context c = dialog.getContext();
		// Unwraps ContextWrapper layers, such as a theme wrapper, until an Activity is found.
		while (dialog.getOwnerActivity() == null && !(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return dialog.getOwnerActivity() != null ? dialog.getOwnerActivity() : c instanceof Activity ? (Activity) c : null;
	}

	/** Texts of the visible TextViews (buttons and check boxes too) under view. */
	public static List<String> texts(View view, List<String> out) {
		// An invisible view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Line breaks become " / " so each text stays on one printed line.
			out.add(((TextView) view).getText().toString().trim().replace("\n", " / "));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
