/**
 * Makes non-null the default for every type used in this package under Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.gitlab.issues.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
