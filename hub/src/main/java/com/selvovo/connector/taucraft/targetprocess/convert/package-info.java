/**
 * Parameters and return values in this package are non-null unless they are annotated Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.taucraft.targetprocess.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
