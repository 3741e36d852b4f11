/**
 * Makes types in the auditing package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.hub.configuration.auditing;

import org.eclipse.jdt.annotation.NonNullByDefault;
