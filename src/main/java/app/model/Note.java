/*
 * Realm model for a note, stored in the table NoteItem: title, body, colour, thumbnail bytes,
 * timestamps, flags and a RealmList of ChecklistItem entries. createdTime is the primary key,
 * stored in the column id, and modifiedTime is stored in the column date. The getters and update
 * methods go through the realmGet$ and realmSet$ accessors, so a managed Realm proxy can send them
 * to the database. On an unmanaged instance they read and write the fields directly.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_NoteRealmProxyInterface;

@RealmClass(name = "NoteItem")
public class Note extends RealmObject implements app_model_NoteRealmProxyInterface {

    /**
     * As the primary key, the creation time must be unique for each note.
     */
    @PrimaryKey
    @RealmField(name = "id")
    private long createdTime;
    @RealmField(name = "date")
    private long modifiedTime;
    @RealmField(name = "title")
    private String title;
    @RealmField(name = "body")
    private String body;
    /**
     * Raw bytes, kept in a binary column.
     */
    private byte[] thumbnail;
    private int color;
    private boolean locked;
    /**
     * pinned is kept in the column named trash, so a query on the stored data must use trash to
     * filter by it.
     */
    @RealmField(name = "trash")
    private boolean pinned;
    /**
     * favorite is kept in the column named isEncrypted.
     */
    @RealmField(name = "isEncrypted")
    private boolean favorite;
    /**
     * synced is kept in the column named isMarked.
     */
    @RealmField(name = "isMarked")
    private boolean synced;

    /**
     * Stored as the column lists; each entry is a ChecklistItem with its own primary key.
     */
    @RealmField(name = "lists")
    public RealmList<ChecklistItem> checklistItems;


    public Note() {
        // Lets Realm attach its object context when this instance is a managed proxy
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }



    public String getTitle() {return realmGet$title();}
    public int getColorValue() {return realmGet$color();}
    public byte[] getThumbnailData() {return realmGet$thumbnail();}
    /**
     * Reads through the accessor, so a managed note returns its live Realm list.
     */
    public RealmList<ChecklistItem> getItemsList() {return realmGet$checklistItems();}
    public boolean isSyncedFlag() {return realmGet$synced();}
    public long getModifiedTimeValue() {return realmGet$modifiedTime();}
    public boolean isLockedFlag() {return realmGet$locked();}
    public long getCreatedTimeValue() {return realmGet$createdTime();}
    public boolean isFavoriteFlag() {return realmGet$favorite();}
    public void updateTitle(String title) {realmSet$title(title);}
    public void updateColor(int color) {realmSet$color(color);}
    public void updateThumbnail(byte[] thumbnail) {realmSet$thumbnail(thumbnail);}
    public void updateChecklistItems(RealmList<ChecklistItem> items) {realmSet$checklistItems(items);}
    public void updateSynced(boolean synced) {realmSet$synced(synced);}
    public void updateModifiedTime(long time) {realmSet$modifiedTime(time);}
    public void updateLocked(boolean locked) {realmSet$locked(locked);}
    /**
     * pinned has an update method but no plain getter, so reading it takes realmGet$pinned.
     */
    public void updatePinned(boolean pinned) {realmSet$pinned(pinned);}
    public void updateFavorite(boolean favorite) {realmSet$favorite(favorite);}
    public void updateCreatedTime(long time) {realmSet$createdTime(time);}
    public void updateBody(String body) {realmSet$body(body);}
    @Override
    public RealmList realmGet$checklistItems() {
        return checklistItems;
    }
    @Override
    public long realmGet$createdTime() {
        return createdTime;
    }
    @Override
    public void realmSet$body(String body) {
        this.body = body;
    }
    @Override
    public long realmGet$modifiedTime() {
        return modifiedTime;
    }
    @Override
    public void realmSet$pinned(boolean pinned) {
        this.pinned = pinned;
    }
    @Override
    public void realmSet$createdTime(long createdTime) {
        this.createdTime = createdTime;
    }
    @Override
    public void realmSet$synced(boolean synced) {
        this.synced = synced;
    }
    @Override
    public String realmGet$title() {
        return title;
    }
    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
    @Override
    public boolean realmGet$favorite() {
        return favorite;
    }
    @Override
    public int realmGet$color() {
        return color;
    }
    @Override
    public void realmSet$checklistItems(RealmList checklistItems) {
        this.checklistItems = checklistItems;
    }
    @Override
    public void realmSet$favorite(boolean favorite) {
        this.favorite = favorite;
    }
    @Override
    public void realmSet$modifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
    @Override
    public void realmSet$thumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }
    @Override
    public boolean realmGet$pinned() {
        return pinned;
    }
    @Override
    public void realmSet$color(int color) {
        this.color = color;
    }
    @Override
    public void realmSet$locked(boolean locked) {
        this.locked = locked;
    }
    @Override
    public boolean realmGet$synced() {
        return synced;
    }
    public String getBodyText() {
        return realmGet$body();
    }
    @Override
    public boolean realmGet$locked() {
        return locked;
    }
    @Override
    public byte[] realmGet$thumbnail() {
        return thumbnail;
    }
    @Override
    public String realmGet$body() {
        return body;
    }

}
