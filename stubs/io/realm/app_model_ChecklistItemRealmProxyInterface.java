// Stand-in for the interface that Realm's annotation processor generates for app.model.ChecklistItem: its accessors, which the model implements.
package io.realm;

public interface app_model_ChecklistItemRealmProxyInterface {
    int realmGet$position();
    String realmGet$text();
    void realmSet$text(String text);
    void realmSet$position(int position);
    boolean realmGet$checked();
    void realmSet$checked(boolean checked);
}
