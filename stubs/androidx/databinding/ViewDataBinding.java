package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx.databinding's ViewDataBinding (the databinding runtime AAR, not served): the base
 * of a generated layout binding. It finds the bound views by their tags ("layout/name_0", "binding_N")
 * and ids, watches the observables a binding registers and rebinds on the main thread's next turn when one changes.
 */
public abstract class ViewDataBinding extends BaseObservable {
    /** The layouts a binding includes; none are used here. */
    protected static class IncludedLayouts {
    }

    private final View mRoot;
    private final Observable[] registered;
    private final Observable.OnPropertyChangedCallback[] listeners;
    private boolean rebinding;
    private boolean pendingRebind;

    protected ViewDataBinding() {
        this(null, null, 0);
    }

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
        registered = new Observable[localFieldCount];
        listeners = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract boolean setVariable(int variableId, Object value);

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /** As the runtime does, a change is bound on the main thread's next turn, or at once by executePendingBindings. */
    protected void requestRebind() {
        if (pendingRebind) {
            return;
        }
        pendingRebind = true;
        // The runtime waits for the next frame via Choreographer; here a Handler post runs on the
        // next loop turn.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (pendingRebind) {
                executePendingBindings();
            }
        });
    }

    public void executePendingBindings() {
        pendingRebind = false;
        // The runtime reschedules a nested rebind and checks hasPendingBindings first; here a
        // nested call is dropped, with no check.
        if (rebinding) {
            return;
        }
        rebinding = true;
        try {
            executeBindings();
        } finally {
            rebinding = false;
        }
    }

    protected void setRootTag(View view) {
        // The runtime uses setTag(R.id.dataBinding, this); this overwrites the plain tag.
        view.setTag(this);
    }

    protected boolean updateRegistration(int localFieldId, Observable observable) {
        if (registered[localFieldId] == observable) {
            return false;
        }
        if (registered[localFieldId] != null) {
            registered[localFieldId].removeOnPropertyChangedCallback(listeners[localFieldId]);
        }
        registered[localFieldId] = observable;
        if (observable != null) {
            // Held strongly, unlike the runtime's weak listeners, so the observable keeps this
            // binding alive until unregistered.
            listeners[localFieldId] = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (onFieldChange(localFieldId, sender, propertyId)) {
                        requestRebind();
                    }
                }
            };
            observable.addOnPropertyChangedCallback(listeners[localFieldId]);
        }
        return true;
    }

    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        // Unlike the runtime, includes is ignored, so included layouts get no child bindings.
        Object[] bindings = new Object[numBindings];
        map(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void map(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        Object tag = view.getTag();
        int index = -1;
        if (tag instanceof String) {
            String text = (String) tag;
            if (text.startsWith("layout/")) {
                index = Integer.parseInt(text.substring(text.lastIndexOf('_') + 1));
            } else if (text.startsWith("binding_")) {
                index = Integer.parseInt(text.substring("binding_".length()));
            }
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                map(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    protected static ViewDataBinding bind(Object bindingComponent, View root, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, root, layoutId);
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                                   boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, (DataBindingComponent) bindingComponent);
    }
}
