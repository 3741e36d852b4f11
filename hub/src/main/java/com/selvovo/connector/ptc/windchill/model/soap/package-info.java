/**
 * Turns off non-null defaults, so unannotated types here go unchecked.
 */
@NonNullByDefault(false)
package com.selvovo.connector.ptc.windchill.model.soap;

import org.eclipse.jdt.annotation.NonNullByDefault;
