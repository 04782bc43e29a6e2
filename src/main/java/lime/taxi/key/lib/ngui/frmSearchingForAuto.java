/*
 * Waiting screen shown while an order looks for a car: a locked map centred on the pickup point
 * with car markers, a pulsing ring and alternating hint text. One Handler drives the timed
 * zoom-out and text rotation, and onDestroy cancels both along with the failure receiver.
 * Order-creation failure is caught from a local "CreatingOrderFailed" broadcast and on each resume
 * by reading app state; the error dialog reports back through creatingOrderOnServerError.
 * Cancelling from the menu or back button asks for confirmation, runs CancelOrderTask, and either
 * task outcome ends with newOrder on the app state.
 */
package lime.taxi.key.lib.ngui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.Toast;

import java.util.List;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.ngui.map.LimeItemizedOverlay;
import lime.taxi.key.lib.ngui.map.LimeMapView;
import lime.taxi.key.lib.service.asynctask.CancelOrderTask;
import lime.taxi.key.lib.webAPIv1.AutoOnMap;
import lime.taxi.key.lib.webAPIv1.ParamRespOrderInfo;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;

public class frmSearchingForAuto extends AbstractDisplayOrderChangedAwareFragment
{
	private LimeMapView map;
	private RelativeLayout flMain;
	private List<Overlay> overlays;
	
	LimeItemizedOverlay overlayItemAuto;

