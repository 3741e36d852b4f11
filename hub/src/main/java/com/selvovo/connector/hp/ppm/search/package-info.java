/**
 * Makes every type use in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.hp.ppm.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
