/**
 * Makes every type in the condition package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.hp.ppm.condition;

import org.eclipse.jdt.annotation.NonNullByDefault;
