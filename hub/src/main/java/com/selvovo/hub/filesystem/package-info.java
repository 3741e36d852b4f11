@NonNullByDefault
package com.selvovo.hub.filesystem;

import org.eclipse.jdt.annotation.NonNullByDefault;
