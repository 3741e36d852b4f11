@NonNullByDefault
package com.selvovo.hub.scripting.keyvaluestore;

import org.eclipse.jdt.annotation.NonNullByDefault;
