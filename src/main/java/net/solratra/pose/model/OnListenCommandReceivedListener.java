/*
 * Callbacks that ListenAsyncTask calls on the main thread with its result.
 */
package net.solratra.pose.model;

public interface OnListenCommandReceivedListener {

    void onDataSuccessfully(Object result);

    void onDataFailed();

}
