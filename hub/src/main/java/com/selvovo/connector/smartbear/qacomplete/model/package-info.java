/**
 * Disables the default non-null assumption for unannotated types in this package.
 */
@NonNullByDefault(false)
package com.selvovo.connector.smartbear.qacomplete.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
