/*
 * Cycles the camera flash through the auto, off and on modes the device reports, shows an icon for
 * the current mode and remembers the choice through FrameUtils. setSupportedList must run once a
 * camera is available: it builds the mode list, restores the saved mode, and shows or hides the
 * button. cycleMode then advances to the next mode and writes it into the camera parameters.
 * showWithAutoHide and cancelAutoHide manage a separate view, shown while flash is not off and
 * hidden five seconds later by a posted task.
 */
package com.norvenia.photwo.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvenia.photwo.camera.CameraHolder;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.utils.FrameUtils;
import com.norvenia.photwo.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraFlashButton extends FrameLayout
{
	private List<String> supportedModes = new ArrayList<String>();
	private String currentMode = null;
	/**
	 * The hide task posted on the view given to showWithAutoHide, or null when none is pending.
	 */
	Runnable hideRunnable;
	private CameraHolder cameraHolder;

	public CameraFlashButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CameraFlashButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CameraFlashButton(Context context) {
		super(context);
		init(context);
	}

	final void cycleMode()
	{
		// Does nothing when no mode is selected. Otherwise it steps to the next entry and wraps:
		// with [auto, off, on] and on selected, index 2 becomes (3 % 3) = 0, which is auto.
		if(supportedModes.contains(currentMode))
		{
			int i = supportedModes.indexOf(currentMode);
			currentMode = supportedModes.get((++i) % supportedModes.size());
			applyFlashMode();
			FrameUtils.saveFlashMode(getContext(), currentMode);
		}
	}

	private void init(Context context)
	{
		addView(LayoutInflater.from(context).inflate(R.layout.rotatable_view, null));
		setOnClickListener(new CameraFlashClickListener(this));
	}

	private void applyFlashMode()
	{
		if (currentMode != null)
		{
			if (cameraHolder != null)
			{
				final Camera.Parameters parameters = cameraHolder.getParameters();
				parameters.setFlashMode(currentMode);
				cameraHolder.setParameters(parameters);
			}

			ImageView view = getRotatable();
			if(view != null)
			{
				// Auto and off have their own icons, and any other mode shows the on icon.
				view.setImageResource(Camera.Parameters.FLASH_MODE_AUTO.equals(currentMode)? R.drawable.ic_device_access_flash_automatic
						: Camera.Parameters.FLASH_MODE_OFF.equals(currentMode)? R.drawable.ic_device_access_flash_off: R.drawable.ic_device_access_flash_on);
			}
		}
	}

	public void showWithAutoHide(View v, Activity activity)
	{
		if (v != null && !(Camera.Parameters.FLASH_MODE_OFF.equals(currentMode)))
		{
			// Replacing a pending task restarts the five-second countdown, so two hides are never
			// queued.
			if(hideRunnable != null)
				v.removeCallbacks(hideRunnable);
            hideRunnable = new CameraFlashHideTask(this, v, activity);
            v.postDelayed(hideRunnable, 5000);
			v.setVisibility(View.VISIBLE);
			UiUtils.setScreenBrightness(activity, true);
		}
	}

	public boolean cancelAutoHide(View v)
	{
		if (v != null)
		{
			// The pending hide runs at once instead of being dropped, so its effect happens now
			// rather than after the delay; the method returns true only when a hide was pending.
			v.removeCallbacks(hideRunnable);
			Runnable pendingHide = hideRunnable;
			hideRunnable = null;
			if(pendingHide != null)
			{
				pendingHide.run();
				return true;
			}
		}
		return false;
	}

	public ImageView getRotatable() {
		return (ImageView)findViewById(R.id.button_ico);
	}

	public void setSupportedList(CameraHolder cameraHolder)
	{
		// Starts from no mode and no camera, so a failed or flashless setup leaves the button
		// hidden through setVisibility.
		supportedModes.clear();
		currentMode = null;
		this.cameraHolder = null;

		if (cameraHolder == null)
		{
			// Without a camera holder, only off and on are offered, and applyFlashMode changes
			// only the icon.
			supportedModes.add(Camera.Parameters.FLASH_MODE_OFF);
			supportedModes.add(Camera.Parameters.FLASH_MODE_ON);
		}
		else if (cameraHolder != null && getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
		{
			try
			{
				List<String> list = cameraHolder.getParameters().getSupportedFlashModes();
				if (list != null)
				{
					for (String mode : list)
					{
						if (Camera.Parameters.FLASH_MODE_AUTO.equals(mode) || Camera.Parameters.FLASH_MODE_OFF.equals(mode) || Camera.Parameters.FLASH_MODE_ON.equals(mode))
						{
							supportedModes.add(mode);
						}
					}
					// The holder is kept only when the camera listed its modes. An exception keeps
					// any modes already added but not the holder.
					this.cameraHolder = cameraHolder;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (supportedModes.size() > 0)
		{
			String lastUsedMode = FrameUtils.loadFlashMode(getContext());
			// A saved mode that this camera does not support falls back to the first supported
			// one.
			currentMode = lastUsedMode != null && supportedModes.contains(lastUsedMode) ? lastUsedMode : supportedModes.get(0);
		}

		applyFlashMode();
		setVisibility(View.VISIBLE);
	}

	@Override
	public void setVisibility(int visibility)
	{
		// Any request to show the button becomes INVISIBLE while there is no mode to display.
		if(currentMode == null || supportedModes == null || supportedModes.size() < 1)
		{
			super.setVisibility(INVISIBLE);
		}
		else
		{
			super.setVisibility(visibility);
		}
	}
}
