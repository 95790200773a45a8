/*
 * Holds two independent boolean flags, detail and related, which are set at construction and can
 * be read or changed afterwards.
 */
package com.dorlezo.android.newswhip.model;

public class VisibilityObject{

   private boolean isDetailVisible;
   private boolean isRelatedVisible;

    /**
     * Routes through the setters, so anything added to them also applies at construction.
     */
    public VisibilityObject(boolean _detail, boolean _related) {
        setDetailVisible(_detail);
        setRelatedVisible(_related);
    }

    public boolean isDetailVisible() {
        return isDetailVisible;
    }

    public void setDetailVisible(boolean isDetailVisible) {
        this.isDetailVisible = isDetailVisible;
    }

    public boolean isRelatedVisible() {
        return isRelatedVisible;
    }

    public void setRelatedVisible(boolean isRelatedVisible) {
        this.isRelatedVisible = isRelatedVisible;
    }

}
