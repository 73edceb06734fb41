// Stand-in for the maker's IR code library (com.hojy.hremotelib, not to be had): an air conditioner's state.
package com.hojy.hremotelib;

import java.io.Serializable;

public class AirRemoteStatus implements Serializable {
    public String powerStatus;    // on / off
    public String airMode;        // r 制冷, h 制热, a 自动, d 除湿, w 送风
    public String airTemperature; // 16..30, 自动和除湿为空
    public String windySpeed;     // 0..3
    public String airSwing;       // 上下扫风 0/1
    public String swingPosition;  // 左右扫风 0/1

    public AirRemoteStatus(String power, String mode, String temperature, String speed, String swing,
                           String position) {
        powerStatus = power;
        airMode = mode;
        airTemperature = temperature;
        windySpeed = speed;
        airSwing = swing;
        swingPosition = position;
    }

    public void setPower(String s) {
        powerStatus = s;
    }

    public String getTemperature() {
        return airTemperature;
    }

    public void setTemperature(String s) {
        airTemperature = s;
    }

    public String getSpeed() {
        return windySpeed;
    }

    public void setSpeed(String s) {
        windySpeed = s;
    }

    public String getSwing() {
        return airSwing;
    }

    public void setSwing(String s) {
        airSwing = s;
    }

    public String getPosition() {
        return swingPosition;
    }

    public void setPosition(String s) {
        swingPosition = s;
    }
}
