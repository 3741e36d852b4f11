/**
 * Marks every type in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.services.sql.artifact.tracking;

import org.eclipse.jdt.annotation.NonNullByDefault;
