/*
 * Gives scripts repeating timers keyed by model id and a one-shot delayed callback. setInterval
 * starts a TimerTask and stores it in timerTasks, stopping any task it replaces for the same id;
 * clearInterval stops and removes it. pause sleeps on a worker thread, then posts a message to
 * mHandler, which fires the setTimeout event on the handler's thread.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.other.TimerTask;

import java.util.HashMap;
import java.util.Map;

public class EmpTimerBridge extends BaseBridge {
	
	BaseActivity context;
	
	Map<String, TimerTask> timerTasks = new HashMap<String, TimerTask>();
	public EmpTimerBridge(BaseActivity context) {
		super(context);
		this.context = context;
	}
	
	public String setInterval(String modelId, String delay){
		
		TimerTask timerTask = new TimerTask(context);
		timerTask.setModelId(modelId);
		int delayTime = Integer.parseInt(delay);
		timerTask.start(delayTime,delayTime);
		// put returns the earlier task for this id so it can be stopped; otherwise that timer
		// would keep running with nothing holding it in the map.
		TimerTask oldTask = timerTasks.put(modelId, timerTask);
		if(oldTask != null){
			oldTask.stop();
		}
		return timerTask.toString();
		
	}
	
	
	public void clearInterval(String modelId){
		TimerTask timerTask = timerTasks.get(modelId);
		
		if(timerTask == null){
			return;
		}
		
		timerTask.stop();
		timerTasks.remove(modelId);
	}

	/**
	 * Built with no Looper argument, so it is bound to the thread that constructs the bridge.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			if (msg.what == 1) {
				EventManager.callBack(context, "setTimeout", "");
			}
		}
	};
	
	public void pause(String time) {
		new PauseThread(Integer.parseInt(time)).start();
		
	}
	private class PauseThread extends Thread {
		private int time;

		public PauseThread(int time) {
			this.time = time;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			android.os.Message message = new android.os.Message();
			message.what=1;
			mHandler.sendMessage(message);
		}
	}
}
