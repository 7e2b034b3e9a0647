/*
 * Binds an event row: the title, the content and the end time as text, plus a picture loaded from
 * pic_url with Universal Image Loader. The row and its holder come from MyAdapter.getConvertView,
 * which fills event1_iv and the three text views from the event_list_item1 layout.
 */
package com.Sytatro.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Sytatro.activity.R;
import com.Sytatro.model.Home;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class EventAdapter extends MyAdapter<Home>{

	public EventAdapter(Context context, ArrayList<Home> infos) {
		super(context, infos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView=getConvertView(convertView, R.layout.event_list_item1);
		ViewHolder holder=(ViewHolder) convertView.getTag();
		Home home=getItem(position);
		holder.list_title.setText(home.title);
		holder.list_content.setText(home.content);
		holder.list_time.setText(home.end_time);
		try{
			// The configuration is built on each call, with three loader threads on AsyncTask's
			// shared pool and a 2*1024*1024-byte (2 MiB) LRU memory cache.
			ImageLoaderConfiguration imageLoaderConfiguration=new ImageLoaderConfiguration.Builder(myContext)
				.taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
				.taskExecutorForCachedImages(AsyncTask.THREAD_POOL_EXECUTOR)
				.threadPoolSize(3)
				.memoryCache(new LruMemoryCache(2*1024*1024))
				.memoryCacheSize(2*1024*1024).build();
			ImageLoader.getInstance().init(imageLoaderConfiguration);
			// The placeholder, empty-URL and failure images are all empty_photo, so a row with no
			// pic_url still shows a picture. Results are cached in memory and on disk and drawn
			// with 5-pixel rounded corners.
			DisplayImageOptions options=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(5))
				.build();
			ImageLoader.getInstance().displayImage(home.pic_url, holder.event1_iv, options);
		}catch(Exception e){
			// Errors are only printed, so the text set above stays in place even if the image
			// cannot be loaded.
			e.printStackTrace();
		}
		return convertView;
	}
	class ViewHolder{
		private ImageView event1_iv;
		private TextView list_title;
		private TextView list_content;
		private TextView list_time;
	}
}
