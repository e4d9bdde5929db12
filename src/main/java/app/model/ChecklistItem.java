/*
 * Realm model for one checklist entry: its text, stored in the column itemBody, a done flag, and
 * an int position that is the primary key, stored as id. The public methods go through the
 * realmGet$ and realmSet$ accessors, which a Realm proxy overrides for managed objects. On an
 * unmanaged instance those accessors read and write the plain fields.
 */
package app.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_ChecklistItemRealmProxyInterface;

public class ChecklistItem extends RealmObject implements app_model_ChecklistItemRealmProxyInterface {
    public ChecklistItem() {
        // Lets Realm attach its object context when this instance is a managed proxy
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // initRealm has an empty body, so this call changes nothing.
        initRealm(null);
    }

    @RealmField(name = "itemBody")
    private String text;
    /**
     * As the primary key, position must be unique among stored checklist items.
     */
    @PrimaryKey
    @RealmField(name = "id")
    private int position;
    private boolean checked;

    public String getDisplayText() {return realmGet$text();}
    public boolean isDone() {return realmGet$checked();}
    public void initRealm(Realm r) {}
    public void updateText(String text) {realmSet$text(text);}
    public void updateChecked(boolean checked) {realmSet$checked(checked);}
    @Override
    public int realmGet$position() {
        return position;
    }
    @Override
    public String realmGet$text() {
        return text;
    }
    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }
    @Override
    public void realmSet$position(int position) {
        this.position = position;
    }
    @Override
    public boolean realmGet$checked() {
        return checked;
    }
    @Override
    public void realmSet$checked(boolean checked) {
        this.checked = checked;
    }
}
