/*
 * A ViewModel that holds an int-keyed store. When cleared, it throws ClassCastException if the
 * store still has entries; otherwise it nulls the backing slots up to count and resets count and
 * the garbage flag.
 */
package ui.loader;

import androidx.car.app.messaging.model.f_2;
import androidx.lifecycle.ViewModel;

import collection.IntKeyedArray;

public class LoaderViewModel extends ViewModel {

    public static final f_2 factory = new f_2(7);
    public final IntKeyedArray store = new IntKeyedArray();

    @Override
    public final void onCleared() {
        IntKeyedArray store = this.store;
        if (store.size() > 0) {
            // a remaining entry is rejected
            store.valueAt(0).getClass();
            throw new ClassCastException();
        }
        int count = store.count;
        Object[] values = store.values;
        for (int i = 0; i < count; i++) {
            values[i] = null;
        }
        store.count = 0;
        store.garbage = false;
    }
}
