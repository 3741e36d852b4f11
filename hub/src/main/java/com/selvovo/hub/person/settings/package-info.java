/**
 * Makes every type in this package non-null unless it is annotated Nullable.
 */
@NonNullByDefault
package com.selvovo.hub.person.settings;

import org.eclipse.jdt.annotation.NonNullByDefault;
