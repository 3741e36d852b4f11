/**
 * Makes every type in this package non-null by default unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.hp.nga.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
