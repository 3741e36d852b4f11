@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.transition.v3;

import org.eclipse.jdt.annotation.NonNullByDefault;
