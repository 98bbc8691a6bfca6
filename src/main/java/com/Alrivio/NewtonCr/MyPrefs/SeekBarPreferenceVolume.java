/*
 * Preference row whose seek bar shows and sets a volume held in `ApMy`. The bar's starting
 * position comes from `getMenuVolume` scaled by 100. On release, progress / 100 is passed to
 * `setVolume`, and nothing is written while dragging.
 */
package com.Alrivio.NewtonCr.MyPrefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.Alrivio.NewtonCr.ApMy;
import com.Alrivio.NewtonCr.R;

public class SeekBarPreferenceVolume extends Preference implements SeekBar.OnSeekBarChangeListener
{
	private ApMy   		_myapp;	
	private SeekBar 	_seekbar;	
	
	public SeekBarPreferenceVolume(Context context)
	{
		super(context);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent)
	{		
		LayoutInflater viewInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) viewInflater.inflate(R.layout.seek_bar_volume, null);
			
		_seekbar = layout.findViewById(R.id.seekbar_vol);
		_myapp = (ApMy)getContext().getApplicationContext( );
		_seekbar.setOnSeekBarChangeListener(this);
		
		// A volume of 0.35 gives progress round(35.0) = 35.
		_seekbar.setProgress(Math.round(_myapp.getMenuVolume() * 100.0f));
		
		return layout;
	}

	public SeekBarPreferenceVolume(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SeekBarPreferenceVolume(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);	
	}

//...Called when the progress has been changed
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){}

//...Called when the progress has started
	@Override
	public void onStartTrackingTouch(SeekBar seekBar){}

//...Called when the progress has stoped
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// Progress 35 gives 0.35; values are written only when the user lifts off the bar.
		_myapp.setVolume(seekBar.getProgress() / 100f);
	}

}
