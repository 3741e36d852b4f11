package com.selvovo.artifacts.spi;

/**
 * Marks a unit of connector work that the runtime creates, injects and runs for one call.
 */
public interface Operation {

	/**
	 * The result of an operation that returns nothing.
	 */
	final class NoValue {

		/**
		 * The only instance: the private constructor allows no other.
		 */
		public static final NoValue INSTANCE = new NoValue();

		private NoValue() {
		}
	}
}
