// Stand-in for the interface that Realm's annotation processor generates for app.model.Note: its accessors, under the shrunk names the model implements.
package io.realm;

@SuppressWarnings("rawtypes")
public interface q0 {
    RealmList A();
    long a();
    void b(String title);
    String C();
    long e();
    void g(boolean pinned);
    void h(long createdTime);
    void i(boolean synced);
    void j(String body);
    boolean l();
    int m();
    void n(RealmList checklistItems);
    void o(boolean favorite);
    void p(long modifiedTime);
    void q(byte[] thumbnail);
    boolean r();
    void s(int color);
    void t(boolean locked);
    String u();
    boolean v();
    boolean w();
    byte[] x();
}
