/**
 * Types in this package are non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.uipath.containment;

import org.eclipse.jdt.annotation.NonNullByDefault;
