/*
 * Stand-in for NiftyNotification's com.gitonway.lee.niftynotification.lib.Effects (the library
 * is served by no registry). The stand-in banner does not animate, so the effect is only named.
 */
package com.gitonway.lee.niftynotification.lib;

public enum Effects {
    slideIn
}
