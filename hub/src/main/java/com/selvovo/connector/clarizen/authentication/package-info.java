/**
 * Parameters, fields and return values in this package are non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.clarizen.authentication;

import org.eclipse.jdt.annotation.NonNullByDefault;
