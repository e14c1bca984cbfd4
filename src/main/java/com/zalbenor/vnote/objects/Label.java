/*
 * Holds a label's id, key, name, description, sort order, colour as both a string and an int, and
 * its recorded segments, and passes them between components as a Parcelable. The key is stored as
 * the text of its decimal character code, which getKey parses back to a char. mKey is set only by
 * the full constructor and is not parcelled. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, and the segments travel as one Serializable list.
 */
package com.zalbenor.vnote.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep

public class Label implements Parcelable {

    private String id;
    private String key;
    private String name;
    private String desc;
    private int sortorder;
    private String color;
    /**
     * Packed colour int, used directly for button backgrounds.
     */
    private int javaColor;
    private transient char mKey;
    private ArrayList<Segment> segments = new ArrayList<Segment>();

    public Label(){}

    public Label(String id, String key, String name,
                 String desc, int sortorder, int javaColor, String color, char mKey, ArrayList<Segment> segments) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.desc = desc;
        this.sortorder = sortorder;
        this.javaColor = javaColor;
        this.color = color;
        this.mKey = mKey;
        this.segments = segments;
    }

    /**
     * Reads must follow writeToParcel's order exactly. mKey is not parcelled.
     */
    protected Label(Parcel in) {
        id = in.readString();
        key = in.readString();
        name = in.readString();
        desc = in.readString();
        sortorder = in.readInt();
        color = in.readString();
        javaColor = in.readInt();
        // Segment is Serializable, so the whole list is restored by Java serialization.
        segments = (ArrayList<Segment>) in.readSerializable();
    }

    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };

    public String getColor() {
        return color;
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public int getJavaColor() {
        return javaColor;
    }

    /**
     * Parses the stored code back to a char, e.g. "65" gives 'A'; a null or non-numeric key throws
     * NumberFormatException.
     */
    public char getKey() {
        return (char)Integer.parseInt(key);
    }

    /**
     * Returns the raw code text, e.g. "65" rather than 'A'.
     */
    public String getKeyASCII(){
        return key;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Segment> getSegments() {
        return segments;
    }

    public int getSortOrder() {
        return sortorder;
    }

    public void setColor(String c) {
        color = c;
    }

    public void setDesc(String d) {
        desc = d;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJavaColor(int jc) {
        javaColor = jc;
    }

    public void setKey(char k) {
        // Stored as the character code so that getKey() can parse it back.
        key ="" + (int) k;
    }

    /**
     * Stores the text as given, with no check that getKey can parse it.
     */
    public void setKeyASCII(String key) {
        this.key = key;
    }
    public void setName(String n) {
        name = n;
    }

    public void setSegments(ArrayList<Segment> seg) {
        segments = seg;
    }

    public void setSortOrder(int so) {
        sortorder = so;
    }

   @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(key);
        parcel.writeString(name);
        parcel.writeString(desc);
        parcel.writeInt(sortorder);
        parcel.writeString(color);
        parcel.writeInt(javaColor);
        parcel.writeSerializable(segments);
    }

}
