/**
 * Eclipse null analysis treats types in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.jama.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
