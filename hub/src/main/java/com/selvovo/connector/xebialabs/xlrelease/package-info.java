/**
 * Applies non-null by default to every type use in this root connector package.
 */
@NonNullByDefault
package com.selvovo.connector.xebialabs.xlrelease;

import org.eclipse.jdt.annotation.NonNullByDefault;
