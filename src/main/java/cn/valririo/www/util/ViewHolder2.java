/*
 * Caches the child views of one root by id so repeated lookups skip findViewById; an id that is
 * not found is stored as null and searched again.
 */
package cn.valririo.www.util;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;

public class ViewHolder2 {
    public View root;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder2(View root) {
        this.root = root;
    }

    public <T extends View> T findView(@IdRes int resID) {
        View view = views.get(resID);
        if (view == null) {
            view = root.findViewById(resID);
            views.put(resID, view);
        }
        // The cast is unchecked, so a wrong type fails where the caller assigns the result.
        return (T) view;
    }

    public void setOnClick(@IdRes int id, View.OnClickListener listener) {
        findView(id).setOnClickListener(listener);
    }
}
