/*
 * Four states; declaration order fixes each constant's ordinal and compareTo ordering.
 */
package com.selvovo.hub.executor;

public enum ProcessStatus {
	PENDING, IN_PROGRESS, IN_ERROR, COMPLETED
}
