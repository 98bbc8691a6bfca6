/*
 * Custom preference row whose seek bar edits the gravity value held in `ApMy`. Progress p maps to
 * gravity p / 10 + 0.1, and a label shows one of five speed bands. The label changes while
 * dragging, but gravity is written only when the user lets go of the bar.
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
import android.widget.TextView;

import com.Alrivio.NewtonCr.ApMy;
import com.Alrivio.NewtonCr.R;

public class SeekBarPreferenceGravity extends Preference implements SeekBar.OnSeekBarChangeListener
{	
	private ApMy   		_myapp;	
	private SeekBar 	_seekbar;
	private TextView    _speed;
	
	public SeekBarPreferenceGravity(Context context)
	{
		super(context);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent)
	{
//...GET_APP_FOR_PREF
		_myapp = (ApMy)getContext().getApplicationContext( );		
		
		LayoutInflater viewInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the returned layout becomes this preference's row view.
		LinearLayout layout = (LinearLayout) viewInflater.inflate(R.layout.seek_bar_gravity, null);
			
		_seekbar = layout.findViewById(R.id.seekbar_grav);
	    _seekbar.setOnSeekBarChangeListener(this);
		    
		_speed = layout.findViewById(R.id.textview3);
		
		// Inverse of the mapping in `onStopTrackingTouch`. For example, gravity 2.1 gives
		// round((2.1 - 0.1) * 10) = 20, labelled "Slow".
		_seekbar.setProgress((int) Math.round((_myapp.getGravity()-0.1)*10));
		
		int progress = _seekbar.getProgress();
		
		// Bands are 20 steps wide: below 20, 20–39, 40–59, 60–79, and 80 and up; the conditions
		// never overlap.
		if(progress < 20)	_speed.setText("Very slow");
		if(progress >= 20 && progress < 40)	_speed.setText("Slow");
		if(progress >= 40 && progress < 60)	_speed.setText("Medium");
		if(progress >= 60 && progress < 80)	_speed.setText("Fast");
		if(progress >= 80)	_speed.setText("Very fast");
	    
		return layout;
	}
	
	@Override
	protected void onBindView(View view)
	{
	    super.onBindView(view);
	}

	public SeekBarPreferenceGravity(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SeekBarPreferenceGravity(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

//...Called when the progress has been changed
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
	    // Uses the same bands as `onCreateView`, so the label tracks the thumb during a drag
	    // without changing gravity.
	    if(progress < 20)	_speed.setText("Very slow");
		if(progress >= 20 && progress < 40)	_speed.setText("Slow");
		if(progress >= 40 && progress < 60)	_speed.setText("Medium");
		if(progress >= 60 && progress < 80)	_speed.setText("Fast");
		if(progress >= 80)	_speed.setText("Very fast");
	}

//...Called when the progress has started
	@Override
	public void onStartTrackingTouch(SeekBar seekBar){}

//...Called when the progress has stoped
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{		
	    // Progress 50 gives 5.1; because this runs only on release, intermediate drag positions
	    // are never stored.
	    _myapp.setGravity(seekBar.getProgress() / 10f + 0.1f);
	}
}
