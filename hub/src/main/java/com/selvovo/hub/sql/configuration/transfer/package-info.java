/**
 * Makes unannotated type uses in this transfer package non-null for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.hub.sql.configuration.transfer;

import org.eclipse.jdt.annotation.NonNullByDefault;
