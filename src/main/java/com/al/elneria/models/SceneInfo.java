/*
 * Serializable scene record. The constructors chain from four arguments up to six, each step
 * adding sceneIndex and then sceneId. compareTo sorts scenes by sceneIndex in ascending order. No
 * constructor sets sceneExeTime, so it stays null until assigned.
 */
package com.al.elneria.models;

import java.io.Serializable;

/**
 * 场景实体
 */
public class SceneInfo implements Serializable,Comparable {
    /**
     * 场景Id
     */
    public long sceneId;

    /**
     * 场景名称
     */
    public String sceneName;

    /**
     * 场景图标
     */
    public String sceneIcon;

    /**
     * 所属服务器Id
     */
    public long serverId;

    /**
     * 所属主机Id
     */
    public String zkId;

    /**
     * 场景索引
     */
    public int sceneIndex;

    /**
     * 场景发码间隔时间
     */
    public String sceneExeTime;

    /**
     * 是否选中，是否编辑
     */
    public boolean isChoose,isEdit;

    /**
     * Chains six to five to four arguments, so the name, icon and ids are set first, then the
     * index, and sceneId last.
     */
    public SceneInfo(String sceneName, String sceneIcon, long serverId, String zkId, int sceneIndex,long sceneId) {
        this(sceneName, sceneIcon,serverId,zkId,sceneIndex);
        this.sceneId=sceneId;
    }

    public SceneInfo(String sceneName, String sceneIcon,long serverId,String zkId,int sceneIndex) {
        this(sceneName, sceneIcon,serverId,zkId);
        this.sceneIndex=sceneIndex;
    }

    public SceneInfo(String sceneName, String sceneIcon,long serverId,String zkId) {
        this.sceneName = sceneName;
        this.sceneIcon = sceneIcon;
        this.serverId=serverId;
        this.zkId=zkId;
    }

    /**
     * For example, indices 3 and 1 give 3−1=2, so the scene with index 1 sorts first. Any argument
     * that is not a SceneInfo compares as 0.
     */
    @Override
    public int compareTo(Object another) {
        int result=0;
        if (another instanceof SceneInfo){
            SceneInfo pattern=(SceneInfo)another;
            result=this.sceneIndex-pattern.sceneIndex;

        }
        return result;
    }
}
