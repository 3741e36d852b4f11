@NonNullByDefault
package com.selvovo.hub.activity.metrics.usage;

import org.eclipse.jdt.annotation.NonNullByDefault;
