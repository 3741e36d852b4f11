/*
 * Two logging detail levels used to select logging configuration.
 */
package com.selvovo.hub.logging;

public enum LogLevel {
	NORMAL, VERBOSE;
}
