/*
 * Wraps one SensorManager registration for a single sensor type and forwards every reading to
 * SensorApi.onSensorChanged, together with the callback id it was built with. The sensor is
 * resolved once in the constructor; start registers it at normal delay and stop unregisters it.
 */
package com.sz.fspmobile.api;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorListener implements SensorEventListener {

    private SensorManager sensorManager;
	private Sensor sensor;
    private int sensorType = SensorManager.SENSOR_DELAY_NORMAL;
	private SensorApi api = null;
	private String callbackName = null;

	public SensorListener(Context context, SensorApi api, String callback, int type) {
		sensorType = type;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no sensor of this type, which makes
        // start() report failure.
        sensor = sensorManager.getDefaultSensor(sensorType);
        this.api = api;
        this.callbackName = callback;
	}
	
	public boolean start()
	{
		if (sensorManager == null || sensor == null) {
			return false;
		}
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		return true;
	}

	public boolean stop()
	{
		try {
			if (sensorManager == null) {
				return false;
			}
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event == null) {
			return;
		}
		// Without an owning api there is nowhere to deliver readings, so the listener unregisters
		// itself.
		if (api == null) {
			stop();
			return;
		}
		api.onSensorChanged(event.sensor.getType(), event.accuracy, event.values, callbackName);
	}
}
