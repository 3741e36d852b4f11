@NonNullByDefault
package com.selvovo.connector.xebialabs.xlrelease.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
