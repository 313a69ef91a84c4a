/*
 * Shows one artist's photo, genres and description, taken from the fragment arguments, above two
 * vertical lists of songs and albums. onCreate reads the arguments and binds to PlayerService.
 * onCreateView builds the views, starts the photo download and queues one remote request for songs
 * and one for albums through CloudProcessCls. The public getMusicData and getAlbumData install the
 * lists they receive into adapters. Tapping a row hands its list to the service and opens the
 * player, and the more button opens a popup whose result either plays or queues the item; opt 0
 * means songs and 1 means albums.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ArtistFragment extends Fragment {

  private static final String TAG = "ArtistFragment";

  // 캐릭터 이미지
  private ImageView mIVProfilePhoto;

  /**
   * Holds the thumbStd argument with any query string cut off by setRunEnv.
   */
  private String mThumbStd;
  private String mThumbDef;
  private String mGenres;
  private String mArtist;
  private String mDescription;

  /**
   * Stays null until onServiceConnected runs, and setMusicList and addQueue do nothing while it is
   * null.
   */
  private PlayerService mService;

  /**
   * Replaced with a new instance on every setRunEnv call; callSongData issues both requests
   * through it.
   */
  private CloudProcessCls mCloudCls;
  /**
   * Bound to the looper of the thread that builds the fragment, so posted requests run on a later
   * pass of that thread.
   */
  private Handler handler = new Handler();

  private ViewGroup rootView;

  private RecyclerView mMusicListView;
  private RecyclerView mAlbumListView;
  /**
   * Both lists start empty in initView and are replaced by the lists passed to getMusicData and
   * getAlbumData.
   */
  private ArrayList<MusicInfoCls> mMusicList;
  private ArrayList<MusicInfoCls> mAlbumList;
  private MediaAdapter mMusicListAdapter;

  private TextView mTVGenres;
  private TextView mTVDescription;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = this.getArguments();
    if (extras != null) {
      setRunEnv(extras);
    }

    Intent intent = new Intent(getActivity(), PlayerService.class);
    // Binding is asynchronous, so mService is usable only after onServiceConnected; the binding is
    // released in onDestroy.
    getActivity().bindService(intent, mSrvConn, getActivity().BIND_AUTO_CREATE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    rootView = (ViewGroup) inflater.inflate(R.layout.artist_fragment, container, false);

    initView(rootView);

    // Runs on the shared thread pool rather than serially, so this download need not wait behind
    // row thumbnail downloads.
    new DownloadImageTask(getActivity(), mIVProfilePhoto, mThumbStd, mThumbDef, -1, mGenres, mArtist, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    callSongData(mArtist);

    return rootView;
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "+++ onDestroy +++");
    // Pairs with the bindService call in onCreate so the connection does not outlive the fragment.
    getActivity().unbindService(mSrvConn);
    super.onDestroy();
  }

  /**
   * Writes straight to the text views, so it must only be called after onCreateView has run
   * initView.
   */
  public void loadData(Bundle extras) {
    setRunEnv(extras);
    mTVGenres.setText(mGenres);
    mTVDescription.setText(mDescription);

    new DownloadImageTask(getActivity(), mIVProfilePhoto, mThumbStd, mThumbDef, -1, mGenres, mArtist, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    callSongData(mArtist);
  }

  private void initView(ViewGroup root) {

    // 캐릭터 이미지
    mIVProfilePhoto = (ImageView)root.findViewById(R.id.iv_profile_photo);

    // 그룹 장르
    mTVGenres = (TextView)root.findViewById(R.id.tv_genres);
    mTVGenres.setText(mGenres);

    // 멤버 설명
    mTVDescription = (TextView)root.findViewById(R.id.tv_description);
    mTVDescription.setText(mDescription);

    mMusicListView = (RecyclerView) root.findViewById(R.id.recycle_music_list);
    mMusicListView.setHasFixedSize(true);
    LinearLayoutManager llm = new LinearLayoutManager(getActivity(),
        LinearLayoutManager.VERTICAL, false);
    mMusicListView.setLayoutManager(llm);

    mAlbumListView = (RecyclerView) root.findViewById(R.id.view_album);
    mAlbumListView.setHasFixedSize(true);
    LinearLayoutManager albumLayoutManager = new LinearLayoutManager(getActivity(),
            LinearLayoutManager.VERTICAL, false);
    mAlbumListView.setLayoutManager(albumLayoutManager);

    // Empty lists keep getItemCount and index lookups valid before any data arrives.
    mMusicList = new ArrayList<MusicInfoCls>();
    mAlbumList = new ArrayList<MusicInfoCls>();
  }

  private void callSongData(final String artist) {
    // The two runnables run in posting order, so the songs request (type 12) is sent before the
    // albums request (type 13).
    handler.post(new Runnable() {
      @Override
      public void run() {

        String url = null;

        try {
          // URLEncoder form-encodes the name, so a value like "a b" becomes "a+b" in the query.
          url = String.format("https://api.example/hot100?" +
              "artistAllSongName=%s", URLEncoder.encode(artist, "UTF-8"));
        } catch (IOException e) {
          e.printStackTrace();
        }

        // If encoding failed, url is still null here and is passed on as is. The types 12 and 13
        // tell the songs request from the albums request.
        mCloudCls.getData(url, -1, 12);
      }
    });

    handler.post(new Runnable() {
      @Override
      public void run() {

        String url = null;

        try {
          url = String.format("https://api.example/hot100?" +
              "artistAllAlbumName=%s", URLEncoder.encode(artist, "UTF-8"));
        } catch (IOException e) {
          e.printStackTrace();
        }

        mCloudCls.getData(url, -1, 13);
      }
    });
  }

  private void setRunEnv(Bundle extras) {

    Log.d(TAG, "+++ onCreate:" + "showPlayerLayer : " + extras.getBoolean("showPlayerLayer", false) + " +++");

    mArtist = extras.getString("artist");
    mGenres = extras.getString("genres");
    mThumbDef = extras.getString("thumbDef");
    String strThumbStd = extras.getString("thumbStd");
    // Keeps only the part before the first "?", e.g. "img.jpg?w=100" becomes "img.jpg"; a thumbStd
    // argument is required, since indexOf is called on it directly.
    if (strThumbStd.indexOf("?") != -1){
      mThumbStd = strThumbStd.substring(0, strThumbStd.indexOf("?"));
    } else {
      mThumbStd = strThumbStd;
    }

    mDescription = extras.getString("description");

    Log.d(TAG, "+++ onCreate:artist : " + mArtist + " +++");

    mCloudCls = new CloudProcessCls(getActivity());
  }

  /**
   * @param opt - 0: Musiclist, 1: Albumlist
   */
  private void setMusicList(int opt) {
    Log.d(TAG, "+++ setMusicList:mService : " + mService + " +++");
    if (null != mService) {
      Log.d(TAG, "+++ setMusicList:mMusicList : " + mMusicList + " +++");

      // Any opt other than 0 or 1 leaves the service's list unchanged.
      if (opt == 0) {
        mService.ISetMusicList(mMusicList);
      } else if (opt == 1) {
        mService.ISetMusicList(mAlbumList);
      }
    }
  }

  public void getMusicData(ArrayList<MusicInfoCls> MusicListData) {
    mMusicList = MusicListData;
    // The same field is reused by getAlbumData, so after both calls it refers to whichever adapter
    // was set last; each call swaps in a new adapter instead of updating the old one.
    mMusicListAdapter = new MediaAdapter(mMusicList, 0);
    mMusicListView.setAdapter(mMusicListAdapter);
  }

  public void getAlbumData(ArrayList<MusicInfoCls> MusicListData) {
    mAlbumList = MusicListData;
    mMusicListAdapter = new MediaAdapter(mAlbumList, 1);
    mAlbumListView.setAdapter(mMusicListAdapter);
  }

  private void addQueue(int opt, int position) {
    if (null != mService) {
      MusicInfoCls musicInfo = null;
      if (opt == 0) {
        // position must be a valid index into the chosen list.
        musicInfo = mMusicList.get(position);
      } else if (opt == 1) {
        musicInfo = mAlbumList.get(position);
      }
      boolean isAutoPlay = ((MainActivity)getActivity()).isPlayMode();
      // Any opt other than 1 passes the song list as context, and musicInfo stays null unless opt
      // is 0 or 1.
      mService.addQueue(musicInfo, (opt == 1) ? mAlbumList : mMusicList, isAutoPlay);
    }
  }

  /**
   * Each instance keeps its own list and opt, so clicks on either list act on the right data and
   * report the right source.
   */
  private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

    private ArrayList<MusicInfoCls> musicList;
    private int opt;

    public MediaAdapter(ArrayList<MusicInfoCls> musicList, int opt) {
      this.musicList = musicList;
      this.opt = opt;
    }

    @Override
    public MediaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list_item, parent, false);

      ViewHolder viewHolder = new ViewHolder(v);
      return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MediaAdapter.ViewHolder viewHolder, final int position) {

              // Every bind starts a new thumbnail download into the row's image view on the shared
              // thread pool.
              new DownloadImageTask(getActivity(), viewHolder.albumart,
                  musicList.get(position).getThumbDefPath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
              viewHolder.title.setText(musicList.get(position).getTitle());
              // Selecting the view lets a title that the layout marks as marquee scroll.
              viewHolder.title.setSelected(true);
              viewHolder.artist.setText(musicList.get(position).getArtist());
              // The listener reads the row data through the position captured at bind time.
              viewHolder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  String videoID = musicList.get(position).getVideoID();
                  String playlistID = musicList.get(position).getListID();
                  String title = musicList.get(position).getTitle();
                  String artist = musicList.get(position).getArtist();
                  String imgPath = musicList.get(position).getThumbStdPath();

                  // The service gets the whole list before the player opens, so playback can
                  // continue through the list.
                  setMusicList(opt); // 플레이리스트 설정

                  ((MainActivity) getActivity()).goYTPlayer(opt, videoID, playlistID, title, artist, imgPath, Constants.HOT100_LIST_CALLER_ID);
                }
              });

              viewHolder.more_btn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                  // The drawable is read at click time, so it is whatever the row image shows
                  // then.
                  Drawable d = viewHolder.albumart.getDrawable();
                  String videoID = musicList.get(position).getVideoID();
                  String playlistID = musicList.get(position).getListID();
                  String title = musicList.get(position).getTitle();
                  String artist = musicList.get(position).getArtist();
                  String imgPath = musicList.get(position).getThumbStdPath();

                  showMenu(opt, d, videoID, playlistID, title, artist, imgPath, position);
                }
              });
    }

    @Override
    public int getItemCount() {
      // Counts the adapter's own list, which is the one passed at construction.
      return musicList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
      private ImageView albumart;
      private TextView title;
      private TextView artist;
      private LinearLayout list_item;
      private ImageView more_btn;

      public ViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        albumart = (ImageView) itemView.findViewById(R.id.iv_albumart);
        list_item = (LinearLayout) itemView.findViewById(R.id.layout_music_item);
        artist = (TextView) itemView.findViewById(R.id.tv_artist);
        more_btn = (ImageView) itemView.findViewById(R.id.iv_more);
      }
    }
  }

  private void showMenu(final int opt, Drawable d, final String videoID, final String listID, final String title,
                        final String artist, final String imgPath, final int idx) {
    // popup menu
    Log.d(TAG, "+++ showMenu:" + "videoID, title, artist, imgPath, idx : "
            + videoID + ", " + title + ", " + artist + ", " + imgPath + ", " + idx + " +++");
    // A new drawable from the constant state gives the dialog its own instance, so changes to its
    // bounds do not alter the row image.
    Drawable dResized = d.getConstantState().newDrawable();
    // Both thumbnail paths are looked up again by idx in the fragment's current list for the same
    // source.
    ArrayList<MusicInfoCls> sourceList = (opt == 1) ? mAlbumList : mMusicList;
    String thumbDefPath = sourceList.get(idx).getThumbDefPath();
    String thumbStdPath = sourceList.get(idx).getThumbStdPath();
    PopupMenuDlg menuDlg = new PopupMenuDlg(getActivity(), dResized, videoID, title,
            artist, thumbDefPath, thumbStdPath,
            0);

    menuDlg.setCanceledOnTouchOutside(true);
    // The action is chosen only once the dialog closes: type 1 plays as a row tap does, type 3
    // adds the item to the queue, and any other type does nothing.
    menuDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        PopupMenuDlg menuDlg = (PopupMenuDlg)dialog;
        int menuType = menuDlg.getType();
        Log.d(TAG, "+++ getType : " + menuType + " +++");
        switch (menuType) {
          case 1:
            setMusicList(opt); // 플레이리스트 설정

            ((MainActivity)getActivity()).goYTPlayer(opt, videoID, listID, title,
                    artist, imgPath, Constants.HOT100_LIST_CALLER_ID);
            break;
          case 3:
            addQueue(opt, idx);
            break;
          default:
            break;
        }
      }
    });
    menuDlg.show();
  }

  ServiceConnection mSrvConn = new ServiceConnection() {
    @Override
    public void onServiceDisconnected(ComponentName name) {
      Log.d(TAG, "+++ RemoteService disconnected +++");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      Log.d(TAG, "+++ RemoteService connected +++");
      PlayerService.LocalBinder mLocalBinder = (PlayerService.LocalBinder) binder;
      // From here on setMusicList and addQueue reach the service.
      mService = mLocalBinder.getService();
    }
  };

}
