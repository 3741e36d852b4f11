/**
 * Makes every type in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.hub.configuration.delta.sql;

import org.eclipse.jdt.annotation.NonNullByDefault;
