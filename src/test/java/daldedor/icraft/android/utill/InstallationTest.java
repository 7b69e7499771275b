package daldedor.icraft.android.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import ixlefen.icraft.android.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class InstallationTest {

	@Test
	public void idStaysTheSameAndIsKeptInItsFile() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// the sandbox is shared: an app test run before has cached the id of its own data dir
		ReflectionHelpers.setStaticField(Installation.class, "sID", null);
		String id = Installation.id(ctx);
		assertFalse(id.isEmpty());
		// A second call returns the cached id, not a new one.
		assertEquals(id, Installation.id(ctx));
		// The file holds the id exactly, with no line end.
		assertEquals(id, new String(Files.readAllBytes(new File(ctx.getFilesDir(), "INSTALLATION").toPath()), "UTF-8"));
	}
}
