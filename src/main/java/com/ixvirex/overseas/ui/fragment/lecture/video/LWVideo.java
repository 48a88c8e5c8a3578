/*
 * Fetches a list of videos from a server and shows them in a list. onCreate injects the views,
 * then getVideo runs the request on a background thread and passes the raw reply string to
 * handler, which runs on the activity's thread. The handler parses the reply into LWVideoEntity
 * objects in list and attaches a VideoListAdapter, which draws each row's image, title and add
 * time. Tapping the return image closes the screen.
 */
package com.ixvirex.overseas.ui.fragment.lecture.video;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvirex.overseas.R;
import com.ixvirex.overseas.entity.LWVideoEntity;
import com.ixvirex.overseas.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LWVideo extends Activity 
{
	
	@ViewInject(R.id.lw_video_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.lw_video_lv)
	private ListView lv_law; 
	
	/**
	 * Filled only by handler and passed by reference to the adapter; each successful reply appends
	 * to it without clearing it first.
	 */
	private List<LWVideoEntity> list = new ArrayList<LWVideoEntity>();
	
	/**
	 * This Handler is created with no Looper argument while the activity is being constructed, so
	 * it is bound to that thread's looper and handleMessage may touch views. The worker thread in
	 * getVideo only sends it the reply.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			String s = msg.obj.toString().trim();
			Log.e("aa",s);
			// A reply of "-1" is treated as a network failure and only raises a toast.
			if(s.equals("-1"))
			{
				Toast.makeText(LWVideo.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else
			{
				JSONObject o;
				try 
				{
					o = new JSONObject(s);
					String info = o.getString("info");
					// Status 0 means success. Any other status shows info as a toast, except one
					// specific info text, which is ignored silently.
					int status = o.getInt("status");
					switch (status) 
					{
					case 0:
						// "data" holds a JSON object encoded as a string, so it is parsed a second
						// time before "video_list" is read.
						String json = o.getString("data");
						JSONObject object = new JSONObject(json);
						JSONArray arr = object.getJSONArray("video_list");
						for(int i =0; i < arr.length() ; i++)
						{
							LWVideoEntity entity = new LWVideoEntity();
							// Each item must have all eight keys. A missing key throws
							// JSONException, which ends the loop before any adapter is set;
							// entries added before it stay in list.
							JSONObject temp = (JSONObject) arr.get(i);
							entity.setCategory_name(temp.getString("category_name"));
							entity.setTitle(temp.getString("title"));
							entity.setImage(temp.getString("image"));
							entity.setAbstracts(temp.getString("abstract"));
							entity.setLast_update_time(temp.getString("last_update_time"));
							entity.setAdd_time(temp.getString("add_time"));
							entity.setVideo(temp.getString("video"));
							entity.setVideo_id(temp.getString("video_id"));
							list.add(entity);
						}
						lv_law.setAdapter(new VideoListAdapter(list));
						break;

					default:
						if(!info.equals("令牌过期"))
						{
							Toast.makeText(LWVideo.this, info, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lwvideo);
		ViewUtils.inject(this);
		// getVideo returns at once, and rows appear only after the handler gets the reply.
		getVideo();
		imgv_return.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
	}

	private void getVideo() 
	{
		// The GET blocks, so it runs off the UI thread; whatever string it returns goes to handler
		// as msg.obj.
		new Thread()
		{

			@Override
			public void run() {
				String s = HttpUtils.getStringFromServerByGet("http://api.overseas-app.example/api/Video/video_list");
				Message m = new Message();
				m.obj = s;
				handler.sendMessage(m);
			}
			
		}.start();
	}
	
	/**
	 * Binds each LWVideoEntity in the given list to one row of learnlaw_video_lv_item.
	 */
	public class VideoListAdapter extends BaseAdapter
	{

		private List<LWVideoEntity> entity;

		public VideoListAdapter(List<LWVideoEntity> entity)
		{
			this.entity = entity;
		}
		
		@Override
		public int getCount() 
		{
			return entity==null ? 0 : entity.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder vh;
			// Rows are recycled. A new row is inflated, with its views cached in a ViewHolder tag,
			// only when convertView is null; otherwise the cached holder is reused.
			if(convertView == null)
			{
				vh = new ViewHolder();
				convertView = View.inflate(LWVideo.this, R.layout.learnlaw_video_lv_item, null);
				vh.imgv = (ImageView) convertView.findViewById(R.id.video_lv_item_imgv);
				vh.tv_title = (TextView) convertView.findViewById(R.id.video_lv_item_tv_title);
				vh.tv_time = (TextView) convertView.findViewById(R.id.video_lv_item_tv_time);
				convertView.setTag(vh);
			}else
			{
				vh = (ViewHolder) convertView.getTag();
			}
			
			// The loading drawable shows in the row's image view until the bitmap at the entity's
			// image URL has loaded.
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadingDrawable(getResources().getDrawable(R.drawable.video_lv_item_imgv_back));
			BitmapUtils bitmapUtils = new BitmapUtils(LWVideo.this);
			bitmapUtils.configDefaultDisplayConfig(config);
			bitmapUtils.display(vh.imgv, entity.get(position).getImage());
			
			vh.tv_title.setText(entity.get(position).getTitle());
			vh.tv_time.setText(entity.get(position).getAdd_time());
			return convertView;
		}

		class ViewHolder
		{
			ImageView imgv;
			TextView tv_title;
			TextView tv_time;
		}
		
	}
	
}
