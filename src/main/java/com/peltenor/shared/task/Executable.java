/*
 * Starts its work, either with no executor given or on the one passed.
 */
package com.peltenor.shared.task;

import java.util.concurrent.Executor;

public interface Executable {
	void execute();

	void execute(Executor executor);
}
