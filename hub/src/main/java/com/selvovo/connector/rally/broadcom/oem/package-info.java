/**
 * Eclipse null analysis treats this package's types as non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.rally.broadcom.oem;

import org.eclipse.jdt.annotation.NonNullByDefault;
