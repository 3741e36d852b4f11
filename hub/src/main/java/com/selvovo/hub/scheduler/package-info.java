@NonNullByDefault
package com.selvovo.hub.scheduler;

import org.eclipse.jdt.annotation.NonNullByDefault;
