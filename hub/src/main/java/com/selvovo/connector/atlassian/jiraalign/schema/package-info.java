/**
 * Makes this package's types non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.atlassian.jiraalign.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
