/**
 * Makes every type in the migration package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.microsoft.projectserver.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
