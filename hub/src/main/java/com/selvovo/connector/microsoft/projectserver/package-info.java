/**
 * Eclipse null analysis treats types in this package as non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.microsoft.projectserver;

import org.eclipse.jdt.annotation.NonNullByDefault;
