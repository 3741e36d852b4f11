/**
 * Types in this package are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.gitlab.issues.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
