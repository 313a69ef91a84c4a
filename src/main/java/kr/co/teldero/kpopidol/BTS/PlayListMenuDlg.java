/*
 * Lets the user put one video into a stored playlist, or create a new playlist title, from a
 * slide-in popup. onCreate opens the DBHelper, wires the views, loads all playlist titles into a
 * RecyclerView and animates the popup in. Tapping the create row reveals an input layer with the
 * keyboard. Done or the create button saves the typed title, broadcasts PLAYLIST_DATA_UPDATED and
 * reloads the list. Tapping a playlist row saves the video into that playlist, broadcasts, shows a
 * toast and dismisses. Between onStart and onStop the dialog binds PlayerService, so the keyboard
 * listener can hide the overlay player while typing and show it again afterwards.
 */
package kr.co.teldero.kpopidol.BTS;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class PlayListMenuDlg extends Dialog implements View.OnClickListener {
    private static final String TAG = "PlayListMenuDlg";
    /**
     * Assigned when mSrvConn receives a connection (bound from onStart to onStop); the keyboard
     * listener checks it for null until then.
     */
    private PlayerService mService;

    private Handler handler = new Handler();

    private Context mContext;

    private TextView mTVCreatePlaylist;
    private LinearLayout mLayoutCreatePlayList;
    private LinearLayout mLayoutCreatePlaylistRoot;
    private LinearLayout mLayoutPopupRoot;

    private ConstraintLayout mLayoutRoot;

    private EditText mETPlaylist;

    private RecyclerView mPlaylistListView;

    /**
     * Last keyboard state the layout listener saw, so the service is called only when the state
     * changes, not on every layout pass.
     */
    private boolean mKeypadShown;

    private DBHelper mDBHelper;

    /**
     * These five song values go unchanged into DBHelper.addPlaylist when a playlist row is tapped.
     */
    private String mVideoID;
    private String mTitle;
    private String mArtist;
    private String mImgDef;
    private String mImgStd;

    /**
     * Replaced by a new adapter each time getPlaylistTitles runs.
     */
    private PlaylistAdapter mPlaylistAdapter;

    /**
     * Only stores the song data, because the views exist only after setContentView in onCreate.
     */
    public PlayListMenuDlg(@NonNull Context context, String videoID, String mTitle, String mArtist, String mImgDef, String mImgStd) {
        super(context, R.style.AlertDialogCustom);

        this.mContext = context;

        this.mVideoID = videoID;
        this.mTitle = mTitle;
        this.mArtist = mArtist;
        this.mImgDef = mImgDef;
        this.mImgStd = mImgStd;

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.playlist_menu);

        // Opened before the two calls below because getPlaylistTitles reads the titles through it.
        mDBHelper = new DBHelper(mContext, "KPP_DB", null, 7);

        initViews();
        // Must follow initViews, which assigns the RecyclerView this call sets its adapter on.
        getPlaylistTitles();

        goAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Binding is asynchronous, so mService stays null until mSrvConn.onServiceConnected runs.
        mContext.bindService(new Intent(mContext, PlayerService.class), mSrvConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Matches the bind made in onStart, so every unbind follows a bind.
        mContext.unbindService(mSrvConn);

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The first Back press closes an open create-playlist layer, and the next one dismisses
        // the dialog.
        if (mLayoutCreatePlaylistRoot.getVisibility() == View.VISIBLE) {
            ctlAddPlayListLayer(false);
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the create button and the create row register this listener, so other ids never
        // arrive here.
        switch (v.getId()) {
            case R.id.tv_create_playlist:
                checkNCreatePlayListTitle();
                break;
            case R.id.layout_create_playlist:
                ctlAddPlayListLayer(true);
                break;
        }
    }

    private void initViews() {
        mLayoutCreatePlayList = (LinearLayout) findViewById(R.id.layout_create_playlist);
        mLayoutCreatePlayList.setOnClickListener(this);

        mLayoutPopupRoot = (LinearLayout) findViewById(R.id.layout_playlist_root);
        mLayoutCreatePlaylistRoot = (LinearLayout) findViewById(R.id.layout_create_playlist_root);
        // INVISIBLE keeps the layer's space in the layout while it is hidden, unlike GONE.
        mLayoutCreatePlaylistRoot.setVisibility(View.INVISIBLE);

        mLayoutRoot = (ConstraintLayout) findViewById(R.id.layout_root);
        // Runs on every layout pass. It compares the bottom of the visible window frame with the
        // root view height to infer the keyboard. Example: with a 2000 px screen and a visible
        // bottom of 1200, diff is 800, above the 300 threshold, so the keyboard counts as shown.
        mLayoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Treat the soft keyboard as shown when it covers more than 15% of the screen
                Rect r = new Rect();
                mLayoutRoot.getWindowVisibleDisplayFrame(r);
                int screenHeight = mLayoutRoot.getRootView().getHeight();
                double diff = screenHeight - r.bottom;
                double kpDiff = screenHeight * 0.15;
                if (diff > kpDiff) {
                    if (!mKeypadShown) {
                        mKeypadShown = true;
                        mETPlaylist.setCursorVisible(true);

                        // Hides the overlay player while the keyboard is up; the branch below
                        // shows it again once the keyboard is gone.
                        if (mService != null)
                            mService.IctlOverlayPlayerShowing(false);
                    }
                } else if (diff <= kpDiff) {
                    if (mKeypadShown) {
                        mKeypadShown = false;

                        if (mService != null)
                            mService.IctlOverlayPlayerShowing(true);
                    }
                }
            }
        });

        mETPlaylist = (EditText) findViewById(R.id.et_playlist);
        mETPlaylist.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done runs the same path as the create button. Returning true consumes the
                // action, and other actions return false so default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkNCreatePlayListTitle();
                    return true;
                }

                return false;
            }
        });

        mTVCreatePlaylist = (TextView) findViewById(R.id.tv_create_playlist);
        mTVCreatePlaylist.setOnClickListener(this);

        mPlaylistListView = (RecyclerView) findViewById(R.id.recycle_playlist);
        // Tells the RecyclerView that changes to its items do not change its own size.
        mPlaylistListView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mPlaylistListView.setLayoutManager(mLayoutManager);
    }

    /**
     * Empty text only shows a toast. Any other text, including spaces only (it is not trimmed), is
     * stored as a new title. The text field and the create layer are left as they are after
     * saving.
     */
    private void checkNCreatePlayListTitle() {
        String playlistTxt = mETPlaylist.getText().toString();

        Log.d(TAG, "+++ checkNCreatePlayListTitle:playlistTxt : " + playlistTxt + " +++");

        if (playlistTxt != null && !playlistTxt.equalsIgnoreCase("")) {
            mDBHelper.addPlaylistTitle(playlistTxt);
            // Lets other screens that listen for this action reload playlist data.
            mContext.sendBroadcast(new Intent(Constants.PLAYLIST_DATA_UPDATED));
            hideKeyboard();
            // Rebuilds the list from the database so the new title appears.
            getPlaylistTitles();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.input_playlist_title), Toast.LENGTH_SHORT).show();
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(mETPlaylist.getWindowToken(), 0);
    }

    /**
     * Builds a fresh adapter over all stored titles rather than updating the old one.
     */
    private void getPlaylistTitles() {
        ArrayList<PlayListClass> playlist = mDBHelper.getPlayListTitle();
        mPlaylistAdapter = new PlaylistAdapter(mContext, playlist);
        mPlaylistListView.setAdapter(mPlaylistAdapter);
    }

    /**
     * The view is focused first because the input method shows the keyboard for the focused view.
     */
    private void showKeyboard() {
        mETPlaylist.setCursorVisible(true);
        mETPlaylist.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(mETPlaylist, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Swaps which of the two layouts is visible. Showing the input layer also raises the keyboard,
     * but hiding it does not close the keyboard.
     */
    private void ctlAddPlayListLayer(boolean show) {
        Log.d(TAG, "+++ ctlAddPlayListLayer:show : " + show + " +++");

        if (show){
            mLayoutCreatePlayList.setVisibility(View.INVISIBLE);
            mLayoutCreatePlaylistRoot.setVisibility(View.VISIBLE);

            showKeyboard();
        } else {
            mLayoutCreatePlayList.setVisibility(View.VISIBLE);
            mLayoutCreatePlaylistRoot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One row per playlist title; tapping a row stores this dialog's song in that playlist.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

        private ArrayList<PlayListClass> playlist;
        private Context context;

        public PlaylistAdapter(Context context, ArrayList<PlayListClass> playlist) {
            this.playlist = playlist;
            this.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_title_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.title.setText(playlist.get(position).getName());

            // The listener keeps the position it was bound with and uses it to pick the playlist.
            holder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDBHelper.addPlaylist(playlist.get(position).getID(),
                            mVideoID,
                            mTitle,
                            mArtist,
                            mImgDef,
                            mImgStd);
                    mContext.sendBroadcast(new Intent(Constants.PLAYLIST_DATA_UPDATED));

                    // Korean puts the playlist name before the added message, other languages
                    // after it. For a playlist named Fav, that gives "Fav" followed by the
                    // message, or the message followed by "Fav".
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.KOREA.getLanguage())) {
                        Toast.makeText(mContext, playlist.get(position).getName() + " " + mContext.getString(R.string.added_playlist), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.added_playlist) + " " + playlist.get(position).getName(), Toast.LENGTH_SHORT).show();
                    }

                    // One tap adds the song once and closes the dialog, which triggers onStop and
                    // the unbind.
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return playlist.size();
        }

        /**
         * Caches the row layout and title view so binding does not repeat the lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout list_item;
            private TextView title;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                list_item = (LinearLayout) itemView.findViewById(R.id.layout_playlist_item);
                title = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }
    }

    /**
     * Slides the popup root up from 1000 pixels below its place while fading it from transparent
     * to opaque, both over 300 ms.
     */
    private void goAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new TranslateAnimation(0, 0, 1000, 0);
        Animation alphaAni = new AlphaAnimation(0, 1);

        animation.setDuration(300);
        animation.setInterpolator(AnimationUtils.loadInterpolator(this.getContext(), android.R.anim.overshoot_interpolator));
        alphaAni.setDuration(300);

        set.addAnimation(animation);
        set.addAnimation(alphaAni);
        set.setRepeatCount(Animation.INFINITE);

        mLayoutPopupRoot.startAnimation(set);
    }

    /**
     * Casts the binder to PlayerService.LocalBinder, so it expects a service running in the same
     * process. A disconnect only logs and leaves mService set.
     */
    ServiceConnection mSrvConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "+++ RemoteService disconnected +++");
        }

        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "+++ RemoteService connected +++");

            PlayerService.LocalBinder mb = (PlayerService.LocalBinder) binder;
            mService = mb.getService();
        }
    };
}
