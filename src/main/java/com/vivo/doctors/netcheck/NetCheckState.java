/*
 * Holds one network-check result: an int state, a description and a speed string. Only setSpeed
 * fills the speed, so getSpeed returns null until it is called.
 */
package com.vivo.doctors.netcheck;

/**
 * 网络诊断数据类
 */
public class NetCheckState {
    /**
     * The constructor and setCheckState accept any int; nothing limits the state to these five
     * values.
     */
    public static final int CHECKING = 0;
    public static final int WAITING = 1;
    public static final int NORMAL = 2;
    public static final int ERROR = 3;
    public static final int UNKNOW = 4;

    private int mCheckState;
    private String mDes;
    private String mSpeed;

    public NetCheckState(int state, String des) {
        mCheckState = state;
        mDes = des;
    }

    public int getCheckState() {
        return mCheckState;
    }

    public void setCheckState(int checkState) {
        this.mCheckState = checkState;
    }

    public String getDes() {
        return mDes;
    }

    public void setDes(String des) {
        this.mDes = des;
    }

    public String getSpeed() {
        return mSpeed;
    }

    public void setSpeed(String mSpeed) {
        this.mSpeed = mSpeed;
    }
}
