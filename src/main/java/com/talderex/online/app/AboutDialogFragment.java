/*
 * Builds the About dialog from a layout and wires each of its controls to an action. The installed
 * version name is read once in onCreateView, shown in the header and kept for the feedback text.
 * Rate and site open outside pages through view intents, and feedback hands a prefilled message to
 * a fixed activity of another package. A long press on the icon plays a hidden animation that
 * closes the dialog, and the declare control toggles between two boxes in place.
 */
package com.talderex.online.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.talderex.online.R;

public class AboutDialogFragment extends SherlockDialogFragment {
    
    /**
     * Version name of the installed package, set before any listener can run; it is empty when the
     * lookup fails, so the feedback template still gets a string.
     */
    private String versionText;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle bundle) {
        super.onCreateView(inflater, viewGroup, bundle);
    	View view = inflater.inflate(R.layout.act_about, viewGroup, false);
        getDialog().setTitle(R.string.about);
        
        final View icon = view.findViewById(R.id.icon);
        final View container = view.findViewById(R.id.container);
        final View egg = view.findViewById(R.id.egg);
        
        final View feedback = view.findViewById(R.id.feedback);
        final View rate = view.findViewById(R.id.rate);
        final View declare = view.findViewById(R.id.declare);
        
        final View box1 = view.findViewById(R.id.box1);
        final View box2 = view.findViewById(R.id.box2);
        
        TextView versionTextView = (TextView)view.findViewById(R.id.version);
        // Any failure here, such as the package not being found, leaves the version label with its
        // layout text and falls back to an empty versionText.
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.talderex.online", 0);
            versionText = packageInfo.versionName;
            versionTextView.setText(getString(R.string.version, packageInfo.versionName));
        } catch (Exception e) {
        	versionText = "";
            e.printStackTrace();
        }
        
        rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The market scheme opens a store app when one is installed; without a handler,
                // startActivity throws ActivityNotFoundException and the same details page is
                // opened as a web URL instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.talderex.online"));
                    startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    String url = "https://market.android.com/details?id=com.talderex.online";
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
        
        feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Fills the template with the app version, device model and OS release, in that
				// order of format arguments.
				String feedbackText = getString(R.string.feedback_tmpl,
						versionText,
						android.os.Build.MODEL, android.os.Build.VERSION.RELEASE);
				
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
					// An explicit component, so the intent resolves only when that other package
					// is installed; otherwise the exception is logged and nothing opens.
					intent.setClassName("com.talderex.shuo", "com.talderex.shuo.app.Post");
					intent.putExtra(Intent.EXTRA_TEXT, feedbackText);
	                startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Runs whether or not the send succeeded, so the dialog closes after every
				// feedback tap.
				getDialog().dismiss();
			}
		});

		final View site = view.findViewById(R.id.site);
		site.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(getString(R.string.site_url)));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        
        // A long press hides the normal content and shows the egg view running a fade in and out;
        // the dialog is dismissed only once that animation ends. Returning true consumes the press
        // so no click follows it.
        icon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Animation fadeInOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out);
				
				fadeInOutAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
					@Override
					public void onAnimationEnd(Animation animation) {
						getDialog().dismiss();
					}
				});

				container.setVisibility(View.GONE);
                egg.setVisibility(View.VISIBLE);
				egg.startAnimation(fadeInOutAnimation);
				return true;
			}});
        // Swaps box1 for box2, hides the declare control itself and fades box2 in; tapping box2
        // below restores all three at once with no animation.
        declare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				box1.setVisibility(View.GONE);
				box2.setVisibility(View.VISIBLE);
				declare.setVisibility(View.GONE);
				Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
				box2.startAnimation(fadeInAnimation);
			}
		});
        box2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				box1.setVisibility(View.VISIBLE);
				box2.setVisibility(View.GONE);
				declare.setVisibility(View.VISIBLE);
			}
		});
        return view;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
   }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
    
}
