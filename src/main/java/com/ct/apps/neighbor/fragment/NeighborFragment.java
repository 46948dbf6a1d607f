/*
 * Hosts three child fragments (latest, community topic and my collection) in one container, swaps
 * them when the radio group changes, and handles the two header buttons. initView must run before
 * initEvent: it resolves the widgets and builds the child fragments, reusing any that the child
 * manager finds under the tags "tab0" to "tab2", and it adds only the first one at start. Each
 * radio change sets flag, which the left button reads to pick a search type, and then calls
 * onTabClicked. onTabClicked hides the shown fragment and shows the chosen one.
 */
package com.ct.apps.neighbor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.activity.NeighborReleaseActivity;
import com.ct.apps.neighbor.activity.NeighborSearchActivity;

/**
 * 邻居页面
 */
public class NeighborFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root inflated in onCreateView; initView looks up every widget from it.
     */
    private View view;
	private Activity activity;
	
    private RadioGroup rgpNeighbor; // 切换邻居的单选框组件
    private RadioButton rbtNew;
    private RadioButton rbtTopic;
    private RadioButton rbtMyCollection;
    private Button btnLeft; // 左边按钮组件
    private Button btnRight; // 右边按钮组件
    private String url = "";
    /**
     * 1, 2 or 3 for latest, topic or collection, set by the radio listener; onClick reads it to
     * choose the search type.
     */
    private int flag = 1; // 当前选中的标签

    /**
     * 定义碎片
     */
    private NeighborLatestFragment mNeighborLatestFragment; // 最新
    private NeighborTopicFragment mNeighborTopicFragment; // 小区话题
    private NeighborCollectionFragment mNeighborCollectionFragment; // 我的收藏
    /**
     * index is the tab being asked for and currentTabIndex the one shown; both start at 0, which
     * matches the latest fragment that initView adds first.
     */
    private int index;
    private int currentTabIndex;
    private Fragment[] fragments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached so the button handlers can build intents and start activities from it.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_neighbor, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initEvent attaches listeners to the fields that initView assigns.
		initView(); // 初始化控件

		initEvent();
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		
		/**
		 * 切换邻居的单选按钮点击事件
		 */
		rgpNeighbor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the first two maps to the collection tab, so flag becomes 3
				// for every other id.
				if (R.id.rbt_new == checkedId) {
					// 最新
					flag = 1;
				} else if (R.id.rbt_topic == checkedId) {
					// 小区话题
					flag = 2;
				} else {
					// 我的收藏
					flag = 3;
				}
				// The raw radio id is passed on; onTabClicked maps it to an array index on its
				// own.
				onTabClicked(checkedId);
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btnLeft = (Button) view.findViewById(R.id.leftButton);
		btnRight = (Button) view.findViewById(R.id.rightButton);
		rgpNeighbor = (RadioGroup) view.findViewById(R.id.rgp_neighbor);
		rbtNew = (RadioButton) view.findViewById(R.id.rbt_new);
		rbtTopic = (RadioButton) view.findViewById(R.id.rbt_topic);
		rbtMyCollection = (RadioButton) view
				.findViewById(R.id.rbt_my_collection);
		
		// Looking up by tag reuses a child fragment the child manager already holds instead of
		// adding a second copy; the tags follow the "tab" + index form used in onTabClicked.
		mNeighborLatestFragment = (NeighborLatestFragment) getChildFragmentManager().findFragmentByTag("tab0");
		if (mNeighborLatestFragment == null) {
			mNeighborLatestFragment = new NeighborLatestFragment();
		}

        mNeighborTopicFragment = (NeighborTopicFragment) getChildFragmentManager().findFragmentByTag("tab1");
        if (mNeighborTopicFragment == null) {
            mNeighborTopicFragment = new NeighborTopicFragment();
        }

        mNeighborCollectionFragment = (NeighborCollectionFragment) getChildFragmentManager().findFragmentByTag("tab2");
        if (mNeighborCollectionFragment == null) {
            mNeighborCollectionFragment = new NeighborCollectionFragment();
        }

        // Array order fixes the index mapping: 0 latest, 1 topic, 2 collection.
        fragments = new Fragment[] { mNeighborLatestFragment, mNeighborTopicFragment, mNeighborCollectionFragment};
        // Only the first tab is added here; the other two are added on their first selection in
        // onTabClicked.
        if (!mNeighborLatestFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.flyt_content, mNeighborLatestFragment, "tab0")
                    .show(mNeighborLatestFragment).commit();
        }
	}

	public void onTabClicked(int id) {
        switch (id) {
            case R.id.rbt_new:
                index = 0;
                break;
            case R.id.rbt_topic:
                index = 1;
                break;
            case R.id.rbt_my_collection:
                index = 2;
                break;
        }
        // Example: going from latest to topic hides fragments[0], adds fragments[1] as "tab1" if
        // it is not yet added, and shows it in one commit. Selecting the tab already shown does
        // nothing, and an id outside the three cases leaves index at its old value.
        if(currentTabIndex != index) {
            FragmentTransaction trx = getChildFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if(!fragments[index].isAdded()) {
                trx.add(R.id.flyt_content, fragments[index], "tab" + index);
            }
            trx.show(fragments[index]).commit();
        }
        currentTabIndex = index;
    }
	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                // Search opens only for flag 1 or 2, with type "1" or "2"; on the collection tab
                // the left button does nothing.
                if (flag == 1) {
                	Intent search = new Intent(activity, NeighborSearchActivity.class);
                	search.putExtra("type", "1");
                	activity.startActivity(search);
                } else if (flag == 2) {
                	Intent search = new Intent(activity, NeighborSearchActivity.class);
                	search.putExtra("type", "2");
                	activity.startActivity(search);
                }
                break;
            case R.id.rightButton:
            	Intent release = new Intent(activity, NeighborReleaseActivity.class);
            	// The release screen is always opened with an empty topic_id from here.
            	release.putExtra("topic_id", "");
            	activity.startActivity(release);
                break;
        }
    }
}
