package app.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.o0;

public class ChecklistItem extends RealmObject implements o0 {
    public ChecklistItem() {
        // Lets Realm attach its object context when this instance is a managed proxy
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        initRealm(null);
    }

    @RealmField(name = "itemBody")
    private String text;
    @PrimaryKey
    @RealmField(name = "id")
    private int position;
    private boolean checked;

    public String getDisplayText() {return c();}
    public boolean isDone() {return y();}
    public void initRealm(Realm r) {}
    public void updateText(String text) {d(text);}
    public void updateChecked(boolean checked) {z(checked);}
    @Override
    public int a() {
        return position;
    }
    @Override
    public String c() {
        return text;
    }
    @Override
    public void d(String text) {
        this.text = text;
    }
    @Override
    public void f(int position) {
        this.position = position;
    }
    @Override
    public boolean y() {
        return checked;
    }
    @Override
    public void z(boolean checked) {
        this.checked = checked;
    }
}
