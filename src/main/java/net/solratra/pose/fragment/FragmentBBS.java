/*
 * Shows the web page at TopApplication.BBSUrl inside a fragment with its own toolbar. onCreateView
 * inflates the layout and keeps its root, getAgentWebParent gives the base class the linearLayout
 * inside that root, and onViewCreated wires up the back arrow and the title. The back arrow calls
 * mAgentWeb.back() and opens ActivityCamera when that returns false.
 */
package net.solratra.pose.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.solratra.pose.R;
import net.solratra.pose.TopApplication;
import net.solratra.pose.activity.ActivityCamera;

public class FragmentBBS extends BaseAgentWebFragment {
    private ViewGroup mViewGroup;
    private ImageView mBackImageView;
    private TextView mTitleTextView;
    @Override
    public String getUrl() {
        return TopApplication.BBSUrl;
    }

    /**
     * Arguments are attached only when the bundle is non-null, so passing null leaves the fragment
     * without arguments.
     */
    public static FragmentBBS getInstance(Bundle args) {
        FragmentBBS fragment = new FragmentBBS();
        if (null != args) {
            fragment.setArguments(args);
        }
        return fragment;
    }
    /**
     * Runs the base class's back handling, then always returns false, which under the
     * HandleBackInterface contract tells the caller to apply the default back behaviour.
     */
    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        return false;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_agentweb, container, false);
        return mViewGroup;
    }

    /**
     * Reads mViewGroup, so this works only after onCreateView has stored the inflated root.
     */
    @Override
    @NonNull
    protected ViewGroup getAgentWebParent() {
        return (ViewGroup) mViewGroup.findViewById(R.id.linearLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Called from onViewCreated, after the layout exists, so the toolbar views can be found.
     */
    protected void initView(View v){
        mBackImageView = (ImageView)v.findViewById(R.id.iv_back);
        mTitleTextView = (TextView)v.findViewById(R.id.toolbar_title);
        mBackImageView.setOnClickListener(mOnClickListener);
        mTitleTextView.setText("测身姿留言板");
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.iv_back) {
                // The user is sent to ActivityCamera only when back() returns false.
                if (!mAgentWeb.back()){
                    Intent intent = new Intent (FragmentBBS.this.getActivity(), ActivityCamera.class);
                    FragmentBBS.this.getActivity().startActivity(intent);
                }
            }
        }
    };
}
