@NonNullByDefault
package com.selvovo.internal.hub.health.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