	/**
	 * Registered in onCreateView and unregistered in onDestroy; it re-checks the failure flag in
	 * app state rather than reading the intent.
	 */
	private BroadcastReceiver mFailedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			checkCreatingOrderFailed();
		}
	};

	static final String CREATINGFLAG="creatingflag";
	
	/**
	 * With INITIAL_ZOOM 18 and ZOOM_STEPS 2 the map zooms out at 20 s and 40 s, ending at level
	 * 16.
	 */
	static final int ZOOM_STEPS=2;
	static final int INITIAL_ZOOM=18;
	static final int TIME_TO_CHANGE_ZOOM_MILSECONDS=20000;
	
	static final int TIME_TO_CHANGE_TEXT_MILSECONDS=8000;
	
	
	/**
	 * A single Handler carries every timer, so removeCallbacksAndMessages(null) in onDestroy stops
	 * them all at once.
	 */
	private Handler handler=new Handler();
	
	private TextSwitcher textSwitcher;
	/**
	 * 0 means the next tick shows the searching message, 1 means it shows the sound-signal
	 * message.
	 */
	private int currentTextType=0;
	
	/**
	 * Zoom level counted here rather than read from the map; scheduleTimerZoom compares it with
	 * INITIAL_ZOOM.
	 */
	private int currentZoom=INITIAL_ZOOM;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View res = inflater.inflate(R.layout.frmsearching, container, false);
		// A full-size ring image added to flMain runs a looping wave animation; ivMan is brought
		// to the front so it stays above it.
		final ImageView iv=new ImageView(getActivity());
		iv.setImageDrawable(getResources().getDrawable(R.drawable.ring));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		flMain= (RelativeLayout)res.findViewById(R.id.flMain);
		flMain.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final ImageView ivMan=(ImageView)res.findViewById(R.id.ivCurrent);
		
		ivMan.bringToFront();
		map = (LimeMapView) res.findViewById(R.id.map);
		// Zoom buttons, multitouch and motion are all turned off, so the user cannot move the map
		// away from the pickup point.
		map.setBuiltInZoomControls(false);
		map.setMultiTouchControls(false);
		map.setMotionEnabled(false);	
		ResourceProxy mResourceProxy = new DefaultResourceProxyImpl(
				getActivity().getApplicationContext());
		
		overlays = map.getOverlays();
		
		overlayItemAuto = new LimeItemizedOverlay( getResources().getDrawable(R.drawable.map_taxi), map, mResourceProxy);		
		overlays.add(overlayItemAuto);
		
		localBroadcastManager.registerReceiver(mFailedReceiver,	new IntentFilter("CreatingOrderFailed"));
		
		// Posting defers this until the map is laid out. Without pickup coordinates the map is
		// neither centred nor zoomed, and the zoom timer never starts.
		map.post(new Runnable()
		{
			@Override
			public void run()
			{
				ParamRespOrderInfo order=getSession().getAppState().getDisplayDataIfCorrectState();
				if (order!=null&&order.getFromCoord()!=null)
				{
				    map.getController().setZoom(currentZoom); 
				
					GeoPoint pt=new GeoPoint(order.getFromCoord().getLat(),order.getFromCoord().getLon());
					map.getController().setCenter(pt);
					
					scheduleTimerZoom(TIME_TO_CHANGE_ZOOM_MILSECONDS);
				}
			}
		});
		// Markers are filled at creation, again in onStart and on every display-data change.
		updateDisplayData();	
		
		 Animation wave_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.wave_anim_inf);
		 iv.startAnimation(wave_anim);
		 
		textSwitcher=(TextSwitcher)res.findViewById(R.id.textSwitcher);
	     textSwitcher.setInAnimation(getActivity(), android.R.anim.slide_in_left);
	     textSwitcher.setOutAnimation(getActivity(), android.R.anim.slide_out_right);
	     
	     // A 1 ms delay shows the first hint almost immediately, then the text changes every 8 s.
	     scheduleTimerChangeText(1);
		 
		 
		return res;
	}
	/**
	 * Each tick zooms out one step while fewer than ZOOM_STEPS steps are taken: 18→17 (diff 0),
	 * 17→16 (diff 1), then diff 2 stops the chain.
	 */
	protected void scheduleTimerZoom(int delay)
	{
		handler.postDelayed(new Runnable()
		{			
			@Override
			public void run()
			{
				if (frmSearchingForAuto.this!=null&&getActivity()!=null)
				{
					//Забегаем на 2 шага включая начальный зум.
					if((INITIAL_ZOOM-currentZoom)<ZOOM_STEPS)
					{
						currentZoom--;
						map.getController().zoomOut();	
						scheduleTimerZoom(TIME_TO_CHANGE_ZOOM_MILSECONDS);
					}
				}
			}
		}, delay);
	}
	
	/**
	 * Alternates the two hints: starting at 0 it shows the searching text and sets 1; eight
	 * seconds later it shows the sound-signal text and sets 0.
	 */
	protected void scheduleTimerChangeText(int delay)
	{
		handler.postDelayed(new Runnable()
		{			
			@Override
			public void run()
			{
				if (frmSearchingForAuto.this!=null&&getActivity()!=null)
				{
					switch (currentTextType)
					{
					case 1:
						textSwitcher.setText("Когда мы найдем автомобиль, мы известим вас звуковым сигналом");
						currentTextType=0;
						break;
					default:
						textSwitcher.setText("Идет поиск автомобиля. Вы можете свернуть приложение, поиск будет продолжен");
						currentTextType=1;
					}					
					scheduleTimerChangeText(TIME_TO_CHANGE_TEXT_MILSECONDS);
				}
			}
		}, delay);
	}
	
	/**
	 * Every 3000 ms adds another ring running the one-shot wave animation; when it ends, the
	 * ring's removal from flMain is posted to the handler rather than done inside the animation
	 * callback.
	 */
	protected void scheduleTimerImage(int delay)
	{
		handler.postDelayed(new Runnable()
		{			
			@Override
			public void run()
			{
				if (frmSearchingForAuto.this!=null&&getActivity()!=null)
				{
					final ImageView iv=new ImageView(getActivity());
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ring));
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
					
					flMain.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);						
					
					Animation wave_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.wave_anim);
					iv.startAnimation(wave_anim);
					
					wave_anim.setAnimationListener(new Animation.AnimationListener()
					{							
						@Override
						public void onAnimationStart(Animation animation){}							
						@Override
						public void onAnimationRepeat(Animation animation){}							
						@Override
						public void onAnimationEnd(Animation animation)
						{
							handler.post(new Runnable()
							{									
								@Override
								public void run()
								{										
									iv.setAlpha(0);
									flMain.removeView(iv);										
								}
							});
						}
					});
					
					scheduleTimerImage(3000);
				}
			}
		}, delay);
	}
	
	

	@Override
	public String getTitle()
	{
		return "Поиск";
	}

	@Override
	public void onStart()
	{
		super.onStart();
		updateDisplayData();
	}

	/**
	 * When the order has a car list, removePoint is called once and then one "Авто" point is added
	 * per car. A null order or null list leaves the markers unchanged.
	 */
	private void updateDisplayData()
	{
		ParamRespOrderInfo order=getSession().getAppState().getDisplayDataIfCorrectState();
		
		if(order!=null&&order.getAutoOnMap()!=null)
		{
			overlayItemAuto.removePoint();
			for (AutoOnMap am: order.getAutoOnMap())
			{
				overlayItemAuto.addPoint(new GeoPoint(am.getCoord().getLat(),am.getCoord().getLon()), "Авто", null);
			}
			map.invalidate();
		}	
	}

	

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(mFailedReceiver);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Checking on resume as well as on broadcast reports a failure flag that was already set
		// in app state before the screen returned.
		checkCreatingOrderFailed();
	}

	/**
	 * Falls back to the generic connection-error text when no failure message is stored; both
	 * cancel and close report the error back to app state.
	 */
	private void checkCreatingOrderFailed()
	{
		if (getSession().getAppState().ORDERCREATINGONSERVER.isCreatingFailed())
		{
			String msg = getSession().getAppState().ORDERCREATINGONSERVER.getFailedMessage();
			if (msg==null)
				 msg= getResources().getString(R.string.app_connerror_desc);

			new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.app_connerror_title)
					.setMessage(msg)
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							getSession().getAppState().creatingOrderOnServerError();
						}
					})
					.setNegativeButton(R.string.app_close, new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							getSession().getAppState().creatingOrderOnServerError();
						}
					}).show();
		}
	}
	
	/**
	 * "Yes" cancels the order; "No" has a null listener and only dismisses the dialog.
	 */
	public void askCancel()
	{
		new AlertDialog.Builder(getActivity())
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.cancel_confirm)
		.setMessage(R.string.cancel_confirmcancel)
		.setPositiveButton(R.string.app_yes, new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int whichButton)
		    {
		    	// Cancels the order by the refId of the current display data. A state change may
		    	// have replaced this screen while the dialog was open, so no fragment resources.
		    	getAsyncTaskManager().setupTask(new CancelOrderTask(ClientApplication.getInstance().getResources(), getSession().getAppState().getDisplayDataIfCorrectState().getRefId()));
		    }
		})
		.setNegativeButton(R.string.app_no, null).show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_searching, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns false for other items so other menu handlers can still process them.
		if (item.getItemId() == R.id.menu_ordercancel)
		{
			askCancel();
			return true;
		} else
			return false;
	}

	@Override
	protected void onDisplayDataChanged(ParamRespOrderInfo displayOrderData)
	{
		updateDisplayData();
	}
	
	/**
	 * Reacts only to CancelOrderTask. Success shows a toast and starts a new order; on failure the
	 * new order is started once the error dialog is closed or cancelled.
	 */
	@Override
	protected void onTaskComplete(String taskClassName, boolean result, String resultMsg)
	{
		if (result)
		{
			if (CancelOrderTask.class.getSimpleName().equals(taskClassName))
			{
				Toast.makeText(getActivity(), "Ваш заказ снят", Toast.LENGTH_SHORT).show();
				getSession().getAppState().newOrder();
			}
		} else
		{
			if (CancelOrderTask.class.getSimpleName().equals(taskClassName))
			{
				new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.app_connerror_title)
				.setMessage(R.string.app_connerror_cancel_desc)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{					
					@Override
					public void onCancel(DialogInterface dialog)
					{
						getSession().getAppState().newOrder();
					}
				})
				.setNegativeButton(R.string.app_close, new DialogInterface.OnClickListener()
				{					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						getSession().getAppState().newOrder();
					}
				}).show();				
			}
		}
	}

	/**
	 * Back press opens the cancel confirmation instead of leaving; returning true reports the
	 * press as handled.
	 */
	@Override
	public boolean onBackPressed()
	{
		askCancel();		
		return true;
	}
}
