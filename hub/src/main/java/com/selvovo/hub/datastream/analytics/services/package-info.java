/**
 * Makes parameters, returns and fields in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.hub.datastream.analytics.services;

import org.eclipse.jdt.annotation.NonNullByDefault;
