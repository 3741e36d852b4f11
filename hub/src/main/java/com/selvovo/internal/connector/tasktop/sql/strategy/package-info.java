@NonNullByDefault
package com.selvovo.internal.connector.tasktop.sql.strategy;

import org.eclipse.jdt.annotation.NonNullByDefault;
