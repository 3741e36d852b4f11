/**
 * Makes parameters and returns in this package non-null by default, so nullable ones must be
 * annotated explicitly.
 */
@NonNullByDefault
package com.selvovo.internal.hub.datastream.analytics.services;

import org.eclipse.jdt.annotation.NonNullByDefault;
