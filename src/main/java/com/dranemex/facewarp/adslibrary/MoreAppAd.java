/*
 * Shows a grid of other apps, read from a JSON reply, that are not yet installed on the device,
 * and opens each app's store page when it is tapped. requestandload fetches the list over HTTP on
 * a background task, stores the raw reply in Ads_init and then starts FillGridAsyncTask. load
 * skips the fetch and rebuilds from whatever reply Ads_init already holds. FillGridAsyncTask fills
 * three parallel lists (icon URL, title, package), and ImageAdapter and StoreLinkClickListener
 * both index into them by grid position.
 */
package com.dranemex.facewarp.adslibrary;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dranemex.facewarp.R;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppAd extends RelativeLayout{
	Context context;
	GridView gridView;
	/**
	 * Static, so every instance shares it and each new instance replaces it with its own loaded
	 * animation.
	 */
	public static Animation scale_anim;
	public static TextView otherapps;
	LinearLayout ll;
	ArrayList<String> app_names;
	ArrayList<String> package_names;
	ArrayList<String> app_icons;
	String package_name=null;
	/**
	 * Static font settings applied to every grid label in any instance; null ttf keeps the
	 * layout's own font.
	 */
	static Typeface ttf=null;
	static int textstyle = 0;
		
	public MoreAppAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public MoreAppAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MoreAppAd(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Called by all three constructors; the container starts invisible and is shown only once the
	 * list has at least one app.
	 */
	private void init() {
		inflate(getContext(), R.layout.moreapp_ad_layout, this);
		ll =(LinearLayout)findViewById(R.id.ll);
		gridView = (GridView) findViewById(R.id.gridView);
		otherapps = (TextView) findViewById(R.id.otherapps);

		scale_anim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_anim);
		app_icons = new ArrayList<String>();
		app_names = new ArrayList<String>();
		package_names = new ArrayList<String>();
		ll.setVisibility(View.INVISIBLE);
		gridView.setOnItemClickListener(new StoreLinkClickListener());
	}

	
	public static void settypeface(Typeface tf,int style)
	{
		ttf=tf;
		textstyle = style;
	}
	/**
	 * Assumes at least one instance has been built, since scale_anim is only set in init.
	 */
	public static void anim_start() {		
		scale_anim.start();
	}

	public void load(){		
		new FillGridAsyncTask().execute();
	}
	/**
	 * The argument is passed to the task but its doInBackground never reads params.
	 */
	public void requestandload(String packagename){		
		new MoreAppsAsyncTask().execute(packagename);
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
	 * is the "not installed" signal.
	 */
	private boolean isPackageInstalled(String packagename) {
		try {
			context.getPackageManager().getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * The lists are never cleared, so each run appends to whatever earlier runs added.
	 */
	class FillGridAsyncTask extends AsyncTask<String, String, Void> {
		JSONObject server_response=null;		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// with no stored answer, server_response stays null and the task cancels itself
			if (!Ads_init.isMoreAppsLoaded()) {
				return;
			}
			try {
				// Parsing runs here on the UI thread; a malformed reply leaves server_response
				// null, so the task then cancels itself.
				server_response = new JSONObject(Ads_init.getMoreapps_response());
				Log.d("MoreAppAd", server_response.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			if(server_response!=null)
			{
				try{
					// Expects a reply shaped like
					// {"data":{"applist":[{"package","imgpath","title"},...]}}.
					JSONObject jsonObj = server_response.getJSONObject("data");
					JSONArray jsonArraySpecialAppList = jsonObj.getJSONArray("applist");
					for(int i=0;i<jsonArraySpecialAppList.length();i++){
						JSONObject obj = jsonArraySpecialAppList.getJSONObject(i);
						// only list apps that are not installed yet
						if(isPackageInstalled(obj.getString("package")) == false)
						{
							app_icons.add(obj.getString("imgpath"));
							app_names.add(obj.getString("title"));
							package_names.add(obj.getString("package"));
						}
					}
					
				}catch(JSONException e){
					e.printStackTrace();
				}			
			}
			else
			{
				// A cancelled AsyncTask skips onPostExecute, so the container stays in its current
				// visibility.
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(app_icons.size() >0){
				
				// The adapter keeps references to the same lists rather than copies, so positions
				// line up with package_names in the click listener.
				gridView.setAdapter(new ImageAdapter(getContext(),app_icons,app_names));
				ll.setVisibility(View.VISIBLE);
			}
			else{
				ll.setVisibility(View.INVISIBLE);
			}
		}
	}

	class MoreAppsAsyncTask extends AsyncTask<String, String, Void> {

		String response = null;
		@Override
		protected Void doInBackground(String... params) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet("http://ads.example/api/appmarketing.php");
				httpGet.addHeader("application-type", "REST");
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// For any status other than 200, or any exception, response stays null.
				if(statusCode==200)
				{
					HttpEntity httpEntity = httpResponse.getEntity();
					response=EntityUtils.toString(httpEntity);
					Log.i("MoreApps response", response);
				}
				else
				{
					Log.i("MoreApps response", "Failed to get More Apps response");
				}
				httpClient.getConnectionManager().shutdown();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The reply is stored even when null, and the grid is rebuilt right after, so a failed
			// fetch leads to a cancelled fill.
			Ads_init.setMoreapps_response(response);
			new FillGridAsyncTask().execute();
		}
	}


	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<String> icons=new ArrayList<String>();
		ArrayList<String> names=new ArrayList<String>();

		public ImageAdapter(Context c,ArrayList<String> iconarray,ArrayList<String> name) {
			mContext = c;
			icons = iconarray;
			names = name;
		}

		public int getCount() {
			// The count comes from names; icons must be at least as long, which holds because both
			// lists are filled together.
			return names.size();
		}

		public Object getItem(int position) {
			return names.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		// builds the grid item showing the app's name and icon
		public View getView(int position, View convertView, ViewGroup parent) {
			View grid;
			// Reuses recycled item views and inflates only when none is offered.
			if (convertView == null) {				
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				grid =inflater.inflate(R.layout.moreapp_ad_item, null);
			} else {
				grid = convertView;
			}
			TextView textView = ((TextView) grid.findViewById(R.id.app_name));
			if(ttf != null){
				textView.setTypeface(ttf, textstyle);
			}
				textView.setText(names.get(position));


				ImageView imageView = (ImageView)grid.findViewById(R.id.app_icon);
				// Every icon shares the one static scale animation.
				imageView.setAnimation(scale_anim);
				imageView.startAnimation(scale_anim);
				
				// Twelve frames at 60 ms each make a 720 ms loading loop, used as Glide's
				// placeholder until the icon at icons[position] arrives.
				AnimationDrawable newAnim = new AnimationDrawable();  
				newAnim.addFrame(getResources().getDrawable(R.drawable.adloading1), 60);
				newAnim.addFrame(getResources().getDrawable(R.drawable.adloading2), 60);
				newAnim.addFrame(getResources().getDrawable(R.drawable.adloading3), 60);
				newAnim.addFrame(getResources().getDrawable(R.drawable.adloading4), 60);
				newAnim.addFrame(getResources().getDrawable(R.drawable.adloading5), 60);
				newAnim.addFrame(getResources().getDrawable(R.drawable.adloading6), 60);
				newAnim.addFrame(getResources().getDrawable(R.drawable.adloading7), 60);
				newAnim.addFrame(getResources().getDrawable(R.drawable.adloading8), 60);
				newAnim.addFrame(getResources().getDrawable(R.drawable.adloading9), 60);
				newAnim.addFrame(getResources().getDrawable(R.drawable.adloading10), 60);
				newAnim.addFrame(getResources().getDrawable(R.drawable.adloading11), 60);
				newAnim.addFrame(getResources().getDrawable(R.drawable.adloading12), 60);
				newAnim.start();
				newAnim.setOneShot(false); 

				Glide.with(mContext).load(icons.get(position)).placeholder(newAnim).into(imageView);
				return grid;
			}
		}

		class StoreLinkClickListener implements AdapterView.OnItemClickListener
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions match package_names because the adapter shows the same parallel lists.
				if(package_names.size()>0)
				{
					package_name = package_names.get(position);
				}
				// package_name is a field, so it keeps the last tapped package; the developer page
				// opens only when the list is empty and nothing was tapped before.
				if(package_name==null){
					try
					{
						Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Sample Studio"));
						getContext().startActivity(viewIntent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					try
					{
						Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id="+package_name));
						getContext().startActivity(viewIntent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}
