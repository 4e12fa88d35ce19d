/*
 * Stand-in for AgentWeb (com.just.agentweb), which no registry here serves: the builder steps that
 * BaseAgentWebFragment calls, and back(), over a plain WebView.
 */
package com.just.agentweb;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view placed in a parent view; links open in it.
 */
public class AgentWeb {
    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment);
    }

    /**
     * Goes back a page when the web history allows it.
     *
     * @return whether it went back.
     */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static class AgentBuilder {
        private final Fragment fragment;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private WebView webView;

        AgentBuilder(Fragment fragment) {
            this.fragment = fragment;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder createAgentWeb() {
            webView = new WebView(fragment.getActivity());
            webView.setWebViewClient(new WebViewClient());
            parent.addView(webView, layoutParams);
            return this;
        }

        public AgentBuilder ready() {
            webView.getSettings().setJavaScriptEnabled(true);
            return this;
        }

        public AgentWeb go(String url) {
            webView.loadUrl(url);
            return new AgentWeb(webView);
        }
    }
}
