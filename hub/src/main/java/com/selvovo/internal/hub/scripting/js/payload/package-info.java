@NonNullByDefault
package com.selvovo.internal.hub.scripting.js.payload;

import org.eclipse.jdt.annotation.NonNullByDefault;
