/*
 * Routes Android input to the native engine: game controller axes and buttons, keyboard keys,
 * touch pointers and orientation sensor readings. Per-device InputDeviceState objects live in a
 * SparseArray keyed by device ID. The first lookup of a device creates its state and reports it
 * through onInputDeviceJni(id, true), and removal or change reports false. onResume registers the
 * sensor and device listeners and scans devices that are already connected, and onPause
 * unregisters them. The activity is expected to forward key, generic motion and touch events to
 * the dispatch methods. When a Shield device is detected, every input device counts as a game pad.
 */
package com.garsatix.sparta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
* Input handling
*/
@SuppressLint({ "NewApi", "DefaultLocale" })
public class EngineInput implements InputManager.InputDeviceListener, SensorEventListener {

	// Tag
	private static final String TAG = "GameControllerInput";
	// Input manager service key
	private static final String INPUT_SERVICE = "input";
	// Min API level for InputManager
	private static final int JELLY_BEAN = 16;
	// Activity
	private static WeakReference<Activity> sActivity;
	// Input manager
	private InputManager mInputManager;
	// Sensor manager
	private SensorManager mSensorManager;
	// Orientation sensor
	private Sensor mOrientation;
	// Soft keyboard state
	private boolean bKeyboardOpen = false;
	// Static so that the static isGamePad can read it; it is set once per construction by
	// detectShieldDevice.
	private static boolean isShieldDevice = false;

	// Map of InputDeviceState objects indexed by device ID.
	private SparseArray<InputDeviceState> mInputDeviceStates;

	public EngineInput(Activity activity) {
		
		sActivity = new WeakReference<Activity>(activity);
		// The INPUT_SERVICE string matches Context.INPUT_SERVICE.
		mInputManager = (InputManager) sActivity.get().getSystemService(INPUT_SERVICE);
		mSensorManager = (SensorManager) sActivity.get().getSystemService(Context.SENSOR_SERVICE);
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		detectShieldDevice();

		mInputDeviceStates = new SparseArray<InputDeviceState>();

	}

	@SuppressLint("NewApi")
	public void detectShieldDevice() {
		// On API 16 and above, any input device with the joypad name sets the flag and returns at
		// once; otherwise, and on older APIs, only the device model decides.
		if (Build.VERSION.SDK_INT >= JELLY_BEAN) {
			// Input handling;
			int[] ids = mInputManager.getInputDeviceIds();
			for (int i = 0; i < ids.length; ++i) {
				InputDevice dev = mInputManager.getInputDevice(ids[i]);
				String device_name = dev.getName();
				if (device_name.equals("nvidia_Corporation nvidia_joypad")) {
					isShieldDevice = true;
					return;
				}
			}
		}
		if (Build.MODEL.equals("SHIELD")) {
			isShieldDevice = true;
		} else {
			isShieldDevice = false;
		}
	}

	// Creates state lazily and returns null when the system does not know the device ID. Only
	// first creation notifies native, so repeated lookups do not report the device again.
	private InputDeviceState getInputDeviceState(int deviceId) {
		InputDeviceState state = mInputDeviceStates.get(deviceId);
		if (state == null) {
			final InputDevice device = mInputManager.getInputDevice(deviceId);
			if (device == null)
				return null;
			state = new InputDeviceState(device);
			mInputDeviceStates.put(deviceId, state);
			
			EngineNative.onInputDeviceJni(deviceId, true);
		}
		return state;
	}

