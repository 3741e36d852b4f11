/**
 * Types in this package are non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.hub.state.transfer.imports;

import org.eclipse.jdt.annotation.NonNullByDefault;
