/*
 * Gathers photo-log values in a single shared instance. Each setter stores its value under a fixed
 * key, replacing any earlier value, and clear drops them all. Setters can be called from any
 * thread because the map is concurrent.
 */
package com.mm.mediasdk.log.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the values of the photo log until they are cleared: the source and saved picture's size,
 * the saved format, what was detected and the beauty values applied.
 */
public class PhotoLogCache {
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final PhotoLogCache INSTANCE = new PhotoLogCache();

    /**
     * ConcurrentHashMap rejects null values. Numbers are stored boxed, as Long, Integer, Float or
     * Boolean.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static PhotoLogCache getInstance() {
        return INSTANCE;
    }

    public void setPhotoFileSize(long photoFileSize) {
        values.put("photoFileSize", photoFileSize);
    }

    public void setPhotoFileWidth(int photoFileWidth) {
        values.put("photoFileWidth", photoFileWidth);
    }

    public void setPhotoFileHeight(int photoFileHeight) {
        values.put("photoFileHeight", photoFileHeight);
    }

    public void setPhotoFileFormat(String photoFileFormat) {
        // A null format throws NullPointerException, because the map does not accept null values.
        values.put("photoFileFormat", photoFileFormat);
    }

    public void setPhotoOriginWidth(int photoOriginWidth) {
        values.put("photoOriginWidth", photoOriginWidth);
    }

    public void setPhotoOriginHeight(int photoOriginHeight) {
        values.put("photoOriginHeight", photoOriginHeight);
    }

    public void setPhotoDetectBodyJoint(boolean photoDetectBodyJoint) {
        values.put("photoDetectBodyJoint", photoDetectBodyJoint);
    }

    public void setPhotoDetectFace(boolean photoDetectFace) {
        values.put("photoDetectFace", photoDetectFace);
    }

    public void setPhotoBeautyBigeye(float photoBeautyBigeye) {
        values.put("photoBeautyBigeye", photoBeautyBigeye);
    }

    public void setPhotoBeautyThinface(float photoBeautyThinface) {
        values.put("photoBeautyThinface", photoBeautyThinface);
    }

    public void setPhotoBeautySkinsmooth(float photoBeautySkinsmooth) {
        values.put("photoBeautySkinsmooth", photoBeautySkinsmooth);
    }

    public void setPhotoBeautySkinwhiten(float photoBeautySkinwhiten) {
        values.put("photoBeautySkinwhiten", photoBeautySkinwhiten);
    }

    public void setPhotoBeautyBodythin(float photoBeautyBodythin) {
        values.put("photoBeautyBodythin", photoBeautyBodythin);
    }

    public void setPhotoBeautyLegLenght(float photoBeautyLegLenght) {
        values.put("photoBeautyLegLenght", photoBeautyLegLenght);
    }

    public void clear() {
        // Empties every key at once. ProcessLog.clear reaches this method.
        values.clear();
    }
}
