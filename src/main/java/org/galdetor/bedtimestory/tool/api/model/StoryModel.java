/*
 * One story as BWSApi parses it from the list JSON, plus an isCached flag that the list adapter
 * reads.
 */
package org.galdetor.bedtimestory.tool.api.model;

public class StoryModel {

    public int id;
    public String title;
    public String video;
    public boolean free;
    private boolean isCached;

    public boolean getIsCached() {
        return isCached;
    }

    public void setIsCached(boolean isCached) {
        this.isCached = isCached;
    }
}
