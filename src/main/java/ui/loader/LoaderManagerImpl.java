package ui.loader;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.c0_2;
import androidx.lifecycle.n_2;

import debug.DebugTag;

public final class LoaderManagerImpl extends LoaderManagerBase {
    public final n_2 owner;

    /**
     * The view model is fetched from the store so it survives configuration changes with that
     * store.
     */
    public LoaderManagerImpl(n_2 owner, c0_2 store) {
        this.owner = owner;
        LoaderViewModel loaderViewModel = (LoaderViewModel) new ViewModelProvider(store, LoaderViewModel.factory).get(LoaderViewModel.class);
    }

    @Override
    public final String toString() {
        // Output looks like "LoaderManager{1a2b3c in <owner>}}", the owner text written by
        // DebugTag.
        StringBuilder builder = new StringBuilder(128);
        builder.append("LoaderManager{");
        builder.append(Integer.toHexString(System.identityHashCode(this)));
        builder.append(" in ");
        DebugTag.append(this.owner, builder);
        builder.append("}}");
        return builder.toString();
    }
}
