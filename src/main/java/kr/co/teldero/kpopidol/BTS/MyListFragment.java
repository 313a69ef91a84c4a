/*
 * Shows the user's saved playlists in a RecyclerView and, when a playlist row is tapped, replaces
 * them with that playlist's songs, tracking which view is shown in mType. In onCreate it binds to
 * PlayerService and registers a receiver for PLAYLIST_DATA_UPDATED; onDestroy undoes both. The
 * service is given the current song list before playback or queueing. A hidden input layer lets
 * the user type a new playlist title, which is checked for duplicates, stored through DBHelper and
 * appended to the adapter. Popup menus on each row remove folders or songs from both the database
 * and the adapter, or play or queue a song through MainActivity.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MyListFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = "MyListFragment";

    private RecyclerView mMusicListView = null;
    /**
     * Starts as an empty list in initView. getMusicList then points it at the same list object the
     * MediaAdapter shows, so adapter deletions also shrink it. This matters because showMenu and
     * addQueue index into it by adapter position.
     */
    private ArrayList<MusicInfoCls> mMusicList = null;
    private LinearLayout mLayoutCreatePlayList;
    private LinearLayout mLayoutCreatePlaylistRoot;
    private EditText mETPlaylist;
    private TextView mTVCreatePlaylist;
    private DBHelper mDBHelper = null;
    private MediaAdapter mMusicListAdapter = null;
    private PlayListAdapter mPlayListAdapter = null;
    private ViewGroup rootView;
    private int mType = 0;      //0:folder, 1:playlist
    /**
     * Recorded by getMusicList together with the song list it loads.
     */
    private int mPlayListID = 0;
    /**
     * Stays null until onServiceConnected runs, and binding completes asynchronously. Until then
     * setMusicList and addQueue do nothing.
     */
    private PlayerService mService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "+++ onCreate +++");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to folder mode when the argument is absent. onCreateView's getMylist(0)
            // sets mType to 0 again once the view is built.
            mType = args.getInt("type", 0);
        }

        // Created in onCreate so the helper exists before onCreateView loads the folders.
        mDBHelper = new DBHelper(getActivity(), "KPP_DB", null, 7);


        Intent intent = new Intent(getActivity(), PlayerService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The connection arrives later
        // through mSrvConn, not during this call.
        getActivity().bindService(intent, mSrvConn, Context.BIND_AUTO_CREATE);
        // Must stay paired with the unregisterReceiver call in onDestroy.
        getActivity().registerReceiver(mReceiver, new IntentFilter(Constants.PLAYLIST_DATA_UPDATED));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "+++ onCreateView +++");
        rootView = (ViewGroup) inflater.inflate(
                R.layout.my_list_fragment, container, false);

        // initView has to run first because getMylist sets its adapter on mMusicListView, which
        // initView looks up.
        initView(rootView);
        getMylist(0);

        return rootView;

    }

    @Override
    public void onClick(View v) {
        // The "create" row opens the input layer; the confirm text submits the typed title.
        switch(v.getId()) {
            case R.id.layout_create_playlist:
                ctlAddPlayListLayer(true);
                break;

            case R.id.tv_create_playlist:
                checkNCreatePlayListTitle();
                break;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "+++ onDestroy +++");
        // Releases the binding and the receiver taken in onCreate, before the fragment is torn
        // down.
        getActivity().unbindService(mSrvConn);
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void initView(ViewGroup rootview) {
        mMusicListView = (RecyclerView) rootview.findViewById(R.id.recycle_music_list);
        mMusicListView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        mMusicListView.setLayoutManager(mLayoutManager);

        mMusicList = new ArrayList<MusicInfoCls>();

        mLayoutCreatePlayList = (LinearLayout)rootview.findViewById(R.id.layout_create_playlist);
        mLayoutCreatePlayList.setOnClickListener(this);

        mLayoutCreatePlaylistRoot = (LinearLayout)rootview.findViewById(R.id.layout_create_playlist_root);
        // Hidden at start, so isCreateListMode reports false until the create row is tapped.
        mLayoutCreatePlaylistRoot.setVisibility(View.INVISIBLE);

        mTVCreatePlaylist = (TextView)rootview.findViewById(R.id.tv_create_playlist);
        mTVCreatePlaylist.setOnClickListener(this);

        mETPlaylist = (EditText)rootview.findViewById(R.id.et_playlist);
        mETPlaylist.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key submits the same way as the confirm text. Returning true
                // consumes only that action; any other action falls through to the default
                // handling.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    checkNCreatePlayListTitle();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Rejects an empty title with a toast and a duplicate title with another toast. In both cases
     * the field and the input layer stay as they are. Otherwise it stores the title, clears the
     * field, hides the keyboard and the layer, and appends a row. For example, entering an
     * existing name leaves the text in place so it can be edited.
     */
    private void checkNCreatePlayListTitle() {
        String playlistTxt = mETPlaylist.getText().toString();
        Log.d(TAG, "+++ checkNCreatePlayListTitle:playlistTxt : " + playlistTxt + " +++");
        // Only a truly empty string fails here; a title of spaces is not empty and goes on to the
        // duplicate check.
        if(playlistTxt != null && !playlistTxt.equalsIgnoreCase("")) {
            if(mDBHelper.checkDuplicated(playlistTxt)) {
                Toast.makeText(getActivity(), getString(R.string.input_playlist_duplicated), Toast.LENGTH_SHORT).show();
                return;
            }
            mDBHelper.addPlaylistTitle(playlistTxt);
            mETPlaylist.setText("");
            hideKeyboard();
            ctlAddPlayListLayer(false);
            //adapter add
            PlayListClass plc = new PlayListClass(mDBHelper.getPlayListID(playlistTxt), playlistTxt, 0, null);

            // Appends to the list that getPlayListFolder returned, which the adapter holds.
            mPlayListAdapter.addPlayList(plc);
            // Notifies once the list has grown, at the new last index; with 3 rows the new row
            // lands at 3. The range call below then covers the new row.
            mPlayListAdapter.notifyItemInserted(mPlayListAdapter.getItemCount() - 1);
            mPlayListAdapter.notifyItemRangeChanged(mPlayListAdapter.getItemCount() - 1, 1);
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.input_playlist_title), Toast.LENGTH_SHORT).show();
    }

    /**
     * The input layer's visibility is the only state for this mode; there is no separate flag.
     */
    public boolean isCreateListMode() {
        if(mLayoutCreatePlaylistRoot.getVisibility() == View.VISIBLE)
            return true;

        return false;
    }

    /**
     * Keeps exactly one of the create row and the input layer visible. Showing the layer also
     * raises the keyboard; hiding it does not, so checkNCreatePlayListTitle hides the keyboard
     * itself.
     */
    public void ctlAddPlayListLayer(boolean show) {
        Log.d(TAG, "+++ ctlAddPlayListLayer:show : " + show + " +++");
        if(show) {
            mLayoutCreatePlayList.setVisibility(View.INVISIBLE);
            mLayoutCreatePlaylistRoot.setVisibility(View.VISIBLE);
            showKeyboard();
        } else {
            mLayoutCreatePlayList.setVisibility(View.VISIBLE);
            mLayoutCreatePlaylistRoot.setVisibility(View.INVISIBLE);
        }
    }

    private void showKeyboard() {
        mETPlaylist.setCursorVisible(true);
        // The field needs focus before showSoftInput, or the keyboard has no target.
        mETPlaylist.requestFocus();

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mETPlaylist, InputMethodManager.SHOW_FORCED);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token so the keyboard opened for this field is the one
        // dismissed.
        imm.hideSoftInputFromWindow(mETPlaylist.getWindowToken(), 0);
    }

    public int getCurType() {
        return mType;
    }
    /**
     * Only type 0 is handled; any other value does nothing and leaves mType unchanged. Each call
     * re-reads the folders and installs a fresh adapter, so it also returns the view from songs to
     * folders.
     */
    public void getMylist(int type) {
        if(type == 0) {
            ArrayList<PlayListClass> playList = null;
            playList = mDBHelper.getPlayListFolder();

            Log.d(TAG, "+++ getMylist:playList.size() : " + playList.size() + " +++");

            mPlayListAdapter = new PlayListAdapter(getActivity(), playList);
            mMusicListView.setAdapter(mPlayListAdapter);
            mType = type;
        }

    }
    private void getMusicList(int listid) {
        // Acts only in song mode; the folder row's click sets mType to 1 just before calling this.
        if(mType == 1) {
            ArrayList<MusicInfoCls> musicList = null;
            musicList = mDBHelper.getPlayList(listid);

            Log.d(TAG, "+++ getMusicList:musicList.size() : " + musicList.size() + " +++");

            mMusicListAdapter = new MediaAdapter(musicList);
            mMusicListView.setAdapter(mMusicListAdapter);
            // mMusicList and the adapter now share one list, so index-based lookups stay aligned
            // with the rows.
            mMusicList = musicList;
            mPlayListID = listid;
        }
    }

    /**
     * Hands the whole open song list to the service so playback runs through this playlist.
     */
    private void setMusicList() {
        if(mService != null)
            mService.ISetMusicList(mMusicList);

    }
    // PlayListMenuDlg changed the playlists; reload them while they are shown.
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Folder mode only; while a song list is open an update is ignored, so that list is
            // not replaced by the folders.
            if(mType == 0) getMylist(0);
        }
    };
    ServiceConnection mSrvConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "+++ RemoteService disconnected +++");
        }

        public void onServiceConnected(ComponentName name, IBinder boundService) {
            Log.d(TAG, "+++ RemoteService connected +++");
            // The service runs in-process and returns a LocalBinder, so getService yields the
            // instance directly.
            PlayerService.LocalBinder srvBinder = (PlayerService.LocalBinder)boundService;
            mService = srvBinder.getService();
        }
    };

    private void addQueue(int position) {
        if(mService != null) {
            // The position is an index into mMusicList; the shuffle flag comes from MainActivity's
            // current play mode.
            MusicInfoCls mic = mMusicList.get(position);
            boolean isShuffle = ((MainActivity)getActivity()).isPlayMode();
            mService.addQueue(mic, mMusicList, isShuffle);
        }

    }

    private void showMenu(final Drawable thumbImg, final String videoID, final String title, final String artist, final String thumb, final int idx) {
        // Gives the dialog a new Drawable built from the row image's constant state, instead of
        // the row's own instance.
        Drawable imgDrawable = thumbImg.getConstantState().newDrawable();
        String thumbDefPath = mMusicList.get(idx).getThumbDefPath();
        String thumbStdPath = mMusicList.get(idx).getThumbStdPath();
        PopupMenuDlg dlg = new PopupMenuDlg(getActivity(), imgDrawable, videoID, title, artist, thumbDefPath, thumbStdPath, 1);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                int type = ((PopupMenuDlg) dialog).getType();
                Log.d(TAG, "+++ getType : " + type + " +++");
                // 1 plays the song, 3 queues it and 4 deletes it; any other type, including a
                // dismiss with no choice, does nothing.
                switch(type) {
                    case 1:
                        // The service gets the list before the player opens, so playback starts
                        // with this playlist.
                        setMusicList();
                        ((MainActivity) getActivity()).goYTPlayer(videoID, title, artist, thumb, Constants.MULTI_LIST_CALLER_ID, getString(R.string.queue), 4);
                        break;
                    case 3:
                        addQueue(idx);
                        break;

                    case 4:
                        deleteItem(mMusicList.get(idx).getID(), idx);
                        break;
                }
            }
        });
        dlg.show();
    }

    /**
     * Deletes the row from the database by its item id, then from the adapter. The range change
     * rebinds the later rows, because each row's click listeners captured its position when bound.
     * Without it, after removing row 2 the old row 3 would still act on index 3.
     */
    private void deleteItem(int id, final int position) {
        mDBHelper.deletePlayListItem(id);
        mMusicListAdapter.notifyItemRemoved(position);
        mMusicListAdapter.deletePlayList(position);
        mMusicListAdapter.notifyItemRangeChanged(position, mMusicListAdapter.getItemCount());
    }

    /**
     * The folder menu handles only the remove item; other items return false.
     */
    private void showMenu(View v, final String title, final int id, final int idx) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_remove:
                        removeItemFromLibrary(title, id, idx);
                        return true;
                }
                return false;
            }
        });
        popup.inflate(R.menu.mylist_folder_more);
        popup.show();
    }

    /**
     * Uses the same pattern as deleteItem: delete from the database, drop from the adapter, then
     * rebind the later rows so their captured positions shift down.
     */
    private void removeItemFromLibrary(final String title, final int id, final int position) {
        mDBHelper.deletePlayListFolder(id);
        mPlayListAdapter.notifyItemRemoved(position);
        mPlayListAdapter.deletePlayList(position);
        mPlayListAdapter.notifyItemRangeChanged(position, mPlayListAdapter.getItemCount());
    }
    //recycle view adapter
    ///////////////////////////////////////////////////////////
    private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
        /**
         * The same list object as mMusicList once getMusicList has run.
         */
        private ArrayList<MusicInfoCls> musicList;

        public MediaAdapter(ArrayList<MusicInfoCls> musiclist) {
            this.musicList = musiclist;
        }

        public void deletePlayList(int position) {
            // Changes only the list; callers send the RecyclerView notifications.
            musicList.remove(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //create a new view
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list_item, parent, false);

            //create ViewHolder
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // putting image
            new DownloadImageTask(getActivity(), holder.albumart, musicList.get(position).getThumbDefPath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // putting text
            holder.title.setText(musicList.get(position).getTitle());
            // A TextView marquee scrolls only while selected, so this keeps a long title moving
            // without focus.
            holder.title.setSelected(true);
            holder.artist.setText(musicList.get(position).getArtist());

            // setting list item click listener
            holder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads from the position captured when the row was bound. That is why
                    // deletions rebind the later rows.
                    String videoID = musicList.get(position).getVideoID();
                    String title = musicList.get(position).getTitle();
                    String artist = musicList.get(position).getArtist();
                    String thumb = musicList.get(position).getThumbStdPath();
                    setMusicList();
                    // The current container title is passed on as the path shown in the player.
                    String path = ((MainActivity)getActivity()).getCurContainerTitle();
                    ((MainActivity)getActivity()).goYTPlayer(videoID, title, artist, thumb, Constants.HOT100_LIST_CALLER_ID, path, 4);
                }
            });

            // more button
            holder.more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(holder.albumart.getDrawable(), musicList.get(position).getVideoID(), musicList.get(position).getTitle(), musicList.get(position).getArtist(), musicList.get(position).getThumbStdPath(), position);
                }
            });

        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private ImageView albumart;
            private LinearLayout list_item;
            private TextView artist;
            private ImageView more_btn;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                title = (TextView) itemLayoutView.findViewById(R.id.tv_title);
                albumart = (ImageView) itemLayoutView.findViewById(R.id.iv_albumart);
                list_item = (LinearLayout) itemLayoutView.findViewById(R.id.layout_music_item);
                artist = (TextView) itemLayoutView.findViewById(R.id.tv_artist);
                more_btn = (ImageView) itemLayoutView.findViewById(R.id.iv_more);
            }
        }
    }
    //recycle view adapter
    ///////////////////////////////////////////////////////////
    private class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ViewHolder> {
        /**
         * The list from getPlayListFolder; addPlayList and deletePlayList change it in place.
         */
        private ArrayList<PlayListClass> playList;
        private Context context;

        public PlayListAdapter(Context context, ArrayList<PlayListClass> playlist) {
            this.playList = playlist;
            this.context = context;
        }

        public void deletePlayList(int position) {
            playList.remove(position);
        }

        public void addPlayList(PlayListClass plc) {
            playList.add(plc);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //create a new view
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list_item, parent, false);
            //create ViewHolder
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // putting image
            if(playList.get(position).getImgDef() == null) {
                // A null image path means the playlist has no picture yet, so the stock folder
                // icon is used and no download starts.
                holder.albumart_img.setImageResource(R.mipmap.ic_mylist_folder);
            } else {
                new DownloadImageTask(context, holder.albumart, playList.get(position).getImgDef()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // putting text
            holder.title.setText(playList.get(position).getName());
            // Shows the stored song count inside a fixed label.
            holder.artist.setText("노래 " + playList.get(position).getCount() + " 곡");

            // setting list item click listener
            holder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must be set before getMusicList, which does nothing unless mType is 1.
                    mType = 1;
                    // Extends the container path, e.g. "My List" plus "Road" gives "My List/Road".
                    String title = ((MainActivity)getActivity()).getCurContainerTitle() + "/" + playList.get(position).getName();
                    ((MainActivity)getActivity()).setContainerTitle(title);
                    getMusicList(playList.get(position).getID());
                }
            });

            // more button
            holder.more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the folder's database id for the delete and its position for the
                    // adapter update.
                    showMenu(v, playList.get(position).getName(), playList.get(position).getID(), position);
                }
            });

        }

        @Override
        public int getItemCount() {
            return playList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout list_item;
            /**
             * The download task draws into this layout; albumart_img receives the default folder
             * icon instead.
             */
            private LinearLayout albumart;
            private ImageView albumart_img;
            private TextView title;
            private TextView artist;
            private ImageView more_btn;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                list_item = (LinearLayout) itemLayoutView.findViewById(R.id.layout_music_item);
                albumart = (LinearLayout) itemLayoutView.findViewById(R.id.layout_albumart);
                albumart_img = (ImageView) itemLayoutView.findViewById(R.id.iv_albumart);
                title = (TextView) itemLayoutView.findViewById(R.id.tv_title);
                artist = (TextView) itemLayoutView.findViewById(R.id.tv_artist);
                more_btn = (ImageView) itemLayoutView.findViewById(R.id.iv_more);
            }
        }
    }

}
