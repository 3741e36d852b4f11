/**
 * Makes every type in this package non-null by default for null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.bmc.remedy.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
