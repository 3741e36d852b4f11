@NonNullByDefault
package com.selvovo.connector.asana.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
