package androidx.databinding;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for androidx.databinding's BaseObservable (runtime AAR, not served): tells its callbacks of changes. */
public class BaseObservable implements Observable {
    private final List<OnPropertyChangedCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        // A callback added twice is notified twice here; androidx's callback registry ignores the
        // duplicate add.
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    public void notifyChange() {
        notifyPropertyChanged(0);
    }

    public void notifyPropertyChanged(int fieldId) {
        for (OnPropertyChangedCallback callback : callbacks) {
            callback.onPropertyChanged(this, fieldId);
        }
    }
}
