/*
 * Declares an empty final class with no members in its body.
 */
package com.dallavan.vmaker21.activity;

public final class TagHolderA {
}
