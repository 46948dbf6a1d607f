/*
 * Declares an empty class with no members or behavior.
 */
package com.garvolor.apps.util;

public class PushUtil {
}
