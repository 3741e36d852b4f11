/**
 * Types in this package are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.pivotal.tracker.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
