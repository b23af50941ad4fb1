/*
 * Stand-in for the Maps SDK's BitmapDescriptor (play-services-maps needs the Play services app,
 * which the Robolectric host lacks): remembers the image a marker icon was made from, a drawable
 * resource, a bitmap or a default-marker hue. Nothing is drawn. Two descriptors of the same
 * resource, bitmap or hue are equal.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * The real class is an opaque handle that is not Parcelable and has no value equality; this one
 * keeps its source, compares by it and can be parcelled.
 */
public final class BitmapDescriptor implements Parcelable {
    private static final int KIND_RESOURCE = 1;
    private static final int KIND_BITMAP = 2;
    private static final int KIND_DEFAULT = 3;

    private final int kind;
    private final int resourceId;
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(int kind, int resourceId, Bitmap bitmap, float hue) {
        this.kind = kind;
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }

    static BitmapDescriptor ofResource(int resourceId) {
        return new BitmapDescriptor(KIND_RESOURCE, resourceId, null, 0f);
    }

    static BitmapDescriptor ofBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(KIND_BITMAP, 0, bitmap, 0f);
    }

    static BitmapDescriptor ofHue(float hue) {
        return new BitmapDescriptor(KIND_DEFAULT, 0, null, hue);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitmapDescriptor)) return false;
        BitmapDescriptor other = (BitmapDescriptor) o;
        return kind == other.kind && resourceId == other.resourceId && bitmap == other.bitmap
                && Float.compare(hue, other.hue) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, resourceId, System.identityHashCode(bitmap), hue);
    }

    @Override
    public String toString() {
        switch (kind) {
            case KIND_RESOURCE:
                return "BitmapDescriptor{resource=0x" + Integer.toHexString(resourceId) + "}";
            case KIND_BITMAP:
                return "BitmapDescriptor{bitmap=" + bitmap + "}";
            default:
                return "BitmapDescriptor{defaultMarker hue=" + hue + "}";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind);
        dest.writeInt(resourceId);
        dest.writeParcelable(bitmap, flags);
        dest.writeFloat(hue);
    }

    public static final Creator<BitmapDescriptor> CREATOR = new Creator<BitmapDescriptor>() {
        @Override
        public BitmapDescriptor createFromParcel(Parcel in) {
            int kind = in.readInt();
            int resourceId = in.readInt();
            Bitmap bitmap = in.readParcelable(Bitmap.class.getClassLoader());
            return new BitmapDescriptor(kind, resourceId, bitmap, in.readFloat());
        }

        @Override
        public BitmapDescriptor[] newArray(int size) {
            return new BitmapDescriptor[size];
        }
    };
}
