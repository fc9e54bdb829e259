/*
 * Tag with an id, a name and an image resource id that can travel in Intents and Bundles as a
 * Parcelable.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class TagItem implements Parcelable {
    public String name;
    public int id;
    public int imageResourceId;

    public TagItem(int id, String name, int resoureceId) {
        this.name = name;
        this.id = id;
        this.imageResourceId = resoureceId;
    }

    /**
     * Sets the resource id to -1, whereas the no-argument constructor leaves it at 0.
     */
    public TagItem(int id, String name) {
        this.name = name;
        this.id = id;
        this.imageResourceId = -1;
    }

    public TagItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeInt(id);
        out.writeInt(imageResourceId);
    }

    /**
     * Looked up by this exact name when unparceling.
     */
    public static final Parcelable.Creator<TagItem> CREATOR
            = new Parcelable.Creator<TagItem>() {
        public TagItem createFromParcel(Parcel in) {
            return new TagItem(in);
        }

        public TagItem[] newArray(int size) {
            return new TagItem[size];
        }
    };

    private TagItem(Parcel in) {
        name = in.readString();
        id = in.readInt();
        imageResourceId = in.readInt();
    }

}
