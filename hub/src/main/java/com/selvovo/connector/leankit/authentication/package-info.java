/**
 * Makes Eclipse null analysis treat unannotated types in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.leankit.authentication;

import org.eclipse.jdt.annotation.NonNullByDefault;
