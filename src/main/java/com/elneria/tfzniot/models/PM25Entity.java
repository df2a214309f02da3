package com.elneria.tfzniot.models;

import java.io.Serializable;

/** One PM2.5 reading at a time of day in hours (0-24), for the chart. */
public class PM25Entity implements Serializable {
    private final float time;
    private final Integer pm25;

    public PM25Entity(float time, Integer pm25) {
        this.time = time;
        this.pm25 = pm25;
    }

    public float getTime() {
        return time;
    }

    public Integer getPm25() {
        return pm25;
    }
}
