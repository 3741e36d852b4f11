@NonNullByDefault
package com.selvovo.connector.xebialabs.xlrelease.richtext;

import org.eclipse.jdt.annotation.NonNullByDefault;
