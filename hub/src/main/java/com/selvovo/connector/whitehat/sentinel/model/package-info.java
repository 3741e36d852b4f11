/**
 * Nullness defaults are turned off because these classes are filled by JSON binding.
 */
@NonNullByDefault(false)
package com.selvovo.connector.whitehat.sentinel.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
