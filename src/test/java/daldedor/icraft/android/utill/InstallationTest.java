package daldedor.icraft.android.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import ixlefen.icraft.android.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class InstallationTest {

	@Test
	public void idStaysTheSameAndIsKeptInItsFile() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// a fresh install: the id cached by an app test run before in this sandbox is dropped
		Field cached = Installation.class.getDeclaredField("sID");
		cached.setAccessible(true);
		cached.set(null, null);
		String id = Installation.id(ctx);
		assertFalse(id.isEmpty());
		assertEquals(id, Installation.id(ctx));
		assertEquals(id, new String(Files.readAllBytes(new File(ctx.getFilesDir(), "INSTALLATION").toPath()), "UTF-8"));
	}
}
