/**
 * Makes every type in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.hub.sync;

import org.eclipse.jdt.annotation.NonNullByDefault;
