@NonNullByDefault
package com.selvovo.internal.hub.metrics.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
