/*
 * Detects shakes from accelerometer readings and calls the registered OnShakeListener. resume()
 * registers for accelerometer updates and pause() unregisters them. Between them, onSensorChanged
 * counts strong readings whose gaps stay under 200 ms, and fires at three such changes within 400
 * ms, at most once per two seconds. A gap that is too long clears the sequence through
 * resetShakeParameters. setOnShakeListener needs to be called before a shake can fire, since
 * onShake is called on the listener without a check.
 */
package de.dortevik.truthforfriends.events;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class ShakeEventListener implements SensorEventListener  {
	
	public interface OnShakeListener {
		void onShake();
	}
	
	private static final int MIN_DIRECTION_CHANGE = 3;
	private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;
	private static final int MAX_PAUSE_BETWEEN_DIRECTION_CHANGE = 200;
	private static final int MIN_FORCE = 10;
	private static final long MIN_PAUSE_BETWEEN_ON_SHAKE = 2000l;
	
	private long lastOnShakeTime = 0l;
	private long firstDirectionChangeTime = 0l;
	private int directionChangeCount = 0;
	private long lastDirectionChangeTime;
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;
    private SensorManager sensorManager;
    private OnShakeListener shakeListener;
   
    public ShakeEventListener(Context context) { 
          sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }
   
    public void resume() {
          Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
          sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }
   
    public void pause() {
          sensorManager.unregisterListener(this);
    }
   
    public void setOnShakeListener(OnShakeListener listener) {
          this.shakeListener = listener;
    }
   
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent se) {
    	float x = se.values[0];
    	float y = se.values[1];
    	float z = se.values[2];
    	// Compares the sum of the three axes with the sum stored at the last counted change, not a
    	// vector length; e.g. a sum of 25 after a stored 12 gives 13, above MIN_FORCE 10. After a
    	// reset the stored values are zero, so the raw sum is used.
    	float gForce = Math.abs(x + y + z - lastX - lastY - lastZ);
    	if(gForce > MIN_FORCE) {
    		long now = System.currentTimeMillis();
    		// The first strong reading of a new sequence sets both timestamps to now, so the gap
    		// check below passes and it counts as change one.
    		if(firstDirectionChangeTime == 0) {
    			firstDirectionChangeTime = now;
    			lastDirectionChangeTime = now;
    		}
    		// A gap of 200 ms or more since the last counted change discards the whole sequence.
    		if(now - lastDirectionChangeTime < MAX_PAUSE_BETWEEN_DIRECTION_CHANGE) {
    			lastDirectionChangeTime = now;
    			directionChangeCount++;
    			lastX = x;
    			lastY = y;
    			lastZ = z;
    			// Example: changes at 0, 150 and 300 ms reach count 3 after 300 ms, under 400, so
    			// a shake is reported.
    			if(directionChangeCount >= MIN_DIRECTION_CHANGE && now - firstDirectionChangeTime < MAX_TOTAL_DURATION_OF_SHAKE) {
    				// Inside the two-second cooldown the sequence is still reset, so that shake is
    				// dropped, not delayed.
    				if(now - lastOnShakeTime > MIN_PAUSE_BETWEEN_ON_SHAKE) {
    					Log.d("shake", "onShake");
    					shakeListener.onShake();
    					lastOnShakeTime = now;
    				}
    				resetShakeParameters();
    			}
    		} else {
    			resetShakeParameters();
    		}
    	}
    }
    
	private void resetShakeParameters() {
		firstDirectionChangeTime = 0;
		directionChangeCount = 0;
		lastDirectionChangeTime = 0;
		lastX = 0;
		lastY = 0;
		lastZ = 0;
	}


}
