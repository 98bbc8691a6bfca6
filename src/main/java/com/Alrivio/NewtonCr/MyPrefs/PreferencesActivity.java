/*
 * Settings screen built from a preference resource, with two footer buttons that open store pages.
 * In `onStart`, the four checkboxes (show time, accelerometer, energy loss, mute) are first set
 * from the values held in the application object `ApMy`. Each then gets a listener that writes the
 * user's new choice back to that object. Pressing back starts `MyActivity` instead of simply
 * returning.
 */
package com.Alrivio.NewtonCr.MyPrefs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.Alrivio.NewtonCr.ApMy;
import com.Alrivio.NewtonCr.MyActivity;
import com.Alrivio.NewtonCr.R;

public class PreferencesActivity extends PreferenceActivity { 
	/**
	 * Application-wide settings holder; assigned in `onStart` before any listener can use it.
	 */
	private ApMy   		        _myapp;
	private CheckBoxPreference 	_checkBoxPreference;
	private LinearLayout 		_volumePref;
	private SeekBar 			_vol;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);         
		
		addPreferencesFromResource(R.layout.livewallpapersettings);  

		ListView v = getListView();
			
		
		Button rate = new Button(getApplicationContext());
		Button buy = new Button(getApplicationContext());
		
		rate.setTextSize(20);
		rate.setText("Rate APP!");
		buy.setTextSize(20);
		buy.setText("Buy Newton's Cradle live wallpaper!");
		
		// Footers appear below the preference list in the order added: rate, then buy.
		v.addFooterView(rate);
		v.addFooterView(buy);
		
		
		rate.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
            Uri uri = Uri.parse("market://details?id=com.example.newtoncradle");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Log.i("RATE", "tate");
            try{      
            	startActivity(goToMarket);
            	finish();
            }catch (ActivityNotFoundException e)
            {
			e.printStackTrace();
			}
        	}
        });
        
        buy.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
            // Same flow as the rate button, pointing at a different package id.
            Uri uri = Uri.parse("market://details?id=com.example.newtoncradlelw");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Log.i("BUY", "aaae");
            try{      
            	startActivity(goToMarket);
            	finish();
            }catch (ActivityNotFoundException e)
            {
			e.printStackTrace();
            	}
        	}
        });
		
	} 
	
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }    
    
    @Override
    protected void onStart() {
        // Assumes the application class is `ApMy`; any other application class makes this cast
        // throw.
        _myapp = (ApMy)getApplicationContext( );
        

        final CheckBoxPreference showTimePref = (CheckBoxPreference) findPreference("show_time");
        // Shows the value held by `ApMy`, so the checkbox reflects the app's state rather than
        // only its own stored preference.
        showTimePref.setChecked(_myapp.getShowTime());
        showTimePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean bRet = false;
                if (preference instanceof CheckBoxPreference) {
                    // The change listener runs before the checkbox stores the new value, so
                    // `isChecked` still reports the old state and its negation is the new one.
                    // Returning true lets the checkbox accept and persist the change; returning
                    // false would reject it.
                    _myapp.setShowTime(!((CheckBoxPreference) preference).isChecked());
                    bRet = true;
                }
                return bRet;
            }
        });

        final CheckBoxPreference accelerometerPref = (CheckBoxPreference) findPreference("accelerometer");
        accelerometerPref.setChecked(_myapp.getAccelerometer());
        accelerometerPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean bRet = false;
                
                if (preference instanceof CheckBoxPreference) {
                    // Same inverted-state pattern as the show-time checkbox.
                    _myapp.setAccelerometer(!((CheckBoxPreference) preference).isChecked());
                    bRet = true;
                }

                return bRet;
            }
        });
                
        final CheckBoxPreference energyLossPref = (CheckBoxPreference) findPreference("energy_loss");
        energyLossPref.setChecked(_myapp.getEnergyLoss());
        energyLossPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean bRet = false;

                if (preference instanceof CheckBoxPreference) {
                    // Same inverted-state pattern as the show-time checkbox.
                    _myapp.setEnergyLoss(!((CheckBoxPreference) preference).isChecked());
                    bRet = true;
                }

                return bRet;
            }
        });

        final CheckBoxPreference mutePref = (CheckBoxPreference) findPreference("mute");
        mutePref.setChecked(_myapp.getMute());
        mutePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean bRet = false;
                if (preference instanceof CheckBoxPreference) {
                    // Same inverted-state pattern as the show-time checkbox.
                    _myapp.setMute(!((CheckBoxPreference) preference).isChecked());
                    bRet = true;
                }
                return bRet;
            }
        });
        
        super.onStart();
    }
    
    @Override
    public void onBackPressed(){
	     // Opens `MyActivity` explicitly and finishes this screen; `super.onBackPressed` then runs
	     // the default back handling as well.
	     Intent Start = new Intent(this, MyActivity.class);
	     startActivity(Start);
	     finish();
	     super.onBackPressed();
	}  
    
    /**
     * Only writes a log line; it does not open the store.
     */
    public void rate(View v)
    {
    	Log.i("QQQQQQ","QQQQQ");
    	
    }
}
