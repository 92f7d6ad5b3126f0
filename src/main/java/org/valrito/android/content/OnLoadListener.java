/*
 * Empty generic interface that declares no callbacks, only the type parameter D.
 */
package org.valrito.android.content;

public interface OnLoadListener<D> {}
