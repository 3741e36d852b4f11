@NonNullByDefault
package com.selvovo.internal.hub.scm.error.messages;

import org.eclipse.jdt.annotation.NonNullByDefault;
