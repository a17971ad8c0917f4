/*
 * Reruns the picker search after each edit of the search box; the other two callbacks do nothing.
 */
package shi3a.car;

import android.text.Editable;
import android.text.TextWatcher;

/** Filter the picker list as the user types. */
public final class FilterTextWatcher implements TextWatcher {
    public final CarListRunnable search;

    public FilterTextWatcher(CarListRunnable search) {
        this.search = search;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        search.run();
    }
}
