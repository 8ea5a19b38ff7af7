/*
 * Lets staff look up a member account by contact number and pick it as the current user. On view
 * creation a UID already stored in default shared preferences sends the screen to HomeFragment.
 * Otherwise the search button checks the input length, locks the input and sends one GET per
 * search. A reply with exactly one account fills the result card and remembers that account's uid
 * in a field. The select button writes that uid to preferences, unlocks the drawer, tells the host
 * through searchFragmentCallBack and replaces the screen with HomeFragment. ProfileFragment later
 * reads that same preference.
 */
package com.seltavia.m9official;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on the static MainActivity.drawer and on a container with id R.id.frame_container in the
 * host activity.
 */
public class SearchFragment extends Fragment {

    private EditText contactNumberEditText;
    private TextView searchWarning;
    private TextView custContact, custName;
    private Button searchCardBtn, selectUserBtn;
    private ProgressBar progressBar;
    private ConstraintLayout custFoundConstraintLayout;
    private Fragment fragment;

    /**
     * Captured on each click and read again in the response listener, so the result card shows the
     * number the user typed, not a value from the server.
     */
    private String contactNumber;
    /**
     * Set only on a reply with exactly one account. A later search that finds nothing or fails
     * does not clear it, so it keeps the last unique match.
     */
    private Integer UID;

    /**
     * Called by the select button without a null check, so the host must call setCallBack before
     * that button is tapped.
     */
    searchFragmentCallBack callback;


    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        return view;
    }

    public void setCallBack (searchFragmentCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Offline state only produces a toast; the search button is still wired and its request
        // reports the failure itself.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if (!isConnected) {
            Toast.makeText(getContext(), "No internet connection!", Toast.LENGTH_SHORT).show();
        }

        searchCardBtn = view.findViewById(R.id.searchCardBtn);
        contactNumberEditText = view.findViewById(R.id.cardUID);
        progressBar = view.findViewById(R.id.progressBar);
        custFoundConstraintLayout = view.findViewById(R.id.custFoundConstraintLayout);
        custName = view.findViewById(R.id.custName);
        custContact = view.findViewById(R.id.custContact);
        selectUserBtn = view.findViewById(R.id.selectUserBtn);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        Integer uid = sharedPref.getInt("UID", -1);
        // Created once here and captured by the select-button listener, which commits the chosen
        // UID through it.
        SharedPreferences.Editor editor = sharedPref.edit();

        // user already logon, redirect to home page
        if (!uid.equals(-1)) {
            MainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragment = HomeFragment.newInstance();
            fragmentTransaction.replace(R.id.frame_container, fragment);
            fragmentTransaction.commit();
        }

        // change editbox to uppercase
        contactNumberEditText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        searchCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the previous result at the start of every search, so a stale match is
                // never shown beside a new query.
                custFoundConstraintLayout.setVisibility(View.INVISIBLE);
                // Get contact number from input
                contactNumber = contactNumberEditText.getText().toString();

                // Empty input gets its own message before the length rule, so an empty field never
                // reports a length error.
                if (contactNumber.isEmpty()) {
                   Toast.makeText(getContext(), "Contact Number cannot be empty!",  Toast.LENGTH_SHORT).show();
                } else {
                    // Accepts exactly 10 or 11 characters. For example, a 9-character or
                    // 12-character entry is rejected without a request. Characters are counted,
                    // not checked for being digits.
                    if (contactNumber.length() != 10 && contactNumber.length() != 11) {
                        Toast.makeText(getContext(), "Contact Number must be between 10 to 11",  Toast.LENGTH_SHORT).show();
                    } else {
                        // make toast
                        Toast.makeText(getContext(), "Searching...",  Toast.LENGTH_SHORT).show();
                        // hide soft keyboard
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // The keyboard is closed through the button's window token, which belongs
                        // to the same window as the focused input field.
                        imm.hideSoftInputFromWindow(searchCardBtn.getWindowToken(), 0);
                        // show progress bar
                        progressBar.setVisibility(View.VISIBLE);

                        // disable editbox and button
                        contactNumberEditText.setEnabled(false);
                        // Locking both controls keeps a second search from starting while this
                        // request is in flight. Every completion path below unlocks them again,
                        // except when the fragment is detached.
                        searchCardBtn.setEnabled(false);

                        final RequestQueue requestQueue = Volley.newRequestQueue(getContext());
                        // The typed text is appended to the path as is, with no encoding.
                        String URL = "https://www.members-api.example:3000/api/account/contact/"+ contactNumber;

                        requestQueue.add(new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Stops the queue's threads, and drops the answer if the user has left
                                requestQueue.stop();
                                if (!isAdded()) {
                                    return;
                                }
                                try {

                                    // get matching accounts
                                    JSONArray user = response.getJSONArray("account");
                                    // The decision rests on "count", not on the array length. A
                                    // count of 0, or of 2 and more, both show "Not found!", so
                                    // several accounts sharing one number cannot be selected here.
                                    Integer count = response.getInt("count");

                                    if (count == 1) {
                                        JSONObject object = user.getJSONObject(0);
                                        // Only the first array element is read, which is enough
                                        // because this branch runs only when count is exactly 1.
                                        UID = object.getInt("uid");
                                        String name = object.getString("name");
                                        custFoundConstraintLayout.setVisibility(View.VISIBLE);
                                        custName.setText(name);
                                        custContact.setText(contactNumber);

                                    } else {
                                        // The result card was hidden at the start of the click, so
                                        // here it stays hidden.
                                        Toast.makeText(getContext(), "Not found!",  Toast.LENGTH_SHORT).show();
                                    }

                                    contactNumberEditText.setEnabled(true);
                                    searchCardBtn.setEnabled(true);
                                    progressBar.setVisibility(View.INVISIBLE);

                                } catch (JSONException e) {
                                    // Raised when "account", "count", "uid" or "name" is missing
                                    // or has the wrong type. The result card may already be
                                    // visible if only a later read failed.
                                    Toast.makeText(getContext(), "Exception occurred.",  Toast.LENGTH_SHORT).show();
                                    contactNumberEditText.setEnabled(true);
                                    searchCardBtn.setEnabled(true);
                                    progressBar.setVisibility(View.INVISIBLE);
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                requestQueue.stop();
                                if (!isAdded()) {
                                    return;
                                }
                                // The error is told apart by its cause: a refused connection, a
                                // name that will not resolve, or anything else such as a timeout
                                // or an HTTP error status.
                                if (error.getCause() instanceof ConnectException) {
                                    Toast.makeText(getContext(), "Server is currently down for repair. Please try again later!", Toast.LENGTH_SHORT).show();
                                } else if (error.getCause() instanceof UnknownHostException) {
                                    Toast.makeText(getContext(), "Check your internet connection, or server may be down for repair.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), "Error occurred. Please try again later.",  Toast.LENGTH_SHORT).show();
                                }

                                contactNumberEditText.setEnabled(true);
                                searchCardBtn.setEnabled(true);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }));
                    }
                }
            }
        });

        selectUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes UID, so a member must first have been found by a search. apply() writes
                // in the background, and the key is what ProfileFragment and the redirect above
                // read.
                editor.putInt("UID", UID).apply();
                // Enable drawer
                MainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                // switch to home fragment
                callback.changeNavigationView(0,true);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragment = HomeFragment.newInstance();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Implemented by the host activity so this fragment can change navigation-menu state without
     * reaching into the menu itself; item is a menu index and state the value to set.
     */
    public interface searchFragmentCallBack {
        void changeNavigationView(int item, boolean state);
    }
}
