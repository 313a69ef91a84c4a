/*
 * Builds the idol home screen: nine horizontal RecyclerView rows, a cross-fading background image
 * with a play cover, and an auto-scrolling news strip. onCreateView wires the rows, then posts
 * one-off requests on the shared main-thread handler at staggered delays of 100 to 700 ms, and
 * posts a single check at 3000 ms that re-requests any row still empty. Results come back through
 * the public get*Data methods. Each of those creates an adapter over the given list, and that
 * adapter's item count is what the 3000 ms check tests. onResume starts two repeating runnables,
 * one refreshing the single music video background and one scrolling the news strip, and onPause
 * stops them. onDestroyView drops everything still queued on the handler.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class MainFragment extends Fragment {
    private static final String TAG = "MainFragment";
    /**
     * Highest position newsRunnable scrolls to before wrapping to 0. It cycles positions 0 to 11,
     * twelve in all, however many news items the adapter actually holds.
     */
    private static final int MAX_NEWS_NUMB = 11;
    /**
     * Milliseconds between automatic news scroll steps. It is also the wait before scrolling
     * resumes after a fling or after new news data arrives.
     */
    private static final int NEWS_SCROLL_TIME = 10000;

    /**
     * Album rows converted to MusicInfoCls by setAlbum2MusicList. It stays null until the first
     * getAlbumData call and is handed to the activity when an album is tapped.
     */
    private ArrayList<MusicInfoCls> mAlbumMusicDataList;
    private RecyclerView mAlbumView;
    private RecyclerView mArtistView;
    private RecyclerView mMusicView;
    private RecyclerView mMVView;
    private RecyclerView mShowView;
    private RecyclerView mASMRView;
    private RecyclerView mTwitterView;
    private RecyclerView mChoreographyView;
    private RecyclerView mNewsView;
    private RecyclerView.LayoutManager mNewsLayoutManager;
    private MediaAdapter mMusicAdapter;
    private MediaAdapter mMVAdapter;
    private MediaAdapter mShowAdapter;
    private MediaAdapter mTVAdapter;
    private MediaAdapter mChoreographyAdapter;
    private MemberAdapter mArtistAdapter;
    private AlbumAdapter mAlbumAdapter;
    private NewsAdapter mNewsAdapter;
    private TwitterAdapter mTwitterAdapter;
    private UtilCls mUtilCls;
    public CloudProcessCls mCloudCls;
    /**
     * Target position of the next automatic news scroll. It is advanced before use, so the first
     * tick scrolls to position 1.
     */
    private int mNewsIdx;
    public int mCurChannelIdx;
    private ViewGroup rootView;
    private ImageView mIVFrontImg;
    private ImageView mIVNextImg;
    private ImageView mIVSingleMVPlay;
    /**
     * Counts background swaps. getSingleMVData uses its parity to choose which of the two image
     * views loads next, and loadNextBG increments it.
     */
    private int mBGidx;
    /**
     * Every runnable in this fragment goes through this one handler, which is what lets the
     * removeCallbacks calls and onDestroyView's removeCallbacksAndMessages(null) cancel them.
     */
    private Handler handler = new Handler();
    private AlphaAnimation mFadeInAni;
    private AlphaAnimation mFadeOutAni;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "+++ onCreate +++");
        mUtilCls = new UtilCls(getActivity());

        // The same two 2000 ms animation objects are reused for both background views on every
        // swap.
        mFadeInAni = new AlphaAnimation(0.0f, 1.0f) ;
        mFadeInAni.setDuration(2000);
        mFadeOutAni = new AlphaAnimation(1.0f, 0.0f) ;
        mFadeOutAni.setDuration(2000);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "+++ onCreateView +++");
        this.rootView = (ViewGroup)inflater.inflate(R.layout.main_fragment, container, false);

        mIVFrontImg = (ImageView) rootView.findViewById(R.id.img_bg);
        mIVNextImg = (ImageView) rootView.findViewById(R.id.img_next_bg);
        mIVSingleMVPlay = (ImageView) rootView.findViewById(R.id.iv_single_mv_play);

        // Created before the delayed requests are posted, because those runnables and
        // checkListDataFromCloudRunnable all call through this one instance.
        mCloudCls = new CloudProcessCls(getActivity());
        initViews(rootView);

        // The start-up requests are spread from 100 ms to 700 ms, so they run one after another on
        // the main thread instead of all in the same message.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The trailing number differs per query: 0 members, 1 album, 2 song30, 4 mv30, 11
                // choreography30, 6 show30, 8 tv30, and 7 singleMV in bgRunnable. The same pairs
                // are reused in the 3000 ms check.
                mCloudCls.getData("https://idol-data.example/kpop_idol?members=" + getString(R.string.idol_uniqe_name) ,-1, 0);
            }
        }, 100);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A device language other than Korean gets an extra form parameter appended to the
                // news search URL. Korean uses the bare query.
                final String curLang = getResources().getConfiguration().locale.getLanguage();
                String[] urlList = new String[1];
                urlList[0] = "https://www.bing.com/news/search?q=" + getString(R.string.idol_name);
                if (!curLang.equalsIgnoreCase(new Locale("ko").getLanguage())) {
                    urlList[0] = "https://www.bing.com/news/search?q=" + getString(R.string.idol_name)
                            + "&FORM=HDRSC6";
                }
                // A new task is built on every call because an AsyncTask instance can be executed
                // only once.
                IdolNewsCls IdolNewsCls = new IdolNewsCls(getActivity());
                IdolNewsCls.execute(urlList);
            }
        }, 200);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String[] urlList = new String[1];
                urlList[0] = "http://bts.ibighit.com/loveyourself_answer/twitter.php";
                IdolTwitterCls IdolTwitterCls = new IdolTwitterCls(getActivity());
                IdolTwitterCls.execute(urlList);
            }
        }, 250);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCloudCls.getData("https://idol-data.example/kpop_idol?album=" + getString(R.string.idol_uniqe_name) ,-1, 1);
            }
        }, 300);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCloudCls.getData("https://idol-data.example/kpop_idol?song30=" + getString(R.string.idol_uniqe_name), -1, 2);
            }
        }, 400);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCloudCls.getData("https://idol-data.example/kpop_idol?mv30=" + getString(R.string.idol_uniqe_name) ,-1, 4);
            }
        }, 500);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCloudCls.getData("https://idol-data.example/kpop_idol?choreography30=" + getString(R.string.idol_uniqe_name),
                        -1, 11);
            }
        }, 550);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the show query also carries the locale string from UtilCls.
                mCloudCls.getData("https://idol-data.example/kpop_idol?show30=" + getString(R.string.idol_uniqe_name) + "&show30Locale=" + mUtilCls.getLocale(),
                        -1, 6);
            }
        }, 600);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCloudCls.getData("https://idol-data.example/kpop_idol?tv30=" + getString(R.string.idol_uniqe_name), -1, 8);
            }
        }, 700);

        // Runs once, after the 100 to 700 ms requests have had time to answer. It is not reposted,
        // so a row still empty after this second try stays empty.
        handler.postDelayed(checkListDataFromCloudRunnable, 3000);

        return rootView;
    }

    @Override
    public void onResume() {
        // Both loops start at once here. The background request fires immediately, and the news
        // strip takes its first step right away, before any news data may exist.
        handler.post(bgRunnable);
        handler.post(newsRunnable);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Removes only pending posts of the two loops. The start-up requests and the 3000 ms check
        // stay queued until onDestroyView.
        handler.removeCallbacks(bgRunnable);
        handler.removeCallbacks(newsRunnable);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The start-up requests and the 3000 ms check posted in onCreateView must not run once
        // the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private Runnable bgRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any other queued copy first. onResume and the repost below could otherwise
            // leave two copies, doubling the rate.
            handler.removeCallbacks(bgRunnable);

            // Each tick uses a fresh CloudProcessCls rather than mCloudCls.
            CloudProcessCls cloudProcessCls = new CloudProcessCls(getActivity());
            cloudProcessCls.getData("https://idol-data.example/kpop_idol?singleMV=" + getString(R.string.idol_uniqe_name),
                    -1, 7);

            // Repeats every 5000 ms while the fragment is resumed.
            handler.postDelayed(bgRunnable, 5000);
        }
    };

    private Runnable newsRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(newsRunnable);

            // Worked wrap: when mNewsIdx is 11 it becomes 12, which is greater than MAX_NEWS_NUMB,
            // so it resets to 0 and the strip scrolls back to the first item.
            mNewsIdx++;
            if (mNewsIdx > MAX_NEWS_NUMB)
                mNewsIdx = 0;

            // Scrolls through the stored layout manager. That is why mNewsLayoutManager is a field
            // while the other rows' managers are locals.
            mNewsLayoutManager.smoothScrollToPosition(mNewsView, null, mNewsIdx);

            // Reposted after the scroll, so consecutive steps are NEWS_SCROLL_TIME apart.
            handler.postDelayed(newsRunnable, NEWS_SCROLL_TIME);
        }
    };

    /**
     * Gives every row its own horizontal LinearLayoutManager without reverse layout. The adapters
     * are attached later, when data arrives.
     */
    private void initViews(ViewGroup rootView) {
        mMusicView = rootView.findViewById(R.id.view_song);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the view's own
        // size.
        mMusicView.setHasFixedSize(true);
        RecyclerView.LayoutManager musicLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mMusicView.setLayoutManager(musicLayoutManager);

        mArtistView = rootView.findViewById(R.id.view_artist);
        mArtistView.setHasFixedSize(true);
        RecyclerView.LayoutManager artistLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mArtistView.setLayoutManager(artistLayoutManager);

        mAlbumView = rootView.findViewById(R.id.view_album);
        mAlbumView.setHasFixedSize(true);
        RecyclerView.LayoutManager albumLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mAlbumView.setLayoutManager(albumLayoutManager);

        mMVView = rootView.findViewById(R.id.view_mv);
        mMVView.setHasFixedSize(true);
        RecyclerView.LayoutManager mvLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mMVView.setLayoutManager(mvLayoutManager);

        mShowView = rootView.findViewById(R.id.view_show);
        mShowView.setHasFixedSize(true);
        RecyclerView.LayoutManager showLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mShowView.setLayoutManager(showLayoutManager);

        // The view with id view_tv is kept as mASMRView. It receives its adapter in getASMR30Data.
        mASMRView = rootView.findViewById(R.id.view_tv);
        mASMRView.setHasFixedSize(true);
        RecyclerView.LayoutManager asmrLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mASMRView.setLayoutManager(asmrLayoutManager);

        mTwitterView = rootView.findViewById(R.id.view_twitter);
        mTwitterView.setHasFixedSize(true);
        RecyclerView.LayoutManager twitterLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mTwitterView.setLayoutManager(twitterLayoutManager);

        mChoreographyView = rootView.findViewById(R.id.view_choreography);
        mChoreographyView.setHasFixedSize(true);
        RecyclerView.LayoutManager choreographyLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mChoreographyView.setLayoutManager(choreographyLayoutManager);

        mNewsView =  rootView.findViewById(R.id.view_news);
        mNewsView.setHasFixedSize(true);
        mNewsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mNewsView.setLayoutManager(mNewsLayoutManager);
        // A manual fling restarts the full NEWS_SCROLL_TIME wait, so the automatic scroll does not
        // jump right after the user scrolls.
        mNewsView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // restart the auto scroll timer after a manual fling
                handler.removeCallbacks(newsRunnable);
                handler.postDelayed(newsRunnable, NEWS_SCROLL_TIME);
                // Returning false leaves the fling to RecyclerView's normal handling. The listener
                // only resets the timer.
                return false;
            }
        });
    }

    /**
     * Re-issues each start-up request whose adapter is still null, meaning no data ever arrived,
     * or empty. The news request is not repeated here.
     */
    private Runnable checkListDataFromCloudRunnable = new Runnable() {
        @Override
        public void run() {

            if (mArtistAdapter == null || mArtistAdapter.getItemCount() == 0) {
                mCloudCls.getData("https://idol-data.example/kpop_idol?members=" + getString(R.string.idol_uniqe_name) ,-1, 0);
            }
            if (mAlbumAdapter == null || mAlbumAdapter.getItemCount() == 0) {
                mCloudCls.getData("https://idol-data.example/kpop_idol?album=" + getString(R.string.idol_uniqe_name) ,-1, 1);
            }
            if (mMusicAdapter == null || mMusicAdapter.getItemCount() == 0) {
                mCloudCls.getData("https://idol-data.example/kpop_idol?song30=" + getString(R.string.idol_uniqe_name), -1, 2);
            }
            if (mMVAdapter == null || mMVAdapter.getItemCount() == 0) {
                mCloudCls.getData("https://idol-data.example/kpop_idol?mv30=" + getString(R.string.idol_uniqe_name),-1, 4);
            }
            if (mShowAdapter == null || mShowAdapter.getItemCount() == 0) {
                mCloudCls.getData("https://idol-data.example/kpop_idol?show30=" + getString(R.string.idol_uniqe_name) + "&show30Locale=" + mUtilCls.getLocale(),
                        -1, 6);
            }
            if (mTVAdapter == null || mTVAdapter.getItemCount() == 0) {
                mCloudCls.getData("https://idol-data.example/kpop_idol?tv30=" + getString(R.string.idol_uniqe_name),-1, 8);
            }
            // The feed row is requested through a new IdolTwitterCls task, built the same way as
            // in onCreateView.
            if (mTwitterAdapter == null || mTwitterAdapter.getItemCount() == 0) {
                String[] urlList = new String[1];
                urlList[0] = "http://bts.ibighit.com/loveyourself_answer/twitter.php";
                IdolTwitterCls IdolTwitterCls = new IdolTwitterCls(getActivity());
                IdolTwitterCls.execute(urlList);
            }
            if (mChoreographyAdapter == null || mChoreographyAdapter.getItemCount() == 0) {
                mCloudCls.getData("https://idol-data.example/kpop_idol?choreography30=" + getString(R.string.idol_uniqe_name),
                        -1, 11);
            }
        }
    };

    /**
     * Swaps which background view is shown. The view selected by idx becomes visible, and the
     * other becomes invisible and, where an animation is started on it, fades out over 2000 ms.
     */
    private void loadNextBG(int idx) {
        mBGidx++;
        // idx 0 shows the front view and fades it in while the next view fades out. Any other idx
        // hides the front view with a fade-out and shows the next view without animation.
        if (idx == 0) {
            mIVFrontImg.setVisibility(View.VISIBLE);
            mIVNextImg.setVisibility(View.INVISIBLE);
            mIVFrontImg.startAnimation(mFadeInAni);
            mIVNextImg.startAnimation(mFadeOutAni);
        }
        else {
            mIVFrontImg.setVisibility(View.INVISIBLE);
            mIVNextImg.setVisibility(View.VISIBLE);
            mIVFrontImg.startAnimation(mFadeOutAni);
        }
    }

    /**
     * Returns the same list object setAlbum2MusicList built, or null before any album data has
     * arrived.
     */
    public ArrayList<MusicInfoCls> getAlbumDataList() {
        return mAlbumMusicDataList;
    }

    /**
     * Builds a fresh list on each call, one MusicInfoCls per album in the same order. Index i here
     * therefore matches album row i.
     */
    private void setAlbum2MusicList(ArrayList<AlbumInfoCls> list) {
        mAlbumMusicDataList = new ArrayList<>();
        for (AlbumInfoCls item : list) {
            MusicInfoCls musicInfoCls = new MusicInfoCls(item.getID(),
                    item.getVideoID(),
                    item.getListID(),
                    item.getThumbDef(),
                    item.getThumbStd(),
                    item.getTitle(),
                    item.getArtist(),
                    item.getTitle());
            mAlbumMusicDataList.add(musicInfoCls);
        }
    }

    /**
     * Returns without effect if initViews has not yet found the song row. Otherwise it replaces
     * any earlier adapter, and with it the item count the 3000 ms check tests.
     */
    public void getMusic30Data(ArrayList<MusicInfoCls> list) {
        if (mMusicView == null)
            return;

        mMusicAdapter = new MediaAdapter(getActivity(), list, 0);
        mMusicView.setAdapter(mMusicAdapter);
    }

    /**
     * Same pattern as getMusic30Data, with opt 1, which selects the mv_item layout in
     * MediaAdapter.
     */
    public void getMV30Data(ArrayList<MusicInfoCls> list) {
        if (mMVView == null)
            return;

        mMVAdapter = new MediaAdapter(getActivity(), list, 1);
        mMVView.setAdapter(mMVAdapter);
    }

    /**
     * Same pattern with opt 2, the show video category.
     */
    public void getShow30Data(ArrayList<MusicInfoCls> list) {
        if (mShowView == null)
            return;

        mShowAdapter = new MediaAdapter(getActivity(), list, 2);
        mShowView.setAdapter(mShowAdapter);
    }

    /**
     * Has no null guard for the view, unlike the three methods above.
     */
    public void getArtistData(ArrayList<MemberInfoCls> list) {
        mArtistAdapter = new MemberAdapter(list);
        mArtistView.setAdapter(mArtistAdapter);
    }

    /**
     * The album adapter and mAlbumMusicDataList are built from the same list, so an album tap
     * passes the matching converted list to the activity.
     */
    public void getAlbumData(ArrayList<AlbumInfoCls> list) {
        mAlbumAdapter = new AlbumAdapter(list);
        mAlbumView.setAdapter(mAlbumAdapter);

        setAlbum2MusicList(list);
    }

    /**
     * Schedules scrolling NEWS_SCROLL_TIME after the data arrives. newsRunnable removes duplicate
     * copies, so this and onResume's post do not stack.
     */
    public void getNewsData(ArrayList<NewsInfoCls> list) {
        mNewsAdapter = new NewsAdapter(list);
        mNewsView.setAdapter(mNewsAdapter);

        handler.postDelayed(newsRunnable, NEWS_SCROLL_TIME);
    }

    public void getTwitterData(ArrayList<NewsInfoCls> list) {
        mTwitterAdapter = new TwitterAdapter(list);
        mTwitterView.setAdapter(mTwitterAdapter);
    }

    /**
     * opt 4 gives the practice video label on tap.
     */
    public void getChoreography30Data(ArrayList<MusicInfoCls> list) {
        mChoreographyAdapter = new MediaAdapter(getActivity(), list, 4);
        mChoreographyView.setAdapter(mChoreographyAdapter);
    }

    /**
     * The adapter is stored as mTVAdapter, which is the field the 3000 ms check tests before
     * re-requesting the tv30 query. opt 3 gives the TV label.
     */
    public void getASMR30Data(ArrayList<MusicInfoCls> list) {
        mTVAdapter = new MediaAdapter(getActivity(), list, 3);
        mASMRView.setAdapter(mTVAdapter);
    }

    /**
     * Loads the first item's standard thumbnail into the background view not currently in front,
     * cross-fades to it, and binds the cover button and play icon to that item.
     */
    public void getSingleMVData(final ArrayList<MusicInfoCls> createLists) {
        // An empty list leaves the background, cover button and play icon as they were.
        if (createLists.size() <= 0)
            return;

        // alternate between the two background image views
        int idx = (mBGidx + 1) % 2;
        ImageView ImageView = (idx == 0) ? mIVFrontImg : mIVNextImg;

        // The listener is replaced on every call, so the cover always plays the first item of the
        // most recent list.
        Button mBTSingleMVCover = (Button) rootView.findViewById(R.id.bt_single_mv_cover);
        mBTSingleMVCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The color string passed on is the idol name plus the music video label, the same
                // text MediaAdapter uses for opt 1. The final argument is 1 as well.
                String color = getString(R.string.idol_name) + " - " + getString(R.string.idol_music_video);
                ((MainActivity) getActivity()).goYTPlayer(createLists.get(0).getVideoID(),
                        createLists.get(0).getTitle(),
                        createLists.get(0).getArtist(),
                        createLists.get(0).getThumbStdPath(),
                        Constants.MAIN_ACTIVITY_CALLER_ID,
                        color,
                        1);
            }
        });

        // Runs on AsyncTask's thread pool, so the download can proceed in parallel with the
        // thumbnail tasks started by the row adapters.
        DownloadImageTask downloadImageTask = new DownloadImageTask(getActivity(), ImageView, createLists.get(0).getThumbStdPath());
        downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        // The fade starts right after the download is started, not when it finishes.
        loadNextBG(idx);

        // The play icon stays visible from the first non-empty list onward. Nothing in this class
        // hides it again.
        mIVSingleMVPlay.setVisibility(View.VISIBLE);
    }

    /**
     * One adapter class serves five rows, told apart by opt: 0 songs, 1 music videos, 2 shows, 3
     * TV, 4 choreography. opt picks the layout, whether the album name is shown, and the label and
     * final argument passed to goYTPlayer on tap.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
        private ArrayList<MusicInfoCls> musicList;
        private Context context;
        private int opt;

        public MediaAdapter(Context context, ArrayList<MusicInfoCls> musicList, int opt) {
            this.musicList = musicList;
            this.context = context;
            this.opt = opt;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            // Only opt 1 uses the mv_item layout. Every other opt inflates music_item, so both
            // layouts must provide the ids ViewHolder looks up.
            if (this.opt == 1)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mv_item, parent, false);
            else
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item, parent, false);

            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {

            // Every bind starts a new thumbnail download on the thread pool, including when a
            // recycled row is rebound.
            DownloadImageTask downloadImageTask = new DownloadImageTask(getActivity(), viewHolder.iv_albumart, musicList.get(i).getThumbStdPath());
            downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

            viewHolder.title.setText(musicList.get(i).getTitle());
            viewHolder.title.setSelected(true);

            // Only the song row shows the album name. The other rows hide that view with GONE, so
            // it takes no space.
            if (opt == 0) {
                viewHolder.album.setVisibility(View.VISIBLE);
                viewHolder.album.setText(musicList.get(i).getAlbum());
            }
            else
                viewHolder.album.setVisibility(View.GONE);

            viewHolder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String color = null;
                    // An opt outside 0 to 4 leaves color null, and that null is passed to
                    // goYTPlayer unchanged.
                    switch (opt) {
                        case 0:
                            color = getString(R.string.idol_name) + " - " + getString(R.string.idol_song);
                            break;
                        case 1:
                            color = getString(R.string.idol_name) + " - " + getString(R.string.idol_music_video);
                            break;
                        case 2:
                            color = getString(R.string.idol_name) + " - " + getString(R.string.idol_show_video);
                            break;
                        case 3:
                            color = getString(R.string.idol_name) + " - " + getString(R.string.idol_tv);
                            break;
                        case 4:
                            color = getString(R.string.idol_name) + " - " + getString(R.string.idol_practice_video);
                            break;
                    }

                    ((MainActivity) getActivity()).goYTPlayer(musicList.get(i).getVideoID(),
                            musicList.get(i).getTitle(),
                            musicList.get(i).getArtist(),
                            musicList.get(i).getThumbStdPath(),
                            Constants.MAIN_ACTIVITY_CALLER_ID,
                            color,
                            opt);
                }
            });
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_albumart;
            LinearLayout layout_albumart;
            TextView title;
            TextView album;
            Button cover;

            public ViewHolder(View itemView) {
                super(itemView);
                this.title = itemView.findViewById(R.id.tv_song_title);
                this.iv_albumart = itemView.findViewById(R.id.iv_albumart);
                this.layout_albumart = itemView.findViewById(R.id.layout_albumart);
                this.album = itemView.findViewById(R.id.tv_album_name);
                this.cover = itemView.findViewById(R.id.bt_music);
            }
        }
    }

    /**
     * Shows member photos with a name chosen by device language. A tap opens the activity's detail
     * view with the loaded photo and a formatted profile.
     */
    private class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> {
        private ArrayList<MemberInfoCls> memberList;

        public MemberAdapter(ArrayList<MemberInfoCls> memberList) {
            this.memberList = memberList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_item, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
            // The language is read at bind time and captured by the click listener. A language
            // change therefore applies to rows bound after it.
            String strLanguage = getResources().getConfiguration().locale.getLanguage();

            DownloadImageTask downloadImageTask = new DownloadImageTask(getActivity(), viewHolder.iv_albumart, memberList.get(i).getPhotoPath());
            downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

            // Only the language code ko gets the Korean name. Every other language gets the
            // English name.
            if (strLanguage.equalsIgnoreCase("ko"))
                viewHolder.artist.setText(memberList.get(i).getName());
            else
                viewHolder.artist.setText(memberList.get(i).getEngName());

            viewHolder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap before the photo download has set a drawable does nothing.
                    Drawable drawable = viewHolder.iv_albumart.getDrawable();
                    if (drawable == null) {
                        return;
                    }
                    String detail;
                    if (strLanguage.equalsIgnoreCase("ko")) {
                        detail = getMemberDetail(memberList.get(i).getName(),
                                memberList.get(i).getRealName(),
                                memberList.get(i).getBornDate(),
                                memberList.get(i).getPosition(),
                                memberList.get(i).getHeight(),
                                memberList.get(i).getWeight(),
                                memberList.get(i).getDescription());
                    } else {
                        detail = getMemberDetail(memberList.get(i).getEngName(),
                                memberList.get(i).getEngRealName(),
                                memberList.get(i).getBornDate(),
                                memberList.get(i).getPosition(),
                                memberList.get(i).getHeight(),
                                memberList.get(i).getWeight(),
                                memberList.get(i).getEngDescription());
                    }
                    ((MainActivity) getActivity()).showDetailInfo(drawable, detail);
                }
            });
        }

        @Override
        public int getItemCount() {
            return memberList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView iv_albumart;
            LinearLayout layout_albumart;
            TextView title;
            TextView artist;
            Button cover;

            public ViewHolder(View itemView) {
                super(itemView);
                this.iv_albumart = itemView.findViewById(R.id.iv_albumart);
                this.artist = itemView.findViewById(R.id.tv_artist);
                this.cover = itemView.findViewById(R.id.bt_music);
            }
        }

        /**
         * Builds a four-line profile plus the description. For example, name A and real name B
         * give "<name label> : A / <real name label> : B" on the first line. Height and weight
         * share the fourth line, and a blank line sits before the description.
         */
        private String getMemberDetail(String name,
                                        String realName,
                                        String bornDate,
                                        String position,
                                        String height,
                                        String weight,
                                        String description) {
            String detail = getString(R.string.idol_member_name) + " : " + name + " / " +
                    getString(R.string.idol_member_real_name) + " : " + realName + "\n" +
                    getString(R.string.idol_member_born_date) + " : " + bornDate + "\n" +
                    getString(R.string.idol_member_position) + " : " + position + "\n" +
                    getString(R.string.idol_member_height) + " : " + height + " / " +
                    getString(R.string.idol_member_weight) + " : " + weight + "\n\n" +
                    description;
            return detail;
        }
    }

    /**
     * Shows album covers with title, type and release date. A tap hands the converted album list
     * to the activity before opening the player for that album's video.
     */
    private class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
        private ArrayList<AlbumInfoCls> albumList;

        public AlbumAdapter(ArrayList<AlbumInfoCls> albumList) {
            this.albumList = albumList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
            getResources().getConfiguration().locale.getLanguage();

            DownloadImageTask downloadImageTask = new DownloadImageTask(getActivity(), viewHolder.iv_albumart, albumList.get(i).getThumbStd());
            downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

            viewHolder.title.setSelected(true);
            viewHolder.title.setText(albumList.get(i).getTitle());
            // Type codes outside 0 to 4 come back from getAlbumType as null.
            viewHolder.type.setText(getAlbumType(albumList.get(i).getType()));
            viewHolder.date.setText(albumList.get(i).getReleaseDate());

            viewHolder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).setMusicList(mAlbumMusicDataList);
                    String color = getString(R.string.idol_name) + " - " + getString(R.string.idol_album);
                    ((MainActivity) getActivity()).goYTPlayer(albumList.get(i).getVideoID(),
                            albumList.get(i).getTitle(),
                            albumList.get(i).getArtist(),
                            albumList.get(i).getThumbStd(),
                            Constants.MULTI_LIST_CALLER_ID,
                            color,
                            1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return albumList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView iv_albumart;
            LinearLayout layout_albumart;
            TextView title;
            TextView type;
            TextView date;
            Button cover;

            public ViewHolder(View itemView) {
                super(itemView);
                this.iv_albumart = itemView.findViewById(R.id.iv_albumart);
                this.title = itemView.findViewById(R.id.tv_album_name);
                this.type = itemView.findViewById(R.id.tv_album_type);
                this.date = itemView.findViewById(R.id.tv_album_date);
                this.cover = itemView.findViewById(R.id.bt_music);
            }
        }

        /**
         * Maps 0 studio, 1 EP, 2 reuse, 3 single, 4 live to the label in square brackets. For
         * example, 1 gives "[" plus the EP label plus "]".
         */
        private String getAlbumType(int idx) {
            String type = null;

            switch (idx) {
                case 0:
                    type = "[" + getString(R.string.idol_album_type_studio) + "]";
                    break;
                case 1:
                    type = "[" + getString(R.string.idol_album_type_ep) + "]";
                    break;
                case 2:
                    type = "[" + getString(R.string.idol_album_type_reuse) + "]";
                    break;
                case 3:
                    type = "[" + getString(R.string.idol_album_type_single) + "]";
                    break;
                case 4:
                    type = "[" + getString(R.string.idol_album_type_live) + "]";
                    break;
                default:
            }
            return type;
        }
    }

    /**
     * Text-only news cards. A tap on the card layout opens the item's link with an ACTION_VIEW
     * intent, leaving the choice of app to the system.
     */
    private class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
        private ArrayList<NewsInfoCls> newsList;

        public NewsAdapter(ArrayList<NewsInfoCls> newsList) {
            this.newsList = newsList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false);

            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
            getResources().getConfiguration().locale.getLanguage();

            viewHolder.title.setText(newsList.get(i).getTitle());
            viewHolder.summary.setText(newsList.get(i).getSummary());
            viewHolder.source.setText(newsList.get(i).getSource());

            viewHolder.layout_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String link = newsList.get(i).getLink();

                    Log.d(TAG, "+++ news link : " + link + " +++");

                    // The link string is parsed as given, with no check before the intent is
                    // started.
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return newsList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView summary;
            TextView source;
            LinearLayout layout_news;

            public ViewHolder(View itemView) {
                super(itemView);
                this.title = itemView.findViewById(R.id.tv_title);
                this.summary = itemView.findViewById(R.id.tv_summary);
                this.source = itemView.findViewById(R.id.tv_source);
                this.layout_news = itemView.findViewById(R.id.layout_news);
            }
        }
    }

    /**
     * Feed cards reuse NewsInfoCls. The summary field fills the time text, and the link field is
     * opened when the card's button is tapped.
     */
    private class TwitterAdapter extends RecyclerView.Adapter<TwitterAdapter.ViewHolder> {
        private ArrayList<NewsInfoCls> twitterList;

        public TwitterAdapter(ArrayList<NewsInfoCls> twitterList) {
            this.twitterList = twitterList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.twitter_item, parent, false);

            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {

            // An image is shown only when the path is neither null nor empty.
            if (twitterList.get(i).getImgPath() != null && !twitterList.get(i).getImgPath().isEmpty()) {
                viewHolder.img.setVisibility(View.VISIBLE);
                // A row reused from an item without an image gets its title area's height back.
                ViewGroup.LayoutParams params = viewHolder.layout_title.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                viewHolder.layout_title.setLayoutParams(params);
                DownloadImageTask downloadImageTask = new DownloadImageTask(getActivity(), viewHolder.img, twitterList.get(i).getImgPath());
                downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
            else {
                // no image: let the title area fill the item
                viewHolder.img.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = viewHolder.layout_title.getLayoutParams();
                // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT.
                params.height = -1;
                viewHolder.layout_title.setLayoutParams(params);
            }

            viewHolder.title.setSelected(true);
            viewHolder.title.setText(twitterList.get(i).getTitle());
            // The time view is filled from the summary field of NewsInfoCls.
            viewHolder.time.setText(twitterList.get(i).getSummary());

            viewHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link is read from the list at tap time, using the position captured at
                    // bind time.
                    String link = twitterList.get(i).getLink();

                    Log.d(TAG, "+++ news link : " + link + " +++");

                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return twitterList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView time;
            Button btn;
            ImageView img;
            LinearLayout layout_title;

            public ViewHolder(View itemView) {
                super(itemView);
                this.title = itemView.findViewById(R.id.tv_twitter_title);
                this.time = itemView.findViewById(R.id.tv_twitter_time);
                this.img = itemView.findViewById(R.id.iv_twitter_img);
                this.btn = itemView.findViewById(R.id.bt_twitter_link);
                this.layout_title = itemView.findViewById(R.id.layout_twitter_title);
            }
        }
    }
}
