/**
 * Every type in this package is non-null unless marked otherwise, so parameters and returns need
 * no null checks here.
 */
@NonNullByDefault
package com.selvovo.connector.whitehat.sentinel;

import org.eclipse.jdt.annotation.NonNullByDefault;
