/*
 * Callback pair reporting a request outcome: typed result on success, nothing on failure.
 */
package net.solratra.pose.model.network;

public interface OnRequestListener<T> {
    void onSuccess(T t);

    void onFail();
}
