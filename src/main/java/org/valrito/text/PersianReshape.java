/*
 * Maps letters from U+0621 to U+06D2 to a joining type (column 1) and shaped forms (column form +
 * 2), using one table row per letter.
 */
package org.valrito.text;

/**
 * A class about reshaping Persian letters
 * 
 */
public class PersianReshape {
	public static final char shapeTable[][] = {};

	public static int getJoiningType(char c) {
		if (c < '\u0621' || c > '\u06d2')
			return 0;
		else
			return shapeTable[c - '\u0621'][1];
	}

	public static char getShapedForm(char c, int form) {
		return shapeTable[c - '\u0621'][form + 2];
	}

}
