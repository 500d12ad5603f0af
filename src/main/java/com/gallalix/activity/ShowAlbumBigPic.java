/*
 * Supplies ImagePagerActivity with its pages. getPicList maps each Pic in the "picList" extra to
 * its orientUrl, keeping album order. A missing extra fails at getAll.
 */
package com.gallalix.activity;

import com.gallalix.model.PictureList;
import com.gallalix.photoview.image.ImagePagerActivity;
import com.gallalix.vo.Pic;

import java.util.ArrayList;

/**
 * 查看相册大图：与 ImagePagerActivity 相同，只是 "picList" 是 PictureList，显示每张的原图 orientUrl
 */
public class ShowAlbumBigPic extends ImagePagerActivity {

	@Override
	protected ArrayList<String> getPicList() {
		ArrayList<String> urls = new ArrayList<String>();
		PictureList picList = (PictureList) getIntent().getSerializableExtra("picList");
		for (Pic pic : picList.getAll()) {
			urls.add(pic.getOrientUrl());
		}
		return urls;
	}
}
