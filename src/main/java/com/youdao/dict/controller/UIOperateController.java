/*
 * Runs queued jobs one at a time on a single background-priority thread and hands each result back
 * on the main thread, keyed by an operation token. Callers register an OperationFinishListener for
 * a token, then enqueue a DictRunnable with addCommand. The Worker takes commands in FIFO order,
 * runs them, and posts a Message whose what is the token and whose obj is the job's result, or
 * null if the job threw. The Handler looks up the listener only when the message arrives, so a
 * listener registered by then receives it and one removed before then misses it.
 */
package com.youdao.dict.controller;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.youdao.dict.common.ocr.OCREngine;
import com.youdao.dict.common.utils.L;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UIOperateController {

	public static interface OperationFinishListener {
		public void operationFinish(int opToken, Object result);
	}

	public static final int ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN = 0;
	public static final int LOAD_NOTE_FINISH_TOKEN = 1;
	public static final int LOAD_NOTE_BY_TAG_FINISH_TOKEN = 2;
	public static final int COMMIT_MODIFY_REVIEW_PLAN_TOKEN = 3;
	public static final int QUERY_REVIEW_NOTE_NUMBER_TOKEN = 4;
	public static final int COMMIY_SELECT_OPTION_TOKEN = 6;
	public static final int OCR = 7;
	public static final int OCR_INIT = 8;
	public static final int GENERAL_TOKEN = 9;

	/**
	 * A job's run() reads its input from para and stores its output with setResult; the worker
	 * reads getResult only after run returns and delivers that value on the main thread.
	 */
	static abstract public class DictRunnable implements Runnable {
		protected Object para;
		protected Object result;

		protected Object getPara() {
			return para;
		}

		public Object getResult() {
			return result;
		}

		public void setPara(Object para) {
			this.para = para;
		}

		protected void setResult(Object result) {
			this.result = result;
		}
	}

	private static class Command {
		public int operation;
		public DictRunnable executor;
	}

	public class Worker implements Runnable {
		private BlockingQueue<Command> commands;

		private Thread handler;
		private boolean isCanceled = false;
		private boolean isOnWorking = true;

		public Worker() {
			commands = new LinkedBlockingQueue<Command>();
			handler = new Thread(this);
			handler.start();
		}

		private void setCanceled(boolean isCanceled) {
			synchronized (handler) {
				this.isCanceled = isCanceled;
			}
		}

		public void addCommand(int operation, DictRunnable executor) {
			// An OCR command is dropped whenever any command is still queued; the command
			// currently running has already been taken off the queue, so it does not count. Other
			// operations are always queued.
			if (operation != OCR || commands.size() <= 0) {
				Command command = new Command();
				command.operation = operation;
				command.executor = executor;
				commands.add(command);
			} else {
			    L.d(this, "The work is busy and the job is drop");
			}
		}

		public void cancel() {
			handler.interrupt();
			setCanceled(true);
		}

		public boolean isWating() {
			return isOnWorking ? false : true;
		}

		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			while (true) {
				// This is set from queue emptiness before blocking, so isWating reports true while
				// the thread waits on an empty queue.
				isOnWorking = !commands.isEmpty();
				Command command;

				try {
					// cancel() interrupts this thread; if the interrupt lands here, the loop
					// simply goes back to waiting.
					command = commands.take();
				} catch (InterruptedException e) {
					isOnWorking = false;
					continue;
				}
				isOnWorking = true;
				setCanceled(false);

				try {
					command.executor.run();
					Message message = new Message();
					message.what = command.operation;
					message.obj = command.executor.getResult();
					sendFinishMessage(message);

				} catch (Exception e) {
					L.d(this, e.toString());
					StackTraceElement[] eles = e.getStackTrace();
					for (int i = 0; i < eles.length; i++) {
						L.d(this, eles[i].toString());
					}

					//if crash,then let the ocr invalid
					OCREngine.getInstance().setWorking(false);
					
					// A failed job still posts its token with a null result, so the listener
					// learns that the job ended.
					Message message = new Message();
					message.what = command.operation;
					message.obj = null;
					sendFinishMessage(message);

				} finally {
					setCanceled(false);
				}
			}
		}

		public boolean wasCanceled() {
			return isCanceled;
		}
	}

	private HashMap<Integer, OperationFinishListener> listenerMap;
	private Worker worker;
	private Handler mainHandler;

	/**
	 * Singleton pattern ****************
	 */
	static UIOperateController instance;

	/**
	 * The instance is created lazily without locking, and the first call also constructs the
	 * Handler, which binds to the calling thread's looper, so that call must come from a looper
	 * thread such as the UI thread.
	 */
	public static UIOperateController getInstance() {
		if (instance == null) {
			instance = new UIOperateController();
		}
		return instance;
	}

	public UIOperateController() {
		init();
	}

	public void addCommand(int operation, DictRunnable executor) {
		worker.addCommand(operation, executor);
	}

	public OperationFinishListener getListener(int opToken) {
		return listenerMap.get(opToken);
	}

	void init() {
		runMainHandler();
		listenerMap = new HashMap<Integer, UIOperateController.OperationFinishListener>();
		worker = new Worker();
	}

	public void registerListener(int opToken,
			OperationFinishListener OperationFinishListener) {
		// Only one listener is kept per token; registering again replaces the previous one.
		listenerMap.put(opToken, OperationFinishListener);
	}

	void runMainHandler() {
		mainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int opToken = msg.what;
				OperationFinishListener listener = getListener(opToken);
				if (listener != null) {
					listener.operationFinish(opToken, msg.obj);
				}
				super.handleMessage(msg);
			}

		};
	}

	void sendFinishMessage(Message msg) {
		mainHandler.sendMessage(msg);
	}

	public void unRegisterListener(int opToken) {
		listenerMap.remove(opToken);
	}

}
