@NonNullByDefault
package com.selvovo.internal.hub.transform.duration;

import org.eclipse.jdt.annotation.NonNullByDefault;
