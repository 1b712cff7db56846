/*
 * Tracks the live state of one input device for game input. The constructor picks the joystick and
 * gamepad axes once. After that, onKeyDown, onKeyUp and onJoystickMotion update key and axis state
 * from events, and the getters expose that state by index, so a caller loops from 0 to
 * getAxisCount or getKeyCount.
 */
package com.garsatix.sparta;

import android.os.Build;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

//Provides state and convenience functions for querying the state of a single input device
class InputDeviceState {

	/**
	 * Two passes over the same ranges: the first counts joystick or gamepad axes to size the
	 * arrays, the second fills mAxes in the same order, so both tests must stay identical. Before
	 * API 12 the arrays are empty.
	 */
	public InputDeviceState(InputDevice device) {
		mDevice = device;
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			int numAxes = 0;
			final List<InputDevice.MotionRange> ranges = device
					.getMotionRanges();
			for (InputDevice.MotionRange range : ranges) {
	    		boolean gamepad = (range.getSource() & InputDevice.SOURCE_GAMEPAD) != 0;
    			boolean joystick = (range.getSource() & InputDevice.SOURCE_JOYSTICK) != 0;
			    if (joystick || gamepad) {
					numAxes += 1;
				}
			}
			mAxes = new int[numAxes];
			mAxisValues = new float[numAxes];
			mAxisUpdated = new boolean[numAxes];
			int i=0;
			for (InputDevice.MotionRange range : ranges) {
	    		boolean gamepad = (range.getSource() & InputDevice.SOURCE_GAMEPAD) != 0;
    			boolean joystick = (range.getSource() & InputDevice.SOURCE_JOYSTICK) != 0;
			if (joystick || gamepad) {
						mAxes[i++] = range.getAxis();
					}
			}
	    } else {
			mAxes = new int[0];
			mAxisValues = new float[0];
			mAxisUpdated = new boolean[0];
	    }
		mKeys = new SparseIntArray();
	}
	
    public String ShowDeviceInfo() {
	    String res = new String();
    	res += "name : "+mDevice.getName()+"\n";
    	res += "  id : "+mDevice.getId()+"\n";
    	res += "axes : "+mAxes.length+"\n";
    	return res;
    }

	final InputDevice mDevice;
	/**
	 * Parallel arrays indexed by slot, not axis id: mAxes[i] is the axis, mAxisValues[i] its last
	 * value, and mAxisUpdated[i] whether the last event changed it.
	 */
	private final int[] mAxes;
    private final float[] mAxisValues;
    private final boolean[] mAxisUpdated;
    /**
     * Maps a key code to 1 while held and 0 after release; a key appears only once it has been
     * pressed.
     */
    private final SparseIntArray mKeys;

    // Public interface
    public InputDevice getDevice() {
    	return mDevice;
    }

    public int getAxisCount() {
		return mAxes.length;
    }

    public int getAxis(int i) {
        return mAxes[i];
    }

    public boolean getAxisUpdated(int i) {
    	return mAxisUpdated[i];
    }
    
    public float getAxisValue(int i) {
        return mAxisValues[i];
    }

    public int getKeyCount() {
        return mKeys.size();
    }

    public int getKeyCode(int i)
    {
        return mKeys.keyAt(i);
    }

    public boolean isKeyPressed(int i)
    {
        return mKeys.valueAt(i) != 0;
    }

    /**
     * Repeat events are consumed but leave the entry unchanged.
     */
    public boolean onKeyDown(KeyEvent keyEvent) {
        final int keyCode = keyEvent.getKeyCode();
        if (isGameKey(keyCode)) {
            if (keyEvent.getRepeatCount() == 0) {
                mKeys.put(keyCode, 1);
            }
            return true;
        }
        return false;
    }

    /**
     * A release for a key never recorded as pressed adds no entry.
     */
    public boolean onKeyUp(KeyEvent keyEvent) {
        final int keyCode = keyEvent.getKeyCode();
        if (isGameKey(keyCode)) {
            int index = mKeys.indexOfKey(keyCode);
            if (index >= 0) {
                mKeys.put(keyCode, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Flags each tracked axis as updated only if its value differs from the last event; the event
     * is always reported as handled.
     */
    public boolean onJoystickMotion(MotionEvent event) {
    	int i = 0;
        for (int axis : mAxes) {
            final float value = event.getAxisValue(axis);
            if (mAxisValues[i] == value) {
            	mAxisUpdated[i] = false;
            }
            	else {
            mAxisValues[i] = value;
            mAxisUpdated[i] = true;
            	}
            i++;
        }
        return true;
    }

    /**
     * The five D-pad keys always count; other codes count only on API 12 and later, through
     * KeyEvent.isGamepadButton.
     */
    private static boolean isGameKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return true;
		default:
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			return KeyEvent.isGamepadButton(keyCode);
		}
		return false;
	}
}
