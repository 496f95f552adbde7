/*
 * Declares two constants, CREATE and COMPARE, and no other members.
 */
package com.dalrirex.lockapporactivity.enums;

public enum ModeLocker {
    CREATE,
    COMPARE


}
