/*
 * Empty type used only as an extra, unused constructor argument of the share and intent builders.
 */
package org.valrito.android.content;

public class Intents$1 {
}
