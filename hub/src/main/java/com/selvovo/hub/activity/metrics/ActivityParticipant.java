/*
 * Kinds of participant whose activity counts the sum methods can total.
 */
package com.selvovo.hub.activity.metrics;

public enum ActivityParticipant {
	TARGET_REPOSITORY, INTEGRATION
}
