/*
 * Process-wide singleton whose public fields carry stories between screens; VideoActivity reads
 * willPlayModel from it.
 */
package org.galdetor.bedtimestory.common;

import org.galdetor.bedtimestory.tool.api.model.StoryModel;

//界面之间传递的参数
public class ParamsManager {

    private static final ParamsManager sInstance = new ParamsManager();

    public StoryModel storyModel;
    public boolean isHistory;
    public StoryModel willPlayModel;

    public static ParamsManager getInstance() {
        return sInstance;
    }
}
