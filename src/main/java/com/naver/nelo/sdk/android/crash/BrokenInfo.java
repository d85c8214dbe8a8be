/*
 * Carries a crash's throwable, its log record, and the icon, title and text of a dialog across an
 * Android Parcel. The Parcel constructor reads fields in the same order writeToParcel writes them:
 * throwable, log, icon, title, text. Changing one order without the other corrupts the rebuilt
 * object. The throwable and log travel through Java serialization, not as Parcelables.
 */
package com.naver.nelo.sdk.android.crash;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.nelo.sdk.android.log.NeloLog;

public class BrokenInfo implements Parcelable {

    public Throwable throwable;

    public NeloLog log;

    /**
     * Starts at -1 until setDialogIcon is called, and parcelling keeps whatever int is set.
     */
    public int dialogIcon = -1;

    public String dialogTitle;

    public String dialogText;

    public BrokenInfo() {

    }

    protected BrokenInfo(Parcel in) {
        // The casts rely on the parcel holding the types writeToParcel put there. A parcel written
        // any other way fails here with a ClassCastException.
        this.throwable = (Throwable) in.readSerializable();
        this.log = (NeloLog) in.readSerializable();
        this.dialogIcon = in.readInt();
        this.dialogTitle = in.readString();
        this.dialogText = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel. newArray only allocates an array
     * filled with nulls.
     */
    public static final Creator<BrokenInfo> CREATOR = new Creator<BrokenInfo>() {
        @Override
        public BrokenInfo createFromParcel(Parcel in) {
            return new BrokenInfo(in);
        }

        @Override
        public BrokenInfo[] newArray(int size) {
            return new BrokenInfo[size];
        }
    };

    public int getDialogIcon() {
        return dialogIcon;
    }

    public String getDialogText() {
        return dialogText;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public NeloLog getLog() {
        return log;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setDialogIcon(int dialogIcon) {
        this.dialogIcon = dialogIcon;
    }

    public void setDialogText(String dialogText) {
        this.dialogText = dialogText;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setLog(NeloLog log) {
        this.log = log;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.throwable);
        dest.writeSerializable(this.log);
        dest.writeInt(this.dialogIcon);
        dest.writeString(this.dialogTitle);
        dest.writeString(this.dialogText);
    }
}
