/*
 * Immutable alias record made of an id, a name and a color string. It implements Parcelable so it
 * can travel between activities as an Intent extra.
 */
package com.ixdelio.readercheckpoint;

import android.os.Parcel;
import android.os.Parcelable;

public class AliasModel implements Parcelable {
    private String aliasId;
    private String aliasName;
    private String aliasTint;

    public AliasModel(String aliasId, String aliasName, String aliasTint) {
        this.aliasId = aliasId;
        this.aliasName = aliasName;
        this.aliasTint = aliasTint;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Changing one order without the
     * other would swap the values.
     */
    protected AliasModel(Parcel in) {
        aliasId = in.readString();
        aliasName = in.readString();
        aliasTint = in.readString();
    }

    /**
     * Android finds this field by its name to rebuild instances on the receiving side.
     */
    public static final Creator<AliasModel> CREATOR = new Creator<AliasModel>() {
        @Override
        public AliasModel createFromParcel(Parcel in) {
            return new AliasModel(in);
        }

        @Override
        public AliasModel[] newArray(int size) {
            return new AliasModel[size];
        }
    };

    public String getAliasId() {
        return aliasId;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getAliasTint() {
        return aliasTint;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(aliasId);
        parcel.writeString(aliasName);
        parcel.writeString(aliasTint);
    }
}
