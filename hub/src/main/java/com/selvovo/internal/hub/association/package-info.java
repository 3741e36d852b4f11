@NonNullByDefault
package com.selvovo.internal.hub.association;

import org.eclipse.jdt.annotation.NonNullByDefault;
