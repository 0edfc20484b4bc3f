/*
 * Runs one Callable as a FutureTask and publishes its outcome through a Bolts
 * TaskCompletionSource, either on a new thread or on a given executor.
 */
package com.peltenor.shared.task;

import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

class TaskHolder implements Executable, Cancellable {
	private static final long TIME_OUT = 5000L;
	private FutureTask<Object> mFutureTask = null;

	private TaskCompletionSource<Object> mTaskCompletionSource = null;

	TaskHolder(final Callable<Object> callable) {
		mTaskCompletionSource = new TaskCompletionSource<>();
		mFutureTask = new FutureTask<>(callable);
	}

	@Override public void execute() {
		new Thread(new Runnable() {
			@Override public void run() {
				TaskHolder.this.run();
			}
		}).start();
	}

	@Override public void execute(final Executor executor) {
		executor.execute(new Runnable() {
			@Override public void run() {
				TaskHolder.this.run();
			}
		});
	}

	private void run() {
		mFutureTask.run();
		try {
			// run() has already returned, so the future is done and get does not wait out the
			// timeout. An exception from the Callable arrives as an ExecutionException and becomes
			// the task's error.
			final Object result = mFutureTask.get(TIME_OUT, TimeUnit.MILLISECONDS);
			// Locking together with cancel keeps a cancellation from slipping in between the
			// isCancelled check and setting the result.
			synchronized (this) {
				if (!mFutureTask.isCancelled()) {
					mTaskCompletionSource.setResult(result);
				} else {
					mTaskCompletionSource.setError(new CancellationException("Task has been cancelled"));
				}
			}
		} catch (final Exception e) {
			mTaskCompletionSource.setError(e);
		}
	}

	Task getTask() {
		return mTaskCompletionSource.getTask();
	}

	@Override
	public void cancel() {
		synchronized (this) {
			// A finished future is left alone; cancel(true) interrupts the Callable if it is still
			// running.
			if (!mFutureTask.isDone()) {
				mFutureTask.cancel(true);
			}
		}
	}
}
