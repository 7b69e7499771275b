package daldedor.icraft.android.utill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;

import daldedor.icraft.android.http.staticfield._URL_INFO;

import org.junit.Test;
import org.junit.runner.RunWith;
import ixlefen.icraft.android.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class FuncsTest {

	@Test
	public void serverUrlFollowsSavedMode() {
		Context ctx = RuntimeEnvironment.getApplication();
		// no saved mode: the real (IDC) server, https as ServiceClient needs
		assertEquals("https://idc.authsvc.example:443/api/auth", Funcs.getServerUrl(Funcs.getPreference_ServerMode(ctx), "api/auth"));
		// Mode 200 selects the dev host, still https on 443.
		Funcs.setPreference_ServerMode(ctx, 200);
		assertEquals("https://dev.authsvc.example:443/api/agree", Funcs.getServerUrl(Funcs.getPreference_ServerMode(ctx), "api/agree"));
		// Mode 100 selects the test PC base, which stays plain http.
		Funcs.setPreference_ServerMode(ctx, 100);
		String url = Funcs.getServerUrl(Funcs.getPreference_ServerMode(ctx), "api/report");
		assertEquals(_URL_INFO.TEST_PC_BASE_URL + "api/report", url);
		assertEquals("http", url.substring(0, url.indexOf(':')));
	}

	@Test
	public void nv21TurnsClockwise() {
		// 2 wide x 4 tall: Y rows {0,1} {2,3} {4,5} {6,7}, V/U pairs (10,11) and (20,21) below
		byte[] nv21 = {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 20, 21};
		// 4 wide x 2 tall: the bottom-left pixel comes top-left, the lower V/U pair comes first
		byte[] turned = {6, 4, 2, 0, 7, 5, 3, 1, 20, 21, 10, 11};
		// The width and height given are those of the frame before it is turned.
		assertArrayEquals(turned, Funcs.rotateYUV420Degree90(nv21, 2, 4));
	}

	@Test
	public void decodeSquareIsCentredAndMatchesViewFinder() {
		Vars.PREVIEW_WIDTH = 640;
		Vars.PREVIEW_HEIGHT = 480;
		try {
			// the turned frame is 480 wide and 640 tall
			Rect decode = Funcs.getDecodeView(Vars.PREVIEW_HEIGHT, Vars.PREVIEW_WIDTH);
			assertEquals(new Rect(78, 158, 402, 482), decode);
			// a view twice the frame's size shows the same area twice as large
			Rect onScreen = Funcs.setViewFinderAndCameraDimensions(RuntimeEnvironment.getApplication(), 960, 1280, 324, 324);
			assertEquals(new Rect(2 * decode.left, 2 * decode.top, 2 * decode.right, 2 * decode.bottom), onScreen);
		} finally {
			// The preview size is static, so it is reset for the tests that follow.
			Vars.PREVIEW_WIDTH = 0;
			Vars.PREVIEW_HEIGHT = 0;
		}
	}
}
