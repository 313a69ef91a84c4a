/*
 * Shows the search screen's two lists: past searches read from DBHelper, and the videos the cloud
 * returns for a searched text. queryCloudYTSearchData sends the request, and the answer comes back
 * through getMusicData, which keeps it in mMusicList and shows it with MediaAdapter. Tapping a
 * result gives the whole list to the bound PlayerService and asks MainActivity to open the big
 * player. The row's more button opens PopupMenuDlg, whose dismissal can play the song or add it to
 * the queue. The service stays bound for the fragment's lifetime, and calls into it are skipped
 * until the connection has set mService.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The search screen: past searches (a row searches its text again through MainActivity's
 * onClick) and the cloud's results for the searched text, which play or open the row menu.
 */
public class SearchFragment extends Fragment {
    private static final String TAG = "SearchFragment";

    private ViewGroup rootView;
    private ListView mHistoryView;
    private RecyclerView mMusicListView;
    /**
     * The latest cloud result; rows, the menu and addQueue all index into it by position, so it
     * must be the list the adapter shows.
     */
    private ArrayList<MusicInfoCls> mMusicList;
    private CloudProcessCls mCloudCls;
    private DBHelper mDBHelper;
    /**
     * Null until onServiceConnected runs; setMusicList and addQueue do nothing until then.
     */
    private PlayerService mService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "+++ onCreate +++");
        super.onCreate(savedInstanceState);

        mCloudCls = new CloudProcessCls(getActivity());
        mDBHelper = new DBHelper(getActivity(), Constants.DB_NAME, null, Constants.DB_VERSION);

        // Paired with the unbind in onDestroy.
        Intent intent = new Intent(getActivity(), PlayerService.class);
        // Bound in onCreate rather than onCreateView, so one binding lasts the fragment's whole
        // life even when its view is rebuilt.
        getActivity().bindService(intent, mSrvConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "+++ onCreateView +++");
        rootView = (ViewGroup) inflater.inflate(R.layout.search_fragment, container, false);

        // custom_list_item rows: MainActivity.onClick searches a tapped row's text again.
        mHistoryView = (ListView) rootView.findViewById(R.id.list_history);
        // The history is read once, when the view is built.
        mHistoryView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.custom_list_item,
                R.id.autoCompleteItem, mDBHelper.getSearchHistory()));

        mMusicListView = (RecyclerView) rootView.findViewById(R.id.recycle_music_list);
        // Tells RecyclerView its own size does not depend on the adapter's content, so item
        // changes need no relayout of the list itself.
        mMusicListView.setHasFixedSize(true);
        mMusicListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "+++ onDestroy +++");
        // Matches the bind in onCreate; it runs before super.onDestroy, while the fragment still
        // has its activity.
        getActivity().unbindService(mSrvConn);
        super.onDestroy();
    }

    /**
     * Asks the cloud for the videos whose title or artist contain the text; the answer comes back
     * through getMusicData (cloud type 10).
     */
    public void queryCloudYTSearchData(String searchTxt) {
        try {
            // Example: "a b" is sent as "?search=a+b", since URLEncoder turns spaces into "+" and
            // escapes other reserved characters as UTF-8 percent codes.
            String url = Constants.CLOUD_BASE_URL + Constants.APP_CLOUD_ID + "?search=" + URLEncoder.encode(searchTxt, "UTF-8");
            mCloudCls.getData(url, -1, 10);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, no request would be sent.
            e.printStackTrace();
        }
    }

    public void getMusicData(ArrayList<MusicInfoCls> list) {
        // Replaces the list wholesale; a new adapter is built for each answer rather than updating
        // the old one.
        mMusicList = list;
        mMusicListView.setAdapter(new MediaAdapter(list));
    }

    ServiceConnection mSrvConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "+++ RemoteService disconnected +++");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "+++ RemoteService connected +++");
            // The binder is the service's in-process LocalBinder, so the service object is called
            // directly.
            mService = ((PlayerService.LocalBinder) service).getService();
        }
    };

    private void setMusicList() {
        // Gives the service the full result list, not only the tapped row.
        if (mService != null) mService.ISetMusicList(mMusicList);
    }

    private void addQueue(int idx) {
        if (mService != null) {
            // The service gets the tapped item, the list it came from and MainActivity's current
            // play mode.
            boolean isPlayMode = ((MainActivity) getActivity()).isPlayMode();
            mService.addQueue(mMusicList.get(idx), mMusicList, isPlayMode);
        }
    }

    private void playMusic(MusicInfoCls item) {
        // The list is set first so the service holds this screen's results by the time the player
        // opens.
        setMusicList();
        ((MainActivity) getActivity()).goYTPlayer(item.getVideoID(), item.getTitle(), item.getArtist(),
                item.getThumbStdPath(), Constants.MULTI_LIST_CALLER_ID, getString(R.string.search), 4);
    }

    private void showMenu(Drawable drawable, final int idx) {
        final MusicInfoCls item = mMusicList.get(idx);
        // newDrawable() gives the dialog its own Drawable built from the row cover's shared state,
        // rather than the instance the row's ImageView draws.
        PopupMenuDlg popupMenu = new PopupMenuDlg(getActivity(), drawable.getConstantState().newDrawable(),
                item.getVideoID(), item.getTitle(), item.getArtist(), item.getThumbDefPath(), item.getThumbStdPath(), 0);
        popupMenu.setCanceledOnTouchOutside(true);
        // Acting on dismissal means the dialog has closed before the player opens or the queue
        // changes.
        popupMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 1 : play, 3 : add to queue; share and add to playlist are done by the menu itself.
                switch (((PopupMenuDlg) dialog).getType()) {
                    case 1:
                        playMusic(item);
                        break;
                    case 3:
                        addQueue(idx);
                        break;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Positions map straight onto musicList, which is the same list as mMusicList when set from
     * getMusicData.
     */
    private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
        private ArrayList<MusicInfoCls> musicList;

        public MediaAdapter(ArrayList<MusicInfoCls> musicList) {
            this.musicList = musicList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Each bind starts its own download on the shared pool, so a recycled row gets a new
            // task for its new position.
            new DownloadImageTask(getActivity(), holder.albumart, musicList.get(position).getThumbDefPath())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            holder.title.setText(musicList.get(position).getTitle());
            // A TextView with marquee ellipsizing scrolls only while selected.
            holder.title.setSelected(true);
            holder.artist.setText(musicList.get(position).getArtist());

            // Listeners are set again on every bind, so a recycled row never keeps the previous
            // item's actions.
            holder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playMusic(musicList.get(position));
                }
            });
            holder.more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's current cover is passed so the menu can show the same picture.
                    showMenu(holder.albumart.getDrawable(), position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout list_item;
            private ImageView albumart;
            private TextView title;
            private TextView artist;
            private ImageView more_btn;

            public ViewHolder(View itemView) {
                super(itemView);
                list_item = (LinearLayout) itemView.findViewById(R.id.layout_music_item);
                albumart = (ImageView) itemView.findViewById(R.id.iv_albumart);
                title = (TextView) itemView.findViewById(R.id.tv_title);
                artist = (TextView) itemView.findViewById(R.id.tv_artist);
                more_btn = (ImageView) itemView.findViewById(R.id.iv_more);
            }
        }
    }
}
