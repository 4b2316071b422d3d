/*
 * One timed text overlay: its text, start and end times, position, and an enable expression taken
 * from an EnableBetween.
 */
package com.garteto.videocropped.filter;

public class OverlayItem {

    private String text;

    private int startTime;
    private int endTime;

    private float x;
    private float y;

    private String prefix;
    private String filter = "";

    public OverlayItem(String text, int startTime, int endTime, float x, float y, EnableBetween enableBetween) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
        this.x = x;
        this.y = y;
        // enableBetween must not be null; its expression replaces the empty default of filter.
        this.filter = enableBetween.getExpression();
    }

    public String getText() {
        return text;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getPrefix() {
        // Returns "" when prefix is null, otherwise the prefix followed by a comma, e.g. "scale"
        // becomes "scale,".
        return prefix == null ? "" : prefix + ",";
    }

    public String getFilter() {
        return filter;
    }

    public static class EnableBetween {

        private String expression;

        public EnableBetween(int startTime, int endTime) {
            // For (2, 5) this builds ":enable=between(t\,2\,5)"; each doubled backslash in the
            // source puts one backslash before a comma in the text.
            expression = ":enable=between(t\\," + startTime + "\\," + endTime + ")";
        }

        public String getExpression() {
            return expression;
        }
    }

}
