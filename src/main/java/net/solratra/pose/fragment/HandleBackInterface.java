package net.solratra.pose.fragment;

/**
 * Implemented by fragments and activities that may consume a back press before the default
 * handling runs.
 */
public interface HandleBackInterface {
    /**
     * fragment or activity back pressed event.
     * @return true: block pressed, false: use default pressed.
     */
    boolean onBackPressed();
}
