@NonNullByDefault
package com.selvovo.connector.atlassian.jiraalign.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
