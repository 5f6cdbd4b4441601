/*
 * Declares an empty class with no fields or methods.
 */
package com.elneto.mibaby.discover;

public class MyPopup {
}
