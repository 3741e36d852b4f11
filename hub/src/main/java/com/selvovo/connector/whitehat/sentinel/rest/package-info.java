/**
 * Makes every type in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.whitehat.sentinel.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
