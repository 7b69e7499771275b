/*
 * Drives the app under Robolectric from the home screen's scan button through CaptureActivity to
 * ResultViewActivity, with an AppDriver server rule standing in for the back end. Setup turns on
 * both location providers and hooks media player creation, so that a beep can be detected, then
 * presses scan and fires surfaceCreated on the preview callbacks to start the camera. frame builds
 * landscape NV21 frames from writer tags; feed hands a frame to the shadow camera's preview
 * callback until some screen starts; result launches that screen and checks the beep, the
 * vibration and the saved HYBRID.png. Tests cover a genuine tag, an unregistered one, a timeout
 * without a tag, error verdicts and location updates.
 */
package daldedor.icraft.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.norsavia.holotag.writer.HolotagWriter;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.*;
import org.opencv.core.Point;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import daldedor.icraft.android.BaseActivity;
import daldedor.icraft.android.R;
import daldedor.icraft.android.ui.data.CertDataInfo;
import daldedor.icraft.android.utill.Funcs;
import daldedor.icraft.android.utill.Vars;
import ixlefen.icraft.android.AppDriver;
import ixlefen.icraft.android.AppTestRunner;

/**
 * Job 4 and 5: home's scan button -> CaptureActivity fed NV21 preview frames by the shadow camera -> api/certHybrid
 * -> ResultViewActivity, with the buttons there.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureFlowTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	@Rule public final AppDriver.Server server = new AppDriver.Server();
	CaptureActivity capture;
	/**
	 * Stays null until the app creates a MediaPlayer, which result reads as no beep.
	 */
	ShadowMediaPlayer beep;
	Activity result;

	/** The app started to home (terms agreed), GPS and network on, scan pressed, the preview surface up. */
	@Before
	public void openCapture() throws Exception {
		nu.pattern.OpenCV.loadLocally();
		// Every data source reports 200 ms of audio with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(200, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> beep = shadow);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Activity a = AppDriver.launchHome();
		a.findViewById(R.id.btnGoCapture).performClick();
		// Waits up to 2 s for the screen the scan button starts, and launches it.
		capture = (CaptureActivity) AppDriver.launch(AppDriver.awaitStarted(2000));
		SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.vv_preview)).getHolder();
		// The fake holder's callbacks are called by hand to bring the preview surface up.
		for (SurfaceHolder.Callback cb : shadowOf((SurfaceView) capture.findViewById(R.id.vv_preview)).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
		}
	}

	/**
	 * A landscape NV21 preview frame: textured paper and, for company >= 0, the writer's tag, upright and filling
	 * the decode square once the app turns the frame 90 degrees.
	 */
	byte[] frame(int company, int holotag, int pos, int type) throws Exception {
		int w = Vars.PREVIEW_WIDTH, h = Vars.PREVIEW_HEIGHT;
		// Built with w rows and h columns, the app's upright orientation; the rotation below turns
		// it into the landscape frame the camera delivers.
		Mat p = new Mat(w, h, CvType.CV_8UC1, new Scalar(200));
		if (company >= 0) {
			HolotagWriter.write(tmp.getRoot(), company, holotag, pos, type);
			Mat tag = Imgcodecs.imread(new File(tmp.getRoot(), company + "_" + holotag + "_" + pos + "_" + type + ".jpg").getPath(), Imgcodecs.IMREAD_GRAYSCALE);
			Rect d = Funcs.getDecodeView(h, w);
			// The tag is tilted 3 degrees and sized to d.width()/24 px per cell, so its 21 cells
			// fill 21/24 of the decode square; for example, a 480 px square gives 20 px cells and
			// 420 px of tag.
			Mat m = Imgproc.getRotationMatrix2D(new Point(tag.cols() / 2.0, tag.rows() / 2.0), 3, d.width() / 24.0 / 32);
			m.put(0, 2, m.get(0, 2)[0] + d.exactCenterX() - tag.cols() / 2.0);
			m.put(1, 2, m.get(1, 2)[0] + d.exactCenterY() - tag.rows() / 2.0);
			Imgproc.warpAffine(tag, p, m, p.size(), Imgproc.INTER_AREA, Core.BORDER_TRANSPARENT);
		}
		Mat noise = new Mat(p.size(), CvType.CV_8UC1);
		// Subtracting 0 to 40 of random noise textures the paper.
		Core.randu(noise, 0, 40);
		Core.subtract(p, noise, p);
		Core.rotate(p, p, Core.ROTATE_90_COUNTERCLOCKWISE);
		// The buffer is sized for NV21 with chroma set to 128; p.get fills only the w*h luma bytes
		// at its start.
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		p.get(0, 0, nv21);
		return nv21;
	}

	/** Hands the frame to the preview callback, as the camera does, until the app starts a screen or ms pass. */
	Intent feed(byte[] nv21, long ms) {
		Intent next;
		long end = System.currentTimeMillis() + ms;
		// Each turn waits up to 300 ms for a new screen, which also lets the app run, then feeds
		// the frame again while a camera is open; the result is null if time runs out first.
		for (Camera c; (next = AppDriver.awaitStarted(300)) == null && System.currentTimeMillis() < end; ) {
			if ((c = capture.getCameraManager().getCamera()) != null) shadowOf(c).invokePreviewCallback(nv21);
		}
		return next;
	}

	/** The result screen the frame leads to (a read beeps and vibrates; api/certHybrid with HYBRID.png), and its texts. */
	List<String> result(byte[] nv21, boolean read) {
		result = AppDriver.launch(feed(nv21, 20000));
		assertTrue(result instanceof ResultViewActivity);
		// A read counts as the beep playing and the vibrator running for 200 ms; read says which
		// outcome to expect.
		assertEquals(read, beep != null && beep.getState() == ShadowMediaPlayer.State.STARTED
				&& shadowOf((Vibrator) capture.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() == 200);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ixlefen/HYBRID.png").exists());
		return AppDriver.texts(result.getWindow().getDecorView(), new ArrayList<>());
	}

	@Test
	public void registeredTagIsGenuineAndHomeGoesHome() throws Exception {
		assertEquals(Arrays.asList("Result", "Genuine product", "Maker Co., Ltd.", "A genuine product registered by Maker Co., Ltd.",
				"http://www.maker.example/", "Home"), result(frame(1122, 23, 5, 1), true));
		ImageView logo = result.findViewById(R.id.iv_company_logo);
		// The logo loads in the background; this waits up to 8 s for a 96 px wide bitmap.
		assertTrue(AppDriver.await(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 96, 8000));
		result.findViewById(R.id.btnHome).performClick();
		// Home on a result finishes the capture screen with RESULT_OK and finish_mode
		// RESULT_GO_HOME.
		assertSame(capture, AppDriver.back());
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals(CaptureActivity.RESULT_GO_HOME, shadowOf(capture).getResultIntent().getIntExtra("finish_mode", 0));
	}

	@Test
	public void unregisteredTagIsCounterfeitWithReport() throws Exception {
		// only visible views give texts: the report button shows
		List<String> texts = result(frame(1122, 24, 5, 1), true);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Not a genuine product", "Report", "Try again")));
	}

	@Test
	public void noTagTillTimeoutAsksToTryAgainAndRescans() throws Exception {
		byte[] paper = frame(-1, 0, 0, 0);
		// Plain paper starts no screen within 2 s.
		assertNull(feed(paper, 2000));
		// then only frames out of focus: the timeout certifies the last preview frame, cut to the decode square
		byte[] blurred = new byte[paper.length];
		// Uniform 128 gives a flat grey frame with no detail to focus on.
		Arrays.fill(blurred, (byte) 128);
		assertNull(feed(blurred, 500));
		// Advances the main looper by CAPTURE_TIMEOUT so that the capture timeout fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CaptureActivity.CAPTURE_TIMEOUT));
		List<String> texts = result(blurred, false);
		Rect d = Funcs.getDecodeView(Vars.PREVIEW_HEIGHT, Vars.PREVIEW_WIDTH);
		// The saved image is as wide as the decode square.
		assertEquals(d.width(), BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "ixlefen/HYBRID.png").getPath()).getWidth());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Could not verify / Please scan the tag again.", "Try again")));
		// After a timeout, home returns to the capture screen, which stays open with its preview
		// running.
		result.findViewById(R.id.btnHome).performClick();
		assertSame(capture, AppDriver.back());
		assertFalse(capture.isFinishing());
		assertTrue(shadowOf(capture.getCameraManager().getCamera()).isPreviewing());
		// a second certification that gets no answer does not show the first one's result again
		server.get().stop();
		assertNull(feed(frame(1122, 23, 5, 1), 8000));
		assertTrue(capture.isFinishing());
	}

	@Test
	public void expiredOrInvalidCertificateIsNotGenuine() {
		for (int code : new int[] { 400, 500 }) {
			CertDataInfo info = new CertDataInfo();
			info.setCert_result(code);
			// Opens the result screen directly with type 2001 and verdicts 400 and 500; each must
			// offer Try again.
			Activity a = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), ResultViewActivity.class).putExtra("RESULTVIEW_TYPE", 2001).putExtra("RESULT_DATA", info));
			assertTrue(AppDriver.texts(a.getWindow().getDecorView(), new ArrayList<>()).contains("Try again"));
		}
	}

	@Test
	public void locationUpdateWithoutLastFixSetsLatitude() throws Exception {
		LocationManager lm = (LocationManager) capture.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location loc = new Location(provider);
			loc.setLatitude(37.5);
			loc.setLongitude(127.0);
			loc.setTime(System.currentTimeMillis());
			// Both providers report the same fix before the main looper runs their listeners.
			shadowOf(lm).simulateLocation(loc);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Field lat = BaseActivity.class.getDeclaredField("my_lat");
		lat.setAccessible(true);
		// my_lat is static, so it is read through reflection with a null target.
		assertEquals(37.5, lat.getDouble(null), 0);
	}
}
