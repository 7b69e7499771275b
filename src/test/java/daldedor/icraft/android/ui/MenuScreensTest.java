package daldedor.icraft.android.ui;

import static ixlefen.icraft.android.AppDriver.await;
import static ixlefen.icraft.android.AppDriver.awaitStarted;
import static ixlefen.icraft.android.AppDriver.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

import daldedor.icraft.android.R;
import daldedor.icraft.android.utill.AppPreferenceManager;
import daldedor.icraft.android.utill.BeepManager;
import ixlefen.icraft.android.AppDriver;
import ixlefen.icraft.android.AppTestRunner;

/** Jobs 7-10: the right menu and the notice, FAQ and settings screens it opens. */
@RunWith(AppTestRunner.class)
public class MenuScreensTest {
	/**
	 * Starts an AuthServer from stubs/server-data.json before each test and stops it after, so
	 * notices, settings text and kept action records come from that data and never carry over from
	 * one test to the next.
	 */
	@Rule
	public final AppDriver.Server server = new AppDriver.Server();

	/**
	 * Builds an explicit intent from the application context and launches it through AppDriver, so
	 * the screen joins the driver's activity stack like any screen the app starts itself.
	 */
	private static Activity open(Class<? extends Activity> cls) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not in the activity's layout.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks Back (B) and Next (N) on a detail screen: the title and visible buttons (< >) first and after each. */
	private static String page(Activity a, String clicks) {
		// Each entry is the title, then "<" if Back is visible, then ">|" if Next is visible, else
		// "|"; a middle item with both arrows gives "Terms updated<>|".
		StringBuilder seen = new StringBuilder();
		// The leading space records the state before any click, so "NB" gives three entries. Any
		// character other than 'B' or a space clicks Next.
		for (char c : (" " + clicks).toCharArray()) {
			if (c != ' ') {
				a.findViewById(c == 'B' ? R.id.btnBBSDetailBack : R.id.btnBBSDetailNext).performClick();
			}
			// Buttons are clicked even when hidden, so the expected strings also show that a
			// hidden arrow leaves the page where it is.
			seen.append(text(a, R.id.txtTitle)).append(a.findViewById(R.id.btnBBSDetailBack).getVisibility() == View.VISIBLE ? "<" : "")
					.append(a.findViewById(R.id.btnBBSDetailNext).getVisibility() == View.VISIBLE ? ">|" : "|");
		}
		return seen.toString();
	}

	@Test
	public void rightMenuOpensScreensAndCloses() {
		// The home screen's right-menu button starts the menu. Its intent is captured once and
		// relaunched for each case, because every click below finishes the menu.
		AppDriver.launchHome().findViewById(R.id.iBtn_right_menu).performClick();
		Intent menu = awaitStarted(2000);
		// buttons[i] must open screens[i]; the two arrays are paired by index.
		int[] buttons = { R.id.ibtn_menu01, R.id.ibtn_menu02, R.id.ibtn_menu03 };
		Class<?>[] screens = { NoticeActivity.class, HelpActivity.class, SettingActivity.class };
		for (int i = 0; i < 3; i++) {
			Activity m = launch(menu);
			m.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the intent the menu started, so the target class is
			// checked without launching it.
			assertEquals(screens[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
			assertTrue(m.isFinishing());
		}
		Activity m = launch(menu);
		m.findViewById(R.id.iBtn_close_menu).performClick();
		// Closing may finish the menu only after queued messages run, so await idles the looper
		// for up to 1 s.
		assertTrue(await(m::isFinishing, 1000));
		Activity back = launch(menu);
		// Only a down event is sent, so this passes only if the menu finishes on key down alone.
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(await(back::isFinishing, 1000));
	}

	@Test
	public void noticesListAndPage() {
		AppDriver.launchHome();
		ListView list = open(NoticeActivity.class).findViewById(R.id.lv_noticeList);
		// The adapter appears once the notices arrive from the server, so counts are read only
		// after it is set.
		assertTrue(await(() -> list.getAdapter() != null, 10000));
		assertEquals(3, list.getAdapter().getCount());
		// getView with a null convertView inflates a fresh row for position 1, the second notice
		// in adapter order.
		assertEquals("Terms updated", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txtTitle)).getText().toString());
		// Opens the detail screen for the same second notice; awaitStarted takes the intent the
		// list screen starts.
		list.performItemClick(null, 1, 1);
		Activity d = launch(awaitStarted(1000));
		assertEquals("The terms of service have been updated to version 3.", text(d, R.id.txt_noticebody));
		// Trace of "NNBBB": from the middle notice, Next reaches the last one, which shows only
		// Back, and a second Next stays there. Back returns to the middle, and two more reach the
		// first notice, which shows only Next, the last Back staying put.
		assertEquals("Terms updated<>|Service launch<|Service launch<|Terms updated<>|Server maintenance>|Server maintenance>|", page(d, "NNBBB"));
	}

