/**
 * Everything in this package is treated as non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.aha.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
