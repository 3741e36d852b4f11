@NonNullByDefault
package com.selvovo.hub.scripting;

import org.eclipse.jdt.annotation.NonNullByDefault;
