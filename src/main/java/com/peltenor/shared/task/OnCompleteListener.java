package com.peltenor.shared.task;

import android.support.annotation.NonNull;

import bolts.Task;

/**
 * Check the result of a completed task.
 *
 * @param <T> Type of final task result.
 */
@SuppressWarnings("unused") public interface OnCompleteListener<T> {
	/**
	 * Define what to do with a completed task.
	 *
	 * @param task A reference to the completed task.
	 */
	public void onComplete(@NonNull Task<T> task);
}
