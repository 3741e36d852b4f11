/**
 * Makes parameters, return values and fields in this package non-null unless they are annotated
 * otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.aras.innovator.attachment;

import org.eclipse.jdt.annotation.NonNullByDefault;
