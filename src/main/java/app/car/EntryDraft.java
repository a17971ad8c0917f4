/*
 * Mutable device entry record; its four text fields start empty while script starts null.
 */
package app.car;

public final class EntryDraft {
    public boolean locked;
    public boolean favorite;
    public boolean pinned;
    public String script;
    public long timestamp;
    public String name = "";
    public String address = "";
    public String title = "";
    public String subtitle = "";
}
