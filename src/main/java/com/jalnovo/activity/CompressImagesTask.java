/*
 * Runs off the main thread to decode and compress up to three picked images from
 * SendTopicAct.selectedPaths. It then posts to the UI thread to hand the bitmaps to the pending
 * request and update the three image slots. Filled slots show their image, the next slot shows the
 * add button, and later slots are hidden. The progress dialog is dismissed only after the slots
 * are updated.
 */
package com.jalnovo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.jalnovo.R;

import java.util.ArrayList;

/**
 * 在子线程中压缩选中的图片,完成后在主线程显示到发表页面的三个图片位上
 */
class CompressImagesTask implements Runnable {
	private SendTopicAct act;

	CompressImagesTask(SendTopicAct act) {
		this.act = act;
	}

	@Override
	public void run() {
		ArrayList<String> paths = act.selectedPaths;
		// Paths after the third are ignored; the array always has three entries, null where no
		// image was decoded.
		final int count = Math.min(paths.size(), 3);
		final Bitmap[] bitmaps = new Bitmap[3];
		for (int i = 0; i < count; i++) {
			Bitmap temp = BitmapFactory.decodeFile(paths.get(i));
			// A path that fails to decode leaves a null bitmap but still counts among the filled
			// slots.
			if (temp != null) {
				bitmaps[i] = SendTopicAct.compressBitmap(temp);
			}
		}
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// All three are set each time, with null passed for slots that have no image.
				act.request.setUploadImageUri1(bitmaps[0]);
				act.request.setUploadImageUri2(bitmaps[1]);
				act.request.setUploadImageUri3(bitmaps[2]);
				showSlot(0, count, bitmaps[0], act.imageLayout1, act.firstImage, act.deleteButton1);
				showSlot(1, count, bitmaps[1], act.imageLayout2, act.secondImage, act.deleteButton2);
				showSlot(2, count, bitmaps[2], act.imageLayout3, act.thirdImage, act.deleteButton3);
				act.dismissProgress();
			}
		});
	}

	/**
	 * 有图片的位置显示图片和删除按钮,其后的第一个空位置显示添加按钮,其余隐藏
	 */
	private void showSlot(int index, int count, Bitmap bitmap, View layout, ImageView image, View deleteButton) {
		// Example with count 1: slot 0 shows its image, slot 1 shows the add button, and slot 2 is
		// gone; with count 3 no slot shows the add button.
		if (index < count) {
			layout.setVisibility(View.VISIBLE);
			image.setImageBitmap(bitmap);
			deleteButton.setVisibility(View.VISIBLE);
		} else if (index == count) {
			layout.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.social_btn_picadd);
			// INVISIBLE keeps the delete button's space in the layout, unlike GONE.
			deleteButton.setVisibility(View.INVISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
	}
}
