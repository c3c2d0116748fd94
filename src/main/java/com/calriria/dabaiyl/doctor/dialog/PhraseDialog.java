/*
 * Lists a fixed set of phrases in a dialog with a title. Tapping a row passes that row's string to
 * the PhraseListener given at construction and closes the dialog. The layout and adapter are built
 * once, in the constructor.
 */
package com.calriria.dabaiyl.doctor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhraseDialog extends Dialog implements AdapterView.OnItemClickListener {

	private Context context;
	private ListView listView;
	private List<String> phraseList;
	/**
	 * These strings are the only rows the dialog ever shows.
	 */
	private final String[] strs = { "a", "b", "c" };
	private PhraseListener phraseListener;

	public PhraseDialog(Context context,PhraseListener phraseListener) {
		super(context, R.style.MyDialog);
		this.context = context;
		phraseList = new ArrayList<String>();
		this.phraseListener = phraseListener;
		// Runs inside the constructor, so the list and title are ready before show() is called.
		init();
	}


	public void init() {
		// Replaces the empty list from the constructor with a fixed-size view over strs.
		phraseList = Arrays.asList(strs);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_dic, null);
		listView = (ListView) view.findViewById(R.id.lv_dic);
		listView.setOnItemClickListener(this);
		setContentView(view);
		listView.setAdapter(new PhraseAdapter(context, phraseList));
		String title="常用语";
		((TextView)view.findViewById(R.id.tv_dialog_title)).setText(title);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same list the adapter renders, so the tapped row maps to its own
		// string; phraseListener must be non-null.
		phraseListener.onPhrase(phraseList.get(position));
		dismiss();
	}

	public class PhraseAdapter extends BaseAdapter {
		private Context context;
		private List<String> myList;

		public PhraseAdapter(Context context, List<String> myList) {
			this.context = context;
			this.myList = myList;
		}

		@Override
		public int getCount() {
			return myList.size();
		}

		@Override
		public Object getItem(int position) {
			return myList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv_name;
			// The row's TextView is stored as the view tag, so recycled rows reuse it without
			// calling findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner, null);
				tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(tv_name);
			} else {
				tv_name = (TextView) convertView.getTag();
			}
			String item = myList.get(position);
			tv_name.setText(item);
			return convertView;
		}
	}
	public interface PhraseListener{
		public void onPhrase(String s);
	}
}
