/**
 * Marks this package's types non-null by default for Eclipse nullness analysis.
 */
@NonNullByDefault
package com.selvovo.authenticator.cookie.script;

import org.eclipse.jdt.annotation.NonNullByDefault;
