@NonNullByDefault
package com.selvovo.connector.intland.codebeamer;

import org.eclipse.jdt.annotation.NonNullByDefault;
