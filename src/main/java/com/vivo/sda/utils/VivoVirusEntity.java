/*
 * Represents one scan result and carries it between processes or into storage. find queries a
 * content provider, turns each cursor row into an entity through extractData and its column
 * helpers, and adds only rows that isValidResult does not flag as a missing file. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order.
 * Serializable covers every instance field.
 */
package com.vivo.sda.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VivoVirusEntity implements Serializable, Parcelable {
    private static final String TAG = "SDA_VivoVirusEntity";
    public int safeLevel = 0;
    public int engType;
    public String name;
    public String path;
    public String packageName;
    public int apkType;
    public String description;
    public String shortDesc;
    public String softName;
    /**
     * certMD5, verName and cloud are not read by extractData, so entities built from a cursor keep
     * these initial values for them.
     */
    public String certMD5 = "";

    public String verName = "";
    public int cloud = 0;
    public long time = 0;
    /**
     * isCache, isChecked and hasCleared are not written to a Parcel, so an unparceled copy gets
     * false, true and false again.
     */
    public boolean isCache = false;
    public boolean isChecked = true;
    public boolean hasCleared = false;

    public static final String SOFTNAME = "softname";
    public static final String VIRUS_NAME = "virusname";
    public static final String ENG_TYPE = "engType";
    public static final String SAFE_TYPE = "safetype";
    public static final String PAKAGENAME = "packagename";
    public static final String PATH = "path";
    public static final String DESCRIPTION = "description";
    public static final String SHORTDESC = "shortdesc";
    public static final String APK_TYPE = "apktype";
    public static final String AI_FLAG = "ai_flag";
    public static final Uri CONTENT_URI = Uri.parse("content://com.iqoo.secure.provider.secureprovider/scan_result_list");

    public int aiFlag = 0;  //0:非ai查杀结果 1:ai查杀结果

    /**
     * time is stamped at construction, so entities built by extractData carry the moment of
     * reading, not a stored time.
     */
    public VivoVirusEntity() {
        time = System.currentTimeMillis();
    }

    /**
     * Leaves certMD5 and verName empty and aiFlag at 0; the next constructor is the same but also
     * sets aiFlag.
     */
    public VivoVirusEntity(int engType, String name, String path, String packageName, String softName, int level, int apkType, String description, String shortDesc, int cloud) {
        this.engType = engType;
        this.name = name;
        this.path = path;
        this.packageName = packageName;
        this.softName = softName;
        this.safeLevel = level;
        this.apkType = apkType;
        this.description = description;
        this.shortDesc = shortDesc;
        this.cloud = cloud;

        time = System.currentTimeMillis();
    }

    public VivoVirusEntity(int engType, String name, String path, String packageName, String softName, int level, int apkType, String description, String shortDesc, int cloud, int aiFlag) {
        this.engType = engType;
        this.name = name;
        this.path = path;
        this.packageName = packageName;
        this.softName = softName;
        this.safeLevel = level;
        this.apkType = apkType;
        this.description = description;
        this.shortDesc = shortDesc;
        this.cloud = cloud;

        time = System.currentTimeMillis();
        this.aiFlag = aiFlag;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding a field means adding
     * it at the same position in both, or every later value shifts.
     */
    private VivoVirusEntity(Parcel in) {
        this.engType = in.readInt();
        this.name = in.readString();
        this.path = in.readString();
        this.packageName = in.readString();
        this.softName = in.readString();
        this.safeLevel = in.readInt();
        this.apkType = in.readInt();
        this.description = in.readString();
        this.shortDesc = in.readString();
        this.certMD5 = in.readString();
        this.verName = in.readString();
        this.cloud = in.readInt();
        this.time = in.readLong();
        this.aiFlag = in.readInt();
    }

    @Override
    public String toString() {
        // shortDesc, certMD5, time and aiFlag are left out, giving for example
        // "Virus:[packageName=a, softName=b, ...] description=d".
        StringBuilder des = new StringBuilder();
        des.append("Virus:");
        des.append("[packageName=").append(packageName).append(", softName=").append(softName).append(", VirusName=").append(name).append(", engType=").append(engType).append(", level=").append(safeLevel).append(", apkType=").append(apkType).append(", verName=").append(verName).append(", path=").append(path).append(", cloud=").append(cloud).append("]");
        des.append(" description=");
        des.append(description);
        return des.toString();
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.engType);
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.packageName);
        dest.writeString(this.softName);
        dest.writeInt(this.safeLevel);
        dest.writeInt(this.apkType);
        dest.writeString(this.description);
        dest.writeString(this.shortDesc);
        dest.writeString(this.certMD5);
        dest.writeString(this.verName);
        dest.writeInt(this.cloud);
        dest.writeLong(this.time);
        dest.writeInt(this.aiFlag);
    }

    /**
     * Android finds this public static field by name to rebuild entities on the receiving side.
     */
    public static final Parcelable.Creator<VivoVirusEntity> CREATOR = new Parcelable.Creator<VivoVirusEntity>() {
        @Override
        public VivoVirusEntity createFromParcel(Parcel in) {
            return new VivoVirusEntity(in);
        }

        @Override
        public VivoVirusEntity[] newArray(int size) {
            return new VivoVirusEntity[size];
        }
    };

    public static List<VivoVirusEntity> find(Context mContext) {
        Cursor cursor = null;
        ContentResolver mContentResolver = mContext.getContentResolver();
        List<VivoVirusEntity> resultList = new ArrayList<VivoVirusEntity>();

        try {
            // Queries every row and column of the provider, and a null cursor, for example when
            // the provider is not installed, yields an empty list.
            cursor = mContentResolver.query(CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                LogUtils.d(TAG, "find() cursor.getCount = " + cursor.getCount());
                while (cursor.moveToNext()) {
                    VivoVirusEntity entity = extractData(cursor);

                    // A true result means the file is missing and the entity is left out; remove
                    // on a newly built entity matches nothing, since this class does not override
                    // equals.
                    if (isValidResult(mContext, entity)) {
                        LogUtils.d(TAG, "entity = " + entity);
                        resultList.remove(entity);
                    } else {
                        resultList.add(entity);
                    }
                    LogUtils.d(TAG, "cursor : " + cursor.toString());
                }
            }
        } catch (Exception e) {
            // An exception ends the loop, and the entities collected before it are still returned.
            e.printStackTrace();
            LogUtils.d(TAG, e.getMessage());
        } finally {
            // Closing in finally releases the cursor on both normal and exceptional exits.
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.d(TAG, "resultList is " + resultList.toString());

        return resultList;
    }

    public static VivoVirusEntity extractData(Cursor cursor) {
        // A missing column falls back to 0 or an empty string through the helpers below.
        VivoVirusEntity entity = new VivoVirusEntity();
        entity.apkType = getIntFromCursor(cursor, APK_TYPE);
        entity.name = getStringFromCursor(cursor, VIRUS_NAME);
        entity.engType = getIntFromCursor(cursor, ENG_TYPE);
        entity.safeLevel = getIntFromCursor(cursor, SAFE_TYPE);
        entity.packageName = getStringFromCursor(cursor, PAKAGENAME);
        entity.softName = getStringFromCursor(cursor, SOFTNAME);
        entity.path = getStringFromCursor(cursor, PATH);
        entity.description = getStringFromCursor(cursor, DESCRIPTION);
        entity.shortDesc = getStringFromCursor(cursor, SHORTDESC);
        entity.aiFlag = getIntFromCursor(cursor, AI_FLAG);
        return entity;
    }

    private static int getIntFromCursor(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 for an absent column, which maps to 0 instead of throwing.
        return columnIndex != -1 ? cursor.getInt(columnIndex) : 0;
    }

    private static String getStringFromCursor(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        // Uses the same pattern for text, so an absent column gives an empty string.
        return columnIndex != -1 ? cursor.getString(columnIndex) : "";
    }

    public static boolean isValidResult(Context context, VivoVirusEntity virusEntity) {
        // The result is true only when a non-empty path names a file that does not exist, such as
        // a deleted "/sdcard/a.apk". A null or empty path returns false, so find keeps such rows.
        boolean isRemove = false;
        if (virusEntity.path != null && virusEntity.path.length() != 0) {
            File file = new File(virusEntity.path);
            if (!file.exists()) {
                LogUtils.d(TAG, "file not exists !!!");
                isRemove = true;
            }
        }
        return isRemove;
    }
}
