/**
 * Makes every type use in this package non-null by default for Eclipse null analysis; nullable
 * values need an explicit annotation.
 */
@NonNullByDefault
package com.selvovo.services.license;

import org.eclipse.jdt.annotation.NonNullByDefault;
