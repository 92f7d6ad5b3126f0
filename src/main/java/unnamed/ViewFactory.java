/*
 * Creates a holder of type V for the given parent and view type.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

public interface ViewFactory<V extends BaseViewHolder<D>, D> {

    V create(Context context, ViewGroup parent, int viewType);
}
