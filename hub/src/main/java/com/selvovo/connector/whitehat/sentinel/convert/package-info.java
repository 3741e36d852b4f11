/**
 * Makes every type in the conversion package non-null by default unless it is annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.whitehat.sentinel.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
