/**
 * Every type reference in this package is non-null unless annotated otherwise, for Eclipse null
 * analysis.
 */
@NonNullByDefault
package com.selvovo.connector.bmc.remedy.soap;

import org.eclipse.jdt.annotation.NonNullByDefault;
