/*
 * Shows one code's details, received as a serialized Item and its set code in the intent extras.
 * It displays the code and title, the notes with markup symbols turned into line breaks and
 * bullets, a favorite toggle stored through ItemDataImpl, an underlined link that opens the item's
 * web page, and an ad banner. The favorite state is read before its change listener is attached.
 */
package com.dalrotec.icdcodes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.dalrotec.icdcodes.data.Constants;
import com.dalrotec.icdcodes.data.ItemData;
import com.dalrotec.icdcodes.data.ItemDataImpl;
import com.dalrotec.icdcodes.model.Item;
import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ItemDetailActivity extends AppCompatActivity {
    /**
     * Markup in stored notes: | marks a line break and ^ a bullet; formattingNotes converts both.
     */
    public static final String NEW_LINE_SYMBOL = "|";
    public static final String BULLET_SYMBOL = "^";

    private ItemData mItemData;


    private Item mCurrentItem;
    private TextView mGeneral;
    private TextView mNotes;
    private TextView mReadMoreLink;
    private MaterialFavoriteButton mFavoriteButton;
    private String currentSetCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);

        mItemData = new ItemDataImpl(this);
        mGeneral = findViewById(R.id.tv_content_general);
        mNotes = findViewById(R.id.tv_content_notes);
        mFavoriteButton = findViewById(R.id.btn_start);
        mReadMoreLink = findViewById(R.id.tv_link_read_more);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Read with the same Constants keys CodeListViewState uses when it starts this
            // activity.
            mCurrentItem = (Item) bundle.getSerializable(Constants.ITEM);
            String general = mCurrentItem.getCode() + "-" + mCurrentItem.getTitle();
            String notes = mCurrentItem.getNotes();
            currentSetCode = bundle.getString(Constants.SET_CODE);

            notes = formattingNotes(notes);

            // set general and notes text views
            mGeneral.setText(general);
            mGeneral.setMovementMethod(new ScrollingMovementMethod());
            mNotes.setText(notes);
            mNotes.setMovementMethod(new ScrollingMovementMethod());

            // set favorite button
            boolean isFavorite = mItemData.isFavorite(mCurrentItem.getCode());
            // Set before the change listener is attached below, so showing the stored state cannot
            // add or remove a favorite.
            mFavoriteButton.setFavorite(isFavorite);

            // set link read more
            SpannableString content = new SpannableString(getString(R.string.txt_lb_read_more));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            mReadMoreLink.setText(content);
            // The URL is carried in the view's tag; a null link makes the click do nothing.
            mReadMoreLink.setTag(mCurrentItem.getLink());
            mReadMoreLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String) v.getTag();
                    if (url != null) {
                        openWebPage(url);
                    }
                }
            });
        }

        // set favorite button on change listener
        mFavoriteButton.setOnFavoriteChangeListener(onFavoriteChangeListener);

        // load ad
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Scans from the end, so each replacement only shifts text after the next index searched. Each
     * | becomes a newline. A ^ becomes " • ", except a caret directly before the one just
     * replaced, which becomes two spaces, so runs of carets indent the bullet: "a^^b" gives "a^ •
     * b" and then "a   • b". The inserted text holds no symbols, so both loops end.
     */
    private String formattingNotes(String notes) {
        StringBuilder sb = new StringBuilder(notes);
        int indexNewLine = sb.lastIndexOf(NEW_LINE_SYMBOL);
        while (indexNewLine > -1) {
            sb.replace(indexNewLine, indexNewLine + 1, "\n");
            indexNewLine = sb.lastIndexOf(NEW_LINE_SYMBOL);
        }

        int indexBullet = sb.lastIndexOf(BULLET_SYMBOL);
        int prevIndexBullet = -1;
        while (indexBullet > -1) {
            if (prevIndexBullet - indexBullet == 1) {
                sb.replace(indexBullet, indexBullet + 1, "  ");
            } else {
                sb.replace(indexBullet, indexBullet + 1, " \u2022 ");
            }
            prevIndexBullet = indexBullet;
            indexBullet = sb.lastIndexOf(BULLET_SYMBOL);
        }
        return sb.toString();
    }

    private MaterialFavoriteButton.OnFavoriteChangeListener onFavoriteChangeListener = new MaterialFavoriteButton.OnFavoriteChangeListener() {
        @Override
        public void onFavoriteChanged(MaterialFavoriteButton buttonView, boolean favorite) {
            // Unchecking removes the favorite by code; checking stores the item together with the
            // set code from the extras.
            if (!favorite) {
                mItemData.removeFavorite(mCurrentItem.getCode());
            } else {
                mItemData.addFavorite(currentSetCode, mCurrentItem);
            }
        }
    };

    public void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // Starts only if some app can handle the URI; otherwise the click does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
