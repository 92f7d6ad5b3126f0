/*
 * The constant's name is the code itself, so fa.name() is "fa".
 */
package org.valrito.util;

/** A language of the app's content, by its ISO 639-1 code. */
public enum Language {
    fa
}
