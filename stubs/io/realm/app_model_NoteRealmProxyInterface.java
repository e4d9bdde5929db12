// Stand-in for the interface that Realm's annotation processor generates for app.model.Note: its accessors, which the model implements.
package io.realm;

@SuppressWarnings("rawtypes")
public interface app_model_NoteRealmProxyInterface {
    /**
     * Realm's generated interface types this as RealmList of ChecklistItem, but the stub uses the
     * raw type.
     */
    RealmList realmGet$checklistItems();
    long realmGet$createdTime();
    void realmSet$title(String title);
    String realmGet$body();
    long realmGet$modifiedTime();
    void realmSet$pinned(boolean pinned);
    void realmSet$createdTime(long createdTime);
    void realmSet$synced(boolean synced);
    void realmSet$body(String body);
    boolean realmGet$favorite();
    int realmGet$color();
    void realmSet$checklistItems(RealmList checklistItems);
    void realmSet$favorite(boolean favorite);
    void realmSet$modifiedTime(long modifiedTime);
    void realmSet$thumbnail(byte[] thumbnail);
    boolean realmGet$pinned();
    void realmSet$color(int color);
    void realmSet$locked(boolean locked);
    String realmGet$title();
    boolean realmGet$synced();
    boolean realmGet$locked();
    byte[] realmGet$thumbnail();
}
