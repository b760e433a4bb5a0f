/*
 * Compile-time constant flag; because it is static final, code that reads it inlines the value, so
 * changing it requires recompiling that code.
 */
package com.ralnevio.ad;

public final class DebugFlags {

  public static final boolean enabled = true;
}
