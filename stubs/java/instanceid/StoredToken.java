package instanceid;

/** Stand-in for a stored instance id token of the Firebase client. */
public final class StoredToken {
    public String token;
    public String appVersion;

    /** A token stored under another app version needs a refresh. */
    public boolean needsRefresh(String currentVersion) {
        return !currentVersion.equals(appVersion);
    }
}
