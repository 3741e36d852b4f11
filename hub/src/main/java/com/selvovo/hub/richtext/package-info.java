@NonNullByDefault
package com.selvovo.hub.richtext;

import org.eclipse.jdt.annotation.NonNullByDefault;
