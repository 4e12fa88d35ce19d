/*
 * LitePal-backed record holding a device ID, a training date string and three integer values,
 * mabuDayDur, tongbiDayDur and hunyuanDayDur. The class has only getters and setters; saving and
 * querying come from LitePalSupport.
 */
package net.solratra.pose.db;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class Train extends LitePalSupport {

    private String deviceID;
    /**
     * Because the column is unique, a second save with a date string already stored fails at the
     * database, and rows saved without a date take the "unknown" default.
     */
    @Column(unique = true,defaultValue = "unknown")
    private String trainDate;
    private int mabuDayDur;
    private int tongbiDayDur;
    private int hunyuanDayDur;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setTrainDate(String trainDate) {
        this.trainDate = trainDate;
    }

    public void setMabuDayDur(int mabuDayDur) {
        this.mabuDayDur = mabuDayDur;
    }

    public void setTongbiDayDur(int tongbiDayDur) {
        this.tongbiDayDur = tongbiDayDur;
    }

    public void setHunyuanDayDur(int hunyuanDayDur) {
        this.hunyuanDayDur = hunyuanDayDur;
    }

    public String getTrainDate() {
        return trainDate;
    }

    public int getMabuDayDur() {
        return mabuDayDur;
    }

    public int getTongbiDayDur() {
        return tongbiDayDur;
    }

    public int getHunyuanDayDur() {
        return hunyuanDayDur;
    }
}