	// On a Shield device every input device counts as a game pad
	public static boolean isGamePad(int deviceId) {
		// Both checks compare the full source bit pattern, so a device needs every bit of
		// SOURCE_GAMEPAD or of SOURCE_JOYSTICK.
		if (!isShieldDevice) {
			InputDevice dev = InputDevice.getDevice(deviceId);
			int sources = dev.getSources();
			// Verify that the device has gamepad buttons, control sticks, or both.
			boolean isGamepad = (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
					|| (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
			EngineLogger.LogOut("isGamePad::sources=" + sources + " " + isGamepad);

			return isGamepad;
		}
		return true;
	}

	// Counts only game pads, in the order getDeviceIds returns them. For example, with IDs [2, 5,
	// 7] where 5 and 7 are pads, index 1 skips 2, decrements to 0 at 5, and returns 7. It returns
	// 0 when there are too few pads.
	public static int getGamePad(int index) {
		int deviceIds[] = InputDevice.getDeviceIds();
		for (int deviceId : deviceIds) {
			if (isGamePad(deviceId) && index-- == 0)
				return deviceId;
		}
		return 0;
	}

	public static ArrayList<Integer> getGamePadsIds() {
		ArrayList<Integer> gameControllerDeviceIds = new ArrayList<Integer>();
		
		int[] deviceIds = InputDevice.getDeviceIds();
		for (int deviceId : deviceIds) {
			if (EngineInput.isGamePad(deviceId)) {
				// The contains check keeps each ID once in the list.
				if (!gameControllerDeviceIds.contains(deviceId))
					gameControllerDeviceIds.add(deviceId);
			}
		}
		return gameControllerDeviceIds;
	}

	@Override
	public void onInputDeviceAdded(int deviceId) {

		final InputDeviceState state = getInputDeviceState(deviceId);
		if (state != null) {
			EngineLogger.LogOut(TAG, "Device added: " + state.mDevice);
		}

	}

	@Override
	public void onInputDeviceChanged(int deviceId) {
		// Only tracked devices are handled: the old state is dropped and a disconnect is reported,
		// then getInputDeviceState rebuilds the state and reports a fresh connection.
		final InputDeviceState state = mInputDeviceStates.get(deviceId);
		if (state != null) {
			mInputDeviceStates.remove(deviceId);
			
			EngineNative.onInputDeviceJni(deviceId, false);
			
			final InputDeviceState changedState = getInputDeviceState(deviceId);

			if (changedState != null)
				EngineLogger.LogOut(TAG, "Device changed: " + changedState.mDevice);
		}

	}

	@Override
	public void onInputDeviceRemoved(int deviceId) {
		// Untracked devices are ignored, so native only hears removals for devices it was told
		// about.
		final InputDeviceState state = mInputDeviceStates.get(deviceId);
		if (state != null) {
			Log.i(TAG, "Device removed: " + state.mDevice);
			
			EngineNative.onInputDeviceJni(deviceId, false);
			
			mInputDeviceStates.remove(deviceId);
		}

	}

	// The scan after registration picks up devices connected before this point; devices already in
	// the map are not reported again.
	protected void onResume() {
		// Register to receive sensor events.
		if (mSensorManager != null) {
			mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_GAME);
		}

		// Register to receive input event notifications
		mInputManager.registerInputDeviceListener(this, null);

		// Scan for already connected devices.
		final int[] deviceIds = mInputManager.getInputDeviceIds();
		for (int i = 0; i < deviceIds.length; i++) {
			getInputDeviceState(deviceIds[i]);
		}
	}

	protected void onPause() {
		// Unregister all input listeners.
		if (mSensorManager != null) {
			// Unregistering by listener alone removes it from every sensor it was registered for.
			mSensorManager.unregisterListener(this);
		}
		mInputManager.unregisterInputDeviceListener(this);
	}

	// Consumes only joystick-class ACTION_MOVE events that change the device state, with one
	// native call per axis whose updated flag is set; anything else returns false.
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Check that the event came from a game controller
		if (!bKeyboardOpen &&
				(event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 &&
				event.getAction() == MotionEvent.ACTION_MOVE) {

			final int deviceId = event.getDeviceId();

			final InputDeviceState state = getInputDeviceState(deviceId);
			if (state != null && state.onJoystickMotion(event)) {
				// Report every axis that changed
				for (int axis = 0; axis < state.getAxisCount(); ++axis) {
					if (state.getAxisUpdated(axis)) {
						final float value = state.getAxisValue(axis);
						final int axisId = state.getAxis(axis);
						EngineNative.onJoystickAxisJni(event.getDeviceId(), event.getAction(), axisId, value, event.getEventTime());
					}
				}
				return true;
			}
		}
		return false;
	}

	public int translateJoystickAxis(MotionEvent event, int axisId) {
		// Remaps axes by lowercased device-name substring, checking nvidia before playstation(r)3.
		// For example, on an nvidia device AXIS_LTRIGGER becomes AXIS_Z; unlisted axes and devices
		// pass through unchanged.
		String deviceName = event.getDevice().getName().toLowerCase();
		if (deviceName.contains("nvidia")) {
			switch (axisId) {
				case MotionEvent.AXIS_Z: axisId = MotionEvent.AXIS_RX; break;
				case MotionEvent.AXIS_RZ: axisId = MotionEvent.AXIS_RY; break;
				case MotionEvent.AXIS_LTRIGGER: axisId = MotionEvent.AXIS_Z; break;
				case MotionEvent.AXIS_RTRIGGER: axisId = MotionEvent.AXIS_RZ; break;
			}
		}
		else if (deviceName.contains("playstation(r)3")) {
			switch (axisId) {
				case MotionEvent.AXIS_Z: axisId = MotionEvent.AXIS_RX; break;
				case MotionEvent.AXIS_RZ: axisId = MotionEvent.AXIS_RY; break;
			}
		}
		return axisId;
	}

	public int translateJoystickButton(KeyEvent event, int keyCode) {
		String deviceName = event.getDevice().getName().toLowerCase();
		// On PS3 controllers, A and X swap, B and Y swap, and BUTTON_1 becomes START.
		if (deviceName.contains("playstation(r)3")) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BUTTON_A: keyCode = KeyEvent.KEYCODE_BUTTON_X; break;
				case KeyEvent.KEYCODE_BUTTON_B: keyCode = KeyEvent.KEYCODE_BUTTON_Y; break;
				case KeyEvent.KEYCODE_BUTTON_X: keyCode = KeyEvent.KEYCODE_BUTTON_A; break;
				case KeyEvent.KEYCODE_BUTTON_Y: keyCode = KeyEvent.KEYCODE_BUTTON_B; break;
				case KeyEvent.KEYCODE_BUTTON_1: keyCode = KeyEvent.KEYCODE_BUTTON_START; break;
			}
		}
		return keyCode;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		EngineLogger.LogOut("dispatchKeyEvent=" + event.getAction() + " code=" + event.getKeyCode());
		// disallow auto-repeating..
		if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getRepeatCount() > 0)) {
			return true;
		}

		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Back acts only on release, but both its down and up events are consumed.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					sActivity.get().onBackPressed();
				}
				return true;
			// These keys are only logged, and the method returns false, reporting them as
			// unhandled.
			case KeyEvent.KEYCODE_DPAD_CENTER:
				EngineLogger.LogOut("KEYCODE_DPAD_CENTER");
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				EngineLogger.LogOut("KEYCODE_VOLUME_UP");
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				EngineLogger.LogOut("KEYCODE_VOLUME_DOWN");
				break;
			case KeyEvent.KEYCODE_MENU:
				EngineLogger.LogOut("KEYCODE_MENU");
				break;
			case KeyEvent.KEYCODE_SEARCH:
				EngineLogger.LogOut("KEYCODE_SEARCH");
				break;
			default:
				// Actions other than down and up fall out of the switch and return false.
				switch (event.getAction()) {
					case KeyEvent.ACTION_DOWN: return onKeyDown(event.getKeyCode(), event);
					case KeyEvent.ACTION_UP: return onKeyUp(event.getKeyCode(), event);
				}
		}

		return false;
	}

	// Keys from a known device go to native as joystick keys with translated codes when the device
	// state handles them; otherwise they go as keyboard input with the Unicode character for the
	// current meta state. Unknown devices return false.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		EngineLogger.LogOut("onKeyDown" + keyCode + "  " + event.getAction() + " repeat="+event.getRepeatCount());
		// Gamepad events
		final InputDeviceState state = getInputDeviceState(event.getDeviceId());
		if (state != null) {
			final boolean handled = state.onKeyDown(event);
			keyCode = event.getKeyCode();
			if (handled) {
				return EngineNative.onJoystickKeyJni(event.getDeviceId(), event.getAction(), translateJoystickButton(event, keyCode), event.getEventTime());
			} else {
				// Key and softkeyboard event
				final int unichar = event.getUnicodeChar(event.getMetaState());

				return EngineNative.onKeyboardJni(event.getAction(), keyCode, unichar, event.getDeviceId());
			}
		}
		return false;
	}

	// Game pad buttons skip the device state entirely. While the keyboard is open, only Enter and
	// Back are consumed, and native is not told. Otherwise, keys handled by the state, plus Back
	// and Enter, go to native as joystick keys.
	public boolean onKeyUp(final int keyCode, KeyEvent event) {
		EngineLogger.LogOut("onKeyUp" + keyCode + "  " + event.getAction());
		if (KeyEvent.isGamepadButton(keyCode)) {
			return EngineNative.onJoystickKeyJni(event.getDeviceId(), event.getAction(), translateJoystickButton(event, keyCode), event.getEventTime());
		} else {
			if (bKeyboardOpen) {
				return (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK);
			} else {
				final InputDeviceState state = getInputDeviceState(event.getDeviceId());
				if (state != null) {
					final boolean handled = state.onKeyUp(event);
					if (handled) {
							return EngineNative.onJoystickKeyJni(event.getDeviceId(), event.getAction(), translateJoystickButton(event, keyCode), event.getEventTime());
					}
				}
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
					return EngineNative.onJoystickKeyJni(event.getDeviceId(), event.getAction(), translateJoystickButton(event, keyCode), event.getEventTime());
				}
			}
		}
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Because Result starts false, the block below always runs.
		boolean Result = false;
		if (!Result) {
			int action = event.getAction();
			int actionCode = action & MotionEvent.ACTION_MASK;

			// A move reports every pointer with event type 1; other actions report only the
			// pointer that changed.
			if (actionCode == MotionEvent.ACTION_MOVE) {
				for (int pointerIter = 0; pointerIter < event.getPointerCount(); ++pointerIter) {
					Result |= EngineNative.onTouchJni(1, event.getX(pointerIter), event.getY(pointerIter), event.getPointerId(pointerIter));
				}
				return Result;
			} else {
				// For example, ACTION_POINTER_DOWN for pointer index 1 gives action 0x0105:
				// actionCode is 5 and the index is 1, so event type 0 is sent. Codes such as
				// cancel keep type -1.
				int OwningIndex = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				int OwningPointer = event.getPointerId(OwningIndex);
				int EventType = -1;
				
				if ((actionCode == MotionEvent.ACTION_POINTER_DOWN) || (actionCode == MotionEvent.ACTION_DOWN)) {
					EventType = 0;
				} else if ((actionCode == MotionEvent.ACTION_POINTER_UP) || (actionCode == MotionEvent.ACTION_UP)) {
					EventType = 3;
				}

				Result |= EngineNative.onTouchJni(EventType, event.getX(OwningIndex), event.getY(OwningIndex), OwningPointer);
			}
		}

		return Result;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION: {
			// For the orientation sensor, values hold azimuth, pitch and roll, so onRotate
			// receives pitch, roll and azimuth in that order.
			final float sensor_x = event.values[0];
			final float sensor_y = event.values[2];
			final float sensor_z = event.values[1];
			EngineNative.onRotate(sensor_z, sensor_y, sensor_x);
			break;
		}
		}
	}

}
