/*
 * Shows a list of bank names passed in the starting Intent's "banklistname" extra; when one is
 * tapped, it returns that name as "bank_name" with result code 0 and finishes. The same position
 * also indexes Data.bankInfoList and Data.bindCardList, so a tap updates the shared
 * Data.currentBank, Data.currentCard and Data.CARDNUM when those lists are long enough, which
 * means the caller must keep all three lists in the same order. Layouts and view ids are resolved
 * from string names through Utils.
 */
package com.pay.plugin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pay.plugin.constant.Data;
import com.pay.plugin.serv.PluginApplication;
import com.pay.plugin.utils.Utils;

import java.util.ArrayList;

public class BankSelectActivity extends Activity {
	/* 引用 */
	/** 返回按钮 */
	private ImageView pBackImageView;
	/** home键 */
	private ImageView pHomeImageView;
	/** 抬头标题 */
	private TextView pTitleTextView;
	/** 布局 */
	private LayoutInflater pLayoutInflater;
	/** 数据列表 */
	private ArrayList<String> pBankList;
	/** 银行列表 */
	private ListView pListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, because Android rejects window feature requests
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		pLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = pLayoutInflater.inflate(Utils.getLayout(this,
				"plugbank_list"), null);
		setContentView(layout);
		PluginApplication.getInstance().addActivity(this);
		int id = Utils.getId(BankSelectActivity.this, "iv_back");
		pBackImageView = (ImageView) layout.findViewById(id);
		pBackImageView.setVisibility(View.VISIBLE);
		pBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		id = Utils.getId(BankSelectActivity.this, "iv_home");
		pHomeImageView = (ImageView) layout.findViewById(id);
		pHomeImageView.setVisibility(View.GONE);
		id = Utils.getId(BankSelectActivity.this, "tv_title");
		pTitleTextView = (TextView) layout.findViewById(id);
		pTitleTextView.setText("银行列表");
		// Both the adapter and the click handler read this list, so its order defines the row
		// positions.
		pBankList = this.getIntent().getExtras()
				.getStringArrayList("banklistname");
		id = Utils.getId(BankSelectActivity.this, "banklist");
		pListView = (ListView) layout.findViewById(id);
		bankListAdapter adapter = new bankListAdapter(BankSelectActivity.this);
		pListView.setAdapter(adapter);
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				data.putExtra("bank_name", pBankList.get(position));
				// Each shared list is bounds-checked on its own, so a position past one list
				// updates only the other. With three names but two bound cards, tapping the third
				// row leaves currentCard and CARDNUM as they were.
				if (Data.bankInfoList.size() > position)
					Data.currentBank = Data.bankInfoList.get(position);
				if (Data.bindCardList.size() > position) {
					Data.currentCard = Data.bindCardList.get(position);

					Data.CARDNUM = Data.currentCard.getBankAccount();
				}
				BankSelectActivity.this.setResult(0, data);
				BankSelectActivity.this.finish();
			}
		});
	}

	/** 银行列表适配器 */
	private class bankListAdapter extends BaseAdapter {
		/* 显示上下文 */
		private Context context;

		/**
		 * 构造
		 * 
		 * @param context
		 */
		public bankListAdapter(Context context) {
			this.context = context;
		}

		/**
		 * The row count comes from the name list; getItem and getItemId return placeholders, so
		 * rows are looked up through pBankList directly.
		 */
		@Override
		public int getCount() {
			return pBankList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its inflated layout, and only its text is replaced.
			if (convertView == null) {
				convertView = pLayoutInflater.inflate(Utils.getLayout(context,
						"plugbank_list_item"), null);
			}
			TextView tv = (TextView) convertView.findViewById(Utils.getId(
					context, "tv"));
			tv.setText(pBankList.get(position));
			return convertView;
		}
	}
}
