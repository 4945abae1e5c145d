/*
 * Shows the About screen: onCreate inflates the layout, then setupToolBar installs a titled
 * toolbar as the action bar and setupContent fills the text views and wires the cards. The
 * developer, contact, store and forum cards open web pages or the store listing through
 * Helpers.openInternetUrl and Helpers.openStoreUrl. Their URLs come from string resources, read at
 * click time. The bottom line joins BuildConfig.VERSION_CODE with a "VERSION_ADS_SOURCE" extra
 * taken from the Intent that started this activity.
 */
package ch.obrolin.phonetinfo;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import java.util.Locale;

public class AboutActivity extends AppCompatActivity {

    /**
     * Log tag, the same text Helpers uses.
     */
    private static final String TAG = "PhoNetInfo";


    /**************************************************************************************************
     ************************ onCreate ****************************************************************
     *************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /** onCreate ****************************************************************/
        super.onCreate(savedInstanceState);

        // The layout has to be set first, because both setup methods look up their views with
        // findViewById and would get null before it exists.
        setContentView(R.layout.about_activity);

        setupToolBar();

        setupContent();
    }


    /**************************************************************************************************
     ************************ setupToolBar ************************************************************
     *************************************************************************************************/
    private void setupToolBar() {
        /** setupToolBar ************************************************************/
        MaterialToolbar mToolbar;

        mToolbar = findViewById(R.id.about_toolbar);
        // The title is set on the toolbar before setSupportActionBar hands it to the activity as
        // its action bar.
        mToolbar.setTitle(getString(R.string.menu_about));
        setSupportActionBar(mToolbar);
    }


    /**************************************************************************************************
     ************************ setupContent ************************************************************
     *************************************************************************************************/
    private void setupContent() {
        /** setupContent ************************************************************/
        String mString;
        MaterialCardView mCard;
        MaterialTextView mTxt;
        Resources res = getResources();
        // Read from the launching Intent; when the extra is absent this is null, and the ads line
        // then shows the text "null".
        String adsSource = getIntent().getStringExtra("VERSION_ADS_SOURCE");
        String currentAppVersionDate = res.getString(R.string.app_version_date);


        /** App version *************************************************************/
        mString = String.format(Locale.getDefault(), res.getString(R.string.about_dialog_description1),
                BuildConfig.VERSION_NAME, currentAppVersionDate);

        // The about_dialog_description1 resource serves as a format string and receives the
        // version name and the app_version_date resource, in that order.
        mTxt = findViewById(R.id.aboutAppVersion);
        mTxt.setText(mString);


        /** App description *********************************************************/
        mString = String.format(Locale.getDefault(),
                                res.getString(R.string.about_dialog_description2));

        // description2 goes through String.format with no arguments, so a literal percent sign in
        // that resource has to be written as %% or formatting fails.
        mTxt = findViewById(R.id.aboutAppDescription);
        mTxt.setText(mString);


        /** Developer Card **********************************************************/
        mCard = findViewById(R.id.about_card3);
        // Each card resolves its URL only when tapped; AboutActivity.this is passed because the
        // Helpers methods need an Activity to start the viewer.
        mCard.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Helpers.openInternetUrl(AboutActivity.this,
                                        getResources().getString(R.string.developer_main_url));
            }
        });


        /** Contact Card ************************************************************/
        mCard = findViewById(R.id.about_card4);
        mCard.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Helpers.openInternetUrl(AboutActivity.this,
                                        getResources().getString(R.string.developer_contact_url));
            }
        });


        /** Store Card **************************************************************/
        mCard = findViewById(R.id.about_card5);
        // The store card uses openStoreUrl, which tries the Play Store app first and falls back to
        // a plain view Intent for the same URL.
        mCard.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Helpers.openStoreUrl(AboutActivity.this,
                                     getResources().getString(R.string.store_url_paid));
            }
        });


        /** XDA Forum Card **********************************************************/
        mCard = findViewById(R.id.about_card6);
        mCard.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Helpers.openInternetUrl(AboutActivity.this,
                                        getResources().getString(R.string.xda_forum_url));
            }
        });


        /** Ads version *************************************************************/
        mString = String.format(Locale.getDefault(), "VC: %1d / LP: %2$s",
                                BuildConfig.VERSION_CODE, adsSource);

        // VERSION_CODE is printed through %1d, a decimal of minimum width 1, and the ads source
        // through %2$s, which names argument 2 by position.
        mTxt = findViewById(R.id.aboutAdsVersion);
        mTxt.setText(mString);
    }

}
