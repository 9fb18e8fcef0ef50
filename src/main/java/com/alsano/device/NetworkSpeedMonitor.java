/*
 * Samples received-byte counters every half second on a main-thread handler, turns the change into
 * a short speed string and pushes it to the registered listeners. startSampling starts the loop,
 * which reschedules itself, and stopSampling removes the pending message to end it. getInstance
 * shares one monitor, but the public constructor also allows separate ones.
 */
package com.alsano.device;

import android.annotation.SuppressLint;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NetworkSpeedMonitor {

    private static NetworkSpeedMonitor instance;
	
    private List<SpeedListener> listeners;
    
    private final int msgSample = 0;
	private long lastBytes;
	private String speedText = "0b/s";
	
    @SuppressLint("HandlerLeak")
	private Handler sampleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			sampleHandler.removeMessages(msgSample);
	    	// Rescheduling before the update keeps the 500 ms pace. Removing first leaves only one
	    	// pending sample, even if startSampling is called while the loop is running.
	    	sampleHandler.sendEmptyMessageDelayed(msgSample, 500);
	    	
	    	updateSpeed();
			
			if(listeners != null) {
				for (SpeedListener listener : listeners) {
					listener.onSpeedChanged(speedText);
				}
			}
		}
	};

    public NetworkSpeedMonitor() {
    }
    
    public static NetworkSpeedMonitor getInstance() {
    	if (instance == null) {
    		instance = new NetworkSpeedMonitor();
    	}
    	return instance;
    }

    private void updateSpeed() {
    	// Uses the device-wide total when this app's uid counter is supported. If getUidRxBytes
    	// reports -1, the reading is 0.
    	long currentBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid()) ==  -1 ? 0 : TrafficStats.getTotalRxBytes();
    	// The first sample only sets the baseline, so the speed computed below comes out as 0.
    	if (lastBytes == 0) {
    		lastBytes = currentBytes;
    		speedText = "0b/s";
    	}
		
    	// Doubled because samples are half a second apart, giving bytes per second. For example,
    	// 3072 bytes in one interval gives 6144, and 6144/1024 = 6 is shown as 6K/s.
    	long speed = 2 * (currentBytes - lastBytes);
    	if (speed < 1000) {
    		speedText = speed + "b/s";
		} else {
			if (speed/1024.0F < 1000) {
				speedText = (new DecimalFormat("#0")).format(speed/1024.0F) + "K/s";
			} else {
				if (speed/1024.0F/1024.0F < 1000) {
					speedText = (new DecimalFormat("#0.0")).format(speed/1024.0F/1024.0F) + "M/s";
				} else {
					if (speed/1024.0F/1024.0F/1024.0F < 1000) {
						speedText = (new DecimalFormat("#0.0")).format(speed/1024.0F/1024.0F/1024.0F) + "G/s";
					} else {
						speedText = "0b/s";
					}
				}
			}
		}
    	lastBytes = currentBytes;
    }
    
    public void addListener(SpeedListener listener) {
    	if (listeners == null) {
    		listeners = new ArrayList<SpeedListener>();
    	}
    	if (!listeners.contains(listener)) {
    		listeners.add(listener);
    	}
    }
    
    public void removeListener(SpeedListener listener) {
    	if (listeners != null) {
    		listeners.remove(listener);
    	}
    }
    
    public NetworkSpeedMonitor startSampling() {
    	sampleHandler.sendEmptyMessage(msgSample);
    	return this;
    }
    
    public NetworkSpeedMonitor stopSampling() {
    	sampleHandler.removeMessages(msgSample);
    	return this;
    }
    
    public static interface SpeedListener {
    	/**
    	 * 瞬时速度变化通知接口
    	 * @param speedText 文本形式的网络下载速度
    	 */
    	void onSpeedChanged(String speedText);
    }

}
