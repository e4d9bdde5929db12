package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.q0;

@RealmClass(name = "NoteItem")
public class Note extends RealmObject implements q0 {

    @PrimaryKey
    @RealmField(name = "id")
    private long createdTime;
    @RealmField(name = "date")
    private long modifiedTime;
    @RealmField(name = "title")
    private String title;
    @RealmField(name = "body")
    private String body;
    private byte[] thumbnail;
    private int color;
    private boolean locked;
    @RealmField(name = "trash")
    private boolean pinned;
    @RealmField(name = "isEncrypted")
    private boolean favorite;
    @RealmField(name = "isMarked")
    private boolean synced;

    @RealmField(name = "lists")
    public RealmList<ChecklistItem> checklistItems;


    public Note() {
        // Lets Realm attach its object context when this instance is a managed proxy
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }



    public String getTitle() {return u();}
    public int getColorValue() {return m();}
    public byte[] getThumbnailData() {return x();}
    public RealmList<ChecklistItem> getItemsList() {return A();}
    public boolean isSyncedFlag() {return v();}
    public long getModifiedTimeValue() {return e();}
    public boolean isLockedFlag() {return w();}
    public long getCreatedTimeValue() {return a();}
    public boolean isFavoriteFlag() {return l();}
    public void updateTitle(String title) {b(title);}
    public void updateColor(int color) {s(color);}
    public void updateThumbnail(byte[] thumbnail) {q(thumbnail);}
    public void updateChecklistItems(RealmList<ChecklistItem> items) {n(items);}
    public void updateSynced(boolean synced) {i(synced);}
    public void updateModifiedTime(long time) {p(time);}
    public void updateLocked(boolean locked) {t(locked);}
    public void updatePinned(boolean pinned) {g(pinned);}
    public void updateFavorite(boolean favorite) {o(favorite);}
    public void updateCreatedTime(long time) {h(time);}
    public void updateBody(String body) {j(body);}
    @Override
    public RealmList A() {
        return checklistItems;
    }
    @Override
    public long a() {
        return createdTime;
    }
    @Override
    public void j(String body) {
        this.body = body;
    }
    @Override
    public long e() {
        return modifiedTime;
    }
    @Override
    public void g(boolean pinned) {
        this.pinned = pinned;
    }
    @Override
    public void h(long createdTime) {
        this.createdTime = createdTime;
    }
    @Override
    public void i(boolean synced) {
        this.synced = synced;
    }
    @Override
    public String u() {
        return title;
    }
    @Override
    public void b(String title) {
        this.title = title;
    }
    @Override
    public boolean l() {
        return favorite;
    }
    @Override
    public int m() {
        return color;
    }
    @Override
    public void n(RealmList checklistItems) {
        this.checklistItems = checklistItems;
    }
    @Override
    public void o(boolean favorite) {
        this.favorite = favorite;
    }
    @Override
    public void p(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
    @Override
    public void q(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }
    @Override
    public boolean r() {
        return pinned;
    }
    @Override
    public void s(int color) {
        this.color = color;
    }
    @Override
    public void t(boolean locked) {
        this.locked = locked;
    }
    @Override
    public boolean v() {
        return synced;
    }
    public String getBodyText() {
        return C();
    }
    @Override
    public boolean w() {
        return locked;
    }
    @Override
    public byte[] x() {
        return thumbnail;
    }
    @Override
    public String C() {
        return body;
    }

}
