/*
 * Shows a content page, either the home page or a page chosen by a code passed in newInstance, as
 * a list with an optional banner carousel above it. The response is parsed by HomeParser. Its
 * items are appended to a list backed by a HomeAdapter; its banners feed a ViewPager that a Timer
 * steps through every intervalMillis. Banner stepping pauses while the user drags the banner,
 * stops in onStop, and restarts on onStart or a RestartBannerTimerEvent. After loading, an update
 * dialog or a one-time message dialog may be shown. The instance is retained, so the adapter,
 * items and banner adapter outlive view recreation.
 */
package com.talnovo.pmdb.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.MainActivity;
import com.talnovo.pmdb.adapter.HomeAdapter;
import com.talnovo.pmdb.adapter.TabPagerAdapter;
import com.talnovo.pmdb.event.HomeLoadedEvent;
import com.talnovo.pmdb.event.RestartBannerTimerEvent;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.CarouselItem;
import com.talnovo.pmdb.model.PagedItems;
import com.talnovo.pmdb.network.HomeAllRequest;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.network.SpPageRequest;
import com.talnovo.pmdb.parser.HomeParser;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.NotificationIntentHandler;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.SessionCache;
import com.wang.avi.AVLoadingIndicatorView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment
{
	private ViewPager bannerPager;
	private TabPagerAdapter bannerAdapter;
	private ViewGroup bannerContainer;
	/**
	 * scrollOffset sums the list's vertical scroll; bannerMaxOffset caps how far the banner slides
	 * up and is 0 when there is no banner.
	 */
	private int scrollOffset, bannerMaxOffset = 0;
	/**
	 * Set only when a drag stopped the timer, so the timer restarts after that drag settles and
	 * not on every other state change.
	 */
	private boolean pausedByDrag = false;
	private String code,title;
	public Boolean isHomePage = true;
	private AVLoadingIndicatorView loadingIndicator;
	/**
	 * Captured in onViewCreated and cast to MainActivity by the timer task to reach the UI thread.
	 */
	private Context context;

	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * Also owns the running TimerTask. A null timer field means no banner stepping is scheduled.
	 */
	private CarouselItem bannerData;
	private List<BaseItem> items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_home, container, false);
	}
	/**
	 * Loads the page named by code. The handling matches loadHomePage except that no
	 * HomeLoadedEvent is posted.
	 */
	private void loadPageByCode(){
		SpPageRequest pageRequest =
				new SpPageRequest(code, new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response)
					{
						if (getActivity() != null) {
                            HomeParser parser = new HomeParser();
                            PagedItems pagedItems = parser.parseHome(getActivity(),response);
							// Items are appended, not replaced, so each successful load adds to
							// the existing list.
							if (pagedItems.items != null)
								items.addAll(pagedItems.items);
							// The banner appears only when banners holds at least one video;
							// otherwise it stays hidden and does not move on scroll.
							if (pagedItems.banners != null && !pagedItems.banners.videos.isEmpty())
							{
								bannerData = pagedItems.banners;

								setupBanner();
								bannerContainer.setVisibility(View.VISIBLE);
							}
							else
							{
								bannerContainer.setVisibility(View.GONE);
								bannerMaxOffset = 0;
							}
							// The error listener can set the adapter to null, so it is checked
							// before notifying.
							if(adapter!=null)
								adapter.notifyDataSetChanged();


							loadingIndicator.setVisibility(View.GONE);
							// A newer version takes precedence: the message dialog is then neither
							// shown nor recorded as seen.
							if (pagedItems.latestVersionCode > AppUtils.getVersionCode(getActivity())) {
								UpdateDialog.newInstance(pagedItems.forceUpdate).show(getChildFragmentManager(), "DIALOG_FRAGMENT_GOTO_UPDATE");
							} else if (pagedItems.messageId != 0 && AppUtils.isNotBlank(pagedItems.message)) {
								// A messageId of 0 means there is no message.
								PreferenceStore store = new PreferenceStore(getActivity());
								// each message is shown only once
								if (!store.getSeenMessageIds().contains(pagedItems.messageId)) {
									MessageDialog.newInstance(pagedItems.message).show(getChildFragmentManager(), "DIALOG_FRAGMENT_MESSAGE");
									store.addSeenMessage(pagedItems.messageId);
								}
							}
							// No view when the user has already left this page for another before the answer came.
							if (getView() != null)
								registerForContextMenu(getView());

							if (SessionCache.trackingEnabled){
								loadTrackingUrl("http://anoons.ir");
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.d("Error:", error.toString());
						loadingIndicator.setVisibility(View.GONE);
						// A view made again later loads the page again.
						adapter = null;
						if (getView() != null)
							AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
					}
				});

		// Add the request to the RequestQueue.

		PhotoLoader.getInstance(getActivity()).addToRequestQueue(pageRequest);

	}
	private void setupBanner()
	{
		// Example: if the banner height and the dp24 dimension sum to 204px, the banner follows
		// the list up to 204px and then stays at y = -204.
		bannerMaxOffset = context.getResources().getDimensionPixelSize(R.dimen.home_banner_height) + context.getResources().getDimensionPixelSize(R.dimen.dp24);

		// The videos are reversed in place and paging starts at the last index, which is the
		// original first video. The backward-stepping timer then walks them in their original
		// order. A second call on the same bannerData would undo the reversal.
		Collections.reverse(bannerData.videos);
		bannerAdapter = new TabPagerAdapter(getChildFragmentManager(), bannerData.videos, bannerData.typeCode, bannerData.listName);
		bannerPager.setAdapter(bannerAdapter);
		bannerPager.setCurrentItem(bannerAdapter.getCount() - 1);
		startBannerTimer();

		// A new listener is added on every setupBanner call.
		bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// pause auto-scrolling while the user drags the banner
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					pausedByDrag = true;
					stopBannerTimer();
				} else if (pausedByDrag) {
					pausedByDrag = false;
					startBannerTimer();
				}
			}
		});
	}

	private void stopBannerTimer()
	{
		// The field is cleared after cancel so that startBannerTimer can schedule a fresh task.
		if (bannerData != null && bannerData.timer != null)
		{
			bannerData.timer.cancel();
			bannerData.timer = null;
		}
	}

	private void startBannerTimer()
	{
		// Does nothing while a task is already scheduled or before a banner has loaded. This is
		// why onStart before the first response starts nothing.
		if (bannerData != null && bannerData.timer == null && bannerAdapter != null)
		{
			bannerData.timer = new TimerTask()
			{

				@Override
				public void run()
				{
					// TimerTask.run executes on the Timer's own thread, so the page change is
					// posted to the UI thread.
					if (context != null)
						((MainActivity) context).runOnUiThread(new Runnable()
						{
							public void run()
							{
								// move to the previous page, wrapping around to the last one
								int currentItem = bannerPager.getCurrentItem();
								// From the first page it jumps without animation to the last.
								// Example: with 3 pages the order is 2, 1, 0, then back to 2.
								if (currentItem <= 0)
								{
									int last = bannerAdapter.getCount() - 1;
									bannerPager.setCurrentItem(last, false);
								}
								else
									bannerPager.setCurrentItem(--currentItem, true);
							}
						});
				}

			};

			(new Timer()).scheduleAtFixedRate(bannerData.timer, bannerData.intervalMillis, bannerData.intervalMillis);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the adapter non-null across configuration changes, which is
		// what lets onViewCreated skip reloading.
		setRetainInstance(true);

		code = getArguments().getString("CODE");
		title = getArguments().getString("TITLE");
		// newInstance always puts this flag. Without it, getBoolean would yield false.
		isHomePage = getArguments().getBoolean("IS_HOME_PAGE");
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		super.onViewCreated(v, savedInstanceState);

		context = getActivity();
		bannerPager = (ViewPager) v.findViewById(R.id.pager);
		bannerContainer = (ViewGroup) v.findViewById(R.id.pager_container);

		recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
		loadingIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.loadingIndicatorView);

		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(context);

		recyclerView.setLayoutManager(layoutManager);
		// When the launching intent is handled as a notification, the method returns early:
		// nothing is loaded and no adapter is attached to this view.
		if(isHomePage){
			Intent intent = getActivity().getIntent();
			if(new NotificationIntentHandler().handleNotificationIntent(intent,getActivity()))
				return;
		}

		// The banner stays hidden until a response with at least one banner video shows it.
		bannerContainer.setVisibility(View.GONE);
        	loadingIndicator.setVisibility(View.VISIBLE);

		// The adapter and items persist across view recreation. Only the first view, or the first
		// after a failed load, triggers a load; later views reattach the existing banner adapter.
		if (adapter == null)
		{
			items = new ArrayList<>();
			adapter = new HomeAdapter(items, context);

			if(isHomePage){
				loadHomePage();
			}else{
				loadPageByCode();
			}



		}
		else
		{
			loadingIndicator.setVisibility(View.GONE);
			// bannerAdapter exists only after a successful setupBanner, so a page without banners
			// keeps its container hidden.
			if (bannerAdapter != null)
			{
				bannerPager.setAdapter(bannerAdapter);
				bannerContainer.setVisibility(View.VISIBLE);
			}

		}
		recyclerView.setAdapter(adapter);
		// slide the banner up as the list scrolls
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				scrollOffset += dy;
				// Example: with bannerMaxOffset 204, a total scroll of 150 puts the banner at
				// -150, and 300 holds it at -204.
				if (scrollOffset < bannerMaxOffset)
					bannerContainer.setY(-scrollOffset);
				else
					bannerContainer.setY(-bannerMaxOffset);
			}
		});
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	/**
	 * Also sets the banner adapter again, so each banner page binds again (e.g. its ribbon after a
	 * login), on the page that was shown.
	 */
	@Override
	public void refresh()
	{
		super.refresh();
		// getView() is null between views, when the pager of a destroyed view must not be touched.
		if (bannerAdapter != null && getView() != null)
		{
			int shownItem = bannerPager.getCurrentItem();
			bannerPager.setAdapter(bannerAdapter);
			bannerPager.setCurrentItem(shownItem, false);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The fragment receives onEvent only between onStart and onStop.
		EventBus.getDefault().register(this);
		// This restarts stepping after onStop cancelled it. Before the first load it does nothing.
		startBannerTimer();
	}

	@Override
	public void onStop()
	{
		// Stops the banner timer that onStart() starts, so no page changes fire while the fragment is in
		// this state.
		stopBannerTimer();
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	private void loadHomePage() {
		HomeAllRequest homeRequest =
				new HomeAllRequest(new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response)
					{
						if (getActivity() != null) {
							HomeParser parser = new HomeParser();
							PagedItems pagedItems = parser.parseHome(getActivity(),response);
							if (pagedItems.items != null)
								items.addAll(pagedItems.items);
							if (pagedItems.banners != null && !pagedItems.banners.videos.isEmpty())
							{
								bannerData = pagedItems.banners;

								setupBanner();
								bannerContainer.setVisibility(View.VISIBLE);
							}
							else
							{
								bannerContainer.setVisibility(View.GONE);
								bannerMaxOffset = 0;
							}
							if(adapter!=null)
								adapter.notifyDataSetChanged();


							loadingIndicator.setVisibility(View.GONE);
							if (pagedItems.latestVersionCode > AppUtils.getVersionCode(getActivity())) {
								UpdateDialog.newInstance(pagedItems.forceUpdate).show(getChildFragmentManager(), "DIALOG_FRAGMENT_GOTO_UPDATE");
							} else if (pagedItems.messageId != 0 && AppUtils.isNotBlank(pagedItems.message)) {
								PreferenceStore store = new PreferenceStore(getActivity());
								// each message is shown only once
								if (!store.getSeenMessageIds().contains(pagedItems.messageId)) {
									MessageDialog.newInstance(pagedItems.message).show(getChildFragmentManager(), "DIALOG_FRAGMENT_MESSAGE");
									store.addSeenMessage(pagedItems.messageId);
								}
							}
							// Only the home-page load posts this event; page loads by code do not.
							EventBus.getDefault().post(new HomeLoadedEvent());
							// No view when the user has already left this page for another before the answer came.
							if (getView() != null)
								registerForContextMenu(getView());

							if (SessionCache.trackingEnabled){
								loadTrackingUrl("http://anoons.ir");
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.d("Error:", error.toString());
						loadingIndicator.setVisibility(View.GONE);
						// A view made again later loads the page again.
						adapter = null;
						if (getView() != null)
							AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
					}
				});

		// Add the request to the RequestQueue.

		PhotoLoader.getInstance(getActivity()).addToRequestQueue(homeRequest);
	}

	/**
	 * Stopping first forces a new schedule, so the next step is a full interval away even when a
	 * task was already running.
	 */
	public void onEvent(RestartBannerTimerEvent event)
	{
		stopBannerTimer();
		startBannerTimer();
	}

	/**
	 * A null code is left out of the arguments, so onCreate reads null for it. The home page does
	 * not use the code.
	 */
	public static HomeFragment newInstance(String code,String title,Boolean isHomePage) {
		Bundle args = new Bundle();
		if(code!=null)
			args.putString("CODE", code);
		args.putString("TITLE", title);
		args.putBoolean("IS_HOME_PAGE", isHomePage);
		HomeFragment fragment = new HomeFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
