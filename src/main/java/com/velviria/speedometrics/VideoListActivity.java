/*
 * Shows the videos in Speedometrics/videos on external storage as a grid, where each cell has a
 * thumbnail, the file's modified date and its duration, and opens VideoPlayActivity for a tapped
 * file. LongOperation loads the database's video entries and the folder listing on a worker
 * thread. Back on the main thread, it attaches the adapter and click listener and dismisses the
 * progress dialog. A tapped file is matched to a database entry by its video path, and that
 * entry's settings go into the play Intent. file, data and adapter are set only in the background
 * step and then read by the grid and the listener.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.speedometrics.database.DBHelper;
import com.velviria.speedometrics.info.TripInfo;
import com.velviria.utils.Date;
import com.velviria.utils.Font;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideoListActivity extends Activity 
{

	private GridView videolist;
	/**
	 * A grid position is an index into this array; the adapter and the click listener both rely on
	 * that.
	 */
	private File[] file;
	private Cursor videoCursor;
	private int videoColumnIndex;
	private String thumbPath;
	/**
	 * Holds only the most recently built thumbnail, which onPause recycles.
	 */
	private Bitmap bitmapnew;
	private int count;
	private DBHelper dbhelper;
	private ArrayList<TripInfo> data;
	private TextView warningtext,videoheader;
	private ProgressDialog pd;
	private AlphaAnimation anim;
	private VideoListAdapter adapter;
	private boolean flag;
	private Button btnback;




	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but still before setContentView, as requestWindowFeature
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_videolist);

		videolist = (GridView) findViewById(R.id.PhoneVideoList);
		warningtext = (TextView) findViewById(R.id.video_warn_text);
		pd = new ProgressDialog(this);
		videoheader = (TextView) findViewById(R.id.videolist_header);
		btnback = (Button)findViewById(R.id.videolist_back);
		videoheader.setTypeface(Typeface.createFromAsset(getAssets(), Font.fontpath[3]));
		new LongOperation().execute("");	
		btnback.setOnClickListener(onclick);


	}

	private void initialization()
	{
		System.gc();
		data = new ArrayList<TripInfo>();
		dbhelper = new DBHelper(this);
		data.addAll(dbhelper.getVideoEntry());
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Speedometrics/videos";
	    Log.d("Files", "Path: " + path);
	     // If the folder is missing, file stays null, and onPostExecute then shows the warning
	     // text.
	     File f = new File(path);
	     if(f.exists())
	     file = f.listFiles();
		 
	}



	private OnItemClickListener videogridlistener = new OnItemClickListener() 
	{
		public void onItemClick(AdapterView parent, View v, int position,long id) 
		{
			String filename =  file[position].getAbsolutePath();
			Log.i("FileName: ", filename);
			// getArrayIndex returns " " when no entry matches; that passes the length check, so
			// parseInt throws NumberFormatException and the user sees the "Can't play video" toast
			// instead.
			if(getArrayIndex(filename).length()>0 && getArrayIndex(filename)!=null)
			{
				try
				{
					int u = Integer.parseInt(getArrayIndex(filename));
					Intent intent = new Intent(VideoListActivity.this,VideoPlayActivity.class);
					intent.putExtra("video_path", filename);
					intent.putExtra("file_path", data.get(u).getFilePath());
					intent.putExtra("date", data.get(u).getDate());
					intent.putExtra("date_visibility", data.get(u).getDateVisibility());
					intent.putExtra("time", data.get(u).getTimeVisibility());
					intent.putExtra("map", data.get(u).getMapVisibility());
					intent.putExtra("atitude", data.get(u).getAtitudeVisibility());
					intent.putExtra("speedunit", data.get(u).getSpeedUnit());
					System.out.println(""+data.get(u).getOrientation());
					intent.putExtra("orientation", data.get(u).getOrientation());
					startActivity(intent);
				} 
				catch (NumberFormatException e)
				{
					Toast.makeText(VideoListActivity.this, "Can't play video", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so
	 * views are touched only in the first and last steps.
	 */
	public class LongOperation extends AsyncTask<String, Integer, Void> 
	{
		protected void onPreExecute() 
		{ 
			super.onPreExecute();
			pd.setMessage("loading...");
			pd.show();

		}

		@Override
		protected Void doInBackground(String... params)
		{
			
			initialization();
			
			if(file!=null && file.length>0)
			{
				// The adapter is created only when there are files; otherwise it stays null, and
				// setAdapter(null) leaves the grid empty.
				adapter = new VideoListAdapter(VideoListActivity.this);
			}
			return null;
		}
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(file==null || file.length==0)
			{
				warningtext.setVisibility(View.VISIBLE);
			}
			videolist.setAdapter(adapter);
			videolist.setOnItemClickListener(videogridlistener);
			pd.dismiss();
			flag=false;

		}

	}

	OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v)
		{
			Intent in = new Intent(VideoListActivity.this,VideomodeSelectActivity.class);
			startActivity(in);
			overridePendingTransition(0, 0);
			VideoListActivity.this.finish();
		}
	};



	@Override
	protected void onPause() 
	{
		super.onPause();
		if (bitmapnew != null) 
		{
			bitmapnew.recycle();
			bitmapnew = null;
		}
		// Finishing in onPause means that leaving this screen for any reason, including opening
		// VideoPlayActivity, ends it, and a return rebuilds the list from scratch.
		finish();
	}

	public class VideoListAdapter extends BaseAdapter
	{

		private Context vContext;
		int layoutResourceId;

		public VideoListAdapter(Context c) 
		{
			vContext = c;
			notifyDataSetChanged();
		}

		public int getCount() 
		{
			// Reads file.length directly; this is only reached through an adapter, which exists
			// only when file is non-null.
			return file.length;
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Inflates a new row on every call and ignores convertView. It also extracts the thumbnail
		 * and reads the metadata on the calling thread.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(vContext);
			View listItemRow = inflater.inflate(R.layout.griditem, parent, false);

			TextView txtTitle = (TextView)listItemRow.findViewById(R.id.txtTitle);
			TextView txtSize = (TextView)listItemRow.findViewById(R.id.txtSize);
			ImageView thumbImage = (ImageView)listItemRow.findViewById(R.id.imgIcon);

			txtTitle.setText(Date.getdateindateformatTwo(file[position].lastModified()));

			thumbPath = file[position].getAbsolutePath();
			Log.i("ThumbPath: ", thumbPath);
			// Returns null when no frame can be extracted, and the no_image drawable is used
			// instead.
			bitmapnew = ThumbnailUtils.createVideoThumbnail(thumbPath,MediaStore.Video.Thumbnails.MINI_KIND);
			if(bitmapnew==null)
			{
				bitmapnew =  BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
			}
			int px = (int) getResources().getDimension(R.dimen.gallery_view_height);
			// The thumbnail is scaled to a square whose side is the gallery_view_height dimension.
			bitmapnew = Bitmap.createScaledBitmap(bitmapnew, px, px, true);
			thumbImage.setImageBitmap(bitmapnew);

			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(thumbPath);
				String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// Example: a duration of 3725000 ms gives 3725 s, so hours 1, minutes (3725 −
				// 3600) / 60 = 1 and seconds 5, shown as " 01:01:05"; hours are not wrapped at 24.
				long duration = Long.parseLong(time) / 1000;

				long hours = duration / 3600;
				long minutes = (duration - hours * 3600) / 60;
				long seconds = duration - (hours * 3600 + minutes * 60);

				txtSize.setText(" "+String.format("%02d",hours)+":"+String.format("%02d",minutes)+":"+String.format("%02d",seconds));
			} catch (RuntimeException e) {
				// A damaged or cut-off file can't be read or has no duration: its row shows none.
				txtSize.setText("");
			} finally {
				try {
					// The retriever is released whether or not reading succeeded.
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			flag=true;
			return listItemRow;
		}
	}
	public void onBackPressed()
	{
		super.onBackPressed();
		Intent in = new Intent(VideoListActivity.this,VideomodeSelectActivity.class);
		startActivity(in);
		overridePendingTransition(0, 0);
		finish();
	}
	public String getArrayIndex(String path)
	{
		// " " is the not-found marker that the click listener relies on to skip invalid indexes.
		String pos=" ";
		if(data.size()>0)
		{
			for(int f=0;f<data.size();f++)
			{
				// The comparison ignores case, and when several entries share a path the last
				// matching index is the one returned.
				if(data.get(f).getVideoPath().equalsIgnoreCase(path))
				{
					pos = String.valueOf(f);
				}
			}
		}
		return pos;

	}


}
