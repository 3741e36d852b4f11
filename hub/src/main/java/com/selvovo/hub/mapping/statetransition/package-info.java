/**
 * Makes every type in this package non-null by default for Eclipse's null analysis.
 */
@NonNullByDefault
package com.selvovo.hub.mapping.statetransition;

import org.eclipse.jdt.annotation.NonNullByDefault;
