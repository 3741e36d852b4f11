/**
 * Makes non-null the default for types used in this package.
 */
@NonNullByDefault
package com.selvovo.connector.ptc.windchill.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
