@NonNullByDefault
package com.selvovo.internal.hub.activity.metrics.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
