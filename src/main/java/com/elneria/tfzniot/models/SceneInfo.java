/*
 * Describes a scene on a host with its name, icon, execution time, index and selection flags.
 * Three constructors chain, adding sceneIndex and then sceneId, and sceneExeTime is never set by
 * any of them.
 */
package com.elneria.tfzniot.models;

import java.io.Serializable;

public class SceneInfo implements Serializable, Comparable {
    public long sceneId;
    public String sceneName;
    public String sceneIcon;
    public String sceneExeTime;
    public long serverId;
    public String zkId;
    public boolean isChoose;
    public int sceneIndex;
    public boolean isEdit;

    public SceneInfo(String sceneName, String sceneIcon, long serverId, String zkId) {
        this.sceneName = sceneName;
        this.sceneIcon = sceneIcon;
        this.serverId = serverId;
        this.zkId = zkId;
    }

    public SceneInfo(String sceneName, String sceneIcon, long serverId, String zkId, int sceneIndex) {
        this(sceneName, sceneIcon, serverId, zkId);
        this.sceneIndex = sceneIndex;
    }

    public SceneInfo(String sceneName, String sceneIcon, long serverId, String zkId, int sceneIndex, long sceneId) {
        this(sceneName, sceneIcon, serverId, zkId, sceneIndex);
        this.sceneId = sceneId;
    }

    @Override
    public int compareTo(Object another) {
        int result = 0;
        if(another instanceof SceneInfo){
            SceneInfo pattern = (SceneInfo) another;
            // Sorts ascending by sceneIndex, so indexes 3 and 1 give 2 and index 1 sorts first.
            // Anything other than a SceneInfo compares as 0.
            result = sceneIndex - pattern.sceneIndex;
        }
        return result;
    }
}
