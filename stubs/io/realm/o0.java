// Stand-in for the interface that Realm's annotation processor generates for app.model.ChecklistItem: its accessors, under the shrunk names the model implements.
package io.realm;

public interface o0 {
    int a();
    String c();
    void d(String text);
    void f(int position);
    boolean y();
    void z(boolean checked);
}
