/*
 * Shows the member profile whose numeric UID is saved under the "UID" key in default shared
 * preferences. When no UID is saved, it unlocks the drawer and swaps in SearchFragment, where a
 * member gets chosen. Otherwise it shows a spinner, sends one GET to the profile endpoint and
 * fills the four text fields from the JSON reply. On success, a bad body or a network failure, the
 * screen ends in the same visible state, with "Error" in every field on the two failure paths.
 * Back presses replace this screen with HomeFragment.
 */
package com.seltavia.m9official;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the static drawer and navigationView fields on MainActivity, so it expects to be hosted by
 * that activity and placed in R.id.frame_container.
 */
public class ProfileFragment extends Fragment implements MainActivity.IOnBackPressed {

    private final static String TAG = "ProfileFragment";
    private ProgressBar profileProgressBar;
    private EditText userCardUID, userName, userContact, userBirthday;
    private TextView profileWarning;
    private FirebaseDatabase database;
    private DatabaseReference userRef;

    private Button updateProfileBtn;
    private ConstraintLayout userConstraintLayout;

    /**
     * Holds the last fragment this screen swapped in, either the search screen on a missing UID or
     * the home screen on back; it is not read again here.
     */
    private Fragment fragment;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The connectivity result is only logged and toasted; the profile request below is still
        // sent while offline and then fails through the error listener.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if (isConnected) {
            Log.i(TAG, "User is online");
        } else {
            Log.i(TAG, "No internet connection");
            Toast.makeText(getContext(), "No internet connection!", Toast.LENGTH_SHORT).show();
        }

        userCardUID = view.findViewById(R.id.userCardUID);
        userName = view.findViewById(R.id.userName);
        userContact = view.findViewById(R.id.userContact);
        userBirthday = view.findViewById(R.id.userBirthday);

        profileProgressBar = view.findViewById(R.id.profileProgressBar);
        userConstraintLayout = view.findViewById(R.id.userConstraintLayout);
        updateProfileBtn = view.findViewById(R.id.updateProfileBtn);

        // Get reference to database
        database = FirebaseDatabase.getInstance();
        userRef = database.getReference("Users");
        // Get shared preference
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Get UID from device
        Integer uid = sharedPreferences.getInt("UID", -1);

        // User not selected
        if (uid.equals(-1)) {
            // -1 is the getInt default, so it means no member was ever selected; SearchFragment
            // writes this key when a match is picked. The early return skips the request, because
            // the URL needs a real UID.
            Log.e(TAG, "User not found.. exiting.");
            MainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragment = SearchFragment.newInstance();
            fragmentTransaction.replace(R.id.frame_container, fragment);
            fragmentTransaction.commit();
            return;
        }

        // Show loading state while fetching user info
        profileProgressBar.setVisibility(View.VISIBLE);
        // The form stays hidden until a callback runs, and every callback path makes it visible
        // again and re-enables the update button.
        userConstraintLayout.setVisibility(View.INVISIBLE);
        updateProfileBtn.setEnabled(false);
        // Only the update button is re-enabled in the callbacks below, so the birthday field stays
        // non-editable for the whole life of this view.
        userBirthday.setEnabled(false);

        // A fresh queue is created on each view creation and stopped inside whichever listener
        // fires, so its worker threads last only for this one request.
        final RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        String URL = "https://www.members-api.example:3000/api/account/profile/" + uid;
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stops the queue's threads, and drops the answer if the user has left
                requestQueue.stop();
                // After the fragment is detached, getContext() no longer has an activity, and the
                // toasts and view updates below would act on a screen the user has left.
                if (!isAdded()) {
                    return;
                }
                try {
                    // Expects a body like {"profile":[{...}]} and reads only the first element. A
                    // missing "profile" key, an empty array or any missing field throws
                    // JSONException and leads to the "Error" fill below.
                    JSONObject object = response.getJSONArray("profile").getJSONObject(0);
                    String cardUID = object.getString("cardUID");
                    String name = object.getString("name");
                    String contact = object.getString("contact");
                    String birthday = object.getString("birthday");

                    userCardUID.setText(cardUID);
                    userName.setText(name);
                    userContact.setText(contact);
                    userBirthday.setText(birthday);

                    profileProgressBar.setVisibility(View.INVISIBLE);
                    userConstraintLayout.setVisibility(View.VISIBLE);
                    updateProfileBtn.setEnabled(true);

                } catch (JSONException e) {
                    // Some fields may already hold values when a later getString throws, but all
                    // four are overwritten with "Error" here.
                    Toast.makeText(getContext(), "Please try again later", Toast.LENGTH_SHORT).show();
                    userCardUID.setText("Error");
                    userName.setText("Error");
                    userContact.setText("Error");
                    userBirthday.setText("Error");
                    profileProgressBar.setVisibility(View.INVISIBLE);
                    userConstraintLayout.setVisibility(View.VISIBLE);
                    updateProfileBtn.setEnabled(true);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                if (!isAdded()) {
                    return;
                }
                // Volley wraps the socket failure, so the cause is checked. ConnectException means
                // the host was reached but refused the connection. UnknownHostException means the
                // name could not be resolved. Timeouts and HTTP error statuses fall to the generic
                // message.
                if (error.getCause() instanceof ConnectException) {
                    Toast.makeText(getContext(), "Server is currently down for repair. Please try again later!", Toast.LENGTH_SHORT).show();
                } else if (error.getCause() instanceof UnknownHostException) {
                    Toast.makeText(getContext(), "Check your internet connection, or server may be down for repair.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Error occurred. Please try again later.", Toast.LENGTH_SHORT).show();
                }
                userCardUID.setText("Error");
                userName.setText("Error");
                userContact.setText("Error");
                userBirthday.setText("Error");
                profileProgressBar.setVisibility(View.INVISIBLE);
                userConstraintLayout.setVisibility(View.VISIBLE);
                updateProfileBtn.setEnabled(true);
            }
        }));
    }

    // Override back button pressed action
    @Override
    public boolean onBackPressed() {
        // Always goes to HomeFragment rather than popping a back stack, because the transaction is
        // committed without addToBackStack.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragment = HomeFragment.newInstance();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.commit();
        // Marks menu item 0 as checked so the drawer matches the home screen that was just swapped
        // in.
        MainActivity.navigationView.getMenu().getItem(0).setChecked(true);
        // Always returns true, whatever state the request is in.
        return true;
    }
}
