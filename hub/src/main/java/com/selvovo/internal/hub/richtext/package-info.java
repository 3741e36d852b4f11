@NonNullByDefault
package com.selvovo.internal.hub.richtext;

import org.eclipse.jdt.annotation.NonNullByDefault;
