package com.selvovo.artifacts;

/**
 * The outcome of something that can succeed, warn or fail, with a message.
 */
public interface Status {

	/**
	 * How serious a status is, from least to most severe.
	 */
	enum Severity {
		/**
		 * The declaration order is the severity order, and isMoreSevereThan compares by it, so
		 * reordering these constants changes every comparison.
		 */
		OK, WARNING, ERROR;

		public boolean isMoreSevereThan(Severity other) {
			return compareTo(other) > 0;
		}
	}

	Severity getSeverity();

	String getMessage();
}
