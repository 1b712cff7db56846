/*
 * Each call becomes one text line. Strings are quoted and every other argument is printed with
 * toString, so a float shows as 40.0; this exact text is what the tests compare.
 */
package com.garsatix.stubs;

import android.content.res.AssetManager;

import com.garsatix.sparta.EngineActivity;
import com.garsatix.sparta.EngineNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native engine library SpartaEngine, which is not rebuilt here: a Robolectric
 * shadow of EngineNative (and of EngineActivity.onInitBridgeJni) that records and prints every
 * call it receives, as "name(arg, ...)". isShippingBuild answers shippingBuild and the "handled"
 * booleans answer handled, both false unless a test sets them.
 */
@Implements(EngineNative.class)
public class ShadowEngineNative {

	public static final List<String> calls = new ArrayList<String>();
	public static boolean shippingBuild = false;
	public static boolean handled = false;

	/** Test use only: no calls, default answers. */
	public static void reset() {
		calls.clear();
		shippingBuild = false;
		handled = false;
	}

	static boolean record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) call.append(", ");
			call.append(args[i] instanceof String ? "\"" + args[i] + "\"" : args[i]);
		}
		call.append(')');
		calls.add(call.toString());
		System.out.println("[SpartaEngine] " + call);
		return handled;
	}

	@Implementation
	protected static void onInit() {
		record("onInit");
	}

	@Implementation
	protected static void setFileSystemJni(AssetManager assetManager, String mainRoot, String patchRoot,
			String externalCacheDir, String externalStorageDir, String externalFilesDir, String internalFilesDir,
			String internalCacheDir) {
		record("setFileSystemJni", assetManager, mainRoot, patchRoot, externalCacheDir, externalStorageDir,
				externalFilesDir, internalFilesDir, internalCacheDir);
	}

	@Implementation
	protected static void onResize(int width, int height, float density) {
		record("onResize", width, height, density);
	}

	@Implementation
	protected static void onRender() {
		record("onRender");
	}

	@Implementation
	protected static void onRotate(float x, float y, float z) {
		record("onRotate", x, y, z);
	}

	@Implementation
	protected static boolean onTouchJni(int action, float x, float y, int index) {
		return record("onTouchJni", action, x, y, index);
	}

	@Implementation
	protected static boolean onKeyboardJni(int action, int code, int unicode, int inputDeviceID) {
		return record("onKeyboardJni", action, code, unicode, inputDeviceID);
	}

	@Implementation
	protected static void onInputDeviceJni(int inputDeviceID, boolean added) {
		record("onInputDeviceJni", inputDeviceID, added);
	}

	@Implementation
	protected static boolean onJoystickAxisJni(int inputDeviceID, int inputAction, int key, float value, long valTime) {
		return record("onJoystickAxisJni", inputDeviceID, inputAction, key, value, valTime);
	}

	@Implementation
	protected static boolean onJoystickKeyJni(int inputDeviceID, int inputAction, int key, long valTime) {
		return record("onJoystickKeyJni", inputDeviceID, inputAction, key, valTime);
	}

	@Implementation
	protected static boolean onBackButtonJni() {
		return record("onBackButtonJni");
	}

	@Implementation
	protected static void onPause(boolean pausing) {
		record("onPause", pausing);
	}

	@Implementation
	protected static void onPurchaseJni(int result, String data) {
		record("onPurchaseJni", result, data);
	}

	@Implementation
	protected static boolean isShippingBuild() {
		record("isShippingBuild");
		return shippingBuild;
	}

	@Implementation
	protected static void onSignInSucceededJni(long requestID) {
		record("onSignInSucceededJni", requestID);
	}

	@Implementation
	protected static void onSignInFailedJni(long requestID) {
		record("onSignInFailedJni", requestID);
	}

	@Implementation
	protected static void onAdsRewardJni(int req, String reward) {
		record("onAdsRewardJni", req, reward);
	}

	/** The bridge's own entry point, declared on EngineActivity. */
	@Implements(EngineActivity.class)
	public static class ShadowEngineActivity extends ShadowActivity {

		@Implementation
		protected void onInitBridgeJni() {
			record("onInitBridgeJni");
		}
	}
}
