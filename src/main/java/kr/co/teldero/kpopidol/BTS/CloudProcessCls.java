/*
 * Downloads an HTML page with Jsoup on a background AsyncTask and turns each table row under the
 * first element of class "chart_list" into member, album or music objects, chosen by a numeric
 * type. The finished list goes to a fragment or activity reached through the Context. Every UI
 * step is posted through a Handler, because doInBackground runs off the main thread and
 * onPostExecute does nothing. The single-row overload stores a TextView, index and list in fields
 * that the next GetDataTask copies when it is built, and types of 100 or more update that one row
 * instead of delivering a list. The remaining helpers turn a timestamp into a relative-age label
 * and a count into a short label, and getCloudQueryURL builds query URLs from Constants.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CloudProcessCls {
    private static final String TAG = "CloudProcessCls";

    private Context mContext = null;
    /**
     * Handler() with no arguments binds to the Looper of the thread that builds this object, so
     * construct it on the main thread for the posted Runnables to be allowed to touch views.
     */
    private Handler handler = new Handler();
    private UtilCls mUtilCls = null;
    /**
     * These three fields are only read by GetDataTask's field initializers, so setting them
     * affects just the tasks created afterwards.
     */
    private TextView mTVSubInfo = null;
    private int mIdx = 0;
    private ArrayList<MusicInfoCls> mMusicList = null;

    public CloudProcessCls(Context _context) {
        mContext = _context;

        mUtilCls = new UtilCls(mContext);
    }

    /**
     * AsyncTask takes a single parameter type, so channel and type travel as decimal strings and
     * doInBackground parses them back; the channel only reaches a receiver for type 5.
     */
    public void getData(String gURL, int gChannel, int gType) {
        String[] urls = new String[3];
        urls[0] = gURL;
        urls[1] = String.valueOf(gChannel);
        urls[2] = String.valueOf(gType);

        // A fresh task is needed for each call, since an AsyncTask instance can be executed only
        // once.
        GetDataTask gLoadData = new GetDataTask();
        gLoadData.execute(urls);
    }

    /**
     * Single-row variant: the TextView, index and list are kept in fields, and each task takes its
     * own copy of them when it is created, so a second call does not move the first one's result.
     */
    public void getData(String gURL, TextView gTV, int gType, int gIndex, ArrayList<MusicInfoCls> gList) {
        mTVSubInfo = gTV;
        mIdx = gIndex;
        mMusicList = gList;

        String[] urls = new String[3];
        urls[0] = gURL;
        // -1 fills the channel slot; none of the single-row paths reads the channel.
        urls[1] = String.valueOf(-1);
        urls[2] = String.valueOf(gType);

        GetDataTask gLoadData = new GetDataTask();
        gLoadData.execute(urls);
    }

    /**
     * Date.UTC takes the deprecated year-since-1900, month and day fields, read in the default
     * time zone, and returns milliseconds for midnight UTC of that calendar day, so the time of
     * day is dropped.
     */
    private static long getDateToLong(Date date) {
        return Date.UTC(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0);
    }

    /**
     * Subtracts the two midnights and divides by 1000, so the result is in seconds: consecutive
     * calendar days give 86400, and a beforeDate later than afterDate gives a negative value.
     */
    public static int getSignedDiffInDays(Date beforeDate, Date afterDate) {
        long beforeTime = getDateToLong(beforeDate);
        long afterTime = getDateToLong(afterDate);
        return (int)((afterTime - beforeTime) / 1000);
    }

    /**
     * Picks the largest unit whose threshold gApart strictly exceeds, using a 365-day year and a
     * 30-day month, and truncates with integer division; for example 90000 seconds is above 86400
     * but not 604800, giving 1 plus the days_ago string.
     */
    private String calcDateDiff(Date gDate) {
        String tmp;
        // Get msec from each, and subtract.
        long diff = System.currentTimeMillis();
        // Seconds between the item's time and now, so the hour and minute branches below are
        // reached for an item of the same day.
        int gApart = (int) ((diff - gDate.getTime()) / 1000);
        // Exactly 3600 seconds fails the hour test and becomes 60 minutes; a time in the future
        // gives a negative gApart and falls through to just_before. The int cast holds about 68
        // years of seconds.
        if (gApart > 31536000) tmp = (gApart/31536000) + mContext.getString(R.string.years_ago);
        else if (gApart > 2592000) tmp = (gApart/2592000) + mContext.getString(R.string.months_ago);
        else if (gApart > 604800) tmp = (gApart/604800) + mContext.getString(R.string.weeks_ago);
        else if (gApart > 86400) tmp = (gApart/86400) + mContext.getString(R.string.days_ago);
        else if (gApart > 3600) tmp = (gApart/3600) + mContext.getString(R.string.hours_ago);
        else if (gApart > 60) tmp = (gApart/60) + mContext.getString(R.string.minutes_ago);
        else tmp = mContext.getString(R.string.just_before);

        return tmp;
    }

    /**
     * Truncates to the largest matching unit; the Korean branch steps through every power of ten
     * from a thousand upward, the other branch only through thousand, million and billion. With
     * 2,500,000 both branches give 2 plus the million string, and exactly 1000 stays below every
     * threshold and prints as 1000 plus the views string.
     */
    private String calcViewCount(int gCount) {
        String tmp;
        // Locale.equals needs both language and country to match, so only ko_KR, not a bare
        // Korean-language locale, takes this branch.
        if (Locale.getDefault().equals(Locale.KOREA)) {
            if (gCount > 1000000000) tmp = (gCount/1000000000) + mContext.getString(R.string.billion);
            else if (gCount > 100000000) tmp = (gCount/100000000) + mContext.getString(R.string.hundred_million);
            else if (gCount > 10000000) tmp = (gCount/10000000) + mContext.getString(R.string.ten_million);
            else if (gCount > 1000000) tmp = (gCount/1000000) + mContext.getString(R.string.million);
            else if (gCount > 100000) tmp = (gCount/100000) + mContext.getString(R.string.hundred_thousand);
            else if (gCount > 10000) tmp = (gCount/10000) + mContext.getString(R.string.ten_thousand);
            else if (gCount > 1000) tmp = (gCount/1000) + mContext.getString(R.string.thousand);
            else tmp = gCount + mContext.getString(R.string.views);
        } else {
            if (gCount > 1000000000) tmp = (gCount/1000000000) + mContext.getString(R.string.billion);
            else if (gCount > 1000000) tmp = (gCount/1000000) + mContext.getString(R.string.million);
            else if (gCount > 1000) tmp = (gCount/1000) + mContext.getString(R.string.thousand);
            else tmp = gCount + mContext.getString(R.string.views);
        }

        return tmp;
    }

    /**
     * Inner, non-static class: it reads the outer mContext, mUtilCls and handler, and keeps a
     * reference to the outer object while it runs.
     */
    class GetDataTask extends AsyncTask<String, Void, String> {
        private String url = null;
        private int type = 0;
        private int channel = -1;
        /**
         * Final copies taken when the task is constructed, so a later single-row getData call
         * cannot redirect this task's output; tasks from the three-argument overload keep whatever
         * the last single-row call left, or null.
         */
        private final TextView tvSubInfo = mTVSubInfo;
        private final int idx = mIdx;
        private final ArrayList<MusicInfoCls> rowList = mMusicList;

        @Override
        protected String doInBackground(String... params) {
            // These parses sit outside the try, so a non-numeric parameter ends doInBackground
            // with an uncaught exception; both getData overloads always pass numbers.
            url = params[0];
            channel = Integer.parseInt(params[1]);
            type = Integer.parseInt(params[2]);

            try {
                // maxBodySize(0) lifts Jsoup's body size limit so long pages are not cut off, and
                // Accept-Language comes from mUtilCls.getLanguage(); get() blocks, which is why
                // this runs in doInBackground.
                Document doc = Jsoup
                        .connect(url)
                        .header("Accept-Encoding", "gzip, deflate")
                        .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0")
                        .maxBodySize(0)
                        .header("Accept-Language", mUtilCls.getLanguage())
                        .get();

                ArrayList<MusicInfoCls> musicData = new ArrayList<>();
                ArrayList<MemberInfoCls> memberData = new ArrayList<>();
                ArrayList<AlbumInfoCls> albumData = new ArrayList<>();
                // first() returns null when no element has class chart_list, and the resulting
                // NullPointerException lands in the catch below, so no receiver is called; every
                // tbody inside it is walked and each tr is one record.
                Elements list = doc.getElementsByClass("chart_list").first().getElementsByTag("tbody");
                for(Element lst : list) {
                    Elements rows = lst.select("tr");
                    for (Element row : rows) {
                        // Each row must hold every class its type reads; a missing cell makes
                        // first() return null and aborts the whole page through the catch,
                        // discarding the rows already parsed for the list types. ownText takes
                        // only the element's own text, not that of its children.
                        if (type == 0) {
                            //type=0 : member
                            int id = Integer.parseInt(row.getElementsByClass("id").first().ownText());
                            String group_name = row.getElementsByClass("group_name").first().ownText();
                            String name = row.getElementsByClass("name").first().ownText();
                            String eng_name = row.getElementsByClass("eng_name").first().ownText();
                            String real_name = row.getElementsByClass("real_name").first().ownText();
                            String eng_real_name = row.getElementsByClass("eng_real_name").first().ownText();
                            String born_date = row.getElementsByClass("born_date").first().ownText();
                            String position = row.getElementsByClass("position").first().ownText();
                            String photo_path = row.getElementsByClass("photo_path").first().ownText();
                            String genres = row.getElementsByClass("genres").first().ownText();
                            String height = row.getElementsByClass("height").first().ownText();
                            String weight = row.getElementsByClass("weight").first().ownText();
                            String description = row.getElementsByClass("description").first().ownText();
                            String eng_description = row.getElementsByClass("eng_description").first().ownText();

                            memberData.add(new MemberInfoCls(id, group_name, name, eng_name, real_name, eng_real_name, born_date,
                                    position, photo_path, genres, height, weight,
                                    description, eng_description));
                        } else if (type == 1) {
                            //type=1 : albums
                            int id = Integer.parseInt(row.getElementsByClass("id").first().ownText());
                            String artistA = row.getElementsByClass("artist").first().ownText();
                            String title = row.getElementsByClass("title").first().ownText();
                            String videoID = row.getElementsByClass("videoID").first().ownText();
                            String thumbDef = row.getElementsByClass("thumbnail_default").first().ownText();
                            String thumbStd = row.getElementsByClass("thumbnail_standard").first().ownText();
                            String listID = row.getElementsByClass("listID").first().ownText();
                            // atype is the album row's own type cell, kept apart from the task's
                            // type field.
                            int atype = Integer.parseInt(row.getElementsByClass("type").first().ownText());
                            String albumart_pathA = row.getElementsByClass("albumart_path").first().ownText();
                            String release_date = row.getElementsByClass("release_date").first().ownText();
                            String description = row.getElementsByClass("description").first().ownText();

                            albumData.add(new AlbumInfoCls(id, artistA, title, videoID, thumbDef, thumbStd, listID, atype, albumart_pathA,
                                    release_date, description));
                        } else {
                            // Every type other than 0 and 1 lands here, including the single-row
                            // types of 100 and above; the thumbnail cells for these rows are named
                            // thumbDef and thumbStd rather than the album row's names.
                            int id = Integer.parseInt(row.getElementsByClass("id").first().ownText());
                            String videoID = row.getElementsByClass("videoID").first().ownText();
                            String listID = row.getElementsByClass("listID").first().ownText();
                            String thumbDef = row.getElementsByClass("thumbDef").first().ownText();
                            String thumbStd = row.getElementsByClass("thumbStd").first().ownText();
                            String title = row.getElementsByClass("title").first().ownText();
                            String artist = row.getElementsByClass("artist").first().ownText();
                            String album = row.getElementsByClass("album").first().ownText();
                            // Types below 100 collect a list; 100 and above describe a single item
                            // written into the task's list at its index.
                            if (type < 100)
                                musicData.add(new MusicInfoCls(id, videoID, listID, thumbDef, thumbStd, title, artist, album));
                            else {
                                // favorite is the count that calcViewCount turns into the label.
                                int favorite = Integer.parseInt(row.getElementsByClass("favorite").first().ownText());
                                // The cell is read as UTC and calcDateDiff compares its
                                // milliseconds with the device clock, so the age label does not
                                // depend on the device time zone.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                String date = row.getElementsByClass("date").first().ownText();
                                // replace removes every ".0", not only a trailing one, before the
                                // text is parsed with the minute-level pattern; a parse failure
                                // throws ParseException into the catch below.
                                date = date.replace(".0", "").trim();
                                Date mDate = sdf.parse(date);

                                // Built on the background thread; calcDateDiff and calcViewCount
                                // only read string resources.
                                String subInfo = title + " · " + calcDateDiff(mDate) + " · " + calcViewCount(favorite);
                                // Posted once per row, so with several rows each one overwrites
                                // the same TextView and list entry and the last row wins.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvSubInfo.setText(subInfo);
                                        // rowList.get(idx) runs when the Runnable runs on the main
                                        // thread, against the list reference and index captured
                                        // when the task was created.
                                        rowList.get(idx).setArtist(artist);
                                        rowList.get(idx).setListID(subInfo);
                                    }
                                });
                            }
                        }
                    }
                }

                // Delivery happens once, after every row is parsed, and only for the types tested
                // below; any other type, including every value of 100 and above, posts nothing
                // here. Each branch checks the Context's class first, so a task started from a
                // different activity delivers nothing.
                if (type == 0) {
                    if (mContext instanceof MainActivity) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment field is read when the Runnable runs, not when
                                // parsing ended, so the null check sees its value at delivery
                                // time.
                                MainFragment fragment = ((MainActivity) mContext).mMainFragment;
                                if (fragment != null)
                                    ((MainFragment) fragment).getArtistData(memberData);
                            }
                        });
                    }
                } else if (type == 1) {
                    if (mContext instanceof MainActivity) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MainFragment fragment = ((MainActivity) mContext).mMainFragment;
                                if (fragment != null)
                                    ((MainFragment) fragment).getAlbumData(albumData);
                            }
                        });
                    }
                } else if (type == 2) {
                    if (mContext instanceof MainActivity) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MainFragment fragment = ((MainActivity) mContext).mMainFragment;
                                if (fragment != null)
                                    ((MainFragment) fragment).getMusic30Data(musicData);
                            }
                        });
                    }
                } else if (type == 3) {
                    // Types 3 and 9 feed YouTubeActivity instead of a fragment of MainActivity.
                    if (mContext instanceof YouTubeActivity) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((YouTubeActivity) mContext).setMusicList(musicData);
                            }
                        });
                    }
                } else if (type == 4) {
                    if (mContext instanceof MainActivity) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MainFragment fragment = ((MainActivity) mContext).mMainFragment;
                                if (fragment != null)
                                    ((MainFragment) fragment).getMV30Data(musicData);
                            }
                        });
                    }
                } else if (type == 5) {
                    if (mContext instanceof MainActivity) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Type 5 is the only receiver that also gets the channel parsed
                                // from the second parameter.
                                MultiListFragment fragment = ((MainActivity) mContext).mMultiListFragment;
                                if (fragment != null)
                                    ((MultiListFragment) fragment).getMusicData(musicData, channel);
                            }
                        });
                    }
                } else if (type == 6) {
                    if (mContext instanceof MainActivity) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MainFragment fragment = ((MainActivity) mContext).mMainFragment;
                                if (fragment != null)
                                    ((MainFragment) fragment).getShow30Data(musicData);
                            }
                        });
                    }
                } else if (type == 7) {
                    if (mContext instanceof MainActivity) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MainFragment fragment = ((MainActivity) mContext).mMainFragment;
                                if (fragment != null)
                                    ((MainFragment) fragment).getSingleMVData(musicData);
                            }
                        });
                    }
                } else if (type == 8) {
                    if (mContext instanceof MainActivity) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MainFragment fragment = ((MainActivity) mContext).mMainFragment;
                                if (fragment != null)
                                    ((MainFragment) fragment).getASMR30Data(musicData);
                            }
                        });
                    }
                } else if (type == 9) {
                    if (mContext instanceof YouTubeActivity) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((YouTubeActivity) mContext).setSimilarList(musicData);
                            }
                        });
                    }
                } else if (type == 10) {
                    if (mContext instanceof MainActivity) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The search fragment field is read twice through the activity,
                                // both times within one Runnable on the main thread.
                                if (((MainActivity) mContext).mSearchFragment != null)
                                    ((MainActivity) mContext).mSearchFragment.getMusicData(musicData);
                            }
                        });
                    }
                } else if (type == 12 || type == 13) {
                    // The artist page's songs (12) and albums (13).
                    if (mContext instanceof MainActivity) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ArtistFragment fragment = ((MainActivity) mContext).mArtistFragment;
                                if (fragment == null) return;
                                // type is the task's field, set in doInBackground before this
                                // Runnable is posted, so it still tells 12 from 13 here.
                                if (type == 12) fragment.getMusicData(musicData);
                                else fragment.getAlbumData(musicData);
                            }
                        });
                    }
                } else if (type == 11) {
                    // Type 11 is tested after 12 and 13; the order of the chain does not matter
                    // because each branch tests exact values.
                    if (mContext instanceof MainActivity) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MainFragment fragment = ((MainActivity) mContext).mMainFragment;
                                if (fragment != null)
                                    ((MainFragment) fragment).getChoreography30Data(musicData);
                            }
                        });
                    }
                }
            } catch (Exception gExp) {
                // Errors are only logged; no receiver is told, so a failed load leaves the screen
                // as it was.
                Log.e(TAG, "+++ GetDataTask:err : " + gExp.getMessage() + " +++");
                gExp.printStackTrace();
            }
            // The result is always null and onPostExecute is empty, since all delivery already
            // went through handler.post.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Its numbering, 0 to 4, is separate from GetDataTask's type, and any other value returns
     * null. Each URL is CLOUD_BASE_URL, APP_CLOUD_ID and one query parameter holding the
     * idol_uniqe_name string; only case 2 adds the locale from mUtilCls.getLocale().
     */
    public String getCloudQueryURL(int gType) {
        String rtnVal = null;
        switch (gType) {
            case 0:
                rtnVal = Constants.CLOUD_BASE_URL + Constants.APP_CLOUD_ID +
                        "?songAll=" + mContext.getString(R.string.idol_uniqe_name);
                break;
            case 1:
                rtnVal = Constants.CLOUD_BASE_URL + Constants.APP_CLOUD_ID +
                        "?mvAll=" + mContext.getString(R.string.idol_uniqe_name);
                break;
            case 2:
                rtnVal = Constants.CLOUD_BASE_URL + Constants.APP_CLOUD_ID +
                        "?showAll=" + mContext.getString(R.string.idol_uniqe_name) +
                        "&showAllLocale=" + mUtilCls.getLocale();
                break;
            case 3:
                rtnVal = Constants.CLOUD_BASE_URL + Constants.APP_CLOUD_ID +
                        "?tvAll=" + mContext.getString(R.string.idol_uniqe_name);
                break;
            case 4:
                rtnVal = Constants.CLOUD_BASE_URL + Constants.APP_CLOUD_ID +
                        "?choreographyAll=" + mContext.getString(R.string.idol_uniqe_name);
                break;
        }

        return rtnVal;
    }
}
