@NonNullByDefault
package com.selvovo.internal.hub.transform.comments;

import org.eclipse.jdt.annotation.NonNullByDefault;
