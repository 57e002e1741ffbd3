package com.jalnoria.eber.models.datamodels;

import c.d.d.x.c_2;

/**
 * The start and end times are kept as raw strings, so no parsing or ordering between them is
 * checked here.
 */
public class DayTime {

    @c_2("start_time")
    private String startTime;
    @c_2("end_time")
    private String endTime;
    /**
     * A missing key leaves multiplier at 0.0, not 1.0, so a caller that multiplies by it gets
     * zero.
     */
    @c_2("multiplier")
    private double multiplier;

    public String getEndTime() {
        return endTime;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
