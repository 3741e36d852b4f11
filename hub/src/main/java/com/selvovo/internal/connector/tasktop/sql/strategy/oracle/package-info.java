/**
 * Declares this package's types non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import org.eclipse.jdt.annotation.NonNullByDefault;
