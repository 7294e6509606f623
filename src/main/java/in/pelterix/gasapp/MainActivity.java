/*
 * Chooses the first screen at launch. A stored sign-in sends the user on to DeliveryActivity when
 * the type is 2, and to HomeActivity for any other type, then finishes this activity. With no
 * sign-in, it shows a pager of two tabs: sign-in and registration.
 */
package in.pelterix.gasapp;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import in.pelterix.gasapp.fragments.LoginFragment;
import in.pelterix.gasapp.fragments.RegisterFragment;
import in.pelterix.gasapp.utilities.Helper_Methods;
import in.pelterix.gasapp.utilities.InternetConnection;
import in.pelterix.gasapp.utilities.SharedPrefManager;

/**
 * The launcher: sign-in and registration in a pager. A user already signed in goes straight on to
 * the customer's or the delivery man's home.
 */
public class MainActivity extends AppCompatActivity {
    public ViewPager mViewPager;
    public InternetConnection internetConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance(this);
        // This check runs before setContentView, so a signed-in user skips building this layout.
        if (sharedPrefManager.isLoggedIn()) {
            // user type: 1 = customer, 2 = delivery man
            Helper_Methods.intentActivity(this, sharedPrefManager.getUserData().getUserType() == 2
                    ? DeliveryActivity.class : HomeActivity.class, true);
            // Without this return, the finished activity would still inflate the layout and set up
            // the pager.
            return;
        }
        setContentView(R.layout.activity_main);
        internetConnection = new InternetConnection(this);
        mViewPager = findViewById(R.id.viewPager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page 0 is sign-in and page 1 is registration. FragmentPagerAdapter calls getItem
                // only when its manager holds no fragment for that page.
                return position == 0 ? new LoginFragment() : new RegisterFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Sign In" : "Register";
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        // The tabs take their count and titles from the adapter's getCount and getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }
}
