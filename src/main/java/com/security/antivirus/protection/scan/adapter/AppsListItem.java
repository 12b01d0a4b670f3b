/*
 * Holds one installed app's name, package, version, cache and app sizes, system and blacklist
 * flags, and an optional icon, and carries them across process boundaries through Parcel.
 * writeToParcel and the Parcel constructor must use the same field order: two longs, three
 * strings, then two flag bytes. The icon is never written to the parcel, so an item rebuilt
 * through CREATOR has a null icon until setApplicationIcon is called.
 */
package com.security.antivirus.protection.scan.adapter;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppsListItem implements Parcelable{
    private String mApplicationName;
    private long mCacheSize, mAppSize;
    private String mPackageName, mApplicationVersion;
    /**
     * Set only through setApplicationIcon; the field constructor starts it as null and it is not
     * parcelled.
     */
    private Drawable mIcon;
    private boolean mSystemApp, mBlackListed;

    public static final Parcelable.Creator<AppsListItem> CREATOR =
            new Parcelable.Creator<AppsListItem>() {
                public AppsListItem createFromParcel(Parcel in) {
                    return new AppsListItem(in);
                }

                public AppsListItem[] newArray(int size) {
                    return new AppsListItem[size];
                }
            };

    @Override
    public int describeContents() {
        // None of the written fields are file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mCacheSize);
        dest.writeLong(mAppSize);

        dest.writeString(mPackageName);
        dest.writeString(mApplicationName);
        dest.writeString(mApplicationVersion);

        // Each boolean takes one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte( (byte) (mSystemApp ? 1 : 0) );
        dest.writeByte( (byte) (mBlackListed ? 1 : 0) );
    }

    public AppsListItem(String packageName, String applicationName, long cacheSize, long appSize,
                        String appVersion, boolean systemApp, boolean blackListed) {
        this.mCacheSize = cacheSize;
        this.mAppSize = appSize;
        this.mPackageName = packageName;
        this.mApplicationName = applicationName;
        this.mApplicationVersion = appVersion;
        this.mIcon = null;
        this.mSystemApp = systemApp;
        this.mBlackListed = blackListed;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing the order on either
     * side shifts every later value.
     */
    public AppsListItem(Parcel in) {
        this.mCacheSize = in.readLong();
        this.mAppSize = in.readLong();

        this.mPackageName = in.readString();
        this.mApplicationName = in.readString();
        this.mApplicationVersion = in.readString();
        this.mSystemApp = in.readByte() != 0;
        this.mBlackListed = in.readByte() != 0;
    }

    public void setApplicationIcon(Drawable icon) {
        this.mIcon = icon;
    }

    public Drawable getApplicationIcon() {
        return this.mIcon;
    }

    public String getApplicationName() {
        return this.mApplicationName;
    }

    public long getCacheSize() {
        return this.mCacheSize;
    }

    public long getAppSize() {
        return this.mAppSize;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public String getApplicationVersion() {
        return this.mApplicationVersion;
    }

    public boolean getIsSystemApp(){
        return this.mSystemApp;
    }

    public boolean getIsBlackListedApp() { return this.mBlackListed; }
}
