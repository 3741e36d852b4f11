@NonNullByDefault
package com.selvovo.internal.hub.metrics;

import org.eclipse.jdt.annotation.NonNullByDefault;
