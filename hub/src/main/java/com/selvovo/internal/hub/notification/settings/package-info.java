/**
 * Makes every type use in this package non-null unless it is annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.notification.settings;

import org.eclipse.jdt.annotation.NonNullByDefault;
