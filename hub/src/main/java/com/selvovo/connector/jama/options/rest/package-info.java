/**
 * Everything in this package is non-null unless marked nullable.
 */
@NonNullByDefault
package com.selvovo.connector.jama.options.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
