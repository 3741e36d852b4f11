/**
 * Makes non-null the default for types throughout this package.
 */
@NonNullByDefault
package com.selvovo.internal.hub.sync.timetracking;

import org.eclipse.jdt.annotation.NonNullByDefault;
