package ixlefen.icraft.android;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import authserver.AuthServer;
import daldedor.icraft.android.ui.ServiceAgreementActivity;

/**
 * The README's start command (not part of the test run): the server stand-in up, the app started from
 * the launcher as Android starts it, each screen it reaches saved under target/screens and its texts
 * printed. On the terms screen the user agrees (tick, OK). The device's id and the server's devices
 * and agreements are kept in target/start, so a second run finds the device agreed.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Path keep = Files.createDirectories(Paths.get("target/start"));
		File device = new File(RuntimeEnvironment.getApplication().getFilesDir(), "INSTALLATION");
		// Restores the saved device id before the app starts. Files.copy without REPLACE_EXISTING
		// throws if the file is already there.
		if (Files.exists(keep.resolve(device.getName()))) {
			Files.copy(keep.resolve(device.getName()), device.toPath());
		}
		// The second path keeps the server's devices and agreements between runs.
		AuthServer server = AuthServer.start(Paths.get("stubs/server-data.json"), keep.resolve("server-state.json"));
		try {
			Activity a = AppDriver.launchMain();
			int n = 1;
			AppDriver.shoot(a, n++ + "_" + a.getClass().getSimpleName());
			// The run ends once no screen is started within 8 s.
			for (Intent next; (next = AppDriver.awaitStarted(8000)) != null; ) {
				a = AppDriver.launch(next);
				// The condition is never met: this just runs the looper for 1.5 s so the screen
				// settles before it is saved.
				AppDriver.await(() -> false, 1500);
				AppDriver.shoot(a, n++ + "_" + a.getClass().getSimpleName());
				if (a instanceof ServiceAgreementActivity) {
					AppDriver.agree(a);
				}
			}
		} finally {
			server.stop();
			// In finally, so even a failed run keeps the device id for the next one.
			if (device.exists()) {
				Files.copy(device.toPath(), keep.resolve(device.getName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
