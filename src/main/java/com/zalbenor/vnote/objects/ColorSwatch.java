/*
 * Holds one red, green and blue triple of the label palette and lets Android carry it in a Parcel:
 * writeToParcel writes the three ints, and CREATOR rebuilds the object through the Parcel
 * constructor.
 */
package com.zalbenor.vnote.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One RGB color of the label palette.
 */
public class ColorSwatch implements Parcelable {

    private int red;
    private int green;
    private int blue;

    public ColorSwatch(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Reads in the same red, green, blue order that writeToParcel writes, so changing the order on
     * one side only would swap the channels.
     */
    protected ColorSwatch(Parcel in) {
        red = in.readInt();
        green = in.readInt();
        blue = in.readInt();
    }

    public static final Creator<ColorSwatch> CREATOR = new Creator<ColorSwatch>() {
        @Override
        public ColorSwatch createFromParcel(Parcel in) {
            return new ColorSwatch(in);
        }

        @Override
        public ColorSwatch[] newArray(int size) {
            return new ColorSwatch[size];
        }
    };

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(red);
        parcel.writeInt(green);
        parcel.writeInt(blue);
    }
}
