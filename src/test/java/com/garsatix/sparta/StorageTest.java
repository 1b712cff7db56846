/*
 * Checks file listing, patch-over-main lookup, expansion-file discovery and mounting, and small
 * device helpers, using real files under the app's folders. getInstance returns the activity's own
 * storage, so a test points that object's roots at its own folders.
 */
package com.garsatix.sparta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

public class StorageTest extends EngineTestBase {

	/**
	 * Creates the folder and an empty file, and leaves a file that already exists as it is.
	 */
	static File file(File dir, String name) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		file.createNewFile();
		return file;
	}

	@Test
	public void fileListNamesTheRegularFilesOfAnExtension() throws IOException {
		launch();
		File dir = new File(activity.getFilesDir(), "levels");
		file(dir, "one.lvl");
		file(dir, "one.txt");
		new File(dir, "two.lvl").mkdirs();
		// The folder takes the place of %s. Only the regular file with the extension is listed,
		// each name followed by a space, and the folder named two.lvl is left out.
		assertEquals("one.lvl ", activity.fileList(dir.getPath(), "%s*.lvl"));
		// A missing folder gives an empty string, not null.
		assertEquals("", activity.fileList(new File(dir, "missing").getPath(), "%s*.lvl"));
	}

	@Test
	public void filesAreFoundInThePatchRootBeforeTheMainRoot() throws IOException {
		launch();
		EngineStorage storage = EngineStorage.getInstance();
		assertSame(activity.storage, storage);
		File main = new File(activity.getFilesDir(), "main");
		File patch = new File(activity.getFilesDir(), "patch");
		ReflectionHelpers.setField(storage, "main", main.getPath());
		ReflectionHelpers.setField(storage, "patch", patch.getPath());
		File mainOnly = file(main, "a.png");
		File both = file(main, "b.png");
		File patched = file(patch, "b.png");
		// The patch root is searched first, so a name found in both gives the patch copy; a
		// leading slash is accepted.
		assertEquals(patched, storage.getFile("b.png"));
		assertEquals(mainOnly, storage.getFile("/a.png"));
		assertNull(storage.getFile("c.png"));
		assertEquals(both, storage.getFileFromMain("b.png"));
		assertNull(storage.getFileFromPatch("a.png"));
	}

	@Test
	public void expansionFilesAreLookedForUnderExternalStorageAndNothingIsMounted() throws IOException {
		launch();
		EngineStorage storage = EngineStorage.getInstance();
		assertEquals(1, EngineStorage.getAppVersionCode(activity));
		assertFalse(EngineStorage.isMainFileExists(activity));
		// The main expansion file is named after version code 1 and the package, and it sits in
		// the package's folder under Android/obb.
		File obb = file(new File(Environment.getExternalStorageDirectory(), "Android/obb/com.garsatix.sparta.litron"),
				"main.1.com.garsatix.sparta.litron.obb");
		assertTrue(EngineStorage.isMainFileExists(activity));
		new ObbMountActivity(activity);
		assertTrue(ShadowLog.getLogsForTag("SpartaJvm").stream().anyMatch(log -> log.msg.equals("Main Obb found " + obb.getPath())));
		assertFalse(EngineStorage.isPatchFileExists(activity));
		// Finding the file mounts nothing, so both roots stay null.
		assertNull(storage.getMainRoot());
		assertNull(storage.getPatchRoot());
	}

	@Test
	public void mountWithNoMainFileReportsMainAsChecked() {
		launch();
		calls.clear();
		// With no main file nothing is mounted, and the engine hears nothing until onMount reports
		// the check as done.
		EngineStorage.getInstance().mountMain();
		assertEquals(Collections.emptyList(), calls);
		EngineStorage.getInstance().onMount(false);
		assertTrue(calls.get(0).startsWith("setFileSystemJni("));
	}

	@Test
	public void deviceHelpersVibrateTellTheVersionAndOnlyLogBanners() {
		launch();
		activity.vibrate(250);
		assertEquals(250, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
		assertEquals("Android SDK: 35 (15)", activity.getAndroidVersion());
		activity.forceSystemGC();
		activity.showBanner(true);
		assertTrue(ShadowLog.getLogsForTag("SpartaJvm").stream().anyMatch(log -> log.msg.equals("showBanner true")));
	}
}
