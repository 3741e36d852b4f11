/**
 * Makes every type in this package non-null by default under Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.services.sql.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
