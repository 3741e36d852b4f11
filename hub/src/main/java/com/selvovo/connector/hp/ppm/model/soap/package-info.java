/**
 * Turns off the Eclipse non-null default for this package, so SOAP model fields may be null.
 */
@NonNullByDefault(false)
package com.selvovo.connector.hp.ppm.model.soap;

import org.eclipse.jdt.annotation.NonNullByDefault;
