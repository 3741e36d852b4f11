/**
 * Turns off non-null-by-default analysis, so values here may be null.
 */
@NonNullByDefault(false)
package com.selvovo.internal.hub.notifications.rest.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
