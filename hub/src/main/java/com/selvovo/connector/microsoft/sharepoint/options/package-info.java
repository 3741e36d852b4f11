/**
 * Makes every type in this package non-null by default unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.microsoft.sharepoint.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
