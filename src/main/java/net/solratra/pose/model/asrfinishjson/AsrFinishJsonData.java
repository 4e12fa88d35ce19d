package net.solratra.pose.model.asrfinishjson;

/**
 * The recogniser's asr.finish parameters, as Gson reads them.
 */
public class AsrFinishJsonData {
    private String desc;
    private int error;
    private int sub_error;

    public String getDesc() {
        return desc;
    }

    public int getError() {
        return error;
    }

    public int getSub_error() {
        return sub_error;
    }
}
