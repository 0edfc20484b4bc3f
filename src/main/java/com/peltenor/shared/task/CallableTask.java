/*
 * Runs a sequence of Callables one after another off the calling thread, and each step starts only
 * after the previous one succeeds. followWith queues Bolts continuations; execute links them onto
 * an already completed task, clears the queue and reports the final task to the
 * OnCompleteListener. Each step runs its Callable through a TaskHolder. cancel reaches those
 * holders through mTaskHolders and also sets the cancelled flag that every step checks.
 */
package com.peltenor.shared.task;

import android.support.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class CallableTask implements Cancellable, Executable {

	private List<Continuation<Object, Task<Object>>> mContinuations = new ArrayList<>();
	/**
	 * Copy-on-write because holders are added from continuation threads while cancel may iterate
	 * the list from another.
	 */
	private List<TaskHolder> mTaskHolders = new CopyOnWriteArrayList<>();
	private OnCompleteListener mOnCompleteListener = null;
	private AtomicBoolean mCancelled = new AtomicBoolean();
	private AtomicBoolean mRunning = new AtomicBoolean();

	public CallableTask() {
	}

	public CallableTask(final Callable callable) {
		followWith(callable);
	}

	public CallableTask followWith(final Callable callable) {
		mContinuations.add(new Continuation<Object, Task<Object>>() {
			@Override public Task then(@NonNull final Task task) throws Exception {
				// Once cancelled, a step returns a task faulted with CancellationException, and
				// the success-only chaining carries that fault through to the end.
				if (mCancelled.get()) {
					final TaskCompletionSource tcs = new TaskCompletionSource();
					tcs.setError(new CancellationException());
					return tcs.getTask();
				}
				if (task.isCompleted() && !task.isFaulted()) {
					final TaskHolder taskHolder = new TaskHolder(callable);
					mTaskHolders.add(taskHolder);
					taskHolder.execute();
					return taskHolder.getTask();
				} else {
					return task;
				}
			}
		});
		return this;
	}

	public CallableTask followWith(final CallableContinuation continuation) {
		mContinuations.add(new Continuation<Object, Task<Object>>() {
			@Override public Task then(@NonNull final Task task) throws Exception {
				if (mCancelled.get()) {
					final TaskCompletionSource tcs = new TaskCompletionSource();
					tcs.setError(new CancellationException());
					return tcs.getTask();
				}
				// The next Callable is built from the previous step's result. A null Callable
				// passes the previous task on unchanged, so its result reaches the following step.
				final Callable callable = continuation.getCallable(task.getResult());

				if (task.isCompleted() && !task.isFaulted() && callable != null) {
					final TaskHolder taskHolder = new TaskHolder(callable);
					mTaskHolders.add(taskHolder);
					taskHolder.execute();
					return taskHolder.getTask();
				} else {
					return task;
				}
			}
		});
		return this;
	}

	public CallableTask addOnCompleteListener(final OnCompleteListener onCompleteListener) {
		mOnCompleteListener = onCompleteListener;
		return this;
	}

	@Override
	public void cancel() {
		mCancelled.set(true);
		for (final TaskHolder taskHolder : mTaskHolders) {
			taskHolder.cancel();
		}
	}

	public boolean isRunning() {
		return mRunning.get();
	}

	@Override
	public void execute() {
		execute(Task.UI_THREAD_EXECUTOR);
	}

	@Override
	public void execute(final Executor executor) {
		mRunning.set(true);
		// A completed null task seeds the chain, so the first continuation receives null as its
		// result.
		Task task = Task.forResult(null);

		for (final Continuation<Object, Task<Object>> continuation : mContinuations) {
			task = task.onSuccessTask(continuation);
		}
		// Clearing means a second execute runs only the steps added since, or an empty chain that
		// completes with null.
		mContinuations.clear();

		// Only this final callback uses the executor; the Callables themselves run on threads that
		// TaskHolder starts.
		task.continueWith(new Continuation() {
			@Override public Object then(final Task task) throws Exception {
				mRunning.set(false);
				if (mOnCompleteListener != null) {
					mOnCompleteListener.onComplete(task);
				}
				return null;
			}
		}, executor);
	}
}
