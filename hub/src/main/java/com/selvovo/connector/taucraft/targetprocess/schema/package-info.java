/**
 * Makes types in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.taucraft.targetprocess.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
