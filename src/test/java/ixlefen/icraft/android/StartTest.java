package ixlefen.icraft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import daldedor.icraft.android.R;
import daldedor.icraft.android.ui.IntroActivity;
import daldedor.icraft.android.ui.ServiceAgreementActivity;
import daldedor.icraft.android.ui.TutorialActivity;

/** Jobs 1-3: start, terms, home, through the server stand-in. */
@RunWith(AppTestRunner.class)
public class StartTest {
	/**
	 * Each test starts from a fresh server, so no device has agreed yet and the first start always
	 * reaches the terms screen.
	 */
	@Rule
	public final AppDriver.Server server = new AppDriver.Server();

	/** From the launcher to the intro screen, with its progress animation running. */
	private static Activity intro() {
		// The launcher activity must start IntroActivity within 5 s, with its progress animation
		// already running.
		AppDriver.launchMain();
		Activity intro = AppDriver.launch(AppDriver.awaitStarted(5000));
		assertTrue(intro instanceof IntroActivity);
		assertTrue(((AnimationDrawable) intro.findViewById(R.id.iv_intro_progress).getBackground()).isRunning());
		return intro;
	}

	private static Dialog dialog() {
		// Asserts the latest dialog exists and is showing; calling it after a click returns
		// whichever dialog is latest then.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		return d;
	}

	private static String title(Dialog d) {
		return ((TextView) d.findViewById(R.id.txtPopupTitle)).getText().toString();
	}

	@Test
	public void firstStartAsksForTermsThenAgreedDeviceGoesHome() {
		// With a fresh server the device has not agreed, so following from the intro ends on the
		// terms screen.
		Activity terms = AppDriver.follow(intro(), 8000);
		assertTrue(terms instanceof ServiceAgreementActivity);
		assertTrue(((TextView) terms.findViewById(R.id.txtAgreement1)).getText().toString().startsWith("Terms of Service (version 3)"));

		// OK without the tick: the service_agree dialog, nothing sent
		terms.findViewById(R.id.btnOk).performClick();
		assertEquals(terms.getString(R.string.service_agree_title), title(dialog()));
		// This OK only dismisses the warning; agree then ticks the box and presses OK, after which
		// the app must go on to the tutorial home.
		dialog().findViewById(R.id.btnOK).performClick();
		AppDriver.agree(terms);
		assertTrue(AppDriver.follow(terms, 5000) instanceof TutorialActivity);

		// the next start finds the device agreed
		assertTrue(AppDriver.follow(intro(), 8000) instanceof TutorialActivity);
	}

	@Test
	public void closingTheTermsEndsTheApp() {
		Activity terms = AppDriver.follow(intro(), 8000);
		// On the terms screen this button asks to close the app. Confirming finishes the screen,
		// and nothing may start within 1 s afterwards.
		terms.findViewById(R.id.iBtn_right_menu).performClick();
		assertEquals(terms.getString(R.string.application_close_title), title(dialog()));
		dialog().findViewById(R.id.btnOK).performClick();
		assertTrue(terms.isFinishing());
		assertNull(AppDriver.awaitStarted(1000));
	}

	@Test
	public void homeShowsTheServersNoticesUntilHiddenForTheDay() {
		Activity terms = AppDriver.follow(intro(), 8000);
		AppDriver.agree(terms);
		Activity home = AppDriver.follow(terms, 5000);
		// The notice popup opens only after the notices arrive from the server, so the test waits
		// up to 5 s for any dialog.
		assertTrue(AppDriver.await(() -> ShadowDialog.getLatestDialog() != null, 5000));
		Dialog popup = dialog();
		assertEquals(home.getString(R.string.main_notice_popup_title), title(popup));
		// the two popup notices of the server's data, newest first
		ExpandableListView list = (ExpandableListView) popup.findViewById(R.id.explist_contents);
		// The server data holds two popup notices, one group each.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		((CheckBox) popup.findViewById(R.id.cv_doNotShowingToday)).setChecked(true);
		popup.findViewById(R.id.btnOK).performClick();
		assertFalse(popup.isShowing());

		// Clearing the latest dialog means any popup shown by the relaunch would be seen. Because
		// "don't show today" was ticked, none may appear.
		ShadowDialog.reset();
		AppDriver.launch(new Intent(home, TutorialActivity.class));
		// A condition that never holds makes await idle the looper for the full 2 s.
		AppDriver.await(() -> false, 2000);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void withoutNetworkTheIntroSaysSoAndEnds() {
		// Clearing Wi-Fi, mobile and the active network leaves the app with no connection; the
		// intro must then show the network_not_enable toast and finish.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setActiveNetworkInfo(null);
		AppDriver.launchMain();
		Activity intro = AppDriver.launch(AppDriver.awaitStarted(5000));
		assertEquals(intro.getString(R.string.network_not_enable), ShadowToast.getTextOfLatestToast());
		assertTrue(intro.isFinishing());
	}
}