	@Test
	public void faqListPageAndActionLog() {
		AppDriver.launchHome();
		// Titles and bodies come from the app's string arrays, so the test does not depend on
		// their wording. Index i pairs title i with body i.
		String[] titles = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.help_title_array);
		String[] bodies = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.help_content_array);
		ListView list = open(HelpActivity.class).findViewById(R.id.lv_helpList);
		assertEquals(titles.length, list.getAdapter().getCount());
		assertEquals(titles[0], ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtTitle)).getText().toString());
		// Opening the FAQ makes the app log an action; the test waits for a kept "action" record
		// of type 512.
		assertTrue(await(() -> server.get().kept("action").stream().anyMatch(n -> n.get("type").asInt() == 512), 10000));
		list.performItemClick(null, 1, 1);
		Activity d = launch(awaitStarted(1000));
		assertEquals(bodies[1], text(d, R.id.txt_noticebody));
		// Two Backs from index 1 reach 0 and stay there. Five Nexts go through 1, 2, 3 and 4 and
		// then stay, so the expected string assumes five titles.
		String seen = page(d, "BBNNNNN");
		for (int i = 0; i < titles.length; i++) {
			// Replacing each title with "#i" keeps the expected string independent of the titles'
			// text.
			seen = seen.replace(titles[i], "#" + i);
		}
		assertEquals("#1<>|#0>|#0>|#1<>|#2<>|#3<>|#4<|#4<|", seen);
	}

	@Test
	public void settingsKeepPreferencesAndShowAgreedTerms() {
		AppDriver.launchHome();
		Activity s = open(SettingActivity.class);
		ExpandableListView panel = s.findViewById(R.id.exp_list_setting_pannel);
		// Waits until the first child of group 0 has text, which means the agreed terms have
		// arrived.
		assertTrue(await(() -> panel.getExpandableListAdapter().getChild(0, 0).toString().length() > 0, 10000));
		// getChildView inflates the terms row directly, so its text is checked without expanding
		// or scrolling the panel.
		View terms = panel.getExpandableListAdapter().getChildView(0, 0, true, null, panel);
		assertTrue(((TextView) terms.findViewById(R.id.txtContents)).getText().toString().startsWith("Terms of Service (version 3)\n\n1. Purpose"));
		// Clicks flat position 1; afterwards exactly three action records, of types 8, 256 and
		// 2048 in that order, must be kept.
		panel.performItemClick(null, 1, 0);
		// Records may still be arriving, so the test waits for the count before comparing types.
		assertTrue(await(() -> server.get().kept("action").size() == 3, 10000));
		assertEquals("[8, 256, 2048]", server.get().kept("action").stream().map(n -> n.get("type").asInt()).collect(Collectors.toList()).toString());

		((SeekBar) s.findViewById(R.id.skb_soundVolum)).setProgress(5);
		assertEquals(5, AppPreferenceManager.getSoundVolume(s));
		// One click must leave vibration off, so this relies on vibration being on in this fresh
		// sandbox.
		s.findViewById(R.id.ll_vib_onoff).performClick();
		assertFalse(AppPreferenceManager.getCheckVibrate(s));
		s.findViewById(R.id.btnIntroduceCompany).performClick();
		// Only the VIEW intent for the company site is checked; nothing is opened.
		Intent web = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.service.example/"), web.getData());
	}

	@Test
	public void beepManagerFollowsPreferences() {
		// Every data source gets an empty MediaInfo, so the shadow MediaPlayer can prepare the
		// beep without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// A plain Activity is enough context for BeepManager and the preferences; neither the
		// server nor the home screen is used.
		Activity a = Robolectric.setupActivity(Activity.class);
		ShadowVibrator vibrator = shadowOf((Vibrator) a.getSystemService(Activity.VIBRATOR_SERVICE));
		AppPreferenceManager.setSoundPrefs(a, 2);
		AppPreferenceManager.setVibratePrefs(a, false);
		// With sound level 2 and vibration off, playing the beep must set the music stream to 2
		// and start no vibration.
		new BeepManager(a).playBeepSoundAndVibrate();
		assertEquals(2, ((AudioManager) a.getSystemService(Activity.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(vibrator.isVibrating());
		AppPreferenceManager.setVibratePrefs(a, true);
		new BeepManager(a).playBeepSoundAndVibrate();
		// After vibration is turned on, a new BeepManager must vibrate for exactly
		// VIBRATE_DURATION milliseconds.
		assertEquals(BeepManager.VIBRATE_DURATION, vibrator.getMilliseconds());
	}
}
