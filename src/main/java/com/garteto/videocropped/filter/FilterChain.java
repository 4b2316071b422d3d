/*
 * A named, ordered list of OverlayItem clips. addClip appends in call order and returns the same
 * chain so calls can be chained, and getClips returns the live list, not a copy.
 */
package com.garteto.videocropped.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterChain {

    private String name;
    private StringBuilder builder;

    private List<OverlayItem> clips;

    public FilterChain(String name) {
        this.name = name;
        clips = new ArrayList<>();
    }

    public FilterChain addClip(OverlayItem clip) {
        clips.add(clip);
        return this;
    }

    public String getName() {
        return name;
    }

    public StringBuilder getBuilder() {
        return builder;
    }

    public List<OverlayItem> getClips() {
        return clips;
    }
}
