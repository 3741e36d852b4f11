/**
 * Treats this package's types as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.jama.search.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
