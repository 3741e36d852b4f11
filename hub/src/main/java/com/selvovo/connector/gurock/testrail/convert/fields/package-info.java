/**
 * Every type and member in this package is non-null unless marked otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.gurock.testrail.convert.fields;

import org.eclipse.jdt.annotation.NonNullByDefault;
