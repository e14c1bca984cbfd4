/*
 * Holds one recorded span of a label, with an id, start and end times and a description. It is
 * Serializable so that a Label can write its whole segment list to a Parcel in one call.
 */
package com.zalbenor.vnote.objects;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep

public class Segment implements Serializable {

    private String id;
    /**
     * Floats, though the adapter fills them with whole elapsed seconds.
     */
    private float start;
    private float end;
    private String desc;

     public Segment(){

    }
    public Segment(String id, float start, float end, String desc ) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public float getTimeEnd() {
        return end;
    }

    public float getTimeStart() {
        return start;
    }

    public void setDesc(String d) {
        desc = d;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimeEnd(float end) {
        this.end = end;
    }

    public void setTimeStart(float start) {
        this.start = start;
    }

}
