@NonNullByDefault
package com.selvovo.services.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
