/**
 * Treats every unannotated type use in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.jama.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
