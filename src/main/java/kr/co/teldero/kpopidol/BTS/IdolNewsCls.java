/*
 * Scrapes a news results page in the background with jsoup and turns each news card into a
 * NewsInfoCls. doInBackground fetches the URL given as the first argument, builds the list, then
 * posts a Runnable so that MainFragment.getNewsData receives it on the Handler's thread rather
 * than the worker thread. The AsyncTask result is always null and onPostExecute is empty, so that
 * post is the only way the list is delivered.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class IdolNewsCls extends AsyncTask<String, Void, String>{
	private Context mContext;
	private static final String TAG = "IdolNewsCls";
	private ArrayList<NewsInfoCls> mNewsList;
	/**
	 * Created along with the task, so it is bound to the Looper of the thread that constructs the
	 * task; that thread must have a Looper.
	 */
	private Handler handler = new Handler();
	
	public IdolNewsCls(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(String... arg) {
		try {						
			// Connect to the web site
			Document resDoc = Jsoup.connect(arg[0])
			.header("Accept-Encoding", "gzip, deflate")
			.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0")
			.maxBodySize(0)
			.get();
			
			Elements elementNewsList = resDoc.getElementsByClass("news-card newsitem cardcommon");
			
			if(elementNewsList != null) {
				mNewsList = new ArrayList<NewsInfoCls>();
			}
			
			// Using Elements to get the Class data
			String titleClass = "t_t";
			String sourceClass = "source";
			String content = "caption";
			String contentClass = "snippet";
			for(Element list : elementNewsList) {
				Element elementContent = list.getElementsByClass(content).first();
				
				String title = elementContent.getElementsByClass(titleClass).first().select("a").first().ownText();
				String link = elementContent.getElementsByClass(titleClass).first().select("a").attr("href");
				String contentTxt = elementContent.getElementsByClass(contentClass).first().ownText();
				// Joins the first source link text, " - ", the third span's text, a space and the
				// R.string.before text; if the third span is missing, get(2) throws and the whole
				// parse is abandoned.
				String source = elementContent.getElementsByClass(sourceClass).first().select("a").first().ownText()+" - "+
								elementContent.getElementsByClass(sourceClass).first().select("span").get(2).ownText()+" "+mContext.getString(R.string.before);
				
				NewsInfoCls info = new NewsInfoCls(title, contentTxt, source, link, null);
				mNewsList.add(info);
			}
			
			// Reached only after every card parsed, so any exception inside the loop means
			// MainFragment receives nothing rather than a partial list.
			if(mContext instanceof MainActivity) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						MainFragment mainFragment = ((MainActivity)mContext).mMainFragment;
						if(mainFragment != null) {
							mainFragment.getNewsData(mNewsList);
						}
					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
    	//do nothing
	}
}
