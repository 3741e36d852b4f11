/**
 * Parameters and returns are non-null unless annotated.
 */
@NonNullByDefault
package com.selvovo.connector.gitlab.issues.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
