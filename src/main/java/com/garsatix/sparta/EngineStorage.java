/*
 * Finds the app's content files and reports its storage roots to native code. The constructor
 * stores the activity and builds the expected main and patch OBB paths from the version code. It
 * then calls setFileSystem at once, which gathers the cache, files and shared-storage directories
 * and passes them, with the "Content" main and patch roots, to EngineNative. It then notifies the
 * activity if it is a MountListener. mountMain can mount the main OBB asynchronously; its callback
 * feeds onMount, which reruns setFileSystem once both the main and patch flags are set.
 */
package com.garsatix.sparta;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Extends OnObbStateChangeListener without overriding it here; mountMain passes its own anonymous
 * listener instead.
 */
public class EngineStorage extends
		android.os.storage.OnObbStateChangeListener {
	/**
	 * Implemented by an activity that wants to know when setFileSystem has finished; found with an
	 * instanceof check on the stored context.
	 */
	interface MountListener {
		void onFinishMount();
	}

	// Debug
	public static String TAG = "ObbExpansions";
	/**
	 * Set by each constructor call, so getInstance returns the most recently built object, or null
	 * before any exists.
	 */
	private static EngineStorage instance;

	private Context app;

	/**
	 * Path prefixes used by the getFile methods; setFileSystem sets both to "Content" and the main
	 * OBB callback sets main to the mounted directory, so whichever ran last decides the lookup
	 * root.
	 */
	private String main;
	private String patch;

	private File mainFile;
	/**
	 * Set only by onMount and never cleared here, so setFileSystem reruns on every onMount call
	 * once both are true.
	 */
	private boolean mainPackageChecked;
	private File patchFile;
	private boolean patchPackageChecked;

	private StorageManager storageManager;
	
	EngineStorage(Activity context) {
		app=context;
		main="";
		patch="";
		instance=this;
		storageManager=(StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
		int version=getAppVersionCode(app);
		// For package a.b at version 7, mainFile is <shared
		// storage>/Android/obb/a.b/main.7.a.b.obb.
		mainFile=new File(ObbMountActivity.getObbPackageName(app, true, version));
		patchFile=new File(ObbMountActivity.getObbPackageName(app, false, version));
		mountPackages();
	}

	void setFileSystem(){
		EngineLogger.LogOut("File system started mount finished.");

		// Each directory lookup has its own try so a null result leaves only that path empty while
		// the others are still filled.
		String externalCache = "";
		try {
			externalCache = app.getExternalCacheDir().getAbsolutePath();
		} catch (NullPointerException e) {
			EngineLogger.LogOut(TAG, "NullPointerException externalCache");
		}
		String externalShared = "";
		try {
			externalShared = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
	        
		} catch (NullPointerException e) {
			EngineLogger.LogOut(TAG, "NullPointerException externalShared");
		}
		String externalPrivate = "";
		try {
			externalPrivate = app.getExternalFilesDir(null)
					.getAbsolutePath();
		} catch (NullPointerException e) {
			EngineLogger.LogOut(TAG, "NullPointerException externalPrivate");
		}
		String internalMain = "";
		String internalCache = "";
		try {
			internalMain = app.getFilesDir().getAbsolutePath();
		} catch (NullPointerException e) {
			EngineLogger.LogOut(TAG, "NullPointerException internalMain");
		}
		try {
			internalCache = app.getCacheDir().getAbsolutePath();
		} catch (NullPointerException e) {
			EngineLogger.LogOut(TAG, "internalCache ");
		}
		if(main==null)main="";
		if(patch==null)patch="";
		if(externalCache==null)externalCache="";
		if(externalShared==null)externalShared="";
		if(externalPrivate==null)externalPrivate="";
		if(internalMain==null)internalMain="";
		if(internalCache==null)internalCache="";			
		try {
			// Main and patch become the relative root "Content" here, so after this call getFile
			// resolves against Content/ rather than a mounted OBB path.
			main="Content";
			patch="Content";
			assetManager = app.getAssets();
			// Every path gets a trailing slash, so a lookup that failed above is passed as just
			// "/".
			EngineNative.setFileSystemJni(assetManager,
					(main + "/"), //main
					(patch + "/"), //patch
					(externalCache + "/"), 
					(externalShared + "/"), 
					(externalPrivate + "/"), 
					(internalMain + "/"), 
					(internalCache + "/"));
		} catch (NullPointerException e) {
			EngineLogger.LogOut(TAG, "NullPointerException setFileSystem");
		}			
		// Runs whether or not the native call threw the caught exception.
		if(app instanceof MountListener){
			((MountListener) app).onFinishMount();
		}
	}
	
	/**
	 * Shared by all instances and refreshed from the context's assets on each setFileSystem call.
	 */
	static AssetManager assetManager;
	
	/**
	 * Only logs the package name and hands over to setFileSystem; no OBB mount is started from
	 * here.
	 */
	void mountPackages(){
		EngineLogger.LogOut("Package name = " + app.getPackageName());
		setFileSystem();
	}

	/**
	 * Records that a main or patch mount attempt has ended, successful or not; the call that
	 * completes the pair triggers setFileSystem.
	 */
	public void onMount(boolean isMain) {
		if(isMain)
			mainPackageChecked=true;
		else
			patchPackageChecked=true;
		if(mainPackageChecked && patchPackageChecked){
			setFileSystem();
		}
    }
	
    /**
     * Mounts the main OBB without a key. The callback arrives asynchronously: on MOUNTED main
     * becomes the mounted directory, on any other state it is left as is, and onMount(true) runs
     * in both cases and also when the file is absent.
     */
    public void mountMain() { 
		    if (mainFile.exists()) {
				Log.v(TAG, "Mounting main file...");
		        Log.v(TAG, "Scheduling mount checker...");
				storageManager.mountObb(mainFile.getAbsolutePath(), null,
						new android.os.storage.OnObbStateChangeListener() {
					        @Override
					        public void onObbStateChange(String path, int state) {
					            super.onObbStateChange(path, state);
								if (state == OnObbStateChangeListener.MOUNTED) {
									main = storageManager.getMountedObbPath(mainFile.getAbsolutePath());
									Log.v(TAG, "Mounting main file done: " + main);
									onMount(true);
								} else {
									Log.v(TAG, "Mounting main file failed with state = " + state);
									onMount(true);
								}	
					        }
				        }
					);
		    }else{
	    		Log.v(TAG, "Patch file not found");
				onMount(true);
		    }
	}

	/**
	 * Builds the main OBB path itself rather than through getObbPackageName; for package a.b at
	 * version 7 it checks <shared storage>/Android/obb/a.b/main.7.a.b.obb.
	 */
	public static boolean isMainFileExists(Context context) {
		String packageName = context.getPackageName();
		Log.v(TAG, "Package name = " + packageName);
		int packageVersion = getAppVersionCode(context);
		Log.v(TAG, "Package version = " + packageVersion);
		File main = new File(Environment.getExternalStorageDirectory()
				+ "/Android/obb/" + packageName + "/" + "main"
				+ "." + packageVersion + "." + packageName + ".obb");
		Log.v(TAG, "Check if main file " + main.getAbsolutePath() + " exists: "
				+ main.exists());
		return main.exists();
	}
	
	/**
	 * Same check as isMainFileExists with the patch prefix, for example patch.7.a.b.obb.
	 */
	public static boolean isPatchFileExists(Context context) {
		String packageName = context.getPackageName();
		Log.v(TAG, "Package name = " + packageName);
		int packageVersion = getAppVersionCode(context);
		Log.v(TAG, "Package version = " + packageVersion);
		File patch = new File(Environment.getExternalStorageDirectory()
				+ "/Android/obb/" + packageName + "/" + "patch"
				+ "." + packageVersion + "." + packageName + ".obb");
		Log.v(TAG, "Check if patch file " + patch.getAbsolutePath() + " exists: "
				+ patch.exists());
		return patch.exists();
	}
	
	/**
	 * Returns 1 when the package lookup fails, so callers always get a number.
	 */
	public static int getAppVersionCode(Context context) {
	    int v = 1;
	    try {
	        v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // this should never happen, we're trying to get version info about this application which always exists
	    	e.printStackTrace();
	    }
	    return v;
	}
	
	public static EngineStorage getInstance(){
		return instance;
	}
	
	
	
	/**
	 * Looks in patch first, then main, so a patch file shadows a main file with the same path.
	 * With patch "Content", getFile("img/a.png") tries Content/img/a.png, then the main
	 * equivalent, and returns null if neither exists.
	 */
	public File getFile(String pathToFile){
		File file;
		if(!pathToFile.startsWith(File.separator))
			pathToFile = File.separator + pathToFile;
		file = new File(patch + pathToFile);
		if(!file.exists()){
			file = new File(main + pathToFile);
			if(!file.exists())
				file = null;
		}
		return file;
	}
	/**
	 * Same lookup as getFile limited to the main prefix.
	 */
	public File getFileFromMain(String pathToFile){
		File file;
		if(!pathToFile.startsWith(File.separator))
			pathToFile = File.separator + pathToFile;
		file = new File(main + pathToFile);
        if(!file.exists())
        	file = null;
		return file;
	}
	public File getFileFromPatch(String pathToFile){
		File file;
		if(!pathToFile.startsWith(File.separator))
			pathToFile = File.separator + pathToFile;
		file = new File(patch + pathToFile);
        if(!file.exists())
        	file=null;
		
		return file;
	}
	/**
	 * Returns the names of regular files in dir that pass FilenameFilterExt, in listFiles order,
	 * each followed by a space; subdirectories are skipped. With filter "%s*.png" and files a.png,
	 * b.png and c.txt the result is "a.png b.png ".
	 */
	public static String fileList(String dir, String filter) {
		String s = "";
		File file = new File(dir);
		EngineLogger.LogOut("fileList " + dir + " " + filter);
		FilenameFilter fileFilter = new FilenameFilterExt(filter);
		File[] fList = file.listFiles(fileFilter);
		// listFiles returns null when the directory is missing or unreadable
		if (fList == null)
			return s;
		for (File f : fList) {
			if (f.isFile()) {
				s += f.getName() + " ";
			} else if (f.isDirectory()) {
			}
		}
		return s;
	}

	/**
	 * Queries the storage service on each call; the result is null while the main OBB is not
	 * mounted.
	 */
	public String getMainRoot() {
		return storageManager.getMountedObbPath(mainFile.getAbsolutePath());
	}

	public String getPatchRoot() {
		return storageManager.getMountedObbPath(patchFile.getAbsolutePath());
	}
}
