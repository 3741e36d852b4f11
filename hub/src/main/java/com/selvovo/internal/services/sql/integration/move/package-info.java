/**
 * Makes every type in this package non-null by default for null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.services.sql.integration.move;

import org.eclipse.jdt.annotation.NonNullByDefault;
