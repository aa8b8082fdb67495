/*
 * Opens the app's private "nauta_prefs" SharedPreferences from either an Activity or a Context,
 * and exposes it together with one shared Editor.
 */
package it.garsadex.commons;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class NautaSharedPreferences
{
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	
	/**
	 * Only one of these two fields is set, depending on the constructor used.
	 */
	private Activity parentActivity;
	private Context parent;

	public NautaSharedPreferences(Activity activity) {
		
		this.parentActivity = activity;
		
		this.settings = this.parentActivity.getSharedPreferences("nauta_prefs", Activity.MODE_PRIVATE);
		
		// The caller must commit or apply this editor to persist changes.
		this.editor = this.settings.edit();
	}
	
	public NautaSharedPreferences(Context context) {
		
		this.parent = context;
		
		this.settings = this.parent.getSharedPreferences("nauta_prefs", Context.MODE_PRIVATE);
		
		this.editor = this.settings.edit();
	}
	
	public SharedPreferences getPreferences() {
		
		return this.settings;
	}
	
	public SharedPreferences.Editor getEditor() {
		
		return this.editor;
	}
}
