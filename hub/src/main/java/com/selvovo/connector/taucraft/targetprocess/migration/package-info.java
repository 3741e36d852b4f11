/**
 * Fields, parameters and return values in this package default to non-null.
 */
@NonNullByDefault
package com.selvovo.connector.taucraft.targetprocess.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
