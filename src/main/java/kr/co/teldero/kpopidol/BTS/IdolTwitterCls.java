/*
 * Scrapes tweet items from a page with jsoup in the background and delivers them as NewsInfoCls
 * entries to MainFragment.getTwitterData through a Handler post. It follows the same fetch, parse
 * and post sequence as the news scraper, and the AsyncTask result is never used.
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

public class IdolTwitterCls extends AsyncTask<String, Void, String>{
	private Context mContext;
	private static final String TAG = "IdolNewsCls";
	private ArrayList<NewsInfoCls> mNewsList;
	private Handler handler = new Handler();
	
	public IdolTwitterCls(Context context) {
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
			
			Elements elementNewsList = resDoc.getElementsByClass("module twitter twt_item");
			
			if(elementNewsList != null) {
				mNewsList = new ArrayList<NewsInfoCls>();
			}
			
			for(Element list : elementNewsList) {				
				String title = list.getElementsByClass("text_wrap display_font").first().select("a").first().ownText();
				String imagePath = list.getElementsByClass("img_wrap").first().select("img").attr("src");
				String link = list.getElementsByClass("text_wrap display_font").first().select("a").attr("href");				
				String date = list.getElementsByClass("date").first().ownText();
				// The date fills the second slot, which the news scraper uses for snippet text,
				// and the image src fills the fifth slot, which the news scraper leaves null.
				NewsInfoCls info = new NewsInfoCls(title, date, null, link, imagePath);
				
				mNewsList.add(info);
			}
			
			// Reached only when every item parsed; any exception from a missing element skips the
			// post, so MainFragment receives nothing rather than a partial list.
			if(mContext instanceof MainActivity) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						MainFragment mainFragment = ((MainActivity)mContext).mMainFragment;
						if(mainFragment != null) {
							mainFragment.getTwitterData(mNewsList);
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
