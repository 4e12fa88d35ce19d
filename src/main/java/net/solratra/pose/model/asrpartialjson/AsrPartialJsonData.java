package net.solratra.pose.model.asrpartialjson;

/**
 * The recogniser's asr.partial parameters, as Gson reads them.
 */
public class AsrPartialJsonData {
    private String result_type;
    private String best_result;

    public String getResult_type() {
        return result_type;
    }

    public String getBest_result() {
        return best_result;
    }
}
