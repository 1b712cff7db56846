/*
 * Declares the boundary between JVM and native code: every member is a static native method
 * implemented in the engine's native library, so calling one before that library is loaded throws
 * UnsatisfiedLinkError. The methods cover lifecycle and rendering entry points, input forwarding,
 * and result callbacks for purchases, sign-in, achievements, leaderboards, ads, saved state and
 * multiplayer rooms, most of them carrying a requestID. In the code shown, EngineSensor forwards
 * rotation and touch input through onRotate and onTouchJni, and EngineLogger reads isShippingBuild
 * to switch logging off.
 */
package com.garsatix.sparta;

import android.content.res.AssetManager;

/** Interface to Native Code from JVM Code
 * 
 * Contains declarations of all native (NDK) methods.
 */
public class EngineNative {


	/**
	 * Native initialization entry point.
	 * */
	public static native void onInit();

	/*
	 * File System Initialization function
	 * @param InActivityAssetManager The application's AssetManager
	 * @param InMainRoot The main content root
	 * @param InPatchRoot The patch content root
	 * @param InActivityExternalCacheDir The application's External Cache directory
	 * @param InExternalStorageDir The shared External Storage directory
	 * @param InActivityExternalFilesDir The application's External Files directory
	 * @param InActivityInternalFilesDir The application's Internal Files directory
	 * @param InActivityInternalCacheDir The application's Cache directory
	 */
	public static native void setFileSystemJni(AssetManager InActivityAssetManager,
	 String InMainRoot, String InPatchRoot,
		String InActivityExternalCacheDir, String InExternalStorageDir,
		String InActivityExternalFilesDir, String InActivityInternalFilesDir,
		String InActivityInternalCacheDir);

	public static native void onResize(int width, int height, float density);

	public static native void onRender();

	/**
	 * EngineSensor passes the orientation reading as x = pitch (values[1]), y = roll (values[2])
	 * and z = azimuth (values[0]), not in the sensor's own order.
	 */
	public static native void onRotate(float x, float y, float z);

	/**
	 * EngineSensor sends action 0 for down, 1 for move, 3 for up and -1 for any other action such
	 * as cancel; index receives a pointer ID, not a pointer index, and a true return for any
	 * pointer makes the whole MotionEvent count as handled.
	 */
	public static native boolean onTouchJni(int action,float x, float y,int index);

	public static native boolean onKeyboardJni(int action,int code, int unicode, int inputDeviceID);

	public static native void onInputDeviceJni(int inputDeviceID, boolean bAdded);

	public static native boolean onJoystickAxisJni(int inputDeviceID, int inputAction, int key, float value, long valTime);

	public static native boolean onJoystickKeyJni(int inputDeviceID, int inputAction, int key, long valTime);

	public static native boolean onBackButtonJni();

	public static native void onPause(boolean Pausing);

	public static native void onPurchaseJni(int result, String data);


	/**
	 * Read by the EngineLogger constructor; a true result turns off general logging and every
	 * category flag that was set by then.
	 */
	public static native boolean isShippingBuild();

	public static native void onSignInSucceededJni(long requestID);

	public static native void onSignInFailedJni(long requestID);

	public static native void onAchievementUpdatedJni(String achievementId, long requestID);

	public static native void onScoreSubmittedJni(long requestID);

	public static native void onAdsRewardJni(int req, String reward);


	// multiplayer callbacks
	public static native void onDataReceived(byte[] buf, String senderId, long requestID);
	public static native void onGameStarted(long requestID);
	public static native void onInvitationReceived(String invitationId, long requestID);
	public static native void onPeerDeclined(long requestID);
	public static native void onPeerInvitedToRoom(long requestID);
	public static native void onPeerJoined(long requestID);
	public static native void onPeerLeft(long requestID);
	public static native void onPeersConnected(long requestID);
	public static native void onPeersDisconnected(long requestID);
	public static native void onRoomConnected(String roomId, long requestID);
	public static native void onRoomCreated(String roomId, long requestID);
	public static native void onJoinedRoom(String roomId, long requestID);
	public static native void onLeftRoom(String roomId, long requestID);
	public static native void onRoomConnecting(String roomId, long requestID);
	// called when automatch starts
	public static native void onRoomAutoMatching(String roomId, long requestID);
	public static native void onConnectedToRoom(String roomId, long requestID);
	public static native void onDisconnectedFromRoom(String roomId, long requestID);

	/**
	 * Saved-state callbacks are keyed by stateId; a conflict delivers both the local and the
	 * server copy as byte arrays, together with resolvedVersion.
	 */
	public static native void onStateLoaded(int stateId, byte[] buf, int status, long requestID);
	public static native void onStateConflict(int stateId, String resolvedVersion, byte[] localData, byte[] serverData, long requestID);
	public static native void onStateDeleted(int stateId, long requestID);
	public static native void onStateError(int stateId, String msg, long requestID);

	/**
	 * leaderData and achList are typed Object, so the native side receives an untyped jobject and
	 * must know the concrete class in order to read it.
	 */
	public static native void onLeaderboardScoresLoaded(String resultCode, String scoreData, Object leaderData, long requestID);
	public static native void onPlayerImage(String path, String uri, long requestID);
	public static native void onPlayerScore(String achId, String name, long value, int type, long requestID);
	public static native void onAchievementsLoaded(Object achList, long requestID);


}
