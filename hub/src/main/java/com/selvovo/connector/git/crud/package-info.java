@NonNullByDefault
package com.selvovo.connector.git.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
