/**
 * Treats unannotated types in this package as non-null for null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.microsoft.azure.activedirectory;

import org.eclipse.jdt.annotation.NonNullByDefault;
