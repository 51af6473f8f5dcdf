/*
 * Failed has ordinal 0 and NeedCheckSession has ordinal 1, so reordering or inserting constants
 * changes the numbers Unity receives.
 */
package com.calrolin.Sdk;

/**
 * Login states sent to Unity as their ordinals.
 */
public enum LoginStat {
    Failed,
    NeedCheckSession
}
