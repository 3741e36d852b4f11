@NonNullByDefault
package com.selvovo.connector.xebialabs.xlrelease.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
