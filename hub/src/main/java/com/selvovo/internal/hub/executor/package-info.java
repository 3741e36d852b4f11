/**
 * Everything in this package is non-null unless it is marked otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.executor;

import org.eclipse.jdt.annotation.NonNullByDefault;
