@NonNullByDefault
package com.selvovo.hub.association;

import org.eclipse.jdt.annotation.NonNullByDefault;
