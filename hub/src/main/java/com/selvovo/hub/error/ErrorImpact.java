/*
 * Fixed set of impact levels an ApplicationError can be given.
 */
package com.selvovo.hub.error;

public enum ErrorImpact {
    UNKNOWN, BLOCKS_SERVICES, SUSPENDS_SERVICES, LIMIT_FUNCTIONALITY;
}
