/**
 * Makes types in this cron package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.hub.scheduler.cron;

import org.eclipse.jdt.annotation.NonNullByDefault;
