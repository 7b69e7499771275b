package daldedor.icraft.android.ui;

import static ixlefen.icraft.android.AppDriver.await;
import static ixlefen.icraft.android.AppDriver.awaitStarted;
import static ixlefen.icraft.android.AppDriver.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import daldedor.icraft.android.R;
import daldedor.icraft.android.http.ServiceClient;
import daldedor.icraft.android.http.data.req.ReportRequestInfo;
import daldedor.icraft.android.ui.data.CertDataInfo;
import ixlefen.icraft.android.AppDriver;
import ixlefen.icraft.android.AppTestRunner;

/** Job 6: reporting a counterfeit from the result screen. */
@RunWith(AppTestRunner.class)
public class ReportTest {
	/**
	 * Each test gets a fresh AuthServer from the stub data; the report it receives is read back
	 * from its kept "report" records.
	 */
	@Rule
	public final AppDriver.Server server = new AppDriver.Server();

	/**
	 * setText fires the field's text watchers as typing would, which is what updates the Send
	 * button's enabled state.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void reportIsSentWithPhotosAndClosesOnOk() throws Exception {
		AppDriver.launchHome();
		// HYBRID.png is written before the result screen starts, so its size can later be compared
		// with the report's CERT.png entry.
		File dir = new File(Environment.getExternalStorageDirectory(), "ixlefen");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "HYBRID.png"))) {
			// A 40x30 bitmap written as PNG gives a small, non-empty file; the quality value does
			// not matter for PNG.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// ResultViewActivity as CaptureActivity starts it for a counterfeit
		CertDataInfo info = new CertDataInfo();
		// The paper data code set here comes back in the report as tagInfo.hybridCode.
		info.setCert_result(200);
		info.setPaperDataCode("0999999999");
		// btnGoBack on this result screen starts the information form, which awaitStarted then
		// captures.
		launch(new Intent(RuntimeEnvironment.getApplication(), ResultViewActivity.class).putExtra("RESULTVIEW_TYPE", 2001).putExtra("RESULT_DATA", info))
				.findViewById(R.id.btnGoBack).performClick();
		Activity a = launch(awaitStarted(2000));
		type(a, R.id.edt_phone_number, "010-1234-5678");
		type(a, R.id.edt_buyMarket, "Night market");
		type(a, R.id.edt_etc, "Fake bag");
		((Spinner) a.findViewById(R.id.spn_infoCase)).setSelection(1);
		a.findViewById(R.id.btnSelectDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in updateDate, so month 2 is March and the report's purchaseDate
		// becomes 20240305.
		date.updateDate(2024, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the dialog's callback and any posted view updates run before
		// the photo step.
		shadowOf(Looper.getMainLooper()).idle();

		// A RESULT_OK camera result with no data makes the form start the crop action. The crop
		// result carries its bitmap under "data", which the form saves as PROD.png.
		a.findViewById(R.id.ibtn_takepicture).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		File prod = new File(dir, "PROD.png");
		assertTrue(prod.length() > 0);

		a.findViewById(R.id.btnOkSend).performClick();
		// Sending finishes off the main thread; it counts as done once a dialog other than the
		// date picker is the latest one.
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != date, 10000));
		// messageInfo must hold the spinner category, phone, place and date in exactly this key
		// order.
		JsonNode r = server.get().kept("report").get(0);
		assertEquals("{\"category\":2,\"contact\":\"010-1234-5678\",\"purchasePlace\":\"Night market\",\"purchaseDate\":\"20240305\"}", r.get("messageInfo").toString());
		// Joining content and hybridCode with a space checks both fields in one assertion.
		assertEquals("Fake bag 0999999999", r.get("content").getTextValue() + " " + r.get("tagInfo").get("hybridCode").getTextValue());
		// The server keeps each uploaded file's size under its part name, so these must equal the
		// local files' lengths.
		assertEquals(new File(dir, "HYBRID.png").length(), r.get("files").get("CERT.png").asLong());
		assertEquals(prod.length(), r.get("files").get("PROD.png").asLong());
		Dialog sent = ShadowDialog.getLatestDialog();
		// The confirmation dialog's OK finishes the form.
		assertEquals(a.getString(R.string.information_result_title), ((TextView) sent.findViewById(R.id.txtPopupTitle)).getText().toString());
		sent.findViewById(R.id.btnOK).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void rotatingTheResultKeepsItsImageForTheReport() throws Exception {
		// An empty HYBRID.png is created, and it must still exist after the result screen is set
		// up and recreated as on rotation.
		File hybrid = new File(Environment.getExternalStorageDirectory(), "ixlefen/HYBRID.png");
		hybrid.getParentFile().mkdirs();
		new FileOutputStream(hybrid).close();
		CertDataInfo info = new CertDataInfo();
		info.setCert_result(200);
		Robolectric.buildActivity(ResultViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), ResultViewActivity.class)
				.putExtra("RESULTVIEW_TYPE", 2001).putExtra("RESULT_DATA", info)).setup().recreate();
		assertTrue(hybrid.exists());
	}

	@Test
	public void cropAfterRecreationKeepsThePhoto() {
		// The form is built with a controller instead of AppDriver.launch so it can be recreated
		// between the camera and crop results.
		ActivityController<InfomationActivity> c = Robolectric.buildActivity(InfomationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InfomationActivity.class).putExtra("RESULT_DATA", new CertDataInfo())).setup();
		c.get().findViewById(R.id.ibtn_takepicture).performClick();
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// recreate destroys the form and builds a new one; the crop result goes to the new
		// instance, which must still show the delete button for the photo.
		Activity a = c.recreate().get();
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ibtn_delpicture).getVisibility());
	}

	@Test
	public void reportToAServerThatNeverAnswersTimesOut() throws Exception {
		// The loopback socket accepts the connection but never reads or writes, so only the
		// client's own timeout can end the request.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The request runs on its own thread so the 45 s bound below fails the test with
			// TimeoutException instead of letting it hang.
			Future<String> sent = Executors.newSingleThreadExecutor().submit(() -> new ServiceClient()
					.sendReportInfo("http://localhost:" + silent.getLocalPort() + "/api/report", null, null, new ReportRequestInfo()));
			assertEquals(ServiceClient.IS_TIME_OUT, sent.get(45, TimeUnit.SECONDS));
		}
	}

	@Test
	public void sendNeedsPhonePlaceAndText() {
		// Opened directly with an empty CertDataInfo, without going through the home or result
		// screens.
		Activity a = launch(new Intent(RuntimeEnvironment.getApplication(), InfomationActivity.class).putExtra("RESULT_DATA", new CertDataInfo()));
		int[] fields = { R.id.edt_phone_number, R.id.edt_buyMarket, R.id.edt_etc };
		assertFalse(a.findViewById(R.id.btnOkSend).isEnabled());
		// Each field in turn is left empty while the other two get "x", and Send must stay
		// disabled each time.
		for (int empty : fields) {
			for (int f : fields) {
				type(a, f, f == empty ? "" : "x");
			}
			assertFalse(a.findViewById(R.id.btnOkSend).isEnabled());
		}
		// The last loop pass left edt_etc empty, so filling it completes all three fields.
		type(a, R.id.edt_etc, "x");
		assertTrue(a.findViewById(R.id.btnOkSend).isEnabled());
	}
}
