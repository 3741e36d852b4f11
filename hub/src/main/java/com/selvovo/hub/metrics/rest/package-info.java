@NonNullByDefault
package com.selvovo.hub.metrics.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
