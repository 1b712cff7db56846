/*
 * Drives touch, key, gamepad, back and sensor events through the activity and compares the engine
 * calls they produce. Devices are registered with the shadow InputManager before launch so that
 * the activity finds them. Key and motion events carry those devices and an event time of 5, which
 * shows up as the last argument of the key and axis calls.
 */
package com.garsatix.sparta;

import static android.view.InputDevice.*;
import static android.view.KeyEvent.*;
import static android.view.MotionEvent.*;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;

import com.garsatix.stubs.ShadowEngineNative;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;

public class InputTest extends EngineTestBase {

	static final int PAD = 8;

	static InputDevice addDevice(int id, String name, int sources) {
		// Both axes span -1 to 1 on the joystick source, so the stick values used below, 0.5 and
		// -1, stay in range.
		InputDevice device = new InputDevice.Builder().setId(id).setName(name).setSources(sources)
				.setKeyboardType(KEYBOARD_TYPE_ALPHABETIC)
				.addMotionRange(AXIS_X, SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
				.addMotionRange(AXIS_Y, SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(device);
		return device;
	}

	static KeyEvent key(int action, int code, int repeat, InputDevice device) {
		KeyEvent event = new KeyEvent(0, 5, action, code, repeat, 0, device.getId(), 0);
		// Makes getDevice() on the event return the built device, with its name and sources.
		shadowOf(event).setDevice(device);
		return event;
	}

	/** Pointer i has the id 5 * i; xy holds the position of each pointer. */
	static MotionEvent motion(InputDevice device, int source, int action, float... xy) {
		// If the number of values is odd, the last one is dropped.
		int count = xy.length / 2;
		int[] ids = new int[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = i * 5;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		MotionEvent event = MotionEvent.obtain(0, 5, action, count, ids, coords, 0, 1, 1,
				device == null ? 0 : device.getId(), 0, source, 0);
		if (device != null) shadowOf(event).setDevice(device);
		return event;
	}

	static MotionEvent touch(int action, float... xy) {
		return motion(null, SOURCE_TOUCHSCREEN, action, xy);
	}

	@Test
	public void touchOfEachPointerReachesEngineWithPointerIndexFromAction() {
		launchStarted();
		calls.clear();
		// Puts pointer index 1 into the action's index bits, so the pointer down and up below
		// concern the second pointer.
		int second = 1 << ACTION_POINTER_INDEX_SHIFT;
		activity.dispatchTouchEvent(touch(ACTION_DOWN, 40, 10)); // the screen's top strip is the game's too
		activity.dispatchTouchEvent(touch(ACTION_POINTER_DOWN | second, 40, 10, 30, 200));
		activity.dispatchTouchEvent(touch(ACTION_MOVE, 41, 11, 31, 201));
		activity.dispatchTouchEvent(touch(ACTION_POINTER_UP | second, 41, 11, 31, 201));
		activity.dispatchTouchEvent(touch(ACTION_UP, 41, 11));
		// Pointer down and pointer up send only the pointer at the action's index, with its id 5;
		// a move sends every pointer. The first argument is the engine's own code: a move arrives
		// as 1, while Android's ACTION_MOVE is 2.
		assertEquals(Arrays.asList("onTouchJni(0, 40.0, 10.0, 0)", "onTouchJni(0, 30.0, 200.0, 5)",
				"onTouchJni(1, 41.0, 11.0, 0)", "onTouchJni(1, 31.0, 201.0, 5)", "onTouchJni(3, 31.0, 201.0, 5)",
				"onTouchJni(3, 41.0, 11.0, 0)"), calls);
	}

	@Test
	public void keysAndGamepadButtonsReachEngineAndRepeatsAreSwallowed() {
		InputDevice keyboard = addDevice(7, "keyboard", SOURCE_KEYBOARD);
		InputDevice pad = addDevice(PAD, "pad", SOURCE_GAMEPAD);
		launchStarted();
		calls.clear();
		activity.dispatchKeyEvent(key(ACTION_DOWN, KEYCODE_A, 0, keyboard));
		// A repeat count above 0 is consumed and sends nothing, so a held key reaches the engine
		// once.
		assertTrue(activity.dispatchKeyEvent(key(ACTION_DOWN, KEYCODE_A, 1, keyboard)));
		activity.dispatchKeyEvent(key(ACTION_DOWN, KEYCODE_BUTTON_A, 0, pad));
		assertTrue(activity.dispatchKeyEvent(key(ACTION_DOWN, KEYCODE_BUTTON_A, 2, pad)));
		activity.dispatchKeyEvent(key(ACTION_UP, KEYCODE_BUTTON_A, 0, pad));
		// 29 and 96 are Android's key codes for A and BUTTON_A, and 97 is the Unicode value of a.
		// The joystick call's second argument goes from 0 on press to 1 on release.
		assertEquals(Arrays.asList("onKeyboardJni(0, 29, 97, 7)", "onJoystickKeyJni(8, 0, 96, 5)",
				"onJoystickKeyJni(8, 1, 96, 5)"), calls);
	}

	@Test
	public void playStation3ButtonsAndAxesAreRemapped() {
		// Differs from the ordinary pad only in name and id, so the remapping depends on the
		// device and not on the key code alone.
		InputDevice ps3 = addDevice(9, "Sony PLAYSTATION(R)3 Controller", SOURCE_GAMEPAD);
		InputDevice pad = addDevice(PAD, "pad", SOURCE_GAMEPAD);
		launchStarted();
		activity.dispatchKeyEvent(key(ACTION_DOWN, KEYCODE_BUTTON_A, 0, ps3));
		assertEquals("onJoystickKeyJni(9, 0, " + KEYCODE_BUTTON_X + ", 5)", last());
		assertEquals(KEYCODE_BUTTON_START, activity.input.translateJoystickButton(key(ACTION_UP, KEYCODE_BUTTON_1, 0, ps3), KEYCODE_BUTTON_1));
		assertEquals(KEYCODE_BUTTON_A, activity.input.translateJoystickButton(key(ACTION_UP, KEYCODE_BUTTON_A, 0, pad), KEYCODE_BUTTON_A));
		assertEquals(AXIS_RX, activity.input.translateJoystickAxis(motion(ps3, SOURCE_JOYSTICK, ACTION_MOVE, 0, 0), AXIS_Z));
		assertEquals(AXIS_Z, activity.input.translateJoystickAxis(motion(pad, SOURCE_JOYSTICK, ACTION_MOVE, 0, 0), AXIS_Z));
	}

	@Test
	public void gamepadDevicesAndChangedSticksReachEngine() {
		InputDevice pad = addDevice(PAD, "pad", SOURCE_GAMEPAD | SOURCE_JOYSTICK);
		addDevice(7, "keyboard", SOURCE_KEYBOARD);
		launchStarted();
		// Gamepads present at launch are announced to the engine; the keyboard is not one, so
		// isGamePad is false for id 7.
		assertTrue(calls.contains("onInputDeviceJni(8, true)"));
		assertTrue(EngineInput.isGamePad(PAD));
		assertFalse(EngineInput.isGamePad(7));
		assertEquals(PAD, EngineInput.getGamePad(0));
		assertEquals(Collections.singletonList(PAD), EngineInput.getGamePadsIds());

		calls.clear();
		assertTrue(activity.dispatchGenericMotionEvent(motion(pad, SOURCE_JOYSTICK, ACTION_MOVE, 0.5f, 0)));
		// Only a changed axis is sent: the first event reports X (axis 0) moving to 0.5, and this
		// one reports only Y (axis 1) moving to -1.
		activity.dispatchGenericMotionEvent(motion(pad, SOURCE_JOYSTICK, ACTION_MOVE, 0.5f, -1)); // only Y changed
		// These four device calls give only three events below, so at least one of the repeated
		// calls must send nothing.
		activity.input.onInputDeviceAdded(PAD);
		activity.input.onInputDeviceChanged(PAD);
		activity.input.onInputDeviceRemoved(PAD);
		activity.input.onInputDeviceRemoved(PAD);
		assertEquals(Arrays.asList("onJoystickAxisJni(8, 2, 0, 0.5, 5)", "onJoystickAxisJni(8, 2, 1, -1.0, 5)",
				"onInputDeviceJni(8, false)", "onInputDeviceJni(8, true)", "onInputDeviceJni(8, false)"), calls);
	}

	/** Turns System.exit into an exception; not instrumented, as it runs inside the JVM's checks. */
	@DoNotInstrument
	static class NoExit extends SecurityManager {
		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}

		@Override
		public void checkPermission(Permission permission) {
		}
	}

	@Test
	public void backHandledByEngineKeepsAppAndUnhandledEndsIt() {
		launchStarted();
		// The shadow returns this from onBackButtonJni, so the back press counts as handled by the
		// engine.
		ShadowEngineNative.handled = true;
		activity.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_BACK));
		assertEquals("onBackButtonJni()", last());
		assertFalse(activity.isFinishing());

		ShadowEngineNative.handled = false;
		System.setSecurityManager(new NoExit());
		try {
			// An unhandled back press is expected to finish the activity and call System.exit(0),
			// which NoExit turns into this exception.
			activity.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_BACK));
			fail("the app goes on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removes NoExit so that nothing after this test runs under it.
			System.setSecurityManager(null);
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void orientationSensorReachesEngineAsPitchRollAzimuth() {
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		launchStarted();
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 30, 10, 20 }).build());
		// Values arrive as azimuth, pitch, roll (30, 10, 20), and the engine receives values[1],
		// values[2], values[0], which is pitch, roll, azimuth.
		assertEquals("onRotate(10.0, 20.0, 30.0)", last());
	}

	@Test
	public void eventsBeforeTheFirstFocusAreLeftToAndroid() {
		InputDevice pad = addDevice(PAD, "pad", SOURCE_GAMEPAD | SOURCE_JOYSTICK);
		// No first window focus, so the app has not started.
		launch();
		calls.clear();
		activity.dispatchTouchEvent(touch(ACTION_DOWN, 10, 100));
		activity.dispatchKeyEvent(key(ACTION_DOWN, KEYCODE_BUTTON_A, 0, pad));
		assertFalse(activity.dispatchGenericMotionEvent(motion(pad, SOURCE_JOYSTICK, ACTION_MOVE, 0.5f, 0)));
		activity.onBackPressed();
		assertEquals(Collections.emptyList(), calls);
		assertFalse(activity.isFinishing());
	}
}
