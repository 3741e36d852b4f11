package com.selvovo.metrics;

public interface Timer {

	TimerContext time();

	/**
	 * A running measurement, recorded when it is stopped or closed.
	 */
	interface TimerContext extends AutoCloseable {

		void stop();

		/**
		 * This close declares no checked exception, so try-with-resources around time() needs no
		 * catch.
		 */
		@Override
		void close();
	}
}
