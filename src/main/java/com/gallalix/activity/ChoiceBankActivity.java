/*
 * Lets the user pick a bank from a list read from the asset getBankList.json and returns the
 * bank's name to the caller. processLogic builds the shared banks list: a header row, the hot
 * banks, then every bank sorted by PinyinComparator with a header row before each letter group.
 * ChoiceBankAdapter draws that list by row type, and the SideBar uses getPositionForSection to
 * jump to the first row for a touched letter. Tapping a non-header row finishes the screen with
 * the bank's name under BANK.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.model.Bank;
import com.gallalix.utils.CharacterParser;
import com.gallalix.view.SideBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择银行界面
 *
 */
public class ChoiceBankActivity extends BaseActivity {
	/**
	 * Passed to setResult as the result code when a bank is chosen, so the caller receives the
	 * choice under this code rather than RESULT_OK.
	 */
	public static final int CHOICE_BANK_REQUEST_CODE = 222;
	
	/** 返回给调用页面的选择的银行名称的key */
	public static final String BANK = "selected_bank";
	
	/***********************初始化需要用到变量************************/
	// 返回键
	private ImageView back_img;
	// 标题
	private TextView title_tv;
	// 第一种sidrBar
	private ListView listView;
	private SideBar sideBar;
	private TextView dialog;
	private ChoiceBankAdapter adapter;

