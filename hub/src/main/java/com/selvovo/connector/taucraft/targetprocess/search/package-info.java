/**
 * Treats types in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.taucraft.targetprocess.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
