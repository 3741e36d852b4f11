/**
 * Makes types in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.gitlab.issues.markdown;

import org.eclipse.jdt.annotation.NonNullByDefault;
