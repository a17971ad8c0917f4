package manager;

import api.Api;

/** Stand-in for the key under which the manager keeps an API's connection. */
public final class ApiKey {
    public final Api api;

    public ApiKey(Api api) {
        this.api = api;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApiKey && ((ApiKey) o).api == api;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(api);
    }
}
