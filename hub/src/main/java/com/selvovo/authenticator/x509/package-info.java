/**
 * Eclipse null analysis treats this package's declarations as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.authenticator.x509;

import org.eclipse.jdt.annotation.NonNullByDefault;
