/*
 * Holds a pair of strings, the original text and its translated text, and makes them Parcelable so
 * the pair can travel in a Bundle or Intent. Writing and reading go through writeToParcel and the
 * protected Parcel constructor, which must keep the same field order.
 */
package britedex.tiengviet.vietnamese.chinese.translator.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AsrResultBean implements Parcelable {

    private String origText;
    private String transText;

    /**
     * Parcelable requires this static CREATOR; createFromParcel hands off to the protected
     * constructor, which does the actual reading.
     */
    public static final Creator<AsrResultBean> CREATOR = new Creator<AsrResultBean>() {
        @Override
        public AsrResultBean createFromParcel(Parcel in) {
            return new AsrResultBean(in);
        }

        @Override
        public AsrResultBean[] newArray(int size) {
            return new AsrResultBean[size];
        }
    };

    public AsrResultBean(String origText, String transText) {
        this.origText = origText;
        this.transText = transText;
    }

    public String getOrigText() {
        return origText;
    }

    public String getTransText() {
        return transText;
    }

    public void setOrigText(String origText) {
        this.origText = origText;
    }

    public void setTransText(String transText) {
        this.transText = transText;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order is origText first and then transText; the Parcel constructor reads back in
        // that same order.
        parcel.writeString(this.origText);
        parcel.writeString(this.transText);
    }

    protected AsrResultBean(Parcel in){
        origText = in.readString();
        transText = in.readString();
    }
}
