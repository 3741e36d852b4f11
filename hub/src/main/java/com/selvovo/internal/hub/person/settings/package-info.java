/**
 * Eclipse null analysis treats types in this package as non-null by default.
 */
@NonNullByDefault
package com.selvovo.internal.hub.person.settings;

import org.eclipse.jdt.annotation.NonNullByDefault;
