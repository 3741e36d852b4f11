/**
 * Makes every type in this package non-null by default, unless a declaration is marked Nullable.
 */
@NonNullByDefault
package com.selvovo.internal.services.rest.http;

import org.eclipse.jdt.annotation.NonNullByDefault;
