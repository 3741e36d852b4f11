/**
 * Makes every type reference in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.leankit.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
