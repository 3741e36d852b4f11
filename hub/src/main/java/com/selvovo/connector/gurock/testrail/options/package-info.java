/**
 * Parameters and returns in this package are non-null unless marked otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.gurock.testrail.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
