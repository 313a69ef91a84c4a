/*
 * Shows a ranked video list in a RecyclerView, fills it from cloud queries, filters it by search
 * text and hands items to PlayerService for playback or queueing. onCreate reads the type and
 * artist arguments and binds the service. onCreateView must run initView before getMultiListData,
 * because results arrive in getMusicData, which appends to the mMusicList that initView creates.
 * Filtering swaps mMusicList for the matches, while mNonFilterData keeps the full list until
 * returnNormalMode restores it.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MultiListFragment extends Fragment {

	private static final String TAG = "MultiListFragment";

	private ViewGroup rootView;
	private RecyclerView mMusicListView;
	private MediaAdapter mMusicListAdapter;
	private ArrayList<MusicInfoCls> mNonFilterData;
	private CloudProcessCls mCloudCls;
	private UtilCls mUtilCls;
	private ArrayList<MusicInfoCls> mMusicList;
	private Handler handler = new Handler();
	/**
	 * Type of list currently shown; loadData changes it before requesting, so that getMusicData
	 * discards late results for the old type.
	 */
	private int mType;
	private String mArtist;
	private boolean isFilterMode;
	/**
	 * Null until onServiceConnected runs, which happens asynchronously after bindService, so both
	 * setMusicList and addQueue check it first.
	 */
	private PlayerService mService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "+++ onCreate +++");
		
		super.onCreate(savedInstanceState);

		// Get Data from Bundle
		Bundle isData = getArguments();
		if (isData != null) {
			int type = isData.getInt("type", 0);
			String artist = isData.getString("artist");
			
			Log.d(TAG, "+++ MultiListFragment():mType, type : " + mType + ", " + type+" +++");
			
			// mMusicList is created only in initView, so on a fresh instance it is still null here
			// and nothing is cleared.
			if (mMusicList != null && mMusicList.size() > 0) {
				mMusicList.clear();
			}
			
			mType = type;
			mArtist = artist;
		}

		mCloudCls = new CloudProcessCls(getActivity());
		mUtilCls = new UtilCls(getActivity());

		// Bind Global Service
		Intent intent = new Intent(getActivity(), PlayerService.class);

		getActivity().bindService(intent, mSrvConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.d(TAG, "+++ onCreateView +++");
		
		rootView = (ViewGroup) inflater.inflate(R.layout.multi_list_fragment,
				container, false);		
		
		//set view
		initView(rootView);
		
		//Request Initial Data
		getMultiListData(mType);
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "+++ onDestroy +++");
		
		getActivity().unbindService(mSrvConn); // unbind service
		
		super.onDestroy();
	}

	public void loadData(int type) {
		
		Log.d(TAG, "+++ loadData:mType, type : " + mType + ", " + type+" +++");
		
		// Clearing in place keeps the same list object, which the new adapter then wraps while it
		// waits for results.
		if (mMusicList != null && mMusicList.size() > 0) {
			mMusicList.clear();
		}

		mMusicListAdapter = new MediaAdapter(getActivity(), mMusicList, type);
		mMusicListView.setAdapter(mMusicListAdapter);
		// The new type starts unfiltered; the next filter saves its own full list.
		isFilterMode = false;
		
		mType = type;
		
		//Request Initial Data
		getMultiListData(mType);
	}

	private void initView(ViewGroup root) {
		mMusicListView = (RecyclerView) root.findViewById(R.id.recycle_music_list);
		mMusicListView.setHasFixedSize(true);          
		LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mMusicListView.setLayoutManager(lm);
		
		mMusicList = new ArrayList<MusicInfoCls>();
	}
	
	//define search function in ranking list. It can search by song name and artist name.
	public int filterWithSearchTxt(String searchTxt) {
		// Returns -1 when the full list is not loaded yet, 0 when nothing matches, and 1 when the
		// matches replaced the shown list. Matching is whole-string and case-insensitive, so "dna"
		// matches a title "DNA" but not "DNA (Remix)".
		ArrayList<MusicInfoCls> filterData = new ArrayList<MusicInfoCls>();
		
		if(isFilterMode) { //If filter mode, you should use nonfilter data
			// Searches the saved full list, not the current matches, so each new search starts
			// from every item instead of narrowing the last result.
			for(MusicInfoCls list : mNonFilterData) {
				if(list.getTitle().equalsIgnoreCase(searchTxt) || list.getArtist().equalsIgnoreCase(searchTxt)) {
					filterData.add(list);
				}
			}
			
		} else {
			//first, check if songlist has mMusicList or not.
			if(mType == 0 && mMusicList.size() < 100) {// if a user didn't load data yet, return flag as "DATE NOT LOADED".
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						CharSequence text = getResources().getString(R.string.date_loading);
						int duration = Toast.LENGTH_SHORT;
						
						Toast toast = Toast.makeText(getActivity(), text, duration);
						toast.show();
					}
				});
										
				return -1;
			}
			
			for(MusicInfoCls list : mMusicList) {
				if(list.getTitle().equalsIgnoreCase(searchTxt) || list.getArtist().equalsIgnoreCase(searchTxt)) {
					filterData.add(list);
				}
			}
			
			// A shallow copy of the unfiltered list, taken even when nothing matches; the copy
			// shares its MusicInfoCls objects with mMusicList.
			mNonFilterData = (ArrayList<MusicInfoCls>) mMusicList.clone();
		}
		
		int resFlag = 0;	//Init Not exist data(other flag : 1(Exist Data))
		
		// With no match, the adapter, mMusicList and isFilterMode stay as they were, and the
		// caller decides how to report flag 0.
		if(filterData.size() > 0) {
			resFlag = 1;
			// Attach Adapter
			mMusicListAdapter = new MediaAdapter(getActivity(),
												filterData, 0);
			
			mMusicListView.setAdapter(mMusicListAdapter);
			mMusicList = filterData;	//swap ArrayList
			isFilterMode = true;	//start to filter mode
		} 

		return resFlag;
	}
	
	//This function return to original material data
	public void returnNormalMode() {
		// Expects an earlier filterWithSearchTxt call to have saved mNonFilterData; the full list
		// becomes mMusicList again, so later appends and service calls use it.
		mMusicListAdapter = new MediaAdapter(getActivity(),
				mNonFilterData, 0);
		
		mMusicListView.setAdapter(mMusicListAdapter);
		mMusicList = mNonFilterData;
		isFilterMode = false;
	}
	
	//false -> use normal search mode, true -> use filter search mode.
	public boolean isFilterMode() {
		return isFilterMode;
	}
	
	public String[] getSearchBaseData() {
		// Returns null, not an empty array, when nothing is loaded.
		String[] searchBaseList = null;
		
		if (mMusicList != null && mMusicList.size() > 0) {
			List<String> srcList = new ArrayList<String>();

			// Each item adds its title and then its artist, so three items give a six-string array
			// in that alternating order; duplicates are kept.
			for (MusicInfoCls list : mMusicList) {
				srcList.add(list.getTitle());
				srcList.add(list.getArtist());
			}

			searchBaseList = srcList.toArray(new String[srcList.size()]);// Convert type (list -> array)
		}
		
		return searchBaseList;
	}

	private String getCloudQueryURL(int type) {
		String ids = mCloudCls.getCloudQueryURL(type);
		return ids;
	}

	// request data to cloud
	private void getMultiListData(final int type) {
		// Posting defers the query to the handler's thread until the current callback returns,
		// instead of running it inside onCreateView or loadData.
		handler.post(new Runnable() {
			@Override
			public void run() {
				String query = getCloudQueryURL(type);
				mCloudCls.getData(query, type, 5);
			}
		});
	}

	public void getMusicData(ArrayList<MusicInfoCls> data, int type) {
		
		// Drops results for a type that is no longer shown, such as a late reply that arrives
		// after loadData switched lists.
		if(mType != type) {
			return;
		}
		
		// currentDataSize is captured before addAll so that it marks where the insertion starts:
		// with 20 items shown and 10 arriving, the adapter is told of 10 new rows from position
		// 20.
		int appendDataSize = data.size();
		int currentDataSize = mMusicList.size();
		
		if(appendDataSize == 0) return;
		
		int startPos = mMusicList.size();
		
		mMusicList.addAll(startPos, data);

		if (currentDataSize <= 0) { //if there is no normal data, attach a new adapter
			mMusicListAdapter = new MediaAdapter(getActivity(),
					mMusicList, 0); 
			
			mMusicListView.setAdapter(mMusicListAdapter);
			
		} else {	//if there are some data received from cloud, adapter does not need to reset
			mMusicListAdapter.notifyItemRangeInserted(currentDataSize, data.size());
		}
	}

	/**
	 * Receives the binding started in onCreate; the cast to PlayerService.LocalBinder works only
	 * because the service returns that binder within this process.
	 */
	ServiceConnection mSrvConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "+++ RemoteService disconnected +++");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "+++ RemoteService connected +++");

			PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
			mService = binder.getService();
		}
	};
	
	/** methods for player routine */
	//define set music list when song is touched.
	private void setMusicList() {
		if(mService != null) {
			// Hands over whatever mMusicList holds now, which is the filtered list while filter
			// mode is on.
			mService.ISetMusicList(mMusicList);
		}
	}
	
	//define add Queue function
	private void addQueue(int idx) {
		if(mService != null) {
			// idx indexes the current mMusicList, so it must come from the same list the adapter
			// is bound to.
			MusicInfoCls musicInfo = mMusicList.get(idx);
			boolean isPlayMode = ((MainActivity)getActivity()).isPlayMode();
			
			mService.addQueue(musicInfo, mMusicList, isPlayMode);
		}
	}
	
	/* methods to play music */
	private void showMenu(Drawable drawable, final String videoID, final String title, 
							final String artist, final String imgPath, final int idx) {

		// Makes a separate Drawable from the row background's constant state, so the popup does
		// not share the instance already attached to the row view.
		final Drawable newDrawable = drawable.getConstantState().newDrawable();
		final String thumbDefPath = mMusicList.get(idx).getThumbDefPath();
		final String thumbStdPath = mMusicList.get(idx).getThumbStdPath();
		
		final PopupMenuDlg popupMenu = new PopupMenuDlg(getActivity(), newDrawable, videoID,
				 		title, artist, thumbDefPath, thumbStdPath, 0);
		
		popupMenu.setCanceledOnTouchOutside(true);
		
		popupMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				int type = ((PopupMenuDlg) dialog).getType();
				
				Log.d(TAG, "+++ getType : " + type+" +++");
				switch (type) {
				case 1: // play video
					setMusicList();
					String curContainerTitle = ((MainActivity) getActivity()).getCurContainerTitle();
					
					((MainActivity)getActivity()).goYTPlayer(videoID, title, artist, imgPath, 
										Constants.MULTI_LIST_CALLER_ID, curContainerTitle, 4);
					break;
					
				case 3: // add to queue
					addQueue(idx);
					break;
				}
			}
		});
		
		popupMenu.show();
	}
	
	private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {		
		/**
		 * The same list object the fragment passed in, not a copy, so appends to mMusicList show
		 * up once the adapter is notified.
		 */
		private ArrayList<MusicInfoCls> musicList;
		private Context context;
		
		public MediaAdapter (Context context, ArrayList<MusicInfoCls> src, int type) {
			musicList = src;
			this.context = context;
		}
				
	    @Override
	    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {	    	
	        View itemLayoutView = LayoutInflater.from(parent.getContext())
	                .inflate(R.layout.new_list_item, parent, false);

	        return new ViewHolder(itemLayoutView);
	    }
	    
	    @Override
	    public void onBindViewHolder(final ViewHolder holder, final int position) {	 	    	
	    	// Starts a new thumbnail download on the thread-pool executor on every bind, including
	    	// each time a recycled holder is rebound while scrolling.
	    	new DownloadImageTask(context, holder.albumart,
					musicList.get(position)
							.getThumbDefPath())
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    	// Ranking comes from the adapter position, so position 0 shows 1 and the numbers
	    	// follow the current, possibly filtered, order.
	    	holder.ranking.setText(String.valueOf(position+1));
	    	holder.title.setText(musicList.get(position).getTitle());
	    	// Every row shows the R.string.idol_name text as the artist, whatever the item's own
	    	// artist field holds.
	    	holder.artist.setText(getString(R.string.idol_name));
	    	
	    	//Play Video or Audio
	    	holder.list_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both listeners use the position captured at bind time, which stays correct
					// because rows are only appended at the end or replaced along with the whole
					// adapter.
					setMusicList();
					String curContainerTitle = ((MainActivity) getActivity()).getCurContainerTitle();
					
					((MainActivity)getActivity()).goYTPlayer(musicList.get(position).getVideoID(), 
							musicList.get(position).getTitle(), musicList.get(position).getArtist(), 
							musicList.get(position).getThumbStdPath(), Constants.MULTI_LIST_CALLER_ID, 
							curContainerTitle, 4);
				}
			});
	    	
	    	//show popup menu
	    	holder.more_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu(holder.albumart.getBackground(), musicList.get(position).getVideoID(), 
							musicList.get(position).getTitle(), musicList.get(position).getArtist(), 
							musicList.get(position).getThumbStdPath(), position);
				}
			});
	    	
	    	// TextView scrolls a marquee ellipsize from the layout only while the view is
	    	// selected.
	    	holder.title.setSelected(true);
	    	// The tag combines the fragment's current mType with the position, for example "0@4"
	    	// for the fifth row of type 0.
	    	holder.list_item.setTag(mType + "@"+ position);
	    }

		@Override
		public int getItemCount() {
			return musicList.size();
		}	
		
		public class ViewHolder extends RecyclerView.ViewHolder {
			private LinearLayout list_item;
			private LinearLayout albumart;
			private TextView title;
			private TextView artist;
			private TextView ranking;
			private ImageView more_btn;
	    	
	        public ViewHolder(View itemLayoutView) {
	            super(itemLayoutView);

	            list_item = (LinearLayout) itemLayoutView.findViewById(R.id.layout_music_item);
	            albumart = (LinearLayout) itemLayoutView.findViewById(R.id.layout_albumart);
	            title = (TextView) itemLayoutView.findViewById(R.id.tv_title);
	            artist = (TextView) itemLayoutView.findViewById(R.id.tv_artist);
	            ranking = (TextView) itemLayoutView.findViewById(R.id.tv_ranking);
	            more_btn = (ImageView) itemLayoutView.findViewById(R.id.iv_more);
	        }
	    }
	}
}
