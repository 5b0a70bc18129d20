/*
 * Collects animation settings (activity, column and row counts, frame count, frame speed, looping
 * and a source string) through chained setters, then turns them into a string-keyed map. Each
 * setter stores one value and returns the same builder, so calls can come in any order. build
 * reads every field through the private getters and copies it into a new map. Any value that was
 * never set keeps its starting value: 20 frames, speed 40, one column, one row, looping off, an
 * empty source and a null activity.
 */
package classes;

import com.selrelix.nanasapp.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class AnimationBuilder {
    private BaseActivity activity;
    private boolean loopEnable;
    /**
     * These are instance finals, not static constants, and they are only used to seed frameCount
     * and frameSpeed.
     */
    private final int DEFAULT_FRAME_COUNT = 20;
    private final int DEFAULT_FRAME_SPEED = 40;


    private int frameCount = DEFAULT_FRAME_COUNT;
    private int frameSpeed = DEFAULT_FRAME_SPEED;
    /**
     * Starts as an empty string rather than null, so build never stores null here unless
     * load(null) is called.
     */
    private String sourceUrl = "";
    private int columsCount = 1;
    private int rowsCount = 1;

    public AnimationBuilder() {

    }

    private BaseActivity getAppCompatActivity() {
        return this.activity;
    }

    /**
     * If this is never called, build stores a null activity under the "activity" key.
     */
    public AnimationBuilder from(BaseActivity activity) {
        this.activity = activity;
        return this;
    }

    private int getFrameCount() {
        return frameCount;
    }
    /**
     * No range check is made, so zero or negative counts pass straight into the built map.
     */
    public AnimationBuilder frameCount(int count) {
        frameCount = count;
        return this;
    }
    private int getFrameSpeed() {
        return frameSpeed;
    }

    private int getColumsCount() {
        return columsCount;
    }

    private int getRowsCount() {
        return rowsCount;
    }

    public AnimationBuilder frameSpeed(int Speed) {
        frameSpeed = Speed;
        return this;
    }

    public AnimationBuilder columsCount(int ColumsCount) {
        columsCount = ColumsCount;
        return this;
    }

    public AnimationBuilder RowsCount(int RowsCount) {
        rowsCount = RowsCount;
        return this;
    }

    private boolean isLoopEnable() {
        return loopEnable;
    }
    public AnimationBuilder loopEnable(boolean loop) {
        loopEnable = loop;
        return this;
    }
    private String getSourceUrl() {
        return sourceUrl;
    }
    public AnimationBuilder load(String url) {
        sourceUrl = url;
        return this;
    }
    /**
     * Each call returns a fresh HashMap, so setter calls made afterwards don't change a map
     * already built. Primitive fields are autoboxed to Integer and Boolean, and readers must cast
     * them back. The key strings, including the spelling "columsCount", must match whatever reads
     * the map.
     */
    public Map<String, Object> build() {
        Map<String, Object> builtMap = new HashMap<>();
        builtMap.put("activity", this.getAppCompatActivity());
        builtMap.put("columsCount", this.getColumsCount());
        builtMap.put("rowsCount", this.getRowsCount());
        builtMap.put("frameCount", this.getFrameCount());
        builtMap.put("frameSpeed", this.getFrameSpeed());
        builtMap.put("loopEnable", this.isLoopEnable());
        builtMap.put("sourceUrl", this.getSourceUrl());
        return builtMap;
    }
}
