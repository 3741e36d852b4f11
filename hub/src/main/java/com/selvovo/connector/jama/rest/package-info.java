/**
 * Makes Eclipse null analysis treat unannotated types here as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.jama.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
