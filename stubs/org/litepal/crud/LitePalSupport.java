/*
 * Stand-in for LitePal's LitePalSupport (LitePal is not served by any registry here).
 */
package org.litepal.crud;

/**
 * The base of the classes that litepal.xml maps to tables; LitePal.getDatabase() makes a table of
 * each.
 */
public class LitePalSupport {
}
