/**
 * Treats unannotated types in this package as non-null for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.leankit.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
