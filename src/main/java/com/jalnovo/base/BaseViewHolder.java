/*
 * Base for list-item holders that build their own view: the constructor calls inflateView and tags
 * the view with the holder, and setData stores the item and then calls fillData.
 */
package com.jalnovo.base;

import android.view.View;

/**
 * ViewHolder基类
 */
public abstract class BaseViewHolder<T> {
	private View view;
	protected T data;

	public BaseViewHolder() {
		// Runs from the base constructor, before any subclass field is initialized, so inflateView
		// must not rely on those fields.
		view = inflateView();
		view.setTag(this);
	}
	/**
	 * 给holder所持有的视图对象填充数据
	 *
	 * @param mdata
	 */
	public void setData(T mdata) {
		this.data=mdata;
		fillData();
	}

	/**
	 * 获取当前holder所持有的视图对象
	 */
	public View getInflatedView() {
		return view;
	}


	/**
	 * 具体子类实现此方法来填充数据到视图对象
	 *
	 */
	public abstract void fillData();

	/**
	 * 具体子类实现该方法来为holder指定它持有的视图对象
	 *
	 * @return 此holder持有的视图对象
	 */
	public abstract View inflateView() ;


}
