/**
 * Makes Eclipse null analysis treat every type in this events package as non-null by default.
 */
@NonNullByDefault
package com.selvovo.hub.lifecycle.events;

import org.eclipse.jdt.annotation.NonNullByDefault;