	// 汉字转换成拼音的类
	private CharacterParser characterParser;
	// 根据拼音来排列ListView里面的数据类
	private PinyinComparator pinyinComparator;
	// 银行列表
	private List<Bank> banks;
	// 存放每个银行名称拼音首字母
	private List<String> sortLetters = new ArrayList<String>();
	private LayoutInflater inflater;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_choice_bank);
	}

	@Override
	protected void findViewById() {
		// 返回键
		this.back_img = (ImageView) findViewById(R.id.back_img);
		this.back_img.setVisibility(View.VISIBLE);
		// 标题
		this.title_tv = (TextView)findViewById(R.id.title_tv);
		this.title_tv.setVisibility(View.VISIBLE);
		this.title_tv.setText("选择银行");
		// 第一种sidrBar
		this.listView = (ListView) findViewById(R.id.listView);
		this.sideBar = (SideBar) findViewById(R.id.sidrbar);
		this.dialog = (TextView) findViewById(R.id.dialog);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	protected void processLogic() {// 初始化数据
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		// 实例化根据拼音首字母排序类
		pinyinComparator = new PinyinComparator();
		// 适配器
		this.adapter = new ChoiceBankAdapter();
		// 银行列表
		this.banks = new ArrayList<Bank>();
		// 为listView设置适配器
		this.listView.setAdapter(this.adapter);
		// 实例化一个loayoutInflater
		this.inflater = LayoutInflater.from(ChoiceBankActivity.this);
		try {
			InputStream inputStream = getAssets().open("getBankList.json");
			// Reads the whole asset into one buffer sized by available() and decodes it with the
			// platform default charset; an IO or JSON failure is only logged, and the list keeps
			// whatever rows were added before the failure.
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			String json = new String(buffer);
			try {
				JSONObject jso=new JSONObject(json);
				//把所有的热门银行获取出来
				JSONArray jsoa=jso.getJSONArray("hotBankList");
				// Header row for the hot banks; type 0 rows are drawn as titles and ignored on
				// click, while type 1 rows are selectable banks.
				Bank bank = new Bank();
				bank.setSortLetters("常用银行");
				banks.add(bank);
				bank.setType(0);
				for(int i=0;i<jsoa.length();i++){
					JSONObject jsoItem=(JSONObject) jsoa.get(i);
					Bank Item = new Bank();
					String bankName = jsoItem.getString("bankName");
					Item.setBankName(bankName);
					Item.setType(1);
					// Hot banks get "*" as their sort letter, so a sidebar section '*' would land
					// on the first of them.
					Item.setSortLetters("*");
					banks.add(Item);
				}
				//把所有的银行列表信息获取出来
				JSONArray jsoaList=jso.getJSONArray("bankList");
				List<Bank> bankList=new ArrayList<Bank>();
				for(int i=0;i<jsoaList.length();i++){
					JSONObject jsoItem=(JSONObject) jsoaList.get(i);
					Bank Item = new Bank();
					String bankName = jsoItem.getString("bankName");
					String sortL;
					// Names containing 重庆 are forced into group C instead of going through
					// getSortLetters.
					if(bankName.contains("重庆")){
						sortL="C";
					}else{
						sortL=getSortLetters(bankName);
					}
					sortLetters.add(sortL);
					Item.setSortLetters(sortL);
					Item.setBankName(bankName);
					Item.setType(1);
					bankList.add(Item);
				}
				Collections.sort(bankList, pinyinComparator);
				// 在每组首字母前插入一个标题项
				String curr,prev="z";
				for(int m=0;m<bankList.size();m++){
					curr=bankList.get(m).getSortLetters();
					if(curr!=null){
						if(!curr.equals(prev)){
							Bank levelBank=new Bank();
							levelBank.setType(0);
							levelBank.setSortLetters(curr);
							bankList.add(m, levelBank);
						}
					}
					prev=curr;
				}
				// Headers carry their group letter, so getPositionForSection stops at the header
				// rather than at the first bank of the group.
				banks.addAll(bankList);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = getPositionForSection(s.charAt(0));
				// A letter with no matching row gives -1 and leaves the scroll position unchanged.
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
	}
	
	/**
	 * Returns the char code of the row's first sort character, for example 65 for a row in group
	 * A.
	 */
	public int getSectionForPosition(int position) {
		return this.banks.get(position).getSortLetters().charAt(0);
	}
	
	/**
	 * 根据分类首字母的Char ascii值获取其第一次出现的位置，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < banks.size(); i++) {
			String sortStr = banks.get(i).getSortLetters();
			// Compares the upper-cased first character by code, so a section passed as 'a' matches
			// no row, while 'A' matches the first A header.
			int firstCharOfSortStr=sortStr.toUpperCase().charAt(0);
			if (firstCharOfSortStr == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void setListener() {
		this.back_img.setOnClickListener(this);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bank bank = (Bank) listView.getAdapter().getItem(position);
				// Header rows are skipped, so only a bank row sets the result and closes the
				// screen.
				if(!isKey(bank)) {
					String bankName = bank.getBankName();
					Intent data = new Intent();
					data.putExtra(BANK, bankName);
					ChoiceBankActivity.this.setResult(CHOICE_BANK_REQUEST_CODE,data);
					ChoiceBankActivity.this.finish();
				}
			}
			private boolean isKey(Bank bank) {
				if(bank.getType()==0)
					return true;
				return false;
			}
		});
	}
	
	/**
	 * Upper-cases the first character of the pinyin from CharacterParser.getSelling; A to Z is
	 * returned as is, and anything else, such as a digit, maps to "#".
	 */
	String getSortLetters(String name) {
		// 汉字转换成拼音
		String pinyin = characterParser.getSelling(name);
		String sortString = pinyin.substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortString.matches("[A-Z]")) {
			return sortString.toUpperCase();
		}
		return "#";
	}
	
	
	/** 银行选择ListView适配器*/
	class ChoiceBankAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return banks.size();
		}

		@Override
		public Object getItem(int position) {
			return banks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Bank bank = banks.get(position);
			int type = bank.getType();
			View view = null;
			if(type == 0) {
				view = inflater.inflate(R.layout.layout_bank_title, null);
				TextView tv_bank_title = (TextView) view.findViewById(R.id.tv_bank_title);
				tv_bank_title.setText(bank.getSortLetters());
			} else {
				view = inflater.inflate(R.layout.layout_bank_item, null);
				TextView tv_bank_name = (TextView) view.findViewById(R.id.tv_bank_name);
				tv_bank_name.setText(bank.getBankName());
			}
			return view;
		}
	}
	
	/**
	 * 根据拼音首字母排序类
	 */
	public class PinyinComparator implements Comparator<Bank> {
		/**
		 * Equal letters tie, "@" sorts first, "#" sorts last, and the rest compare as strings; for
		 * example, "#" against "B" gives 1, so "#" goes after B.
		 */
		public int compare(Bank bank1, Bank bank2) {
			// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
			if (bank1.getSortLetters().equals(bank2.getSortLetters())) {
				return 0;
			} else if (bank1.getSortLetters().equals("@") || bank2.getSortLetters().equals("#")) {
				return -1;
			} else if (bank1.getSortLetters().equals("#") || bank2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return bank1.getSortLetters().compareTo(bank2.getSortLetters());
			}
		}
	}
}
