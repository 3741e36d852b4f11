@NonNullByDefault
package com.selvovo.connector.microsoft.projectserver.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
