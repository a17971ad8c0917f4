/*
 * Keeps its lifecycle owner and, when built, fetches the LoaderViewModel from the given store
 * through its factory, so the store holds one. toString writes the identity hash in hex followed
 * by the owner's debug tag.
 */
package ui.loader;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import debug.DebugTag;

public final class LoaderManagerImpl extends LoaderManagerBase {
    public final LifecycleOwner owner;

    public LoaderManagerImpl(LifecycleOwner owner, ViewModelStore store) {
        this.owner = owner;
        new ViewModelProvider(store, LoaderViewModel.factory).get(LoaderViewModel.class);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(128);
        builder.append("LoaderManager{");
        builder.append(Integer.toHexString(System.identityHashCode(this)));
        builder.append(" in ");
        DebugTag.append(this.owner, builder);
        builder.append("}}");
        return builder.toString();
    }
}
