/**
 * Fields, parameters and returns in this package default to non-null.
 */
@NonNullByDefault
package com.selvovo.internal.hub.sync.testmanagement;

import org.eclipse.jdt.annotation.NonNullByDefault;
