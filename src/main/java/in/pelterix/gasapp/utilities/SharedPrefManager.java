/*
 * Keeps the signed-in user's three numeric ids and a JSON profile in one private SharedPreferences
 * file, reached through a lazily created shared instance. A nonzero client id written by
 * setUserData marks a login; isLoggedIn, getUserData and getProfile read this state back. Logout
 * wipes the file and returns to MainActivity.
 */
package in.pelterix.gasapp.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import in.pelterix.gasapp.MainActivity;
import in.pelterix.gasapp.R;
import in.pelterix.gasapp.models.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefManager {

	private static final String KEY_USER_TYPE = "key_user_type";
	private static final String KEY_CLIENT_ID = "key_client_id";
	private static final String KEY_DELV_ID = "key_delv_id";
	private static final String SHARED_PREF_NAME = "in.pelterix.gasapp";
	// json
	private static final String KEY_PROFILE = "key_profile";
	private static SharedPrefManager mInstance;
	/**
	 * Static, so every instance reads through the context last passed to the constructor.
	 */
	private static Context mCtx;

	public SharedPrefManager(Context context) {
		mCtx = context;
	}

	public static synchronized SharedPrefManager getInstance(Context context) {
		if (mInstance == null) {
			// Only the first call's context is kept; later arguments are ignored.
			mInstance = new SharedPrefManager(context);
		}
		return mInstance;
	}

	public boolean isLoggedIn() {
		SharedPreferences sharedPreferences = mCtx.getSharedPreferences( SHARED_PREF_NAME, Context.MODE_PRIVATE );
		int id = sharedPreferences.getInt( KEY_CLIENT_ID, 0 );
		// Zero is the default for a missing key, so no stored id, or a stored 0, counts as logged
		// out.
		return id != 0;
	}

	public void logout(Activity callingActivity) {
		SharedPreferences sharedPreferences = mCtx.getSharedPreferences( SHARED_PREF_NAME, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt( KEY_CLIENT_ID, 0 );
		editor.putInt( KEY_USER_TYPE, 0 );
		editor.putInt(KEY_DELV_ID, 0);
		// SharedPreferences applies clear before the puts whatever the call order, so the file
		// ends with the three ids at zero and no profile.
		editor.clear();
		editor.apply();
		callingActivity.finish();
		callingActivity.startActivity( new Intent( mCtx, MainActivity.class ) );
		callingActivity.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
	}

	public UserData getUserData() {
		SharedPreferences sharedPreferences = mCtx.getSharedPreferences( SHARED_PREF_NAME, Context.MODE_PRIVATE );
		return new UserData(
			sharedPreferences.getInt( KEY_CLIENT_ID, 0 ),
				sharedPreferences.getInt(KEY_DELV_ID, 0),
			sharedPreferences.getInt( KEY_USER_TYPE, 0 )
		);
	}

	public void setUserData(UserData user) {
		SharedPreferences sharedPreferences = mCtx.getSharedPreferences( SHARED_PREF_NAME, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt( KEY_USER_TYPE, user.getUserType() );
		editor.putInt(KEY_DELV_ID, user.getDelMen_id());
		editor.putInt( KEY_CLIENT_ID, user.getId() );
		editor.apply();
	}

	public JSONObject getProfile() {
		SharedPreferences sharedPreferences = mCtx.getSharedPreferences( SHARED_PREF_NAME, Context.MODE_PRIVATE );
		JSONObject jsonObject = null;
		try {
			 // With no stored profile the empty string fails to parse, so this returns null until
			 // setProfile runs.
			 jsonObject = new JSONObject( sharedPreferences.getString( KEY_PROFILE, "" ) );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public void setProfile(JSONObject profile) {
		SharedPreferences sharedPreferences = mCtx.getSharedPreferences( SHARED_PREF_NAME, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Stored as JSON text, the form getProfile parses back.
		editor.putString( KEY_PROFILE, profile.toString() );
		editor.apply();
	}
}
