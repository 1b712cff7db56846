/*
 * Forwards orientation-sensor readings and touch events to native code. The constructor only looks
 * up the sensor; readings reach onSensorChanged between onResume, which registers this listener,
 * and onPause, which unregisters it, so the owner must pair these calls with its own lifecycle.
 * onTouchEvent turns a MotionEvent into one native call per affected pointer and returns whether
 * native code handled any of them.
 */
package com.garsatix.sparta;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

/** Forwards orientation sensor and touch events to native code.
 *
 */
public class EngineSensor implements SensorEventListener
{
	private SensorManager mSensorManager;
	private Sensor mOrientation;

	EngineSensor(Application InApplication) {
		mSensorManager = (SensorManager) InApplication.getSystemService(Context.SENSOR_SERVICE);
		// May be null on a device without an orientation sensor.
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	void onPause() {
		mSensorManager.unregisterListener(this);
	}

	void onResume() {
		mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Accuracy changes are ignored.
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch(event.sensor.getType()) {
			case Sensor.TYPE_ORIENTATION:
				final float rotationZ = event.values[0];
				final float rotationX = event.values[1];
				final float rotationY = event.values[2];
				EngineNative.onRotate(rotationX,rotationY,rotationZ);
				break;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean Result = false;
		if (!Result)
		{
			int action = event.getAction();
			// Strips the pointer-index bits so that POINTER_DOWN and POINTER_UP are recognised for
			// any pointer.
			int actionCode = action & MotionEvent.ACTION_MASK;
			if (actionCode == MotionEvent.ACTION_MOVE)
			{
				// 1 = touch move
				for (int pointerIter = 0; pointerIter < event.getPointerCount(); ++pointerIter)
				{
					Result |= EngineNative.onTouchJni(
							   1,
							   event.getX(pointerIter),
							   event.getY(pointerIter),
							   event.getPointerId(pointerIter));
				}
			}
			else
			{
				// The pointer index sits above ACTION_POINTER_ID_SHIFT; for example, a second
				// finger going down gives action 0x105, so actionCode is 5 (ACTION_POINTER_DOWN)
				// and OwningIndex is 1, while plain DOWN and UP give index 0.
				int OwningIndex = (action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
				int OwningPointer = event.getPointerId(OwningIndex);

				// 0 = touch down, 3 = touch up
				int EventType = -1;
				if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN)
				{
					EventType = 0;
				}
				else if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_POINTER_UP)
				{
					EventType = 3;
				}

				// Actions that are neither down nor up, such as cancel, are still forwarded, with
				// EventType -1.
				Result |= EngineNative.onTouchJni(
						  EventType,
						  event.getX(OwningIndex),
						  event.getY(OwningIndex),
						  OwningPointer);
			}
		}

		return Result;
	}

}
