/*
 * Builds OBB expansion file paths and mounts the main one through the storage service.
 * getObbPackageName forms each path, and getAPKExpansionFiles lists which main and patch files
 * exist. The constructor mounts the main OBB for the current version code with this object as
 * listener, and onObbStateChange logs the outcome using the static mObbPath.
 */
package com.garsatix.sparta;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.Vector;

public class ObbMountActivity extends OnObbStateChangeListener {
	private final static String EXP_PATH = "/Android/obb/"; 
	private StorageManager storage;
	/**
	 * Static, so every instance's callback reports on the path set by the most recent constructor.
	 */
	private static String mObbPath;

	/**
	 * For package a.b, main true and version 3, the result is <shared
	 * storage>/Android/obb/a.b/main.3.a.b.obb; main false gives the patch. prefix instead.
	 */
	static String getObbPackageName(Context ctx,boolean main,int version){
		String packageName = ctx.getPackageName();
        File root = Environment.getExternalStorageDirectory();

        File expPath = new File(
          root.toString() + EXP_PATH + packageName
          );
        
        String type="";
        if(main)type="main."; else type="patch.";
        String strObbPath = expPath + File.separator + type + version+"."+ packageName + ".obb";
        
        return strObbPath;
		
	}
	/**
	 * Returns up to two paths, main first, and an empty array when shared storage is not mounted
	 * or the package's OBB directory is missing. The version arguments only gate each lookup by
	 * being positive and appear in logs; the paths are built with version 1.
	 */
	static String[] getAPKExpansionFiles(Context ctx, int mainVersion, int patchVersion) {
	    String packageName = ctx.getPackageName();
	    Vector<String> ret = new Vector<String>();
	    if (Environment.getExternalStorageState().equals(
	        Environment.MEDIA_MOUNTED)) {
	      File root = Environment.getExternalStorageDirectory();

	      File expPath = new File(
	        root.toString() + EXP_PATH + packageName
	      );
	      
	      if (expPath.exists()) {
	        if (mainVersion > 0) {
	          String strMainPath = getObbPackageName(ctx,true,1);
	          File main = new File(strMainPath);
	          if (main.isFile()) {
		        EngineLogger.LogOut("Main Obb found " + mainVersion);
	            ret.add(strMainPath);
	          }else EngineLogger.LogOut("Main Obb not found! " + mainVersion);
	        }
	        if (patchVersion > 0) {
	        	EngineLogger.LogOut("Looking for " + patchVersion);
	          String strPatchPath = getObbPackageName(ctx,false,1);
	          File patch = new File(strPatchPath);
	          if (patch.isFile()) {
	            EngineLogger.LogOut("Path Obb found " + patchVersion);
	            ret.add(strPatchPath);
	          }else EngineLogger.LogOut("Path Obb not found! " + patchVersion);
	        }
	      }
	    }

	    String[] retArray = new String[ret.size()];
	    ret.toArray(retArray);
	    return retArray;
	}

	@Override
	public void onObbStateChange(String path, int state) {
	    // Looks up the static mObbPath, not the path passed to this callback.
	    if(state == MOUNTED) {
	        EngineLogger.LogOut("OBB path"
	          + storage.getMountedObbPath(mObbPath) );
	    }
	    else {
	        EngineLogger.LogOut("OBB state" + state);
	    }
	}	

	// constructor
	ObbMountActivity(Activity app) {
      // Get an instance, typically referencing the shared internal instance
	  storage = (StorageManager) app.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
      // mount an Opaque Binary Blob (OBB)
      mObbPath = getObbPackageName(app, true, EngineStorage.getAppVersionCode(app));
      // Create a new file to represent the actual OBB file
      File main = new File(mObbPath);
      // Skips the mount when the file is absent or already mounted; otherwise mountObb gets a
      // fixed key and this as listener, and its boolean only tells whether the request was queued.
      if (main.isFile()) {
	        EngineLogger.LogOut("Main Obb found " + mObbPath);
	        if (storage.isObbMounted(mObbPath)) {
	        	EngineLogger.LogOut(
	        		"obb file is already mounted at "
	        		+ storage.getMountedObbPath(mObbPath));
	        } else {
	        	try{
		        	if (storage.mountObb(mObbPath, "trongame_key", this)) {            
		        		EngineLogger.LogOut("attempting_mount");
		        	} else {
		        		EngineLogger.LogOut("failed_to_start_mount");
		        	}
	        	}catch (IllegalArgumentException e){
	        		EngineLogger.LogOut("OBB already mounted");
	        	}
	        }
      } else
    	  EngineLogger.LogOut("Main Obb not found! " + mObbPath);
	}
}
