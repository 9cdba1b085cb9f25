/*
 * Runs a one-shot background job on a shared thread pool and delivers its progress, result or
 * cancellation to callbacks through one static Handler. execute moves the task from PENDING to
 * RUNNING, calls onPreExecute on the calling thread, then submits a FutureTask wrapping
 * doInBackground. When the future completes, done posts a result or cancel message, and the
 * handler calls finish (onPostExecute, then FINISHED) or onCancelled. publishProgress posts values
 * the same way to onProgressUpdate.
 */
package com.youdao.dict.common.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ImageTask<Params, Progress, Result> {
    private static final String LOG_TAG = "ImageTask";

    private static final int CORE_POOL_SIZE = 2;
    private static final int MAXIMUM_POOL_SIZE = 10;
    private static final int KEEP_ALIVE = 10;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "ImageTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * The queue is unbounded, so the executor never starts more than the two core threads;
     * MAXIMUM_POOL_SIZE and the keep-alive never take effect and extra tasks wait in line.
     */
    private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>();
    private static final ThreadPoolExecutor sExecutor 	= new ThreadPoolExecutor(
    		CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sWorkQueue, sThreadFactory);

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    private static final int MESSAGE_POST_CANCEL = 0x3;

    /**
     * Created when the class loads, so it binds to the Looper of the thread that first touches
     * ImageTask; callbacks run on that thread, which must have a Looper.
     */
    private static final InternalHandler sHandler = new InternalHandler();

    private final WorkerRunnable<Params, Result> mWorker;
    private final FutureTask<Result> mFuture;

    /**
     * Written by execute and finish and read by getStatus, possibly on different threads.
     */
    private volatile Status mStatus = Status.PENDING;
    
    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }

    public ImageTask() {
        mWorker = new WorkerRunnable<Params, Result>() {
            public Result call() throws Exception {
            	// Applied on each call because it affects the current pool thread, which later
            	// tasks also run on.
            	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                return doInBackground(mParams);
            }
        };

        mFuture = new FutureTask<Result>(mWorker) {
            @Override
            protected void done() {
                Message message;
                Result result = null;

                try {
                    // get() does not block here since done runs after the future completes.
                    result = get();
                } catch (InterruptedException e) {
                    Log.w(LOG_TAG, e);
                } catch (ExecutionException e) {
                    // An exception from doInBackground is rethrown on the pool thread, so no
                    // message is posted and neither onPostExecute nor onCancelled runs.
                    throw new RuntimeException("An error occured while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    // A cancelled future lands here even if doInBackground keeps running; the null
                    // data array is never read for cancel messages.
                    message = sHandler.obtainMessage(MESSAGE_POST_CANCEL,
                            new ImageTaskResult<Result>(ImageTask.this, (Result[]) null));
                    message.sendToTarget();
                    return;
                } catch (Throwable t) {
                    throw new RuntimeException("An error occured while executing "
                            + "doInBackground()", t);
                }

                message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
                        new ImageTaskResult<Result>(ImageTask.this, result));
                message.sendToTarget();
            }
        };
    }

    /**
     * Cancelling before the pool starts the future means doInBackground never runs;
     * mayInterruptIfRunning interrupts a running worker.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return mFuture.get(timeout, unit);
    }

    public final Status getStatus() {
        return mStatus;
    }

    public final ImageTask<Params, Progress, Result> execute(Params... params) {
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        // Set before onPreExecute, so a second execute from within onPreExecute throws.
        mStatus = Status.RUNNING;

        onPreExecute();

        // Params are stored before submission so the worker thread sees them when call runs.
        mWorker.mParams = params;
        sExecutor.execute(mFuture);

        return this;
    }

    protected final void publishProgress(Progress... values) {
        Message message = sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                new ImageTaskResult<Progress>(this, values));
        message.sendToTarget();
    }

    /**
     * Runs on the handler thread; cancelled tasks go through onCancelled instead and never reach
     * FINISHED.
     */
    private void finish(Result result) {
        onPostExecute(result);
        mStatus = Status.FINISHED;
    }

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... mParams);

    @SuppressWarnings("unchecked")
    public void onPostExecute(Result result) {
    }

    @SuppressWarnings("unchecked")
    public void onProgressUpdate(Progress... values) {
    }

    public void onCancelled() {
    }
    public final boolean isCancelled() {
        return mFuture.isCancelled();
    }

    private static class InternalHandler extends Handler {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            ImageTaskResult result = (ImageTaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // mData[0] is the single result wrapped by the varargs constructor.
                    result.mTask.finish(result.mData[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.mTask.onProgressUpdate(result.mData);
                    break;
                case MESSAGE_POST_CANCEL:
                    result.mTask.onCancelled();
                    break;
            }
        }
    }

    private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
        Params[] mParams;
    }

    @SuppressWarnings("unchecked")
    private static class ImageTaskResult<Data> {
        final ImageTask mTask;
        final Data[] mData;

        ImageTaskResult(ImageTask task, Data... data) {
            mTask = task;
            mData = data;
        }
    }
}
