/*
 * Fills each banner row with an image loaded through Universal Image Loader, and opens
 * ShopActivity when that image is tapped. The row view and its ViewHolder come from
 * MyAdapter.getConvertView, which creates the holder and fills banner_iv from the
 * home_banner_image_item layout. The tap handler captures the row's Home, so it opens the url of
 * the banner the row showed when it was last bound.
 */
package com.Sytatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Sytatro.activity.R;
import com.Sytatro.activity.ShopActivity;
import com.Sytatro.model.Home;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class BannerAdapter extends MyAdapter<Home>{
	public BannerAdapter(Context context, ArrayList<Home> infos) {
		super(context, infos);
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		convertView=getConvertView(convertView, R.layout.home_banner_image_item);
		ViewHolder holder=(ViewHolder) convertView.getTag();
		final Home banner=getItem(position);
		
		try{
			// The loader is configured again on every getView call: three threads on AsyncTask's
			// shared pool and an LRU memory cache of 2*1024*1024 bytes, which is 2 MiB.
			ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(myContext)
				.taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
				.taskExecutorForCachedImages(AsyncTask.THREAD_POOL_EXECUTOR)
				.threadPoolSize(3)
				.memoryCache(new LruMemoryCache(2*1024*1024))
				.memoryCacheSize(2*1024*1024)
				.build();
			ImageLoader.getInstance().init(config);
			// The loading, empty-URL and failure states all show empty_photo. Loaded images are
			// cached in memory and on disk and drawn with 5-pixel rounded corners.
			DisplayImageOptions options=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(5))
				.build();
			ImageLoader.getInstance().displayImage(banner.banner_url, holder.banner_iv, options);
		}catch(Exception e){
			// A failure while setting up or starting the load is only printed, so the row is still
			// returned with its click handler attached.
			e.printStackTrace();
		}
		holder.banner_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only the target url is copied into a fresh Home, so ShopActivity receives no
				// other banner field.
				Home home=new Home();
				home.url=banner.url;
				Intent intent=new Intent(myContext, ShopActivity.class);
				intent.putExtra("home", home);
				// NEW_TASK is needed because myContext may not be an Activity, and starting an
				// activity from a non-Activity context requires this flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myContext.startActivity(intent);
			}
		});
		return convertView;
	}
	class ViewHolder{
		private ImageView banner_iv;
	}
}
