/**
 * Makes this SOAP package's signatures non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.ptc.integrity.soap;

import org.eclipse.jdt.annotation.NonNullByDefault;
