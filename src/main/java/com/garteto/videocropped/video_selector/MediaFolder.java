/*
 * Holds what is known about one directory of media: parallel per-item lists filled by the add
 * methods, a cover path, a display name, the paths the user has selected, and an image or video
 * type. MediaItem is a Parcelable value for one item, and the grid sets its start and end offsets
 * to span the whole item. The getters hand out the live lists, so callers read and change the same
 * data the folder holds.
 */
package com.garteto.videocropped.video_selector;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups media found under one directory path. The paths, titles, modifiedTimes, durations and sizes
 * lists are parallel: entry i of each describes the same item, so every add call must be made once per
 * item in the same order or index lookups in the adapters pair up wrong fields.
 */
public class MediaFolder {

    List<String> paths = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    List<String> modifiedTimes = new ArrayList<>();
    List<String> durations = new ArrayList<>();
    List<Long> sizes = new ArrayList<>();
    /**
     * ids is filled by addId and read by getIds. It is not one of the lists the grid adapter
     * indexes by position.
     */
    List<Long> ids = new ArrayList<>();

    String cover;
    String name;
    String path;
    /**
     * Holds the paths the user has checked. The popup shows a dot for any non-empty list, and the
     * grid checks a cell when its path is in here, compared with equals.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    ArrayList<MediaItem> items = new ArrayList<>();
    /**
     * Defaults to IMAGE. Only VEDIO makes the grid load a thumbnail and fill in the title, date
     * and duration text.
     */
    MediaType type = MediaType.IMAGE;



    public enum MediaType{
        IMAGE,VEDIO
    }

    public MediaFolder(String path) {
        this.path = path;
    }



    public String getName() {
        // name has no setter here, so this returns null unless code in the same package sets the
        // field directly.
        return name;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public void addId(Long id){
        ids.add(id);
    }

    public void addPath(String path) {
        paths.add(path);
    }

    public List<String> getPaths() {
        // Returns the list itself, not a copy. Its size is the item count that the popup and grid
        // show.
        return paths;
    }

    public void addTitle(String title) {
        titles.add(title);
    }

    public List<String> getTitles() {
        return titles;
    }

    public void addModifiedTime(String modifiedTime) {
        modifiedTimes.add(modifiedTime);
    }

    public List<String> getModifiedTimes() {
        return modifiedTimes;
    }

    public void addDuration(String duration) {
        durations.add(duration);
    }

    public List<String> getDurations() {
        return durations;
    }

    public void addSize(Long size){
        sizes.add(size);
    }

    public List<Long> getSizes() {
        return sizes;
    }

    public List<Long> getIds() {
        return ids;
    }

    public MediaType getType() {
        return type;
    }
    public static class MediaItem implements Parcelable{

        long startMs = 0;
        long endMs = 0;
        String path;
        String title;
        String date;
        String duration;
        /**
         * mediaId is boxed and writeToParcel unboxes it, so it must be non-null whenever the item
         * is parceled. The no-argument constructor leaves it null.
         */
        Long  mediaId;
        String dateModified;

        public MediaItem(){

        }
        public MediaItem(String path,String title,String date,String duration,Long mediaID,String dateModified,long startMs, long endMs) {
            this.path = path;
            this.title = title;
            this.date = date;
            this.duration = duration;
            this.mediaId = mediaID;
            this.dateModified = dateModified;
            this.startMs = startMs;
            this.endMs = endMs;
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them. Adding or moving a field
         * means changing both methods together, or every later field is read from the wrong slot.
         */
        protected MediaItem(Parcel in) {
            path = in.readString();
            title = in.readString();
            date = in.readString();
            duration = in.readString();
            mediaId = in.readLong();
            dateModified = in.readString();
            startMs = in.readLong();
            endMs = in.readLong();
        }

        public String getPath() {
            return path;
        }

        public void setStartMs(long startMs) {
            this.startMs = startMs;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getTitle() {
            return title;
        }

        public void setEndMs(long endMs) {
            this.endMs = endMs;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDate() {
            return date;
        }

        public String getDuration() {
            return duration;
        }

        @Override
        public int describeContents() {
            // Zero means the parcel carries no file descriptors.
            return 0;
        }

        public long getStartMs() {
            return startMs;
        }

        public long getEndMs() {
            return endMs;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeString(title);
            dest.writeString(date);
            dest.writeString(duration);
            dest.writeLong(mediaId);
            dest.writeString(dateModified);
            dest.writeLong(startMs);
            dest.writeLong(endMs);
        }


        /**
         * The framework uses CREATOR to rebuild items from a Parcel, for example when a MediaItem
         * travels in an Intent extra or a Bundle.
         */
        public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
            @Override
            public MediaItem createFromParcel(Parcel in) {
                return new MediaItem(in);
            }

            @Override
            public MediaItem[] newArray(int size) {
                return new MediaItem[size];
            }
        };
    }
}
