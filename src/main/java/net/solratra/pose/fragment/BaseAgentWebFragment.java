/*
 * Base for screens that show a web page: once the subclass's view exists, it builds an AgentWeb
 * inside the container the subclass names and loads the address it gives.
 */
package net.solratra.pose.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;

/**
 * A fragment whose web view fills getAgentWebParent() and opens getUrl() once the view exists.
 */
public abstract class BaseAgentWebFragment extends BaseFragment {
    protected AgentWeb mAgentWeb;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs in onViewCreated rather than onCreateView because getAgentWebParent() needs the
        // inflated view; -1, -1 makes the web view match its parent both ways.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(getAgentWebParent(), new LinearLayout.LayoutParams(-1, -1))
                .createAgentWeb()
                .ready()
                .go(getUrl());
    }

    protected abstract String getUrl();

    @NonNull
    protected abstract ViewGroup getAgentWebParent();
}
