/*
 * Something whose work can be stopped through one cancel call.
 */
package com.peltenor.shared.task;

public interface Cancellable {
	void cancel();
}
