/*
 * Runs work on the native engine one task at a time. A task holds the static current slot and the
 * engine lock while it runs its EngineAction, then sends message code 1200 to handlers and starts
 * the next queued task. Callers build a task with create or acquire. They then call startTask to
 * run it on its own thread, call runIfIdle to run it on the calling thread, or enqueue it to
 * follow the current task.
 */
package com.zendezo.slideit.engine;

import android.content.Context;
import android.os.Handler;

import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.core.IEngineLib;
import com.zendezo.slideit.core.InputMode;
import com.zendezo.slideit.core.LayoutMode;
import com.zendezo.slideit.core.ShiftState;
import com.zendezo.slideit.language.DictionaryLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class EngineTask extends Thread {
	
	private static boolean enabled = true;
	
	private static Queue<EngineTask> pending = null;
	
	private static EngineTask current;
	
	/**
	 * Shared by every task and cleared after each one completes, so a registration lasts only
	 * until the current task finishes.
	 */
	private static ArrayList handlers;
	
	private Context context;
	
	private Handler handler;
	
	private long delay = 0;
	
	private EngineAction action;
	
	private String language;
	
	private boolean forced;
	
	/**
	 * Static and set by every constructor, including create, so the 45 s reuse window in acquire
	 * counts from the most recently built task.
	 */
	private static long startTime = 0;
	
	private EngineMode mode = EngineMode.MODE_UNSPECIFIED;
	
	private boolean running = false;
	
	private EngineTask(Context context, Handler handler, EngineAction action, String language, boolean forced, long delay, EngineMode mode) {
		
		this.action = EngineAction.UNSPECIFIED;
		
		this.context = context;

		this.handler = handler;
		
		this.action = action;
		
		this.language = language;
		
		this.forced = forced;
		
		this.delay = delay;
		
		this.mode = mode;
		
		this.running = false;
		
		startTime = System.currentTimeMillis();
		
	}
	
	/**
	 * Returns current unless there is none or 45 s have passed since the last construction. On
	 * reuse the other arguments are dropped and only handler is registered. For example, a call 10
	 * s after a task was built returns that task.
	 */
	public static EngineTask acquire(Context context, Handler handler, EngineAction action, String language, boolean forced, long delay, EngineMode mode) {
		
		// The current task is reused while it is younger than 45 seconds
		if (current == null || Math.abs(System.currentTimeMillis() - startTime) >= 45000) {
			
			current = new EngineTask(context, handler, action, language, forced, delay, mode);
			
		} else {
			
			addHandler(handler);
			
		}
		
		return current;
		
	}
	
public static EngineTask acquireSilently(Context context, EngineAction action, String language, EngineMode mode) {
		
	if (current == null || Math.abs(System.currentTimeMillis() - startTime) >= 45000) {
			
			current = new EngineTask(context, null, action, language, false, 0, mode);

	}
	
	return current;
		
}
	
	public static void registerHandler(Handler handler) {
		
		try {
			
			addHandler(handler);
			
		} catch (Exception ex) {
			// Ignore
		}
		
	}
	
	public static synchronized void enqueue(EngineTask task) {

		try {
		
			if (null == pending)
				pending = new LinkedList<EngineTask>();
		
			pending.add(task);
			
		} catch (Exception ex) {
			// Ignore
		}
		
	}
	
	public static void setEnabled(boolean state) {
		enabled = state;
	}
	
	public static EngineTask create(Context context, Handler handler, EngineAction action, String language, boolean forced, long delay, EngineMode mode) {
		return new EngineTask(context, handler, action, language, forced, delay, mode);
	}
	
	public static void addHandler(Handler h) {
		
		try {
		
			if (handlers == null)
				handlers = new ArrayList(2);
		
			if (h != null && !handlers.contains(h))
				handlers.add(h);
			
		} catch (Exception ex) {
			// Ignore
		}
	}
	
	public static boolean isAnyRunning() {
		return current != null ? current.running : false;
	}
	
	public static EngineMode getMode() {
		return current != null ? current.mode : EngineMode.MODE_UNSPECIFIED;
	}
	
	public static boolean isEnabled() {
		return enabled;
	}
	
	public static synchronized void releaseAndNext() {
		
		try {
			
			// Clearing current and startTime lets the next acquire build a fresh task.
			current = null;
			
			startTime = 0;
			
			try {
				
				if (handlers != null)
					handlers.clear();
				
				handlers = null;
				
			} catch (Exception ex) {
				// Ignore
			}
			
		} catch (Exception ex) {
			// Ignore
		}
		
		try {
			
			if (pending != null) {
				
				if (!pending.isEmpty()) {
				
					// The next queued task becomes current and starts its own thread. An empty
					// queue is dropped instead, and enqueue recreates it.
					EngineTask task = pending.poll();
					
					if (task != null) {
						current = task;
						current.startTask();
					}
				
				} else {
					
					pending = null;
					
				}
			
			}
			
		} catch (Exception ex) {
			// Ignore
		}
		
	}
	
	public synchronized void startTask() {
		
		// The running flag keeps a second call from starting the thread again while this task is
		// active.
		if (!running) {
		
			current = this;
			
			IEngineLib.setEngineLock(true);
			
			running = true;
			
			start();
			
		}
		
	}
	
	public void addListener(TaskListener listener) {
		
		try {
			
			if (handlers == null)
				handlers = new ArrayList(2);
		
			if (listener != null) {
				
				// The wrapper binds to the calling thread's looper, so onFinished runs on that
				// thread when code 1200 arrives.
				CallbackHandler handler = new CallbackHandler(this, listener);
				
				if (!handlers.contains(handler))
					handlers.add(handler);
			}
			
		} catch (Exception ex) {
			// Ignore
		}
	}
	
	public synchronized void runIfIdle() {
		
		// Unlike startTask, this runs execute synchronously on the caller. It does nothing when
		// the engine lock is already held.
		if (!running && !IEngineLib.isEngineLock()) {
		
			current = this;
			
			IEngineLib.setEngineLock(true);
			
			running = true;
			
			execute();
			
		}
		
	}
	
	public synchronized void execute() {
		
		try {
		
			IEngineLib.setEngineLock(true);
			
			running = true;
			
			switch (action) {
			
			case FIRST_INIT:
				DictionaryLoader.initEngine(context, language);
				break;
				
			case INIT_ENGINE:
				DictionaryLoader.initDictionary(context, language, 1);
				break;
				
			case SAVE_DICTIONARY:
				IEngineLib.SaveDictionary();
				break;
				
			default:
				
			}
			
			// A one-byte newline array, passed for all four byte-array arguments.
			byte nullChold[] = {(byte) '\n'};
			
			IEngineLib.setKeyboardState(LayoutMode.LETTERS_MODE.code, InputMode.SLIDE_MODE.code, false, ShiftState.OFF.code, nullChold, nullChold, nullChold, nullChold, 0);
			
			DictionaryLoader.setReady(true);
			
			if (action == EngineAction.FIRST_INIT) {
				SlideITIME.startInstallChecks(context);
			}
			
		} catch (Exception | UnsatisfiedLinkError ex) {
			// Ignore
	    } finally {
	    	
	    	// Runs even when the action or a native call fails, so the lock is released and
	    	// listeners still hear back.
	    	IEngineLib.setEngineLock(false);
			
			running = false;
			
			this.mode = EngineMode.MODE_UNSPECIFIED;
	    	
			// Notify the own handler and every other registered one that the task is done
			int size = 0;
			
	    	try {
	        	
	        	if (null != handler)
	        		handler.sendEmptyMessage(1200);
	        	
	        	if (handlers != null)
	        		size = handlers.size();
	        	
			} catch (Exception ex) {
				// Ignore
			}
	    	
	    	for (int i=0;i<size;i++) {
	    		
	    		try {
	    			
	    			Handler h = (Handler) handlers.get(i);
	    			
	    			// The task's own handler was notified above, so it is skipped here to avoid a
	    			// second 1200 message.
	    			if (h != null && (handler == null || !h.equals(handler)))
	    				h.sendEmptyMessage(1200);
	    			
	    		} catch (Exception ex) {
	    			// Ignore
	    		}
	    		
	    	}
		    	
	    	releaseAndNext();
		    	
		}
		
	}
	
	public boolean isRunning() {
		return running;
	}
	
	@Override
	public void run() {
		
		try {
			
			// Only delays from 1 to 1999 ms are honored; any other value starts at once.
			if (delay > 0 && delay < 2000)
				Thread.sleep(delay);
			
		} catch (Exception ex) {
			//Nothing
		}
		
		try{
			execute();
		} catch (Exception ex) {
			//Nothing
		}
    	
	}
	
}
