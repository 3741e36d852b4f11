/*
 * Lists the five states an activity can be recorded in.
 */
package com.selvovo.hub.activity;

public enum ActivityState {

    PROCESSING, PENDING, STOPPED, STALE, ARCHIVED

}
