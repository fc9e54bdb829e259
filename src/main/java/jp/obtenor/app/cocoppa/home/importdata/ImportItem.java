/*
 * Carries one importable entry (a label, a path and an optional icon bitmap) between Android
 * components by flattening itself into a Parcel and rebuilding it through CREATOR.
 */
package jp.obtenor.app.cocoppa.home.importdata;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ImportItem implements android.os.Parcelable {

    public String label;
    public String path;
    // アイコン
    public Bitmap icon;

    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the private constructor's read order exactly: label, path, then
     * icon.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(path);
        dest.writeParcelable(icon, flags);
    }

    private ImportItem(Parcel in) {
        label = in.readString();
        path = in.readString();
        // The Bitmap class loader lets readParcelable rebuild the icon, and a null icon written
        // above comes back as null.
        icon = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public ImportItem() {
    }

    public static final Parcelable.Creator<ImportItem> CREATOR = new Parcelable.Creator() {
        public ImportItem createFromParcel(Parcel in) {
            return new ImportItem(in);
        }

        public ImportItem[] newArray(int size) {
            return new ImportItem[size];
        }
    };
}
