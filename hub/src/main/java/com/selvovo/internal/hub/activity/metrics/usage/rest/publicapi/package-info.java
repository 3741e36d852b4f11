/**
 * Eclipse null analysis treats unannotated types in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import org.eclipse.jdt.annotation.NonNullByDefault;
