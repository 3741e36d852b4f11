@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;
