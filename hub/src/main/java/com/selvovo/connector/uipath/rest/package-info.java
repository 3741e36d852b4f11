/**
 * Makes fields, parameters and return values in this package non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.uipath.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
