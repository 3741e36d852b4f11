@NonNullByDefault
package com.selvovo.internal.hub.artifact;

import org.eclipse.jdt.annotation.NonNullByDefault;
