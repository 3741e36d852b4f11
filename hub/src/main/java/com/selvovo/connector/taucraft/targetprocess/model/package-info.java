/**
 * Turns off Eclipse non-null-by-default analysis for the types in this package.
 */
@NonNullByDefault(false)
package com.selvovo.connector.taucraft.targetprocess.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
