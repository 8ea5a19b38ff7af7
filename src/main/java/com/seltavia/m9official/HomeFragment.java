/*
 * Shows the signed-in customer's account screen: three animated per-beer counters, a loyalty
 * total, a promotional slide-show and a history of transactions. The account is chosen by the
 * "UID" integer in default shared preferences; if it is missing, the fragment hands over to
 * SearchFragment and sets nothing else up. Otherwise one Volley GET is built and queued, and its
 * response listener fills every view, rebuilds transactionList and sets the ViewPager adapter to
 * the server's slide count. The refresh button queues that same request again, limited by a
 * 30-second cooldown flag. The lifecycle callbacks keep the five-second slide-show timer from
 * running while the screen is paused, stopped or destroyed.
 */
package com.seltavia.m9official;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private static final String TAG = "HomeFragment";
    private FirebaseDatabase database;
    private DatabaseReference userRef;
    private TextView custConnor, custCarlsbergCold, cust1664, lifetimeTotal;
    private List<Transaction> transactionList;
    private RecyclerView transactionRecyclerView;
    /**
     * Shared by every history dialog, so each dialog shows whatever transactionList holds when it
     * is opened.
     */
    private TransactionAdapter adapter;
    private Fragment fragment;
    private ConstraintLayout userConstraintLayout;
    private ProgressBar homeProgressBar;
    private ViewPager viewPager;
    private Button historyBtn;
    private FloatingActionButton refreshBtn;
    /**
     * Runs timerRunnable on the looper it was created on; every slide change goes through it, so
     * removing callbacks here is how the slide-show is paused.
     */
    final Handler timerHandler = new Handler();
    /**
     * Assigned in onViewCreated; it advances one page and then posts itself again, forming a
     * self-repeating chain.
     */
    Runnable timerRunnable;
    /**
     * Cooldown flag for the refresh button: cleared on each accepted press and set back to true
     * 30000 ms later by refreshHandler, whether or not the request succeeded.
     */
    private boolean canRefresh = true;
    final Handler refreshHandler = new Handler();
    /**
     * Stays null when the UID lookup sends the user to SearchFragment, which is why onDestroy
     * checks it before stopping.
     */
    private RequestQueue queue;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending slide so the pager does not keep changing pages while the fragment
        // is not in front.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Restarts the slide-show stopped in onPause, once the server has set it
        if (viewPager.getAdapter() != null) {
            // Removing first means two onResume calls in a row still leave only one chain running;
            // without it the pages would advance twice as often.
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.postDelayed(timerRunnable, 5000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also cancels here, because onStop can follow without a later onResume restarting it.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Checks first if internet connection is available, otherwise it will toast
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // Only logs and warns when offline; setup and the network request still go ahead, and a
        // failure is reported by the error listener.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            Log.i(TAG, "User is online");
        } else {
            Log.e(TAG, "No internet connection");
            Toast.makeText(getContext(), "No internet connection!", Toast.LENGTH_SHORT).show();
        }

        //Initialize slide-show
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Safe to read the adapter here only because the runnable is posted after
                // setAdapter in the response, or from onResume behind the null-adapter check.
                Integer pageCount = viewPager.getAdapter().getCount();
                // Wraps back to the first page after the last: with 3 pages the order is 0, 1, 2,
                // 0, 1 and so on.
                if (viewPager.getCurrentItem() < pageCount - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                } else {
                    viewPager.setCurrentItem(0, true);
                }

                //Plays slide-show every 5 seconds
                timerHandler.postDelayed(this, 5000);
            }
        };


        //Initialize global variables and UI elements
        custConnor = view.findViewById(R.id.custConnor);
        custCarlsbergCold = view.findViewById(R.id.custCarlsbergCold);
        cust1664 = view.findViewById(R.id.cust1664);
        lifetimeTotal = view.findViewById(R.id.lifetimeTotal);
        homeProgressBar = view.findViewById(R.id.profileProgressBar);
        userConstraintLayout = view.findViewById(R.id.userConstraintLayout);
        transactionList = new ArrayList<>();
        viewPager = view.findViewById(R.id.viewPager);
        historyBtn = view.findViewById(R.id.historyBtn);
        refreshBtn = view.findViewById(R.id.refreshBtn);
        adapter = new TransactionAdapter(getContext(), transactionList);

        //Grabs default shared preferences to get UID
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getContext());

        // -1 is the sentinel for "no UID stored", checked straight after.
        Integer uid = sharedPref.getInt(
                "UID",
                -1);

        //If the user is not found, redirect them to the Search Fragment (Catchall mechanism)
        if (uid.equals(-1)) {
            Log.e(TAG, "User not found.. exiting.");
            // The drawer is unlocked before the hand-off to SearchFragment.
            MainActivity.drawer
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            FragmentTransaction fragmentTransaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            fragment = SearchFragment.newInstance();
            fragmentTransaction.replace(R.id.frame_container, fragment);
            fragmentTransaction.commit();
            // Returns before the queue, the request and the button listeners are set up, so this
            // fragment stays inert until it is replaced.
            return;
        }

        /**
         *
         * Pulls the user information if found on server
         *
         */

        // Creates a new RequestQueue from Volley
        queue = Volley.newRequestQueue(getContext());

        // API endpoint that returns the user's account info as JSON
        String url = "https://www.api.example:3000/api/account/info/" + uid;

        //Creates a new JSON Object Request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    // Volley delivers this on the main thread, so it can touch views directly;
                    // every missing key or wrong type raises JSONException and jumps to the catch
                    // block.
                    @Override
                    public void onResponse(JSONObject response) {
                        //Drops the answer if the user has left this screen
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            //Pull individual JSONObjects from the API
                            JSONArray beerInfo = response.getJSONArray("beerInfo");
                            JSONArray transactions = response.getJSONArray("transactions");
                            // Becomes the ViewPager page count; ImageAdapter loads one image per
                            // page up to this number.
                            Integer customerSlideShowSize= response.getInt("size");

                            //Retrieve the value of each beer from server
                            JSONObject beerInfoObject = beerInfo.getJSONObject(0);
                            // Only the first element of beerInfo is read; an empty array throws
                            // and ends in the catch block.
                            Integer carlsbergCold = beerInfoObject.getInt("carlsberg");
                            Integer connor = beerInfoObject.getInt("connor");
                            Integer one664 = beerInfoObject.getInt("one664");
                            Integer loyaltyPoints = beerInfoObject.getInt("loyaltyPoints");

                            //Stops any slide-show already scheduled
                            timerHandler.removeCallbacks(timerRunnable);

                            //Sets slide-show adapter according to server
                            ImageAdapter viewPagerAdapter = new ImageAdapter(getContext(),customerSlideShowSize);
                            // Replacing the adapter on every refresh rebuilds the pages; the timer
                            // was cancelled just before so only one slide-show chain follows.
                            viewPager.setAdapter(viewPagerAdapter);

                            //Starts slide-show according to the slide-show size
                            timerHandler.postDelayed(timerRunnable, 5000);


                            //Starts the animation countup
                            startCountConnor(connor);
                            // Each counter restarts from 0 on every response, including refreshes.
                            startCountCarlsbergCold(carlsbergCold);
                            startCount1664(one664);
                            startLifetimeTotal(loyaltyPoints);

                            //Reinitialize transactions list
                            transactionList.clear();

                            //Check if the transactions size is 0
                            if (transactions.length() != 0) {
                                //Retrieve the payload from transactions JSONArray
                                for (int i = 0; i < transactions.length(); i++){
                                    // Entries are read in server order and the index i becomes
                                    // each transaction's id, so ids start again from 0 on every
                                    // refresh.
                                    JSONObject payload = transactions.getJSONObject(i);

                                    Integer beerType = payload.getInt("beerType");
                                    Integer type = payload.getInt("type");

                                    String beerName;
                                    // beerType 1 and 2 have their own labels; every other value,
                                    // such as 0 or 3, gets the last label.
                                    if (beerType == 1) {
                                        beerName = "Carlsberg Cold";
                                    } else if (beerType == 2) {
                                        beerName = "Connor";
                                    } else {
                                        beerName = "1664";
                                    }
                                    String status;
                                    // type 0 is a purchase and 1 a withdrawal; any other value is
                                    // shown as expired.
                                    if (type == 0) {
                                        status = "Purchase";
                                    } else if (type == 1) {
                                        status = "Withdrawal";
                                    } else {
                                        status = "Expired";
                                    }

                                    // createdTime fills both the second and third arguments, and
                                    // amount must be an int or parsing stops here.
                                    Transaction transaction = new Transaction(
                                            String.valueOf(i),
                                            payload.getString("createdTime"),
                                            payload.getString("createdTime"),
                                            beerName,
                                            status,
                                            payload.getInt("amount")
                                    );
                                    //Adds each transaction to transactionsList
                                    transactionList.add(transaction);
                                }
                                //Reverse the order of transactionList
                                Collections.reverse(transactionList);
                            }

                            //Ends loading state
                            homeProgressBar.setVisibility(View.INVISIBLE);
                            // Hides the spinner only after the lists and counters are filled, so
                            // the layout never appears half-loaded.
                            userConstraintLayout.setVisibility(View.VISIBLE);


                        } catch (JSONException e) {
                            // A parse failure can happen part-way through, so counters or
                            // transactions already set before the bad key stay on screen.
                            Log.e(TAG, e.getLocalizedMessage());
                            Toast.makeText(getContext(),
                                    "Please try again later",
                                    Toast.LENGTH_SHORT)
                                    .show();
                            // Same ending as the success path, so the user is not left on the
                            // spinner after a parse error.
                            homeProgressBar.setVisibility(View.INVISIBLE);
                            userConstraintLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
                    // Volley reports transport failures wrapped in VolleyError, so the cause is
                    // examined to choose the message.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }
                        // ConnectException means the host was reached but refused the connection;
                        // UnknownHostException means the name could not be resolved.
                        if (error.getCause() instanceof ConnectException) {
                            Toast.makeText(getContext(),
                                    "Server is currently down for repair. Please try again later!",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        } else if (error.getCause() instanceof UnknownHostException) {
                            Toast.makeText(getContext(),
                                    "Check your internet connection, or server may be down for repair.",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getContext(),
                                    "Error occurred. Please try again later.",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // Every failure still restores the layout, leaving the previous values or
                        // empty views visible.
                        homeProgressBar.setVisibility(View.INVISIBLE);
                        userConstraintLayout.setVisibility(View.VISIBLE);
                    }
                });

        // Add the request to the RequestQueue.
        queue.add(jsonObjectRequest);

        //Starts loading
        homeProgressBar.setVisibility(View.VISIBLE);
        // Runs right after enqueueing, and the response is delivered on the same main thread
        // later, so the spinner is always shown before a listener hides it.
        userConstraintLayout.setVisibility(View.INVISIBLE);


        /**
         *
         * User Interactivity
         *
         */

        //Creates an AlertDialog to provide user a list of their past transactions
        historyBtn.setOnClickListener(new View.OnClickListener() {
            // Builds a new dialog on each press around the shared adapter; pressed before the
            // first response, it shows an empty list.
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

                View historyView = getLayoutInflater().inflate(R.layout.history_dialog, null);

                dialogBuilder.setView(historyView);

                // Stored in a field, so the field always holds the list from the most recently
                // opened dialog.
                transactionRecyclerView = historyView.findViewById(R.id.transactionRecyclerView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                // Combined with the reversal after parsing, the server's order is restored top to
                // bottom: server [A, B, C] becomes list [C, B, A], and the reversed layout draws
                // position 0 at the bottom, so the dialog reads A, B, C.
                layoutManager.setReverseLayout(true);
                layoutManager.setStackFromEnd(true);
                transactionRecyclerView.setLayoutManager(layoutManager);
                transactionRecyclerView.setItemAnimator(new DefaultItemAnimator());
                transactionRecyclerView.setAdapter(adapter);

                AlertDialog transactionDialog = dialogBuilder.create();
                transactionDialog.show();
            }
        });

        //Allows one refresh press per 30 seconds, otherwise asks the user to wait
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Queues the very same request object again, so its response replaces the
                // counters, the transactions and the slide-show adapter just as the first load
                // did.
                if (canRefresh) {
                    canRefresh = false;
                    queue.add(jsonObjectRequest);
                    // The flag is released on a timer rather than when the response arrives, so a
                    // slow or failed request still unlocks after 30 seconds.
                    refreshHandler.postDelayed(new Runnable(){
                        @Override
                        public void run(){
                            canRefresh = true;
                        }
                    }, 30000); //30 second interval

                } else {
                    // A press during the cooldown sends nothing and only shows this reminder.
                    Toast.makeText(
                            getContext(),
                            "Please wait for 30 seconds to avoid congestion.",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    //Implementation of Connor Animation Countup
    private void startCountConnor(Integer cashAmount) {
        // Counts from 0 up to the given value over 1000 ms, writing the current integer on each
        // animation frame: for 40 the text runs 0, 1, ... and ends on 40.
        ValueAnimator animator = ValueAnimator.ofInt(0, cashAmount);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                custConnor.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.start();
    }

    //Implementation of Carlsberg Cold Countup
    private void startCountCarlsbergCold(Integer cashAmount) {
        // Same count-up as above, applied to the second beer counter.
        ValueAnimator animator = ValueAnimator.ofInt(0, cashAmount);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                custCarlsbergCold.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.start();
    }

    //Implementation of 1664 Countup
    private void startCount1664(Integer cashAmount) {
        // Same count-up, driving the third beer counter.
        ValueAnimator animator = ValueAnimator.ofInt(0, cashAmount);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cust1664.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.start();
    }

    //Implementation of Lifetime Total Countup
    private void startLifetimeTotal(Integer cashAmount) {
        // Same count-up for the loyaltyPoints total.
        ValueAnimator animator = ValueAnimator.ofInt(0, cashAmount);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lifetimeTotal.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After stop() the queue dispatches nothing more; responses that still arrive are dropped
        // by the isAdded checks in both listeners.
        timerHandler.removeCallbacks(timerRunnable);
        Log.i(TAG, "Removed timerHandler");
        if (queue != null) {
            queue.stop();
        }
    }
}
