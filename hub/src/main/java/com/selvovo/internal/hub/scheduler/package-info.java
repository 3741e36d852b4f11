/**
 * Makes types in this scheduler package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.hub.scheduler;

import org.eclipse.jdt.annotation.NonNullByDefault;
