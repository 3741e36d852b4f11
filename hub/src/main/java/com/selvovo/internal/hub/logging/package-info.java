@NonNullByDefault
package com.selvovo.internal.hub.logging;

import org.eclipse.jdt.annotation.NonNullByDefault;
