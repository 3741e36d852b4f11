/**
 * Makes every type use in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.bmc.remedy.rest.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
