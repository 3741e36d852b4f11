/**
 * Makes types in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.hub.activity.metrics.usage.report;

import org.eclipse.jdt.annotation.NonNullByDefault;
