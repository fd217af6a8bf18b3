package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for androidx.databinding's DataBinderMapper (the databinding runtime AAR, not served): maps
 * layouts to their generated bindings and BR ids to names; a module's mapper lists the mappers it uses.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
