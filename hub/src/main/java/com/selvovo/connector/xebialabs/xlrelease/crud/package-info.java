@NonNullByDefault
package com.selvovo.connector.xebialabs.xlrelease.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
