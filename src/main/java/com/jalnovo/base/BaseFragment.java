/*
 * Base for fragments: onCreateView stores the host activity cast to BaseActvity and returns what
 * the subclass's initView builds, then onActivityCreated calls initData. loadLazyData runs
 * initDataForLazy at most once per instance, guarded by isLoadedData.
 */
package com.jalnovo.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment{
	public BaseActvity activity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity= (BaseActvity) getActivity();
		final View view = initView(inflater);
		return view;
	}

	public abstract View initView(LayoutInflater inflater);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();

	}
	protected boolean isLoadedData=false;
	/**
	 * The flag is set only after initDataForLazy returns, so if that call throws, the next call
	 * tries again.
	 */
	public void loadLazyData(){
		if(!isLoadedData){
			initDataForLazy();
		isLoadedData=true;
		}
	}
	protected void initDataForLazy(){

	}
	public abstract void initData();
}
