/*
 * Shows a full-screen, translucent tutorial overlay anchored to the bottom of the window. It picks
 * one of two layouts from the integer that newInstance stores under "key_type", and it logs a show
 * event. Each layout has a tap hole whose long press moves the overlay on. In the first layout,
 * the long press opens an ActionPanelDialog; when that panel is dismissed, this fragment is
 * dismissed and the DismissListener is notified. In the second layout, the long press recolors the
 * backdrop and reveals more hints. Delayed view changes sleep one second on a plain thread and
 * then post back through a Handler created on the UI thread, because views may only be touched
 * there.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.ActionPanelDialog;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.tracking.AnalyticsTracker;

public class CoachmarkDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = CoachmarkDialog.class.getSimpleName();
    /**
     * Returning true consumes each touch event on any view this listener is set on, so that view's
     * own touch handling does not run; the method only logs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        AppLog.debug(TAG, "onTouch");
        return true;
    }

    @Override
    public void onClick(View view) {
        AppLog.debug(TAG, "onClick3");
    }

    /**
     * Called right after this fragment's dismiss() from a layout button or from the panel's
     * dismissal.
     */
    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Null until setDismissListener is called; the first coachmark's paths skip the callback while
     * it is null.
     */
    DismissListener dismissListener;

    /**
     * Panel opened by the first coachmark's long press and kept so its button can dismiss the
     * panel as well; null before that long press.
     */
    ActionPanelDialog progressDialog;
    
    /**
     * Stays 2, which selects the second coachmark, when the fragment has no arguments at all.
     */
    int coachmarkType = 2;
	
	public CoachmarkDialog() {
		
	}
	
	public void setDismissListener(DismissListener listener) {
		this.dismissListener = listener;
	}
	
	/**
	 * The type goes into the arguments bundle rather than a field, so it survives when the
	 * framework recreates the fragment through the no-arg constructor.
	 */
	public static CoachmarkDialog newInstance(int _coachmarkType) {
		CoachmarkDialog dialog = new CoachmarkDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("key_type", _coachmarkType);
		dialog.setArguments(bundle);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No frame plus a translucent theme lets the coachmark layout draw over the app, with
		// see-through areas.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        // The full-screen flag hides the status bar while the overlay is up.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A factor of 1.0 keeps the whole screen width; for example, a display 1080 px wide gives
        // params.width 1080.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 1.0);
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().getAttributes().windowAnimations = R.style.coachmark_dialog_window_animations;
        // The dialog is not cancelable, so the back key does not close it; it closes through the
        // buttons or through the panel's dismissal.
        dialog.setCancelable(false);
    }

	int step = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The type is read here: arguments without the key give 1 (the first coachmark), while
		// missing arguments leave the field's 2.
		Bundle bundle = getArguments();
		if (bundle != null) {
			coachmarkType = bundle.getInt("key_type", 1);
		}
		
		View view = null;
		// Any value other than 1 falls to the second layout, for example 2 or 3.
		if (coachmarkType == 1) {
			view = inflater.inflate(R.layout.coachmark_dialog_view, null);
			setupFirstCoachmark(view);
	        AnalyticsTracker.sendEvent(getActivity(), 
	                "チュートリアル", "Show CM#1");
		} else {
			view = inflater.inflate(R.layout.coachmark_dialog_view_2, null);
			setupSecondCoachmark(view);
	        AnalyticsTracker.sendEvent(getActivity(),
	                "チュートリアル", "Show CM#2");
		}
		
		return view;
	}

    private void setupFirstCoachmark(View layout) {
        final View v = layout;
        TextView button = (TextView) layout.findViewById(R.id.button);

        CoachmarkOddOverlapView tap_hole = (CoachmarkOddOverlapView) layout.findViewById(R.id.tap_hole);
        tap_hole.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The listener can fire after the fragment has detached, when getActivity() and
                // getResources() can't be used, so the action is skipped.
                if (!isAdded()) {
                    return false;
                }
                // The panel is shown non-cancelable. Its dismissal, however it happens, also
                // closes this fragment and notifies the listener, so the coachmark ends together
                // with the panel.
                progressDialog = new ActionPanelDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.show();
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dismiss();
                        if (dismissListener != null) {
                            dismissListener.onDismissed();
                        }
                    }
                });
                // Recolors the backdrop and hides the first hint now. The thread below also swaps
                // the hints after one second, leaving coachmark_dialog hidden and
                // coachmark_dialog_2 visible.
                showDelayedHint(v, R.string.coachmark_dialog);

                // Created on the UI thread inside the long-press callback, so the runnable posted
                // from the worker thread runs on the UI thread.
                final Handler handler = new Handler();
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An interrupt is ignored, and the swap is posted anyway once the
                            // sleep ends.
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                v.findViewById(R.id.coachmark_dialog).setVisibility(View.GONE);
                                v.findViewById(R.id.coachmark_dialog_2).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                th.start();

                AnalyticsTracker.sendEvent(getActivity(),
                        "チュートリアル", "Action CM#1");
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        // Closes the panel if one is open, then this overlay.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppLog.debug(TAG, "onClick");
                if (!isAdded()) {
                    return;
                }
                // Exceptions from the dismiss calls, such as IllegalStateException after the state
                // has been saved, are printed instead of thrown.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    dismiss();
                    if (dismissListener != null) {
                        dismissListener.onDismissed();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void setupSecondCoachmark(View layout) {
		final View v = layout;
		
		// Views are looked up once; the anonymous listeners capture v so they can find the hint
		// views later.
		CoachmarkOverlapView tap_hole = (CoachmarkOverlapView) layout.findViewById(R.id.tap_hole);
		TextView button = (TextView) layout.findViewById(R.id.button);
		
		((CoachmarkOverlapView) v.findViewById(R.id.coachmark_dialog_3)).setType(1);
        tap_hole.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!isAdded()) {
                    return false;
                }
                // Recolors the backdrop and swaps the first hint for the second immediately; only
                // the fourth hint waits one second.
                v.setBackgroundColor(getResources().getColor(R.color.coachmark_dialog_2));
                v.findViewById(R.id.coachmark_dialog).setVisibility(View.GONE);
                v.findViewById(R.id.coachmark_dialog_2).setVisibility(View.VISIBLE);

                // The Handler belongs to the UI thread, so the fourth hint is shown there after
                // the worker thread's one-second sleep.
                final Handler handler = new Handler();
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                v.findViewById(R.id.coachmark_dialog_4).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                th.start();

                AnalyticsTracker.sendEvent(getActivity(),
                        "チュートリアル", "Action CM#2");

                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.debug(TAG, "onClick2");
                if (!isAdded()) {
                    return;
                }
                // Any exception from dismissing or from the callback is printed and swallowed.
                try {
                    dismiss();
                    dismissListener.onDismissed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/**
	 * Recolors the layout and hides coachmark_dialog immediately, then shows coachmark_dialog_2
	 * about one second later on the UI thread. It returns at once when the fragment is not
	 * attached, because getResources() needs an attached fragment.
	 */
	private void showDelayedHint(final View layout, final int idx) {
		if (!isAdded()) {
			return;
		}
		// Built on the calling UI thread so the delayed post runs there.
		final Handler handler = new Handler();
		layout.setBackgroundColor(getResources().getColor(R.color.coachmark_dialog));
		layout.findViewById(R.id.coachmark_dialog).setVisibility(View.GONE);
		
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
					
				}
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						layout.findViewById(R.id.coachmark_dialog_2).setVisibility(View.VISIBLE);
						
					}
				});
			}
		});
		th.start();
	}
}
