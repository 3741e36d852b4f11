@NonNullByDefault
package com.selvovo.connector.xebialabs.xlrelease.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
