@NonNullByDefault
package com.selvovo.internal.hub.scripting.js.api.keyvaluestore;

import org.eclipse.jdt.annotation.NonNullByDefault;
