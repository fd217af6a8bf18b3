/*
 * Builds one ordered list of data-binding mappers and answers each lookup from the first mapper
 * that knows it. The constructor adds two module mappers, and add walks depth-first through each
 * one's collectDependencies, so a mapper always comes just before its own dependencies. All four
 * lookups ask the mappers in list order and stop at the first non-null binding, non-zero layout id
 * or non-null name. When two mappers know the same layout, the one added earlier wins. When none
 * answers, the result is null, or 0 for getLayoutId.
 */
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The app's data-binding mapper (normally generated): the app module's and the SDK module's mappers with their dependencies. */
public class DataBinderMapperImpl extends DataBinderMapper {
    private final List<DataBinderMapper> mappers = new ArrayList<>();

    public DataBinderMapperImpl() {
        add(new com.callalin.maplem.global.DataBinderMapperImpl());
        add(new com.callalin.npaccount.DataBinderMapperImpl());
    }

    /**
     * Appends before recursing, so for A with dependencies B and C, and B with dependency D, the
     * order is A, B, D, C. Nothing is filtered, so a mapper reported by two parents is listed
     * twice and simply asked twice.
     */
    private void add(DataBinderMapper mapper) {
        mappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            add(dependency);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(component, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(component, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (DataBinderMapper mapper : mappers) {
            int layoutId = mapper.getLayoutId(tag);
            // 0 stands for an unknown tag, so a mapper returning 0 passes the lookup on to the
            // next one.
            if (layoutId != 0) {
                return layoutId;
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        for (DataBinderMapper mapper : mappers) {
            String name = mapper.convertBrIdToString(id);
            if (name != null) {
                return name;
            }
        }
        return null;
    }
}
